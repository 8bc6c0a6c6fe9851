// Stand-in for androidx.constraintlayout.core.widgets.HelperWidget: a widget that helps lay out others.
package androidx.constraintlayout.core.widgets;

public class HelperWidget extends ConstraintWidget {
}
