/*
 * Lists the active FAQ entries of one group, taken from the FAQModel passed in the arguments under
 * "faqdata". onCreateView only inflates and caches the layout. The one-time setup in
 * onActivityCreated finds the views, sets the toolbar title to the group, and queries Firestore
 * for at most 50 faq documents with status true, type 2 and that group, highest order first.
 * Results fill FaqAdapter, which shows each title with its HTML description and tappable links. An
 * empty result, a failed task or a missing argument shows the no-FAQ message instead.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.model.FAQModel;
import com.model.RedeemModel;
import com.ixnozo.app.FAQActivity;
import com.view.CircularProgressView;

import java.util.ArrayList;

import utils.AnalyticsLogger;

public class FaqFragment extends Fragment{

    /**
     * Hosting activity captured on first inflate; used for resources and for the FAQActivity cast
     * on close.
     */
    private Context context;
    private CircularProgressView progressView;
    private TextView errorView;
    private TextView titleView;
    /**
     * Entry from the arguments; only its group is used, both as the query filter and as the title.
     */
    private FAQModel faqModel;
    private FirebaseFirestore firestore;
    private ArrayList<FAQModel> faqs;
    private RecyclerView faqList;
    private FaqAdapter adapter;
    /**
     * Cached root view; onCreateView inflates only while this is null.
     */
    private View rootView = null;
    /**
     * Makes the setup in onActivityCreated run only once per instance.
     */
    private boolean initialized = false;

    public FaqFragment() {
    }

    // Load faqs
    private void loadFaqs(String group){
        // Every branch of the completion listener hides the spinner again, and so does the failure
        // listener.
        showProgress();
        // A new list on each call, so an earlier adapter keeps the list it was given.
        faqs = new ArrayList<>();
        hideErrorView();
        firestore
                .collection("faq")
                .whereEqualTo("status", true)
                .whereEqualTo("type", 2)
                .whereEqualTo("group", group)
                .orderBy("order", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        if(task.getResult().size() > 0) {
                            // The query already filters on one group, so every result shares it
                            // and only the first entry, the highest order, gets viewType 1.
                            ArrayList<String> groupList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()){
                                FAQModel model = document.toObject(FAQModel.class);

                                // The first FAQ of each group is marked as its header
                                if(groupList.contains(model.getGroup())) {
                                    model.setViewType(0);
                                    faqs.add(model);
                                }else{
                                    groupList.add(model.getGroup());
                                    model.setViewType(1);
                                    faqs.add(model);
                                }
                            }
                            // Each document adds one model, so a non-empty result gives a
                            // non-empty list here.
                            if(faqs.isEmpty()){
                                hideProgress();
                                showNoFaqs();
                            }else{
                                // A new adapter and layout manager replace any earlier ones on
                                // each successful load.
                                adapter = new FaqAdapter(context, faqs);

                                faqList.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                                faqList.setLayoutManager(mLayoutManager);
                                faqList.setItemAnimator(new DefaultItemAnimator());
                                faqList.setAdapter(adapter);
                                hideProgress();
                            }
                        }else{
                            hideProgress();
                            showNoFaqs();
                        }
                    }else{
                        hideProgress();
                        showNoFaqs();
                    }
                })
                .addOnFailureListener(e -> {
                    // The completion listener also runs for failed tasks and shows the no-FAQ
                    // message, so this one only hides the spinner and logs.
                    hideProgress();
                    Log.d("FAQFragment", e.getMessage());
                });
    }

    private void hideErrorView(){
        // Changes visibility only when visible, so repeated calls do nothing more.
        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }
    }

    // Setup Toolbar
    private void setupToolbar(){

        // The title is the group of the passed entry, or the literal fallback when no entry was
        // given.
        LinearLayout closeButton = rootView.findViewById(R.id.button_close);
        titleView = rootView.findViewById(R.id.title);

        if(faqModel != null) {
            titleView.setText(faqModel.getGroup());
        }else {
            titleView.setText("FAQ's");
        }
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * The host must be FAQActivity, or this cast throws ClassCastException.
     */
    private void onCloseClicked(View view){
        ((FAQActivity) context).navigateBack();
    }

    private void showNoFaqs(){
        // Sets the text on every call; the view is revealed only from GONE, so an INVISIBLE one
        // stays hidden.
        errorView.setText(context.getResources().getString(R.string.fragment_orders_no_faqs));

        if(errorView.getVisibility() == View.GONE){
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // Loading progress
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The animation restarts whether or not the view was already visible.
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
     * Adds nothing to the default; all setup happens in onActivityCreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    // FAQ Adapter

    public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder>{

        /**
         * The same list loadFaqs built, held by reference; every row uses the item_faq layout.
         */
        final ArrayList<FAQModel> items;

        FaqAdapter(Context context, ArrayList<FAQModel> items){
            this.items = items;
        }


        class FaqViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final TextView descriptionView;
            final LinearLayout headerLayout;
            final LinearLayout bodyLayout;

            FaqViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
                descriptionView = itemView.findViewById(R.id.description);
                headerLayout = itemView.findViewById(R.id.header_layout);
                bodyLayout = itemView.findViewById(R.id.body_layout);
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


        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {

            new RedeemModel();
            FAQModel model = items.get(position);

            holder.titleView.setText(model.getTitle());
            // Html.fromHtml turns the stored markup into styled text, and LinkMovementMethod makes
            // its links respond to taps.
            holder.descriptionView.setText(Html.fromHtml(model.getDescription()));
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // The header is hidden and the body shown for every row, whatever viewType loadFaqs
            // assigned.
            holder.headerLayout.setVisibility(View.GONE);
            holder.bodyLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
            return new FaqViewHolder(itemView);
        }
    }

    /**
     * Needs arguments to be set, since getSerializable is called directly on getArguments(). Also
     * uses the context captured in onCreateView, which runs before this.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            rootView = getView();
            AnalyticsLogger analyticsLogger = new AnalyticsLogger(context);

            faqList = rootView.findViewById(R.id.dynamic_listview);
            errorView = rootView.findViewById(R.id.errorView);
            progressView = rootView.findViewById(R.id.progress_view);
            firestore = FirebaseFirestore.getInstance();

            Bundle args = getArguments();
            // A missing "faqdata" key gives null, which leads to the fallback title and the no-FAQ
            // message instead of a query.
            faqModel = (FAQModel) args.getSerializable("faqdata");

            setupToolbar();

            if(faqModel != null){
                // Load faqs
                loadFaqs(faqModel.getGroup());
            }else{
                showNoFaqs();
            }
        }
    }

    /**
     * Only inflates and caches the view; all lookups wait for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            rootView = layoutInflater.inflate(R.layout.fragment_faq, viewGroup, false);
        }

        return rootView;
    }
}
