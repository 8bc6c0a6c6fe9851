/*
 * Home screen that shows the user's name, avatar and animated point balance, a horizontal game
 * list for each of six categories, and buttons leading to other screens. onViewCreated runs setup
 * once: it builds the API and game helpers, binds the profile, starts one game fetch per category
 * and checks the device's referral status, which may open a dialog for entering a referral code.
 * Tapping a game stores it in selectedGame and shows a full-screen overlay. After a delay the ad
 * manager shows an ad, and its close callback dismisses the overlay and starts the pre-game
 * activity with that game. The referral dialog sets the shared progressView field that
 * showProgress and hideProgress use.
 */
package app.fragments;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.GameModel;
import com.ixnozo.app.FAQActivity;
import com.ixnozo.app.MainActivity;
import com.ixnozo.app.PreGameActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import java.util.ArrayList;

import app.api.APIManager;
import app.api.GameRepository;

import utils.AdManager;
import utils.AdCallback;
import utils.AnalyticsLogger;

/**
 * Acts as click listener only for the six "more games" rows; every other button is wired with a
 * method reference in bindProfile.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and returned by every later onCreateView call, so views bound during the first
     * setup stay in use.
     */
    private View rootView = null;
    /**
     * Set on the first onViewCreated so helpers, listeners and game fetches are created only once
     * per fragment instance.
     */
    private boolean initialized = false;
    private Context context;
    private APIManager userManager;
    private GameRepository gameRepository;
    private AdManager adManager;
    /**
     * Assigned only by showClaimReferralDialog to the spinner inside that dialog; showProgress and
     * hideProgress dereference it, so they must run after the dialog was built.
     */
    private CircularProgressView progressView;
    /**
     * Holds the overlay from the most recent game tap; onAdClosed and onDestroy dismiss whichever
     * one is stored here.
     */
    private Dialog interstitialDialog;
    /**
     * Last game tapped; openPreGame reads it when the delayed launch runs, so a later tap before
     * then replaces the game that is sent.
     */
    private GameModel selectedGame;
    /**
     * Used only for the delayed game launch, so clearing all of its callbacks touches nothing
     * else.
     */
    private final Handler handler = new Handler();


    ///////////////////////
    // 🔥 Lifecycle 🔥 //
    ///////////////////////


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first call inflates; the view is kept for the fragment's life and paired with
        // the initialized flag.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one, and refetches user data
        // before replaying the points animation.
        refreshPoints();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen drops a pending game start and its overlay.
        handler.removeCallbacksAndMessages(null);
        // Null until the first game tap creates the overlay.
        if (interstitialDialog != null) {
            interstitialDialog.dismiss();
        }
    }


    /*
     * Initialize Fragment
     * */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!initialized) {
            initialized = true;

            context = getActivity();
            // userManager must exist before bindProfile reads the account, and gameRepository
            // before loadGameSections starts the fetches.
            userManager = new APIManager(context);
            gameRepository = new GameRepository();

            adManager = new AdManager(context);

            bindProfile();

            // getLayoutTransition is non-null only if the layout enables animated layout changes;
            // enabling CHANGING also animates size changes when category sections are shown or
            // hidden.
            LayoutTransition transition = ((ViewGroup) rootView.findViewById(R.id.rootLayout)).getLayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);

            CircularProgressView progressView = rootView.findViewById(R.id.progress_view);
            NestedScrollView mainLayout = rootView.findViewById(R.id.main_layout);
            // Turns off nested scrolling for the scroll view.
            mainLayout.setNestedScrollingEnabled(false);


            LinearLayout more_strategy = rootView.findViewById(R.id.more_games_strategy);
            LinearLayout more_action = rootView.findViewById(R.id.more_games_action);
            LinearLayout more_adventure = rootView.findViewById(R.id.more_games_adventure);
            LinearLayout more_arcade = rootView.findViewById(R.id.more_games_arcade);
            LinearLayout more_puzzle = rootView.findViewById(R.id.more_games_puzzle);
            LinearLayout more_racing = rootView.findViewById(R.id.more_games_sports);

            more_strategy.setOnClickListener(this);
            more_action.setOnClickListener(this);
            more_adventure.setOnClickListener(this);
            more_arcade.setOnClickListener(this);
            more_puzzle.setOnClickListener(this);
            more_racing.setOnClickListener(this);


            // Starts six independent fetches; each section fills or hides itself whenever its own
            // result arrives.
            loadGameSections();
            // May open the referral dialog once the device check answers.
            loadReferralStatus();

        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    //
    // on category click listener
    //
    @Override
    public void onClick(View view) {
        Fragment fragment;
        Bundle bundle;

        // Each case passes the same category string that loadGameSections uses for the matching
        // row. Ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.more_games_action:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "action");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;

            case R.id.more_games_adventure:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "adventure");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;

            case R.id.more_games_arcade:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "arcade");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;

            case R.id.more_games_puzzle:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "puzzle & logic");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;

            case R.id.more_games_sports:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "sports & racing");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;

            case R.id.more_games_strategy:
                fragment = new GamesFragment();
                bundle = new Bundle();
                bundle.putString("category", "strategy");
                fragment.setArguments(bundle);
                openFragment(fragment, "FragmentGames");
                break;
        }

    }


    ////////////////////////
    // 🔥 list of games 🔥 //
    ////////////////////////

    //
    // Loads the game list of every category shown on home.
    //
    private void loadGameSections() {

        // Each call pairs a category string with its RecyclerView and with the section container
        // that is hidden when the list is empty or the fetch fails.
        loadGameList("strategy",
                rootView.findViewById(R.id.games_list_strategy),
                rootView.findViewById(R.id.layout_games_strategy));

        loadGameList("action",
                rootView.findViewById(R.id.games_list_action),
                rootView.findViewById(R.id.layout_games_action));

        loadGameList("adventure",
                rootView.findViewById(R.id.games_list_adventure),
                rootView.findViewById(R.id.layout_games_adventure));

        loadGameList("arcade",
                rootView.findViewById(R.id.games_list_arcade),
                rootView.findViewById(R.id.layout_games_arcade));

        loadGameList("puzzle & logic",
                rootView.findViewById(R.id.games_list_puzzle),
                rootView.findViewById(R.id.layout_games_puzzle));

        loadGameList("sports & racing",
                rootView.findViewById(R.id.games_list_sports),
                rootView.findViewById(R.id.layout_games_sports));
    }


    //
    // load game will pass data model of Game to kick start.
    //
    public void openGame() {
        // The overlay appears at once; the ad and the pre-game screen follow only after the delay
        // below.
        showInterstitialAd();
        // The fragment's Handler binds to the thread that made the fragment, the main thread, where
        // clicks arrive too, so launchPreGame runs there.
        int delayMillis = 2000;

        Runnable runnable = this::launchPreGame;
        handler.postDelayed(runnable, delayMillis);
    }


    private void launchPreGame() {
        // The pre-game screen opens only from onAdClosed. Since the overlay is not cancelable, it
        // stays up until that callback runs or the fragment is destroyed.
        adManager.showAd(new AdCallback() {
            @Override
            public void onAdClosed() {
                interstitialDialog.dismiss();
                openPreGame();
            }
        });
    }


    private void openPreGame() {
        Intent intent = new Intent(context, PreGameActivity.class);
        // The game travels under the key intentData.
        intent.putExtra("intentData", selectedGame);
        startActivity(intent);
    }



    // Load game list
    private void loadGameList(String category, RecyclerView recyclerView, LinearLayout linearLayout) {
        // A fresh list per category, which the success callback fills and hands to that category's
        // adapter.
        ArrayList<GameModel> games = new ArrayList<>();

        // Success goes to populateGameList and failure to hideGameList, both with this category's
        // views.
        gameRepository.fetchGames(category, 5,
                result -> populateGameList(games, linearLayout, recyclerView, result),
                e -> hideGameList(linearLayout, e)
        );
    }



    // adapter for list items
    class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {

        // attributes
        ArrayList<GameModel> games;


        // constructor
        GamesAdapter(Context context, ArrayList<GameModel> games) {
            // Keeps the list reference; item clicks index into this same list.
            this.games = games;
        }


        // function to bind the view and returns
        // the ViewHolder with the view set
        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_games_home, parent, false);
            return new GameViewHolder(view);
        }


        @Override
        public int getItemViewType(int viewType) {
            // The argument is the item position, so every position becomes its own view type and a
            // holder is recycled only into the same position.
            return viewType;
        }


        // binds the game at the given position
        // to the item views
        @Override
        public void onBindViewHolder(GameViewHolder gameViewHolder, int position) {
            GameModel games_modelClass = this.games.get(position);
            // String.valueOf shows a null title as the text "null" rather than throwing.
            gameViewHolder.title.setText(String.valueOf(games_modelClass.getTitle()));
            // The square placeholder shows while loading and stays if the image fails.
            Picasso.get().load(games_modelClass.getImage())
                    .placeholder(R.drawable.placeholder_square)
                    .error(R.drawable.placeholder_square)
                    .into(gameViewHolder.image);

        }


        @Override // abstract method
        public int getItemCount() {
            return this.games.size();
        }


        // Sub Class to create references
        // of the views of a game item
        public class GameViewHolder extends RecyclerView.ViewHolder {


            /*
             * views of the game item
             * */
            public ImageView image;
            public TextView title;


            public GameViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.image);
                this.title = view.findViewById(R.id.title);
                // The whole item view is clickable, not only the image or title.
                view.setOnClickListener(this::onItemClick);
            }


            private void onItemClick(View view) {
                // Stores the game in the fragment field before openGame, since the delayed launch
                // reads selectedGame rather than taking a parameter.
                selectedGame = games.get(getAdapterPosition());
                openGame();
            }


        }
        // End of Sub Class
    }


    /**
     * Maps each document with toObject into the shared list, then shows the section with a
     * horizontal list or hides it when nothing came back.
     */
    private void populateGameList(ArrayList<GameModel> games, LinearLayout linearLayout, RecyclerView recyclerView, Task<QuerySnapshot> task) {

        // A null result is treated like an empty one: the section is hidden.
        if (task.getResult() != null) {
            for (QueryDocumentSnapshot document : task.getResult()) {
                GameModel game = document.toObject(GameModel.class);
                games.add(game);
            }

            if (games.isEmpty()) {
                Log.d("FragmentHome", context.getResources().getString(R.string.no_games));
                linearLayout.setVisibility(View.GONE);
            } else {
                // Display the game list
                GamesAdapter adapter = new GamesAdapter(context, games);
                // Fixed size lets RecyclerView skip relayout of itself when items change.
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                // No item animator, so items appear without change animations.
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(adapter);
                linearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d("FragmentHome", context.getResources().getString(R.string.no_games));
            linearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Static because it needs only the passed container and error; it logs and hides the section.
     */
    private static void hideGameList(LinearLayout linearLayout, Exception e) {
        Log.d("FragmentHome", "Error getting documents: ", e);
        linearLayout.setVisibility(View.GONE);
    }


    ////////////////////////////
    // 🔥 Invite successful 🔥 //
    ////////////////////////////

    private static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();

    }


    private void showInterstitialAd() {
        // Full-screen theme with a transparent window background; setCancelable(false) stops the
        // back button and outside touches from closing it.
        interstitialDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        interstitialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        interstitialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        interstitialDialog.setContentView(R.layout.dialog_interstitial_ad);
        interstitialDialog.setCancelable(false);
        interstitialDialog.show();

    }


    /*
     * Pirate coin animation on bounty update
     * */
    private void animatePoints() {
        // Counts up from 0 to the current balance every time. For example, 250 points shows 0 to
        // 250 over 1.5 s. getAccount() must be non-null here.
        ValueAnimator animator = ValueAnimator.ofInt(0, userManager.getAccount().getPoints());
        // Balance counts up from 0 to the account's points over 1500 ms.
        animator.setDuration(1500);
        animator.addUpdateListener(animator1 -> {
            // Looks up the points TextView on every animation frame.
            TextView points = rootView.findViewById(R.id.user_points);
            points.setText(animator1.getAnimatedValue().toString());
        });
        animator.start();
    }


    /**
     * Shown after a referral bonus was claimed; the dialog is built even if the fragment is
     * detached but displayed only while attached.
     */
    private void showInviteSuccess() {
        // Show invite success details
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_invite_success);

        LinearLayout dismiss = dialog.findViewById(R.id.dismiss);
        // The dismiss row closes the sheet.
        dismiss.setOnClickListener(v -> dismissDialog(dialog, v));

        // Show dialog only while the fragment is still attached
        if (isAdded()) {
            dialog.show();
        }
    }



    private void refreshPoints() {
        // onPointsLoaded receives the completed task but does not inspect it.
        userManager.fetchUserData(this::onPointsLoaded);
    }


    private void onPointsLoaded(Task<?> task) {
        // Runs whether the fetch succeeded or failed, replaying the count from zero with whatever
        // account data userManager holds.
        animatePoints();
    }



    private void hideProgress() {
        // Needs the dialog spinner assigned by showClaimReferralDialog.
        progressView.setVisibility(View.GONE);
    }


    // Makes the progress view visible if hidden and (re)starts its animation
    private void showProgress() {
        // Restarts the animation in both branches; only a GONE spinner is made visible first.
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }


    //////////////////////////
    // 🔥 referral claim 🔥 //
    //////////////////////////


    private void showClaimReferralDialog() {
        // Show Claim referral Details
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_claim_referral);

        // Points the shared progressView field at this dialog's spinner so later showProgress and
        // hideProgress calls act on it.
        progressView = dialog.findViewById(R.id.progress_view);
        EditText edit_pirate_code = dialog.findViewById(R.id.edit_pirate_code);
        // AllCaps upper-cases typed input; submitReferralCode lower-cases it again, so typing
        // "ab12" shows "AB12" and sends "ab12".
        edit_pirate_code.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        TextView default_code = dialog.findViewById(R.id.enter_default_code);
        TextView errorView = dialog.findViewById(R.id.errorView);

        // Fills the field with the default code from the app config.
        default_code.setOnClickListener(view -> fillDefaultCode(edit_pirate_code, view));
        dialog.findViewById(R.id.proceed).setOnClickListener(view -> submitReferralCode(edit_pirate_code, errorView, dialog, view));

        // Show dialog
        dialog.show();
    }


    private void fillDefaultCode(EditText edit_pirate_code, View v) {
        edit_pirate_code.setText(userManager.getConfig().getDefaultCode());
    }


    private void submitReferralCode(EditText edit_pirate_code, TextView errorView, BottomSheetDialog dialog, View view) {
        // Checks run in order: empty entry, the user's own code, then the remote lookup; only the
        // last shows the spinner and calls the session.
        if (edit_pirate_code.getText().toString().isEmpty()) {
            errorView.setText("Enter Pirate Code");
        } else if (edit_pirate_code.getText().toString().toLowerCase().contentEquals(userManager.getAccount().getPirateCode())) {
            errorView.setText("Its Your Pirate Code");
        } else {
            // Every outcome of the lookup and registration path ends in hideProgress.
            showProgress();
            String refCode = edit_pirate_code.getText().toString().toLowerCase();
            ((MainActivity) context).userSession.fetchReferrer(refCode,
                    referrerEmail -> onReferralCodeFound(dialog, errorView, referrerEmail),
                    err -> showBonusError(errorView, err)
            );
        }
    }



    /**
     * A null value means the lookup found no referrer for the code; a non-null one is logged and
     * registered.
     */
    private void onReferralCodeFound(BottomSheetDialog dialog, TextView errorView, String referrerEmail) {
        if (referrerEmail != null) {
            Log.d("Referral", referrerEmail);
            ((MainActivity) context).userSession.registerReferral(referrerEmail,
                    result -> {
                        // Only the exact string "success" claims the bonus; any other result is
                        // shown as an error in the dialog.
                        if (result.contentEquals("success")) {
                            claimBonus(dialog, result);
                        } else { // this device was used before, or the bonus was not credited
                            showReferralError(errorView, new Exception("Could Not Claim This Pirate Code"));
                        }
                    },
                    e -> showReferralError(errorView, e)
            );
        } else {
            hideProgress();
            errorView.setText("Invalid Pirate Code");
            Log.d("Referral", "Not Found");
        }

    }


    /**
     * Refetches user data so the points animation starts from the balance after the bonus; the
     * string argument is not read.
     */
    private void claimBonus(BottomSheetDialog dialog, String referrerId) {
        userManager.fetchUserData(task -> onReferralClaimed(dialog, task));
    }



    private void onReferralClaimed(BottomSheetDialog dialog, Task<?> task) {
        // Hides the spinner and closes the claim dialog before showing the success sheet and
        // replaying the points count.
        hideProgress();
        dialog.dismiss();
        showInviteSuccess();
        animatePoints();
    }



    /**
     * Shows the exception message in the dialog and stops the spinner, leaving the dialog open for
     * another try.
     */
    private void showReferralError(TextView errorView, Exception e) {
        Log.d("failed", e.getMessage());
        errorView.setText(e.getMessage());
        hideProgress();
    }



    /**
     * Same handling as showReferralError, but for failures of the referrer lookup.
     */
    private void showBonusError(TextView errorView, Exception err) {
        hideProgress();
        errorView.setText(err.getMessage());
        Log.d("Referral Bonus", "error-->" + err.getMessage());
    }



    //////////////////////
    // 🔥 open views 🔥 //
    //////////////////////

    private void bindProfile() {
        TextView name = rootView.findViewById(R.id.user_name);
        // An empty account name displays as "Guest".
        String user_name = userManager.getAccount().getName();
        if (user_name.isEmpty()) user_name = "Guest";
        name.setText(user_name);

        ImageView image = rootView.findViewById(R.id.profile_pic);
        // The avatar falls back to the avtar drawable when loading fails.
        Picasso.get().load(userManager.getAccount().getImage())
                .error(R.drawable.avtar)
                .into(image);

        // Profile area and profile button both open ProfileFragment; balance area and withdraw
        // button both open BalanceFragment.
        rootView.findViewById(R.id.layout_profile).setOnClickListener(this::openProfile);
        rootView.findViewById(R.id.layout_balance).setOnClickListener(this::openBalance);
        rootView.findViewById(R.id.button_invite).setOnClickListener(this::openInvite);
        rootView.findViewById(R.id.button_withdraw).setOnClickListener(this::openWithdraw);
        rootView.findViewById(R.id.button_profile).setOnClickListener(this::openProfileButton);
        rootView.findViewById(R.id.button_tutorial).setOnClickListener(this::openFaq);
        // First animation uses the account data already held by userManager, before onResume
        // refetches it.
        animatePoints();
    }


    private void loadReferralStatus() {
        // Passes this device's id; the boolean answer goes to onReferralStatus.
        userManager.checkDeviceExists(AnalyticsLogger.getDeviceId(context), this::onReferralStatus);
    }


    private void onReferralStatus(boolean hasRefer) {
        // The claim dialog opens only when the check answers true and the account has no
        // referredBy value yet.
        if (hasRefer && userManager.getAccount().getReferredBy().isEmpty()) {
            showClaimReferralDialog();
        }
    }



    /*
     * Open Profile Fragment
     * */
    private void openProfile(View v) {
        Fragment f = new ProfileFragment();
        openFragment(f, "FragmentProfile");
    }


    /*
     * Open Balance Fragment
     * */
    private void openBalance(View v) {
        Fragment f = new BalanceFragment();
        openFragment(f, "FragmentBalance");
    }


    /*
     * Open Invite referees fragment
     * */
    private void openInvite(View v) {
        Fragment f = new InviteFriendsFragment();
        openFragment(f, "FragmentInvite");
    }



    private void openWithdraw(View v) {
        Fragment f = new BalanceFragment();
        openFragment(f, "FragmentBalance");
    }


    private void openProfileButton(View v) {
        Fragment f = new ProfileFragment();
        openFragment(f, "FragmentProfile");
    }


    private void openFaq(View v) {
        startActivity(new Intent(context, FAQActivity.class));
    }



    private void openFragment(Fragment fragment, String tag) {

        // Navigation happens only when getActivity() returns a MainActivity. Otherwise the click does
        // nothing.
        if (getActivity() == null) {
            // getActivity returns null once the fragment is detached, so clicks arriving then are
            // dropped.
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(fragment, tag);
        }
    }



}
