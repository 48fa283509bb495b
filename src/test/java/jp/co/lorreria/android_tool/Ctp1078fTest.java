/*
 * Tests the eight-channel gesture screen of the CTP1078F on a GesturePadBoard along the same lines
 * as the D model, with three differences. The readout adds cnt, the number of channels above the
 * threshold, and the dot follows the strongest of them. Traces give diagonal arrows and triangles
 * as well as straight arrows. An unknown gain or mode leaves every radio unchecked.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.lorreria.android_tool.sim.GesturePadBoard;

import org.junit.Test;

public class Ctp1078fTest extends GestureScreenTest {

    @Override
    protected GesturePadBoard newBoard() {
        return board();
    }

    GesturePadBoard board() {
        return new GesturePadBoard("CTP1078F", "10:00:00:00:78:0F");
    }

    @Test
    public void connectShowsTheRegistersThenTheDotAndLinesFollowTheHand() {
        GesturePadBoard board = board();
        board.reg[0x00] = 0x3e;
        board.reg[0x2c] = 1;
        open(board);
        assertTrue(checked(R.id.RadioButton_gain3));
        assertTrue(checked(R.id.RadioButton_mod1));
        assertEquals(R.drawable.blank, shown());
        // With nothing held, cnt is 0 and the dot sits at 3,3.
        until("the centre dot", () -> text(R.id.vo).equals("X:     3 Y:     3 Z:    15 cnt:     0"));

        // Holding Ch3 moves the dot to 5,5 with cnt 1, and Z is Ch3's reading divided by ten.
        board.hold(3);
        until("the dot top right", () -> text(R.id.vo).startsWith("X:     5 Y:     5"));
        run(300);
        assertEquals(String.format("X:     5 Y:     5 Z:%6d cnt:     1", board.reading(3) / 10), text(R.id.vo));
        assertEquals(5f, dot().getX(), 0f);
        assertEquals(5f, dot().getY(), 0f);
        for (int ch = 1; ch <= 8; ch++) {
            assertEquals("Ch" + ch, board.reading(ch), lastY(R.id.chart2, ch - 1), 0f);
        }
    }

    @Test
    public void theDotGoesToTheStrongestOfTheChannelsAboveTheThreshold() {
        GesturePadBoard board = board();
        board.reg[0x00] = 0x3e;
        open(board);
        // Between ch4 and ch6, nearer ch6: both are above 90, ch6 the higher.
        board.hold(-1, -0.6);
        until("two channels above the threshold", () -> text(R.id.vo).endsWith("cnt:     2"));
        // Ch4 and Ch6 are both over 90; X and Y come from Ch6, the higher, giving 1,1, and Z is
        // Ch6's reading divided by ten.
        assertTrue(board.reading(4) > 90 && board.reading(6) > board.reading(4));
        assertEquals(String.format("X:     1 Y:     1 Z:%6d cnt:     2", board.reading(6) / 10), text(R.id.vo));
    }

    @Test
    public void unknownGainAndModeCheckNoButton() {
        GesturePadBoard board = board();
        board.reg[0x00] = 0x10;
        board.reg[0x2c] = 7;
        open(board);
        // Unlike the D model, gain 0x10 and mode 7 leave every gain and mode radio unchecked.
        for (int id : new int[]{R.id.RadioButton_gain0, R.id.RadioButton_gain1, R.id.RadioButton_gain2,
                R.id.RadioButton_gain3, R.id.RadioButton_mod0, R.id.RadioButton_mod1, R.id.RadioButton_mod2,
                R.id.RadioButton_mod3}) {
            assertFalse(checked(id));
        }
    }

    @Test
    public void swipeShowsItsArrowAndATriangleItsImage() {
        GesturePadBoard board = open(board());
        board.trace(7, 2);
        shows("the up arrow", R.drawable.arrow_up);
        board.trace(2, 4, 7);
        shows("the triangle with its apex left", R.drawable.triangle_left);
    }

    @Test
    public void everyStraightAndDiagonalSwipeAndEveryTriangle() {
        GesturePadBoard board = open(board());
        // Gestures and images pair by index: two channels make a straight or diagonal swipe and
        // three a triangle, e.g. {7, 5, 2} gives triangle_right and {1, 8} arrow_n_right.
        int[][] gestures = {{2, 7}, {4, 5}, {5, 4}, {6, 3}, {3, 6}, {1, 8}, {8, 1}, {7, 5, 2}, {4, 2, 5}, {5, 7, 4}};
        int[] images = {R.drawable.arrow_down, R.drawable.arrow_right, R.drawable.arrow_left,
                R.drawable.arrow_n_up, R.drawable.arrow_n_down, R.drawable.arrow_n_right, R.drawable.arrow_n_left,
                R.drawable.triangle_right, R.drawable.triangle_up, R.drawable.triangle_down};
        for (int i = 0; i < gestures.length; i++) {
            board.trace(gestures[i]);
            // The image's resource name is the failure message, so a miss names the image
            // expected.
            shows(activity.getResources().getResourceEntryName(images[i]), images[i]);
        }
    }

    @Test
    public void gainAndModeRadiosSetTheBoardsRegisters() {
        GesturePadBoard board = open(board());
        click(R.id.RadioButton_gain2);
        // gain2 writes 0x2a, as on the D model.
        assertEquals(0x2a, board.reg[0x00]);
        click(R.id.RadioButton_gain0);
        assertEquals(0x00, board.reg[0x00]);
        assertTrue(board.commands.contains("ga  0 "));
        click(R.id.RadioButton_mod2);
        assertEquals(2, board.reg[0x2c]);
        // Polling resumes after each "ga" and "rr".
        int polls = board.commands.size();
        run(500);
        assertTrue(board.commands.size() > polls);
    }

    @Test
    public void autoOffsetRunsThroughA1ArA2AndTheReadingsComeToTheTarget() {
        GesturePadBoard board = open(board());
        until("a reading", () -> text(R.id.vo).startsWith("X:"));
        click(R.id.button_aof);
        assertTrue(text(R.id.vo).startsWith(activity.getString(R.string.offset_start)));
        // Done when the readout is back and Ch1's last point equals 0x10, the "ao 10 " target; all
        // eight channels must reach it, and "ar" must follow that command in the log.
        until("the readings after auto offset", () -> text(R.id.vo).startsWith("X:") && lastY(R.id.chart2, 0) == 0x10);
        assertTrue(board.commands.indexOf("ar ") > board.commands.indexOf("ao 10 "));
        for (int ch = 1; ch <= 8; ch++) {
            assertEquals("Ch" + ch, 0x10, lastY(R.id.chart2, ch - 1), 0f);
        }
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        assertBackStopsTheScreen(open(board()), 500);
    }
}
