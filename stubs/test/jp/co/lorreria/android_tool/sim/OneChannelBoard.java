package jp.co.lorreria.android_tool.sim;

/**
 * Stand-in for a one-channel board (CTP1089F, CTP1089M): TwoChannelBoard's register file, input
 * level, VO, CM and auto offset on channel 1 alone, answering the one-channel command forms
 * ("def 0 ", "rw 9 80 ", "ao 8 "), plus each model's own part: the CTP1089F lights its LED when
 * VO rises above CM and keeps it lit until "led 0 "; the CTP1089M reports a monitor input (MON,
 * level[2]) and its temperature and humidity sensor.
 */
public class OneChannelBoard extends TwoChannelBoard {
    /** True for the CTP1089M: readings carry MON in place of the LED, and "th " is answered. */
    public final boolean monitor;
    /** The CTP1089F's LED. */
    public volatile boolean led;
    /** The CTP1089M's sensor: temperature in degrees Celsius and relative humidity in percent. */
    public volatile int temperature = 25;
    public volatile int humidity = 60;
    /** Whether VO was above CM at the last reading. */
    private boolean above;

    public OneChannelBoard(String name, String address, boolean monitor) {
        super(name, address, 1);
        this.monitor = monitor;
    }

    public int mon() {
        return Math.max(0, Math.min(1200, level[2]));
    }

    @Override
    public void step(int tick) {
        super.step(tick);
        temperature = 24 + tick / 10 % 3;
        humidity = 55 + tick / 10 % 4;
    }

    @Override
    protected String answer(String command) {
        String[] f = command.trim().split(" +");
        int[] r = reg[1];
        switch (f[0]) {
            case "def":
                return f[1].equals("0") ? "e0," + block0(r) : "e1," + block1(r);
            case "adc":
                if (vo(1) > cm(1) && !above) {
                    led = true;
                }
                above = vo(1) > cm(1);
                return String.format("d,%x,%x,%x", vo(1), cm(1), monitor ? mon() : led ? 1 : 0);
            case "rw":
                r[Integer.parseInt(f[1], 16)] = Integer.parseInt(f[2], 16);
                return "rr";
            case "led":
                if (monitor) {
                    return null;
                }
                led = false;
                return "l";
            case "ao":
                autoOffset(r, level[1], Integer.parseInt(f[1], 16) * 75);
                // The board needs a while to settle its offset before it answers.
                notifyLater(String.format("ao,%x,%x,%x", r[0], r[2], r[3]), 1500);
                return null;
            case "th":
                return monitor ? String.format("th,%x,%x", temperature, humidity) : null;
            default:
                return null;
        }
    }
}
