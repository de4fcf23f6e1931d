package com.pelroria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelroria.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's start of the app: with the stand-in backend up (the build starts it), Robolectric
 * launches the manifest's launcher activity as a phone's launcher does, lets it load what it asks
 * the server for, and writes a picture of its window to start.png in the build directory (target/).
 * Not a test (its name has no Test), so `mvn test` runs it only when named:
 * {@code mvn -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.reset();
        Activity start = StandIn.launch();
        View supportNumber = start.findViewById(R.id.support_contact_label);
        if (supportNumber != null) {
            StandIn.waitFor("the support number", () -> supportNumber.getVisibility() == View.VISIBLE);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View window = start.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The build directory is the parent of test-classes, where this class's resources are.
        File buildDir = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        File png = new File(buildDir, "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen: " + png);
    }
}
