/*
 * Shows one of three ad views and loads an ad into it, with all view work on the given handler's
 * thread. startAdThread copies the static ids and settings when it is called, then a worker thread
 * posts showAd to the handler once per loop. The static ids must therefore be set before
 * startAdThread runs.
 */
package click.nobiru.mycommon;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import click.nobiru.mycommon.Lisnner.MyAd;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the ad chosen by adSelect (an index of MyAd) in its view, hides the other two, and loads an
 * ad into it, ad_loop_max_num times.
 */
public class MyAdThead {

    /**
     * How many times showAd is posted per startAdThread call; zero posts nothing.
     */
    public static int ad_loop_max_num = 1;
    /**
     * Index into the id array built in startAdThread: 0 picks ADMOB_R_ID, 1 AMAZONN_AD_R_ID and 2
     * ADMOB_TEST_R_ID.
     */
    public static int adSelect = MyAd.SELECT_ADMOB;
    public static int ADMOB_R_ID;
    public static int ADMOB_TEST_R_ID;
    public static int AMAZONN_AD_R_ID;

    private final Activity activity;
    private final Handler handler;

    public MyAdThead(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void startAdThread() {
        final int[] adViewIds = {ADMOB_R_ID, AMAZONN_AD_R_ID, ADMOB_TEST_R_ID};
        // An adSelect outside 0 to 2 throws here, on the calling thread, before any thread starts.
        final int selected = adViewIds[adSelect];
        final int loops = ad_loop_max_num;
        new Thread(() -> {
            for (int i = 0; i < loops; i++) {
                handler.post(() -> showAd(adViewIds, selected));
            }
        }).start();
    }

    private void showAd(int[] adViewIds, int selected) {
        for (int id : adViewIds) {
            activity.findViewById(id).setVisibility(id == selected ? View.VISIBLE : View.GONE);
        }
        View adView = activity.findViewById(selected);
        // The selected view's class picks the loader: an AdView gets a new AdRequest, and any
        // other view is cast to AdLayout.
        if (adView instanceof AdView) {
            ((AdView) adView).loadAd(new AdRequest.Builder().build());
        } else {
            ((AdLayout) adView).loadAd();
        }
    }
}
