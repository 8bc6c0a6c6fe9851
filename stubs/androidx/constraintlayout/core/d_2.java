// Stand-in for androidx.constraintlayout.core.LinearSystem: only its metrics slot (null unless metrics are enabled).
package androidx.constraintlayout.core;

import metrics.SolverMetrics;

public class d_2 {
    public static SolverMetrics x;
}
