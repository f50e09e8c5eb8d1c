/*
 * Base type for a recommendation shown after a session. It holds the motivation, explanation and
 * recommendation texts plus a map of suggested setting changes, and subclasses supply setting
 * names, value names and the way to apply the changes. The map decides what the user may do: plain
 * setting entries can be applied directly, while an app key offers another app. It is Serializable
 * so it can travel in a fragment argument Bundle, and its string lookups go through the
 * application instance, so no Context is held. makeHighlighting turns an HTML phrase into styled
 * text and bolds any setting names and values found in it.
 */
package com.zennedex.therappylib.util.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Recommendation implements Serializable {

    public static final String NEW_LINE = "<br>";
    public static final String KEY_ACTIVITY = "zactivity";
    public static final String KEY_APP = "application";

    /**
     * String resource ids used as values under KEY_APP; the popup compares getAppNameResId against
     * them to pick a try-app button image.
     */
    public static final int ADV_CT = R.string.recommendation_app_adv_ct;
    public static final int READING = R.string.recommendation_app_reading;
    public static final int COMPREHENSION = R.string.recommendation_app_comprehension;
    public static final int ADV_NT = R.string.recommendation_app_adv_naming;
    public static final int APRAXIA = R.string.recommendation_app_apraxia;
    public static final int CONVERSATION = R.string.recommendation_app_conversations;
    public static final int ARV_RT = R.string.recommendation_app_adv_rt;
    public static final int NAMING = R.string.recommendation_app_naming;
    public static final int ADV_WT = R.string.recommendation_app_adv_wt;
    public static final int ADV_LT = R.string.recommendation_app_adv_language;

    /**
     * Resolves the src of img tags met by Html.fromHtml to bundled drawables; any unknown file
     * name falls back to ct_ic_record instead of failing.
     */
    public static class ImageGetter implements Html.ImageGetter {

    	Context context;
    	
    	public ImageGetter(Context context) {
			this.context = context;
		}
    	
		@Override
		public Drawable getDrawable(String resId) {
			int id = getImageId(resId);
			Drawable drawable = DeprecatedWrapper.getDrawable(id, context);
			// Html.fromHtml draws an image at the drawable's bounds, so they are set to a square
			// using one dimension for both width and height.
			drawable.setBounds(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.recommendations_app_icon_size), context.getResources().getDimensionPixelOffset(R.dimen.recommendations_app_icon_size));

			return drawable;
		}
    	
		private int getImageId(String resId){
			Log.d("ImageGetter", "getImageId: "+resId);

			switch (resId) {
				case "ic_button_firstsound.jpg":
					return R.drawable.ic_tl_button_firstsound;
				case "ic_button_sayword.jpg":
					return R.drawable.ic_tl_button_sayword;
				case "ic_button_definition.jpg":
					return R.drawable.ic_tl_button_definition;
				case "ic_button_firstletter.jpg":
					return R.drawable.ic_tl_button_firstletter;
				case "ic_button_phrasecompletion.jpg":
					return R.drawable.ic_tl_button_phrasecompletion;
				case "ic_button_completeword.jpg":
					return R.drawable.ic_tl_button_completeword;
				case "adv_ct.jpg":
					return R.drawable.adv_ct_ic;
				case "ct.jpg":
					return R.drawable.ct_ic;
				case "apraxia.jpg":
					return R.drawable.apraxia_ic;
				case "adv_nt.jpg":
					return R.drawable.adv_nt_ic;
				case "adv_rt.jpg":
					return R.drawable.adv_rt_ic;
				case "nt.jpg":
					return R.drawable.nt_ic;
				case "rt.jpg":
					return R.drawable.rt_ic;
				case "convo.jpg":
					return R.drawable.convo_ic;
				case "adv_wt_ic.jpg":
					return R.drawable.adv_wt_ic;
				default:
                    return R.drawable.ct_ic_record;
			}
		}
	}
    
    protected String mMotivationPhrase = "";

    protected String mExplanationPhrase = "";
    
    protected String mRecommendationPhrase = "";

    protected boolean mApplied = false;

    protected boolean allowContinue = true;
    
    /**
     * Maps setting keys to suggested int values; besides real settings it may hold KEY_APP, whose
     * value is an app name string resource id, or KEY_ACTIVITY.
     */
    protected Map<String, Integer> mRecommendedChanges = new HashMap<String, Integer>();

    public void setMotivationPhrase(String phrase) {
        mMotivationPhrase = phrase;
    }

    public void addRecommendationChange(String setting, int value) {
        mRecommendedChanges.put(setting, value);
    }

    public void setRecommendationPhrase(String phrase) {
        mRecommendationPhrase = phrase;
    }

    public void setExplanationPhrase(String phrase) {
        mExplanationPhrase = phrase;
    }

    public String getExplanationPhrase() {
        return mExplanationPhrase;
    }

    public String getMotivationPhrase() {
        return mMotivationPhrase;
    }

    public boolean isApplied() {
        return mApplied;
    }

    public boolean isAllowContinue() {
        return allowContinue;
    }

    public void setAllowContinue(boolean allowContinue) {
        this.allowContinue = allowContinue;
    }

    public	String getRecommendationPhrase() {
    	return mRecommendationPhrase;
    }
	
	public SpannableString getSpannableRecommendationPhrase(Context context) {
		return makeHighlighting(context, getRecommendationPhrase());
	}

    public SpannableString getSpannableExplanationPhrase(Context context) {
        return new SpannableString(getExplanationPhrase());
    }

    public String getFullRecommendation() {
        // Joins the two texts with a single space only when there is a recommendation phrase, so
        // "A" with "" gives "A" and "A" with "B" gives "A B".
        return getExplanationPhrase() + (mRecommendationPhrase.isEmpty() ? "" : " " + getRecommendationPhrase());
    }
    
    public SpannableString makeHighlighting(Context context, String spannableStr){
    	// Image tags in the HTML become drawables through ImageGetter; the searches below run on
    	// the lowercased plain text of the result, so matches ignore case.
    	SpannableString string = new SpannableString(Html.fromHtml(spannableStr, new ImageGetter(context), null));
    	
    	if (mRecommendedChanges.size()!=0) {
	    	for (String setting : mRecommendedChanges.keySet()) {
	    		String name = getSettingNameHighlighted(context, setting).toLowerCase();
	    		
	    		// Only the first occurrence of each setting name is bolded, because indexOf finds
	    		// just the earliest match; a name that is not present adds no span.
	    		if (string.toString().toLowerCase().contains(name)) {
					StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
					string.setSpan(boldSpan, string.toString().toLowerCase().indexOf(name), string.toString().toLowerCase().indexOf(name) + name.length(), 0);
				}
				
				String valueName = getSettingValueName(context, setting, mRecommendedChanges.get(setting)).toLowerCase();
                Log.d("Wewewe", "makeHighlighting: "+valueName);
				
				// The value name is also bolded at its first occurrence only; a negative index
				// means it is absent, and it is skipped.
				int startPosition = string.toString().toLowerCase().indexOf(valueName);
				if(startPosition>=0){
					StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
					string.setSpan(boldSpan1, startPosition, startPosition + valueName.length(), 0);
				}
				
			}
    	}
    	
    	return string;
    }

    protected String getString(int res) {
    	return TherapyApplication.getInstance().getString(res);
    }
    /**
     * Lets a subclass search for a different text than the displayed setting name; by default the
     * two are the same.
     */
    protected String getSettingNameHighlighted(Context context, String setting){
        return getSettingName(context, setting);
    }

    protected abstract String getSettingName(Context context, String setting);

    protected abstract String getSettingValueName(Context context, String setting, int value);

    public abstract void makeRecommendedChanges(Context context);

    public boolean canMakeRecommendedChanges() {
        // True only when there are changes and none of them is an app or activity suggestion, so
        // the popup offers to apply them directly.
        return mRecommendedChanges.size() > 0 && !mRecommendedChanges.keySet().contains(KEY_APP) && !mRecommendedChanges.keySet().contains(KEY_ACTIVITY);
    }

    public boolean canTryApp() {
        return mRecommendedChanges.size() > 0 && mRecommendedChanges.keySet().contains(KEY_APP);
    }

    /**
     * Call only when canTryApp is true: without a KEY_APP entry the map returns null, and unboxing
     * it throws NullPointerException.
     */
    public int getAppNameResId() {
        return mRecommendedChanges.get(KEY_APP);
    }

    protected String getAppName(Context context, int name) {
        return context.getString(name);
    }

    protected String getWrappedAppName(Context context, int name) {
        // Strips HTML markup from the resource text, then drops its first two characters.
        return Html.fromHtml(context.getString(name)).toString().substring(2);
    }

    public String[] getCues(){
        return null;
    }

}
