/*
 * Acts as the launch screen: it resets stored login flags when the installed version code differs
 * from the saved one, then checks the store version on a background thread before routing the user
 * onward. BackgroundThread fills storeVersion and deviceVersion and posts an empty message to
 * DeviceVersionCheckHandler, which forwards it to handleMessage only while the activity is still
 * reachable. handleMessage either offers an update dialog or goes straight to LoginActivity or
 * PERMISSION_MELVIRO, depending on the "qqook_permission" preference. Every startActivity here is
 * followed by finish(), so the activity closes on each route it takes.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Window;

import com.melviro.yespp.R;
import com.melviro.yespp.common.utils.MarketVersionChecker;
import com.melviro.yespp.common.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class IntroActivity extends AppCompatActivity {

    Handler myHandler = new Handler();
    private BackgroundThread mBackgroundThread;
    SharedPreferences pref;
    private ProgressDialog pDialog;
    /**
     * Written by BackgroundThread before it sends its message, then read in handleMessage.
     * handleMessage treats a null storeVersion as no update being available.
     */
    String storeVersion;
    String deviceVersion;


    /**
     * Holds the activity only weakly, so a message that arrives after the activity has been
     * collected is dropped instead of keeping the activity alive.
     */
    private static class DeviceVersionCheckHandler extends Handler {
        private final WeakReference<IntroActivity> activityWeakReference;

        public DeviceVersionCheckHandler(IntroActivity activity) {
            activityWeakReference = new WeakReference<IntroActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IntroActivity activity = activityWeakReference.get();

            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs the store lookup and the package lookup off the main thread. If the package lookup
     * fails, deviceVersion stays null and the message is still sent.
     */
    public class BackgroundThread extends Thread {
        @Override
        public void run() {
            storeVersion = MarketVersionChecker.getMarketVersion(getPackageName());
            try {
                deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            deviceVersionCheckHandler.sendMessage(
                    deviceVersionCheckHandler.obtainMessage());
        }
    }

    /**
     * Created during field initialisation, so the Handler binds to the looper of the thread that
     * constructs the activity, which is the main thread. That lets handleMessage show dialogs and
     * start activities.
     */
    private final DeviceVersionCheckHandler deviceVersionCheckHandler =
            new DeviceVersionCheckHandler(this);


    private void handleMessage(Message msg) {


        // A stored "Y" under "ver" plus the store version means the user already declined that
        // exact version, so the prompt is skipped. For example, declining 1.2.0 stores "ver1.2.0"
        // = "Y", and later launches skip the prompt until the store reports another version. A
        // null storeVersion gives the key "vernull".
        if (pref.getString("ver" + storeVersion, "").equals("Y")) {
            Intent sartintent;
            // Users whose "qqook_permission" is "Y" go to login. Everyone else goes to the
            // permission screen with the extra req=intro.
            if (pref.getString("qqook_permission", "").equals("Y"))
                sartintent = new Intent(IntroActivity.this, LoginActivity.class);
            else {
                sartintent = new Intent(IntroActivity.this, PERMISSION_MELVIRO.class);
                sartintent.putExtra("req", "intro");
            }

            startActivity(sartintent);
            finish();

        } else {
            // Prompts only when a store version is known and isNewer reports it ahead of the
            // installed one. The expression "" + deviceVersion turns a null name into the text
            // "null" rather than passing null.
            if (storeVersion != null && MarketVersionChecker.isNewer(storeVersion, "" + deviceVersion)) {
                // Saves the installed version name under "currentver" before the dialog appears.
                Utils.setAppPreferences(this, "YESPP_Data","currentver", deviceVersion);

                // ContextThemeWrapper gives the dialog the light device-default theme regardless
                // of the activity's own theme.
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(
                                        IntroActivity.this,
                                        android.R.style.Theme_DeviceDefault_Light));

                alertDialogBuilder.setTitle("버전 업데이트");
                alertDialogBuilder
                        .setMessage("새로운 버전이 있습니다. " + "(현재버전 : v" + deviceVersion + " )" + "\n보다 나은 사용을 위해 업데이트 해 주세요." )
                        .setPositiveButton("v" + storeVersion + " 업데이트 바로가기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {
                                Intent recUrl = new Intent(IntroActivity.this, UpdateGo.class);
                                recUrl.putExtra("recUrl", "http://www.vendor.example/pplight/" + getString(R.string.app_string) + ".html");
                                recUrl.putExtra("shareMessage", "어플이 업데이트 되었음을 알려드립니다.\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                                recUrl.putExtra("cancelEvent", "1");

                                startActivity(recUrl);

                                finish();
                            }
                        })
                        .setNegativeButton("아니오.", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {


                                // Recording the decline under the offered version is what lets the
                                // check at the top of handleMessage skip this prompt on later
                                // launches.
                                Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "ver" + storeVersion, "Y");

                                Intent sartintent;
                                if (pref.getString("qqook_permission", "").equals("Y"))
                                    sartintent = new Intent(IntroActivity.this, LoginActivity.class);
                                else {
                                    sartintent = new Intent(IntroActivity.this, PERMISSION_MELVIRO.class);
                                    sartintent.putExtra("req", "intro");
                                }

                                startActivity(sartintent);
                                finish();


                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Touches outside the dialog do not close it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();


            } else {
                Intent sartintent;
                if (pref.getString("qqook_permission", "").equals("Y"))
                    sartintent = new Intent(IntroActivity.this, LoginActivity.class);
                else {
                    sartintent = new Intent(IntroActivity.this, PERMISSION_MELVIRO.class);
                    sartintent.putExtra("req", "intro");
                }

                startActivity(sartintent);
                finish();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before setContentView, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);


        // pref must be assigned before the thread starts, because handleMessage reads it.
        pref = this.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);

        // version stays 0 if the package lookup fails, so the comparison below then uses "0".
        int version = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Any mismatch with the saved "upversion" clears the login flags and the stored id. For
        // example, with nothing saved the comparison is "" against "5" for version code 5, so a
        // first run also resets them.
        if (!pref.getString("upversion", "").equals("" + version)) {
            Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "loginfn", "N");
            Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "autofn", "N");
            Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "loginId", "");
        }


        // strBase64 is emptied on every launch, whatever the version.
        Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "strBase64", "");


        mBackgroundThread = new BackgroundThread();
        mBackgroundThread.start();

    }

    /**
     * Copies every asset under "Files" to the root of external storage, keeping each file name. An
     * exception on one file is logged and the loop moves on to the next file.
     */
    private void CopyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("Files");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("Files/" + filename);
                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Streams in 1024-byte chunks and writes only the count read each time, so a final partial
        // chunk is not padded. Neither stream is closed here.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the preferences handle on every resume.
        pref = this.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);

    }

}
