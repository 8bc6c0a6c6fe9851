package app.layout;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.VirtualLayout;

import java.util.ArrayList;

import helpers.HelperWidget;
import metrics.SolverMetrics;

/**
 * Measures and layout all the widgets in a container.
 */
public class WidgetMeasurer {

    /**
     * A single instance of this holder is reused for every widget. Inputs are written before
     * Measurer.measure and the measured outputs are read back after it.
     */
    public static class MeasureResult {
        /**
         * Pass codes: 0 means no pass, 1 the first pass, 2 an intermediate pass.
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
     * measure fills the measured* fields of the result. finishMeasure is called once after a
     * direct measuring sweep.
     */
    public interface Measurer {

        void measure(ConstraintWidget widget, MeasureResult result);

        void finishMeasure();
    }

    private final ArrayList<ConstraintWidget> matchConstraintWidgets = new ArrayList<>();
    /**
     * Values in this holder are valid only until the next measureWidget call.
     */
    private MeasureResult result = new MeasureResult();
    private ConstraintWidgetContainer container;

    public WidgetMeasurer(ConstraintWidgetContainer layout) {
        container = layout;
    }

    /**
     * Copies the widget's behaviours and current size into result, runs the measurer, and writes
     * the measured size and baseline back. Returns whether the measurer asked for another solver
     * pass.
     */
    private boolean measureWidget(Measurer measure, ConstraintWidget widget, int pass) {
        result.horizontalBehavior = widget.y();
        result.verticalBehavior = widget.R();
        result.width = widget.U();
        result.height = widget.v();
        result.measuredNeedsSolverPass = false;
        result.pass = pass;
        boolean isHorizontalMatchConstraint = result.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean isVerticalMatchConstraint = result.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean horizontalUseRatio = isHorizontalMatchConstraint && widget.a0 > 0;
        boolean verticalUseRatio = isVerticalMatchConstraint && widget.a0 > 0;
        // With a dimension ratio set (a0 > 0) and v[0] or v[1] equal to 4, that axis is handed to
        // the measurer as FIXED instead of MATCH_CONSTRAINT.
        if (horizontalUseRatio && widget.v[0] == 4) {
            result.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalUseRatio && widget.v[1] == 4) {
            result.verticalBehavior = DimensionBehaviour.FIXED;
        }
        measure.measure(widget, result);
        widget.h1(result.measuredWidth);
        widget.I0(result.measuredHeight);
        widget.H0(result.measuredHasBaseline);
        widget.x0(result.measuredBaseline);
        // Reset so the shared result never carries a stale pass into the next call.
        result.pass = MeasureResult.PASS_NONE;
        return result.measuredNeedsSolverPass;
    }

    /**
     * Skips guidelines, barriers and widgets for which j0() is true. When P1(64) holds, it also
     * skips widgets whose horizontal and vertical runs are both resolved.
     */
    private void measureDirect(ConstraintWidgetContainer layout) {
        int count = layout.v0.size();
        boolean allSolved = layout.P1(64);
        Measurer measure = layout.F1();
        for (int i =0; i < count; i++) {
            ConstraintWidget widget = layout.v0.get(i);
            if (widget instanceof Guideline) {
                continue;
            }
            if (widget instanceof Barrier) {
                continue;
            }
            if (widget.j0()) {
                continue;
            }

            if (allSolved) {
                AxisRun horizontalRun = widget.d;
                AxisRun verticalRun = widget.e;
                if (horizontalRun != null && verticalRun != null
                        && horizontalRun.dimension.resolved && verticalRun.dimension.resolved) {
                    // both dimensions are already resolved, we don't have to measure it.
                    continue;
                }
            }

            // get the dimensions behaviors
            DimensionBehaviour horizontalBehavior = widget.s(0);
            DimensionBehaviour verticalBehavior = widget.s(1);

            // let's see if we can skip measuring the widget
            boolean skip_widget = horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.t_3 != 1
                    && verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.u != 1;
            // With P1(1), more widgets are skipped: those that are MATCH_CONSTRAINT on one axis
            // with t_3 or u equal to 0, not MATCH_CONSTRAINT on the other axis, and not g0(); also
            // any widget with a MATCH_CONSTRAINT axis and a ratio above 0. A VirtualLayout is
            // never skipped here.
            if (!skip_widget && layout.P1(1) && !(widget instanceof VirtualLayout)) {
                if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.t_3 == 0
                        && verticalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !widget.g0()) {
                    skip_widget = true;
                }
                if (verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.u == 0
                        && horizontalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !widget.g0()) {
                    skip_widget = true;
                }
                if ((horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT)
                        && widget.a0 > 0) {
                    skip_widget = true;
                }
            }

            // measure the widget if needed
            if (!skip_widget) {
                measureWidget(measure, widget, MeasureResult.PASS_NONE);
            }
        }
        // Called once after the loop, even if every widget was skipped.
        measure.finishMeasure();
    }

