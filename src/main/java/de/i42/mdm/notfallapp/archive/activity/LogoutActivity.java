/*
 * Screen that logs the user out while showing a tinted spinner. On each resume it sends a
 * LogoutRequest with the stored token; success and failure alike delete the local token and
 * insurant data, wait one second, then close the activity, so the device ends up logged out even
 * if the server call fails.
 */
package de.i42.mdm.notfallapp.archive.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.archive.api.LogoutRequest;
import de.i42.mdm.notfallapp.archive.api.LogoutResponse;
import de.i42.mdm.notfallapp.archive.model.InsurantDataFetcher;
import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;
import de.i42.mdm.notfallapp.archive.util.LoginManager;

/**
 * Activity which logs out the user from TPA.
 */
public class LogoutActivity extends AppCompatActivity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        // Spinner tinted with the accent color; it stays visible until finish.
        this.progressBar = (ProgressBar) findViewById(R.id.logout_progressbar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onResume() {
        // The request is sent on every resume, not only on the first creation.
        super.onResume();
        String token = LoginManager.getInstance().getLoginToken(LogoutActivity.this);
        String endpoint = ArchiveConfig.getInstance(this).getTpaLogoutUrl();
        new Api().execute(new LogoutRequest(token, endpoint), new LogoutResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                // Local data is cleared whatever the server replied, here and in onFail.
                clearData();
                try {
                    // Waits one second before finish, blocking the thread that delivered the
                    // callback.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFail(Exception e) {
                clearData();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                finish();
            }
        }));
    }

    /**
     * Deletes the stored login token first, then the cached insurant data, both through their
     * singletons.
     */
    private void clearData() {
        LoginManager.getInstance().deleteLoginToken(LogoutActivity.this);
        InsurantDataFetcher.getInstance().clearInsurantData(LogoutActivity.this);
    }
}
