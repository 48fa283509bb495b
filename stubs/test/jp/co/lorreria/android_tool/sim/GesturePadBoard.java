package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in for the eight-reading gesture boards: CTP1078D (four pads around the centre: ch1 top,
 * ch2 right, ch3 bottom, ch4 left; ch5-ch8 have no pad) and CTP1078F (eight pads on a 3x3 grid
 * without the centre: ch1-ch3 the top row, ch4 and ch5 left and right, ch6-ch8 the bottom row).
 * It answers from its register file and the input level of each channel.
 *
 * <p>A channel's input is its {@link #base} level plus the hand's signal, strongest right over
 * the pad and fading within about half a pitch. Its reading is input * (0x40 + gain) / 0x40 less
 * the channel's offset register, clamped to 0..255. Registers: 0x00 the gain, 0x08-0x0f the
 * offsets of ch1-ch8, 0x10-0x17 the readings auto offset reached, 0x2c the mode.
 *
 * <p>Commands: "def n" answers "en," and the block's eight registers (block 4: 0x28, 0x29, 0x2c,
 * 0x30-0x34); "adc" answers "d," and the eight readings, the CTP1078D its first four channels in
 * reverse order (ch4 first), as its screen reads them; "ga x" sets the gain and answers "ga";
 * "rw r v" sets a register and answers "rr"; "ao t" sets each offset so that the reading comes to
 * t, and after a while answers "a1," and the offsets; "ar" answers "a2," and the readings reached.
 */
public class GesturePadBoard extends GestureBoard {
    /** The register file. */
    public final int[] reg = new int[64];
    /** Input level of ch1-ch8 (index 0-7) without a hand. */
    public final int[] base = {34, 38, 31, 36, 33, 37, 35, 32};
    /** Position of each channel's pad, null for none. */
    private final double[][] pad;
    private final boolean reversed;

    public GesturePadBoard(String name, String address) {
        super(name, address);
        reversed = name.equals("CTP1078D");
        pad = reversed
                ? new double[][]{{0, 1}, {1, 0}, {0, -1}, {-1, 0}, null, null, null, null}
                : new double[][]{{-1, 1}, {0, 1}, {1, 1}, {-1, 0}, {1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        reg[0x00] = 0x15;
    }

    /** Input level of channel ch (1-8) now. */
    private int input(int ch) {
        double[] h = hand();
        double[] p = pad[ch - 1];
        if (h == null || p == null) {
            return base[ch - 1];
        }
        double d = Math.hypot(h[0] - p[0], h[1] - p[1]) / 0.45;
        return base[ch - 1] + (int) Math.round(120 * Math.exp(-d * d));
    }

    /** Reading of channel ch (1-8) now. */
    public int reading(int ch) {
        return Math.max(0, Math.min(255, amplified(input(ch)) - reg[0x07 + ch]));
    }

    private int amplified(int input) {
        return (int) Math.round(input * (0x40 + reg[0x00]) / (double) 0x40);
    }

    /** The hand held still over channel ch's pad. */
    public void hold(int ch) {
        hold(pad[ch - 1][0], pad[ch - 1][1]);
    }

    /**
     * The hand passes over the pads of the channels in turn: it comes in half a pitch before the
     * first and leaves half a pitch after the last, along the first and last strokes.
     */
    public void trace(int... ch) {
        double[] xy = new double[2 * ch.length + 4];
        for (int i = 0; i < ch.length; i++) {
            xy[2 * i + 2] = pad[ch[i] - 1][0];
            xy[2 * i + 3] = pad[ch[i] - 1][1];
        }
        extend(xy, 2, 4, 0);
        extend(xy, xy.length - 4, xy.length - 6, xy.length - 2);
        path(xy);
    }

    /** Sets the point at {@code to} half a pitch beyond the one at {@code from}, away from {@code other}. */
    private static void extend(double[] xy, int from, int other, int to) {
        double dx = xy[from] - xy[other];
        double dy = xy[from + 1] - xy[other + 1];
        double d = Math.hypot(dx, dy);
        xy[to] = xy[from] + 0.5 * dx / d;
        xy[to + 1] = xy[from + 1] + 0.5 * dy / d;
    }

    /** One turn of the hand around the centre, starting over channel ch's pad. */
    public void circle(int ch, boolean clockwise) {
        double[] p = pad[ch - 1];
        circle(Math.hypot(p[0], p[1]), Math.toDegrees(Math.atan2(p[0], p[1])), 1, clockwise);
    }

    @Override
    public void step(int tick) {
        // The run shows a clockwise circle on the CTP1078D, a triangle with its apex on the left
        // on the CTP1078F.
        if (tick == 5) {
            if (reversed) {
                circle(1, true);
            } else {
                trace(2, 4, 7);
            }
        }
    }

    @Override
    protected String answer(String command) {
        String[] f = command.trim().split(" +");
        switch (f[0]) {
            case "def": {
                int n = Integer.parseInt(f[1]);
                return "e" + n + "," + hex(n == 4
                        ? new int[]{0x28, 0x29, 0x2c, 0x30, 0x31, 0x32, 0x33, 0x34}
                        : new int[]{8 * n, 8 * n + 1, 8 * n + 2, 8 * n + 3, 8 * n + 4, 8 * n + 5, 8 * n + 6, 8 * n + 7});
            }
            case "adc": {
                StringBuilder d = new StringBuilder("d,");
                for (int i = 0; i < 8; i++) {
                    int ch = reversed && i < 4 ? 4 - i : i + 1;
                    d.append(String.format("%02x", reading(ch)));
                }
                return d.toString();
            }
            case "ga":
                reg[0x00] = Integer.parseInt(f[1], 16);
                return "ga";
            case "rw":
                reg[Integer.parseInt(f[1], 16)] = Integer.parseInt(f[2], 16);
                return "rr";
            case "ao": {
                int target = Integer.parseInt(f[1], 16);
                for (int ch = 1; ch <= 8; ch++) {
                    reg[0x07 + ch] = Math.max(0, Math.min(255, amplified(input(ch)) - target));
                    reg[0x0f + ch] = reading(ch);
                }
                // The board needs a while to settle its offsets before it answers.
                notifyLater("a1," + hex(new int[]{8, 9, 10, 11, 12, 13, 14, 15}), 1500);
                return null;
            }
            case "ar":
                return "a2," + hex(new int[]{0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17});
            default:
                return null;
        }
    }

    private String hex(int[] registers) {
        StringBuilder s = new StringBuilder();
        for (int r : registers) {
            s.append(String.format("%02x", reg[r]));
        }
        return s.toString();
    }
}