    /**
     * Minimums are zeroed while the container size is reset to the original width and height, then
     * restored before the solver runs for the given pass. name is not used.
     */
    private void layoutPass(ConstraintWidgetContainer layout, String name, int pass, int originalWidth, int originalHeight) {
        int min_w = layout.G();
        int min_h = layout.F();
        layout.X0(0);
        layout.W0(0);
        layout.h1(originalWidth);
        layout.I0(originalHeight);
        layout.X0(min_w);
        layout.W0(min_h);
        container.T1(pass);
        container.p1();
    }

    /**
     * Always returns 0. It returns early only when both specs are EXACTLY and the optimized solve
     * succeeded. Otherwise it measures directly, runs a first layout pass, then up to two
     * intermediate passes.
     */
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
        Measurer measure = layout.F1();
        int childCount = layout.v0.size();
        int startingWidth = layout.U();
        int startingHeight = layout.v();

        // Flag 128 turns on wrap optimization and also implies the optimized path that flag 64
        // enables alone.
        boolean optimizeWrap = Optimizer.enabled(optimizationLevel, 128);
        boolean optimize = optimizeWrap || Optimizer.enabled(optimizationLevel, 64);
        // A single child that is g0() or i0(), or is a VirtualLayout, turns the optimization off
        // for the whole container.
        if (optimize) {
            // the optimization is dropped as soon as one child prevents it
            for (int i = 0; i < childCount; i++) {
                ConstraintWidget child = layout.v0.get(i);
                DimensionBehaviour widthBehavior = child.y();
                DimensionBehaviour heightBehavior = child.R();
                boolean hasMatchConstraints = widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean hasDimensionRatio = hasMatchConstraints && (child.t() > 0);
                if (child.g0() && hasDimensionRatio) {
                    optimize = false;
                    break;
                }
                if (child.i0() && hasDimensionRatio) {
                    optimize = false;
                    break;
                }
                if (child instanceof VirtualLayout) {
                    optimize = false;
                    break;
                }
                if (child.g0() || child.i0()) {
                    optimize = false;
                    break;
                }
            }
        }

        if (optimize) {
            SolverMetrics metrics = androidx.constraintlayout.core.d_2.x;
        }

        boolean measuredDimension = false;
        if (optimize) {
            // The optimized path needs both specs EXACTLY, unless wrap optimization is on.
            measuredDimension = (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) || optimizeWrap;
        }

