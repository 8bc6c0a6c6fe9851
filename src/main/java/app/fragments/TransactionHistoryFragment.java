/*
 * Shows the signed-in user's coin transactions, up to fifty with status 1 from their Firestore
 * "transactions" subcollection, newest first, with a date header on the first row of each calendar
 * day. The header area shows the account name, photo and point total from APIManager, and the
 * points are filled in when its user-data fetch calls back. onCreateView inflates the layout once
 * and gets Firestore and the current user; onActivityCreated then builds APIManager, the header
 * and the views, and starts the query. The query callback fills the shared transactions list,
 * which TransactionAdapter binds with signed credit text and dates.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.model.TransactionModel;
import com.ixnozo.app.MainActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.api.APIManager;


public class TransactionHistoryFragment extends Fragment {

    /**
     * The hosting activity, set in onActivityCreated; used for resources and cast to MainActivity
     * by the close button.
     */
    private Context context;
    private TransactionAdapter adapter;
    private RecyclerView transactionList;
    private ArrayList<TransactionModel> transactions;
    private TextView errorText;
    private CircularProgressView progressView;
    private boolean initialized = false;
    /**
     * Kept so onCreateView returns the same layout instead of inflating again, and so Firestore
     * and the user are fetched only with the first inflation.
     */
    private View rootView = null;
    private FirebaseFirestore firestore;
    /**
     * Signed-in user read at first inflation; its uid selects the document path in
     * loadTransactions.
     */
    private FirebaseUser user;
    private APIManager userManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and the query run once per instance, even with saved state. The flag stops a
        // second call on the same instance from loading again.
        if (!initialized) {
            initialized = true;
            context = getActivity();
            rootView = getView();
            // Must exist before setupHeader, which reads the account from it and registers the
            // points callback.
            userManager = new APIManager(context);
            setupHeader();
            // The views used by the query callback are found before loadTransactions starts the
            // query.
            transactionList = rootView.findViewById(R.id.dynamic_listview);
            errorText = rootView.findViewById(R.id.errorView);
            progressView = rootView.findViewById(R.id.progress_view);
            ((TextView) rootView.findViewById(R.id.layout_title)).setText("Coins History");
            loadTransactions();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_transactions, container, false);
            firestore = FirebaseFirestore.getInstance();
            user = FirebaseAuth.getInstance().getCurrentUser();
        }
        return rootView;
    }

    private void loadTransactions() {
        showProgress();
        // A fresh list for this load; the callback adds rows to it and hands it to the adapter.
        transactions = new ArrayList<>();
        hideErrorView();
        // Path users/{uid}/transactions, filtered to status 1, sorted by created descending and
        // capped at 50. Only a complete listener is attached, so success and failure both land in
        // the branches below.
        firestore.collection("users")
                .document(user.getUid())
                .collection("transactions")
                .whereEqualTo("status", 1)
                .orderBy("created", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener(result -> {
                    // Failure and a zero-size result both end with the empty message; the message
                    // stays hidden only when rows reach the adapter.
                    if (result.isSuccessful()) {
                        if (result.getResult().size() > 0) {
                            ArrayList<String> dates = new ArrayList<>();
                            for (QueryDocumentSnapshot document : result.getResult()) {
                                // Because results arrive newest first, the first transaction of
                                // each day key gets view type 1 and shows the date header, and the
                                // rest of that day get 0. Example: three transactions from one day
                                // followed by one from the day before give types 1, 0, 0, 1.
                                TransactionModel transaction = document.toObject(TransactionModel.class);
                                transaction.setId(document.getId());
                                // divide by date
                                if (dates.contains(
                                        formatDateKey(transaction.getCreated().getTime()))) {
                                    // same date
                                    transaction.setViewType(0);
                                    transactions.add(transaction);
                                } else {
                                    // different date
                                    dates.add(formatDateKey(transaction.getCreated().getTime()));
                                    transaction.setViewType(1);
                                    transactions.add(transaction);
                                }
                            }

                            if (transactions.isEmpty()) {
                                hideProgress();
                                showEmptyMessage();
                            } else {
                                // The adapter shares the transactions list instance filled above.
                                adapter = new TransactionAdapter(getActivity(), transactions);
                                // Tells RecyclerView that changes to its items do not change its
                                // own size, so it need not relayout itself for them.
                                transactionList.setHasFixedSize(true);
                                LinearLayoutManager linearLayoutManager =
                                        new LinearLayoutManager(context);
                                transactionList.setLayoutManager(linearLayoutManager);
                                transactionList.setItemAnimator(new DefaultItemAnimator());
                                transactionList.setAdapter(adapter);
                                hideProgress();
                            }
                        } else {
                            hideProgress();
                            showEmptyMessage();
                        }
                    } else {
                        // The exception is logged, and the user sees the same empty message as
                        // when there are no transactions.
                        Log.d("History", "Error getting documents: ", result.getException());
                        hideProgress();
                        showEmptyMessage();
                    }
                });
    }

    private void registerPointsListener() {
        // onPointsUpdated does not look at the returned Task; it re-reads the points from the
        // account APIManager holds when the callback runs.
        userManager.fetchUserData(result -> onPointsUpdated(result));
    }

    private void hideErrorView() {
        if (errorText.getVisibility() == View.VISIBLE) errorText.setVisibility(View.GONE);
    }

    /**
     * Shows "Guest" when the account name is empty, loads the profile photo with Picasso falling
     * back to the avtar drawable on error, wires close to MainActivity.popBackStackSafely, and
     * asks APIManager for fresh user data so the points get filled in.
     */
    private void setupHeader() {
        ((TextView) rootView.findViewById(R.id.user_name))
                .setText(userManager.getAccount().getName().isEmpty()
                                ? "Guest"
                                : userManager.getAccount().getName());
        Picasso.get()
                .load(userManager.getAccount().getPhotoUrl())
                .error(R.drawable.avtar)
                .into(rootView.findViewById(R.id.profile_pic));
        rootView
                .findViewById(R.id.button_close)
                .setOnClickListener(view -> onCloseClicked(view));
        registerPointsListener();
    }

    private void onPointsUpdated(Task result) {
        showUserPoints();
    }

    private void onCloseClicked(View view) {
        ((MainActivity) context).popBackStackSafely();
    }

    /**
     * Reads the points total from APIManager's account each time it runs, so it shows whatever the
     * latest fetch left there.
     */
    private void showUserPoints() {
        ((TextView) rootView.findViewById(R.id.user_points))
                .setText(String.valueOf(userManager.getAccount().getPoints()));
    }

    private void showEmptyMessage() {
        errorText.setText(context.getResources().getString(R.string.fragmenthistory_no_history));
        if (errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Day key for grouping with pattern ddMMyyyy in the device's default time zone, so two times
     * on the same local day give the same eight-digit string and a time just after local midnight
     * starts a new group.
     */
    String formatDateKey(Long date) {
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return dateformat.format(new Date(date));
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The animation is started on every call; the view is made visible only when it was GONE.
     */
    public void showProgress() {
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }

    /**
     * Binds each transaction to an item_transactions row: date text, SDK name, signed credit text
     * and, for the first row of a day, the date header.
     */
    public class TransactionAdapter
            extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
        final ArrayList<TransactionModel> items;

        TransactionAdapter(Context context, ArrayList<TransactionModel> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int position) {

            TransactionModel item = items.get(position);
            // A missing created time hides the date text instead of formatting it.
            if (item.getCreated() != null)
                holder.createdAt.setText(formatMonthDate(item.getCreated().getTime()));
            else holder.createdAt.setVisibility(View.GONE);

            Log.d("date", String.valueOf(item.getType()));
            holder.sdkName.setText(item.getSdk_name());
            final String credits = String.valueOf(item.getCredits());
            // Type 1 uses the plus string and any other type the minus string; each resource is
            // used as a String.format pattern with the credits text as its argument.
            if (item.getType() == 1) {
                holder.credits.setText(
                        String.format(
                                context.getResources()
                                        .getString(R.string.plus_x_pirate_coins), credits));
            } else
                holder.credits.setText(
                        String.format(
                                context.getResources()
                                        .getString(R.string.minus_x_pirate_coins), credits));
            // Only rows marked type 1 during loading, the newest of each day, show the date
            // header.
            if (item.getViewType() == 1) {
                holder.dateLayout.setVisibility(View.VISIBLE);
            } else {
                holder.dateLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_transactions, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        class TransactionViewHolder extends RecyclerView.ViewHolder {
            final TextView sdkName, createdAt, credits;
            final LinearLayout dateLayout;

            TransactionViewHolder(View itemView) {
                super(itemView);
                sdkName = itemView.findViewById(R.id.sdk_name);
                createdAt = itemView.findViewById(R.id.created_at);
                credits = itemView.findViewById(R.id.credits);
                dateLayout = itemView.findViewById(R.id.date_layout);
            }
        }

        /**
         * Display date as short English month name, two-digit day and four-digit year, whatever
         * the device locale.
         */
        String formatMonthDate(Long date) {
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            return dateformat.format(new Date(date));
        }
    }
}
