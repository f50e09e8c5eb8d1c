/*
 * Routes Android drag-and-drop events between a keyboard of letter tiles and a target-word row of
 * slots. It moves tiles by calling show, hide, add and clear on the two layouts, and reports drags
 * and drops to an OnTileMovementListener. registerTileLayouts must run before onReset or any drag,
 * since both use the stored layouts. The clip label read at drag start names the source layout and
 * stays in fromLayoutTag until drag end. The boolean returned for a drop becomes the event result
 * that drag end uses to decide whether the hidden source tile reappears.
 */
package com.zennedex.writingtherapy.ui.view.wt_drag_drop;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.Log;
import com.zennedex.writingtherapy.util.PrefUtil;

public class TileMovement implements View.OnDragListener {

    private static final String TAG = "TileMovement";

    private OnTileMovementListener mListener;

    private TargetWordLayout mTargetWordLayout;
    private KeyboardLayout mKeyboardLayout;

    /**
     * Clip label of the current drag. It is reset to empty after a failed drag out of the target
     * row, so later drag-end deliveries find no parent layout.
     */
    private String fromLayoutTag = "";

    /**
     * Set by the first drag-start delivery and cleared by the first drag-end delivery. The same
     * listener sits on both layouts and every keyboard tile, and Android delivers start and end to
     * each of them, so this flag limits the listener callbacks to one per drag.
     */
    private boolean mDragActive = false;

    public TileMovement(OnTileMovementListener listener) {

        mListener = listener;

    }

    public void registerTileLayouts(KeyboardLayout keyboardLayout, TargetWordLayout targetWordLayout) {

        keyboardLayout.setDragListener(this);
        targetWordLayout.setDragListener(this);

        mTargetWordLayout = targetWordLayout;
        mKeyboardLayout = keyboardLayout;

    }

    /**
     * Attaches this listener to each current keyboard tile, so a drop onto a tile arrives with
     * that TileView as the view; tiles added later get no listener until this runs again.
     */
    public void onReset() {

        for (final TileView tileView : mKeyboardLayout.getAllTiles()) {

            tileView.setOnDragListener(this);

        }

    }

    public void onTargetTileClick(char letter) {

        mListener.onTargetTileClick(letter);

    }


