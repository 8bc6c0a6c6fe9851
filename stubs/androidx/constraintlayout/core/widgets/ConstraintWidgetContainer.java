// Stand-in for androidx.constraintlayout.core.widgets.ConstraintWidgetContainer: children, measurer, optimisation
// level and pass. No solver or dependency graph here: layout() leaves the sizes the measurer gave.
package androidx.constraintlayout.core.widgets;

import java.util.ArrayList;

import app.layout.WidgetMeasurer;

public class ConstraintWidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> mChildren = new ArrayList<>();
    public int pass;
    private final WidgetMeasurer.Measurer measurer;
    private int level;

    public ConstraintWidgetContainer(WidgetMeasurer.Measurer measurer) {
        this.measurer = measurer;
    }

    public WidgetMeasurer.Measurer getMeasurer() {
        return measurer;
    }

    public int getOptimizationLevel() {
        return level;
    }

    public void setOptimizationLevel(int level) {
        this.level = level;
    }

    public boolean optimizeFor(int feature) {
        return Optimizer.enabled(level, feature);
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public void layout() {
    }

    public void invalidateGraph() {
    }

    public boolean directMeasureSetup(boolean optimizeWrap) {
        return true;
    }

    // Solved on an axis when every child's run on it is resolved.
    public boolean directMeasureWithOrientation(boolean optimizeWrap, int orientation) {
        for (ConstraintWidget w : mChildren) {
            if (!(orientation == 0 ? w.horizontalRun : w.verticalRun).dimension.resolved) {
                return false;
            }
        }
        return true;
    }

    public boolean directMeasure(boolean optimizeWrap) {
        return directMeasureWithOrientation(optimizeWrap, 0) & directMeasureWithOrientation(optimizeWrap, 1);
    }

    public void updateFromRuns(boolean exactWidth, boolean exactHeight) {
    }
}
