/*
 * Serves pages of active games from the games_v2 collection, filtered by category and newest
 * first, through one lazily created shared instance.
 */
package app.api;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

public class GameRepository {
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    private String TAG = GameRepository.class.getName();
    private static GameRepository instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static GameRepository getInstance() {
        if (instance == null) {
            instance = new GameRepository();
        }
        return instance;
    }

    /**
     * Returns at most recordLimit documents with a matching category and status true, ordered by
     * date descending. A failed query logs and passes the task's exception to error; callback only
     * sees successful tasks.
     */
    public void fetchGames(String category, int recordLimit, OnCompleteListener<QuerySnapshot> callback, OnFailureListener error) {
        firestore.collection("games_v2").whereEqualTo("category", category)
                .whereEqualTo("status", true)
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(recordLimit)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onComplete(task);
                    } else {
                        Log.d(TAG, "Error getting documents: ", task.getException());
                        error.onFailure(task.getException());
                    }
                });
    }

}
