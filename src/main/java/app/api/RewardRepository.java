/*
 * Gathers active gift rewards for a country in two Firestore queries: first gifts listing that
 * country in country_in, then gifts listing "ALL". Both queries leave out gifts whose country_ex
 * equals the country. Results from both land in one rewards list, which callback receives once the
 * second query succeeds.
 */
package app.api;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.model.RewardModel;

import java.util.ArrayList;

public class RewardRepository {
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Shared by both queries, so country-specific gifts come first and "ALL" gifts follow.
     */
    private ArrayList<RewardModel> rewards = new ArrayList<>();

    public RewardRepository() {
    }

    public void fetchGiftsForCountry(String country, OnSuccessListener<ArrayList<RewardModel>> callback, OnFailureListener error) {
        // Firestore requires the first orderBy to be on the field of the != filter, which is why
        // country_ex leads the sort; documents lacking country_ex are not returned by a != query.
        firestore.collection("gifts").whereEqualTo("status", true)
                .whereArrayContains("country_in", country)
                .whereNotEqualTo("country_ex", country)
                .orderBy("country_ex", Query.Direction.ASCENDING)
                .orderBy("title", Query.Direction.DESCENDING)
                .orderBy("points", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().size() > 0) {
                        for (QueryDocumentSnapshot previousDoc : task.getResult()) {
                            RewardModel reward = previousDoc.toObject(RewardModel.class);
                            rewards.add(reward);
                        }
                        // Empty and non-empty successful results both go on to the "ALL" query; a
                        // failure stops here and only error is called.
                        fetchGiftsAll(callback, error, country);

                    } else if (task.isSuccessful()) {
                        fetchGiftsAll(callback, error, country);
                    }
                }).addOnFailureListener(error);
    }

    public void fetchGiftsAll(OnSuccessListener<ArrayList<RewardModel>> callback, OnFailureListener error, String country) {
        firestore.collection("gifts").whereEqualTo("status", true)
                .whereArrayContains("country_in", "ALL")
                .whereNotEqualTo("country_ex", country)
                .orderBy("country_ex", Query.Direction.ASCENDING)
                .orderBy("title", Query.Direction.DESCENDING)
                .orderBy("points", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().size() > 0) {

                        for (QueryDocumentSnapshot previousDoc : task.getResult()) {
                            RewardModel reward = previousDoc.toObject(RewardModel.class);
                            rewards.add(reward);
                        }

                    }
                    // callback gets the list even when both queries found nothing.
                    if (task.isSuccessful()) callback.onSuccess(rewards);
                }).addOnFailureListener(error);
    }
}
