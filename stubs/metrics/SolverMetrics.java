// Stand-in for androidx.constraintlayout.core.Metrics: solver counters (none are read here).
package metrics;

public class SolverMetrics {
}
