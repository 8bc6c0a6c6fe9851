// Stand-in for com.google.android.gms.tasks.OnFailureListener.
package w3;

public interface e_2 {
    void onFailure(Exception e);
}
