/*
 * Launches the app through LaunchActivity and prints the wallpaper request it sends. It then runs
 * the live wallpaper in WallpaperHost for about four seconds with a scroll partway through, and
 * writes the last drawn frame to a PNG. Nothing is asserted; the output is the printed intents and
 * the image.
 */
package airborne.cfhalloween;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android would: the application comes up, the
 * launcher icon opens LaunchActivity, and the wallpaper it asks for runs visibly for a few
 * seconds. Prints what was opened and saves the last frame as target/wallpaper-frame.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).create().start().resume().get();
        // The wallpaper component is read from the extra under the live-wallpaper key of the
        // intent LaunchActivity started.
        Intent asked = shadowOf(launcher).getNextStartedActivity();
        System.out.println("LaunchActivity asked Android to open: " + asked.getAction() + " "
                + asked.getExtras().get("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        // false means not a preview, so the engine runs as the set wallpaper.
        WallpaperHost host = new WallpaperHost(false);
        host.setVisible(true);
        // 3000 ms is 75 steps of 40 ms, and the 1000 ms after the scroll to 0.75 is 25 more.
        host.run(3000);
        host.scrollTo(0.75f);
        host.run(1000);
        File png = new File("target/wallpaper-frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wallpaper drew " + host.frame.getWidth() + "x" + host.frame.getHeight()
                + " frames; the last one is " + png.getAbsolutePath());
        Intent next;
        // Drains every activity the service's application was asked to start during the run, until
        // the queue is empty.
        while ((next = shadowOf(host.service.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("The wallpaper asked Android to open: " + next.getComponent());
        }
    }
}
