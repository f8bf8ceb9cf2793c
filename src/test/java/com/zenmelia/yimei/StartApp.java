package com.zenmelia.yimei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (not part of the normal test run): launches the app's launcher activity against the
 * server replacement, lets its first requests finish, prints the texts on screen and writes a
 * screenshot to target/home.png (under -Dbuild.dir when given). It asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        // GraphicsMode NATIVE makes the drawing below produce real pixels.
        final Activity activity = launch();
        // Home's first request is its banner: wait for the banner pager's adapter or a failure toast.
        idleUntil(() -> ((ViewPager) activity.findViewById(R.id.vp_home)).getAdapter() != null
                || latestToast() != null);
        // Let the image loader finish with what it fetched.
        idleUntil(() -> false, 1000);

        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + "; texts shown:");
        textsShown(decor).forEach(text -> System.out.println("  " + text));
        if (latestToast() != null) {
            System.out.println("Toast: " + latestToast());
        }

        // The bitmap takes the decor's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file goes into the build.dir folder when that property is set, otherwise into
        // "target".
        File file = new File(System.getProperty("build.dir", "target"), "home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
