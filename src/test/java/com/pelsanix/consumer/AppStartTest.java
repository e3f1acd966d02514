/*
 * Finds the launcher through the package manager, then repeatedly launches whatever the current
 * screen starts until nothing more is started or 20 s pass. It then renders the last screen and
 * asserts which class it is. The backend and per-test resets come from JobTest.
 */
package com.pelsanix.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelsanix.consumer.screens.login.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the launcher activity from the manifest's MAIN/LAUNCHER filter, then each
 * activity it starts, to resumed; saves what shows as target/screen.png and prints the activity's name.
 * Run alone with: mvn -B test -Dtest=AppStartTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends JobTest {

    @Test
    public void firstStartShowsTheWelcomeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match; an empty list would throw here, which means no activity declares
        // the launcher filter.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        Activity shown = null;
        Intent next = launcher;
        // One 20 s budget covers the whole chain, not each screen.
        for (long end = System.currentTimeMillis() + 20000; next != null && System.currentTimeMillis() < end; ) {
            // This works only for intents with an explicit component, which launcher and started
            // intents have here.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = null;
            do {
                // Both the application and the activity are polled, since either context may start
                // the next screen. A screen that finishes without starting anything ends the wait
                // early.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) next = shadowOf(shown).getNextStartedActivity();
                if (next == null) Thread.sleep(20);
            } while (next == null && !shown.isFinishing() && System.currentTimeMillis() < end);
        }

        View screen = shown.getWindow().getDecorView();
        // The size follows the qualifiers: 360x640 dp at xhdpi (2x) gives a 720x1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started: " + shown.getClass().getName() + " (screen saved to " + png + ")");
        // The assertion runs after the PNG is written, so the picture exists even when it fails.
        assertEquals(WelcomeActivity.class, shown.getClass());
    }
}
