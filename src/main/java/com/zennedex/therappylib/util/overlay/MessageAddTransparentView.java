/*
 * Immutable holder for a target's edges, a padding delta and a tag.
 * OverlayPresenter.addTargetsPosition grows the edges by delta on each side and stores the
 * resulting hole under the tag.
 */
package com.zennedex.therappylib.util.overlay;

public class MessageAddTransparentView {

    private int posRight;
    private int posBottom;
    private int posLeft;
    private int posTop;

    private int delta;

    private String tag;

    /**
     * Arguments come in right, bottom, left, top order, unlike RectangleShape's left, right, top,
     * bottom order.
     */
    public MessageAddTransparentView(int posRight, int posBottom, int posLeft, int posTop, int delta, String tag) {

        this.posRight = posRight;
        this.posBottom = posBottom;
        this.posLeft = posLeft;
        this.posTop = posTop;
        this.delta = delta;
        this.tag = tag;
    }

    public int getPosRight() {
        return posRight;
    }

    public int getPosBottom() {
        return posBottom;
    }

    public int getPosLeft() {
        return posLeft;
    }

    public int getPosTop() {
        return posTop;
    }

    public int getDelta() {
        return delta;
    }

    public String getTag() {
        return tag;
    }

}
