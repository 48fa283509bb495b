package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in part shared by the gesture boards (CTP1078D, CTP1078F, CTP1089D): a hand over the
 * board's sensor. A run or test moves the hand (along a path or around a circle, at {@link #speed})
 * or holds it still; each reading the board answers is computed from where the hand is at that
 * moment, so a screen sees a gesture as it happens, at its own polling times. Before and after a
 * motion the hand is away.
 *
 * <p>Positions are in the sensor's plane as the user faces the board: x to the right, y up, the
 * centre at 0 and 1 = the pitch of the pads.
 */
public abstract class GestureBoard extends SimBoard {
    /** How fast the hand moves, in pad pitches per second. */
    public volatile double speed = 2.0;

    /** Where the hand is, given the seconds since the motion began; null once it has gone. */
    private interface Motion {
        double[] at(double seconds);
    }

    private volatile Motion motion;
    private volatile long start;

    protected GestureBoard(String name, String address) {
        super(name, address);
    }

    /** The hand stays still at (x, y). */
    public void hold(double x, double y) {
        begin(t -> new double[]{x, y});
    }

    /** The hand goes away. */
    public void away() {
        motion = null;
    }

    /** The hand appears at the first point, moves from point to point and goes away at the last. */
    public void path(double... xy) {
        double[] length = new double[xy.length / 2];
        for (int i = 1; i < length.length; i++) {
            length[i] = length[i - 1] + Math.hypot(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
        }
        begin(t -> {
            double s = t * speed;
            for (int i = 1; i < length.length; i++) {
                if (s <= length[i]) {
                    double f = (s - length[i - 1]) / (length[i] - length[i - 1]);
                    return new double[]{xy[2 * i - 2] + f * (xy[2 * i] - xy[2 * i - 2]),
                            xy[2 * i - 1] + f * (xy[2 * i + 1] - xy[2 * i - 1])};
                }
            }
            return null;
        });
    }

    /**
     * The hand circles the centre at the radius, starting at the angle (degrees clockwise from
     * straight up), for the number of turns, then goes away.
     */
    public void circle(double radius, double startDegrees, double turns, boolean clockwise) {
        double end = turns * 2 * Math.PI * radius / speed;
        begin(t -> {
            if (t > end) {
                return null;
            }
            double a = Math.toRadians(startDegrees) + (clockwise ? 1 : -1) * t * speed / radius;
            return new double[]{radius * Math.sin(a), radius * Math.cos(a)};
        });
    }

    /** Where the hand is now, or null when it is away. */
    protected double[] hand() {
        Motion m = motion;
        return m == null ? null : m.at((System.nanoTime() - start) / 1e9);
    }

    private void begin(Motion m) {
        start = System.nanoTime();
        motion = m;
    }
}
