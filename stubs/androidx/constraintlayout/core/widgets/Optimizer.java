// Stand-in for androidx.constraintlayout.core.widgets.Optimizer: optimisation level flags.
package androidx.constraintlayout.core.widgets;

public class Optimizer {
    public static boolean enabled(int level, int feature) {
        return (level & feature) == feature;
    }
}
