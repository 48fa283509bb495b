package jp.co.lorreria.android_tool.sim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.lorreria.android_tool.MainActivity;
import jp.co.lorreria.android_tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Launcher, not a test: starts the app in Robolectric (its host here) with one simulated board per
 * model advertising. Given -Ddevice=NAME it taps that board's row and lets its screen run a few
 * seconds while the board's input levels move. It prints the texts on the screen and saves a
 * screenshot to target/screen-NAME.png (target/screen-list.png without a device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        List<SimBoard> boards = SimBoard.advertiseAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String device = System.getProperty("device", "");
        if (!device.isEmpty()) {
            ListView list = activity.findViewById(R.id.device_list);
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().startsWith(device + "\n")) {
                    list.performItemClick(null, i, i);
                }
            }
            Map<TextView, String> shown = new HashMap<>();
            for (int tick = 0; tick < 40; tick++) {
                for (SimBoard board : boards) {
                    board.step(tick);
                }
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                if (tick % 10 == 0) {
                    System.out.println("--- " + (tick / 10) + " s: texts that changed");
                    printTexts(activity.getWindow().getDecorView(), shown);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("--- on the screen");
        printTexts(decor, new HashMap<>());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + (device.isEmpty() ? "list" : device) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Prints each shown text that differs from the one in {@code shown}, and records it. */
    private static void printTexts(View view, Map<TextView, String> shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace("\r", "").replace("\n", " | ");
            if (!text.equals(shown.put((TextView) view, text))) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
