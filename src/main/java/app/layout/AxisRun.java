package app.layout;

/**
 * A widget's run on one axis; dimension.resolved tells whether its size is already known.
 */
public class AxisRun {

    public static class Dependency {
        public boolean resolved;
    }

    public final Dependency dimension = new Dependency();
}
