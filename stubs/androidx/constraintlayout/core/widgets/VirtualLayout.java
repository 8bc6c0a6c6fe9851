// Stand-in for androidx.constraintlayout.core.widgets.VirtualLayout: a helper that is measured and may ask for a solver pass.
package androidx.constraintlayout.core.widgets;

public class VirtualLayout extends HelperWidget {
    public boolean needsSolverPass;

    public boolean needSolverPass() {
        return needsSolverPass;
    }
}
