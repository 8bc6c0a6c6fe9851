/*
 * Shows the account profile: name, picture, animated points, email, payment method and user id. It
 * also has buttons for editing the email, choosing a payment method, copying the id, opening the
 * help pages and logging out. onCreateView inflates the layout once, creates APIManager and fills
 * every view from its account. Each of the two bottom-sheet dialogs sends an update through
 * APIManager and then fetches the user data again; on that result it dismisses the dialog and
 * redraws the views and listeners. The progressView field is shared: each dialog rebinds it to its
 * own spinner, and showLoading and hideLoading act on the spinner of whichever dialog opened last.
 */
package app.fragments;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixnozo.app.FAQActivity;
import com.ixnozo.app.MainActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import app.api.APIManager;
import utils.AnalyticsLogger;


public class ProfileFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View rootView = null;
    /**
     * Only onActivityCreated reads and sets this flag.
     */
    private boolean dataLoaded = false;

    private APIManager userRepository;
    /**
     * Not part of the fragment layout: it points to the spinner of whichever dialog was built
     * last, so showLoading needs a dialog to have been built first.
     */
    private CircularProgressView progressView;

    /**
     * Second step of an email update. Once the field write succeeds, the user data is fetched
     * again so the account read by updateProfileViews holds the new email. The email parameter
     * carries the field name "email" from submitEmail, and onEmailSaved puts that name in its
     * toast.
     */
    private void handleEmailUpdate(Dialog editProfileDialog,String email, Task result) {
        userRepository.fetchUserData(res -> onEmailSaved(editProfileDialog, email, res));
    }

    /**
     * Hides the spinner and shows the error message in a toast; the dialog is not dismissed here,
     * so it stays open.
     */
    private void onEmailUpdateError(Exception e) {
        hideLoading();
        AnalyticsLogger.showToast(e.getMessage(), context, 2);
    }

    /**
     * Sets every button's listener each time it runs, replacing earlier ones. It runs again after
     * each successful save, so the edit-email button hides as soon as the account has an email.
     */
    private void setupClickListeners() {
        TextView emailBtn = rootView.findViewById(R.id.edit_email);
        LinearLayout walletBtn = rootView.findViewById(R.id.layout_payment_method);
        TextView uuidBtn = rootView.findViewById(R.id.copy_uuid);
        LinearLayout h_faq = rootView.findViewById(R.id.layout_faq);
        LinearLayout h_terms = rootView.findViewById(R.id.layout_terms);
        LinearLayout h_privacy = rootView.findViewById(R.id.layout_privacy);
        LinearLayout btn_logout = rootView.findViewById(R.id.layout_logout);

        emailBtn.setOnClickListener(this::onEditEmailClicked);
        walletBtn.setOnClickListener(this::onPaymentClicked);
        uuidBtn.setOnClickListener(this::onCopyUuidClicked);
        h_faq.setOnClickListener(this::onFaqClicked);
        h_terms.setOnClickListener(this::onTermsClicked);
        h_privacy.setOnClickListener(this::onPrivacyClicked);
        btn_logout.setOnClickListener(this::onLogoutClicked);

        // TextUtils.isEmpty treats null and "" alike, so either one shows the edit-email button.
        if (!TextUtils.isEmpty(userRepository.getAccount().getEmail())) {
            emailBtn.setVisibility(View.GONE);
        } else {
            emailBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each value falls back to fixed text when it is null or empty: "email not linked", "Not
     * Selected" or "-". The payment line formats the method and the address, both upper-cased,
     * into R.string.payment_method_address. The version line formats the fixed string "100015"
     * into R.string.app_version.
     */
    private void updateProfileViews() {
        TextView emailView = rootView.findViewById(R.id.user_email);
        TextView paymentView = rootView.findViewById(R.id.payment_method);
        TextView userIdView = rootView.findViewById(R.id.user_id);
        TextView versionView = rootView.findViewById(R.id.version);

        if (!TextUtils.isEmpty(userRepository.getAccount().getEmail())) {
            emailView.setText(userRepository.getAccount().getEmail());
        } else {
            emailView.setText("email not linked");
        }

        if (!TextUtils.isEmpty(userRepository.getAccount().getPaymentMethod())) {
            paymentView.setText(String.format(context.getResources().getString(R.string.payment_method_address), userRepository.getAccount().getPaymentMethod().toUpperCase(), userRepository.getAccount().getPaymentAddress().toUpperCase()));
        } else {
            paymentView.setText("Not Selected");
        }

        if (!TextUtils.isEmpty(userRepository.getAccount().getUserId())) {
            userIdView.setText(userRepository.getAccount().getUserId().toUpperCase());
        } else {
            userIdView.setText("-");
        }

        versionView.setText(String.format(context.getResources().getString(R.string.app_version), "100015"));
    }

    /**
     * Counts from 0 to the account's points over 1500 ms and writes each step through
     * onPointsAnimated.
     */
    private void animatePoints() {
        ValueAnimator animator = ValueAnimator.ofInt(0, userRepository.getAccount().getPoints());
        animator.setDuration(1500);
        animator.addUpdateListener(this::onPointsAnimated);
        animator.start();
    }

    /**
     * Shows the dialog's spinner, then writes the method and address. Success leads to
     * onPaymentSubmitted, which fetches the user data again before the dialog closes.
     */
    private void submitPaymentMethod(Dialog dialog, String type, String address) {
        showLoading();
        userRepository.updatePaymentMethod(
                type,
                address,
                result -> onPaymentSubmitted(dialog, result),
                error -> onPaymentError(error)
        );
    }

    /**
     * field is always "email" here, since onEmailSaveClicked is the only caller.
     */
    private void submitEmail(Dialog dialog, String field, String value) {
        showLoading();
        userRepository.updateUserField(field, value,
                result -> handleEmailUpdate(dialog, field, result),
                error -> onEmailUpdateError(error));
    }

    /**
     * Builds the email bottom sheet and points progressView at its spinner, which the save
     * button's path relies on when it calls showLoading.
     */
    private void showEditProfileDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_edit_profile);

        // Overwrites the shared spinner reference with the spinner of this dialog.
        progressView = dialog.findViewById(R.id.progress_view);
        final TextView errorMsg = dialog.findViewById(R.id.error);
        final EditText editString = dialog.findViewById(R.id.edit_email);
        final LinearLayout btnSave = dialog.findViewById(R.id.button_save);

        if(btnSave!=null){
            btnSave.setOnClickListener(v->onEmailSaveClicked(editString,dialog,errorMsg,v));
        }

        // The dialog is built either way but shown only when isAdded() returns true.
        if (!isAdded()) return;
        dialog.show();
    }

    /**
     * Builds the payment bottom sheet and preselects the account's current method with its address
     * filled in. The radio group is wired to switch which input and the save button are shown.
     * With no stored method, no button is checked and the code leaves the visibility of the inputs
     * and the save button untouched.
     */
    private void showPaymentDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_payment_method);

        progressView = dialog.findViewById(R.id.progress_view);
        final LinearLayout btnSave = dialog.findViewById(R.id.button_save);
        final LinearLayout btnCancel = dialog.findViewById(R.id.button_close);
        final RadioGroup radioGroup = dialog.findViewById(R.id.payment_method);
        final RadioButton btnPaytm = dialog.findViewById(R.id.paytm);
        final RadioButton btnPaypal = dialog.findViewById(R.id.paypal);
        final LinearLayout layoutPaytm = dialog.findViewById(R.id.layout_paytm);
        final LinearLayout layoutPaypal = dialog.findViewById(R.id.layout_paypal);
        final EditText editPaytm = dialog.findViewById(R.id.edit_paytm);
        final EditText editPaypal = dialog.findViewById(R.id.edit_paypal);

        // contentEquals compares exact, case-sensitive text, so only the upper-case stored values
        // preselect a button.
        if (userRepository.getAccount().getPaymentMethod() != null && userRepository.getAccount().getPaymentMethod().contentEquals("PAYTM")) {
            btnPaytm.setChecked(true);
            layoutPaytm.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            layoutPaypal.setVisibility(View.GONE);
            editPaytm.setText(userRepository.getAccount().getPaymentAddress());
        } else if (userRepository.getAccount().getPaymentMethod() != null && userRepository.getAccount().getPaymentMethod().contentEquals("PAYPAL")) {
            btnPaypal.setChecked(true);
            layoutPaypal.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            layoutPaytm.setVisibility(View.GONE);
            editPaypal.setText(userRepository.getAccount().getPaymentAddress());
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onPaymentMethodChanged(layoutPaytm,btnSave,layoutPaypal,group,checkedId));
        if (btnSave != null)
            btnSave.setOnClickListener((v) -> onPaymentSaveClicked(radioGroup,dialog,editPaytm,editPaypal,v));
        if (btnCancel != null)
            btnCancel.setOnClickListener((v) -> dismissDialog(dialog, v));

        if (!isAdded()) return;
        dialog.show();
    }

    /**
     * An empty name shows "Guest" and a failed image load shows R.drawable.avtar. The close button
     * pops the back stack, and the points count-up starts last.
     */
    private void loadProfileHeader() {
        TextView nameView = rootView.findViewById(R.id.user_name);
        ImageView avatarView = rootView.findViewById(R.id.profile_pic);

        nameView.setText(!userRepository.getAccount().getName().isEmpty()
                ? userRepository.getAccount().getName()
                : "Guest");

        Picasso.get()
                .load(userRepository.getAccount().getProfilePic())
                .error(R.drawable.avtar)
                .into(avatarView);

        rootView.findViewById(R.id.button_close)
                .setOnClickListener(this::onCloseClicked);

        animatePoints();
    }

    /**
     * Empty text does nothing. Non-empty text that fails AnalyticsLogger.isValidEmail shows
     * "Invalid Email" in the dialog, and valid text is sent as the "email" field.
     */
    private void onEmailSaveClicked(EditText editString,BottomSheetDialog dialog,TextView errorMsg,View v) {
        String strText = editString.getText().toString();
        if (!strText.isEmpty()) {
            if (AnalyticsLogger.isValidEmail(strText))
                submitEmail(dialog, "email", strText);
            else
                errorMsg.setText("Invalid Email");
        }
    }

    /**
     * Static because it uses only its arguments. Picking either radio button shows its input and
     * the save button and hides the other input; any other id changes nothing.
     */
    private static void onPaymentMethodChanged(LinearLayout layoutPaytm, LinearLayout btnSave, LinearLayout layoutPaypal, RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.paytm:
                layoutPaytm.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                layoutPaypal.setVisibility(View.GONE);
                break;
            case R.id.paypal:
                layoutPaypal.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                layoutPaytm.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Any state other than R.id.paytm being checked, including no selection, submits "PAYPAL" with
     * that field's text. The address is sent without any check, even when it is empty.
     */
    private void onPaymentSaveClicked(RadioGroup radioGroup,BottomSheetDialog dialog, EditText editPaytm,EditText editPaypal, View v) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.paytm) {
            submitPaymentMethod(dialog, "PAYTM", editPaytm.getText().toString());
        } else {
            submitPaymentMethod(dialog, "PAYPAL", editPaypal.getText().toString());
        }
    }

    /**
     * Static because it only dismisses the dialog; the view argument matches the click-listener
     * signature.
     */
    private static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Casts the host to MainActivity, as the terms, privacy and logout handlers also do.
     */
    private void onCloseClicked(View v) {
        ((MainActivity) context).popBackStackSafely();
    }

    private void onEditEmailClicked(View v) {
        showEditProfileDialog();
    }

    private void onPaymentClicked(View v) {
        showPaymentDialog();
    }

    /**
     * The copy is skipped if the clipboard service is null; the toast is shown in both cases.
     */
    private void onCopyUuidClicked(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("granny_uid", userRepository.getAccount().getUserId());
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        AnalyticsLogger.showToast("Pirate ID Copied", context, 1);
    }

    private void onFaqClicked(View v) {
        Intent intent = new Intent(context, FAQActivity.class);
        startActivity(intent);
    }

    /**
     * Terms and privacy open the same TermsFragment, told apart only by the "linkTo" argument, and
     * both use the tag "FragmentTerms".
     */
    private void onTermsClicked(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("linkTo", "Terms & Conditions");
        Fragment f = new TermsFragment();
        f.setArguments(bundle);
        ((MainActivity) context).showFragment(f, "FragmentTerms");
    }

    private void onPrivacyClicked(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("linkTo", "Privacy Policy");
        Fragment f = new TermsFragment();
        f.setArguments(bundle);
        ((MainActivity) context).showFragment(f, "FragmentTerms");
    }

    private void onLogoutClicked(View v) {
        ((MainActivity) context).restartApp();
    }

    private void onPointsAnimated(ValueAnimator valueAnimator) {
        TextView pointsView = rootView.findViewById(R.id.user_points);
        pointsView.setText(valueAnimator.getAnimatedValue().toString());
    }

    /**
     * Last step of a payment save: it hides the spinner, closes the dialog, redraws the payment
     * text and sets the button listeners again.
     */
    private void onPaymentRefreshed(Dialog dialog,Task result) {
        hideLoading();
        dialog.dismiss();
        updateProfileViews();
        setupClickListeners();
    }

    /**
     * The write's own result is not used; the user data is fetched again so that the redraw reads
     * the stored method.
     */
    private void onPaymentSubmitted(Dialog dialog,Task result) {
        userRepository.fetchUserData(res -> onPaymentRefreshed(dialog, res));
    }

    private void onPaymentError(Exception e) {
        hideLoading();
        AnalyticsLogger.showToast(e.getMessage(), context, 2);
    }

    /**
     * Formats the field name, always "email" here, into R.string.profile_data_saved for the toast.
     */
    private void onEmailSaved(Dialog dialog,String field,Task result) {
        hideLoading();
        dialog.dismiss();
        updateProfileViews();
        setupClickListeners();
        AnalyticsLogger.showToast(String.format(context.getResources().getString(R.string.profile_data_saved), field), context, 1);
    }

    /**
     * Restarts the spinner's animation whether or not it is already showing; only a GONE spinner
     * is made visible first. progressView must have been set by one of the dialogs.
     */
    public void showLoading() {
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        } else {
            progressView.startAnimation();
        }
    }

    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once per instance. On the first creation, rootView is taken from getView().
        if (savedInstanceState == null && !dataLoaded) {
            dataLoaded = true;
            rootView = getView();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept between calls, so the layout is inflated once per instance and returned
        // again later; the account views are still refilled on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        }

        // context and userRepository are set before the views are filled, since every helper below
        // reads the account through userRepository. A new APIManager is created on each call.
        context = getContext();
        userRepository = new APIManager(context);

        loadProfileHeader();
        updateProfileViews();
        setupClickListeners();

        return rootView;
    }
}
