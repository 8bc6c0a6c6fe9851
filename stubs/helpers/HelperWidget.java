// Stand-in for androidx.constraintlayout.core.widgets.HelperWidget: a widget that helps lay out others.
package helpers;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

public class HelperWidget extends ConstraintWidget {
}
