/*
 * Checks a remote service once for a newer app version and, when the reply asks for it, promotes
 * another app. Creating the single instance through getInstance builds a Retrofit client and
 * enqueues the version request. The base URL comes from the app's preferences, and the reply is
 * handled on the main thread. A server version above the installed one posts a notification and
 * shows an update dialog. A promote flag of "1" shows a promotion dialog unless that app was
 * already accepted or the "firstrun" flag is set. The stored context and preferences are shared by
 * the request callback and both dialogs.
 */
package com.welrevel.wordgame;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateChecker {
    /**
     * Holds the one instance; it keeps the context from the first getInstance call for every later
     * dialog and notification.
     */
    private static UpdateChecker instance;
    private Context context;
    /**
     * Server version string taken from the last successful reply; null until one arrives.
     */
    private String new_version;
    /**
     * Opened once under the name from R.string.sharedPreferences. It is read for "update_url",
     * "firstrun" and the per-app "checked for" flags, and written by the promotion dialog.
     */
    private final SharedPreferences preferences;

    private UpdateChecker(Context context)
    {
        this.context = context;
        preferences = context.getSharedPreferences(context.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);


        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();


        // NONE makes the logging interceptor write nothing, so the Log.d calls in onResponse are
        // the only trace of the reply.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        // Passes each request on unchanged.
        builder.addInterceptor(chain -> chain.proceed(chain.request()));
        builder.addInterceptor(loggingInterceptor);
        // A stored "update_url" replaces the default. Retrofit.Builder.baseUrl throws
        // IllegalArgumentException when the URL's path does not end in "/", so a stored value must
        // keep the trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(preferences.getString("update_url", "https://updates.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                // Answers come on the main thread, which the dialogs need, on any host.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Call<ResponseBody> call = apiInterface.getVersion();
        // enqueue returns at once, so the constructor and getInstance finish before any reply
        // arrives; the request is sent only when the single instance is first created.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Non-2xx replies are dropped and onFailure does nothing, so a failed check shows
                // nothing and is not retried.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String string = response.body().string();
                        Log.d("response string.....", string);
                        JSONObject json = new JSONObject(string);
                        Log.d("response json.....", json.toString());
                        // The JSON keys come from string resources. A missing key throws
                        // JSONException, which ends handling here, so the promotion part is
                        // skipped as well.
                        new_version = json.getString(context.getString(R.string.query_current_version));
                        // versionCode throws NumberFormatException on a part that is not a plain
                        // integer, and that exception is not one of those caught below.
                        int new_version_code = versionCode(new_version);
                        // Both sides are compared part by part, e.g. installed "1.10" gives
                        // 1010000 and server "2.0" gives 2000000, which triggers the update prompt.
                        if(isVersionNumberLessThan(new_version_code))
                            notifyForUpdate();
                        // Only the exact string "1" turns promotion on.
                        if(json.getString(context.getString(R.string.query_promote)).equals("1")) {
                            String app_name = json.getString(context.getString(R.string.query_new_app_name));
                            // Per-app flag, set only by the promotion dialog's Download Now.
                            // Cancel leaves it false, so the dialog comes back on the next check.
                            boolean isPromoted = preferences.getBoolean("checked for " + app_name, false);
                            // A true "firstrun" flag suppresses the promotion; when unset it
                            // counts as false.
                            boolean isFirstRun = preferences.getBoolean("firstrun", false);
                            if (!isPromoted && !isFirstRun) {
                                String app_desc = json.getString(context.getString(R.string.query_new_app_description));
                                String app_url = json.getString(context.getString(R.string.query_new_app_url));
                                String app_icon = json.getString(context.getString(R.string.query_new_app_icon_url));
                                showDialog(app_name, app_desc, app_url, app_icon);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Not synchronized; calls after the first ignore their context argument and return the
     * existing instance. The first context must be able to show dialogs, such as an Activity,
     * because the reply opens AlertDialogs with it.
     */
    public static UpdateChecker getInstance(Context context)
    {
        if (instance == null){
            instance = new UpdateChecker(context);
        }
        return instance;
    }
    /**
     * Falls back to "1.0" (1000000) when the own package info cannot be read.
     */
    private boolean isVersionNumberLessThan(int new_version_code)
    {
        boolean isLessThan = false;
        String version = "1.0";
        try {
            // Get current version name
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
           version =  info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int app_version_own = versionCode(version);
        // Strictly less: equal versions give false, so no prompt appears when the installed and
        // server versions match.
        if(app_version_own < new_version_code)
        {
            isLessThan = true;
        }

        return isLessThan;

    }
    /**
     * Up to three dot-separated parts of below 1000 each, so "1.10" stays above "1.9".
     */
    private static int versionCode(String version)
    {
        // The regex escape makes the split use a literal dot.
        String[] parts = version.split("\\.");
        int code = 0;
        for (int i = 0; i < 3; i++) {
            code = code * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return code;
    }
    private void notifyForUpdate()
    {
        String NOTIFICATION_CHANNEL_ID = "WordSearch";
        // Points at the installed package's own store page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s",context.getPackageName())));

        // Using the current time as the request code keeps each PendingIntent distinct rather than
        // reusing an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.update_message))
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 replaces any notification already posted with id 0 instead of adding a
        // second one.
        mNotifyMgr.notify(0, notificationBuilder.build());

        // The dialog appears in addition to the notification and uses the stored context.
        showDialog();
    }
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.update_title));
        builder.setMessage(context.getString(R.string.update_message));
        // Not cancelable: back presses and outside taps do not close it, only the two buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton("Download Now", (dialog, which) -> {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s",context.getPackageName())));
                // ActivityNotFoundException is thrown when no installed app handles the market
                // scheme; it is caught and a short toast is shown.
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(
                "Cancel",
                (dialog, id) -> dialog.dismiss());
        if (context != null) {
            builder.show();
        }
    }

    private void showDialog(String app_name, String app_desc, String app_url, String app_icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog itself hosts the view.
        View dialogView = inflater.inflate(R.layout.dialog_promotion, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView tvTitle,tvMessage;
        ImageView ivIcon;
        tvTitle = dialogView.findViewById(R.id.alert_promo_title);
        ivIcon = dialogView.findViewById(R.id.alert_promo_image);
        tvMessage = dialogView.findViewById(R.id.alert_promo_message);

        tvTitle.setText(app_name);
        tvMessage.setText(app_desc);
        // Picasso loads the icon asynchronously and scales it to fit 200 by 200 pixels without
        // cropping, so the dialog can appear before the image arrives.
        Picasso.get().load(app_icon).resize(200,200).centerInside().into(ivIcon);
        builder.setPositiveButton("Download Now", (dialog, which) -> {
            // The flag is saved before the launch attempt, so the promotion is not shown again
            // even when no app can open app_url.
            preferences.edit().putBoolean("checked for " + app_name , true).apply();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url));
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(
                "Cancel",
                (dialog, id) -> dialog.dismiss());
        if (context != null) {
            builder.show();
        }
    }


}
