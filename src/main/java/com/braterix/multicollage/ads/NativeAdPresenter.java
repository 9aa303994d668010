package com.braterix.multicollage.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

/**
 * Loads one Audience Network native ad on construction, shows it in the given layout once it has
 * loaded, and tells the callback whether an ad came or the load failed.
 */
public final class NativeAdPresenter {

    public interface NativeAdCallback {
        void onAdReady();

        void onAdFailed();
    }

    private final NativeAd nativeAd;

    public NativeAdPresenter(final Context context, String adId, final NativeAdLayout adLayout,
                             final NativeAdCallback callback) {
        // Loading starts as soon as the presenter is made; either callback can come any time
        // after.
        nativeAd = new NativeAd(context, adId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad's view: the ad-choices mark, headline, media and call to action; the SDK
                // handles the clicks once the view is registered.
                LinearLayout adView = new LinearLayout(context);
                adView.setOrientation(LinearLayout.VERTICAL);
                TextView headline = new TextView(context);
                headline.setText(nativeAd.getAdHeadline());
                MediaView media = new MediaView(context);
                Button action = new Button(context);
                action.setText(nativeAd.getAdCallToAction());
                // The ad-choices mark comes first, above the headline.
                adView.addView(new AdOptionsView(context, nativeAd, adLayout));
                adView.addView(headline);
                adView.addView(media);
                adView.addView(action);
                // Clears anything already in the layout, so only this ad's view shows.
                adLayout.removeAllViews();
                adLayout.addView(adView);
                // The view must be built and attached before registering; media is passed as the
                // ad's media view.
                nativeAd.registerViewForInteraction(adView, media);
                callback.onAdReady();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the layout is left as it was.
                callback.onAdFailed();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public void destroy() {
        // Releases the ad loaded in the constructor.
        nativeAd.destroy();
    }
}
