/*
 * Holds one session's timing and recommendation state as a plain mutable bean; SessionTable copies
 * every field to and from a database row, and SessionUtil updates the timing fields.
 */
package com.zennedex.therappylib.util.session;

public class Session {

    /**
     * Accumulated active duration in milliseconds; SessionUtil.saveActiveTime adds to it, and
     * SessionTable formats it as HH:mm:ss.
     */
    private long activeTime;
    private long beginTimeStamp;
    private long endTimeStamp;
    private String mRecommendation;
    private boolean isRecommendationApplied;
    private boolean isRecommendationWithChanges;

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setBeginTimeStamp(long beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getmRecommendation() {
        return mRecommendation;
    }

    /**
     * Strips the first '<...>' tag plus the one character after '>' before storing. For example,
     * in "Try <b> now" the '<' is at 4 and the '>' is at 6, so the text from 4 up to 8 is cut,
     * giving "Try now". The cut happens only when '<' comes after index 0, so null, and text that
     * starts with '<', are stored unchanged. The min keeps the end index within the string.
     */
    public void setmRecommendation(String mRecommendation) {
        int t_idx = -1, k_idx = -1;
        if (mRecommendation != null) {
            t_idx = mRecommendation.indexOf("<");
            k_idx = mRecommendation.indexOf(">");
            // skip the closing bracket and the character after it, if any
            k_idx = Math.min(k_idx + 2, mRecommendation.length());
        }
        if (t_idx > 0 && k_idx > 0) {
            mRecommendation = mRecommendation.substring(0, t_idx) + mRecommendation.substring(k_idx, mRecommendation.length());
        }
        this.mRecommendation = mRecommendation;
    }

    public boolean isRecommendationApplied() {
        return isRecommendationApplied;
    }

    public void setRecommendationApplied(boolean isRecommendationApplied) {
        this.isRecommendationApplied = isRecommendationApplied;
    }

    public boolean isRecommendationWithChanges() {
        return isRecommendationWithChanges;
    }

    public void setRecommendationWithChanges(boolean recommendationWithChanges) {
        isRecommendationWithChanges = recommendationWithChanges;
    }
}
