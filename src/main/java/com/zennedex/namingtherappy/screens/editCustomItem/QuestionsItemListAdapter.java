/*
 * Lists every question type that can be asked about a word, each with text, an icon and a check
 * box, and tracks the chosen type tags in an ordered list. The rows are built once from string
 * resources and Constants arrays, checked when their tag is in the stored or restored list, and
 * sorted by text. selectItem and deselectItem keep each row's flag and the tag list in step,
 * capping the list at six. isSelectedEnough needs four. saveQuestions writes the list in order
 * into question slots one to six and inserts or updates the record.
 */
package com.zennedex.namingtherappy.screens.editCustomItem;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennedex.namingtherappy.R;
import com.zennedex.namingtherappy.database.QuestionTable;
import com.zennedex.namingtherappy.database.model.Question;
import com.zennedex.namingtherappy.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for question list on the Edit/Add Item screen
 */

public class QuestionsItemListAdapter extends ArrayAdapter<QuestionListItem> {

    /**
     * The same key is used to save the tag list and to read it back in both getValues and
     * bindSelectedQuestions, so restored state drives both the check marks and the selection.
     */
    private static final String KEY_QUESTIONS = "KEY_QUESTIONS";

    /**
     * Caches a row's child views on its tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder{
        private TextView mQuestion;
        private CheckBox mCheckBox;
        private int mPosition;
        private ImageView mImage;

        public TextView getQuestion() {
            return mQuestion;
        }

        public void setQuestion(TextView question) {
            this.mQuestion = question;
        }

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.mCheckBox = checkBox;
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

        public ImageView getImage() { return mImage;}

        public void setImage (ImageView image) { this.mImage = image;}
    }

    /**
     * The order of this list decides which question slot each tag is saved into.
     */
    private ArrayList<String> mSelectedQuestions;
    private Question mQuestion;
    private Context mContext;
    private SQLiteDatabase mDatabase;

    public QuestionsItemListAdapter(Context context, SQLiteDatabase database, long wordId, Bundle savedInstanceState) {
        // getValues is static because it runs as an argument to super, where Java allows no
        // instance methods.
        super(context, R.layout.questions_list_item, getValues(context, savedInstanceState, wordId, database));
        mContext = context;
        // The record is loaded again here so that saveQuestions can update this same record,
        // keeping its id.
        mQuestion = QuestionTable.load(wordId, database);
        bindSelectedQuestions(savedInstanceState);
        mDatabase = database;
    }

