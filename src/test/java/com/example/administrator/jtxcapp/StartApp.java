/*
 * Starts the app's launcher activity under Robolectric against a local test server, draws the
 * whole window to target/start.png and prints every visible non-empty text. The launcher activity
 * is resolved from the manifest, the main looper is idled so queued work lands before drawing, and
 * printTexts walks the view tree depth first.
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.jtxcapp.Utils.OkHttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jtxcserver.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher would, with the server stand-in, draws the screen to
 * target/start.png and prints the texts it shows. An example run (README), not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Server server = Server.start(0);
        // The app reads the server address from this system property, so it has to be set before
        // any activity starts sending requests.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.address());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent is resolved through the package manager, so whichever activity the
        // manifest marks as launcher is the one started.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // Work posted during setup, such as server replies delivered to the main thread, only runs
        // once the looper is idled, and drawing earlier would miss it.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The window's size comes from the Config qualifiers: 360 by 640 dp at xhdpi, twice mdpi,
        // gives a 720 by 1280 pixel bitmap. NATIVE graphics mode is what makes draw put real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory has to exist already, since FileOutputStream does not create
        // missing folders.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server stand-in: " + server.address());
        System.out.println("started " + start.getName() + ", screen drawn to target/start.png; it shows:");
        printTexts(screen);
        server.stop();
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so they are printed as well, while hidden or
        // empty ones are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
