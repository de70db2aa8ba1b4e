/*
 * Login screen for the archive backend. A click checks connectivity, reads and trims both fields,
 * rejects empty input, then sends a LoginRequest through Api. On success the token goes to
 * LoginManager and the activity closes; on failure a dialog is shown. The button is disabled while
 * a request is pending and enabled again on every exit path, and UI changes go through
 * runOnUiThread because the callbacks may arrive on another thread.
 */
package de.i42.mdm.notfallapp.archive.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.api.LoginRequest;
import de.i42.mdm.notfallapp.archive.api.LoginResponse;
import de.i42.mdm.notfallapp.archive.ui.ButtonLogin;
import de.i42.mdm.notfallapp.archive.ui.LoginEditText;
import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;
import de.i42.mdm.notfallapp.archive.util.LoginManager;
import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;

/**
 * Activity which shows the login screen for TPA.
 */
public class LoginActivity extends BaseModalImageActivity {

    /**
     * Views looked up in onCreate; the handlers below use them.
     */
    LoginEditText usernameEditText;
    LoginEditText passwordEditText;
    ButtonLogin loginButton;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.usernameEditText = (LoginEditText) findViewById(R.id.login_edittext_username);
        this.passwordEditText = (LoginEditText) findViewById(R.id.login_edittetx_passowrd);
        this.loginButton = (ButtonLogin) findViewById(R.id.login_button_login);
        this.progressBar = (ProgressBar) findViewById(R.id.login_progressbar);
        // Tints the indeterminate spinner white.
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorWhite),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns before disabling the button when offline, so no re-enable is needed on that path.
     */
    public void onLoginClick(View view) {
        // local check of internet connectivity
        if (!ConnectivityHelper.isOnline(this)) {
            String title = getString(R.string.no_internet_connection_title);
            String message = getString(R.string.no_internet_connection_message);
            showErrorMessage(title, message);
            return;
        }
        // Disabled before validation; each later exit path, the empty-field check and both
        // callbacks, enables it again.
        disableLoginButton();
        // Trimming applies to both fields, so whitespace-only input counts as empty, and leading
        // or trailing spaces are cut from the password as well.
        String username = this.usernameEditText.getText().toString().trim();
        String password = this.passwordEditText.getText().toString().trim();

        // validate no field is empty
        if (username.isEmpty() || password.isEmpty()) {
            String title = getString(R.string.login_failed_title);
            String message = getString(R.string.login_failed_message);
            showErrorMessage(title, message);
            enableLoginButton();
            return;
        }

        showProgressBar();

        String endpoint = ArchiveConfig.getInstance(this).getTpaLoginUrl();
        // The LoginResponse wraps the listener, so onFinish runs only when the response's own
        // handling keeps success true.
        new Api().execute(new LoginRequest(username, password, endpoint), new LoginResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                LoginResponse loginResponse = (LoginResponse) apiResponse;
                Log.d(ArchiveConfig.TAG, "Login successful.");
                // The token is stored before the activity finishes, so the next screen already
                // sees the user as logged in.
                LoginManager.getInstance().setLoggedInWithToken(loginResponse.getToken(), LoginActivity.this);
                hideProgressBar();
                enableLoginButton();
                finish();
            }

            @Override
            public void onFail(Exception e) {
                Log.d(ArchiveConfig.TAG, "Error while trying to login: " + e.getMessage());
                hideProgressBar();
                // The dialog needs the UI thread; the other calls in this callback post their own
                // work there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = getString(R.string.login_failed_title);
                        String message = getString(R.string.login_failed_message);
                        showErrorMessage(title, message);
                    }
                });
                enableLoginButton();
            }
        }));
    }

    /**
     * These helpers post to the UI thread, so they work from the click handler and from API
     * callbacks alike.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void enableLoginButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(true);
            }
        });
    }

    private void disableLoginButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(false);
            }
        });
    }

    /**
     * Builds and shows a dialog, so callers must be on the UI thread: the click handler already
     * is, and onFail posts the call.
     */
    private void showErrorMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(title).setMessage(message);
        // The OK button has an empty handler, so pressing it only closes the dialog.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
