/*
 * Tests the four-channel gesture screen of the CTP1078D on a GesturePadBoard: the gain and mode
 * radios, the X, Y and Z readout with its dot and per-channel chart lines, the images shown for
 * traced gestures, auto offset and Back. Each test sets registers, drives the board through hold,
 * trace and circle, then waits for the readout, dot position, last chart points or shown image.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.lorreria.android_tool.sim.GesturePadBoard;

import org.junit.Test;

public class Ctp1078dTest extends GestureScreenTest {

    @Override
    protected GesturePadBoard newBoard() {
        return board();
    }

    GesturePadBoard board() {
        return new GesturePadBoard("CTP1078D", "10:00:00:00:78:0D");
    }

    @Test
    public void connectShowsTheRegistersThenTheDotAndLinesFollowTheHand() {
        GesturePadBoard board = board();
        // Gain register 0x2a checks gain2 and mode value 2 checks mod2; the image stays blank
        // until a gesture is recognised.
        board.reg[0x00] = 0x2a;
        board.reg[0x2c] = 2;
        open(board);
        assertTrue(checked(R.id.RadioButton_gain2));
        assertTrue(checked(R.id.RadioButton_mod2));
        assertEquals(R.drawable.blank, shown());
        // With nothing held the dot rests at 3,3 and Z is printed right-aligned in six places.
        until("the centre dot", () -> text(R.id.vo).equals("X:     3 Y:     3 Z:    15"));
        assertEquals(3f, dot().getX(), 0f);
        assertEquals(3f, dot().getY(), 0f);

        board.hold(2);
        until("the dot on the right", () -> text(R.id.vo).startsWith("X:     5 Y:     3"));
        run(300);
        // Z is the held channel's reading divided by ten, here Ch2's.
        assertEquals(String.format("X:     5 Y:     3 Z:%6d", board.reading(2) / 10), text(R.id.vo));
        assertEquals(5f, dot().getX(), 0f);
        assertEquals(3f, dot().getY(), 0f);
        // chart2 has one line per channel, and each line's last point is that channel's raw
        // reading.
        for (int ch = 1; ch <= 4; ch++) {
            assertEquals("Ch" + ch, board.reading(ch), lastY(R.id.chart2, ch - 1), 0f);
        }
    }

    @Test
    public void aSecondChannelAboveTheThresholdPutsTheDotInTheCentre() {
        GesturePadBoard board = board();
        board.reg[0x00] = 0x00;
        board.base[0] = 110; // ch1 reads above 100 without a hand
        open(board);
        // One channel above the threshold puts the dot at the top, 3,5, with Z 11 from 110 / 10; a
        // second channel above it sends the dot back to 3,3.
        until("the dot at the top", () -> text(R.id.vo).equals("X:     3 Y:     5 Z:    11"));
        board.hold(3);
        until("the centre dot", () -> text(R.id.vo).equals("X:     3 Y:     3 Z:    15"));
        assertEquals(3f, dot().getY(), 0f);
    }

    @Test
    public void unknownGainAndModeCheckTheFirstButtons() {
        GesturePadBoard board = board();
        // Gain 0x10 and mode 7 match no button, and this model falls back to the first radio of
        // each group.
        board.reg[0x00] = 0x10;
        board.reg[0x2c] = 7;
        open(board);
        assertTrue(checked(R.id.RadioButton_gain0));
        assertTrue(checked(R.id.RadioButton_mod0));
    }

    @Test
    public void swipeShowsItsArrowAndClockwiseCircleFromTheTopShowsCircleLeft() {
        GesturePadBoard board = open(board());
        board.trace(3, 1);
        shows("the up arrow", R.drawable.arrow_up);
        // ch1, ch2, ch3, ch4: the screen showed round_l here, unlike the other clockwise circles.
        board.circle(1, true);
        shows("circle left", R.drawable.circle_l);
    }

    @Test
    public void everySwipeDirectionAndBothSensesOfCircle() {
        GesturePadBoard board = open(board());
        board.trace(1, 3);
        shows("the down arrow", R.drawable.arrow_down);
        board.trace(4, 2);
        shows("the right arrow", R.drawable.arrow_right);
        board.trace(2, 4);
        shows("the left arrow", R.drawable.arrow_left);
        board.circle(1, false);
        shows("circle right", R.drawable.circle_r);
        board.circle(3, true);
        shows("circle left", R.drawable.circle_l);
    }

    @Test
    public void gainAndModeRadiosSetTheBoardsRegisters() {
        GesturePadBoard board = open(board());
        click(R.id.RadioButton_gain3);
        // Each gain radio writes a fixed register value, gain3 0x3e and gain0 0x00.
        assertEquals(0x3e, board.reg[0x00]);
        click(R.id.RadioButton_gain0);
        assertEquals(0x00, board.reg[0x00]);
        assertTrue(board.commands.contains("ga  0 "));
        click(R.id.RadioButton_mod3);
        assertEquals(3, board.reg[0x2c]);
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
        // Done when the readout is back and Ch1's last point equals 0x10, the target sent in "ao
        // 10 "; "ar" must come after that command in the log.
        until("the readings after auto offset", () -> text(R.id.vo).startsWith("X:") && lastY(R.id.chart2, 0) == 0x10);
        assertTrue(board.commands.indexOf("ar ") > board.commands.indexOf("ao 10 "));
        for (int ch = 1; ch <= 4; ch++) {
            assertEquals("Ch" + ch, 0x10, lastY(R.id.chart2, ch - 1), 0f);
        }
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        assertBackStopsTheScreen(open(board()), 500);
    }
}
