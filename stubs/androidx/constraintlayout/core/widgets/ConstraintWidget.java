// Stand-in for androidx.constraintlayout.core.widgets.ConstraintWidget: a widget's size, position, baseline,
// dimension behaviours and flags, kept as plain fields.
package androidx.constraintlayout.core.widgets;

import app.layout.AxisRun;

public class ConstraintWidget {
    public static int GONE = 8;

    public DimensionBehaviour[] behaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public int posX, posY, width, height, baseline, visibility;
    public int minWidth, minHeight, maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;
    public boolean hasBaseline, inVirtualLayout, inHorizontalChain, inVerticalChain;
    public float mDimensionRatio;
    public int mMatchConstraintDefaultWidth, mMatchConstraintDefaultHeight;
    public int[] mResolvedMatchConstraintDefault = new int[2];
    public AxisRun horizontalRun = new AxisRun(), verticalRun = new AxisRun();
    public final ConstraintAnchor[] anchors = {new ConstraintAnchor(), new ConstraintAnchor()};

    public DimensionBehaviour getHorizontalDimensionBehaviour() {
        return behaviours[0];
    }

    public DimensionBehaviour getVerticalDimensionBehaviour() {
        return behaviours[1];
    }

    public DimensionBehaviour getDimensionBehaviour(int orientation) {
        return behaviours[orientation];
    }

    /**
     * Returns the stored width even when the widget is GONE, as getHeight does for height; the
     * library's getters give 0 then.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Stores w as given; the library raises a width below the minimum width up to that minimum.
     */
    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public int getRight() {
        return posX + width;
    }

    public int getBottom() {
        return posY + height;
    }

    public int getBaselineDistance() {
        return baseline;
    }

    public void setBaselineDistance(int b) {
        baseline = b;
    }

    public boolean hasBaseline() {
        return hasBaseline;
    }

    public void setHasBaseline(boolean b) {
        hasBaseline = b;
    }

    public int getVisibility() {
        return visibility;
    }

    public float getDimensionRatio() {
        return mDimensionRatio;
    }

    public boolean isInVirtualLayout() {
        return inVirtualLayout;
    }

    public boolean isInHorizontalChain() {
        return inHorizontalChain;
    }

    public boolean isInVerticalChain() {
        return inVerticalChain;
    }

    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        return anchors[type.ordinal()];
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * A negative minimum is kept here, where the library stores 0 instead.
     */
    public void setMinWidth(int w) {
        minWidth = w;
    }

    public void setMinHeight(int h) {
        minHeight = h;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT
    }
}