    public boolean onDrag(View v, DragEvent event) {

        final int dragAction = event.getAction();

        switch (dragAction) {
            // Signal to the listener that the drag should start.  We always allow the drag to start here.
            // Ideally, we would decide whether to allow the drag to start base on what the user wants to move

            case DragEvent.ACTION_DRAG_STARTED:

                // Returning true from drag start keeps this view receiving the later drop and end
                // events. Each delivery hides the dragged tile in its source layout, and a drag
                // without DragData local state skips all of it.
                dragStartTime = System.currentTimeMillis();
                fromLayoutTag = event.getClipDescription().getLabel().toString();
                DragData dragData = getDragData(event);
                if (dragData == null) return true;
                // Drags that start in the target row never call onTileDrag, and mDragActive
                // suppresses repeats from the other views that receive the same start.
                if (!"TargetWordLayout".equals(fromLayoutTag) && !mDragActive) {
                    mListener.onTileDrag(dragData.getLetter());
                }
                mDragActive = true;
                Log.d(TAG, "onDrag: started [" + dragData.getLetter() + "], from " + fromLayoutTag);
                TileLayout parentLayout = getParentLayout(fromLayoutTag);
                if (parentLayout == null) return true;
                parentLayout.hideCurrentTile(dragData);

                break;

            // Signal to the listener that the drag location has entered its boundary.  Which may or may not be the view being "hovered"
            case DragEvent.ACTION_DRAG_ENTERED:

                break;

            // Signal to the listener that the drag location has exited its boundary.  Which may or may not be the view being "hovered"
            case DragEvent.ACTION_DRAG_EXITED:

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(TAG, "onDrag: ACTION_DRAG_ENDED result = " + event.getResult() + " x= " + event.getX() + " y=" + event.getY());

                dragData = getDragData(event);
                if (dragData == null) return false;

                // Captured before fromLayoutTag may be cleared below, so the sound check still
                // knows the drag came from the target row.
                final boolean fromTarget = fromLayoutTag.equals("TargetWordLayout");
                //If dropped outside TargetWordLayout, then needs to move the tile back to KeyboardLayout
                if (fromLayoutTag.equals("TargetWordLayout") && !event.getResult()) {
                    // Clearing the tag makes getParentLayout return null further down, so the tile
                    // just moved back to the keyboard is not re-shown in the target row, and later
                    // end deliveries skip this block.
                    fromLayoutTag = ""; //reset fromLayoutTag
                    mKeyboardLayout.showTile(dragData);
                    mTargetWordLayout.clearTile(dragData);
                }
                // A sounds preference of 1 enables the drop callback, which fires only on the
                // first end delivery of a drag that started outside the target row.
                final int playSound = PrefUtil.getSounds(TherapyApplication.getInstance());
                if (mDragActive && playSound == 1 && !fromTarget) {
                    mListener.onTileDrop(dragData.getLetter());
                }
                mDragActive = false;

                Log.d(TAG, "onDrag: ended [" + dragData.getLetter() + "], from " + fromLayoutTag + ", result = " + event.getResult());
                if (!event.getResult()) {
                    //If did not drop on target, it needs to be un-hide on source
                    TileLayout parentLayout1 = getParentLayout(fromLayoutTag);
                    if (parentLayout1 != null)
                        parentLayout1.showCurrentTile(dragData);
                }

                break;

            case DragEvent.ACTION_DRAG_LOCATION:

                if (startY == 0 && startX == 0) {
                    startX = event.getX();
                    startY = event.getY();
                    Log.d(TAG, "onDrag: ACTION_DRAG_STARTED from  x= " + event.getX() + " y=" + event.getY());
                }

                break;

            case DragEvent.ACTION_DROP:

                Log.d(TAG, "onDrag: ACTION_DROP view = " + v);
                Log.d(TAG, "onDrag: clipDescription == null: " + (event.getClipDescription() == null) + " x= " + event.getX() + " y=" + event.getY());
                // A drop without a clip description is refused before isSelfDrop would read its
                // label.
                if (event.getClipDescription() == null) return false;
                dragData = getDragData(event);
                TileLayout dropLayout = getDropLayout(v);
                if (dragData == null) return false;
                // TileView does not declare TileLayout, so getDropLayout gives null for a tile and
                // the tile case must be tested first. A tile drop from the target row falls to the
                // null branch and is refused. onSameTileDrop runs only when the letters match,
                // through short-circuit evaluation.
                if (v instanceof TileView && !fromLayoutTag.equals("TargetWordLayout")) {
                    //If dropped on the same tile, returns true if the same letter, then same as over KeyboardLayout
                    return dragData.getLetter() == ((TileView) v).getLetter() && onSameTileDrop(dragData, mKeyboardLayout);
                } else if (dropLayout == null) {
                    return false;
                } else if (dropLayout.getLayoutTag().equals("KeyboardLayout")) {
                    return onKeyboardDrop(event);
                } else if (dropLayout.getLayoutTag().equals("TargetWordLayout")) {
                    return onTargetDrop(event);
                }

            default:
                break;

        }

        // All other cases accept the event
        return true;

    }

    /**
     * Accepts a tile dragged from the target row back onto the keyboard. Keyboard-to-keyboard
     * drops and keyboard position -1 are refused, so drag end shows the source tile again.
     */
    private boolean onKeyboardDrop(DragEvent event) {

        DragData dragData = getDragData(event);
        if (dragData == null) return false;

        Log.d(TAG, "onKeyboardDrop: drop on keyboard");

        if (isSelfDrop(mKeyboardLayout, event)) {
            Log.d(TAG, "onKeyboardDrop: self drop");
            return false;
        } else if (dragData.getKeyboardPosition() == -1) {
            return false;
        } else {

            mKeyboardLayout.showTile(dragData);
            mTargetWordLayout.clearTile(dragData);

            return true;
        }

    }

    private boolean onTargetDrop(DragEvent event) {

        DragData dragData = getDragData(event);
        if (dragData == null) return false;

        Log.d(TAG, "onTargetDrop: droppos = (" + event.getX() + ", " + event.getY() + ")");
        final TileView dropTile = findInterceptedTile(event.getX(), event.getY(), mTargetWordLayout);
        if (dropTile == null) return false;

        Log.d(TAG, "onTargetDrop: dropTile = " + dropTile.getLetter() + ", " + dropTile.getKeyboardPosition() + ", " + dropTile.getTargetWordPosition());
        if (!dropTile.isEditable()) {
            return false;
        }

        // Within the target row, dropping a tile on its own slot re-adds it in place, and dropping
        // it on another slot exchanges the two.
        if (isSelfDrop(mTargetWordLayout, event)) {
            //Self-drop of TargetWordLayout: if dropped on itself, put it back in place, otherwise swap the two tiles
            if (dropTile.getDragData().equals(dragData)) {
                mTargetWordLayout.addTile(dropTile.getDragData(), dragData);
            } else {
                swapTiles(dropTile, dragData);
            }
        } else {
            // When the slot's tile has a keyboard position, that letter is shown on the keyboard
            // again and cleared from the row before the dragged one takes its place.
            if (dropTile.getKeyboardPosition() != -1) {
                //Drop from KeyboardLayout. Replace the current tile and return the original tile to KeyboardLayout
                DragData clearDragData = dropTile.getDragData();
                Log.d(TAG, "onTargetDrop: clearDragData = " + clearDragData);
                mKeyboardLayout.showTile(clearDragData);
                mTargetWordLayout.clearTile(clearDragData);
            }
            // The dragged letter fills the slot and its keyboard tile is hidden, so after the drop
            // it appears only in the target row.
            mTargetWordLayout.addTile(dropTile.getDragData(), dragData);
            mKeyboardLayout.hideTile(dragData);
        }

        return true;

    }

