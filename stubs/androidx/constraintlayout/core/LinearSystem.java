// Stand-in for androidx.constraintlayout.core.LinearSystem: only its metrics slot (null unless metrics are enabled).
package androidx.constraintlayout.core;

public class LinearSystem {
    public static Metrics sMetrics;
}
