package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.like.video.status.funny.video.R;

import utils.AppUtils;

/**
 * Row holder that builds its own banner view. The banner is added to the container only inside
 * onAdLoaded, so a row where onAdLoaded never runs stays INVISIBLE and still takes up its layout
 * space.
 */
public class AdBannerHolder extends RecyclerView.ViewHolder {

    public ViewGroup adContainer;
    public AdView adView;

    public AdBannerHolder(View view) {
        super(view);

        Context context = view.getContext();
        // The container stays hidden until the listener attaches the banner
        adContainer = view.findViewById(R.id.layoutFbNativeContainer);
        adContainer.setVisibility(View.INVISIBLE);
        adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.google_banner));
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(AppUtils.getAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // a refreshed banner reports its load again while it is already attached
                if (adView.getParent() == null)
                    adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

}
