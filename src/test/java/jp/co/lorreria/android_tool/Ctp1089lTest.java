/*
 * Checks the CTP1089L screen, which shows channel 1 on the line chart and channel 2 on the bar
 * chart at the same time. line(set) gives a line data set's points, and bar() gives the first
 * bar's value. The tests cover the values and limit lines each chart gets, what the mode checkbox
 * does to the line chart, and a one-channel board. The shared tests of TwoChannelScreenTest run
 * here too.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

public class Ctp1089lTest extends TwoChannelScreenTest {

    @Override
    protected String model() {
        return "CTP1089L";
    }

    List<Entry> line(int set) {
        // getDataSetByIndex gives null for a set that isn't there, so this throws in that case
        // instead of returning an empty list.
        return ((LineDataSet) ((LineChart) view(R.id.chart)).getData().getDataSetByIndex(set)).getValues();
    }

    float bar() {
        return ((BarDataSet) ((BarChart) view(R.id.barchart)).getData().getDataSetByIndex(0)).getValues().get(0).getY();
    }

    @Test
    public void channelOneIsALineAndChannelTwoABarWithTheAverages() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        board.level[2] = 900;
        board.reg[2][9] = 0x40;
        open(board);
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.barchart).getVisibility());
        until("the average", () -> text(R.id.vo).equals("VO1:   300 AVG1:  300\r\nVO2:   900 AVG2:  900"));
        // The line chart carries channel 1's reading and its 512 line, and nothing at index 2,
        // because channel 2 is on the bars.
        assertEquals(300f, line(0).get(line(0).size() - 1).getY(), 0f);
        assertEquals(512f, line(1).get(line(1).size() - 1).getY(), 0f);
        assertNull(((LineChart) view(R.id.chart)).getData().getDataSetByIndex(2));
        // The single bar is channel 2's 900. The limit lines are 512 and the 256 from channel 2's
        // register 9, and reg09_03 moves the 512 one to 576.
        assertEquals(900f, bar(), 0f);
        BarChart bars = view(R.id.barchart);
        assertEquals(512f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(256f, bars.getAxisLeft().getLimitLines().get(1).getLimit(), 0f);
        click(R.id.reg09_03);
        assertEquals(576f, bars.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);

        board.level[2] = 500;
        // A new channel 2 level reaches the bar, not the line chart.
        until("the new bar", () -> bar() == 500f);
    }

    @Test
    public void modeSwitchRebuildsAChartAndBothStayShown() {
        open(board(2));
        // More than five points are collected first, so the count kept after ticking can be told
        // apart from a restart.
        until("points", () -> line(0).size() > 5);
        click(R.id.checkBox_mode);
        assertEquals(View.VISIBLE, view(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.barchart).getVisibility());
        int points = line(0).size();
        // Ticking the mode keeps both charts on screen and keeps the points already drawn.
        assertTrue(points > 5);
        // Unticked, the line chart starts again from no points.
        click(R.id.checkBox_mode);
        assertEquals(View.VISIBLE, view(R.id.barchart).getVisibility());
        LineDataSet restarted = (LineDataSet) ((LineChart) view(R.id.chart)).getData().getDataSetByIndex(0);
        // Allows for the set not existing yet or already holding one or two new points.
        assertTrue(restarted == null || restarted.getValues().size() < 3);
    }

    @Test
    public void oneChannelBoardDisablesChannelTwo() {
        open(board(1));
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   400"));
        assertFalse(view(R.id.RadioButton_ch2).isEnabled());
        assertTrue(text(R.id.vo), text(R.id.vo).matches("VO1: +\\d+ AVG1: +\\d+"));
        // Only one limit line is shown, with no line from a second channel's register.
        assertEquals(1, ((BarChart) view(R.id.barchart)).getAxisLeft().getLimitLines().size());
    }
}
