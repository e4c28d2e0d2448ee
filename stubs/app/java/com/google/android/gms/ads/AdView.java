// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: a banner that
// shows a plain label and reports onAdLoaded after each loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This stub is a TextView that shows a fixed label, whereas the library's AdView is a ViewGroup
 * holding a fetched ad.
 */
public class AdView extends TextView {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so a load that is still pending reports to nobody. */
    public void destroy() {
        listener = null;
    }

    /**
     * The request is ignored and the unit id and size are never checked, while the library's
     * loadAd throws IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest request) {
        // reported after the caller's next lines, as a real load finishes later
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }
}
