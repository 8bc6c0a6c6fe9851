// Stand-in for androidx.constraintlayout.core.widgets.ConstraintWidgetContainer: children, measurer, optimisation
// level and pass. No solver or dependency graph here: p1() leaves the sizes the measurer gave.
package androidx.constraintlayout.core.widgets;

import java.util.ArrayList;

import app.layout.WidgetMeasurer;

public class ConstraintWidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> v0 = new ArrayList<>();
    public int pass;
    private final WidgetMeasurer.Measurer measurer;
    private int level;

    public ConstraintWidgetContainer(WidgetMeasurer.Measurer measurer) {
        this.measurer = measurer;
    }

    public WidgetMeasurer.Measurer F1() {
        return measurer;
    }

    public int G1() {
        return level;
    }

    public void S1(int level) {
        this.level = level;
    }

    public boolean P1(int feature) {
        return Optimizer.enabled(level, feature);
    }

    public void T1(int pass) {
        this.pass = pass;
    }

    public void p1() {
    }

    public void I1() {
    }

    public boolean D1(boolean optimizeWrap) {
        return true;
    }

    // Solved on an axis when every child's run on it is resolved.
    public boolean E1(boolean optimizeWrap, int orientation) {
        for (ConstraintWidget w : v0) {
            if (!(orientation == 0 ? w.d : w.e).dimension.resolved) {
                return false;
            }
        }
        return true;
    }

    public boolean C1(boolean optimizeWrap) {
        return E1(optimizeWrap, 0) & E1(optimizeWrap, 1);
    }

    public void m1(boolean exactWidth, boolean exactHeight) {
    }
}