    private void bindSelectedQuestions(Bundle savedInstanceState) {
        // On a fresh start the list is taken from the stored slots in order, skipping null ones;
        // after recreation it is the list saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            mSelectedQuestions = new ArrayList<>();
            if (mQuestion.getQuestion1() != null)
                mSelectedQuestions.add(mQuestion.getQuestion1());
            if (mQuestion.getQuestion2() != null)
                mSelectedQuestions.add(mQuestion.getQuestion2());
            if (mQuestion.getQuestion3() != null)
                mSelectedQuestions.add(mQuestion.getQuestion3());
            if (mQuestion.getQuestion4() != null)
                mSelectedQuestions.add(mQuestion.getQuestion4());
            if (mQuestion.getQuestion5() != null)
                mSelectedQuestions.add(mQuestion.getQuestion5());
            if (mQuestion.getQuestion6() != null)
                mSelectedQuestions.add(mQuestion.getQuestion6());
        } else {
            mSelectedQuestions = savedInstanceState.getStringArrayList(KEY_QUESTIONS);
        }
    }

    private static List<QuestionListItem> getValues(Context context, Bundle savedInstanceState, long wordId, SQLiteDatabase database){

        List<QuestionListItem> values = new ArrayList<QuestionListItem>();

        List<String> questionList = new ArrayList<String>();
        if (savedInstanceState != null) {
            // A restored list replaces the stored questions, so the check marks match choices not
            // yet saved.
            questionList = savedInstanceState.getStringArrayList(KEY_QUESTIONS);
        } else {
            Question q = QuestionTable.load(wordId, database);
            // Slots one to four are added as they are; slots five and six are added only when they
            // are not empty.
            questionList.add(q.getQuestion1());
            questionList.add(q.getQuestion2());
            questionList.add(q.getQuestion3());
            questionList.add(q.getQuestion4());
            if (!TextUtils.isEmpty(q.getQuestion5()))
                questionList.add(q.getQuestion5());
            if (!TextUtils.isEmpty(q.getQuestion6()))
                questionList.add(q.getQuestion6());
        }

        // Builds 26 rows. Row i reads string describe_question_i and index i-1 of QUESTION_TYPES
        // and ICONS_ARRAY, so both arrays need at least 26 entries; for example, i = 3 reads
        // describe_question_3 and QUESTION_TYPES[2].
        for (int i = 1; i <= 26; i++)
        {
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws
            // Resources.NotFoundException.
            int currResourceId = context.getResources().getIdentifier("describe_question_" + String.valueOf(i), "string", context.getPackageName());
            String currQuestion = context.getResources().getString(currResourceId);
            String currQuestionTag = Constants.QUESTION_TYPES[i-1];
            boolean isChecked = questionList.contains(currQuestionTag);
            int iconId = Constants.ICONS_ARRAY[i-1];
            values.add(new QuestionListItem(currQuestion, iconId, isChecked, currQuestionTag));
        }

        // After sorting, positions follow the question text rather than the resource numbering, so
        // position is resolved through getItem, never through i.
        Collections.sort(values);

        return values;
    }

    /**
     * Three chosen tags give false; four or more give true.
     */
    public boolean isSelectedEnough(){
        int selectedQuesions = mSelectedQuestions.size();
        if(selectedQuesions <4)
            return false;
        else
            return true;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.questions_list_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.setQuestion((TextView) convertView.findViewById(R.id.question_text));

            viewHolder.setImage((ImageView) convertView.findViewById(R.id.add_item_list_image));

            viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.choose_question_checkbox));
            // With the check box not focusable, a tap on the row goes to the list's item click
            // handling instead of the box.
            viewHolder.getCheckBox().setFocusable(false);
            viewHolder.getCheckBox().setFocusableInTouchMode(false);
            viewHolder.getCheckBox().setChecked(getItem(position).getIsChecked());

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //give data
        viewHolder.getQuestion().setText(getItem(position).getQuestion());

        // Set again for every bind, because a recycled view still shows the check state of its
        // earlier row.
        viewHolder.getCheckBox().setChecked(getItem(position).getIsChecked());

        // The drawable id is the ICONS_ARRAY entry stored in the row.
        viewHolder.getImage().setImageDrawable(mContext.getResources().getDrawable(getItem(position).getDrawable()));

        // The box carries its row's question type tag.
        viewHolder.getCheckBox().setTag(getItem(position).getmTag());

        return convertView;
    }

    public boolean selectItem(int position){
        // Once six tags are chosen, the call returns false and leaves the row unchecked, so the
        // caller can tell the user.
        if(mSelectedQuestions.size()>=6) {
            return false;
        }
        String tag = getItem(position).getmTag();
        mSelectedQuestions.add(tag);
        getItem(position).setIsChecked(true);
        notifyDataSetChanged();

        return true;
    }

    public void deselectItem(int position){
        String tag = getItem(position).getmTag();
        // remove drops the first equal tag, and later tags shift up. For example, [a,b,c,d,e]
        // minus b becomes [a,c,d,e], and c is then saved as question two.
        mSelectedQuestions.remove(tag);
        getItem(position).setIsChecked(false);
        notifyDataSetChanged();
    }

    public void saveQuestions(long wordId) {
        // Needs at least four chosen tags, or get(3) throws; isSelectedEnough checks for this.
        // With five tags, slots one to five are filled and slot six is set to null.
        mQuestion.setWordId(wordId);
        mQuestion.setQuestion1(mSelectedQuestions.get(0));
        mQuestion.setQuestion2(mSelectedQuestions.get(1));
        mQuestion.setQuestion3(mSelectedQuestions.get(2));
        mQuestion.setQuestion4(mSelectedQuestions.get(3));
        mQuestion.setQuestion5(mSelectedQuestions.size() >= 5 ? mSelectedQuestions.get(4) : null);
        mQuestion.setQuestion6(mSelectedQuestions.size() >= 6 ? mSelectedQuestions.get(5) : null);

        // An id of -1 takes the insert path; any other id updates the existing record.
        if (mQuestion.getId() == -1)
            QuestionTable.insert(mDatabase, mQuestion);
        else
            QuestionTable.update(mDatabase, mQuestion);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_QUESTIONS, mSelectedQuestions);
    }

    /**
     * getView and saveQuestions use these fields, so call this only when the adapter is no longer
     * used.
     */
    public void onDestroy() {
        mContext = null;
        mDatabase = null;
    }
}
