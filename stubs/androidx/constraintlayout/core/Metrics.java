// Stand-in for androidx.constraintlayout.core.Metrics: solver counters (none are read here).
package androidx.constraintlayout.core;

public class Metrics {
}
