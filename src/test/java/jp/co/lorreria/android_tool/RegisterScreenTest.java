package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;

import jp.co.lorreria.android_tool.sim.TwoChannelBoard;

import org.junit.Test;

/**
 * What the register screens joined alike do: the byte-register rows they share (part_regs,
 * part_regs_tail), to which each screen binds its own 56 listeners, and leaving the screen, which
 * each does in its own onDestroy. Each screen's test runs these.
 */
public abstract class RegisterScreenTest extends ScreenTestBase {
    /**
     * REGISTERS, LABELS and STEPS line up by index: entry i of each belongs to the same byte
     * register.
     */
    static final int[] REGISTERS = {1, 2, 3, 4, 8, 9, 12, 13};
    static final int[] LABELS = {R.id.datReg01, R.id.datReg02, R.id.datReg03, R.id.datReg04,
            R.id.datReg08, R.id.datReg09, R.id.datReg0c, R.id.datReg0d};
    /** Per register: min, -0x10, -1, +1, +0x10, max. */
    static final int[][] STEPS = {
            {R.id.reg01_min, R.id.reg01_00, R.id.reg01_01, R.id.reg01_02, R.id.reg01_03, R.id.reg01_max},
            {R.id.reg02_min, R.id.reg02_00, R.id.reg02_01, R.id.reg02_02, R.id.reg02_03, R.id.reg02_max},
            {R.id.reg03_min, R.id.reg03_00, R.id.reg03_01, R.id.reg03_02, R.id.reg03_03, R.id.reg03_max},
            {R.id.reg04_min, R.id.reg04_00, R.id.reg04_01, R.id.reg04_02, R.id.reg04_03, R.id.reg04_max},
            {R.id.reg08_min, R.id.reg08_00, R.id.reg08_01, R.id.reg08_02, R.id.reg08_03, R.id.reg08_max},
            {R.id.reg09_min, R.id.reg09_00, R.id.reg09_01, R.id.reg09_02, R.id.reg09_03, R.id.reg09_max},
            {R.id.reg0c_min, R.id.reg0c_00, R.id.reg0c_01, R.id.reg0c_02, R.id.reg0c_03, R.id.reg0c_max},
            {R.id.reg0d_min, R.id.reg0d_00, R.id.reg0d_01, R.id.reg0d_02, R.id.reg0d_03, R.id.reg0d_max}};

    /** A new board of the screen's model (a one-channel board shows channel 1). */
    @Override
    protected abstract TwoChannelBoard newBoard();

    @Test
    public void stepButtonsAndValueTapsWriteEachByteRegister() {
        // Channel 1's registers on the board; the asserts read them straight after each click.
        int[] reg = open(newBoard()).reg[1];
        for (int i = 0; i < REGISTERS.length; i++) {
            String at = "register " + REGISTERS[i];
            int[] step = STEPS[i];
            // Max then +1, and min then -1: a step past either end leaves the byte at 0xff or 0.
            click(step[5]);
            assertEquals(at, 0xff, reg[REGISTERS[i]]);
            click(step[3]);
            assertEquals(at, 0xff, reg[REGISTERS[i]]);
            click(step[0]);
            assertEquals(at, 0, reg[REGISTERS[i]]);
            click(step[2]);
            assertEquals(at, 0, reg[REGISTERS[i]]);
            // A tap on the value sets the byte to 0x80.
            click(LABELS[i]);
            assertEquals(at, 0x80, reg[REGISTERS[i]]);
            click(step[4]);
            assertEquals(at, 0x90, reg[REGISTERS[i]]);
            click(step[3]);
            assertEquals(at, 0x91, reg[REGISTERS[i]]);
            // 0x91, -1, then -0x10 gives 0x80 again, which the label shows as two hex digits.
            click(step[2]);
            click(step[1]);
            assertEquals(at, 0x80, reg[REGISTERS[i]]);
            assertEquals(at, "80", text(LABELS[i]));
        }
    }

    @Test
    public void backReturnsToTheListAndStopsTheScreen() {
        TwoChannelBoard board = open(newBoard());
        watchCrashes();
        assertBackStopsTheScreen(board, 3500); // longer than the slowest timer's period
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void backDuringAutoOffsetStopsItsProgress() {
        open(newBoard());
        click(R.id.button_aof);
        watchCrashes();
        back();
        // Gives the auto offset's timers time to fire after Back; any that still ran and threw
        // would be recorded in crashes.
        run(1200);
        assertEquals("[]", crashes.toString());
    }
}
