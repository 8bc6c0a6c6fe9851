/*
 * Shows the signed-in user's points balance and profile header, and lists their 50 most recent
 * orders from the Firestore "orders" collection. onCreateView inflates the layout once and caches
 * it in rootView. It then creates the APIManager, fills the balance text and buttons, and starts
 * the orders query. onActivityCreated binds the name, picture and close button once per instance,
 * and every onResume refreshes user data and repaints balance and points. Query results become a
 * list in which the first order of each calendar day is flagged to show a date header, and the
 * inner TransferAdapter reads that flag when binding rows.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.hbb20.CountryCodePicker;
import com.model.RedeemModel;
import com.ixnozo.app.MainActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.api.APIManager;

public class BalanceFragment extends Fragment{

    private FirebaseFirestore firestore;
    private FirebaseUser currentUser;
    private CircularProgressView progressView;
    private TextView errorView;
    private RecyclerView listView;
    /**
     * Hosting activity, captured when the root view is first inflated; used for resources, the
     * layout manager and the cast to MainActivity.
     */
    private Context context;
    private APIManager userRepository;
    /**
     * Cached root view: onCreateView inflates only while this is null, so later calls return the
     * same view, and onActivityCreated reassigns it from getView().
     */
    private View rootView = null;
    /**
     * Guards onActivityCreated so that the user views are bound only the first time for this
     * fragment instance.
     */
    private boolean initialized = false;

    public BalanceFragment() {
    }

    /**
     * The pattern has no time part, so two timestamps on the same calendar day in the device's
     * default time zone give equal keys; Locale.ENGLISH fixes the digits regardless of device
     * locale.
     */
    private String formatDateKey(Long timestamp){
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return format.format(new Date(timestamp));
    }

    /**
     * Needs currentUser non-null, because getUid is called on it directly, and needs firestore,
     * listView and errorView already set by onCreateView. A task that is not successful, or an
     * empty result, shows the no-history message.
     */
    private void loadOrders(){

        // A new list is built on every call and passed to the adapter by reference.
        ArrayList<RedeemModel> redeemModels = new ArrayList<>();
        // Clears any no-history message from an earlier load before the new query runs.
        hideErrorView();



        // Equality on uid plus descending order on created means the newest order is visited
        // first; limit caps the result at 50 documents.
        firestore.collection("orders").whereEqualTo("uid", currentUser.getUid()).orderBy("created", Query.Direction.DESCENDING).limit(50L).get().addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                if(task.getResult().size() > 0) {
                    // Date keys already seen in this result; contains is a linear scan over at
                    // most 50 keys.
                    ArrayList<String> keys = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()){
                        RedeemModel model = document.toObject(RedeemModel.class);

                        // Only the first order of each day shows its date header
                        if(keys.contains(formatDateKey(model.getCreated().getTime()))) {
                            // viewType 0 hides the date row in onBindViewHolder. Because results
                            // arrive newest first, the header lands on the newest order of each
                            // day: three orders on one day get 1, 0, 0.
                            model.setViewType(0);
                            redeemModels.add(model);
                        }else{
                            keys.add(formatDateKey(model.getCreated().getTime()));
                            model.setViewType(1);
                            redeemModels.add(model);
                        }
                    }

                    // Each document adds exactly one model, so a non-empty result always gives a
                    // non-empty list here.
                    if(redeemModels.isEmpty()){
                        showNoHistory();
                    }else{

                        // The constructor keeps only the list; row status strings come from the
                        // fragment's context field.
                        RecyclerView.Adapter<TransferAdapter.TransferViewHolder> transferAdapter = new TransferAdapter(getActivity(), redeemModels);

                        // Each successful load installs a new layout manager and adapter,
                        // replacing any earlier ones.
                        listView.setHasFixedSize(true);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                        listView.setLayoutManager(mLayoutManager);
                        listView.setItemAnimator(new DefaultItemAnimator());
                        listView.setAdapter(transferAdapter);
                    }
                }else{
                    showNoHistory();
                }
            }else{
                showNoHistory();
            }
        }).addOnFailureListener(e -> {
            // The completion listener also runs for a failed task and shows the no-history message
            // there, so this listener only logs.
            Log.d("User Balance", e.getMessage());
        });
    }

    /**
     * Shows the spinner, then asks APIManager to refresh the user. In the callback it repaints
     * balance and points and hides the spinner. The task argument is never read, so the repaint
     * uses whatever getAccount returns at that point.
     */
    private void fetchUserData() {

        showProgress(progressView);

        userRepository.fetchUserData(task -> {


            showBalance();
            showPoints();
            hideProgress(progressView);

        });
    }

    /**
     * Changes visibility only when the view is visible, so repeated calls do nothing more.
     */
    private void hideErrorView(){
        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the account held by userRepository, so it must run after onCreateView has created it.
     * getName() is dereferenced directly, and an empty name shows Guest.
     */
    private void bindUserViews(){

        TextView userName = rootView.findViewById(R.id.user_name);
        userName.setText(!userRepository.getAccount().getName().isEmpty()? userRepository.getAccount().getName(): "Guest");

        ImageView profilePic = rootView.findViewById(R.id.profile_pic);
        // Picasso loads the picture asynchronously and shows the avtar drawable if loading fails.
        Picasso.get().load(userRepository.getAccount().getProfilePic()).error(R.drawable.avtar).into(profilePic);

        rootView.findViewById(R.id.button_close).setOnClickListener(this::onCloseClicked);

        // Points are painted again by fetchUserData once its refresh callback runs.
        showPoints();
    }

    /**
     * The hosting activity must be MainActivity, or this cast throws ClassCastException.
     */
    private void onCloseClicked(View view){
        ((MainActivity) context).popBackStackSafely();
    }



    /**
     * Every item uses the same item_transfers row. The date header inside it is toggled by the
     * model's viewType, not by RecyclerView view types. As an inner class it reads the outer
     * fragment's context field for strings.
     */
    public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder>{

        /**
         * The same list object that loadOrders built.
         */
        final ArrayList<RedeemModel> items;

        TransferAdapter(Context context, ArrayList<RedeemModel> items){
            this.items = items;
        }


        class TransferViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final TextView createdView;
            final TextView statusView;
            final LinearLayout dateLayout;

            TransferViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
                createdView = itemView.findViewById(R.id.created_at);
                statusView = itemView.findViewById(R.id.status);
                dateLayout = itemView.findViewById(R.id.date_layout);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The default implementation returns RecyclerView.NO_ID, so no stable ids are
            // reported.
            return super.getItemId(position);
        }

        /**
         * Locale.ENGLISH keeps the abbreviated month name in English on any device; the time zone
         * is the device default.
         */
        String formatMonthDate(Long timestamp){
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            return format.format(new Date(timestamp));
        }


        @Override
        public void onBindViewHolder(TransferViewHolder holder, int position) {

            RedeemModel model = items.get(position);

            holder.createdView.setText(formatMonthDate(model.getCreated().getTime()));
            holder.titleView.setText(model.getDescription());

            // Status 1, 2 and 3 map to processing, delivered and failed. For any other value no
            // text is set, so a recycled holder keeps the status of the row it showed before.
            switch (model.getStatus()){
                case 1:
                    holder.statusView.setText(context.getResources().getString(R.string.text_processing));
                    break;
                case 2:
                    holder.statusView.setText(context.getResources().getString(R.string.text_delivered));
                    break;
                case 3:
                    holder.statusView.setText(context.getResources().getString(R.string.text_failed));
                    break;
            }


            // Both branches set visibility explicitly, because holders are reused across rows with
            // different header flags.
            if (model.getViewType() == 0){
                holder.dateLayout.setVisibility(View.GONE);
            }else{
                holder.dateLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfers, parent, false);
            return new TransferViewHolder(itemView);
        }
    }

    /**
     * Formats the minimum-withdraw string resource with the session store's threshold, and writes
     * the account's points as the available balance. It runs from onCreateView before the refresh
     * and again from fetchUserData after it.
     */
    private void showBalance(){

        TextView availablePoints = rootView.findViewById(R.id.user_points_balance);
        TextView miniWithdrawPoints = rootView.findViewById(R.id.mini_withdraw_points);

        miniWithdrawPoints.setText(String.format(context.getResources().getString(R.string.minimun_pirate_coins),
                String.valueOf(userRepository.getSessionStore().getMinWithdrawPoints())));



        availablePoints.setText(String.valueOf(userRepository.getAccount().getPoints()));

    }

    /**
     * Sets the text on every call, then reveals the view only from GONE; an INVISIBLE error view
     * stays hidden.
     */
    private void showNoHistory(){
        errorView.setText(context.getResources().getString(R.string.fragment_orders_no_history));

        if(errorView.getVisibility() == View.GONE){
            errorView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the same points value as showBalance, but to the header view.
     */
    private void showPoints(){
        TextView earnPoints = rootView.findViewById(R.id.user_points);
        earnPoints.setText(String.valueOf(userRepository.getAccount().getPoints()));
    }

    public void hideProgress(CircularProgressView cpv) {
        cpv.setVisibility(View.GONE);
    }

    /**
     * The animation restarts whether or not the view was already visible.
     */
    public void showProgress(CircularProgressView cpv) {
        if (cpv.getVisibility() == View.GONE) {
            cpv.setVisibility(View.VISIBLE);
            cpv.startAnimation();
        } else {
            cpv.startAnimation();
        }
    }

    /**
     * Refreshes user data on every resume of this fragment, not only the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchUserData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds user views once per instance, even with saved state.
        if (!initialized) {
            initialized = true;
            // getView returns the view onCreateView returned, which is the cached rootView.
            rootView = getView();
            bindUserViews();
        }
    }

    /**
     * Uses add rather than replace, so this fragment and its view stay beneath the new one. The
     * named back-stack entry lets a pop remove the added fragment.
     */
    private void openFragment(Fragment fragment, String fragment_tag){
        getParentFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment, fragment)
                .addToBackStack(fragment_tag)
                .commit();
    }

    /**
     * Both buttons route through openFragment: history opens TransactionHistoryFragment and redeem
     * opens RewardsFragment.
     */
    private void setupButtons(){
        TextView historyBtn = rootView.findViewById(R.id.button_history_points);
        TextView redeemBtn = rootView.findViewById(R.id.button_redeem);

        historyBtn.setOnClickListener(this::onHistoryClicked);
        redeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new RewardsFragment(), "FragmentRewards");
            }
        });
    }

    private void onHistoryClicked(View view){
        openFragment(new TransactionHistoryFragment(), "FragmentTransactions");
    }

    /**
     * Inflates only when rootView is null, and captures context at that moment. Everything after
     * the null check runs on every call: a new APIManager, view lookups, then balance, buttons and
     * the orders query. This order matters because showBalance and loadOrders use the fields
     * assigned above them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            // attachToRoot is false; the fragment manager adds the returned view to the container.
            rootView = layoutInflater.inflate(R.layout.fragment_balance, viewGroup, false);
        }
        firestore = FirebaseFirestore.getInstance();
        // Null when nobody is signed in; loadOrders reads getUid from it, so a signed-in user is
        // needed before the view is created.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        userRepository = new APIManager(context);
        progressView = rootView.findViewById(R.id.progress_view);
        listView = rootView.findViewById(R.id.dynamic_listview);
        errorView = rootView.findViewById(R.id.errorView);

        CountryCodePicker ccp = rootView.findViewById(R.id.country_picker);

        showBalance();
        setupButtons();
        loadOrders();


        return rootView;
    }
}
