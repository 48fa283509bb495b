/*
 * Exercises the eight-channel model screen against an EightChannelBoard whose register array,
 * channel levels and command log the tests set and read directly. Each test builds a board, opens
 * the screen on it, acts through clicks and spinner choices, and checks both what the views show
 * and what the board's registers now hold. Small readers here turn the bar chart's data set, the
 * left axis's limit lines and the count of "rw" commands into plain values to compare. Readings
 * arrive by polling, so those are awaited with until, while register writes are checked right
 * after the click.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorreria.android_tool.sim.EightChannelBoard;

import org.junit.Test;

public class Ctp1078Test extends ScreenTestBase {
    /**
     * Only tests that call writes() or read the board later assign this; tests that just open a
     * fresh board leave it unset.
     */
    EightChannelBoard board;

    /**
     * Hands the inherited tests the same board the tests here build.
     */
    @Override
    protected EightChannelBoard newBoard() {
        return board();
    }

    EightChannelBoard board() {
        EightChannelBoard board = new EightChannelBoard("CTP1078", "10:00:00:00:78:01");
        // Channel c + 1 reads 10 × (c + 1), so levels run 10, 20 … 80 and each bar's height tells
        // which channel it shows.
        for (int c = 0; c < 8; c++) {
            board.level[c] = 10 * (c + 1);
        }
        return board;
    }

    /** The bar heights as "x:y" pairs, or "" before the first reading. */
    String bars() {
        // First data set of the chart, with x and y cut to int, so Ch3 at level 30 reads "3:30".
        BarDataSet set = (BarDataSet) ((BarChart) view(R.id.chart)).getData().getDataSetByIndex(0);
        List<String> bars = new ArrayList<>();
        for (BarEntry e : set.getValues()) {
            bars.add((int) e.getX() + ":" + (int) e.getY());
        }
        return String.join(" ", bars);
    }

    YAxis axis() {
        return ((BarChart) view(R.id.chart)).getAxisLeft();
    }

    /**
     * The first two limit lines of the left axis as "first second", e.g. "160.0 48.0" for
     * registers 0x28 and 0x29 at 0xa0 and 0x30.
     */
    String limits() {
        return axis().getLimitLines().get(0).getLimit() + " " + axis().getLimitLines().get(1).getLimit();
    }

    /**
     * Counts register writes by their "rw" prefix, so a step that must not write can compare
     * counts before and after.
     */
    int writes() {
        int n = 0;
        for (String command : board.commands) {
            n += command.startsWith("rw") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void connectShowsTheBoardsRegisters() {
        board = board();
        int[] r = board.reg;
        r[0] = 0x26; // ccv 2, cvo 1, cint 2
        r[1] = 0x3f;
        // Register 0x08 and the seven after it hold one value per channel (0x0f is Ch8 in
        // channelSelectionShowsAndEditsThatChannel); with Ch1 selected only 0x08, 0x10 and 0x18
        // show, so 0x09, 0x11 and 0x19 must not appear.
        r[0x08] = 0x12; r[0x09] = 0x99;
        r[0x10] = 0x34; r[0x11] = 0x98;
        r[0x18] = 0x56; r[0x19] = 0x97;
        // Register 0x2c at 3 checks RadioButton_mod3; 0x28 to 0x32 are single registers shown in
        // two hex digits.
        r[0x28] = 0xa0; r[0x29] = 0x30; r[0x2c] = 3; r[0x30] = 0x78; r[0x31] = 0x9a; r[0x32] = 0x0c;
        r[0x33] = 0x1d; // sin, bcc, ini 5
        r[0x34] = 0x0b; // chart Ch1-4
        open(board);

        assertTrue(checked(R.id.RadioButton_ch1));
        assertEquals("12 34 56 a0 30 78 9a 0c", String.join(" ", text(R.id.datReg08), text(R.id.datReg10),
                text(R.id.datReg18), text(R.id.datReg28), text(R.id.datReg29), text(R.id.datReg30),
                text(R.id.datReg31), text(R.id.datReg32)));
        assertTrue(checked(R.id.RadioButton_ccv2));
        assertTrue(checked(R.id.RadioButton_cvo1));
        assertTrue(checked(R.id.RadioButton_cint2));
        assertTrue(checked(R.id.RadioButton_mod3));
        assertFalse(((CheckBox) view(R.id.checkBox_ado)).isChecked());
        assertTrue(((CheckBox) view(R.id.checkBox_sin)).isChecked());
        assertTrue(((CheckBox) view(R.id.checkBox_bcc)).isChecked());
        assertEquals(5, ((Spinner) view(R.id.spinner_ini)).getSelectedItemPosition());
        // Chart register 0x0b comes back as spinner position 10, one above it since value 8 is
        // skipped; the limit lines are 0xa0 and 0x30 in decimal.
        assertEquals(10, ((Spinner) view(R.id.spinner_chart)).getSelectedItemPosition());
        assertEquals("160.0 48.0", limits());
        // Reading the chart choice from the board must not write it back.
        assertEquals(0x0b, r[0x34]);
    }

    @Test
    public void readoutShowsTheAveragesOfAllChannelsAndTheChartTheChosenSet() {
        board = open(board());
        // The readout prints all eight averages, each right-aligned in four places and
        // comma-separated, and the bars carry the same values.
        until("the averages", () -> text(R.id.vo).equals("  10,   20,   30,   40,   50,   60,   70,   80"));
        until("the bars", () -> bars().equals("1:10 2:20 3:30 4:40 5:50 6:60 7:70 8:80"));

        // A later level change must reach the chart, showing polls keep updating it after the
        // first.
        board.level[7] = 200;
        until("the new reading", () -> bars().endsWith("8:200"));
    }

    @Test
    public void eachRegisterControlWritesTheBoard() {
        board = open(board());
        int[] r = board.reg;
        int[] label = {R.id.datReg08, R.id.datReg10, R.id.datReg18, R.id.datReg28, R.id.datReg29,
                R.id.datReg30, R.id.datReg31};
        // Each row runs min, _00, _01, _02, _03, max; as the clicks below trace, min and max set
        // 0x00 and 0xff, _00 and _03 step 0x10 down and up, _01 and _02 step 1, and tapping the
        // value label resets it to 0x80.
        int[][] steps = {
                {R.id.reg08_min, R.id.reg08_00, R.id.reg08_01, R.id.reg08_02, R.id.reg08_03, R.id.reg08_max},
                {R.id.reg10_min, R.id.reg10_00, R.id.reg10_01, R.id.reg10_02, R.id.reg10_03, R.id.reg10_max},
                {R.id.reg18_min, R.id.reg18_00, R.id.reg18_01, R.id.reg18_02, R.id.reg18_03, R.id.reg18_max},
                {R.id.reg28_min, R.id.reg28_00, R.id.reg28_01, R.id.reg28_02, R.id.reg28_03, R.id.reg28_max},
                {R.id.reg29_min, R.id.reg29_00, R.id.reg29_01, R.id.reg29_02, R.id.reg29_03, R.id.reg29_max},
                {R.id.reg30_min, R.id.reg30_00, R.id.reg30_01, R.id.reg30_02, R.id.reg30_03, R.id.reg30_max},
                {R.id.reg31_min, R.id.reg31_00, R.id.reg31_01, R.id.reg31_02, R.id.reg31_03, R.id.reg31_max}};
        int[] register = {0x08, 0x10, 0x18, 0x28, 0x29, 0x30, 0x31};
        for (int i = 0; i < register.length; i++) {
            String at = "register " + Integer.toHexString(register[i]);
            // Max then _02 checks the clamp at 0xff, min then _01 the clamp at 0; then from 0x80,
            // _03 gives 0x90, _02 0x91, _00 0x81 and _01 0x80 again.
            click(steps[i][5]);
            assertEquals(at, 0xff, r[register[i]]);
            click(steps[i][3]);
            assertEquals(at, 0xff, r[register[i]]);
            click(steps[i][0]);
            assertEquals(at, 0, r[register[i]]);
            click(steps[i][2]);
            assertEquals(at, 0, r[register[i]]);
            click(label[i]);
            assertEquals(at, 0x80, r[register[i]]);
            click(steps[i][4]);
            assertEquals(at, 0x90, r[register[i]]);
            click(steps[i][3]);
            assertEquals(at, 0x91, r[register[i]]);
            click(steps[i][1]);
            assertEquals(at, 0x81, r[register[i]]);
            click(steps[i][2]);
            assertEquals(at, 0x80, r[register[i]]);
            assertEquals(at, "80", text(label[i]));
        }
        // INT1 and INT2 are the red and blue lines.
        assertEquals("128.0 128.0", limits());

        // For Ch1 register 0 packs ccv in bits 0-1, cvo in bits 2-3 and cint in bits 4-5, as 0x26
        // read as ccv2, cvo1, cint2; here cvo3 turns 0x17 into 0x1f and cint0 clears bits 4-5 for
        // 0x0f.
        click(R.id.RadioButton_ccv3);
        assertEquals(0x17, r[0]);
        click(R.id.RadioButton_cvo3);
        assertEquals(0x1f, r[0]);
        click(R.id.RadioButton_cint0);
        assertEquals(0x0f, r[0]);
        click(R.id.RadioButton_mod2);
        assertEquals(2, r[0x2c]);
        // Register 0x33 holds ini in its low three bits and the boxes above: sin and bcc together
        // add 0x18 and ado 0x20, so all three give 0x38, matching 0x1d read as sin, bcc and ini 5.
        click(R.id.checkBox_ado);
        assertEquals(0x00, r[0x33]);
        click(R.id.checkBox_sin);
        click(R.id.checkBox_bcc);
        assertEquals(0x18, r[0x33]);
        click(R.id.checkBox_ado);
        assertEquals(0x38, r[0x33]);
        // Polling resumes after each write's "rr".
        int polls = board.commands.size();
        // More commands after the wait show the poll loop restarted instead of stopping at the
        // last write.
        run(500);
        assertTrue(board.commands.size() > polls);
    }

    @Test
    public void fsetStaysWithinZeroToF() {
        board = open(board());
        int[] r = board.reg;
        click(R.id.reg32_max);
        assertEquals("0f", text(R.id.datReg32));
        assertEquals(0x0f, r[0x32]);
        click(R.id.reg32_02);
        assertEquals(0x0f, r[0x32]);
        click(R.id.datReg32);
        assertEquals(0x08, r[0x32]);
        click(R.id.reg32_01);
        assertEquals(0x07, r[0x32]);
        click(R.id.reg32_min);
        click(R.id.reg32_01);
        assertEquals(0, r[0x32]);
        assertEquals("00", text(R.id.datReg32));
    }

    @Test
    public void channelSelectionShowsAndEditsThatChannel() {
        board = board();
        int[] r = board.reg;
        r[0x08] = 0x11;
        r[0x09] = 0x22;
        // 0x0f and 0x07 are the Ch8 entries of the groups based at 0x08 and 0x00: the selected
        // channel's index is added to each base register.
        r[0x0f] = 0x88;
        r[0x07] = 0x3f;
        open(board);
        // Right after connecting Ch1 is shown as selected, and the controls edit Ch1.
        assertEquals("11", text(R.id.datReg08));
        click(R.id.reg08_02);
        assertEquals(0x12, r[0x08]);
        assertEquals(0x22, r[0x09]);

        int written = writes();
        click(R.id.RadioButton_ch8);
        // Switching channel only changes what is shown and writes nothing to the board.
        assertEquals(written, writes());
        assertEquals("88", text(R.id.datReg08));
        assertTrue(checked(R.id.RadioButton_ccv3));
        assertTrue(checked(R.id.RadioButton_cint3));
        // On Ch8 each edit lands at base + 7: max on 0x0f, label reset on 0x17, min on 0x1f and
        // ccv0 on 0x07, 0x3f becoming 0x3c, while Ch1's registers keep what they held.
        click(R.id.reg08_max);
        click(R.id.datReg10);
        click(R.id.reg18_min);
        click(R.id.RadioButton_ccv0);
        assertEquals(0xff, r[0x0f]);
        assertEquals(0x80, r[0x17]);
        assertEquals(0x00, r[0x1f]);
        assertEquals(0x3c, r[0x07]);
        assertEquals(0x15, r[0x00]);
        assertEquals(0x12, r[0x08]);
        assertEquals(0x80, r[0x18]);

        click(R.id.RadioButton_ch1);
        // Back on Ch1 the label shows the 0x12 written before the switch.
        assertEquals("12", text(R.id.datReg08));
        assertTrue(checked(R.id.RadioButton_ccv1));
    }

    @Test
    public void comingBackToTheAppShowsAndEditsChannelOneAgain() {
        board = board();
        int[] r = board.reg;
        r[0x08] = 0x11;
        r[0x09] = 0x22;
        open(board);
        // Pausing, stopping, starting and resuming takes the screen through the lifecycle of
        // leaving and returning to the app.
        controller.pause().stop();
        controller.start().resume();
        idle();
        // Clearing the log first makes the wait prove that polling started again after the resume.
        board.commands.clear();
        until("polling again", () -> board.commands.contains("adc "));
        // After the return Ch1 is selected once more and an edit reaches 0x08 alone, leaving Ch2's
        // 0x09 at 0x22.
        assertTrue(checked(R.id.RadioButton_ch1));
        assertEquals("11", text(R.id.datReg08));
        click(R.id.reg08_02);
        assertEquals(0x12, r[0x08]);
        assertEquals(0x22, r[0x09]);
    }

    @Test
    public void autoOffsetShowsProgressThenTheNewOffsets() {
        board = board();
        board.level[0] = 41;
        open(board);
        // Spinner position 3 sends the target as "ao 40 ", and the readout shows the offset start
        // text until results come back.
        select(R.id.spinner_aof, 3);
        click(R.id.button_aof);
        assertTrue(board.commands.contains("ao 40 "));
        assertTrue(text(R.id.vo), text(R.id.vo).startsWith(activity.getString(R.string.offset_start)));

        // The result is fetched with "ar", Ch1's 0x10 and 0x08 labels change, and then every
        // channel reads 64, which is 0x40, the target sent.
        until("the auto offset result", () -> text(R.id.datReg10).equals("c0"));
        assertTrue(board.commands.contains("ar "));
        assertEquals("8b", text(R.id.datReg08));
        until("the offset readings", () -> text(R.id.vo).equals("  64,   64,   64,   64,   64,   64,   64,   64"));
    }

    @Test
    public void chartSelectionAndRange() {
        board = open(board());
        // The chart set read from the board applies the default range, 128 ± 130.
        assertEquals(258f, axis().mAxisMaximum, 0f);
        assertEquals(0f, axis().mAxisMinimum, 0f);
        // Each Chart view press applies the chosen centre and plus-minus range: positions 5 and 2
        // give 128 to 256, positions 6 and 1 give 128 to 260, and centre 0 brings the minimum to
        // 0.
        select(R.id.spinner_center, 5);
        select(R.id.spinner_pm, 2);
        click(R.id.button_chartview);
        assertEquals(256f, axis().mAxisMaximum, 0f);
        assertEquals(128f, axis().mAxisMinimum, 0f);
        select(R.id.spinner_center, 6);
        select(R.id.spinner_pm, 1);
        click(R.id.button_chartview);
        assertEquals(260f, axis().mAxisMaximum, 0f);
        assertEquals(128f, axis().mAxisMinimum, 0f);
        select(R.id.spinner_center, 0);
        click(R.id.button_chartview);
        assertEquals(0f, axis().mAxisMinimum, 0f);

        // One channel, then channels 1 to 3; the board keeps the choice, skipping 8.
        select(R.id.spinner_chart, 2);
        assertEquals(2, board.reg[0x34]);
        // With one channel charted its bar sits at x 1 whatever the channel, here Ch3 at level 30,
        // and the axis maximum becomes 128.
        until("one bar", () -> bars().equals("1:30"));
        assertEquals(128f, axis().mAxisMaximum, 0f);
        // Position 9 is stored as 0x0a, one above it, since value 8 is skipped.
        select(R.id.spinner_chart, 9);
        assertEquals(0x0a, board.reg[0x34]);
        until("three bars", () -> bars().equals("1:10 2:20 3:30"));
    }

    @Test
    public void chartOnlyHidesTheRegisterPanel() {
        open(board());
        LinearLayout panel = view(R.id.linearlayout1);
        // Ticking checkBox_view drops the register panel's layout weight from 2 to 0; unticking it
        // brings back 2.
        assertEquals(2f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(0f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(2f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
    }

    @Test
    public void csvLogWritesAHeaderAndARowPerPoll() {
        open(board());
        until("a reading", () -> text(R.id.vo).startsWith("  10,"));
        // Each row carries the eight channel levels in order after the day and time columns.
        assertCsvLog("Day,Time,Ch1,Ch2,Ch3,Ch4,Ch5,Ch6,Ch7,Ch8", "10,20,30,40,50,60,70,80");
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        assertBackStopsTheScreen(open(board()), 500);
    }
}
