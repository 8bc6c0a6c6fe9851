/*
 * Shows the signed-in account's name, picture and an animated points count, lists referred users,
 * and lets the user share an invite message. One-time setup in onActivityCreated reads the view
 * cached by onCreateView, builds the APIManager, fills the profile views, wires the invite click
 * and starts the referral fetch. The fetch calls back into onUsersLoaded or onLoadFailed, which
 * either fill the RecyclerView through ReferralAdapter or show errorView with the no-referrals
 * text. Fields such as context, view, repository and errorView are assigned in that setup pass and
 * read by the later helpers, so those helpers must not run before it.
 */
package app.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.UserModel;
import com.ixnozo.app.MainActivity;
import com.squareup.picasso.Picasso;
import com.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utils.AnalyticsLogger;
import app.api.APIManager;


public class InviteFriendsFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root view; onCreateView inflates only while this is null, so later calls return the
     * same view.
     */
    private View view = null;
    private APIManager repository;
    private Uri inviteLink;
    private String codeBonus;
    private ArrayList<UserModel> userList;
    private ReferralAdapter dynamicListAdapter;
    private Context context;
    /**
     * Guard that makes onActivityCreated's setup run once per fragment instance.
     */
    private boolean initializedEssentialUI = false;

    ///////////RecyclerView
    private RecyclerView recyclerView;
    private TextView errorView;


    /**
     * Binds each UserModel in items to one row inflated from item_referrals.
     */
    public static class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

        /**
         * Holds the caller's list itself, so rows reflect that list's contents.
         */
        final ArrayList<UserModel> items;

        ReferralAdapter(Context context, ArrayList<UserModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int i) {
            return super.getItemId(i);
        }


        /**
         * Formats milliseconds since the epoch with the pattern MMM dd, yyyy in Locale.ENGLISH, so
         * month names stay English whatever the device locale; a new formatter is built on each
         * call.
         */
        String formatDate(Long createddate) {
            String date = "";
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            Date date2 = new Date(createddate);
            date = format.format(date2);

            return date;
        }

        @Override
        public void onBindViewHolder(ReferralViewHolder viewHolder, int i) {
            UserModel reg = new UserModel();

            reg = this.items.get(i);

            // The registration Date is turned into milliseconds for formatDate; a true status
            // shows "OnBoard" and false shows "Thrown".
            viewHolder.txtRegDate.setText(formatDate(reg.getRegistration_date().getTime()));
            viewHolder.txtName.setText(reg.getName());
            viewHolder.txtStatus.setText(reg.isStatus() ? "OnBoard" : "Thrown");
            // Picasso shows the placeholder drawable until the picture has loaded.
            Picasso.get()
                    .load(reg.getPic())
                    .placeholder(R.drawable.placeholder_square)
                    .into(viewHolder.profile_pic);


        }

        @Override
        public ReferralViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_referrals, viewGroup, false);
            ReferralViewHolder pvh = new ReferralViewHolder(v);
            return pvh;
        }


        /**
         * Looks up the four row views once per holder, so binding only sets their contents.
         */
        static class ReferralViewHolder extends RecyclerView.ViewHolder {

            final TextView txtName;
            final TextView txtRegDate;
            final TextView txtStatus;
            final RoundImageView profile_pic;

            ReferralViewHolder(View v) {
                super(v);
                txtName = v.findViewById(R.id.ref_name);
                txtRegDate = v.findViewById(R.id.ref_regdate);
                txtStatus = v.findViewById(R.id.status);
                profile_pic = v.findViewById(R.id.profile_pic);

            }
        }
    }

    /**
     * Each load starts a new list and hides any earlier error before sending the request.
     */
    private void loadUsers() {
        userList = new ArrayList<>();
        hideError();

        // Results arrive asynchronously through these two method references.
        repository.fetchReferredUsers(this::onUsersLoaded, this::onLoadFailed);

    }

    private void hideError() {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to "Guest" when the account name is empty, and to the avtar drawable if the
     * picture fails to load; ends by starting the points animation.
     */
    private void setupProfileViews() {
        String name = !repository.getAccount().getName().isEmpty() ?
                repository.getAccount().getName() : "Guest";
        ((TextView) view.findViewById(R.id.user_name)).setText(name);
        Picasso.get().load(repository.getAccount().getProfilePic()).error(R.drawable.avtar).into(view.findViewById(R.id.profile_pic));
        view.findViewById(R.id.button_close).setOnClickListener(this::onCloseClicked);

        animatePoints();
    }

    /**
     * On a successful task with at least one document, each document becomes a UserModel appended
     * to userList, and the adapter is built and attached inside the loop; an empty result or a
     * failed task shows the no-referrals message instead.
     */
    private void onUsersLoaded(Task task) {
        if (task.isSuccessful()) {
            if (((QuerySnapshot) task.getResult()).size() > 0) {

                for (QueryDocumentSnapshot doc : (QuerySnapshot) task.getResult()) {
                    UserModel register = doc.toObject(UserModel.class);
                    userList.add(register);
                    if (userList.isEmpty()) {
                        showNoReferrals();
                    } else {
                        dynamicListAdapter = new ReferralAdapter(getActivity(), userList);

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(dynamicListAdapter);

                    }
                }

            } else {
                showNoReferrals();
            }
        } else {
            showNoReferrals();
        }
    }

    /**
     * Logs the exception and shows the same message as an empty result.
     */
    private void onLoadFailed(Exception e) {
        e.printStackTrace();
        showNoReferrals();
    }


    /**
     * Casts the host to MainActivity; any other host activity makes the cast throw
     * ClassCastException.
     */
    private void onCloseClicked(View v) {
        ((MainActivity) context).popBackStackSafely();
    }

    /**
     * Animator update callback that writes the current animated integer into user_points.
     */
    private void updatePointsText(ValueAnimator valueAnimator) {
        ((TextView) view.findViewById(R.id.user_points)).setText(valueAnimator.getAnimatedValue().toString());
    }

    /**
     * invite_text_common takes three arguments in this order: upper-cased user code, the code bonus, then
     * the invite link.
     */
    private void shareInvite() {
        String msg = inviteLink.toString();
        String format_usercode = repository.getAccount().getUserCode().toUpperCase();

        String inviteMsgBody = context.getResources().getString(R.string.invite_text_common);
        String text = String.format(inviteMsgBody, format_usercode, codeBonus, msg);


        // A plain-text ACTION_SEND intent lets the system offer apps that accept shared text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(intent);


    }

    /**
     * Sets the message on every call, but only a GONE view is made visible; an INVISIBLE one keeps
     * its state.
     */
    private void showNoReferrals() {
        errorView.setText(context.getResources().getString(R.string.fragment_referrals_no_refer));
        if (errorView.getVisibility() == View.GONE) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts user_points up from 0 to the account's points over 1500 ms, calling updatePointsText
     * on each frame.
     */
    private void animatePoints() {
        final ValueAnimator reward = ValueAnimator.ofInt(0, repository.getAccount().getPoints());
        reward.setDuration(1500);
        reward.addUpdateListener(this::updatePointsText);
        reward.start();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per instance, even with saved state.
        if (!initializedEssentialUI) {
            // Initialize the fields and instances that should survive screen rotation here.
            // Because they will not be initialized again when this instance's view is recreated.
            initializedEssentialUI = true;
            // Activity, root view and APIManager are captured first because every helper below
            // reads them.
            context = getActivity();
            view = getView();
            repository = new APIManager(context);


            ///////Invite Link Setup/////////
            inviteLink = Uri.parse("https://invite.example/app");

            // Runs before errorView is assigned; it touches only the profile views and the points
            // animation.
            setupProfileViews();
            ////////// Referral Users
            recyclerView = view.findViewById(R.id.dynamic_listview);
            errorView = view.findViewById(R.id.errorView);
            TextView txtInviteBody = view.findViewById(R.id.text_invite_body2);

            // codeBonus is set before the click listener is attached, because shareInvite reads it.
            codeBonus = String.valueOf(repository.getConfig().getCodeBonus());
            // Both config numbers become strings so they can fill the format resources.
            String invite_claim_pts = String.valueOf(repository.getConfig().getInviteClaimPoints());
            txtInviteBody.setText(String.format(context.getResources().getString(R.string.invite_text_body2), invite_claim_pts));

            view.findViewById(R.id.layout_invite).setOnClickListener(this);
            // Must run after errorView is assigned, because hideError reads it.
            loadUsers();
        }
    }

    @Override
    public void onClick(View v) {

        // Only layout_invite is handled: it shares the invite, then logs a ShareApp analytics
        // event; other ids do nothing.
        switch (v.getId()) {
            case R.id.layout_invite:
                shareInvite();
                AnalyticsLogger.logEvent(context, "method", "ShareApp");
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reusing the cached view keeps the same views when onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        }
        return view;


    }
}
