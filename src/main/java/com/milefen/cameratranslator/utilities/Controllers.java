package com.milefen.cameratranslator.utilities;

import android.app.Application;

import com.a.a.a.j;
import com.a.a.k;
import com.a.a.l;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.onesignal.aa;
import com.onesignal.ah;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.callbacks.CompletionCallback;

public class Controllers extends Application implements ah.i {

    private static Controllers instance;
    private l requestQueue;
    private static g interstitialAd;


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        a.a.a.a.c.a(this, new com.crashlytics.android.a_2());

        Preferences.init(instance);
        Translator.init(instance);
        ah.a(this).a(this).a();

        TranslationStore.init(instance);
        AesDecryptor.init(instance);

        interstitialAd = new g(instance);
        interstitialAd.a(getString(R.string.full));
        loadInterstitialAd();

    }


    public <T> void addToRequestQueue(k<T> req) {
        req.a(new com.a.a.d(
                2500,
                3
                , 1.0F));


        getRequestQueue().a(req);

    }


    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(getApplicationContext());
        }

        return requestQueue;
    }

    public static synchronized Controllers getInstance() {
        return instance;
    }

    private static void loadInterstitialAd() {
        c_2 adRequest = new c_2.a_2().b("B3EEABB8EE11C2BE770B684D95219ECB").a();
        interstitialAd.a(adRequest);
    }

    public static void showInterstitial(final boolean showAd, final CompletionCallback callback) {
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                super.c();

                if (!showAd)
                    loadInterstitialAd();

                callback.onComplete();
            }

            @Override
            public void d() {
                super.d();

            }
        });

        // Without a loaded ad the caller continues right away
        if (interstitialAd.a())
            interstitialAd.b();
        else
            callback.onComplete();

    }

    @Override
    public void a(aa result) {

    }
}
