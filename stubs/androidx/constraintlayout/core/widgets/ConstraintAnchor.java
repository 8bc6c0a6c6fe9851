// Stand-in for androidx.constraintlayout.core.widgets.ConstraintAnchor: a widget side with its margin.
package androidx.constraintlayout.core.widgets;

public class ConstraintAnchor {
    public int margin;

    public int getMargin() {
        return margin;
    }

    public enum Type {
        RIGHT, BOTTOM
    }
}