    /**
     * For the keyboard layout the letter goes into the first empty target slot, or the drop is
     * refused when addInFirstEmpty reports no place. For any other layout the tile returns to the
     * keyboard and leaves the target row.
     */
    private boolean onSameTileDrop(DragData dragData, TileLayout tileLayout) {

        if (tileLayout.getLayoutTag().equals("KeyboardLayout")) {
            if (mTargetWordLayout.addInFirstEmpty(dragData)) {
                mKeyboardLayout.hideTile(dragData);
                return true;
            } else {
                return false;
            }
        } else {
            mKeyboardLayout.showTile(dragData);
            mTargetWordLayout.clearTile(dragData);
            return true;
        }

    }

    private DragData getDragData(DragEvent event) {

        if (event.getLocalState() instanceof DragData) {
            DragData dragData = (DragData) event.getLocalState();
            Log.d(TAG, "getDragData: dragData = " + dragData);
            return dragData;
        } else return null;

    }

    private TileLayout getDropLayout(View v) {

        return (v instanceof TileLayout) ? (TileLayout) v : null;

    }

    /**
     * An empty or unknown tag gives null, which callers use to skip showing or hiding.
     */
    private TileLayout getParentLayout(String layoutTag) {

        if (layoutTag.equals("KeyboardLayout")) {
            return mKeyboardLayout;
        } else if (layoutTag.equals("TargetWordLayout")) {
            return mTargetWordLayout;
        } else {
            return null;
        }

    }

    /**
     * True when the drag started in the layout being dropped on, comparing its tag with the clip
     * label set at drag start.
     */
    private boolean isSelfDrop(TileLayout tileLayout, DragEvent event) {

        String dropLayoutTag = tileLayout.getLayoutTag();
        CharSequence dragLayoutTag = event.getClipDescription().getLabel();

        return dropLayoutTag.equals(dragLayoutTag);

    }

    /**
     * Picks the tile whose rectangle centre is nearest by squared distance, which ranks tiles the
     * same as true distance. For a drop at (50,10) with centres (40,10) and (100,10), the squares
     * are 100 and 2500, so the first tile wins. Ties keep the earlier tile, and an empty layout
     * returns null.
     */
    private TileView findInterceptedTile(float x, float y, TileLayout tileLayout) {
        Log.d(TAG, "findInterceptedTile() called with: x = [" + x + "], y = [" + y + "], tileLayout = [" + tileLayout + "]");
        double minDistancePow2 = Double.MAX_VALUE;
        TileView minTileView = null;

        for (TileView tileView : tileLayout.getAllTiles()) {
            final Rect rectStart = tileLayout.getTileCoords(tileView);
            Log.d(TAG, "findInterceptedTile: pos = " + tileView.getKeyboardPosition() + ", rectStart = " + rectStart);
            double dX = x - rectStart.centerX();
            double dY = y - rectStart.centerY();
            double newDPow2 =  Math.pow(dX, 2.0) + Math.pow(dY, 2.0);
            if (minDistancePow2 > newDPow2) {
                minTileView = tileView;
                minDistancePow2 = newDPow2;
            }
        }
        return minTileView;

    }

    /**
     * The drop tile's letter and positions are copied into a new DragData first, so the second
     * addTile still uses them even if the first call changes the tile's own data.
     */
    private void swapTiles(TileView targetTile, DragData dragData) {

        Log.d(TAG, "swapTiles() called with: targetTile = [" + targetTile + "], dragData = [" + dragData + "]");
        DragData dropDragData = new DragData(targetTile.getLetter());
        dropDragData.setKeyboardPosition(targetTile.getKeyboardPosition());
        dropDragData.setTargetWordPosition(targetTile.getTargetWordPosition());

        mTargetWordLayout.addTile(dropDragData, dragData);
        mTargetWordLayout.addTile(dragData, dropDragData);

    }

    /**
     * Callbacks carry only the letter; onTileDrag is skipped for drags out of the target row.
     */
    public interface OnTileMovementListener {
        void onTileDrop(char letter);

        void onTileDrag(char letter);

        void onTargetTileClick(char letter);
    }

    float startX = 0;
    float startY = 0;
    private long dragStartTime;
    private static final long CLICK_TIME = 333;

}
