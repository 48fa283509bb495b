package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in for the eight-channel board (CTP1078): one register file of 64 registers (0x00-0x07
 * per-channel settings, 0x08-0x0f VBC, 0x10-0x17 VBF and 0x18-0x1f GAD per channel, 0x28-0x34
 * global) and an input level per channel that a run or test sets.
 *
 * <p>The reading of channel c follows its registers: level[c] * GAD / 0x80, plus the offset
 * (VBC - 0x80) * 2 + (VBF - 0x80) / 64, clamped to 0..255. Auto offset to a target t sets each
 * channel's VBC and VBF so that its reading comes to t.
 */
public class EightChannelBoard extends SimBoard {
    /** Registers by address. */
    public final int[] reg = new int[0x40];
    /** Input level per channel (index 0..7 = Ch1..Ch8), 0..255. */
    public final int[] level = {40, 60, 80, 100, 120, 140, 160, 180};

    public EightChannelBoard(String name, String address) {
        super(name, address);
        for (int c = 0; c < 8; c++) {
            reg[c] = 0x15; // ccv 1, cvo 1, cint 1
            reg[0x08 + c] = reg[0x10 + c] = reg[0x18 + c] = 0x80;
        }
        reg[0x28] = 0xc0;
        reg[0x29] = 0x40;
        reg[0x2c] = 0x01;
        reg[0x30] = reg[0x31] = 0x80;
        reg[0x32] = 0x08;
        reg[0x33] = 0x20;
        reg[0x34] = 0x0f; // chart of Ch1 to Ch8
    }

    public int reading(int c) {
        int offset = (reg[0x08 + c] - 0x80) * 2 + Math.floorDiv(reg[0x10 + c] - 0x80, 64);
        return Math.max(0, Math.min(255, level[c] * reg[0x18 + c] / 0x80 + offset));
    }

    @Override
    public void step(int tick) {
        for (int c = 0; c < 8; c++) {
            level[c] = 128 + (int) (90 * Math.sin(tick / 4.0 + c * 0.8));
        }
    }

    @Override
    protected String answer(String command) {
        String[] f = command.trim().split(" +");
        switch (f[0]) {
            case "def": {
                int n = Integer.parseInt(f[1]);
                if (n == 4) {
                    return "e4," + hex(0x28, 0x29, 0x2c, 0x30, 0x31, 0x32, 0x33, 0x34);
                }
                int b = n * 8;
                return "e" + n + "," + hex(b, b + 1, b + 2, b + 3, b + 4, b + 5, b + 6, b + 7);
            }
            case "adc": {
                StringBuilder d = new StringBuilder("d,");
                for (int c = 0; c < 8; c++) {
                    d.append(String.format("%02x", reading(c)));
                }
                return d.toString();
            }
            case "rw":
                reg[Integer.parseInt(f[1], 16)] = Integer.parseInt(f[2], 16);
                return "rr";
            case "ao": {
                int target = Integer.parseInt(f[1], 16);
                for (int c = 0; c < 8; c++) {
                    autoOffset(c, target);
                }
                // The board needs a while to settle its offsets before it answers.
                notifyLater("a1," + hex(0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f), 1500);
                return null;
            }
            case "ar":
                return "a2," + hex(0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17);
            default:
                return null;
        }
    }

    /** Sets VBC (steps of 2) and VBF (steps of 1/64) of channel c so its reading comes to target. */
    void autoOffset(int c, int target) {
        int need = target - level[c] * reg[0x18 + c] / 0x80;
        int coarse = Math.max(-0x80, Math.min(0x7f, Math.floorDiv(need, 2)));
        int fine = Math.max(-0x80, Math.min(0x7f, (need - coarse * 2) * 64));
        reg[0x08 + c] = 0x80 + coarse;
        reg[0x10 + c] = 0x80 + fine;
    }

    private String hex(int... addresses) {
        StringBuilder s = new StringBuilder();
        for (int a : addresses) {
            s.append(String.format("%02x", reg[a]));
        }
        return s.toString();
    }
}
