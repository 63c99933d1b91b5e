/*
 * Shows the splash layout and records in shared preferences whether this launch is a first run or
 * an upgrade. It schedules MainActivity to start after 3000 ms and then finishes itself. It also
 * copies the bundled database when no readable copy exists and opens it. The delayed runnable runs
 * on the main thread only after onCreate returns, so the synchronous copy always completes first
 * and uses up part of the three seconds.
 */
package com.welrevel.wordgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferences = getSharedPreferences(getString(R.string.sharedPreferences), Context.MODE_PRIVATE);

        checkFirstRun();

        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }, 3000);

        // Database copy operations
        final DatabaseHelper db = DatabaseHelper.getInstance(this);
        // createDataBase copies only when the file cannot be opened, and it turns a copy failure
        // into an Error that is not caught here.
        db.createDataBase();
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            // An open failure is only printed, and the splash still moves on to MainActivity.
            sqle.printStackTrace();
        }
    }

    /**
     * Examples: saved -1 sets firstrun true; saved 5 with current 5 sets it false; saved 5 with
     * current 6 sets it true; saved 6 with current 5 leaves it as it was. The current code is then
     * saved in every case except a failed lookup, which returns before any write.
     */
    private void checkFirstRun() {

        int currentVersionCode;
        try {
            // Get Current Version Code
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Get saved version code
        final int savedVersionCode = preferences.getInt("version_code", -1);

        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {
            preferences
                    .edit()
                    .putBoolean("firstrun", false)
                    .apply();
        } else if (savedVersionCode == -1) {
            // This is a new install, with no saved preferences
            preferences
                    .edit()
                    .putBoolean("firstrun", true)
                    .apply();
        } else if (currentVersionCode > savedVersionCode) {
            // This is an upgrade
            preferences
                    .edit()
                    .putBoolean("firstrun", true)
                    .apply();
        }

        // Update version in preferences
        preferences
                .edit()
                .putInt("version_code", currentVersionCode)
                .apply();
    }
}
