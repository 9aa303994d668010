/*
 * Runs the splash screen under Robolectric from create to the start of the home screen in a single
 * test. The splash is created first and the clock is read, then it is started and resumed. The
 * loop then advances the main looper in 10 ms steps until the splash starts another activity,
 * checking that this happens no earlier than 4000 ms and no later than 4100 ms. The intent it
 * starts is used to build the home screen.
 */
package com.braterix.multicollage.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.braterix.multicollage.R;
import com.braterix.multicollage.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app at its launcher and follows it to the home screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void splashAnimatesInWoodfontThenOpensHomeAfterFourSeconds() {
        LottieTask.EXECUTOR = Runnable::run; // loads the animation on the test thread
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).create();
        // Read right after create, so the delay is measured from the end of onCreate; the test
        // moves the clock only with idleFor below.
        long created = SystemClock.uptimeMillis();
        LaunchActivity splash = controller.start().resume().visible().get();

        LottieAnimationView animation = splash.findViewById(R.id.lvsplash);
        // A frame past 0 shows the animation was loaded and playing by resume, which the inline
        // executor above makes happen on this thread.
        assertTrue(animation.getFrame() > 0);
        for (int id : new int[] {R.id.tvtitle, R.id.tvloading}) {
            TextView title = splash.findViewById(id);
            // The shadow typeface records the family name it was made from, here the asset file
            // name.
            assertEquals("woodfont.ttf",
                    shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        }
        Intent home;
        while ((home = shadowOf(splash).getNextStartedActivity()) == null) {
            // Each 10 ms step can overshoot the 4000 ms delay by up to one step, hence the 4100
            // bound.
            assertTrue(SystemClock.uptimeMillis() - created < 4100);
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(SystemClock.uptimeMillis() - created >= 4000);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        // cv_first being visible shows the home screen's layout was inflated.
        assertEquals(View.VISIBLE, start.findViewById(R.id.cv_first).getVisibility());
        System.out.println("Launched " + splash.getLocalClassName() + ", reached "
                + start.getLocalClassName() + " (home screen)");
    }
}
