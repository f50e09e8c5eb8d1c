/*
 * Shows an instructions screen, then forwards the mode it received in the "nextActivity" extra to
 * PlayActivity when the user taps next; the back arrow just closes the screen.
 */
package com.zennedex.namingtherappy.screens.rationality;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.therappylib.ui.activity.BaseTherapyActivity;

public class ActivityInstructions extends BaseTherapyActivity {

    private View mNext;
    private ImageView mPrev;
    private TextView mTitle;
    private String mMode;

    private void onHomeClick() {
        finish();
    }

    private void onNext() {
        Intent intent = new Intent(this, PlayActivity.class);
        // The mode is passed on unchanged, so PlayActivity sees the same value this screen was
        // started with, possibly null.
        intent.putExtra("nextActivity", mMode);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so backing out of play does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        // On API level 35 and above the root is made to fit system windows, so the layout is
        // padded away from the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.root).setFitsSystemWindows(true);
        }

        mNext = findViewById(R.id.nextBtn);
        mPrev = findViewById(R.id.action_home);
        mTitle = findViewById(R.id.title);

        mPrev.setImageResource(R.drawable.ic_leftarrow);
        mTitle.setText(R.string.instructions_title);

        mMode = getIntent().getStringExtra("nextActivity");


        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClick();
            }
        });
    }

}
