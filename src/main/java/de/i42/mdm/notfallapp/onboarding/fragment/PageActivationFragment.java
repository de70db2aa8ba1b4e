/*
 * Drives the activation step of onboarding in one of two modes, chosen by the pin-input flag of
 * OnBoardingConfig: a text field submitted with the keyboard's Done action, or an unlock button
 * that uses a key supplied by the subclass. Both paths disable the inputs, show the progress bar
 * and hand the key to validateActivationCode, which checks connectivity, stores the key in
 * Preferences and calls the subclass's Authenticator. The outcome comes back through the
 * AuthenticatorListener callbacks: success moves on to PermissionActivity, failure reports the
 * error and re-enables the inputs.
 */
package de.i42.mdm.notfallapp.onboarding.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.authenticator.definition.Authenticator;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorListener;
import de.i42.mdm.notfallapp.core.ui.Button;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.onboarding.R;
import de.i42.mdm.notfallapp.onboarding.activity.PermissionActivity;
import de.i42.mdm.notfallapp.onboarding.ui.OnboardingTextTextView;
import de.i42.mdm.notfallapp.onboarding.util.OnBoardingConfig;

public abstract class PageActivationFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, AuthenticatorListener {

    EditText inputField;
    Button unlockButton;
    OnboardingTextTextView activationText;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_page_activation, container, false);
        inputField = (EditText) layout.findViewById(R.id.fragment_onboarding_activation_input);
        unlockButton = (Button) layout.findViewById(R.id.fragment_onboarding_activation_unlock);
        activationText = (OnboardingTextTextView) layout.findViewById(R.id.fragment_onboarding_activation_text);
        progressBar = (ProgressBar) layout.findViewById(R.id.fragment_onboarding_activation_probgressbar);

        OnBoardingConfig.getInstance(getActivity());
        // In pin mode only the field is shown and wired to editor actions; otherwise the field is
        // hidden, the button gets click handling and the default activation text replaces the
        // layout's text.
        if (hasPinActivation()) {
            unlockButton.setVisibility(View.GONE);
            inputField.setOnEditorActionListener(this);
        } else {
            inputField.setVisibility(View.GONE);
            unlockButton.setOnClickListener(this);
            activationText.setText(getActivity().getString(R.string.default_onboarding_activation_text));
        }
        return layout;
    }

    @Override
    public void onClick(View view) {
        // Of the views set up in onCreateView, only unlockButton is registered for clicks, so in
        // practice the else branch runs.
        if (view == inputField) {
            onInputFiledClicked();
        } else {
            onUnlockButtonClicked();
        }
    }

    // Listener for InputField editor actions
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view == inputField) {
            // Consumes only Done from inputField and then hides the keyboard; any other action or
            // view returns false so default handling still applies.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onInputFiledClicked();
                hideSoftKeyboard(inputField);
                return true;
            }
        }
        return false;
    }

    // Listener for InputField click events
    void onInputFiledClicked() {
        Log.d("OnBoarding", "Input Field Clicked");
        // Inputs are disabled first so a second submit cannot start another authentication while
        // one is pending; they come back on failure or when offline.
        disableInputs();
        progressBar.setVisibility(View.VISIBLE);
        validateActivationCode(inputField.getText().toString());
    }

    // Listener for UnlockButton click events
    void onUnlockButtonClicked() {
        Log.d("OnBoarding", "Unlock Button Clicked");
        disableInputs();
        progressBar.setVisibility(View.VISIBLE);
        GlobalConfig.getInstance(getActivity()).getRegisterKey();
        // In button mode the key comes from the subclass, not from the text field.
        validateActivationCode(getActivationKey());
    }

    void hideSoftKeyboard(View view) {
        // getActivity() is null once the fragment is detached, which would throw here; the catch
        // turns that into a log line.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch(NullPointerException e) {
           Log.d("OnBoarding", "Cannot hide soft keyboard: " + e.getLocalizedMessage());
        }
    }

    void enableInputs() {
        // Posted through runOnUiThread so authenticator callbacks may call it from any thread; on
        // the UI thread it runs at once.
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    inputField.setEnabled(true);
                    unlockButton.setEnabled(true);
                }
            }
        );
    }

    void disableInputs() {
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    inputField.setEnabled(false);
                    unlockButton.setEnabled(false);
                }
            }
        );
    }

    void validateActivationCode(String activationKey) {

        // Offline, validation stops before touching Preferences or the authenticator: an error
        // dialog is shown and the inputs and progress bar are reset.
        if(!ConnectivityHelper.isOnline(getActivity())) {
            showAlertDialog(getString(R.string.error_header), getString(R.string.error_no_internet));
            enableInputs();
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The key is written under the pin-code preference id before authenticate() is called; the
        // result arrives via onAuthenticationSuccess or onAuthenticationFail.
        Preferences.set(GlobalConfig.getInstance(getActivity()).getPrefPinCodeId(), activationKey, getActivity());
        getAuthenticator().authenticate();
    }

    protected void startPermissionActivity() {
        Intent intent = new Intent(getActivity(), PermissionActivity.class);
        getActivity().startActivity(intent);
        // Finishing the host activity after starting PermissionActivity drops the activation page
        // from the back stack.
        getActivity().finish();
    }


    void showAlertDialog(final String title, final String message) {
        // Built on the UI thread so authentication callbacks can call it; the OK button only
        // dismisses the dialog.
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,final int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        );
    }

    boolean hasPinActivation() {
        return OnBoardingConfig.getInstance(getActivity()).hasOnBoardingWithPinInput();
    }

    protected abstract String getActivationKey();

    protected abstract String getRegisterUrlString();

    @Override
    public void onAuthenticationSuccess() {
        startPermissionActivity();
    }

    @Override
    public void onAuthenticationFail(Exception e) {
        // In pin mode the field is coloured red, given an error border and a shake animation; in
        // button mode only the dialog appears.
        if (hasPinActivation()) {
            inputField.setTextColor(getResources().getColor(R.color.colorEmerencyRed));
            inputField.setBackground(getResources().getDrawable(R.drawable.border_error));

            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            inputField.setAnimation(shake);
            SystemClock.sleep(500);
        }
        showAlertDialog(getString(R.string.error_header), e.getLocalizedMessage());
        enableInputs();
        // Unlike the offline path, which uses GONE, the bar is made INVISIBLE here and keeps its
        // layout space.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Supplies the authenticator called by validateActivationCode; the page leaves its waiting
     * state only when that authenticator calls one of this fragment's listener methods.
     */
    protected abstract Authenticator getAuthenticator();
}
