/*
 * Checks the CTP1089F one-channel screen: the readout and chart points, and the LED button with
 * its colour. It also covers the off command and the tone that plays as the LED comes on,
 * bar-chart mode, the chart-only panel and the CSV log. The register, auto offset and chart-range
 * tests of OneChannelScreenTest also run here with a scale top of 800. ledColor and tonesPlayed
 * read the screen's state straight from its button and, through Robolectric's shadow, from the
 * fragment's SoundPool.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import jp.co.lorreria.android_tool.sim.OneChannelBoard;

import org.junit.Test;

public class Ctp1089fTest extends OneChannelScreenTest {

    @Override
    protected String model() {
        return "CTP1089F";
    }

    @Override
    protected int scaleTop() {
        // The top of the line chart's Y axis before any range is chosen, as checked by
        // chartRangeIsCenterPlusMinusWithinTheScale.
        return 800;
    }

    int ledColor() {
        return ((Button) view(R.id.button_led_off)).getCurrentTextColor();
    }

    int tonesPlayed() {
        // The fragment is looked up in screen_container on each call, so the count follows
        // whichever screen instance is there.
        ctp1089fFragment screen = (ctp1089fFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.screen_container);
        // Counts every recorded playback of R.raw.a, so each repeat of the tone adds one.
        return shadowOf(screen.soundPool).getResourcePlaybacks(R.raw.a).size();
    }

    @Test
    public void readoutShowsTheReadingWithAverageAndTheChartGetsThePoints() {
        OneChannelBoard board = board();
        board.level[1] = 300;
        // 0x40 in register 9 is expected to appear as 256 in chart set 1, beside the reading in
        // set 0.
        board.reg[1][9] = 0x40;
        open(board);
        until("the average", () -> text(R.id.vo).equals("VO:   300 AVG:  300"));
        assertEquals(300f, lastY(R.id.chart, 0), 0f);
        assertEquals(256f, lastY(R.id.chart, 1), 0f);

        board.level[1] = 500;
        until("the new reading", () -> text(R.id.vo).startsWith("VO:   500"));
        run(200);
        assertEquals(500f, lastY(R.id.chart, 0), 0f);
    }

    @Test
    public void ledButtonShowsTheLedTurnsItOffAndATonePlaysWhenItComesOn() {
        OneChannelBoard board = open(board());
        // Left untouched, the board's level reads 400, below the 512 CM, so the LED starts off and
        // white.
        until("a reading", () -> text(R.id.vo).startsWith("VO:   400"));
        assertEquals(Color.WHITE, ledColor());
        assertEquals(0, tonesPlayed());

        board.level[1] = 700; // above CM 512: the LED comes on
        until("the LED", () -> ledColor() == Color.parseColor("#ffff4444"));
        // More readings while the level stays above CM must add no tones; the tone marks the LED
        // coming on.
        run(300);
        assertEquals("one tone while it stays on", 1, tonesPlayed());

        click(R.id.button_led_off);
        // The click both sends "led 0 " to the board and clears the board's LED state; the colour
        // turning white is then awaited.
        assertTrue(board.commands.contains("led 0 "));
        assertFalse(board.led);
        until("the LED off", () -> ledColor() == Color.WHITE);

        // Dropping below CM for a while and rising again makes the LED come on afresh, which plays
        // the second tone.
        board.level[1] = 400;
        run(300);
        board.level[1] = 700;
        until("the LED again", () -> ledColor() == Color.parseColor("#ffff4444"));
        assertEquals(2, tonesPlayed());
    }

    @Test
    public void barChartShowsTheReadingWithItsCmLine() {
        OneChannelBoard board = board();
        board.level[1] = 300;
        open(board);
        // Bar mode hides the line chart and shows a single bar, as the board has one channel.
        click(R.id.checkBox_mode);
        BarChart bars = view(R.id.barchart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.GONE, view(R.id.chart).getVisibility());
        until("the bar", () -> ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().get(0).getY() == 300f);
        assertEquals(1, ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().size());
        assertEquals(512f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        // reg09_03 moves the CM limit line from 512 to 576.
        click(R.id.reg09_03);
        assertEquals(576f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        select(R.id.spinner_pm, 5);
        click(R.id.button_chartview);
        assertEquals(700f, bars.getAxisLeft().mAxisMaximum, 0f);

        click(R.id.checkBox_mode);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
    }

    @Test
    public void chartOnlyIsOnAtTheStartAndShowsThePanelWhenUnticked() {
        open(board());
        LinearLayout panel = view(R.id.linearlayout1);
        // Chart-only starts ticked on this screen, so the register panel's weight is 0 until it is
        // unticked; CTP1089M starts the other way round.
        assertEquals(0f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(1f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
    }

    @Test
    public void csvLogWritesAHeaderAndARowPerReading() {
        OneChannelBoard board = board();
        board.level[1] = 300;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO:   300"));
        // The reading of 300 is awaited first so that the log holds at least one row with it under
        // the header.
        assertCsvLog("Day,Time,Ch1,Ch2,", "300");
    }
}
