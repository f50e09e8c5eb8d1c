package com.zennedex.namingtherappy.screens.rationality;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.choosecategory.ChooseCategoryActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;

public class ExplanationActivity extends BaseTherapyActivity {

    public static String ARG_NOT_SHOW = "ARG_NOT_SHOW";

    private View mNext;
    private View mDontShow;
    private String mMode;
    private boolean isNotShowEnabled;
    private ImageView mTargetView;
    private View mPrev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explanation);
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }
        Intent i = getIntent();
        // Defaults to true, so the don't-show button appears unless the caller explicitly passes
        // false.
        isNotShowEnabled = i.getBooleanExtra(ARG_NOT_SHOW, true);
        mMode = i.getStringExtra("nextActivity");
        mNext = findViewById(R.id.nextBtn);
        mDontShow = findViewById(R.id.dont_show);
        mTargetView = findViewById(R.id.iv_target);
        mPrev = findViewById(R.id.btn_prev);
        bindContent();
        ImageLoader.getInstance().displayImage(resourceToUri(getResId()), mTargetView);
    }

    private int getResId() {
        // Maps the three known mode names to their rationale drawables; any other mode, including
        // null, yields 0.
        if ("DescribeActivity".equals(mMode)) {
            return R.drawable.ntdescriberationale;
        } else if ("NamingPracticeActivity".equals(mMode)) {
            return R.drawable.ntpracticerationale;
        } else if ("FlashcardsActivity".equals(mMode)) {
            return R.drawable.ntflashcardrationale;
        }
        return 0;
    }

    public String resourceToUri(int resourceID) {
        return "drawable://" + resourceID;
    }

    private void bindContent() {
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNext();
            }
        });

        mDontShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDontShow();
            }
        });

        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevClick();
            }
        });
        if (!isNotShowEnabled) {
            mDontShow.setVisibility(View.GONE);
        }
    }

    private void onPrevClick() {
        finish();
    }

    private void onDontShow() {
        // Records the opt-out for the current mode, then continues exactly as the next button
        // does.
        PrefUtils.setExplanationEnabled(this, mMode, false);
        moveToNext();
    }

    private void moveToNext() {
        Intent intent = new Intent(this, ChooseCategoryActivity.class);
        intent.putExtra("nextActivity", mMode);
        startActivity(intent);
        // Finishing here keeps the explanation off the back stack.
        finish();
    }

}
