package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in for a two-channel board (CTP1000, CTP1089, CTP1089L): a register file of 16 registers
 * per channel and an input level per channel that a run or test sets. A one-channel board answers
 * channel 2 with register f = ff.
 *
 * <p>The output follows the registers: VO = input level + offset, clamped to 0..1200, where the
 * offset is (reg2 - 0x80) * 8 + (reg3 - 0x80); CM = reg9 * 4. Auto offset with code c (a hex
 * digit) sets reg2/reg3 so that VO comes to c * 75, and sets bit 7 (SOF) of reg0.
 */
public class TwoChannelBoard extends SimBoard {
    /** Registers by [channel][register]; row 0 is unused. */
    public final int[][] reg = new int[3][16];
    /** Input level per channel (index 1 and 2), 0..1200. */
    public final int[] level = {0, 400, 700};

    public TwoChannelBoard(String name, String address, int channels) {
        super(name, address);
        for (int ch = 1; ch <= 2; ch++) {
            int[] r = reg[ch];
            r[0] = 0x96;
            r[1] = r[2] = r[3] = r[4] = r[8] = r[9] = r[12] = r[13] = 0x80;
            r[5] = 0x01;
            r[10] = 0x01;
            r[11] = 0x03;
        }
        reg[2][15] = channels == 1 ? 0xff : 0x00;
    }

    public int vo(int ch) {
        int offset = (reg[ch][2] - 0x80) * 8 + (reg[ch][3] - 0x80);
        return Math.max(0, Math.min(1200, level[ch] + offset));
    }

    public int cm(int ch) {
        return reg[ch][9] * 4;
    }

    @Override
    public void step(int tick) {
        level[1] = 600 + (int) (300 * Math.sin(tick / 4.0));
        level[2] = 600 + (int) (200 * Math.cos(tick / 6.0));
    }

    @Override
    protected String answer(String command) {
        String[] f = command.trim().split(" +");
        switch (f[0]) {
            case "def": {
                int ch = Integer.parseInt(f[1]);
                int[] r = reg[ch];
                if (f[2].equals("0")) {
                    return "e0," + ch + "," + block0(r);
                }
                return "e1," + ch + "," + block1(r);
            }
            case "adc":
                return String.format("d,%x,%x,%x,%x", vo(1), cm(1), vo(2), cm(2));
            case "rw":
                reg[Integer.parseInt(f[1])][Integer.parseInt(f[2], 16)] = Integer.parseInt(f[3], 16);
                return "rr";
            case "ao": {
                int ch = Integer.parseInt(f[1]);
                autoOffset(reg[ch], level[ch], Integer.parseInt(f[2], 16) * 75);
                // The board needs a while to settle its offset before it answers.
                notifyLater(String.format("ao,%d,%x,%x,%x", ch, reg[ch][0], reg[ch][2], reg[ch][3]), 1500);
                return null;
            }
            default:
                return null;
        }
    }

    /** The first register block of a "def" reply: registers 0-5 and 8, two hex digits each. */
    static String block0(int[] r) {
        return String.format("%02x%02x%02x%02x%02x%02x%02x", r[0], r[1], r[2], r[3], r[4], r[5], r[8]);
    }

    /** The second register block of a "def" reply: registers 9-d and f. */
    static String block1(int[] r) {
        return String.format("%02x%02x%02x%02x%02x%02x", r[9], r[10], r[11], r[12], r[13], r[15]);
    }

    /** Sets the coarse (reg2) and fine (reg3) offset so that VO comes to target, and SOF on. */
    static void autoOffset(int[] r, int level, int target) {
        int need = target - level;
        int coarse = Math.max(-0x80, Math.min(0x7f, Math.round(need / 8f)));
        int fine = Math.max(-0x80, Math.min(0x7f, need - coarse * 8));
        r[2] = 0x80 + coarse;
        r[3] = 0x80 + fine;
        r[0] |= 0x80;
    }
}
