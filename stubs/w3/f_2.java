// Stand-in for com.google.android.gms.tasks.OnSuccessListener.
package w3;

public interface f_2<T> {
    void b(T result);
}