        boolean solved = false;
        int optimizations = 0;
        if (measuredDimension) { // optimized
            // Clamped by both E()/D() and the spec size. For example, E() = 800 and widthSize =
            // 1080 give 800.
            int ww = Math.min(layout.E(), widthSize);
            int wh = Math.min(layout.D(), heightSize);
            if (widthMode == MeasureSpec.EXACTLY && layout.U() != ww) {
                layout.h1(ww);
                layout.I1();
            }
            if (heightMode == MeasureSpec.EXACTLY && layout.v() != wh) {
                layout.I0(wh);
                layout.I1();
            }
            // optimizations reaches 2 only here. In the else branch at most one axis is EXACTLY,
            // so the count stays at 1 or below.
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                solved = layout.C1(optimizeWrap); // all dimensions fixed
                optimizations = 2;
            } else {
                solved = layout.D1(optimizeWrap);
                if (widthMode == MeasureSpec.EXACTLY) {
                    // The bitwise & makes E1 run even when solved is already false.
                    solved = layout.E1(optimizeWrap, 0) & solved;
                    optimizations++;
                }
                if (heightMode == MeasureSpec.EXACTLY) {
                    solved = layout.E1(optimizeWrap, 1) & solved;
                    optimizations++;
                }
            }
            if (solved) {
                layout.m1(widthMode == MeasureSpec.EXACTLY, heightMode == MeasureSpec.EXACTLY);
            }
        }

        if (solved && optimizations == 2) {
            return 0;
        } else {
            // Saved here and restored by S1 after all passes.
            int measureStrategy = layout.G1();

            // first, we measure everything directly measurable
            if (childCount > 0) {
                measureDirect(layout);
            }

            // Collected after direct measurement, and refreshed on every call.
            collectMatchConstraintWidgets(layout);
            int matchConstraintWidgetCount = matchConstraintWidgets.size();

            // then we do a first layout pass
            if (childCount > 0) {
                layoutPass(layout, "First pass", 0, startingWidth, startingHeight);
            }

            if (matchConstraintWidgetCount > 0) {
                boolean containerWrapWidth = layout.y() == DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapHeight = layout.R() == DimensionBehaviour.WRAP_CONTENT;

                // Starts at no less than the container minimums. It grows only on a wrap-content
                // axis, when a child's K() or p() passes it, adding that child's right or bottom
                // anchor value.
                int preLayoutWidth = Math.max(layout.U(), container.G());
                int preLayoutHeight = Math.max(layout.v(), container.F());

                boolean solverMeasurementNeeded = false;
                for (int i = 0; i < matchConstraintWidgetCount; i++) {
                    ConstraintWidget child = matchConstraintWidgets.get(i);
                    // Virtual layouts are measured once with PASS_FIRST here, and skipped inside
                    // the intermediate loop below.
                    if (child instanceof VirtualLayout) {
                        int preW = child.U();
                        int preH = child.v();

                        solverMeasurementNeeded |= measureWidget(measure, child, MeasureResult.PASS_FIRST);
                        int measuredWidth = child.U();
                        int measuredHeight = child.v();
                        if (measuredWidth != preW) {
                            child.h1(measuredWidth);
                            if (containerWrapWidth && child.K() > preLayoutWidth) {
                                preLayoutWidth = Math.max(preLayoutWidth, child.K() + child.m(ConstraintAnchor.Type.RIGHT).e());
                            }
                            solverMeasurementNeeded = true;
                        }
                        if (measuredHeight != preH) {
                            child.I0(measuredHeight);
                            if (containerWrapHeight && child.p() > preLayoutHeight) {
                                preLayoutHeight = Math.max(preLayoutHeight, child.p() + child.m(ConstraintAnchor.Type.BOTTOM).e());
                            }
                            solverMeasurementNeeded = true;
                        }
                        solverMeasurementNeeded |= ((VirtualLayout) child).s1();
                    }
                }

                // At most two intermediate passes run. The first measures with PASS_FIRST and lays
                // out as pass 1; the second uses PASS_INTERMEDIATE and pass 2. The loop stops
                // early when nothing changed.
                final int maxIntermediatePasses = 2;
                for (int passIndex = 0; passIndex < maxIntermediatePasses; passIndex++) {
                    for (int j = 0; j < matchConstraintWidgetCount; j++) {
                        ConstraintWidget child = matchConstraintWidgets.get(j);
                        if ((child instanceof HelperWidget)
                                && !(child instanceof VirtualLayout)) {
                            continue;
                        }
                        if (child instanceof Guideline) {
                            continue;
                        }
                        if (child.T() == ConstraintWidget.GONE) {
                            continue;
                        }
                        if (measuredDimension && child.d.dimension.resolved && child.e.dimension.resolved) {
                            // both dimensions are already resolved, we don't have to measure it.
                            continue;
                        }
                        if (child instanceof VirtualLayout) {
                            // we've already run through these
                            continue;
                        }

                        int preW = child.U();
                        int preH = child.v();
                        // Captured before measuring, so a baseline change can be detected.
                        int baseline = child.n();

                        int measurePassUsed = MeasureResult.PASS_FIRST;
                        if (passIndex == 1) {
                            measurePassUsed = MeasureResult.PASS_INTERMEDIATE;
                        }
                        solverMeasurementNeeded |= measureWidget(measure, child, measurePassUsed);

                        int measuredWidth = child.U();
                        int measuredHeight = child.v();
                        if (measuredWidth != preW) {
                            child.h1(measuredWidth);
                            if (containerWrapWidth && child.K() > preLayoutWidth) {
                                preLayoutWidth = Math.max(preLayoutWidth, child.K() + child.m(ConstraintAnchor.Type.RIGHT).e());
                            }
                            solverMeasurementNeeded = true;
                        }
                        if (measuredHeight != preH) {
                            child.I0(measuredHeight);
                            if (containerWrapHeight && child.p() > preLayoutHeight) {
                                preLayoutHeight = Math.max(preLayoutHeight, child.p() + child.m(ConstraintAnchor.Type.BOTTOM).e());
                            }
                            solverMeasurementNeeded = true;
                        }

                        // For widgets where X() holds, a changed baseline also forces another
                        // solver pass.
                        if (child.X()) {
                            int measuredBaseline = child.n();
                            if (baseline != measuredBaseline) {
                                solverMeasurementNeeded = true;
                            }
                        }
                    }
                    if (solverMeasurementNeeded) {
                        layoutPass(layout, "intermediate pass", passIndex + 1, startingWidth, startingHeight);
                        // Cleared so the next pass reacts only to its own changes.
                        solverMeasurementNeeded = false;
                    } else {
                        break;
                    }
                }
            }

            layout.S1(measureStrategy);
        }
        return 0;
    }

    /**
     * Gathers every child that is MATCH_CONSTRAINT on either axis, helpers and guidelines
     * included. Those are filtered out later in measure.
     */
    public void collectMatchConstraintWidgets(ConstraintWidgetContainer layout) {
        matchConstraintWidgets.clear();
        int count = layout.v0.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget child = layout.v0.get(i);
            DimensionBehaviour widthBehavior = child.y();
            DimensionBehaviour heightBehavior = child.R();
            if (widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    || heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstraintWidgets.add(child);
            }
        }
        layout.I1();
    }
}
