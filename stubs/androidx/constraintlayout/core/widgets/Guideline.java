// Stand-in for androidx.constraintlayout.core.widgets.Guideline: a widget the measurer skips.
package androidx.constraintlayout.core.widgets;

public class Guideline extends ConstraintWidget {
}
