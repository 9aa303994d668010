/*
 * Shows a full-screen interstitial ad inside a dialog. The constructor sets the dialog layout,
 * creates the ad for the given placement id, and starts loading it with a listener attached. When
 * the dialog is attached to a window, it shows the interstitial only if loading has already
 * finished; otherwise it dismisses itself at once. Dismissing the interstitial reloads the same ad
 * object and closes the dialog, and the owner calls destroyAd to release the ad.
 */
package com.braterix.multicollage.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.braterix.multicollage.R;

public final class InterstitialAdDialog extends Dialog implements DialogInterface.OnCancelListener {
    private final InterstitialAd ad;

    public InterstitialAdDialog(Context context, String adId) {
        super(context);
        setContentView(R.layout.addialog);
        // The ad must exist before setupAd runs, because setupAd attaches the listener to it and
        // starts its first load.
        ad = new InterstitialAd(context, adId);
        setupAd();
    }

    private final void setupAd() {
        if (ad != null) {
            ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Load the next ad and close the dialog once the interstitial is dismissed
                    InterstitialAdDialog.this.ad.loadAd();
                    dismiss();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }


                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        } else {
            throw new NullPointerException();
        }
        // Loading starts only after the listener is set, so callbacks for this first load reach
        // it.
        ad.loadAd();
    }

    /**
     * The dialog never calls this itself, so the owner must call it when the dialog is no longer
     * needed.
     */
    public final void destroyAd() {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) {
            // isAdLoaded is false while the load started in setupAd is still pending or has
            // failed; in either case the dialog closes without showing anything.
            if (ad.isAdLoaded()) {
                ad.show();
            } else {
                dismiss();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
