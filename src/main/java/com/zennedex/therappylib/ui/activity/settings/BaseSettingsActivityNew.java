/*
 * Settings screen made of collapsible sections. Each section is a title view tagged with its index
 * plus a fragment container, and opening a section re-anchors that container below its title with
 * a ChangeBounds animation. onCreate loads the subclass-supplied arrays, reuses fragments the
 * manager already holds by tag or creates and adds new ones, and routes each title click to
 * onTitle. The ARG_CLOSE_PREVIOUS extra chooses exclusive mode, where mCurrentFragment tracks the
 * single open section, or multi mode, where mActiveTabs holds every open section's tag. onTitle
 * schedules a scroll, then onTitleWithoutAnimation updates that state and the constraints.
 */
package com.zennedex.therappylib.ui.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;
import com.zennedex.therappylib.ui.view.preferences.OnButtonPreferenceClick;
import com.zennedex.therappylib.util.DeprecatedWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseSettingsActivityNew extends BaseTherapyActivity implements OnButtonPreferenceClick {
    /**
     * Intent extra that defaults to true (exclusive mode); false lets several sections stay open
     * at once.
     */
    public static final String ARG_CLOSE_PREVIOUS = "ARG_CLOSE_PREVIOUS";
    /**
     * Prefix for fragment tags, giving tags such as TAG_FRAGMENT0 and TAG_FRAGMENT1 for indexes 0
     * and 1.
     */
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    /**
     * Value of mCurrentFragment meaning the last action closed a section; getScrollByTag then
     * scrolls to the top.
     */
    private static final String TAG_CLOSED = "TAG_CLOSED";

    /**
     * Container view ids, indexed in step with fragmentInfo, activityTitles and the tagged title
     * views.
     */
    protected int[] FRAGMENT_CONTAINERS;
    protected int[] activityTitles;
    protected ScrollView mScrollView;
    protected String[][] fragmentInfo;

    private String mCurrentFragment;

    private TextView mTitle;
    private ImageView mHome;
    private ConstraintLayout mRoot;
    private FragmentManager manager;
    /**
     * Tags of the sections open in multi mode; left empty in exclusive mode.
     */
    private Set<String> mActiveTabs = new HashSet<>();

    /**
     * Holds "0", "1", ..., so indexOf(tag) gives a section's position for scroll offsets.
     */
    protected List<String> LIST_TITLES = new ArrayList<>();
    protected List<Fragment> fragments = new ArrayList<>();
    protected List<View> titles = new ArrayList<>();

    private boolean isShowPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayout());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById(R.id.main_root).setFitsSystemWindows(true);
        }

        // bindContentView dereferences mScrollView, which this class never assigns, so a subclass
        // must set it before that call.
        fragmentInfo = getFragmentInfo();
        bindContentView();

        final int length = fragmentInfo.length;

        manager = getSupportFragmentManager();
        fragments.clear();

        for (int i = 0; i < length; i++) {
            LIST_TITLES.add(String.valueOf(i));
            // After recreation the fragment manager has restored the fragments, so they are found
            // by tag and not added twice.
            Fragment fragment = manager.findFragmentByTag(TAG_FRAGMENT + i);
            if (fragment != null) {
                fragments.add(fragment);
            } else {
                fragment = getSettingsFragment(i);
                fragments.add(fragment);
                manager.beginTransaction().replace(FRAGMENT_CONTAINERS[i], fragment, TAG_FRAGMENT + i).commit();
            }

            // Each title is found by its index tag; the click handler parses that tag back into an
            // index for FRAGMENT_CONTAINERS.
            mRoot.findViewWithTag(String.valueOf(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = v.getTag().toString();
                    onTitle(v, FRAGMENT_CONTAINERS[Integer.valueOf(id)], id);
                }
            });
        }
        mTitle.setText(R.string.settings);
        DeprecatedWrapper.setTextColorForTextView(mTitle, R.color.settings_grey_text, this);

        isShowPrevious = getIntent().getBooleanExtra(ARG_CLOSE_PREVIOUS, true);
        if (!isShowPrevious) {
            mHome.setImageResource(R.drawable.ic_leftarrow);
        }

        // Only on a fresh start, not after restore. In multi mode section 1 opens after 300 ms and
        // section 0 200 ms later; in exclusive mode only section 0 opens, at about 500 ms. Multi
        // mode needs at least two titles.
        if (savedInstanceState == null) {
            // Open the initial sections after a short delay
            mTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowPrevious) {
                        onTitleWithoutAnimation(titles.get(1), FRAGMENT_CONTAINERS[1], "1");
                    }
                    mTitle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onTitleWithoutAnimation(titles.get(0), FRAGMENT_CONTAINERS[0], "0");
                        }
                    }, 200);
                }
            }, 300);
        }
    }

    protected abstract int getActivityLayout();

    protected abstract int[] getFragmentContainers();

    protected abstract int[] getActivityTitles();

    protected abstract String[][] getFragmentInfo();

    protected abstract int[] getDialogTitles(int index);

    protected abstract int getSettingDialogBg();

    protected abstract int getFragmentLayout(int index);

    protected abstract int[] getListImages(int index);

    protected abstract int[] getListMessages(int position);

    protected Fragment getSettingsFragment(int index) {
        return SettingsFragment.newInstance(fragmentInfo[index], getDialogTitles(index),
                activityTitles, getListImages(index), getListMessages(index), getFragmentLayout(index),
                getSettingDialogBg());
    }

    protected void bindContentView() {
        FRAGMENT_CONTAINERS = getFragmentContainers();
        activityTitles = getActivityTitles();

        for (int title : activityTitles) {
            titles.add(findViewById(title));
        }
        mHome = (ImageView) findViewById(R.id.action_home);
        mTitle = (TextView) findViewById(R.id.title);
        mRoot = (ConstraintLayout) mScrollView.findViewWithTag("root");

        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHome();
            }
        });
    }

    /**
     * bindOpenedFragment toggles mActiveTabs before the check below, so in multi mode a missing
     * tag means the section was just closed. Example: with "2" open, a click removes it, contains
     * is false, and the close animation runs. In exclusive mode a click on the open section closes
     * it, and every marker is reset to "+" first.
     */
    void onTitleWithoutAnimation(View title, int fragmentContainer, String tag) {
        bindOpenedFragment(tag);
        // Each title holds a checkbox tagged "-1" that serves as its "+"/"-" indicator.
        CheckBox checkBox = (CheckBox) title.findViewWithTag("-1");

        if (isShowPrevious) {
            setAllCollapsed();
        } else {
            setFragmentCollapsed(checkBox);
        }

        if ((tag.equals(mCurrentFragment) && isShowPrevious)
                || (!isShowPrevious && !mActiveTabs.contains(tag))) {
            mCurrentFragment = TAG_CLOSED;
            // close current fragment
            applyCloseAnimation(title, fragmentContainer);
        } else {
            mCurrentFragment = tag;
            toggleFilter(title.getId(), fragmentContainer);
            checkBox.setText("-");
        }
    }

    private void onTitle(final View title, final int fragmentContainer, final String tag) {

        // The condition is evaluated before onTitleWithoutAnimation changes state. It holds in
        // exclusive mode when closing the open section, and in multi mode when opening a section
        // not yet active; those cases wait 575 ms. Even with a zero delay, the scroll runs after
        // the state update, so getScrollByTag sees the new mCurrentFragment.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, getScrollByTag(tag));
            }
        }, getScrollDelay(isShowPrevious && tag.equals(mCurrentFragment)
                || (!isShowPrevious && !mActiveTabs.contains(tag))));
        onTitleWithoutAnimation(title, fragmentContainer, tag);
    }

    private void setFragmentCollapsed(CheckBox checkBox) {
        checkBox.setText("+");
    }

    private int getScrollByTag(String tag) {
        int scrollHeight = 0;
        if (TAG_CLOSED.equals(mCurrentFragment)) {
            return scrollHeight; // close all
        }
        // In multi mode, with more than one section open and tag "1", nine extra category heights
        // are added. Example: height 48 px gives 9*48 + 1*48 = 480 px.
        if (!isShowPrevious && mActiveTabs.size() > 1 && tag.equals("1")) {
            scrollHeight += getResources().getDimensionPixelOffset(R.dimen.settings_category_height) * 9;
        }
        scrollHeight += LIST_TITLES.indexOf(tag) * getResources()
                .getDimensionPixelOffset(R.dimen.settings_category_height);
        return scrollHeight;
    }

    private void setAllCollapsed() {
        for (View title : titles) {
            CheckBox checkBox = (CheckBox) title.findViewWithTag("-1");
            checkBox.setText("+");
        }
    }

    /**
     * Exclusive mode collapses every container; multi mode collapses only this one. The 500 ms
     * ChangeBounds animates the change.
     */
    private void applyCloseAnimation(final View title, final int fragmentContainer) {
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mRoot);
        if (isShowPrevious) {
            resetAllConstraints(constraintSet);
        } else {
            resetConstraints(constraintSet, title.getId(), fragmentContainer);
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(500);

        TransitionManager.beginDelayedTransition(mRoot, transition);
        constraintSet.applyTo(mRoot);
    }

    protected void onHome() {
        finish();
    }

    @SuppressWarnings("unused")
    private void toggleOldFilter(int viewId, int fragmentContainer) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mRoot);
        if (isShowPrevious) {
            resetAllConstraints(constraintSet);
        }

        // Disconnecting the container from its bottom
        constraintSet.clear(fragmentContainer, ConstraintSet.BOTTOM);
        // Adding new Dependency
        constraintSet.connect(fragmentContainer, ConstraintSet.TOP,
                viewId, ConstraintSet.BOTTOM);
        constraintSet.applyTo(mRoot);
    }

    /**
     * Expands a section by detaching its container's bottom and pinning its top below the title.
     * In exclusive mode all containers are first reset to collapsed.
     */
    private void toggleFilter(int viewId, int fragmentContainer) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mRoot);

        if (isShowPrevious) {
            resetAllConstraints(constraintSet);
        }

        // Disconnecting the container from its bottom
        constraintSet.clear(fragmentContainer, ConstraintSet.BOTTOM);
        // Adding new Dependency
        constraintSet.connect(fragmentContainer, ConstraintSet.TOP,
                viewId, ConstraintSet.BOTTOM);

        Transition transition = new ChangeBounds();
        transition.setDuration(500);

        TransitionManager.beginDelayedTransition(mRoot, transition);
        constraintSet.applyTo(mRoot);
    }

    private void resetAllConstraints(ConstraintSet constraintSet) {
        for (int i = 0; i < FRAGMENT_CONTAINERS.length; i++) {
            View view = mRoot.findViewWithTag(String.valueOf(i));
            resetConstraints(constraintSet, view.getId(), FRAGMENT_CONTAINERS[i]);
        }
    }

    /**
     * Collapsed state: the container has no top constraint and its bottom is aligned with the
     * title's bottom.
     */
    private void resetConstraints(ConstraintSet constraintSet, int viewId, int fragmentContainer) {
        // Reset to Default
        constraintSet.clear(fragmentContainer, ConstraintSet.TOP);
        // Align the container's bottom with the title's bottom
        constraintSet.connect(fragmentContainer, ConstraintSet.BOTTOM,
                viewId, ConstraintSet.BOTTOM);
    }

    /**
     * Exclusive mode returns early; multi mode adds the tag if absent and removes it if present.
     */
    private void bindOpenedFragment(String tag) {
        if (isShowPrevious) {
            // Exclusive mode
            return;
        }

        if (mActiveTabs.contains(tag)) {
            mActiveTabs.remove(tag);
        } else {
            mActiveTabs.add(tag);
        }
    }

    /**
     * -1 returns every entry. Any other value returns only the first entry and the chosen one,
     * e.g. startSubtitle 3 gives {a[0], a[3]}.
     */
    protected String[][] bindFragmentInfo(String[][] availableTitles, int startSubtitle) {
        if (startSubtitle == -1) {
            return availableTitles;
        }
        return new String[][]{availableTitles[0], availableTitles[startSubtitle]};
    }

    protected void hideSettings() {
        // Hides every title from index 2 on and keeps the first two visible.
        for (int i = 2; i < titles.size(); i++) {
            titles.get(i).setVisibility(View.GONE);
        }
    }

    private long getScrollDelay(final boolean scrollOnly) {
        return scrollOnly ? 575 : 0;
    }
}
