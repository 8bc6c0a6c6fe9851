/*
 * Shows the user's name, picture and point balance above a two-column grid of rewards for one
 * country, and lets the user redeem a reward through a bottom sheet. Views are inflated once in
 * onCreateView and wired once in onActivityCreated. That setup must create the API manager before
 * setupHeader runs. A tap on a reward checks the balance and opens a sheet whose input field
 * depends on the reward type, and Proceed validates that input. Redemption then chains callbacks:
 * deduct the points, record a transaction, place the order, refund the points if the order write
 * fails, and finally refresh the balance.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;
import com.model.APIResult;
import com.model.RedeemModel;
import com.model.RewardModel;
import com.model.TransactionModel;
import com.ixnozo.app.MainActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import java.util.ArrayList;

import app.api.APIManager;
import app.api.RewardRepository;
import ui.ToastHelper;
import utils.InputValidator;
import utils.NotificationHelper;
import utils.PrefsHelper;

public class RewardsFragment extends Fragment {
    private Context context = null;
    /**
     * Account, balance and order calls. It is created in onActivityCreated, so every method that
     * reads getAccount depends on that setup having run first.
     */
    private APIManager rewardRepository;
    private CountryCodePicker countryPicker;
    private View rootView = null;
    private RecyclerView rewardsList;
    private TextView proceedButton;
    /**
     * The gift sheet that is currently open. onRedeemFinished dismisses whatever this field points
     * to, so it must still refer to the gift sheet when a redemption ends.
     */
    private Dialog dialog;
    /**
     * Page-level spinner shown while the reward catalog loads; separate from the spinner inside
     * the gift sheet.
     */
    private CircularProgressView loadingView;
    /**
     * Spinner inside the gift sheet, reassigned each time showGiftDialog builds a sheet.
     * updateProgress and onRedeemFinished use it, so they only work after a sheet has been built.
     */
    private CircularProgressView progressView;
    private FirebaseUser currentUser;
    private NotificationHelper notificationHelper;
    private ArrayList<RewardModel> rewards;
    private RewardRepository rewardCatalog;
    /**
     * Limits the setup in onActivityCreated, including the catalog load, to a single run for this
     * fragment instance.
     */
    private boolean initialized = false;


    /**
     * Reads the balance held on the account object. It is reached through onUserUpdated once
     * fetchUserData reports back.
     */
    private void refreshPoints() {
        TextView points = rootView.findViewById(R.id.user_points);
        points.setText(String.valueOf(rewardRepository.getAccount().getPoints()));
    }

    /**
     * Makes the sheet spinner visible if it was hidden, then restarts its animation in either
     * case.
     */
    private void updateProgress() {
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }


    /**
     * Used both when the catalog comes back empty and when loading it fails, so both cases show
     * the same message.
     */
    private void showEmptyError() {
        TextView errorView = rootView.findViewById(R.id.errorView);
        errorView.setText(context.getResources().getString(R.string.fragmentrewards_no_rewards));

        if (errorView.getVisibility() == View.GONE) {
            errorView.setVisibility(View.VISIBLE);
        }
    }


    private void refreshUserState() {
        rewardRepository.fetchUserData(this::onUserUpdated);

    }

    private Boolean isValidEmail(String email) {
        return InputValidator.isValidEmail(email);
    }

    /**
     * Builds a new bottom sheet for one reward each time it is called, replacing the dialog,
     * progressView and proceedButton fields. The input field is set up according to the reward
     * type, and Proceed validates that input before handing it to confirmRedeem.
     */
    private void showGiftDialog(RewardModel reward) {

        dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_order);

        ImageView image_view = dialog.findViewById(R.id.image);
        Picasso.get().load(reward.getIcon()).placeholder(R.drawable.placeholder_square).into(image_view);

        progressView = dialog.findViewById(R.id.progress_view);

        TextView title = dialog.findViewById(R.id.title);
        TextView coins = dialog.findViewById(R.id.coins);
        TextView errorView = dialog.findViewById(R.id.errorView);
        LinearLayout close_button = dialog.findViewById(R.id.button_close);
        final EditText address = dialog.findViewById(R.id.payment_address);
        address.setSingleLine();
        address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        proceedButton = dialog.findViewById(R.id.proceed);

        // The gift_title string takes two arguments, the reward title and then the amount;
        // submitRedeem builds the order description with the same format.
        title.setText(String.format(context.getResources().getString(R.string.gift_title), reward.getTitle(), reward.getAmount()));
        coins.setText(String.valueOf(reward.getPoints()));

        // Type 1 takes a player ID as plain text. Types 2 and 3 take an email, prefilled with the
        // account email when one exists. Type 4 takes a phone number. Any other type leaves the
        // field in its default setup.
        if (reward.getType() == 1) {
            address.setInputType(InputType.TYPE_CLASS_TEXT);
            address.setHint(context.getResources().getString(R.string.enter_player_id));
        } else if (reward.getType() == 2) {
            address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            address.setHint(context.getResources().getString(R.string.enter_email));
            if (rewardRepository.getAccount().getEmail() != null) {
                address.setText(rewardRepository.getAccount().getEmail());
            }

        } else if (reward.getType() == 3) {
            address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            address.setHint(context.getResources().getString(R.string.enter_email));
            if (rewardRepository.getAccount().getEmail() != null) {
                address.setText(rewardRepository.getAccount().getEmail());
            }

        } else if (reward.getType() == 4) {
            // setFilters replaces any filters already on the field. With a limit of 10, typing an
            // 11th digit is rejected.
            address.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            address.setInputType(InputType.TYPE_CLASS_PHONE);
            address.setHint(context.getResources().getString(R.string.mobile_enter_mobile));
        }

        close_button.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Forces the sheet fully open when it appears, using the Material library's own container
        // view for the sheet.
        dialog.setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Validation follows the same type branches as the field setup. For a type outside 1 to 4,
        // Proceed does nothing.
        proceedButton.setOnClickListener(v -> {
            if (reward.getType() == 1) {
                if (address.getText().toString().isEmpty()) {
                    errorView.setText(context.getResources().getString(R.string.enter_player_id));
                    errorView.setVisibility(View.VISIBLE);
                } else if (address.getText().toString().length() < 2) {
                    errorView.setText(context.getResources().getString(R.string.invalid_player_id));
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    confirmRedeem(reward, address.getText().toString());
                }
            } else if (reward.getType() == 2) {
                if (address.getText().toString().isEmpty()) {
                    errorView.setText(context.getResources().getString(R.string.error_login_invalid_email));
                    errorView.setVisibility(View.VISIBLE);
                } else if (isValidEmail(address.getText().toString())) {
                    errorView.setVisibility(View.GONE);
                    confirmRedeem(reward, address.getText().toString());
                } else {
                    errorView.setText(context.getResources().getString(R.string.error_login_invalid_email));
                    errorView.setVisibility(View.VISIBLE);
                }
            } else if (reward.getType() == 3) {
                if (address.getText().toString().isEmpty()) {
                    errorView.setText(context.getResources().getString(R.string.error_login_invalid_email));
                    errorView.setVisibility(View.VISIBLE);
                } else if (isValidEmail(address.getText().toString())) {
                    errorView.setVisibility(View.GONE);
                    confirmRedeem(reward, address.getText().toString());
                } else {
                    errorView.setText(context.getResources().getString(R.string.error_login_invalid_email));
                    errorView.setVisibility(View.VISIBLE);
                }
            } else if (reward.getType() == 4) {
                // A phone number is only checked for being non-empty. Ten characters is the
                // maximum, not a requirement, so "12345" is accepted.
                if (!address.getText().toString().isEmpty()) {
                    errorView.setVisibility(View.GONE);
                    confirmRedeem(reward, address.getText().toString());
                } else {
                    errorView.setText(context.getResources().getString(R.string.mobile_enter_mobile));
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });


        // The sheet is only shown while the fragment is attached to its activity.
        if(isAdded()) {
            dialog.show();
        }

    }


    /**
     * Uses a local sheet, so the dialog field keeps pointing at the gift sheet.
     */
    private void showSuccessDialog() {

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_success);

        LinearLayout dismiss = dialog.findViewById(R.id.dismiss);

        dismiss.setOnClickListener(v -> dialog.dismiss());

        if(isAdded()) {
            dialog.show();
        }
    }

    private void observeUser() {
        rewardRepository.fetchUserData(this::onUserUpdated);
    }

    /**
     * A value of 0 means failure and any other value means success. In both cases the gift sheet
     * closes and the sheet spinner is hidden.
     */
    private void onRedeemFinished(int success) {

        if (success==0) {
            dialog.dismiss();
            ToastHelper.error(context, "Failed", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            showSuccessDialog();
        }

        progressView.setVisibility(View.GONE);
    }

    /**
     * An empty account name is displayed as "Guest", and a picture that fails to load falls back
     * to the avatar drawable. It ends by fetching user data, which fills in the point balance.
     */
    private void setupHeader() {

        TextView user_name = rootView.findViewById(R.id.user_name);
        user_name.setText(!rewardRepository.getAccount().getName().isEmpty() ? rewardRepository.getAccount().getName() : "Guest");

        ImageView user_picture = rootView.findViewById(R.id.profile_pic);
        Picasso.get().load(rewardRepository.getAccount().getPhotoUrl()).error(R.drawable.avtar).into(user_picture);

        View close_button = rootView.findViewById(R.id.button_close);

        close_button.setOnClickListener(this::onCloseClicked);
        observeUser();
    }

    /**
     * The task's result is not inspected; the balance is simply re-read from the account.
     */
    private void onUserUpdated(Task taskResult) {
        refreshPoints();
    }

    /**
     * The cast requires the hosting activity to be MainActivity.
     */
    private void onCloseClicked(View view) {
        ((MainActivity) context).popBackStackSafely();
    }

    /**
     * Replaces the list and builds a new adapter on every load. Rewards are laid out in a grid two
     * columns wide, and the spinner is hidden on both the empty and the filled path.
     */
    private void onRewardsLoaded(ArrayList<RewardModel> value) {
        rewards = value;
        if (rewards.isEmpty()) {
            hideLoading();
            showEmptyError();
        } else {

            RewardsAdapter rewardAdapter = new RewardsAdapter(getActivity(), rewards);
            rewardsList.setHasFixedSize(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
            rewardsList.setLayoutManager(mLayoutManager);
            rewardsList.setItemAnimator(new DefaultItemAnimator());
            rewardsList.setAdapter(rewardAdapter);
            hideLoading();

        }
    }

    private void onRewardsLoadFailed(Exception e) {
        e.printStackTrace();
        hideLoading();
        showEmptyError();
    }

    /**
     * Runs only after the points have been deducted; the unused argument is that step's result. It
     * records transaction type 2 with the reward's points, then builds an order with status 1. The
     * order's uid comes from the user captured in onCreateView.
     */
    private void submitRedeem(RewardModel reward, String country, String payment_id, Void unused) {
        MainActivity mainActivity = (MainActivity) getActivity();
        String description = String.format(context.getResources().getString(R.string.gift_title), reward.getTitle(), reward.getAmount());
        mainActivity.saveTransaction(2, description, reward.getPoints());

        RedeemModel redeemItem = new RedeemModel();
        redeemItem.setOid(reward.getId());
        redeemItem.setCountry(country);
        redeemItem.setDescription(description);
        redeemItem.setAmount(reward.getAmount());
        redeemItem.setStatus(1);
        redeemItem.setPoints(reward.getPoints());
        redeemItem.setPayment_method(reward.getTitle());
        redeemItem.setPayment_address(payment_id);
        redeemItem.setName(rewardRepository.getAccount().getName());
        redeemItem.setUid(currentUser.getUid());
        rewardRepository.placeOrder(
                redeemItem,
                this::onRedeemSubmitted,
                e -> onRedeemWriteFailed(reward, description, e)
        );
    }

    /**
     * No refund happens here, since the deduction itself failed.
     */
    private void onPointsDeductFailed(Exception e) {
        onRedeemFinished(0);
        Log.w("Rewards", "Transaction failure.", e);
    }

    /**
     * Closes the gift sheet, shows the success sheet and a notification, then re-fetches user data
     * so the displayed balance drops.
     */
    private void onRedeemSubmitted(APIResult redeemResult) {
        onRedeemFinished(1);
        showNotification(context.getResources().getString(R.string.reward_request_title),
                context.getResources().getString(R.string.reward_request_body));
        refreshUserState();
    }

    /**
     * The refund runs asynchronously. The sheet closes and the failure toast shows without waiting
     * for it, and the balance is refreshed only if addPoints succeeds.
     */
    private void onRedeemWriteFailed(RewardModel reward, String description, Exception e) {
        Log.w("Rewards", "Error writing document", e);
        // The points were deducted before the order failed: they are given back.
        rewardRepository.addPoints(reward.getPoints(), description, 1, unused -> refreshUserState(),
                err -> Log.w("Rewards", "Refund failure.", err));
        onRedeemFinished(0);
    }

    /**
     * Clears the list and hides any earlier empty-state message before fetching, so a previous
     * error does not stay visible over new results.
     */
    private void loadRewards(String countryCode) {
        showLoading();
        rewards = new ArrayList<>();
        hideErrorView();
        rewardCatalog.fetchGiftsForCountry(
                countryCode,
                this::onRewardsLoaded,
                this::onRewardsLoadFailed
        );
    }

    /**
     * The button belongs to the current sheet, and each call to showGiftDialog creates a new,
     * enabled one. The order country comes from preferences and falls back to "XX" when none is
     * stored.
     */
    private void confirmRedeem(RewardModel reward, String payment_id) {
        // one request per sheet: a second tap would deduct the points again
        proceedButton.setEnabled(false);
        updateProgress();
        String country_code = PrefsHelper.getString(context, "countrycode", "XX");
        deductPointsAndRedeem(reward, country_code, payment_id);
    }

    /**
     * The steps are strictly ordered: the points are deducted first, and the order is placed only
     * from the deduction's success callback.
     */
    private void deductPointsAndRedeem(RewardModel reward, String countryCode, String paymentId) {
        rewardRepository.deductPoints(
                reward.getPoints(),
                unused -> submitRedeem(reward, countryCode, paymentId, unused),
                this::onPointsDeductFailed
        );
    }

    /**
     * Creates a new helper on each call, using the fragment's context.
     */
    private void showNotification(String title, String message) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.show(title, message);
    }


    public void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.startAnimation();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The initialized flag lets this body run once. It takes the context and root view from the
     * fragment and creates the API manager before setupHeader, which needs it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!initialized) {
            initialized = true;
            initialized = true;
            context = getActivity();
            rootView = getView();

            rewardRepository = new APIManager(context);

            // Header
            setupHeader();

            rewardsList = rootView.findViewById(R.id.dynamic_listview);
            TextView errorView = rootView.findViewById(R.id.errorView);

            loadingView = rootView.findViewById(R.id.progress_view);
            // The country picker is hidden, but its selected country code still decides which
            // catalog loads. This can differ from the preference-based country written into
            // orders.
            countryPicker = rootView.findViewById(R.id.ccp);
            countryPicker.setVisibility(View.GONE);



            // Loading.......//
            loadRewards(countryPicker.getSelectedCountryNameCode());


        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void hideErrorView() {
        TextView errorView = rootView.findViewById(R.id.errorView);
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The layout is inflated only while rootView is null, so a later call returns the same view.
     * The current user and the catalog repository are set here, before onActivityCreated uses
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
            FirebaseFirestore.getInstance();
            FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
            currentUser = mFirebaseAuth.getCurrentUser();
            rewardCatalog = new RewardRepository();
        }

        return rootView;
    }

    /**
     * Holds the same list object as the fragment's rewards field.
     */
    public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

        final ArrayList<RewardModel> items;

        RewardsAdapter(Context c, ArrayList<RewardModel> items) {
            this.items = items;
        }

        class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView image;
            final TextView title;
            final TextView coins;

            RewardViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                coins = itemView.findViewById(R.id.coins);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {


                // The reward opens only if the balance covers its cost. With a balance of 450, a
                // reward costing 500 shows the warning toast; at 500, the sheet opens.
                RewardModel reward = items.get(getAdapterPosition());
                int pointsRequired = reward.getPoints();
                int balance = rewardRepository.getAccount().getPoints();
                if (balance < pointsRequired) {
                    ToastHelper.warning(context, "Insufficient Coins",
                            Toast.LENGTH_SHORT).show();
                } else {
                    showGiftDialog(reward);
                }


            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return super.getItemId(i);
        }



        /**
         * The title shows the reward's amount, and the coin line formats its points through
         * x_pirate_coins.
         */
        @Override
        public void onBindViewHolder(RewardViewHolder holder, final int position) {

            TransactionModel transactionModel = new TransactionModel();

            final RewardModel reward = items.get(position);
            holder.title.setText(reward.getAmount());
            holder.coins.setText(String.format(context.getResources().getString(R.string.x_pirate_coins), String.valueOf(reward.getPoints())));

            Picasso.get().load(reward.getIcon()).placeholder(R.drawable.placeholder_square).into(holder.image);
        }

        /**
         * Inflates one grid cell per holder; the holder registers itself as the cell's click
         * listener.
         */
        @Override
        public RewardViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards, parent, false);

            return new RewardViewHolder(v);
        }
    }

}
