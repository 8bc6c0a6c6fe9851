/*
 * Shows up to fifty active FAQ entries from the Firestore "faq" collection as a list, marking the
 * first entry of each group so its row shows the group header, and opens a detail fragment when a
 * row is tapped. onCreateView inflates the layout once and keeps the activity as context;
 * onActivityCreated then looks up the views, sets the header and starts the query. The query
 * result fills the shared faqs list, which the adapter holds by reference and which row taps read
 * back by position. Both closing and opening a detail go through the hosting activity cast to
 * FAQActivity.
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.FAQModel;
import com.model.RedeemModel;
import com.ixnozo.app.FAQActivity;
import com.view.CircularProgressView;

import java.util.ArrayList;

import utils.AnalyticsLogger;


public class FaqFragment2 extends Fragment {

    /**
     * The hosting activity, captured in onCreateView, which runs before onActivityCreated; used
     * for resources, the adapter and the FAQActivity casts.
     */
    private Context context;
    /**
     * Guards onActivityCreated so the views are looked up and the query runs only once per
     * fragment instance.
     */
    private boolean initialized = false;
    /**
     * Kept across view recreations so onCreateView hands back the same inflated layout instead of
     * inflating again.
     */
    private View rootView = null;
    private RecyclerView faqList;
    private TextView errorText;
    private FirebaseFirestore firestore;
    /**
     * Rows in query order; created at the start of loadFaqs and shared with the adapter and with
     * openDetail.
     */
    private ArrayList<FAQModel> faqs;
    private FAQModel selectedFaq;
    private FaqAdapter adapter;
    private CircularProgressView progressView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            // getView returns the layout built in onCreateView, which the lifecycle has already
            // run by this point.
            rootView = getView();
            new AnalyticsLogger(context);

            faqList = rootView.findViewById(R.id.dynamic_listview);
            errorText = rootView.findViewById(R.id.errorView);
            progressView = rootView.findViewById(R.id.progress_view);
            firestore = FirebaseFirestore.getInstance();
            setupHeader();
            // Runs last because the query callbacks use the list, error and progress views found
            // above.
            loadFaqs();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        }
        return rootView;
    }

    /**
     * The progress view is shown and any earlier error hidden before querying, and the list is
     * created first so the callback has somewhere to add rows.
     */
    private void loadFaqs() {
        showProgress();
        faqs = new ArrayList<>();
        hideErrorView();
        // Selects documents whose status is true and type is 1, highest "order" value first,
        // capped at 50. The complete listener runs on success and on failure, and on failure the
        // failure listener runs as well, so both paths hide the progress view.
        firestore.collection("faq")
                .whereEqualTo("status", true)
                .whereEqualTo("type", 1)
                .orderBy("order", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener(result -> {
                    onFaqsLoaded(result);
                })
                .addOnFailureListener(error -> onFaqsError(error));
    }

    private void hideErrorView() {
        // Only a VISIBLE error view is switched to GONE; any other state is left as it is.
        if (errorText.getVisibility() == View.VISIBLE) errorText.setVisibility(View.GONE);
    }

    private void setupHeader() {
        // Sets the fixed title and routes the close button to onCloseClicked, which asks
        // FAQActivity to navigate back.
        LinearLayout close = rootView.findViewById(R.id.button_close);
        ((TextView) rootView.findViewById(R.id.title)).setText("FAQ's");
        close.setOnClickListener(view -> onCloseClicked(view));
    }

    private void onFaqsLoaded(Task<QuerySnapshot> result) {
        // A failed task and an empty result both end in the empty-message state; only a
        // successful, non-empty result builds the list.
        if (result.isSuccessful() && result.getResult().size() > 0) {
            // Groups seen so far in first-seen order; contains is a linear scan over at most 50
            // entries.
            ArrayList<String> keys = new ArrayList<>();
            for (QueryDocumentSnapshot document : result.getResult()) {
                FAQModel theData =
                        document.toObject(FAQModel.class);
                // The first document of each group gets view type 1 and later ones type 0,
                // whatever sits between them. Example: groups A, B, A give types 1, 1, 0, so the
                // third row shows no header even though it follows a B row.
                if (keys.contains(theData.getGroup())) {
                    // same group
                    theData.setViewType(0);
                    faqs.add(theData);
                } else {
                    // different group
                    keys.add(theData.getGroup());
                    theData.setViewType(1);
                    faqs.add(theData);
                }
            }

            if (faqs.isEmpty()) {
                hideProgress();
                showEmptyMessage();
            } else {
                // The adapter keeps this same list instance, so openDetail's faqs.get(position)
                // reads the row the adapter bound.
                adapter = new FaqAdapter(context, faqs);
                faqList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                faqList.setLayoutManager(linearLayoutManager);
                faqList.setItemAnimator(new DefaultItemAnimator());
                faqList.setAdapter(adapter);
                hideProgress();
            }
        } else {
            hideProgress();
            showEmptyMessage();
        }
    }

    /**
     * Only logs; the empty message comes from onFaqsLoaded, which the complete listener also calls
     * with the failed task.
     */
    private void onFaqsError(Exception e) {
        hideProgress();
        Log.d("FAQFragmentHome", e.getMessage());
    }

    private void onCloseClicked(View view) {
        ((FAQActivity) context).navigateBack();
    }

    private void showEmptyMessage() {
        errorText.setText(context.getResources().getString(R.string.fragment_orders_no_faqs));
        if (errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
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


    public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
        final ArrayList<FAQModel> items;

        FaqAdapter(Context context, ArrayList<FAQModel> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {
            new RedeemModel();
            FAQModel item = items.get(position);
            holder.headerText.setText(item.getGroup());
            // Only the first FAQ of a group (view type 1) shows the group's header.
            holder.headerLayout.setVisibility(item.getViewType() == 1 ? View.VISIBLE : View.GONE);
            // The body section is hidden on every bind, so a recycled row never keeps it shown.
            holder.bodyLayout.setVisibility(View.GONE);
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_faq, parent, false);
            return new FaqViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        class FaqViewHolder extends RecyclerView.ViewHolder {
            final TextView headerText;
            final LinearLayout headerLayout, bodyLayout;

            FaqViewHolder(View view) {
                super(view);
                headerText = view.findViewById(R.id.header);
                headerLayout = view.findViewById(R.id.header_layout);
                bodyLayout = view.findViewById(R.id.body_layout);
                // The listener is set once per holder and the row is resolved at tap time through
                // getAdapterPosition, so a recycled holder opens the row it currently shows.
                view.setOnClickListener(view1 -> openDetail(view1));
            }

            private void openDetail(View view) {
                selectedFaq = faqs.get(getAdapterPosition());
                // Passes the tapped FAQ under the "faqdata" key as a Serializable, then asks
                // FAQActivity to swap in FaqFragment under the "FragmentFAQ" tag.
                Bundle args = new Bundle();
                args.putSerializable("faqdata", selectedFaq);
                Fragment fragment = new FaqFragment();
                fragment.setArguments(args);
                ((FAQActivity) context).replaceFragment(fragment, "FragmentFAQ");
            }
        }
    }
}
