package com.zennedex.therappylib.util.format;

/**
 * Represents a way to export recorded data to a particular format.
 */
public abstract class ExportFormat {
    /**
     * Sets a title at the top of the page
     * @param title the title to set
     */
    public abstract void setTitle(String title);

    /**
     * Sets text on a line
     * @param text the text to set
     */
    public abstract void setText(String text);

    /**
     * Sets text with a bold title followed by a NL-Paragraph of text
     * @param text the text to set
     */
    public abstract void setTextParagraph(String text);

    /**
     * Goes to next page
     */
    public void onNewPage() {}

    /**
     * Sets page number on paper
     */
    public void setPageNum() {}

    /**
     * Sets a watermark with the default text across the page
     */
    protected void setWatermark() {}

    /**
     * Optional method to call when done writing/exiting app
     */
    public void onDestroy() {}
}
