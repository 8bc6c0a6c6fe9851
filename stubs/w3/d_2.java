// Stand-in for the on-complete listener of a Play services task.
package w3;

public interface d_2<T> {
    void a(i_2<T> task);
}
