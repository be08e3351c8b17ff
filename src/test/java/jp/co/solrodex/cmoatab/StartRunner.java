package jp.co.solrodex.cmoatab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.solrodex.cmoatab.activity.EnterActivity;
import stubserver.StubServer;

/**
 * The README's start command (not a unit test: surefire's default names leave it out; run it with
 * -Dtest=StartRunner). Starts the stand-in server, launches EnterActivity under Robolectric with
 * the real CmoaApplication, follows the screens the start chain hands over to, prints the one it
 * reached and draws its window into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        StubServer.start(0);
        Activity screen = Robolectric.buildActivity(EnterActivity.class).setup().get();
        for (int step = 0; step < 5; step++) {
            Intent next = AppFixture.nextScreen(screen);
            if (next == null) {
                break;
            }
            String name = next.getComponent().getClassName();
            System.out.println("start: " + screen.getClass().getSimpleName() + " -> " + name);
            try {
                screen = Robolectric.buildActivity((Class<Activity>) Class.forName(name), next).setup().get();
            } catch (ClassNotFoundException e) {
                System.out.println("start: " + name + " is not in this build");
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: reached " + screen.getClass().getName() + ", window in target/start-screen.png");
    }
}
