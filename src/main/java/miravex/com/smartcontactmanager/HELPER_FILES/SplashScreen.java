/*
 * Shows the splash layout with a progress dialog, resets the ad counter, and on first run
 * schedules a repeating reminder alarm, then moves on to MainActivity after four seconds. If an
 * interstitial ad has finished loading by then, it is shown first and MainActivity starts only
 * when the ad is closed; otherwise MainActivity starts at once. A launch carrying a data URI
 * proceeds only when the URI's scheme or host matches. Only launches without a URI initialize the
 * Facebook SDK.
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

import miravex.com.smartcontactmanager.NOTIFICATION.NotificationBroadcastReceiver;
import miravex.com.smartcontactmanager.R;

public class SplashScreen extends Activity {

    Intent intent;
    InterstitialAd mInterstitialAd;


    /**
     * With ads disabled, mInterstitialAd stays null, which makes every later isLoaded check fall
     * through to direct navigation. Each call replaces the field with a new ad object.
     */
    private void loadInterstitialAd() {
        if (Constants.enable_ads){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_id));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        loadInterstitialAd();

        intent = getIntent();
        SharedPreferences adsPref = getSharedPreferences("adpref", MODE_PRIVATE);
        SharedPreferences.Editor adEdit = adsPref.edit();
        // The counter in "adpref" starts from zero on every launch of this screen.
        int adToShow = 0;
        adEdit.putInt("adcount", adToShow);
        adEdit.apply();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading..");
        pd.setIndeterminate(false);
        pd.setMax(100);
        pd.setCancelable(false);
        pd.show();

        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean appInstalled = prefs.getBoolean("isAppInstalled", false);
        // isAppInstalled guards the alarm so it is scheduled once per install rather than on every
        // launch.
        if (!appInstalled) {

            // This local intent shadows the field; the field still holds the launch intent checked
            // below.
            Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // First fires right away, then every three days (INTERVAL_DAY * 3 = 259,200,000 ms);
            // RTC_WAKEUP wakes the device to deliver it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 3, pendingIntent);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isAppInstalled", true);
            // commit writes synchronously, so the flag is on disk before the splash continues.
            editor.commit();
        }

        if (intent != null) {
            final Uri uri = intent.getData();

            // A data URI means the app was opened with a URI, for example from a link.
            if (uri != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Either the scheme or the host is enough; when neither matches, this
                        // runnable does nothing and the splash stays on screen.
                        if (uri.getScheme().equals("smartcontactmanager") || uri.getHost().equals("homeactivity")) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            // isLoaded is false if the ad is still loading after the four-second
                            // wait, so the user is never held longer for it.
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // Navigation waits for onAdClosed, so MainActivity opens only
                                // after the user dismisses the ad.
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        intent = new Intent(SplashScreen.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                // Starts loading a fresh ad into the field; the listener stays on
                                // the ad already shown.
                                loadInterstitialAd();

                            } else {
                                intent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                }, 4000);

            } else {

                try {
                    // The Facebook SDK is initialized here and in the no-intent branch, never on
                    // the deep-link path.
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        intent = new Intent(SplashScreen.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                loadInterstitialAd();

                            } else {
                                intent = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 4000);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }

        } else {
            try {
                FacebookSdk.sdkInitialize(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same ad-or-direct choice as the branches above, but the progress dialog
                        // is left as it is.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    intent = new Intent(SplashScreen.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            loadInterstitialAd();

                        } else {
                            intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }

                    }
                }, 4000);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


}
