/*
 * Tests shared by the one-channel screens, run again in every subclass: the registers shown on
 * connect, the register-0 bits and selector controls written back to the board, auto offset, and
 * the chart range set from the centre and ± spinners. Subclasses give the model name and the scale
 * top. board() builds the simulated board for that model, and newBoard hands the same kind of
 * board to the base class.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.github.mikephil.charting.charts.LineChart;

import jp.co.lorreria.android_tool.sim.OneChannelBoard;
import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

/**
 * The jobs that the screens of the one-channel protocol (CTP1089F, CTP1089M) do alike; each screen
 * has its own copy of the code behind them, so each screen's test runs these.
 */
public abstract class OneChannelScreenTest extends RegisterScreenTest {

    /** The model name the board advertises. */
    protected abstract String model();

    /** The top of the screen's Y scale. */
    protected abstract int scaleTop();

    OneChannelBoard board() {
        // The last argument is true only for CTP1089M.
        return new OneChannelBoard(model(), "10:00:00:00:30:01", model().equals("CTP1089M"));
    }

    @Override
    protected TwoChannelBoard newBoard() {
        return board();
    }

    /** A register value as the screen shows it, in either case. */
    String hex(int id) {
        return text(id).toLowerCase();
    }

    @Test
    public void connectShowsTheBoardsRegisters() {
        OneChannelBoard board = board();
        int[] r = board.reg[1];
        r[0] = 0x9b; // ccvc 3, gdif 2, ctr 1, sof on
        // Registers 1 to 4, 8, 9, 12 and 13 appear as hex fields. Registers 5, 10 and 11 pick
        // radio buttons instead, and register 0 sets the four register-0 controls.
        r[1] = 0x12; r[2] = 0x34; r[3] = 0x56; r[4] = 0x78; r[5] = 2; r[8] = 0x9a;
        r[9] = 0xbc; r[10] = 3; r[11] = 0; r[12] = 0xde; r[13] = 0xf0;
        open(board);

        assertEquals("12 34 56 78 9a bc de f0", String.join(" ", hex(R.id.datReg01), hex(R.id.datReg02),
                hex(R.id.datReg03), hex(R.id.datReg04), hex(R.id.datReg08), hex(R.id.datReg09),
                hex(R.id.datReg0c), hex(R.id.datReg0d)));
        assertTrue(checked(R.id.RadioButton_ccvc3));
        assertTrue(checked(R.id.RadioButton_gdif2));
        assertTrue(checked(R.id.RadioButton_ctr1));
        assertTrue(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        // Register 5 at 2, register 10 at 3 and register 11 at 0 select mon2, sck3 and acm0.
        assertTrue(checked(R.id.RadioButton_mon2));
        assertTrue(checked(R.id.RadioButton_sck3));
        assertTrue(checked(R.id.RadioButton_acm0));
    }

    @Test
    public void registerZeroAndSelectorControlsWriteTheBoard() {
        OneChannelBoard board = open(board());
        int[] r = board.reg[1];
        // Starting from 0x96, each click changes only its own field. ccvc1 alters the low two bits
        // (0x95), gdif3 the next two (0x9d), ctr2 the two above them (0xad), and sof clears then
        // restores the top bit 0x80 (0x2d, then 0xad).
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
        click(R.id.RadioButton_sck2);
        assertEquals(2, r[10]);
        click(R.id.RadioButton_acm1);
        assertEquals(1, r[11]);
        // The register 0 write is sent as "rw 0 AD ", with the value in upper-case hex.
        assertTrue(board.commands.contains("rw 0 AD "));
        // Polling resumes after each write's "rr".
        int polls = board.commands.size();
        // The count taken after all the writes is the baseline, so any growth comes from commands
        // sent afterwards.
        run(500);
        assertTrue(board.commands.size() > polls);
    }

    @Test
    public void autoOffsetShowsProgressThenTheNewRegisters() {
        OneChannelBoard board = board();
        board.level[1] = 200;
        // 0x16 has the top bit clear, so the sof checkbox starts unticked, as checked below.
        board.reg[1][0] = 0x16;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO:   200"));
        assertFalse(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        click(R.id.button_aof);
        // Auto offset is started with "ao 8 ". While it runs, the readout shows the offset_start
        // string instead of a reading.
        assertTrue(board.commands.contains("ao 8 "));
        run(300);
        assertEquals(activity.getString(R.string.offset_start), text(R.id.vo));

        // The result lands in registers 2 and 3 (b2 and 80) and sof becomes ticked; the board's
        // level of 200 then reads 600.
        until("the auto offset result", () -> hex(R.id.datReg02).equals("b2"));
        assertEquals("80", hex(R.id.datReg03));
        assertTrue(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        until("the offset reading", () -> text(R.id.vo).startsWith("VO:   600"));
    }

    @Test
    public void chartRangeIsCenterPlusMinusWithinTheScale() {
        open(board());
        LineChart chart = view(R.id.chart);
        // Before any choice, the axis runs from 0 to scaleTop.
        assertEquals(scaleTop(), chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 5);
        select(R.id.spinner_pm, 3);
        click(R.id.button_chartview);
        // Centre index 5 with ± index 3 gives 200 to 800, that is 500 ± 300.
        assertEquals(800f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(200f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 11);
        select(R.id.spinner_pm, 2);
        click(R.id.button_chartview);
        // Centre index 11 with ± index 2 gives a floor of 700 while the top stays at scaleTop, for
        // both screens' different tops.
        assertEquals(scaleTop(), chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(700f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 1);
        click(R.id.button_chartview);
        // Centre index 1 with the same ± gives a top of 500, and the floor is held at 0.
        assertEquals(500f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
    }
}
