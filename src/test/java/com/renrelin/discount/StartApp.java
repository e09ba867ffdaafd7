/*
 * Builds the activity class named by the activity system property, or MainActivity when the
 * property is empty, through Robolectric's full create-start-resume sequence. It then keeps the
 * main looper running for a fixed wall-clock span, renders the decor view to a PNG, and prints
 * each text found in the view tree and the latest toast.
 */
package com.renrelin.discount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend replacement and an activity (the launcher, or -Dactivity=...) as
 * Android would, waits for its content, writes target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                name.isEmpty() ? "com.renrelin.discount.activity.MainActivity" : name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // One idle only drains what is queued at that moment, so the loop idles every 50 ms for
        // 4000 ms of real time to run callbacks that other threads post later.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        // Quality 100 has no effect here because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + type.getName() + ", screenshot target/start.png");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
