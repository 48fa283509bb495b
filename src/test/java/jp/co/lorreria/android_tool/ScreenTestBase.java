package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.lorreria.android_tool.sim.SimBoard;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Opens a model screen from MainActivity's list, as a user taps a board's row. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Lets the board advertise, starts the app, taps the board's row and lets it connect. */
    protected <B extends SimBoard> B open(B board) {
        MainActivityTest.grantBluetooth();
        board.advertise();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ListView list = activity.findViewById(R.id.device_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(board.name + "\n" + board.address)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        idle();
        assertTrue("screen opened", list.getVisibility() == View.GONE);
        return board;
    }

    /** The screens' own choices (chart-only, bar chart, CSV) are static: the user unticks them. */
    @After
    public void close() {
        if (controller == null) {
            return;
        }
        for (int id : new int[]{R.id.checkBox_view, R.id.checkBox_mode, R.id.checkBox_csv}) {
            View box = activity.findViewById(id);
            if (box instanceof CheckBox) {
                ((CheckBox) box).setChecked(false);
            }
        }
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's timers run for about {@code millis} ms of real time. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Lets the timers run until the condition holds; fails after 10 s. */
    protected static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            run(20);
        }
    }

    /** The lines of a file the screen writes. */
    protected static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        return (V) activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        idle();
    }
}
