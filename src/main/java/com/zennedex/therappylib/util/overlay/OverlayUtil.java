package com.zennedex.therappylib.util.overlay;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedex.therappylib.util.DeprecatedWrapper;

/**
 * Helper methods for creating and formatting views in a tutorial overlay
 *
 */
public class OverlayUtil {

    /**
     * Creates an ImageView showing the given drawable resource
     * @param resId the drawable resource id
     * @param context the Context calling the function
     * @return ImageView with the image set
     */
    public static ImageView getOverlayImage(int resId, Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * Creates formatted TextView out of string with the font size given by a dimension resource
     */
    public static TextView getTextView(int resId, Context context, int textSize) {

        TextView newText = new TextView(context);
        newText.setText(resId);
        newText.setTextColor(DeprecatedWrapper.getColor(android.R.color.white, context));
        // Turning off horizontal scrolling lets the text wrap onto several lines.
        newText.setHorizontallyScrolling(false);
        newText.setVerticalScrollBarEnabled(false);
        newText.setGravity(Gravity.CENTER_VERTICAL);

        // textSize is a dimension resource id, not a size. Its pixel value is applied in PX units
        // so it is not scaled a second time.
        newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(textSize));

        return newText;
    }

    /**
     * Creates formatted TextView out of string with default line spacing - (multiplier = 1)
     */
    public static TextView getTextViewWithLineSpacing(int resId, Context context, int textSize) {

        TextView newTextView = getTextView(resId, context, textSize);
        // An extra of 0 and a multiplier of 1 match TextView's default spacing.
        newTextView.setLineSpacing(0, 1f);

        return newTextView;
    }

    /**
     * Creates formatted TextView out of string with the given line spacing multiplier
     * @param resId Id of the instructional string resource
     * @param context the Context calling the function
     * @param textSize dimension resource id of the font size
     * @param lineSpacingMultiplier Multiplier to the default line spacing
     * @return TextView with text and line spacing
     */
    public static TextView getTextViewWithLineSpacing(int resId, Context context, int textSize, float lineSpacingMultiplier) {
        TextView textView = getTextView(resId, context, textSize);
        textView.setLineSpacing(0, lineSpacingMultiplier);

        return textView;
    }

    public static int getCenter(int left, int right, int height) {
        // Returns the start position that centres a span of length height between left and right.
        // For example, 100, 300 and 50 give 175. Integer division drops any half pixel.
        return (right + left - height) / 2;
    }

    public static RelativeLayout.LayoutParams createParams(Context context, int widthID, int heightID) {
        // widthID and heightID are dimension resource ids. Their pixel values are truncated to
        // int.
        return new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelOffset(widthID),
                context.getResources().getDimensionPixelOffset(heightID));
    }

    public static RelativeLayout.LayoutParams createParamsRaw(Context context, int width, int height) {
        // width and height are raw pixels, or the MATCH_PARENT and WRAP_CONTENT constants.
        return new RelativeLayout.LayoutParams(width, height);
    }

}
