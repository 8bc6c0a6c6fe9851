package app.api;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import w3.d_2;
import w3.e_2;

public class GameRepository {
    private FirebaseFirestore firestore = FirebaseFirestore.g();

    private String TAG = GameRepository.class.getName();
    private static GameRepository instance;

    public static GameRepository getInstance() {
        if (instance == null) {
            instance = new GameRepository();
        }
        return instance;
    }

    public void fetchGames(String category, int recordLimit, d_2<QuerySnapshot> callback, e_2 error) {
        firestore.c("games_v2").z("category", category)
                .z("status", true)
                .p("date", Query.Direction.DESCENDING)
                .m(recordLimit)
                .f()
                .d(task -> {
                    if (task.r()) {
                        callback.a(task);
                    } else {
                        Log.d(TAG, "Error getting documents: ", task.m());
                        error.onFailure(task.m());
                    }
                });
    }

}
