package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.lorreria.android_tool.sim.SimBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Opens a model screen from MainActivity's list, as a user taps a board's row. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Exceptions no thread caught: on a phone each would end the app. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The handler in place before the test; close() puts it back so one test's watchCrashes does
     * not reach the next.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    /** A new board of the screen's model. */
    protected abstract SimBoard newBoard();

    /** Opens the board's screen and waits until it has read the registers and polls. */
    protected <B extends SimBoard> B open(B board) {
        openScreen(board);
        // The screen reads the registers on a thread of its own; polling starts after the setup.
        until("the first poll", () -> board.commands.contains("adc "));
        return board;
    }

    /** Lets the board advertise, starts the app, taps the board's row and lets it connect. */
    protected <B extends SimBoard> B openScreen(B board) {
        // Granted before setup, since setup starts the activity.
        MainActivityTest.grantBluetooth();
        // The board advertises before the app starts, so it can be in the device list when the
        // loop looks.
        board.advertise();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ListView list = activity.findViewById(R.id.device_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows read name, a newline, then address; with no match nothing is tapped and the
            // assert below fails.
            if (list.getItemAtPosition(i).equals(board.name + "\n" + board.address)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        idle();
        // The list hides once a screen is shown.
        assertTrue("screen opened", list.getVisibility() == View.GONE);
        return board;
    }

    /** The screens' own choices (chart-only, bar chart, CSV) are static: the user unticks them. */
    @After
    public void close() {
        // Restored first, also for a test that opened no screen.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (controller == null) {
            return;
        }
        // Not every screen has each box: findViewById gives null then, which the instanceof check
        // skips.
        for (int id : new int[]{R.id.checkBox_view, R.id.checkBox_mode, R.id.checkBox_csv}) {
            View box = activity.findViewById(id);
            if (box instanceof CheckBox) {
                ((CheckBox) box).setChecked(false);
            }
        }
        // Destroying runs the screen's onDestroy, so its timers stop before the next test.
        controller.pause().stop().destroy();
    }

    void watchCrashes() {
        // Records exceptions from threads instead of ending the run; tests then assert crashes is
        // "[]".
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's timers run for about {@code millis} ms of real time. */
    protected static void run(long millis) {
        // Real time, as the screen's timers run on threads of their own; every 20 ms the main
        // looper runs what they posted. run(300) is about 15 rounds.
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
        // A condition already true returns without waiting.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            run(20);
        }
    }

    /** Presses Back: the list shows again and the screen is gone. */
    protected void back() {
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.device_list).getVisibility());
        // The screen's fragment has left screen_container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    /** After Back the board receives nothing more, for {@code millis} ms. */
    protected void assertBackStopsTheScreen(SimBoard board, long millis) {
        // Lets polling get under way first, so the count below is taken while it would still be
        // running.
        run(300);
        back();
        // Counted after Back: what went out before it is not held against the screen.
        int sent = board.commands.size();
        run(millis);
        assertEquals(sent, board.commands.size());
    }

    /**
     * Ticks the CSV box for a few readings, then unticks it: the one file in Download has the
     * header and rows of the date, the time and {@code values}, and no rows come after. Where
     * nothing can be saved, a tick of the box switches the log off again.
     */
    protected void assertCsvLog(String header, String values) {
        click(R.id.checkBox_csv);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        // Exactly one file: any other file in Download fails this.
        assertEquals(1, files.length);
        // Name pattern yyyy-MM-dd-HH-mm-ss.csv.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.csv"));
        // The header and at least three rows.
        until("rows", () -> lines(files[0]).size() > 3);
        click(R.id.checkBox_csv);
        List<String> lines = lines(files[0]);
        assertEquals(header, lines.get(0));
        for (String row : lines.subList(1, lines.size())) {
            assertTrue(row, row.matches("\\d{4}/\\d\\d/\\d\\d,\\d\\d:\\d\\d:\\d\\d," + values));
        }
        // After unticking, 300 ms more must add no row.
        run(300);
        assertEquals(lines.size(), lines(files[0]).size());

        // A file where the Download folder was: nothing can be saved there.
        File download = files[0].getParentFile();
        try {
            // The file goes before the folder: delete() on a folder that still holds a file fails.
            assertTrue(files[0].delete() && download.delete() && download.createNewFile());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        click(R.id.checkBox_csv);
        assertFalse(((CheckBox) view(R.id.checkBox_csv)).isChecked());
    }

    private static List<String> lines(File file) {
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

    protected boolean checked(int id) {
        return ((RadioButton) view(id)).isChecked();
    }

    /** The newest point of a set of a line chart. */
    protected float lastY(int chartId, int set) {
        List<Entry> values = ((LineDataSet) ((LineChart) view(chartId)).getData().getDataSetByIndex(set)).getValues();
        // Throws on a set with no points.
        return values.get(values.size() - 1).getY();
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

    /** The data sets of every chart on the screen, each a list of its points. */
    private List<List<? extends Entry>> charts() {
        // Breadth-first walk: views grows as children are found, so this uses an index loop; a
        // for-each would throw ConcurrentModificationException on add.
        List<List<? extends Entry>> sets = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
            LineData line = v instanceof LineChart ? ((LineChart) v).getData() : null;
            BarData bar = v instanceof BarChart ? ((BarChart) v).getData() : null;
            ScatterData scatter = v instanceof ScatterChart ? ((ScatterChart) v).getData() : null;
            for (int d = 0; line != null && d < line.getDataSetCount(); d++) {
                sets.add(((LineDataSet) line.getDataSetByIndex(d)).getValues());
            }
            for (int d = 0; bar != null && d < bar.getDataSetCount(); d++) {
                sets.add(((BarDataSet) bar.getDataSetByIndex(d)).getValues());
            }
            for (int d = 0; scatter != null && d < scatter.getDataSetCount(); d++) {
                sets.add(((ScatterDataSet) scatter.getDataSetByIndex(d)).getValues());
            }
        }
        return sets;
    }

    /** The points of every chart on the screen, as text. */
    private String points() {
        StringBuilder text = new StringBuilder();
        for (List<? extends Entry> set : charts()) {
            for (Entry e : set) {
                // Each point as x:y, one line per set; two calls compare equal only if no chart
                // changed.
                text.append(e.getX()).append(':').append(e.getY()).append(' ');
            }
            text.append('\n');
        }
        return text.toString();
    }

    @Test
    public void aBoardSlowToAnswerLeavesTheAppFreeAndItsScreenCanBeLeft() {
        SimBoard board = newBoard();
        // Each answer is held 3 s, so openScreen must see the screen open before any register is
        // read.
        board.replyDelay = 3000;
        openScreen(board);
        // Each register request (CTP1089D makes none) has gone out once: the app did not stay on
        // the UI thread to ask again and again until the answers came.
        List<String> requests = new ArrayList<>();
        for (String command : board.commands) {
            if (command.startsWith("def")) {
                requests.add(command);
            }
        }
        // A request sent twice makes the set smaller than the list.
        assertEquals(requests.toString(), new HashSet<>(requests).size(), requests.size());
        watchCrashes();
        assertBackStopsTheScreen(board, 3000);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void comingBackToTheAppReadsTheBoardAgainAndPolls() {
        SimBoard board = open(newBoard());
        // Leaving the app and coming back.
        controller.pause().stop();
        controller.start().resume();
        idle();
        // Cleared after resume, so only polls sent since then count.
        board.commands.clear();
        until("polling again", () -> board.commands.contains("adc "));
    }

    @Test
    public void aLinkLostOutOfRangeIsConnectedAgain() {
        SimBoard board = open(newBoard());
        board.dropLink(8); // GATT_CONN_TIMEOUT
        board.commands.clear();
        until("polling again", () -> board.commands.contains("adc "));
    }

    @Test
    public void theChartsChangeOnlyOnTheUiThread() throws InterruptedException {
        SimBoard board = open(newBoard());
        // Lets points reach the charts first.
        run(300);
        String shown = points();
        board.step(5);
        Thread.sleep(800); // polls run, the UI thread does not
        assertEquals(shown, points());
        run(800);
        // Once the main looper runs, the new readings reach the charts.
        assertNotEquals(shown, points());
    }

    @Test
    public void aTraceRestartedOnResumeHoldsNoOlderPoints() {
        open(newBoard());
        run(500);
        // Pause and resume restart the trace.
        controller.pause().resume();
        run(500);
        for (List<? extends Entry> set : charts()) {
            for (int i = 1; i < set.size(); i++) {
                // Equal x is allowed; x going back means older points were kept.
                assertTrue(set.toString(), set.get(i - 1).getX() <= set.get(i).getX());
            }
        }
    }
}
