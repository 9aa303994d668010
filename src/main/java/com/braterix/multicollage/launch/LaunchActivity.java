/*
 * Splash screen: it opens a fullscreen, title-less window, loops the Lottie animation loading.json
 * with images from the "images/" asset folder, and sets woodfont.ttf on the title and loading
 * texts. After 4000 ms it opens StartActivity and finishes itself. Views are fetched through
 * findCachedView, which keeps each id's findViewById result in a lazily created map.
 */
package com.braterix.multicollage.launch;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.braterix.multicollage.R;
import com.braterix.multicollage.StartActivity;

import java.util.HashMap;

public final class LaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        LottieAnimationView lvsplash = (LottieAnimationView) this.findCachedView(R.id.lvsplash);

        lvsplash.setImageAssetsFolder("images/");
        lvsplash.setAnimation("loading.json");
        lvsplash.playAnimation();
        lvsplash.loop(true);


        Typeface font = Typeface.createFromAsset(getAssets(), "woodfont.ttf");

        TextView tvloading = (TextView) this.findCachedView(R.id.tvloading);
        tvloading.setTypeface(font);

        TextView tvtitle = (TextView) this.findCachedView(R.id.tvtitle);
        tvtitle.setTypeface(font);


        // Created on the UI thread, so the delayed Runnable also runs there and may start an
        // activity.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent it = new Intent(LaunchActivity.this, StartActivity.class);
                LaunchActivity.this.startActivity(it);
                // Finishing removes the splash from the back stack, so Back from StartActivity
                // does not return here.
                LaunchActivity.this.finish();
            }
        }, 4000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null lookup result is stored too, but get then returns null again, so an id missing from
     * the layout is searched for on every call.
     */
    public View findCachedView(int viewId){
        if (this.viewCache == null){
            this.viewCache = new HashMap<>();
        }

        View cachedView = this.viewCache.get(viewId);

        if (cachedView == null){
            cachedView = this.findViewById(viewId);
            this.viewCache.put(viewId, cachedView);
        }

        return cachedView;
    }

    private HashMap<Integer, View> viewCache;
    private Handler handler;
}
