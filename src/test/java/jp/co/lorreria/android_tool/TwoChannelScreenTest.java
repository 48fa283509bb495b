/*
 * Runs the tests that every two-channel screen must pass against a simulated board of the
 * subclass's model. A subclass only names that model; board builds a board with one or two
 * channels, and each test opens the screen on it through the shared helpers. The tests check the
 * registers shown after connecting, the writes made by each control, channel switching, auto
 * offset, chart scaling, the chart-only layout and the CSV log.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

/**
 * The jobs that the screens of the two-channel protocol (CTP1000, CTP1089, CTP1089L) do alike;
 * each screen has its own copy of the code behind them, so each screen's test runs these.
 */
public abstract class TwoChannelScreenTest extends RegisterScreenTest {

    /** The model name the board advertises. */
    protected abstract String model();

    /**
     * The address ends in the channel count, so a two-channel board is 10:00:00:00:20:02 and a
     * one-channel board gets a different address.
     */
    TwoChannelBoard board(int channels) {
        return new TwoChannelBoard(model(), "10:00:00:00:20:0" + channels, channels);
    }

    @Override
    protected TwoChannelBoard newBoard() {
        return board(2);
    }

    @Test
    public void connectShowsTheBoardsRegisters() {
        TwoChannelBoard board = board(2);
        int[] r = board.reg[1];
        // As the later asserts trace, ccvc is bits 0-1, gdif bits 2-3, ctr bits 4-5 and sof bit 7,
        // so 0x9b gives ccvc 3, gdif 2, ctr 1 with sof set.
        r[0] = 0x9b; // ccvc 3, gdif 2, ctr 1, sof on
        r[1] = 0x12; r[2] = 0x34; r[3] = 0x56; r[4] = 0x78; r[5] = 2; r[8] = 0x9a;
        r[9] = 0xbc; r[10] = 1; r[11] = 0; r[12] = 0xde; r[13] = 0xf0;
        open(board);

        assertEquals("12 34 56 78 9a bc de f0", String.join(" ", text(R.id.datReg01), text(R.id.datReg02),
                text(R.id.datReg03), text(R.id.datReg04), text(R.id.datReg08), text(R.id.datReg09),
                text(R.id.datReg0c), text(R.id.datReg0d)));
        assertTrue(checked(R.id.RadioButton_ccvc3));
        assertTrue(checked(R.id.RadioButton_gdif2));
        assertTrue(checked(R.id.RadioButton_ctr1));
        assertTrue(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        // The selectors come from other registers: mon from r[5]=2, sck from r[10]=1, acm from
        // r[11]=0.
        assertTrue(checked(R.id.RadioButton_mon2));
        assertTrue(checked(R.id.RadioButton_sck1));
        assertTrue(checked(R.id.RadioButton_acm0));
        assertTrue(checked(R.id.RadioButton_ch1));
        // Channel 2 can be picked only because the board has two channels.
        assertTrue(view(R.id.RadioButton_ch2).isEnabled());
    }

    @Test
    public void registerZeroAndSelectorControlsWriteTheBoard() {
        TwoChannelBoard board = open(board(2));
        int[] r = board.reg[1];
        // Each click rewrites only its own field of r[0]: ccvc1 turns the low bits 10 into 01
        // (0x96 to 0x95), and unticking sof clears bit 7 (0xad to 0x2d).
        assertEquals(0x96, r[0]);
        click(R.id.RadioButton_ccvc1);
        assertEquals(0x95, r[0]);
        click(R.id.RadioButton_gdif3);
        assertEquals(0x9d, r[0]);
        click(R.id.RadioButton_ctr2);
        assertEquals(0xad, r[0]);
        click(R.id.checkBox_sof);
        assertEquals(0x2d, r[0]);
        click(R.id.checkBox_sof);
        assertEquals(0xad, r[0]);
        click(R.id.RadioButton_mon3);
        assertEquals(3, r[5]);
        click(R.id.RadioButton_sck0);
        assertEquals(0, r[10]);
        click(R.id.RadioButton_acm1);
        assertEquals(1, r[11]);
        // Polling resumes after each write's "rr".
        int polls = board.commands.size();
        // Writes pause polling, so new commands after the writes show that polling started again.
        run(500);
        assertTrue(board.commands.size() > polls);
    }

    @Test
    public void channelTwoShowsItsRegistersAndTakesTheEdits() {
        TwoChannelBoard board = board(2);
        board.reg[1][1] = 0x11;
        board.reg[2][1] = 0x44;
        board.reg[2][5] = 0;
        open(board);
        assertEquals("11", text(R.id.datReg01));
        // Switching channel rereads the shown registers from the board's second register set.
        click(R.id.RadioButton_ch2);
        assertEquals("44", text(R.id.datReg01));
        assertTrue(checked(R.id.RadioButton_mon0));

        // reg01_02 is the +1 step, so 0x44 becomes 0x45 on channel 2 while channel 1 keeps 0x11
        // and mon 1.
        click(R.id.reg01_02);
        click(R.id.RadioButton_mon2);
        assertEquals(0x45, board.reg[2][1]);
        assertEquals(2, board.reg[2][5]);
        assertEquals(0x11, board.reg[1][1]);
        assertEquals(1, board.reg[1][5]);
    }

    @Test
    public void autoOffsetShowsProgressThenTheNewRegisters() {
        TwoChannelBoard board = board(2);
        board.level[1] = 200;
        // 0x16 has bit 7 clear, so sof starts unticked and auto offset must tick it.
        board.reg[1][0] = 0x16;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   200"));
        assertFalse(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        click(R.id.button_aof);
        // The auto offset command goes out at once, before the progress text shows on the next
        // timer tick.
        assertTrue(board.commands.contains("ao 1 8 "));
        run(300);
        assertEquals(activity.getString(R.string.offset_start), text(R.id.vo));

        until("the auto offset result", () -> text(R.id.datReg02).equals("b2"));
        assertEquals("80", text(R.id.datReg03));
        assertTrue(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        until("the offset reading", () -> text(R.id.vo).startsWith("VO1:   600"));
    }

    @Test
    public void chartRangeIsCenterPlusMinusWithinTheScale() {
        open(board(2));
        LineChart chart = view(R.id.chart);
        // The default range is the full scale, 0 to 1200.
        assertEquals(1200f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 5);
        select(R.id.spinner_pm, 3);
        click(R.id.button_chartview);
        // Spinner positions 5 and 3 give 200 to 800, a span of 300 on each side of 500.
        assertEquals(800f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(200f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 11);
        select(R.id.spinner_pm, 2);
        click(R.id.button_chartview);
        // The top is cut at the scale maximum of 1200 rather than going past it.
        assertEquals(1200f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(700f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 1);
        click(R.id.button_chartview);
        // Here the bottom would go below zero, so it is cut to 0.
        assertEquals(500f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
    }

    @Test
    public void chartOnlyHidesTheRegisterPanel() {
        open(board(2));
        click(R.id.checkBox_view);
        until("the one-line readout", () -> text(R.id.vo).contains(", VO2:"));
        LinearLayout panel = view(R.id.linearlayout1);
        // A weight of 0 gives the panel no share of the layout, so the chart takes the whole
        // screen.
        assertEquals(0f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(1f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        until("the two-line readout", () -> text(R.id.vo).contains("\r\nVO2:"));
    }

    @Test
    public void csvLogWritesAHeaderAndARowPerReading() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   300"));
        // Each row must hold channel 1 and then channel 2, matching the header's column order.
        assertCsvLog("Day,Time,Ch1,Ch2,", "300,900");
    }
}
