/*
 * Screen offering an app update. onCreate stops the update service, reads the "downloadUrl" extra
 * and wires two buttons: "update" hands the link to whatever app handles ACTION_VIEW and closes,
 * "not now" only closes. A class-wide flag, guarded by the class lock, is set at the end of
 * onCreate and cleared in onDestroy, so isRunning reports whether an instance is alive.
 */
package su.nornetia.meeting.util.appUpdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import su.nornetia.meeting.R;

public class UpdateAppActivity extends Activity {
    private static boolean isRunningInternal = false;

    private String downloadUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the background check service once this screen is up.
        UpdateAppService.stop(this);
        setContentView(R.layout.update_app_screen);
        downloadUrl = getIntent().getStringExtra("downloadUrl");

        findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(downloadUrl);
                finish();
            }
        });
        findViewById(R.id.not_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set last, after the layout and listeners are in place.
        setIsRunning(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setIsRunning(false);
    }

    public static synchronized boolean isRunning() {
        return isRunningInternal;
    }

    private static synchronized void setIsRunning(boolean isRunning) {
        isRunningInternal = isRunning;
    }

    private void openUrl(String downloadUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
    }
}
