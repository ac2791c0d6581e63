/*
 * Rendering run for a person to inspect, with no assertions. The server is started on the port
 * named in the app's server_url resource, so the app's built-in URL reaches it without changes.
 * The home activity is then drawn repeatedly while the main looper advances. The last frame goes
 * to a PNG, and every shown, non-empty text goes to standard output.
 */
package zennotec.launcher.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (./start): runs the launcher in its host, Robolectric, on a phone-sized
 * screen with the stand-in server up, writes target/screens/home.png and prints the visible texts.
 * Its name does not end in Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartLauncher {

    @Test
    public void run() throws Exception {
        // Unlike TestHost.server, which picks a free port, this port must match the app's URL
        // resource.
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        TestHost.phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 200 steps of 16 ms, about 3.2 s of looper time, each drawn onto the same bitmap, so
        // animations and delayed posts have run before the frame is saved.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        File out = new File("target/screens/home.png");
        // Creates target/screens when it does not exist, so the stream can open.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getPath() + "; visible texts:");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown is true only when the view and all its ancestors are visible, so texts inside
        // hidden containers are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first over every child, printing texts in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
