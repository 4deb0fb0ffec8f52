package com.vellefen.emojistudio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the start command (mvn test -Pstart) runs the app from its launcher activity as a
 * device would, the host giving only the display, and writes what the screen shows to a PNG.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // Serves the assets the home screen downloads, as the tests do.
        serveCdn();
        HomeActivity home = launch(HomeActivity.class, null).get();
        // Lets the posted work and downloads finish before the screen is drawn.
        idle();
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The system property "screenshot" overrides the path. The default is relative to the
        // working directory.
        File out = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of the home screen: " + out);
    }
}
