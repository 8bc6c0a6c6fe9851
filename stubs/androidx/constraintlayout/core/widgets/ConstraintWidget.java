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
    public float a0;
    public int t_3, u;
    public int[] v = new int[2];
    public AxisRun d = new AxisRun(), e = new AxisRun();
    public final ConstraintAnchor[] anchors = {new ConstraintAnchor(), new ConstraintAnchor()};

    public DimensionBehaviour y() {
        return behaviours[0];
    }

    public DimensionBehaviour R() {
        return behaviours[1];
    }

    public DimensionBehaviour s(int orientation) {
        return behaviours[orientation];
    }

    public int U() {
        return width;
    }

    public int v() {
        return height;
    }

    public void h1(int w) {
        width = w;
    }

    public void I0(int h) {
        height = h;
    }

    public int K() {
        return posX + width;
    }

    public int p() {
        return posY + height;
    }

    public int n() {
        return baseline;
    }

    public void x0(int b) {
        baseline = b;
    }

    public boolean X() {
        return hasBaseline;
    }

    public void H0(boolean b) {
        hasBaseline = b;
    }

    public int T() {
        return visibility;
    }

    public float t() {
        return a0;
    }

    public boolean j0() {
        return inVirtualLayout;
    }

    public boolean g0() {
        return inHorizontalChain;
    }

    public boolean i0() {
        return inVerticalChain;
    }

    public ConstraintAnchor m(ConstraintAnchor.Type type) {
        return anchors[type.ordinal()];
    }

    public int G() {
        return minWidth;
    }

    public int F() {
        return minHeight;
    }

    public void X0(int w) {
        minWidth = w;
    }

    public void W0(int h) {
        minHeight = h;
    }

    public int E() {
        return maxWidth;
    }

    public int D() {
        return maxHeight;
    }

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT
    }
}
