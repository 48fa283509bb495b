package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.co.lorreria.android_tool.sim.PositionBoard;

import org.junit.Test;

/**
 * The CTP1089D gesture screen, fed by a position board that reports where the hand is.
 */
public class Ctp1089dTest extends GestureScreenTest {

    @Override
    protected PositionBoard newBoard() {
        return board();
    }

    PositionBoard board() {
        return new PositionBoard("CTP1089D", "10:00:00:00:89:0D");
    }

    Drawable image() {
        return ((ImageView) view(R.id.imageView)).getDrawable();
    }

    /**
     * Swipes once the screen has just blanked its image. It blanks it on every 6th reading
     * without a hand, counting them since its last blank, not in a row, and then forgets the
     * channels seen: a swipe that crossed the centre on that reading would be lost.
     */
    void swipeAfterABlank(PositionBoard board, double dx, double dy) {
        Drawable before = image();
        // Blanking swaps in another drawable, so a change of object marks the blank.
        until("the image blanked", () -> image() != before);
        board.swipe(dx, dy);
    }

    @Test
    public void connectShowsTheHandsPositionAsDotLinesAndText() {
        PositionBoard board = open(board());
        until("the centre", () -> text(R.id.vo).equals("X:     0 Y:     0 Z:     0"));
        board.hold(0.2, -0.5);
        until("the hand", () -> !text(R.id.vo).startsWith("X:     0"));
        run(300);
        int[] d = board.output(); // X, Z, Y
        // X runs against the first output: d[0] of 412 gives 1024 - 824 = 200.
        int x = 1024 - 2 * d[0];
        // Y follows the third output: d[2] of 262 gives 524 - 1024 = -500.
        int y = 2 * d[2] - 1024;
        // Z uses integer division: d[2] of 262 gives 250 / 5 = 50.
        assertEquals(String.format("X:%6d Y:%6d Z:%6d", x, y, (512 - d[2]) / 5), text(R.id.vo));
        assertEquals(x, dot().getX(), 0f);
        assertEquals(y, dot().getY(), 0f);
        // Chart2 holds five channels as offsets from 512, and the fifth stays 0.
        float[] channels = {d[2] - 512, 512 - d[0], 512 - d[2], d[0] - 512, 0};
        for (int i = 0; i < channels.length; i++) {
            assertEquals("Ch" + (i + 1), channels[i], lastY(R.id.chart2, i), 0f);
        }
    }

    @Test
    public void swipeShowsItsArrow() {
        PositionBoard board = open(board());
        swipeAfterABlank(board, 0, 1);
        shows("up", R.drawable.up);
    }

    @Test
    public void everySwipeDirectionBothRotationsAndTheBlankAfterTheHandLeaves() {
        PositionBoard board = open(board());
        swipeAfterABlank(board, 0, -1);
        shows("down", R.drawable.down);
        swipeAfterABlank(board, 1, 0);
        shows("right", R.drawable.right);
        swipeAfterABlank(board, -1, 0);
        shows("left", R.drawable.left);
        // true shows round left and false shows round right.
        board.circle(1, 0, 1, true);
        shows("round left", R.drawable.round_l);
        board.circle(1, 0, 1, false);
        shows("round right", R.drawable.round_r);
        // With no hand after the circles, the image goes blank again.
        shows("the blank after the hand left", R.drawable.blank);
    }

    @Test
    public void aHandSwingingLongBetweenTwoNeighbouringSidesLeavesTheScreenRunning() {
        PositionBoard board = open(board());
        watchCrashes();
        // 70 swings between the top and the right, each a change of the strongest channel but no
        // gesture: more changes than the 64-entry history holds.
        double[] xy = new double[2 * 71];
        // 71 points make 70 swings; even points lie near the top and odd ones near the right.
        for (int i = 0; i < xy.length; i += 2) {
            xy[i] = i % 4 == 0 ? 0.2 : 0.9;
            xy[i + 1] = i % 4 == 0 ? 0.9 : 0.2;
        }
        board.speed = 5; // a swing every 0.2 s
        board.path(xy);
        // 70 swings at 0.2 s take 14 s, and the rest lets the last one settle.
        run(14500);
        board.away();
        board.speed = 2;
        // The screen must still recognise a swipe after its history has wrapped.
        swipeAfterABlank(board, 0, 1);
        shows("up", R.drawable.up);
        // watchCrashes gathers any crash, and an empty list prints as [].
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        assertBackStopsTheScreen(open(board()), 500);
    }
}
