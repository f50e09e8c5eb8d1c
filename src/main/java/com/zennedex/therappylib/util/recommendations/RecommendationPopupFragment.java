/*
 * Dialog that shows a Recommendation together with the session results and lets the user respond.
 * The static factories pack everything into the argument Bundle. onCreateView inflates the layout,
 * reads the recommendation and wires the buttons, and onResume builds the results text, fills the
 * views, attaches the host activity as listener and sizes the window. Which buttons appear, and
 * what they report, depends on whether the recommendation offers setting changes, another app, or
 * neither. Back presses and outside touches do not cancel the dialog, so the user closes it
 * through its buttons, each of which reports to the listener before dismissing.
 */
package com.zennedex.therappylib.util.recommendations;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.dialog.BaseTherapyDialogFragment;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class RecommendationPopupFragment extends BaseTherapyDialogFragment {

	private static final String TAG = RecommendationPopupFragment.class.getSimpleName();

	private static final String ARG_RECOMMENDATION = "ARG_RECOMMENDATION";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_MESSAGE_ADDITIONAL = "ARG_MESSAGE_ADDITIONAL";
	private static final String ARG_LARGE = "ARG_LARGE";
	private static final String ARG_BACKGROUND_RES_ID = "background_res_id";
	private static final String ARG_ACTIVITY_NAME = "activity_name";
	/**
	 * Close types passed to RecommendationPopupListener.onClose to say which button ended the
	 * dialog.
	 */
	public static final int CLOSE_OK = 0;
    public static final int CLOSE_NOT_NOW_SETTING = 1;
    public static final int CLOSE_NOT_TRY_APP = 2;

	private TextView mExplanationText;
    private TextView mRecommendationText;
    private View mOkayButton;
    private ImageView mTryAppButton;
    private View mNotNowButton;
    private TextView mResultsText;
    private TextView mMotivationPhraseText;
    private SpannableString mResults;
    private Recommendation mRecommendation;
    private TextView mTitleView;
	private boolean isLarge;
	private RecommendationPopupListener mListener;

    public static RecommendationPopupFragment newInstance(Recommendation recommendation, String results, int backgroundId, String activityName, boolean isLarge) {
        // Same as newInstanceWithHint with an empty hint, so nothing is appended to the results
        // text.
        return newInstanceWithHint(recommendation, results, "", backgroundId, activityName, isLarge);
    }

    public static RecommendationPopupFragment newInstanceWithHint(Recommendation recommendation, String results, String hint, int backgroundId, String activityName, boolean isLarge) {
		RecommendationPopupFragment fragment = new RecommendationPopupFragment();
		Bundle args = new Bundle();
		
		// Stored as Serializable, so every Recommendation subclass must be serializable for this
		// Bundle to be saved.
		args.putSerializable(ARG_RECOMMENDATION, recommendation);
		args.putString(ARG_MESSAGE, results);
		args.putBoolean(ARG_LARGE, isLarge);
		args.putInt(ARG_BACKGROUND_RES_ID, backgroundId);
        args.putString(ARG_ACTIVITY_NAME, activityName);
		args.putString(ARG_MESSAGE_ADDITIONAL, hint);

		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = View.inflate(getContext(), R.layout.recommendation_popup, null);
		
		mRecommendation = (Recommendation) getArguments().getSerializable(ARG_RECOMMENDATION);
		
		DeprecatedWrapper.setBackgroundForView(view, getArguments().getInt(ARG_BACKGROUND_RES_ID), getContext());
		
		bindViews(view);

		Dialog dialog = getDialog();
		// Title removal is requested here, before the dialog window gets its content, because
		// requestFeature is rejected after that.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog is not dismissed by outside touches or the back button, so the user closes it
		// through the buttons and their listener calls.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		return view;
	}

    @Override
	public void onResume() {
		super.onResume();

		// The large flag only widens the dialog; the height uses the same dimension either way.
		isLarge = getArguments().getBoolean(ARG_LARGE);

		int height = getResources().getDimensionPixelOffset(R.dimen.ct_dialog_recommendation_height);
		int width = getResources().getDimensionPixelOffset(isLarge 
				? R.dimen.ct_dialog_recommendation_width_large 
						: R.dimen.ct_dialog_recommendation_width);

		String results = getArguments().getString(ARG_MESSAGE);
		String resultsAdditional = getArguments().getString(ARG_MESSAGE_ADDITIONAL);
		// Results and hint are joined, and only the results part is bolded: for example "Score
		// 80%" plus "\nTry again" bolds just the first nine characters.
		mResults = new SpannableString(results+resultsAdditional);
		mResults.setSpan(new StyleSpan(Typeface.BOLD), 0, results.length(), 0);

		// Must follow the setSpan above, because bindViewsContent finds the end of the bold part
		// from that span.
		bindViewsContent();

		try {
            // The host activity must implement RecommendationPopupListener; otherwise a
            // ClassCastException naming the activity is thrown on resume. The listener is assigned
            // after the views are bound, which is why each click handler checks it for null.
            mListener = (RecommendationPopupListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement PlayFragmentListener");
        }

		getDialog().getWindow().setLayout(width, height);
	}

	private void bindViews(View view){

		bindTitle(view);

		mResultsText = (TextView) view.findViewById(R.id.results);
		mMotivationPhraseText = (TextView) view.findViewById(R.id.motivation_phrase);
		mExplanationText = (TextView) view.findViewById(R.id.explanation);
		mRecommendationText = (TextView) view.findViewById(R.id.suggestion);
		mOkayButton = view.findViewById(R.id.okayButton);
        mNotNowButton = view.findViewById(R.id.notNowButton);
        mTryAppButton = (ImageView) view.findViewById(R.id.tryAppButton);

		// There are three modes: setting changes show okay and not now, an app suggestion shows
		// okay and try app, and anything else shows okay alone. Every onClose call passes the
		// recommendation's allowContinue flag.
		if (mRecommendation.canMakeRecommendedChanges()) {
            mTryAppButton.setVisibility(View.GONE);
            mOkayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting changes reports onMakeChanges only; no onClose call is made on
                    // this path.
                    if (mListener != null) {
                        mListener.onMakeChanges(mRecommendation);
                    }
                    dismiss();
                }
            });
            mNotNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClose(mRecommendation.isAllowContinue(), CLOSE_NOT_NOW_SETTING);
                    }
                    dismiss();
                }
            });
        } else if (mRecommendation.canTryApp()) {
            mOkayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClose(mRecommendation.isAllowContinue(), CLOSE_NOT_TRY_APP);
                    }
                    dismiss();
                }
            });
            bindTryAppButton();
            mTryAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Try app reports onTryApp and then the same close type as the okay button, so
                    // the listener sees a close either way.
                    if (mListener != null) {
                        mListener.onTryApp(mRecommendation);
                        mListener.onClose(mRecommendation.isAllowContinue(), CLOSE_NOT_TRY_APP);
                    }
                    dismiss();
                }
            });
            mNotNowButton.setVisibility(View.GONE);
		} else {
            mTryAppButton.setVisibility(View.GONE);
            mNotNowButton.setVisibility(View.GONE);
            mOkayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClose(mRecommendation.isAllowContinue(), CLOSE_OK);
                    }
                    dismiss();
                }
            });
        }
	}

    private void bindTitle(View view) {
        mTitleView = (TextView) view.findViewById(R.id.title);
        // The title resource is formatted with the activity name from the arguments and underlined
        // over its full length.
        String title = getString(R.string.recommendations_dialog_title, getActivityName());
        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new UnderlineSpan(), 0, spannableTitle.length(), 0);
        mTitleView.setText(spannableTitle);
    }

    private void bindTryAppButton() {
        // This lookup is valid because bindTryAppButton runs only in the canTryApp branch, so a
        // KEY_APP entry exists. Apps without a dedicated image, such as NAMING or ADV_LT, keep the
        // generic try-app button.
        int appNameResId = mRecommendation.getAppNameResId();
        int resId = R.drawable.ic_recommendations_tryapp_button;

        if (appNameResId == Recommendation.ADV_CT) {
            resId = R.drawable.ic_recommendations_tryapp_advct_button;
        } else if (appNameResId == Recommendation.READING) {
            resId = R.drawable.ic_recommendations_tryapp_rt_button;
        } else if (appNameResId == Recommendation.APRAXIA) {
            resId = R.drawable.ic_recommendations_tryapp_apraxia_button;
        } else if (appNameResId == Recommendation.CONVERSATION) {
            resId = R.drawable.ic_recommendations_tryapp_conv_button;
        } else if (appNameResId == Recommendation.ADV_NT) {
            resId = R.drawable.ic_recommendations_tryapp_advnt_button;
        } else if (appNameResId == Recommendation.ARV_RT) {
            resId = R.drawable.ic_recommendations_tryapp_advrt_button;
        } else if (appNameResId == Recommendation.COMPREHENSION) {
            resId = R.drawable.ic_recommendations_tryapp_ct_button;
        } else if (appNameResId == Recommendation.ADV_WT) {
            resId = R.drawable.ic_recommendations_tryapp_advwt_button;
        }

        mTryAppButton.setImageResource(resId);
    }

    private void bindViewsContent(){
		// Takes the first StyleSpan, which is the bold one set in onResume. boldEnd then equals
		// the results length, so the text can be rebuilt as HTML with only that prefix inside b
		// tags.
		int boldEnd = mResults.getSpanEnd(mResults.getSpans(0, mResults.length(), StyleSpan.class)[0]);
		String resultsHtml = "<b>" + mResults.subSequence(0, boldEnd) + "</b>" + mResults.subSequence(boldEnd, mResults.length());
		// Newlines become br tags because Html.fromHtml treats plain newlines as whitespace; img
		// tags in the results resolve through ImageGetter with the application context.
		mResultsText.setText(Html.fromHtml(resultsHtml.replaceAll("\n", Recommendation.NEW_LINE), new Recommendation.ImageGetter(TherapyApplication.getInstance()), null));
		mMotivationPhraseText.setText(mRecommendation.getMotivationPhrase());
		mExplanationText.setText(mRecommendation.getSpannableExplanationPhrase(getContext()));
		mRecommendationText.setText(mRecommendation.getSpannableRecommendationPhrase(getContext()));
	}
	

	private String getActivityName() {
		return getArguments().getString(ARG_ACTIVITY_NAME);
	}

	public interface RecommendationPopupListener {

        /**
         * Called with the recommendation's allowContinue flag and one of the CLOSE_ constants.
         */
        void onClose(boolean allowContinue, int closeType);

        void onMakeChanges(Recommendation recommendation);

        void onTryApp(Recommendation recommendation);
    }

}
