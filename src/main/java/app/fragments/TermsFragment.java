/*
 * Shows one HTML document in a WebView, chosen by the "linkTo" string argument. After onCreateView
 * inflates and caches the layout, the one-time setup in onActivityCreated finds the views and sets
 * the toolbar title to linkTo. It then queries Firestore for active faq documents of type 3 in
 * group linkTo, highest order first, at most 50. Only the first result's description is loaded,
 * and the WebView client sends every link tap to an external ACTION_VIEW intent. No results, a
 * failed task or a missing linkTo show the no-FAQ message.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gamepoint.app.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.model.FAQModel;
import com.ixnozo.app.MainActivity;
import com.view.CircularProgressView;

import java.util.ArrayList;

import utils.AnalyticsLogger;

public class TermsFragment extends Fragment{

    private Context context;
    private CircularProgressView progressView;
    private TextView errorView;
    private TextView titleView;
    private FirebaseFirestore firestore;
    /**
     * Filled by loadFaqs; only element 0 is ever displayed.
     */
    private ArrayList<FAQModel> faqList;
    private WebView webView;
    private View rootView = null;
    private boolean initialized = false;
    /**
     * Read from the arguments; used both as the query's group filter and as the toolbar title.
     */
    private String linkTo;

    public TermsFragment() {
    }

    // Load faqs
    private void loadFaqs(String linkTo){
        // Each path through both listeners hides the spinner again.
        showProgress();
        faqList = new ArrayList<>();
        hideErrorView();
        firestore
                .collection("faq")
                .whereEqualTo("status", true)
                .whereEqualTo("type", 3)
                .whereEqualTo("group", linkTo)
                .orderBy("order", Query.Direction.DESCENDING)
                .limit(50L)
                .get()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        if(task.getResult().size() > 0) {
                            ArrayList<String> groupList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()){
                                FAQModel model = document.toObject(FAQModel.class);

                                // The first FAQ of each group is marked as its header
                                if(groupList.contains(model.getGroup())) {
                                    model.setViewType(0);
                                    faqList.add(model);
                                }else{
                                    groupList.add(model.getGroup());
                                    model.setViewType(1);
                                    faqList.add(model);
                                }
                            }
                            // Each document adds one model, so a non-empty result gives a
                            // non-empty list here.
                            if(faqList.isEmpty()){
                                hideProgress();
                                showNoFaqs();
                            }else{


                                // An initial scale of 1 percent together with the wide viewport
                                // makes the page open at its smallest allowed zoom. Pinch zoom
                                // stays available without on-screen controls.
                                webView.setInitialScale(1);
                                webView.getSettings().setDomStorageEnabled(true);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setUseWideViewPort(true);
                                webView.getSettings().setBuiltInZoomControls(true);
                                webView.getSettings().setDisplayZoomControls(false);
                                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                                webView.setScrollbarFadingEnabled(false);

                                // These settings and this client are applied again on every
                                // successful load.
                                webView.setWebViewClient(new WebViewClient() {
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                    }

                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                    }

                                    // Returning true stops the WebView from loading the URL
                                    // itself. The link goes to whichever app handles ACTION_VIEW,
                                    // and startActivity throws ActivityNotFoundException if none
                                    // does.
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        return true;
                                    }
                                });

                                // With a null base URL, the description string is rendered as a
                                // UTF-8 HTML page; any later results are not shown.
                                webView.loadDataWithBaseURL(null, faqList.get(0).getDescription(), "text/html", "UTF-8", null);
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
                    // The completion listener also handles failed tasks with the no-FAQ message,
                    // so this one only hides the spinner and logs.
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

        // The title is linkTo itself, or the literal fallback when it is null.
        LinearLayout closeButton = rootView.findViewById(R.id.button_close);
        titleView = rootView.findViewById(R.id.title);

        if(linkTo != null) {
            titleView.setText(linkTo);
        }else {
            titleView.setText("FAQ's");
        }
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * The host must be MainActivity, or this cast throws ClassCastException.
     */
    private void onCloseClicked(View view){
        ((MainActivity) context).popBackStackSafely();
    }

    private void showNoFaqs(){
        // Sets the text on every call; the view is revealed only from GONE.
        errorView.setText(context.getResources().getString(R.string.fragment_orders_no_faqs));

        if(errorView.getVisibility() == View.GONE){
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // Loading progress
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    public void showProgress() {
        // The animation restarts whether or not the view was already visible.
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }

    /**
     * Adds nothing to the default; setup happens in onActivityCreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Needs arguments to be set, since getString is called directly on getArguments(); a missing
     * "linkTo" key gives null, which leads to the fallback title and the no-FAQ message.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            rootView = getView();
            AnalyticsLogger analyticsLogger = new AnalyticsLogger(context);

            webView = rootView.findViewById(R.id.webview);
            errorView = rootView.findViewById(R.id.errorView);
            progressView = rootView.findViewById(R.id.progress_view);
            firestore = FirebaseFirestore.getInstance();

            Bundle args = getArguments();
            linkTo = args.getString("linkTo");

            setupToolbar();

            if(linkTo != null){
                // Load faqs
                loadFaqs(linkTo);
            }else{
                showNoFaqs();
            }
        }
    }

    /**
     * Only inflates and caches the view; context is captured at the same moment for later use.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            rootView = layoutInflater.inflate(R.layout.fragment_terms, viewGroup, false);
        }

        return rootView;
    }
}
