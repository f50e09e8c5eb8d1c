/*
 * Shows one page of a choose-the-answer exercise, with up to six slots holding either images
 * loaded from the media content provider or auto-sized text, built from the position, mode, item
 * strings and correct index passed in its arguments. Clicking a slot marks it right or wrong and
 * reports the index to the hosting activity, which has to implement PlayFragmentListener. A wrong
 * pick is cleared and faded 1.5 s later through a handler message. A right pick stops the hint and
 * makes every slot unclickable. Faded slots and the answered flag go into the saved state and are
 * reapplied when the views are rebuilt.
 */
package com.zennedex.comprehensiontherappy.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.zennedex.comprehensiontherappy.R;
import com.zennedex.comprehensiontherappy.ui.view.PlayContainerLayout;
import com.zennedex.comprehensiontherappy.ui.view.PlayItemLayout;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.ui.view.AutoResizeTextView;
import com.zennedex.therappylib.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayFragment extends Fragment {

    /**
     * Mode values are stored under ATTR_MODE, and createItem switches on them to build an image or
     * a text child.
     */
    private static final int MODE_IMAGE = 0;

    private static final int MODE_TEXT = 1;

    private static final String ATTR_POSITION = "position";

    private static final String ATTR_MODE = "mode";

    private static final String ATTR_ITEM_ARRAY = "item_array";

    private static final String ATTR_CORRECT_INDEX = "correct_index";

    /**
     * Saved-state key for mCorrectAnswered. Per-slot faded flags sit in the same bundle under the
     * slot index as a string ("0" to "5").
     */
    private static final String KEY_CORRECT_ANSWERED = "correct_answered";

    private static final String TAG = "PlayFragment";

    private static final int MSG_CLEAR_SELECTION = 1;

    /**
     * Item i of mItemArray always goes into slot ITEM_VIEW_ID[i], so the item array must hold at
     * most six entries.
     */
    private static final int[] ITEM_VIEW_ID = new int[]{
            R.id.item1,
            R.id.item2,
            R.id.item3,
            R.id.item4,
            R.id.item5,
            R.id.item6,
    };

    /**
     * Set by clicks or by setAnswered, and restored from saved state, so a solved page stays
     * solved after it is recreated.
     */
    private boolean mCorrectAnswered;

    private int position;

    private int mCorrectIndex;

    private int mMode = MODE_IMAGE;

    private String[] mItemArray;

    PlayFragmentListener mListener;

    /**
     * The last clicked slot; the delayed clear message reads it.
     */
    private PlayItemLayout mSelectedItemLayout;

    private Handler mHandler;

    /**
     * Upper bound for loaded images, computed in onCreate from the screen size.
     */
    private ImageSize mMaxImageSize;
    /**
     * Filled only in text mode, so the first layout pass can make all texts the same size.
     */
    private ArrayList<AutoResizeTextView> mText = new ArrayList<>();

    public static PlayFragment newImageInstance(int position, String[] itemArray, int correctIndex) {
        return newInstance(position, MODE_IMAGE, itemArray, correctIndex);
    }

    public static PlayFragment newTextInstance(int position, String[] itemArray, int correctIndex) {
        return newInstance(position, MODE_TEXT, itemArray, correctIndex);
    }

    /**
     * Values go into the arguments bundle so they are available again when the system recreates
     * the fragment.
     */
    private static PlayFragment newInstance(int position, int mode, String[] itemArray, int correctIndex) {
        PlayFragment f = new PlayFragment();
        Bundle args = new Bundle();
        args.putInt(ATTR_POSITION, position);
        args.putInt(ATTR_MODE, mode);
        args.putStringArray(ATTR_ITEM_ARRAY, itemArray);
        args.putInt(ATTR_CORRECT_INDEX, correctIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only set by newInstance, so instances must come from the two factory
        // methods.
        Bundle args = getArguments();
        position = args.getInt(ATTR_POSITION);
        mMode = args.getInt(ATTR_MODE);
        mItemArray = args.getStringArray(ATTR_ITEM_ARRAY);
        mCorrectIndex = args.getInt(ATTR_CORRECT_INDEX);

        Log.d(TAG, "onCreate: position=" + position);

        // Calculate the maximum size of image to display on screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // For example, a 1080x1920 screen caps images at 270x640 pixels.
        int maxWidth = screenWidth / 4;
        int maxHeight = screenHeight / 3;
        mMaxImageSize = new ImageSize(maxWidth, maxHeight);

        mHandler = new PlayFragmentHandler(this);

        // Only the answered flag is read here; per-slot faded flags are read later in createItem.
        if (savedInstanceState != null) {
            mCorrectAnswered = savedInstanceState.getBoolean(KEY_CORRECT_ANSWERED);
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: position=" + position);
        super.onDestroyView();
        // The root of every play layout has to be a PlayContainerLayout, or this cast fails.
        PlayContainerLayout container = (PlayContainerLayout) getView();
        container.cleanup();

        mText.clear();

        // Drops pending clear-selection messages so none runs against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResource(), container, false);

        for (int i = 0; i < mItemArray.length; i++) {
            createItem(inflater, view, i, savedInstanceState);
        }

        // Hides leftover slots. With 3 items in the play1 layout, slots 3 to 5 are visited, and
        // hideItem returns early for any slot id the layout lacks.
        for (int i = mItemArray.length; i < ITEM_VIEW_ID.length; i++) {
            hideItem(view, i);
        }

        // The flag may already be true here, from saved state or from setAnswered, so the correct
        // slot shows its result at once.
        if (mCorrectAnswered) {
            PlayItemLayout item = (PlayItemLayout) view.findViewById(ITEM_VIEW_ID[mCorrectIndex]);
            item.setAnswerResult(true);
        }

        hideInvisibleRows(view);

        // Actual text sizes are only known after layout; the listener removes itself so the resize
        // runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeTextViews();

                // Remove the layout listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    /**
     * Starts from the hint text size dimension and lowers it to the smallest actual size among the
     * texts, then forces that size on all of them. With a dimension of 40 and actual sizes 32 and
     * 28, every text becomes 28. In image mode the list is empty and nothing changes.
     */
    private void resizeTextViews() {
        float minTextSize = TherapyApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.ct_play_hint_text_size);

        for (final AutoResizeTextView t : mText) {
            float cachedSize = minTextSize;
            minTextSize = (t.getActualTextSize() < cachedSize) ? t.getActualTextSize() : cachedSize;
        }
        for (final AutoResizeTextView t : mText) {
            t.setTextSizeForce(minTextSize);
        }
    }

    /**
     * With three or more items the rows keep their layout weights.
     */
    private void hideInvisibleRows(View view) {
        // With two items or fewer, give the second row a fixed height instead of a weight
        if (mItemArray.length > 2) {
            return;
        }

        View secondRow = view.findViewById(R.id.row1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                secondRow.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.play_item_height_2_items);
        layoutParams.weight = 0.0f;
        secondRow.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        super.onAttach(context);
        try {
            // The cast fails when the activity lacks the interface, and that is rethrown with a
            // clearer message.
            mListener = (PlayFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity()
                    + " must implement PlayFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: " + position);
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A non-null tag marks a faded slot, since fadeOutItem sets it, so only faded indices are
        // written.
        for (int i = 0; i < mItemArray.length; i++) {
            View item = getView().findViewById(ITEM_VIEW_ID[i]);
            if (item.getTag() != null) {
                outState.putBoolean(Integer.toString(i), true);
            }
        }
        outState.putBoolean(KEY_CORRECT_ANSWERED, mCorrectAnswered);
    }

    /**
     * Chooses the layout by item count: 1 to 3 use play1, 4 uses play4, and any other count uses
     * play6.
     */
    private int getLayoutResource() {
        int layoutResource = R.layout.ct_fragment_play6;
        if (mItemArray.length == 1
                || mItemArray.length == 2
                || mItemArray.length == 3) {
            layoutResource = R.layout.ct_fragment_play1;
        } else if (mItemArray.length == 4) {
            layoutResource = R.layout.ct_fragment_play4;
        }
        return layoutResource;
    }

    private void createItem(LayoutInflater inflater, View view, final int index, Bundle savedInstanceState) {
        final PlayItemLayout itemLayout = (PlayItemLayout) view.findViewById(ITEM_VIEW_ID[index]);

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click overwrites the flag, but a correct click disables all slots, so it
                // can't be reset afterward.
                mCorrectAnswered = (index == mCorrectIndex);
                mSelectedItemLayout = itemLayout;
                mSelectedItemLayout.setAnswerResult(mCorrectAnswered);
                // A wrong pick schedules its clear-and-fade. A correct pick stops the hint and
                // locks the slots. Both then report the index.
                if (!mCorrectAnswered) {
                    onIncorrectItemClick();
                }
                if (mCorrectAnswered) {
                    onCorrectItemClick();
                }
                mListener.onPlayItemSelected(index);
            }
        });

        switch (mMode) {
            case MODE_IMAGE:
                createImageItem(inflater, itemLayout, index);
                break;

            case MODE_TEXT:
                createTextItem(inflater, itemLayout, index);
                break;
        }

        if (savedInstanceState != null) {
            onRestorePlayItemView(itemLayout, index, savedInstanceState);
        }
    }

    private void onCorrectItemClick() {
        mListener.stopHintPulsation();
        disableAllItems();
    }

    private void disableAllItems() {
        // The listener is told to focus before the slots are locked.
        mListener.focus();
        // Disable all items when correct item was clicked
        for (int i = 0; i < mItemArray.length; i++) {
            View v = getView().findViewById(ITEM_VIEW_ID[i]);
            v.setClickable(false);
        }
    }

    private void onIncorrectItemClick() {
        clearAnswerResultDelayed();
    }

    private void onRestorePlayItemView(PlayItemLayout item, int index, Bundle savedInstanceState) {
        Log.d(TAG, "onRestorePlayItemView: index = " + index
                + ", mCorrectAnswered = " + mCorrectAnswered);
        // Missing keys read as false, so slots never faded stay as they are.
        boolean hidden = savedInstanceState.getBoolean(Integer.toString(index), false);
        if (hidden) {
            fadeOutItem(item);
        }
        // A solved page keeps every slot locked after recreation.
        if (mCorrectAnswered) {
            item.setClickable(false);
        }
        if (mCorrectAnswered && index == mCorrectIndex) {
            item.setAnswerResult(true);
        }
    }

    private void createImageItem(LayoutInflater inflater, final ViewGroup parent, final int index) {
        final ImageView image = (ImageView) inflater.inflate(R.layout.ct_list_item_play_image, parent, false);
        // The image load is posted to the handler, so it runs after the current message. The
        // target size is worked out from the view and capped at mMaxImageSize.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageViewAware imageViewAware = new ImageViewAware(image, true);
                ImageSizeUtils.defineTargetSizeForView(imageViewAware, mMaxImageSize);

                Uri uri = Uri.parse("content://" + MediaProvider.AUTHORITY + "/" + mItemArray[index]);
                ImageLoader.getInstance().displayImage(uri.toString(), imageViewAware);
            }
        });
        parent.addView(image);
    }

    private void createTextItem(LayoutInflater inflater, final ViewGroup parent, final int index) {
        final AutoResizeTextView text = (AutoResizeTextView) inflater.inflate(R.layout.ct_list_item_play_text, parent, false);
        text.setText(mItemArray[index]);
        mText.add(text);
        parent.addView(text);
    }

    private void hideItem(View view, int index) {
        PlayItemLayout item = (PlayItemLayout) view.findViewById(ITEM_VIEW_ID[index]);
        if (item == null) {
            return;
        }
        // With one item, the hidden slots keep a small weight of 0.2, which keeps the single item
        // centered.
        if (mItemArray.length == 1) {
            // Instead of doing View.GONE, we want to keep the view's size while
            // setting the visibility to INVISIBLE such that the correct item
            // will be placed in the center of the fragment
            item.setVisibility(View.INVISIBLE);
            ((LinearLayout.LayoutParams) item.getLayoutParams()).weight = 0.2f;
        } else {
            item.setVisibility(View.GONE);
        }
    }

    private void fadeOutItem(PlayItemLayout mView) {
        // The tag doubles as the "already faded" marker, so a second call does nothing.
        if (mView.getTag() != null) {
            return;
        }
        // Fades the child to 30% opacity over 500 ms and keeps that state when the animation ends.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.3f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(500);
        View child = mView.getChildAt(0);
        child.startAnimation(fadeOut);

        mView.setTag(true);
    }

    private void clearAnswerResultDelayed() {
        // A wrong answer shows for 1.5 s before it is cleared and faded.
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SELECTION, 1500);
    }

    /**
     * Only sets the flag; it shows on screen the next time views are built in onCreateView.
     */
    public void setAnswered() {
        mCorrectAnswered = true;
    }

    public interface PlayFragmentListener {
        void onPlayItemSelected(int index);

        void focus();

        void stopHintPulsation();
    }

    /**
     * Holds the fragment only through a weak reference, so queued messages don't keep it
     * reachable.
     */
    private static class PlayFragmentHandler extends Handler {

        WeakReference<PlayFragment> mFragmentReference;

        public PlayFragmentHandler(PlayFragment fragment) {
            super();
            mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_SELECTION:
                    handleClearSelectionMessage();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private void handleClearSelectionMessage() {
            // Clearing the result and then fading means the wrong slot is tagged, so it is saved
            // as faded.
            PlayFragment fragment = mFragmentReference.get();
            fragment.mSelectedItemLayout.clearAnswerResult();
            fragment.fadeOutItem(fragment.mSelectedItemLayout);
        }
    }

}
