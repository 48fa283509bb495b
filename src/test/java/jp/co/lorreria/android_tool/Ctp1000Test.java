package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

/**
 * Runs every Ctp1089Test test against a CTP1000 board, and adds one more test.
 */
public class Ctp1000Test extends Ctp1089Test {

    @Override
    protected String model() {
        return "CTP1000";
    }

    @Test
    public void malformedRepliesAreDropped() {
        TwoChannelBoard board = board(2);
        board.level[1] = 300;
        open(board);
        until("a reading", () -> text(R.id.vo).startsWith("VO1:   300"));
        click(R.id.button_aof);
        // While polling waits for the offset, a reading short of its four fields and a result
        // for no channel come in: neither is taken.
        board.notifyLater("d,1f4,200", 0);
        // Channel 5 does not exist on this board.
        board.notifyLater("ao,5,80,7c,83", 0);
        until("the auto offset result", () -> text(R.id.vo).startsWith("VO1:   600"));
        // 0x1f4 is 500, so a plotted 500 can only have come from the short reading.
        for (Entry point : ((LineDataSet) ((LineChart) view(R.id.chart)).getData().getDataSetByIndex(0)).getValues()) {
            assertTrue("plotted the short reading", point.getY() != 500f);
        }
    }
}
