/*
 * Draws its text in a chosen colour with a black line near the bottom of the line box. It records
 * the underline's start, half-width, vertical position and the text size so callers can read them
 * after a draw. getSize returns the rounded measured width, so the span takes exactly its text's
 * space. The stored values reflect only the last draw call and are zero before any draw.
 */
package com.zennedex.readingtherapy.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class CustomUnderlineSpan extends ReplacementSpan {

    private int color;
    private float strokeSize;
    private float textSize;
    private float centerX, centerY;
    private float begin;

    public CustomUnderlineSpan(int color, float strokeSize) {
        this.color = color;
        this.strokeSize = strokeSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
        int y, int bottom, Paint paint) {
        paint.setColor(color);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeSize);
        // ratio is 1 when top is 0; otherwise it is integer division, so top 20 and bottom 60 give
        // 60/40 = 1.
        int ratio = (top == 0) ? 1 : bottom / (bottom - top);
        float end2 = x + measureText(paint, text, start, end);
        textSize = paint.getTextSize();
        // The line is raised by strokeSize so the stroke sits above the bottom edge of the line
        // box.
        canvas.drawLine(x, bottom - strokeSize, end2, bottom - strokeSize, paint);
        // centerX is half the underline's width measured from x, not an absolute coordinate; begin
        // keeps x so callers can combine the two.
        centerX = (end2 - x) / 2;
        centerY = (y - top + strokeSize) / 2 - (bottom - y) * (ratio * 2);
        begin = x;
    }

    @Override public int getSize(Paint paint, CharSequence text, int start, int end,
        Paint.FontMetricsInt fm) {
        return Math.round(measureText(paint, text, start, end));
    }

    public float getTextSize() {
        return textSize;
    }

    public float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    public int getUnderlineBegin() {
        return (int) begin;
    }

    public int getUnderlineXCenter() {
        return (int) centerX;
    }

    public int getUnderlineYCenter() {
        return (int) centerY;
    }
}
