/*
 * Steps through a fixed list of six staged practice, flashcard and describe screens, each with
 * preset progress figures. onCreate opens the database and calls resetEverything, which builds
 * mTrialList from ScreenshotUtil's target words and shows the first trial; after that the next
 * button moves currentTrialNum forward. For each step, showTrial reads the mode of the
 * ScreenshotUtil trial at the same index, swaps in that mode's layout and finds every view again,
 * so the view fields belong to the newest layout. currentTrialNum is the shared index into both
 * mTrialList and the ScreenshotUtil list, and mDatabase stays open until onDestroy.
 */
package com.zennedex.namingtherappy.utils.screenshot;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.DatabaseHelper;
import com.zennedex.namingtherappy.database.QuestionTable;
import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.database.model.Trial;
import com.zennedex.namingtherappy.database.model.Word;
import com.zennedex.namingtherappy.utils.Constants;
import com.zennedex.namingtherappy.utils.PathUtil;
import com.zennedex.namingtherappy.utils.UpdateUtil;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.util.base.BasePlayActivity;
import com.zennedex.therappylib.util.recommendations.Recommendation;
import com.zennedex.therappylib.util.recordings.RecordingPresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenshotActivity extends BasePlayActivity {
    /**
     * Both animations are single instances shared by every cue button: down dims a button to half
     * opacity and up returns it to full.
     */
    private final AlphaAnimation CUE_ALPHA_DOWN = new AlphaAnimation(1, 0.5f);
    private final AlphaAnimation CUE_ALPHA_UP = new AlphaAnimation(0.5f, 1);
    {
        // Fill-after keeps a dimmed button at half opacity once the animation ends; the up
        // animation leaves it unset, so that view ends at its normal full opacity.
        CUE_ALPHA_DOWN.setFillAfter(true);
    }
    private ProgressBar progressBar;
    private TextView progressBarTextView;
    private ArrayList<Trial> mTrialList;
    private ArrayList<ImageButton> mMeaningCueButtons;
    private ArrayList<ImageButton> mSoundCueButtons;
    private HashMap<ImageButton, Integer> mCueIdMap = new HashMap<ImageButton, Integer>();
    private ImageView nextBtn;
    private ImageView prevBtn;
    private ImageView targetImageView;
    /**
     * Index shared by mTrialList and ScreenshotUtil's trial list; moveToNextTrial raises it by one
     * at a time and resetEverything puts it back to 0.
     */
    private int currentTrialNum=0;
    private SQLiteDatabase mDatabase;

    /**
     * Finds the progress bar views again in whatever layout is current; initProgressBar calls this
     * each time, because every setContentView replaces those views.
     */
    @Override
    protected void initRecordings() {
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        progressBarTextView=(TextView) findViewById(R.id.progressbar_text);
    }

    /**
     * The result, email, recommendation and close callbacks here have empty bodies, and the
     * recording hooks report no records and no root view.
     */
    @Override
    public void onPlayResultsDone() {

    }

    @Override
    protected void onPlayResultsSendEmailRecordings(boolean recordsIncluded, float shareThreshold) {

    }

    @Override
    protected boolean isRecordsIncluded() {
        return false;
    }

    @Override
    protected View getRootRecordings() {
        return null;
    }

    @Override
    public void onTryApp(Recommendation recommendation) {

    }

    @Override
    protected String getAppTitle() {
        return "";
    }

    /**
     * Ignores its argument and returns the same drawable that getUpgradeBg uses.
     */
    @Override
    protected int getYesRes(int repsNoRes) {
        return R.drawable.interstitialnotnowbuttonipad;
    }

    @Override
    protected int getUpgradeColor(int upgradeColor) {
        return android.R.color.white;
    }

    @Override
    protected int getUpgradeBg() {
       return R.drawable.interstitialnotnowbuttonipad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mDatabase is opened before super.onCreate and serves every ScreenshotUtil and
        // QuestionTable lookup until onDestroy closes it.
        mDatabase = new DatabaseHelper(this).getWritableDatabase();
        super.onCreate(savedInstanceState);
        View root = getRoot();
        // The inflated describe layout is only the first content view; showTrial replaces it with
        // a layout for the trial's mode during resetEverything.
        setContentView(root);

        currentTrialNum = 0;
        Source.setDefaultPrefix("nt_");
        //set image
        targetImageView = (ImageView) root.findViewById(R.id.naming_image);

        //init cue buttons
        initCueButtons();

        // Builds the trial list and shows trial 0; resetEverything already leaves currentTrialNum
        // at 0, so the next line does not change it.
        resetEverything();
        currentTrialNum = 0;
        // The presenter gets a newly inflated layout from getRoot, not the view set as content
        // above.
        mRecordingPresenter = new RecordingPresenter(getRoot(), this, "");
    }

    protected ViewGroup getRoot() {
        // Inflates a new describe layout with no parent on every call, so each caller gets its own
        // view instances.
        return (ViewGroup) getLayoutInflater().inflate(R.layout.describe, null);
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // Unlike mDatabase, each call opens a new handle from a new DatabaseHelper.
        return new DatabaseHelper(this).getWritableDatabase();
    }

    /**
     * The layout is chosen from the ScreenshotUtil trial at currentTrialNum; the argument only
     * feeds setImage, which itself reads the word at currentTrialNum.
     */
    protected void showTrial(Trial trial) {
        // Once currentTrialNum passes the six scripted entries the screen is left as it is; this
        // happens when the trial-count preference pads mTrialList past six.
        if (ScreenshotUtil.getScreenshotTrials(mDatabase).size() <= currentTrialNum) {
            return;
        }
        // A mode other than the three constants matches no case, so the current layout stays and
        // only the image is set.
        switch (ScreenshotUtil.getScreenshotTrials(mDatabase).get(currentTrialNum).getMode()) {
            case ScreenshotUtil.MODE_PRACTICE:
                initContentPractice();
                break;
            case ScreenshotUtil.MODE_FLASHCARDS:
                initContentFlashcards();
                break;
            case ScreenshotUtil.MODE_DESCRIBE:
                initContentDescribe();
                break;
        }
        setImage(trial.getImage());
    }

    /**
     * Shows the full name of the current trial's word as text.
     */
    private void initContentFlashcards() {
        setContentView(R.layout.flashcards);
        initContent();

        TextView nameText = (TextView) findViewById(R.id.flashcards_complete_word_text);
        nameText.setText(mTrialList.get(currentTrialNum).getWord().getName());
    }

    /**
     * Shows only the first-letter hint for the word.
     */
    private void initContentPractice() {
        setContentView(R.layout.naming_practice);
        initContent();

        showFirstLetterCue();
    }

    /**
     * Fills the six meaning cues from the questions stored for the word.
     */
    private void initContentDescribe() {
        setContentView(R.layout.describe);
        initContent();

        setCuesForCurrentTrial();
    }

    /**
     * Must run right after setContentView: every findViewById here and in the helpers it calls
     * looks in the newly set layout, and the cue, button and progress fields are overwritten with
     * those views.
     */
    private void initContent() {
        Source.setDefaultPrefix("nt_");
        //set image
        targetImageView = (ImageView) findViewById(R.id.naming_image);
        findViewById(R.id.action_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //init cue buttons
        initCueButtons();

        initButtons();

        initProgressBar();
    }

    /**
     * Builds one Trial per word in list order, numbering positions from 0; repeated words, such as
     * the two sandwich entries, become separate trials.
     */
    protected ArrayList<Trial> createAllTrials(ArrayList<Word> mWordsList) {
        ArrayList<Trial> trials = new ArrayList<>();
        int position=0;
        for (Word targetName : mWordsList) {
            Trial t = new Trial();
            t.setWordName(targetName.getName());
            t.setPosition(position++);
            t.setImage(targetName.getImage());
            t.setWord(targetName);
            trials.add(t);
        }
        return trials;
    }

    protected void resetEverything(){
        mTrialList = createAllTrials(ScreenshotUtil.getTargetsList(mDatabase));
        // The preference stores the count as a string; when it is unset, the default -1 keeps
        // every target, and a non-numeric value makes parseInt throw NumberFormatException.
        int numberOfTrials = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.number_of_trials), "-1"));

        // Pads by copying trials from the front: with six targets and a count of 8, copies of
        // trials 0 and 1 are appended, and copies are copied again once prevIndex reaches them.
        int prevIndex = 0;
        while(mTrialList.size() < numberOfTrials) {
            mTrialList.add(new Trial(mTrialList.get(prevIndex)));
            prevIndex++;
        }

        // Keeps the first numberOfTrials entries, so a count of 3 keeps trials 0 to 2; the sublist
        // is copied into a new ArrayList.
        if(numberOfTrials != -1 && numberOfTrials < mTrialList.size()){
            mTrialList = new ArrayList(mTrialList.subList(0, numberOfTrials));
        }
        currentTrialNum = 0;
        // These run against the layout current at this point, and showTrial below runs them again
        // for the layout it sets.
        initProgressBar();
        initButtons();
        for(Trial t : mTrialList){
            t.reset();
        }
        showTrial(mTrialList.get(0));
    }

    /**
     * The image comes from the word of the trial at currentTrialNum, by way of PathUtil's name for
     * it; the view is cleared first so the old picture does not stay up while ImageLoader loads
     * the new one.
     */
    protected void setImage(String imagePath) {
        Word trialTarget = mTrialList.get(currentTrialNum).getWord();
        targetImageView.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(PathUtil.getImageName(trialTarget.getImage()).toString(), targetImageView);
        Util.animate(targetImageView);
    }

    protected void updateProgressBar(){
    }

    protected void initProgressBar(){
        initRecordings();
        // Progress values come from the scripted trial, not from play: at index 0 the text reads
        // 27 / 152 and the bar shows 27 of a maximum of 152.
        ScreenshotTrial t = ScreenshotUtil.getScreenshotTrials(mDatabase).get(currentTrialNum);
        progressBarTextView.setText(t.getProgress() + " / " + t.getNumber());
        progressBar.setMax(t.getNumber());
        progressBar.setProgress(t.getProgress());
    }
    protected void initCueButtons(){
        // Only describe mode has cue buttons; in practice and flashcard modes the cue lists keep
        // their previous contents.
        switch (ScreenshotUtil.getScreenshotTrials(mDatabase).get(currentTrialNum).getMode()) {
            case ScreenshotUtil.MODE_DESCRIBE:
                initMeaningCueButtons();
                initSoundsCueButtons();
                break;
        }
    }

    private void setCuesForCurrentTrial() {
        // Needs initCueButtons to have filled six meaning buttons; a null question hides its
        // button, and each visible button is then dimmed or brought to full opacity depending on
        // whether the trial's used cues contain the cue id mapped to it.
        Question q = QuestionTable.load(mTrialList.get(currentTrialNum).getWord().getId(), mDatabase);
        setCueImageFromDbQ(mMeaningCueButtons.get(0), q.getQuestion1());
        setCueImageFromDbQ(mMeaningCueButtons.get(1), q.getQuestion2());
        setCueImageFromDbQ(mMeaningCueButtons.get(2), q.getQuestion3());
        setCueImageFromDbQ(mMeaningCueButtons.get(3), q.getQuestion4());
        setCueImageFromDbQ(mMeaningCueButtons.get(4), q.getQuestion5());
        setCueImageFromDbQ(mMeaningCueButtons.get(5), q.getQuestion6());

        ArrayList<Integer> cues = mTrialList.get(currentTrialNum).getUsedCues();
        for (ImageButton btn : mMeaningCueButtons) {
            // A hidden button keeps no animation, because setCueImageFromDbQ has already cleared
            // it.
            if (btn.getVisibility() == View.INVISIBLE) {
                continue;
            }

            if (cues.contains(mCueIdMap.get(btn))) {
                btn.startAnimation(CUE_ALPHA_UP);
            } else {
                btn.startAnimation(CUE_ALPHA_DOWN);
            }
        }

        // Sound cue buttons get the same dim-or-full rule, using their ids from CUE_SOUNDS.
        for (ImageButton btn : mSoundCueButtons) {
            if (btn.getVisibility() == View.INVISIBLE) {
                continue;
            }
            if (cues.contains(mCueIdMap.get(btn))) {
                btn.startAnimation(CUE_ALPHA_UP);
            } else {
                btn.startAnimation(CUE_ALPHA_DOWN);
            }
        }
    }

    /**
     * Clearing the animation first drops any dimming left from the previous trial before the
     * button is reused.
     */
    private void setCueImageFromDbQ(ImageButton btn, String s) {
        if (s != null) {
            btn.setImageResource(Util.getResourceIdForDescribeCueImage(s));
            btn.clearAnimation();
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.clearAnimation();
            btn.setVisibility(View.INVISIBLE);
        }
    }

    private void initMeaningCueButtons() {
        mMeaningCueButtons = new ArrayList<ImageButton>();
        for (int i = 1; i <= 6; i++) {
            // Views are looked up by the names cue1 to cue6, so the layout must define those ids;
            // getIdentifier returns 0 for a name it cannot find.
            int resId = getResources().getIdentifier("cue" + i, "id", getPackageName());
            final ImageButton cue_btn = (ImageButton) findViewById(resId);
            cue_btn.startAnimation(CUE_ALPHA_DOWN);
            mMeaningCueButtons.add(cue_btn);
            // Button cue i maps to CUE_MEANING[i - 1], so cue1 gets the first meaning constant.
            mCueIdMap.put(cue_btn, Constants.CUE_MEANING[i - 1]);
        }
    }

    private void initSoundsCueButtons() {
        // The four icons follow the order of the ids cue7 to cue10.
        int[] cueImageResIds = {
                R.drawable.ic_sound_start,
                R.drawable.ic_sound_end,
                R.drawable.ic_rhyme,
                R.drawable.ic_beats
        };
        mSoundCueButtons = new ArrayList<ImageButton>();
        for (int i = 7; i <= 10; i++) {
            int resId = getResources().getIdentifier("cue" + i, "id", getPackageName());
            final ImageButton cue_btn = (ImageButton) findViewById(resId);
            cue_btn.setImageResource(cueImageResIds[i - 7]);
            cue_btn.startAnimation(CUE_ALPHA_DOWN);
            mSoundCueButtons.add(cue_btn);
            // cue7 maps to CUE_SOUNDS[0], and so on up to cue10, which maps to CUE_SOUNDS[3].
            mCueIdMap.put(cue_btn, Constants.CUE_SOUNDS[i - 7]);
        }
    }

    /**
     * Only the next button gets a click listener; the previous button is just made visible.
     */
    protected void initButtons() {
        prevBtn = (ImageView) findViewById(R.id.prevBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View theView) {
                moveToNextTrial();
            }
        });
    }

    private void showFirstLetterCue() {
        findViewById(R.id.practice_cue_firstletter_shadow).setVisibility(View.INVISIBLE);
        TextView cue_displayed = (TextView) findViewById(R.id.naming_name);
        cue_displayed.setVisibility(View.VISIBLE);

        Word word = mTrialList.get(currentTrialNum).getWord();
        String fullWordString = word.getName();
        // Custom words keep their names base64-encoded, so the name is decoded before its letter
        // is taken.
        if (word.isCustom()) {
            fullWordString = UpdateUtil.base64Decode(fullWordString);
        }
        // Shows the upper-case first letter, then one " _" for each remaining letter, so dog
        // becomes D _ _.
        String firstLetter = fullWordString.substring(0, 1).toUpperCase();
        for (int i = 0; i < fullWordString.length() - 1; i++) {
            firstLetter += " _";
        }
        cue_displayed.setText(firstLetter);
    }

    /**
     * 0 equals ScreenshotUtil.MODE_PRACTICE.
     */
    protected int getMode() {
        return 0;
    }

    @Override
    public void onClose(boolean restart, int correctLevelCount) {

    }

    @Override
    protected void onDestroy(){
        // The shared handle is closed after the base class has torn down, and the field is then
        // set to null.
        super.onDestroy();
        mDatabase.close();
        mDatabase = null;
    }

    protected void moveToNextTrial() {
        // On the last trial, further taps do nothing; there is no wrap back to the start.
        if (currentTrialNum == mTrialList.size() - 1) {
            return;
        }

        // The index is raised before showTrial, because showTrial and its helpers read
        // currentTrialNum rather than their argument.
        showTrial(mTrialList.get(++currentTrialNum));
        if (nextBtn != null && prevBtn != null) {
            if (currentTrialNum > 0) {
                if (prevBtn.getVisibility() == View.INVISIBLE) {
                    prevBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        updateProgressBar();
    }

    /**
     * No dialog tag is supplied.
     */
    @Override
    protected String getDialogTag() {
        return null;
    }
}
