package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in for the hand position board (CTP1089D): it reports where a hand is over its sensor as
 * three 10-bit values, X, Z and Y, answering "adc" with "d,X,Z,Y" in hex.
 *
 * <p>X and Y sit at 0x200 without a hand. Each moves from there with the hand's offset from the
 * centre along its axis, steeply near the centre and levelling off towards 0x200 +- 0x1c0 at
 * the edges, as a differential sensor does; X falls as the hand moves right (the screen plots
 * x = 1024 - 2X), Y rises as it moves up. Z is the hand's strength, highest over the centre, 0
 * without a hand.
 */
public class PositionBoard extends GestureBoard {

    public PositionBoard(String name, String address) {
        super(name, address);
    }

    /** X, Z and Y now. */
    public int[] output() {
        double[] h = hand();
        if (h == null) {
            return new int[]{0x200, 0, 0x200};
        }
        int z = (int) Math.round(0x3ff * Math.exp(-(h[0] * h[0] + h[1] * h[1]) / 2));
        return new int[]{0x200 - axis(h[0]), z, 0x200 + axis(h[1])};
    }

    private static int axis(double offset) {
        return (int) Math.round(0x1c0 * Math.tanh(offset / 0.35));
    }

    /** The hand passes straight over the centre in the direction (dx, dy), from edge to edge. */
    public void swipe(double dx, double dy) {
        path(-1.3 * dx, -1.3 * dy, 1.3 * dx, 1.3 * dy);
    }

    @Override
    public void step(int tick) {
        // The run shows the hand circling clockwise.
        if (tick == 4) {
            circle(1, 0, 10, true);
        }
    }

    @Override
    protected String answer(String command) {
        if (command.trim().equals("adc")) {
            int[] d = output();
            return String.format("d,%x,%x,%x", d[0], d[1], d[2]);
        }
        return null;
    }
}
