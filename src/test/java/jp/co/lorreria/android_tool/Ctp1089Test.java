package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

public class Ctp1089Test extends ScreenTestBase {

    TwoChannelBoard board(int channels) {
        return new TwoChannelBoard("CTP1089", "10:00:00:00:89:0" + channels, channels);
    }

    float lastY(int set) {
        LineDataSet data = (LineDataSet) ((LineChart) view(R.id.chart)).getData().getDataSetByIndex(set);
        List<Entry> values = data.getValues();
        return values.get(values.size() - 1).getY();
    }

    boolean checked(int id) {
        return ((RadioButton) view(id)).isChecked();
    }

    @Test
    public void connectShowsTheBoardsRegisters() {
        TwoChannelBoard board = board(2);
        int[] r = board.reg[1];
        r[0] = 0x9b; // ccvc 3, gdif 2, ctr 1, sof on
        r[1] = 0x12; r[2] = 0x34; r[3] = 0x56; r[4] = 0x78; r[5] = 2; r[8] = 0x9a;
        r[9] = 0xbc; r[10] = 3; r[11] = 0; r[12] = 0xde; r[13] = 0xf0;
        open(board);

        assertEquals("12 34 56 78 9a bc de f0", String.join(" ", text(R.id.datReg01), text(R.id.datReg02),
                text(R.id.datReg03), text(R.id.datReg04), text(R.id.datReg08), text(R.id.datReg09),
                text(R.id.datReg0c), text(R.id.datReg0d)));
        assertTrue(checked(R.id.RadioButton_ccvc3));
        assertTrue(checked(R.id.RadioButton_gdif2));
        assertTrue(checked(R.id.RadioButton_ctr1));
        assertTrue(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        assertTrue(checked(R.id.RadioButton_mon2));
        assertTrue(checked(R.id.RadioButton_sck3));
        assertTrue(checked(R.id.RadioButton_acm0));
        assertTrue(checked(R.id.RadioButton_ch1));
        assertTrue(view(R.id.RadioButton_ch2).isEnabled());
    }

    @Test
    public void readoutShowsReadingsWithAverageAndTheChartGetsThePoints() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        open(board);
        until("the average", () -> text(R.id.vo).equals("VO1:   300 AVG1:  300\r\nVO2:   900 AVG2:  900"));
        assertEquals(300f, lastY(0), 0f);
        assertEquals(512f, lastY(1), 0f);
        assertEquals(900f, lastY(2), 0f);
        assertEquals(512f, lastY(3), 0f);

        board.level[1] = 500;
        until("the new reading", () -> text(R.id.vo).startsWith("VO1:   500"));
        run(200);
        assertEquals(500f, lastY(0), 0f);
    }

    @Test
    public void registerZeroAndSelectorControlsWriteTheBoard() {
        TwoChannelBoard board = open(board(2));
        int[] r = board.reg[1];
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
        // Polling resumes after each write's "rr".
        int polls = board.commands.size();
        run(500);
        assertTrue(board.commands.size() > polls);
    }

    @Test
    public void stepButtonsAndValueTapsWriteEachByteRegister() {
        TwoChannelBoard board = open(board(2));
        int[] label = {R.id.datReg01, R.id.datReg02, R.id.datReg03, R.id.datReg04, R.id.datReg08,
                R.id.datReg09, R.id.datReg0c, R.id.datReg0d};
        int[][] steps = {
                {R.id.reg01_min, R.id.reg01_00, R.id.reg01_01, R.id.reg01_02, R.id.reg01_03, R.id.reg01_max},
                {R.id.reg02_min, R.id.reg02_00, R.id.reg02_01, R.id.reg02_02, R.id.reg02_03, R.id.reg02_max},
                {R.id.reg03_min, R.id.reg03_00, R.id.reg03_01, R.id.reg03_02, R.id.reg03_03, R.id.reg03_max},
                {R.id.reg04_min, R.id.reg04_00, R.id.reg04_01, R.id.reg04_02, R.id.reg04_03, R.id.reg04_max},
                {R.id.reg08_min, R.id.reg08_00, R.id.reg08_01, R.id.reg08_02, R.id.reg08_03, R.id.reg08_max},
                {R.id.reg09_min, R.id.reg09_00, R.id.reg09_01, R.id.reg09_02, R.id.reg09_03, R.id.reg09_max},
                {R.id.reg0c_min, R.id.reg0c_00, R.id.reg0c_01, R.id.reg0c_02, R.id.reg0c_03, R.id.reg0c_max},
                {R.id.reg0d_min, R.id.reg0d_00, R.id.reg0d_01, R.id.reg0d_02, R.id.reg0d_03, R.id.reg0d_max}};
        int[] register = {1, 2, 3, 4, 8, 9, 12, 13};
        for (int i = 0; i < register.length; i++) {
            String at = "register " + register[i];
            board.reg[1][register[i]] = 0x33;
            click(steps[i][5]);
            assertEquals(at, 0xff, board.reg[1][register[i]]);
            click(steps[i][3]);
            assertEquals(at, 0xff, board.reg[1][register[i]]);
            click(steps[i][0]);
            assertEquals(at, 0, board.reg[1][register[i]]);
            click(steps[i][2]);
            assertEquals(at, 0, board.reg[1][register[i]]);
            click(label[i]);
            assertEquals(at, 0x80, board.reg[1][register[i]]);
            click(steps[i][4]);
            assertEquals(at, 0x90, board.reg[1][register[i]]);
            click(steps[i][3]);
            assertEquals(at, 0x91, board.reg[1][register[i]]);
            click(steps[i][2]);
            click(steps[i][1]);
            assertEquals(at, 0x80, board.reg[1][register[i]]);
            assertEquals(at, "80", text(label[i]));
        }
    }

