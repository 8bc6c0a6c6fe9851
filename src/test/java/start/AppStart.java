/*
 * Walks the app's screens in one Robolectric test. Each pass builds the activity named by the
 * previous screen's started intent, idles the main looper, prints and renders the screen, then
 * takes the next started intent. When a screen starts nothing but shows the sign-in button, the
 * picker is answered once and the next screen comes from that result. The walk stops when nothing
 * more is started or after ten screens. show and collect only read the view tree, drawn with
 * native graphics for the PNGs.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the manifest's launcher, on the Firestore stand-in seeded from stubs/.
 * It plays the device: starts each activity the app starts, taps "Sign in with Google" as a new user does, answers
 * the account picker once (-Daccount.email / -Daccount.name), prints each screen's texts and saves a PNG of it under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // A -Dfirestore.seed given on the command line wins; otherwise the seed file under stubs
        // is used.
        System.setProperty("firestore.seed", System.getProperty("firestore.seed", "stubs/firestore-seed.json"));
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and then the loop never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        boolean pickerAnswered = false;
        // The ten-screen cap ends the walk if screens keep starting one another.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            // Fails with ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen, activity);
            ShadowActivity shadow = shadowOf(activity);
            next = nextScreen(shadow);
            View signIn = activity.findViewById(com.gamepoint.app.R.id.button_google_sign_in);
            // Tapped only when this screen started nothing itself, and only once per run, so a
            // second sign-in screen ends the walk.
            if (next == null && signIn != null && !pickerAnswered) {
                signIn.performClick();
                ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
                System.out.println("Account picker: " + picker.intent.getAction());
                pickerAnswered = true;
                shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(GoogleSignIn.EXTRA_EMAIL, System.getProperty("account.email", "player@example.com"))
                        .putExtra(GoogleSignIn.EXTRA_NAME, System.getProperty("account.name", "Player One")));
                shadowOf(Looper.getMainLooper()).idle();
                // nextScreen skips the picker's own intent, which has no component.
                next = nextScreen(shadow);
            }
        }
    }

    // The app's next activity; the picker's own intent is the device's part, answered above.
    private static Intent nextScreen(ShadowActivity shadow) {
        Intent intent = shadow.getNextStartedActivity();
        // Intents without a component, such as the picker's action intent, are skipped; null means
        // nothing else was started.
        while (intent != null && intent.getComponent() == null) {
            intent = shadow.getNextStartedActivity();
        }
        return intent;
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        View decor = activity.getWindow().getDecorView();
        collect(decor, texts);
        System.out.println("== " + screen + ". " + name + ":" + texts);
        // Width and height are at least 1, since createBitmap rejects a zero size, in case the
        // decor view has none.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // The mkdirs result is not checked; an existing folder is fine.
        dir.mkdirs();
        File png = new File(dir, screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each other text is appended as " [text]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
