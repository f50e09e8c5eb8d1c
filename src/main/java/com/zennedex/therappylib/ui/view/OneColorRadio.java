/*
 * RadioButton whose text always renders in the grey colour resource: any ColorStateList passed to
 * setTextColor is discarded and replaced with that one colour.
 */
package com.zennedex.therappylib.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.util.DeprecatedWrapper;

public class OneColorRadio extends RadioButton{
    public OneColorRadio(Context context) {
        super(context);
    }

    public OneColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneColorRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OneColorRadio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // valueOf builds a list with the same colour for every state, so the text looks alike
        // whether the button is checked, pressed or disabled.
        super.setTextColor(ColorStateList.valueOf(DeprecatedWrapper.getColor(R.color.grey, getContext())));
    }
}
