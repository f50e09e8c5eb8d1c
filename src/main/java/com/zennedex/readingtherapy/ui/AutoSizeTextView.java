package com.zennedex.readingtherapy.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zennedex.therappylib.ui.view.AutoResizeTextView;

/**
 * TextView that can resize the text according to the size of the view.
 */
public class AutoSizeTextView extends AutoResizeTextView {

	/**
	 * These mirror the standard View constructors, so the view can be inflated from XML with or
	 * without a style.
	 */
	public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSizeTextView(Context context) {
		super(context);
	}


}
