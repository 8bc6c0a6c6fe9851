/*
 * Drives WidgetMeasurer.measure over hand-built constraint widgets with a recording fake Measurer.
 * The tests check which children are measured in which pass, what sizes and baselines end up on
 * them, and how the container's optimization level and pass counter come out. Each test first
 * calls layout(level), which resets the call log and installs the fake. It then registers children
 * by name through add() and runs one measurement against a 1080 by 600 spec through measure(). The
 * fake's results depend on the grow and baseline fields, so a test sets those before measuring.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.VirtualLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetMeasurerTest {
    private static final DimensionBehaviour FIXED = DimensionBehaviour.FIXED;
    private static final DimensionBehaviour WRAP = DimensionBehaviour.WRAP_CONTENT;
    private static final DimensionBehaviour MATCH = DimensionBehaviour.MATCH_CONSTRAINT;

    /**
     * Each measure call appends name:pass, so one list gives the exact order of calls across all
     * passes.
     */
    private final List<String> calls = new ArrayList<>();
    private final Map<ConstraintWidget, String> names = new HashMap<>();
    /**
     * Keeps the last horizontal behaviour handed to the measurer for each widget name, to see what
     * a widget was presented as rather than what it was declared with.
     */
    private final Map<String, DimensionBehaviour> seenH = new HashMap<>();
    /**
     * finishes counts finishMeasure calls. grow is added to every reported width. baseline is
     * reported as the widget's baseline, and counts as present only when it is above zero. All of
     * them start at zero in each test.
     */
    private int finishes, grow, baseline;
    private ConstraintWidgetContainer layout;

    // Each measure widens the widget by grow and reports baseline; finishMeasure drops the level to 0,
    // so only measure's own restore brings it back.
    private ConstraintWidgetContainer layout(int level) {
        calls.clear();
        finishes = 0;
        layout = new ConstraintWidgetContainer(new WidgetMeasurer.Measurer() {
            public void measure(ConstraintWidget w, WidgetMeasurer.MeasureResult r) {
                calls.add(names.get(w) + ":" + r.pass);
                seenH.put(names.get(w), r.horizontalBehavior);
                r.measuredWidth = r.width + grow;
                r.measuredHeight = r.height;
                r.measuredHasBaseline = baseline > 0;
                r.measuredBaseline = baseline;
            }

            public void finishMeasure() {
                finishes++;
                layout.setOptimizationLevel(0);
            }
        });
        layout.setOptimizationLevel(level);
        return layout;
    }

    /**
     * Sets horizontal then vertical behaviour and appends straight to mChildren. names survives
     * later layout() calls, which the last test relies on when it re-adds done by reference.
     */
    private <W extends ConstraintWidget> W add(String name, W w, DimensionBehaviour h, DimensionBehaviour v) {
        w.behaviours[0] = h;
        w.behaviours[1] = v;
        names.put(w, name);
        layout.mChildren.add(w);
        return w;
    }

    private void measure(int widthMode, int heightMode) {
        // The level is read from the container before the call, so finishMeasure dropping it to 0
        // later cannot change what measure was given.
        new WidgetMeasurer(layout).measure(layout, layout.getOptimizationLevel(), 0, 0, widthMode, 1080, heightMode, 600, 0, 0);
    }

    @Test
    public void measuresDirectlyThenRepeatsMatchConstraintWidgetsAndRestoresLevel() {
        layout(2);
        grow = 10;
        baseline = 7;
        ConstraintWidget button = add("button", new ConstraintWidget(), FIXED, FIXED);
        add("text", new ConstraintWidget(), WRAP, WRAP);
        ConstraintWidget guide = add("guide", new Guideline(), MATCH, FIXED);
        add("barrier", new Barrier(), MATCH, FIXED);
        add("inner", new ConstraintWidget(), FIXED, FIXED).inVirtualLayout = true;
        add("gone", new ConstraintWidget(), MATCH, MATCH).visibility = ConstraintWidget.GONE;
        ConstraintWidget match = add("match", new ConstraintWidget(), MATCH, MATCH);

        measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);

        // Only button and text are measured directly in pass 0. The guideline, barrier,
        // virtual-layout child and gone widget are never measured. match is measured in pass 1 and
        // again in pass 2, after pass 1 reported a new width and baseline.
        assertEquals(Arrays.asList("button:0", "text:0", "match:1", "match:2"), calls);
        assertEquals(1, finishes);
        assertEquals(2, layout.pass);
        assertEquals(10, button.getWidth());
        // Each of match's two measurements adds grow, so its width goes 0, 10, 20. The second pass
        // therefore started from the first pass's width, while button, measured once, ends at 10.
        assertEquals(20, match.getWidth());
        assertTrue(button.hasBaseline());
        assertEquals(7, button.getBaselineDistance());
        assertEquals(0, guide.getWidth());
        // finishMeasure set the level to 0 during the run, so reading 2 here shows that measure
        // puts the caller's level back.
        assertEquals(2, layout.getOptimizationLevel());
    }

    @Test
    public void directAndGraphFlagsSkipMoreWidgets() {
        layout(1 | 64);
        add("spread", new ConstraintWidget(), MATCH, FIXED);
        add("chained", new ConstraintWidget(), MATCH, FIXED).inHorizontalChain = true;
        ConstraintWidget ratio = add("ratio", new ConstraintWidget(), MATCH, FIXED);
        ratio.mMatchConstraintDefaultWidth = 1;
        ratio.mDimensionRatio = 1.5f;
        ratio.mResolvedMatchConstraintDefault[0] = 4;
        add("wrap", new ConstraintWidget(), MATCH, FIXED).mMatchConstraintDefaultWidth = 1;
        add("flow", new VirtualLayout(), MATCH, FIXED);
        ConstraintWidget solved = add("solved", new ConstraintWidget(), MATCH, FIXED);
        solved.mMatchConstraintDefaultWidth = 1;
        solved.horizontalRun.dimension.resolved = true;
        solved.verticalRun.dimension.resolved = true;

        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // With these flags, pass 0 also takes the chained widget, the wrap-default widget and the
        // virtual layout, but not the plain spread, ratio or already solved widgets. In pass 1 the
        // virtual layout is measured before the others, and then every MATCH widget is measured.
        assertEquals(Arrays.asList("chained:0", "wrap:0", "flow:0", "flow:1",
                "spread:1", "chained:1", "ratio:1", "wrap:1", "solved:1"), calls);
        assertEquals(0, layout.pass);
        // The ratio widget, with default 1 and resolved default 4, reaches the measurer as FIXED
        // horizontally, while the wrap-default widget stays MATCH.
        assertEquals(FIXED, seenH.get("ratio"));
        assertEquals(MATCH, seenH.get("wrap"));
    }

    @Test
    public void changedBaselineOrVirtualLayoutRequestBringsAnotherPass() {
        layout(0);
        baseline = 7;
        add("label", new ConstraintWidget(), MATCH, MATCH);
        measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
        // grow is 0, so no width changes, yet the baseline going from none to 7 after pass 1 is
        // enough to bring a pass 2.
        assertEquals(Arrays.asList("label:1", "label:2"), calls);
        assertEquals(1, layout.pass);

        layout(0);
        baseline = 0;
        add("flow", new VirtualLayout(), MATCH, MATCH).needsSolverPass = true;
        add("box", new ConstraintWidget(), MATCH, MATCH);
        measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
        // No size or baseline changes here. The flow's needsSolverPass alone brings pass 2, in
        // which box is measured again but flow is not.
        assertEquals(Arrays.asList("flow:1", "box:1", "box:2"), calls);
        assertEquals(1, layout.pass);
    }

    @Test
    public void optimisedSolveEndsEarlyOnlyWhenFullySolvedWithoutChains() {
        layout(64).maxWidth = 800;
        ConstraintWidget done = add("done", new ConstraintWidget(), FIXED, FIXED);
        done.horizontalRun.dimension.resolved = true;
        done.verticalRun.dimension.resolved = true;
        measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        // A fully resolved widget outside any chain lets the solve end without calling
        // finishMeasure. The container then takes maxWidth 800 instead of the 1080 spec, with
        // height 600.
        assertEquals(0, finishes);
        assertEquals(800, layout.getWidth());
        assertEquals(600, layout.getHeight());

        layout(64).maxWidth = 800;
        layout.mChildren.add(done);
        // The same widget marked as part of a horizontal chain prevents the early end:
        // finishMeasure runs and the width stays 0.
        done.inHorizontalChain = true;
        measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        assertEquals(1, finishes);
        assertEquals(0, layout.getWidth());

        layout(128).maxWidth = 800;
        done.inHorizontalChain = false;
        layout.mChildren.add(done);
        measure(MeasureSpec.EXACTLY, MeasureSpec.AT_MOST);
        // Under level 128 with an AT_MOST height, the resolved widget is measured once directly
        // and no later pass follows.
        assertEquals(Arrays.asList("done:0"), calls);

        layout(64);
        add("open", new ConstraintWidget(), MATCH, MATCH);
        ConstraintWidget known = add("known", new ConstraintWidget(), MATCH, MATCH);
        known.horizontalRun.dimension.resolved = true;
        known.verticalRun.dimension.resolved = true;
        measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
        // With flag 64, the resolved MATCH widget with default 0 is skipped in pass 1. Compare
        // solved in the second test, whose default of 1 kept it measured.
        assertEquals(Arrays.asList("open:1"), calls);
    }
}
