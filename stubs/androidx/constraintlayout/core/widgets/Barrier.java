// Stand-in for androidx.constraintlayout.core.widgets.Barrier: a helper the measurer skips.
package androidx.constraintlayout.core.widgets;

import helpers.HelperWidget;

public class Barrier extends HelperWidget {
}
