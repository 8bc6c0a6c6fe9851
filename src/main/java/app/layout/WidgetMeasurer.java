/*
 * Measures the children of a ConstraintWidgetContainer through the container's Measurer, then runs
 * the container's solver, re-measuring widgets whose size depends on constraints. measure first
 * tries direct resolution when flag 64 or 128 is enabled and no child is in a chain or is a
 * VirtualLayout; if both axes are EXACTLY and that resolves, it returns without measuring
 * children. Otherwise measureDirect measures the directly measurable widgets,
 * collectMatchConstraintWidgets gathers MATCH_CONSTRAINT children, and a first layoutPass runs. Up
 * to two more rounds then re-measure the gathered widgets and re-lay out only after a size,
 * baseline or measurer request changes. One MeasureResult is reused for every widget.
 */
package app.layout;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.Metrics;
import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.HelperWidget;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.VirtualLayout;

import java.util.ArrayList;

/**
 * Measures and layout all the widgets in a container.
 */
public class WidgetMeasurer {

    /**
     * In/out record shared with the Measurer: this class fills behaviours, current size and pass,
     * and the Measurer writes the measured fields back.
     */
    public static class MeasureResult {
        /**
         * Pass values handed to the Measurer: PASS_NONE for direct measurement, PASS_FIRST for the
         * first re-measure round and VirtualLayouts, PASS_INTERMEDIATE for the second round.
         */
        public static int PASS_NONE = 0;
        public static int PASS_FIRST = 1;
        public static int PASS_INTERMEDIATE = 2;

        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
        public boolean measuredNeedsSolverPass;

        public DimensionBehaviour horizontalBehavior;
        public DimensionBehaviour verticalBehavior;
        public int width;
        public int height;
        public int pass;
    }

    /**
     * Implemented by the host; measure runs once per measured widget, and finishMeasure once at
     * the end of measureDirect.
     */
    public interface Measurer {

        void measure(ConstraintWidget widget, MeasureResult result);

        void finishMeasure();
    }

    /**
     * Reused across calls; collectMatchConstraintWidgets clears and refills it.
     */
    private final ArrayList<ConstraintWidget> matchConstraintWidgets = new ArrayList<>();
    /**
     * One instance serves every widget; measureWidget resets only the input fields and
     * measuredNeedsSolverPass, so the Measurer must set measured width, height and baseline on
     * each call.
     */
    private MeasureResult result = new MeasureResult();
    /**
     * The container given at construction; layoutPass runs its solver, and its minimums seed the
     * wrap-size bounds in measure.
     */
    private ConstraintWidgetContainer container;

    public WidgetMeasurer(ConstraintWidgetContainer layout) {
        container = layout;
    }

    /**
     * Loads the widget's behaviours, size and pass into result, asks the Measurer, copies the
     * measured width, height and baseline onto the widget, and returns whether the Measurer asked
     * for another solver pass.
     */
    private boolean measureWidget(Measurer measure, ConstraintWidget widget, int pass) {
        result.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        result.verticalBehavior = widget.getVerticalDimensionBehaviour();
        result.width = widget.getWidth();
        result.height = widget.getHeight();
        result.measuredNeedsSolverPass = false;
        result.pass = pass;
        boolean isHorizontalMatchConstraint = result.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean isVerticalMatchConstraint = result.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        // A ratio counts only on an axis that is MATCH_CONSTRAINT.
        boolean horizontalUseRatio = isHorizontalMatchConstraint && widget.mDimensionRatio > 0;
        boolean verticalUseRatio = isVerticalMatchConstraint && widget.mDimensionRatio > 0;
        // With a dimension ratio set (mDimensionRatio > 0) and mResolvedMatchConstraintDefault[0] or
        // [1] equal to 4, that axis is handed to the measurer as FIXED instead of MATCH_CONSTRAINT.
        if (horizontalUseRatio && widget.mResolvedMatchConstraintDefault[0] == 4) {
            result.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalUseRatio && widget.mResolvedMatchConstraintDefault[1] == 4) {
            result.verticalBehavior = DimensionBehaviour.FIXED;
        }
        measure.measure(widget, result);
        widget.setWidth(result.measuredWidth);
        widget.setHeight(result.measuredHeight);
        widget.setHasBaseline(result.measuredHasBaseline);
        widget.setBaselineDistance(result.measuredBaseline);
        // The pass is put back to PASS_NONE after each measurement.
        result.pass = MeasureResult.PASS_NONE;
        return result.measuredNeedsSolverPass;
    }

