/*
 * Application subclass that sets up app-wide services at process start and exposes a shared Volley
 * queue and one interstitial ad. onCreate stores itself as the static instance. It then starts
 * crash reporting, Preferences, Translator, push notifications, TranslationStore and AesDecryptor,
 * and begins loading an ad. Other code reaches the network through
 * getInstance().addToRequestQueue. It shows the ad with showInterstitial, which calls the supplied
 * callback either at once or when the ad closes.
 */
package com.milefen.cameratranslator.utilities;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.callbacks.CompletionCallback;

public class Controllers extends Application implements OneSignal.NotificationOpenedHandler {

    private static Controllers instance;
    private RequestQueue requestQueue;
    private static InterstitialAd interstitialAd;


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Fabric.with(this, new Crashlytics());

        // Preferences must exist before Translator, whose constructor reads
        // Preferences.getInstance() and keeps that reference.
        Preferences.init(instance);
        Translator.init(instance);
        OneSignal.startInit(this).setNotificationOpenedHandler(this).init();

        TranslationStore.init(instance);
        AesDecryptor.init(instance);

        // The ad object is static, so it is shared by every showInterstitial call and loaded once
        // here at startup.
        interstitialAd = new InterstitialAd(instance);
        interstitialAd.setAdUnitId(getString(R.string.full));
        loadInterstitialAd();

    }


    public <T> void addToRequestQueue(Request<T> req) {
        // Each request keeps the default timeout and backoff but gets three retries; any policy
        // already set on req is replaced.
        req.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        getRequestQueue().add(req);

    }


    /**
     * Built lazily on first use with the application context, then reused for every request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public static synchronized Controllers getInstance() {
        return instance;
    }

    private static void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showInterstitial(final boolean showAd, final CompletionCallback callback) {
        // Setting the listener replaces any earlier one, so only the latest caller's callback runs
        // when the ad closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // A new ad is requested after closing only when showAd is false; with true,
                // nothing here loads the next one.
                if (!showAd)
                    loadInterstitialAd();

                callback.onComplete();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        // Without a loaded ad the caller continues right away
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else
            callback.onComplete();

    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

    }
}