    @Test
    public void channelTwoShowsItsRegistersAndTakesTheEdits() {
        TwoChannelBoard board = board(2);
        board.reg[1][1] = 0x11;
        board.reg[2][1] = 0x44;
        board.reg[2][5] = 0;
        open(board);
        assertEquals("11", text(R.id.datReg01));
        click(R.id.RadioButton_ch2);
        assertEquals("44", text(R.id.datReg01));
        assertTrue(checked(R.id.RadioButton_mon0));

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
        board.reg[1][0] = 0x16;
        open(board);
        assertFalse(((CheckBox) view(R.id.checkBox_sof)).isChecked());
        click(R.id.button_aof);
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
        assertEquals(1200f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(0f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 5);
        select(R.id.spinner_pm, 3);
        click(R.id.button_chartview);
        assertEquals(800f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(200f, chart.getAxisLeft().mAxisMinimum, 0f);
        select(R.id.spinner_center, 11);
        select(R.id.spinner_pm, 2);
        click(R.id.button_chartview);
        assertEquals(1200f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(700f, chart.getAxisLeft().mAxisMinimum, 0f);
    }

    @Test
    public void barChartShowsEachChannelWithItsCmLine() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        board.reg[2][9] = 0x40;
        open(board);
        click(R.id.checkBox_mode);
        BarChart bars = view(R.id.barchart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.GONE, view(R.id.chart).getVisibility());
        until("the bars", () -> ((BarDataSet) bars.getData().getDataSetByIndex(0)).getValues().get(0).getY() == 300f);
        BarDataSet set = (BarDataSet) bars.getData().getDataSetByIndex(0);
        assertEquals(900f, set.getValues().get(1).getY(), 0f);
        assertEquals(512f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(256f, bars.getAxisLeft().getLimitLines().get(1).getLimit(), 0f);
        click(R.id.reg09_03);
        assertEquals(576f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);

        click(R.id.checkBox_mode);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
    }

    @Test
    public void chartOnlyHidesTheRegisterPanel() {
        open(board(2));
        click(R.id.checkBox_view);
        until("the one-line readout", () -> text(R.id.vo).contains(", VO2:"));
        LinearLayout panel = view(R.id.linearlayout1);
        assertEquals(0f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
        click(R.id.checkBox_view);
        assertEquals(1f, ((LinearLayout.LayoutParams) panel.getLayoutParams()).weight, 0f);
    }

    @Test
    public void csvLogWritesAHeaderAndARowPerReading() throws Exception {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   300"));
        click(R.id.checkBox_csv);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        assertEquals(1, files.length);
        until("rows", () -> lines(files[0]).size() > 3);
        click(R.id.checkBox_csv);
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.csv"));
        List<String> lines = lines(files[0]);
        assertEquals("Day,Time,Ch1,Ch2,", lines.get(0));
        for (String row : lines.subList(1, lines.size())) {
            assertTrue(row, row.matches("\\d{4}/\\d\\d/\\d\\d,\\d\\d:\\d\\d:\\d\\d,300,900"));
        }
        run(300);
        assertEquals(lines.size(), lines(files[0]).size());
    }

    static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void oneChannelBoardDisablesChannelTwo() {
        open(board(1));
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   400"));
        assertFalse(view(R.id.RadioButton_ch2).isEnabled());
        assertTrue(text(R.id.vo), text(R.id.vo).matches("VO1: +\\d+ AVG1: +\\d+"));
        assertNull(((LineChart) view(R.id.chart)).getData().getDataSetByIndex(2));
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        TwoChannelBoard board = open(board(2));
        run(300);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.device_list).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
        int sent = board.commands.size();
        run(500);
        assertEquals(sent, board.commands.size());
    }
}
