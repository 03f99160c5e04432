/*
 * Launches one screen, lets the main looper run until that screen has settled, then draws its
 * decor view into a bitmap saved as a PNG and walks the view tree to print the texts shown. Unlike
 * the tests, which give the backend a fresh temporary folder, this start points it at
 * target/backend-data.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.WhatsAppStatusSaverActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part of Android under Robolectric. Starts the backend replacement on this machine,
 * launches a launcher entry of the manifest (-Dlauncher=main, the default, or -Dlauncher=status), waits for its
 * first screen, writes it to target/screen.png and prints the screen's visible texts. README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        // A fixed folder under target rather than a new temporary one.
        Host.startBackend(new File("target/backend-data"));
    }

    @Test
    public void start() throws Exception {
        Activity screen;
        if ("status".equals(System.getProperty("launcher"))) {
            screen = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup().get();
            // The status screen has nothing to wait for, so the looper simply runs for two seconds
            // (the condition never holds).
            Host.idleUntil(() -> false, 2000);
        } else {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The splash screen hands over to Sure. The wait ends once the feed adapter has at
            // least one row, and 1.5 seconds more let that row draw.
            Sure sure = Host.follow(splash, Sure.class, 10000);
            RecyclerView feed = sure.findViewById(com.download.snake.video.R.id.recyclerViewDetails);
            Host.idleUntil(() -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0, 10000);
            Host.idleUntil(() -> false, 1500);
            screen = sure;
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifiers; native graphics mode lets draw fill it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + screen.getClass().getSimpleName() + " written to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
