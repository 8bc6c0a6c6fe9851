/*
 * Covers the first-run intro reached from the splash. It checks four slides with a dot per slide,
 * and a done button that reads Next until the last slide and Start there. It also checks skip, and
 * the first_run preference that sends later launches straight to MainActivity.
 */
package com.ixnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamepoint.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppFixture;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private IntroActivity intro;

    // The splash of a first run opens the intro; the intro is started from the splash's own intent.
    @Before
    public void setUp() {
        // A signed-in user with 0 points, whose name Ann the first slide greets.
        AppFixture.signedInUser(0);
        intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get();
    }

    @Test
    public void slidesGreetUserAndNextEndsWithStartIntoMain() {
        TextView done = intro.findViewById(R.id.button_done);
        assertPage(0, "Hi, Ann!", "Next");
        done.performClick();
        assertPage(1, "Play Games", "Next");
        done.performClick();
        // Two clicks from slide 1 reach slide 3, the last of four.
        done.performClick();
        assertPage(3, "Invite friends", "Start");
        // Reaching the last slide does not finish the intro; only Start does.
        assertFalse(intro.isFinishing());

        done.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(intro));
        assertTrue(intro.isFinishing());
        // The flag is read with default true, so false shows it was actually stored.
        assertFalse(PrefsHelper.getBoolean(app, "first_run", true));

        // A later splash sees first_run false and opens MainActivity instead of the intro.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void skipOpensMain() {
        intro.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(intro));
        assertTrue(intro.isFinishing());
    }

    private void assertPage(int page, String title, String button) {
        assertEquals(title, ((TextView) intro.findViewById(R.id.view_pager).findViewById(R.id.slider_title)).getText().toString());
        assertEquals(button, ((TextView) intro.findViewById(R.id.button_done)).getText().toString());
        ViewGroup dots = intro.findViewById(R.id.layoutDots);
        // One dot per slide, and only the current page's dot has the active color.
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            int color = app.getColor(i == page ? R.color.colorDotActive : R.color.colorDotInactive);
            assertEquals(color, ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
    }

    private static String nextActivity(Activity activity) {
        // Reads the activity's shadow queue, so each call consumes the next intent that activity
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
