/*
 * Holds one row of the question picker: the question text, a drawable resource id, a checked flag
 * and a tag naming the question type. Items sort by question text alone, and that sort gives the
 * picker its order.
 */
package com.zennedex.namingtherappy.screens.editCustomItem;

public class QuestionListItem implements Comparable<QuestionListItem> {

    private String mTag;
    private String mQuestion;
    private int mDrawable;
    private Boolean mIsChecked;

    /**
     * A default row has empty text and tag, drawable id 0 and is unchecked.
     */
    public QuestionListItem()
    {
        setQuestion(new String());
        setDrawable(0);
        setIsChecked(false);
        setmTag(new String());
    }

    public QuestionListItem(String s, int d, Boolean b, String tag)
    {
        setQuestion(s);
        setDrawable(d);
        setIsChecked(b);
        setmTag(tag);
    }

    public String getmTag() {
        return mTag;
    }

    public void setmTag(String mTag) {
        this.mTag = mTag;
    }

    private void setDrawable(int integer)
    {
        mDrawable = integer;
    }

    public final int getDrawable()
    {
        return mDrawable;
    }

    public final String getQuestion()
    {
        return mQuestion;
    }
    public final void setQuestion(String s)
    {
        mQuestion = s;
    }

    public final Boolean getIsChecked()
    {
        return mIsChecked;
    }
    public final void setIsChecked(Boolean b)
    {
        mIsChecked = b;
    }

    /**
     * String.compareTo orders the text by case-sensitive character codes; a row with null text
     * throws here.
     */
    @Override
    public int compareTo(QuestionListItem another) {
        return getQuestion().compareTo(another.getQuestion());
    }
}
