package com.braterix.multicollage.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.braterix.multicollage.R;
import com.braterix.multicollage.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app at its launcher and follows it to the home screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void splashAnimatesInWoodfontThenOpensHomeAfterFourSeconds() {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));

        LottieAnimationView animation = splash.findViewById(R.id.lvsplash);
        assertTrue(animation.isAnimating());
        for (int id : new int[] {R.id.tvtitle, R.id.tvloading}) {
            TextView title = splash.findViewById(id);
            assertEquals("woodfont.ttf",
                    shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.cv_first).getVisibility());
        System.out.println("Launched " + splash.getLocalClassName() + ", reached "
                + start.getLocalClassName() + " (home screen)");
    }
}
