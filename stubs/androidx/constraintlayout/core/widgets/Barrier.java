// Stand-in for androidx.constraintlayout.core.widgets.Barrier: a helper the measurer skips.
package androidx.constraintlayout.core.widgets;

public class Barrier extends HelperWidget {
}