    /**
     * Skips guidelines, barriers and widgets in a virtual layout. When optimizeFor(64) holds, it
     * also skips widgets whose horizontal and vertical runs are both resolved.
     */
    private void measureDirect(ConstraintWidgetContainer layout) {
        int count = layout.mChildren.size();
        // Read once, before the loop, so every child gets the same resolved-run check.
        boolean allSolved = layout.optimizeFor(64);
        Measurer measure = layout.getMeasurer();
        for (int i =0; i < count; i++) {
            ConstraintWidget widget = layout.mChildren.get(i);
            if (widget instanceof Guideline) {
                continue;
            }
            if (widget instanceof Barrier) {
                continue;
            }
            if (widget.isInVirtualLayout()) {
                continue;
            }

            if (allSolved) {
                AxisRun horizontalRun = widget.horizontalRun;
                AxisRun verticalRun = widget.verticalRun;
                if (horizontalRun != null && verticalRun != null
                        && horizontalRun.dimension.resolved && verticalRun.dimension.resolved) {
                    // both dimensions are already resolved, we don't have to measure it.
                    continue;
                }
            }

            // get the dimensions behaviors
            DimensionBehaviour horizontalBehavior = widget.getDimensionBehaviour(0);
            DimensionBehaviour verticalBehavior = widget.getDimensionBehaviour(1);

            // let's see if we can skip measuring the widget
            boolean skip_widget = horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultWidth != 1
                    && verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultHeight != 1;
            // With optimizeFor(1), more widgets are skipped: those that are MATCH_CONSTRAINT on one
            // axis with a match-constraint default of 0, not MATCH_CONSTRAINT on the other axis, and
            // not in a horizontal chain; also any widget with a MATCH_CONSTRAINT axis and a ratio
            // above 0. A VirtualLayout is never skipped here.
            if (!skip_widget && layout.optimizeFor(1) && !(widget instanceof VirtualLayout)) {
                if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.mMatchConstraintDefaultWidth == 0
                        && verticalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !widget.isInHorizontalChain()) {
                    skip_widget = true;
                }
                if (verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.mMatchConstraintDefaultHeight == 0
                        && horizontalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !widget.isInHorizontalChain()) {
                    skip_widget = true;
                }
                if ((horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT)
                        && widget.mDimensionRatio > 0) {
                    skip_widget = true;
                }
            }

            // measure the widget if needed
            if (!skip_widget) {
                // The solver-pass request this returns is ignored at this stage.
                measureWidget(measure, widget, MeasureResult.PASS_NONE);
            }
        }
        // Called once after the loop, even when every child was skipped.
        measure.finishMeasure();
    }

    /**
     * Minimums are set to 0 while the starting width and height are written and restored
     * afterwards, so no minimum is in force when those sizes are set; then the pass number is set
     * and the solver runs.
     */
    private void layoutPass(ConstraintWidgetContainer layout, String name, int pass, int originalWidth, int originalHeight) {
        int min_w = layout.getMinWidth();
        int min_h = layout.getMinHeight();
        layout.setMinWidth(0);
        layout.setMinHeight(0);
        layout.setWidth(originalWidth);
        layout.setHeight(originalHeight);
        layout.setMinWidth(min_w);
        layout.setMinHeight(min_h);
        container.setPass(pass);
        container.layout();
    }

    public long measure(ConstraintWidgetContainer layout,
                        int optimizationLevel,
                        int paddingX,
                        int paddingY,
                        int widthMode,
                        int widthSize,
                        int heightMode,
                        int heightSize,
                        int lastMeasureWidth,
                        int lastMeasureHeight) {
        Measurer measure = layout.getMeasurer();
        int childCount = layout.mChildren.size();
        // Captured before any measuring so that every layoutPass restarts from this size.
        int startingWidth = layout.getWidth();
        int startingHeight = layout.getHeight();

        boolean optimizeWrap = Optimizer.enabled(optimizationLevel, 128);
        // Flag 128 alone is enough to enable the direct path, and it also allows direct
        // measurement in non-exact modes.
        boolean optimize = optimizeWrap || Optimizer.enabled(optimizationLevel, 64);
        // A single child in a chain, or a VirtualLayout, turns the optimization off
        // for the whole container.
        if (optimize) {
            // the optimization is dropped as soon as one child prevents it
            for (int i = 0; i < childCount; i++) {
                ConstraintWidget child = layout.mChildren.get(i);
                DimensionBehaviour widthBehavior = child.getHorizontalDimensionBehaviour();
                DimensionBehaviour heightBehavior = child.getVerticalDimensionBehaviour();
                boolean hasMatchConstraints = widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean hasDimensionRatio = hasMatchConstraints && (child.getDimensionRatio() > 0);
                if (child.isInHorizontalChain() && hasDimensionRatio) {
                    optimize = false;
                    break;
                }
                if (child.isInVerticalChain() && hasDimensionRatio) {
                    optimize = false;
                    break;
                }
                if (child instanceof VirtualLayout) {
                    optimize = false;
                    break;
                }
                if (child.isInHorizontalChain() || child.isInVerticalChain()) {
                    optimize = false;
                    break;
                }
            }
        }

        if (optimize) {
            Metrics metrics = LinearSystem.sMetrics;
        }

        boolean measuredDimension = false;
        if (optimize) {
            // Direct measurement is used when both specs are EXACTLY, or in any mode when flag 128
            // is on.
            measuredDimension = (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) || optimizeWrap;
        }

        boolean solved = false;
        int optimizations = 0;
        if (measuredDimension) { // optimized
            // Clamped by both the maximum size and the spec size. For example, a maximum width of 800
            // and widthSize = 1080 give 800.
            int ww = Math.min(layout.getMaxWidth(), widthSize);
            int wh = Math.min(layout.getMaxHeight(), heightSize);
            // A changed size invalidates the graph so the runs are rebuilt against it.
            if (widthMode == MeasureSpec.EXACTLY && layout.getWidth() != ww) {
                layout.setWidth(ww);
                layout.invalidateGraph();
            }
            if (heightMode == MeasureSpec.EXACTLY && layout.getHeight() != wh) {
                layout.setHeight(wh);
                layout.invalidateGraph();
            }
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                // With both axes exact, one directMeasure covers both, and optimizations = 2
                // records that.
                solved = layout.directMeasure(optimizeWrap); // all dimensions fixed
                optimizations = 2;
            } else {
                // Otherwise each EXACTLY axis is measured separately and counts one; & keeps
                // solved true only if setup and every axis call succeed, while still running each
                // call. For example, width EXACTLY and height AT_MOST give optimizations = 1, so
                // the full path below still runs even when solved.
                solved = layout.directMeasureSetup(optimizeWrap);
                if (widthMode == MeasureSpec.EXACTLY) {
                    solved = layout.directMeasureWithOrientation(optimizeWrap, 0) & solved;
                    optimizations++;
                }
                if (heightMode == MeasureSpec.EXACTLY) {
                    solved = layout.directMeasureWithOrientation(optimizeWrap, 1) & solved;
                    optimizations++;
                }
            }
            if (solved) {
                layout.updateFromRuns(widthMode == MeasureSpec.EXACTLY, heightMode == MeasureSpec.EXACTLY);
            }
        }

        // The early return needs both a solved result and both axes exact.
        if (solved && optimizations == 2) {
            return 0;
        } else {
            // Saved here and restored by setOptimizationLevel after all passes.
            int measureStrategy = layout.getOptimizationLevel();

            // first, we measure everything directly measurable
            if (childCount > 0) {
                // Skipped when there are no children, so finishMeasure is not called then.
                measureDirect(layout);
            }

            // Runs after direct measurement and also invalidates the container's graph.
            collectMatchConstraintWidgets(layout);
            int matchConstraintWidgetCount = matchConstraintWidgets.size();

            // then we do a first layout pass
            if (childCount > 0) {
                // First solver pass, pass 0, from the starting size.
                layoutPass(layout, "First pass", 0, startingWidth, startingHeight);
            }

            // Nothing needs re-measuring when no child is MATCH_CONSTRAINT on either axis.
            if (matchConstraintWidgetCount > 0) {
                boolean containerWrapWidth = layout.getHorizontalDimensionBehaviour() == DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapHeight = layout.getVerticalDimensionBehaviour() == DimensionBehaviour.WRAP_CONTENT;

                // Starts at no less than the container minimums. It grows only on a wrap-content
                // axis, when a child's right or bottom edge passes it, adding that anchor's margin.
                int preLayoutWidth = Math.max(layout.getWidth(), container.getMinWidth());
                // For example, layout width 0, container min width 200, and a child whose right
                // edge moves to 250 with a right margin of 16 on a wrap-content width give 266.
                int preLayoutHeight = Math.max(layout.getHeight(), container.getMinHeight());

                boolean solverMeasurementNeeded = false;
                for (int i = 0; i < matchConstraintWidgetCount; i++) {
                    ConstraintWidget child = matchConstraintWidgets.get(i);
                    // VirtualLayouts are measured first with PASS_FIRST; any size change or
                    // needSolverPass requests a solver pass.
                    if (child instanceof VirtualLayout) {
                        int preW = child.getWidth();
                        int preH = child.getHeight();

                        solverMeasurementNeeded |= measureWidget(measure, child, MeasureResult.PASS_FIRST);
                        int measuredWidth = child.getWidth();
                        int measuredHeight = child.getHeight();
                        if (measuredWidth != preW) {
                            child.setWidth(measuredWidth);
                            if (containerWrapWidth && child.getRight() > preLayoutWidth) {
                                preLayoutWidth = Math.max(preLayoutWidth, child.getRight() + child.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                            }
                            solverMeasurementNeeded = true;
                        }
                        if (measuredHeight != preH) {
                            child.setHeight(measuredHeight);
                            if (containerWrapHeight && child.getBottom() > preLayoutHeight) {
                                preLayoutHeight = Math.max(preLayoutHeight, child.getBottom() + child.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                            }
                            solverMeasurementNeeded = true;
                        }
                        solverMeasurementNeeded |= ((VirtualLayout) child).needSolverPass();
                    }
                }

                // At most two rounds: round 0 measures with PASS_FIRST, round 1 with
                // PASS_INTERMEDIATE, and a round with no changes ends the loop early.
                final int maxIntermediatePasses = 2;
                for (int passIndex = 0; passIndex < maxIntermediatePasses; passIndex++) {
                    for (int j = 0; j < matchConstraintWidgetCount; j++) {
                        ConstraintWidget child = matchConstraintWidgets.get(j);
                        // Helpers other than VirtualLayout, guidelines, GONE widgets, widgets
                        // already resolved on both axes under direct measurement, and the
                        // VirtualLayouts measured above are skipped.
                        if ((child instanceof HelperWidget)
                                && !(child instanceof VirtualLayout)) {
                            continue;
                        }
                        if (child instanceof Guideline) {
                            continue;
                        }
                        if (child.getVisibility() == ConstraintWidget.GONE) {
                            continue;
                        }
                        if (measuredDimension && child.horizontalRun.dimension.resolved && child.verticalRun.dimension.resolved) {
                            // both dimensions are already resolved, we don't have to measure it.
                            continue;
                        }
                        if (child instanceof VirtualLayout) {
                            // we've already run through these
                            continue;
                        }

                        int preW = child.getWidth();
                        int preH = child.getHeight();
                        // Size and baseline are read before measuring so that a change can be
                        // detected afterwards.
                        int baseline = child.getBaselineDistance();

                        int measurePassUsed = MeasureResult.PASS_FIRST;
                        if (passIndex == 1) {
                            measurePassUsed = MeasureResult.PASS_INTERMEDIATE;
                        }
                        solverMeasurementNeeded |= measureWidget(measure, child, measurePassUsed);

                        int measuredWidth = child.getWidth();
                        int measuredHeight = child.getHeight();
                        if (measuredWidth != preW) {
                            child.setWidth(measuredWidth);
                            if (containerWrapWidth && child.getRight() > preLayoutWidth) {
                                preLayoutWidth = Math.max(preLayoutWidth, child.getRight() + child.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                            }
                            solverMeasurementNeeded = true;
                        }
                        if (measuredHeight != preH) {
                            child.setHeight(measuredHeight);
                            if (containerWrapHeight && child.getBottom() > preLayoutHeight) {
                                preLayoutHeight = Math.max(preLayoutHeight, child.getBottom() + child.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                            }
                            solverMeasurementNeeded = true;
                        }

                        // For widgets with a baseline, a changed baseline also forces another
                        // solver pass.
                        if (child.hasBaseline()) {
                            int measuredBaseline = child.getBaselineDistance();
                            if (baseline != measuredBaseline) {
                                solverMeasurementNeeded = true;
                            }
                        }
                    }
                    if (solverMeasurementNeeded) {
                        // The solver sees pass 1 and then pass 2; the flag is reset so the next
                        // round starts clean.
                        layoutPass(layout, "intermediate pass", passIndex + 1, startingWidth, startingHeight);
                        solverMeasurementNeeded = false;
                    } else {
                        break;
                    }
                }
            }

            // Restores the optimization level read before the passes.
            layout.setOptimizationLevel(measureStrategy);
        }
        return 0;
    }

    /**
     * Replaces the list with the children that are MATCH_CONSTRAINT on either axis, then
     * invalidates the container's graph.
     */
    public void collectMatchConstraintWidgets(ConstraintWidgetContainer layout) {
        matchConstraintWidgets.clear();
        int count = layout.mChildren.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget child = layout.mChildren.get(i);
            DimensionBehaviour widthBehavior = child.getHorizontalDimensionBehaviour();
            DimensionBehaviour heightBehavior = child.getVerticalDimensionBehaviour();
            if (widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    || heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstraintWidgets.add(child);
            }
        }
        layout.invalidateGraph();
    }
}
