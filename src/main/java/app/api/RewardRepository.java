package app.api;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.z_2;
import com.model.RewardModel;

import java.util.ArrayList;

import w3.e_2;
import w3.f_2;

public class RewardRepository {
    private final FirebaseFirestore firestore = FirebaseFirestore.g();
    private ArrayList<RewardModel> rewards = new ArrayList<>();

    public RewardRepository() {
    }

    public void fetchGiftsForCountry(String country, f_2<ArrayList<RewardModel>> callback, e_2 error) {
        firestore.c("gifts").z("status", true)
                .y("country_in", country)
                .A("country_ex", country)
                .p("country_ex", Query.Direction.ASCENDING)
                .p("title", Query.Direction.DESCENDING)
                .p("points", Query.Direction.ASCENDING)
                .f()
                .d(task -> {
                    if (task.r() && task.n().size() > 0) {
                        for (z_2 previousDoc : task.n()) {
                            RewardModel reward = previousDoc.o(RewardModel.class);
                            rewards.add(reward);
                        }
                        fetchGiftsAll(callback, error, country);

                    } else if (task.r()) {
                        fetchGiftsAll(callback, error, country);
                    }
                }).f(error);
    }

    public void fetchGiftsAll(f_2<ArrayList<RewardModel>> callback, e_2 error, String country) {
        firestore.c("gifts").z("status", true)
                .y("country_in", "ALL")
                .A("country_ex", country)
                .p("country_ex", Query.Direction.ASCENDING)
                .p("title", Query.Direction.DESCENDING)
                .p("points", Query.Direction.ASCENDING)
                .f()
                .d(task -> {
                    if (task.r() && task.n().size() > 0) {

                        for (z_2 previousDoc : task.n()) {
                            RewardModel reward = previousDoc.o(RewardModel.class);
                            rewards.add(reward);
                        }

                    }
                    if (task.r()) callback.b(rewards);
                }).f(error);
    }
}
