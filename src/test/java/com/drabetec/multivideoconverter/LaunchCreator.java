package com.drabetec.multivideoconverter;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: launches Creator on Robolectric, the stand-in phone, and saves its screen as a
 * PNG. Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchCreator {
    @Test
    public void start() throws Exception {
        // setup makes the activity visible, so the decor view has a size to draw.
        View screen = Robolectric.buildActivity(Creator.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream throws unless
        // target exists.
        File png = new File("target/creator.png");
        FileOutputStream out = new FileOutputStream(png);
        // For PNG the quality argument is ignored, since the format is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Creator's screen: " + png.getAbsolutePath());
    }
}
