/*
 * Drives an eight-channel sensor over Bluetooth LE and shows its readings. It connects to the
 * address passed in the arguments, turns on notifications for one private characteristic and
 * writes text commands such as "def 0 ", "adc ", "ga xx " and "ao 10 " to a second one. Replies
 * come back as comma-tagged strings of hex byte pairs, which onCharacteristicChanged parses into
 * addat (channel readings), regdat (register bytes) and flags that other threads wait on. After
 * service discovery, a worker thread runs Initial until the e0 and e4 register blocks arrive; the
 * UI thread then sets the gain and mode radios and starts MainTimerTask. Each tick requests a
 * sample, plots all eight channels, places the strongest channel above cm on a 3x3 grid, matches
 * the order in which channels peaked against fixed patterns to pick an arrow or triangle image,
 * and can append a CSV row. The gain, mode and auto-offset controls stop polling before they
 * write, and ga, rr or a2 notifications start it again.
 */
package jp.co.lorreria.android_tool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Three kinds of thread share the fields below: the GATT callback thread that parses
 * notifications, the two Timer threads, and the UI thread that draws. The volatile fields are the
 * ones that one thread polls while another sets them.
 */
public class ctp1078fFragment extends Fragment {

    /**
     * Set in onAttach; used for the settings lookups in ViewInitial and for connectGatt.
     */
    private Context mContext;
    private MainActivity main;

    // Service
    public String strDeviceName="";
    /**
     * Taken from the part after the comma in the "name,addr" argument; while it is empty, connect
     * does nothing.
     */
    public String mDeviceAddress="";
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null from connectGatt until disconnect closes the link. It is volatile because Initial's
     * worker thread and setup read it to learn that the screen has been left.
     */
    public volatile BluetoothGatt mBluetoothGatt=null;

    // View
                                                    /// レイアウト
                                                    //
                                                    // main_1078f.xml
                                                    //
                                                    // RadioGroup_gain
                                                    //   RadioButton_gain0 : transitionName: 0x00
                                                    //   RadioButton_gain1 : transitionName: 0x15
                                                    //   RadioButton_gain2 : transitionName: 0x2a
                                                    //   RadioButton_gain3 : transitionName: 0x3e
                                                    //
    private ScatterChart mScatterChart;             // chart1                   XY軸座標グラフ(ScatterChart)
    private LineChart mLineChart;                   // chart2                   アナログ出力グラフ(LineChart)
    private ImageView mImageView;
    private RadioGroup mRadioGroup_gain;
    private RadioGroup mRadioGroup_mod;
    private RadioButton mRadioButton_gain0;
    private RadioButton mRadioButton_gain1;
    private RadioButton mRadioButton_gain2;
    private RadioButton mRadioButton_gain3;
    private RadioButton mRadioButton_mod0;
    private RadioButton mRadioButton_mod1;
    private RadioButton mRadioButton_mod2;
    private RadioButton mRadioButton_mod3;
    private Button mButton_aof;                     // button_aof               Ch1-Ch8のオフセット調整開始ボタン
    /**
     * Status line: shows the register-read text, the auto-offset dots and, while polling runs, the
     * X/Y/Z/cnt readout.
     */
    private TextView mVo;

    // Variant
    private static boolean pp=false;
    /**
     * When true, each MainTimerTask tick appends a CSV row; writeTextToFileSD sets it back to
     * false on a write error.
     */
    private static boolean pcsv=false;
    private int speed;                              // MainTimerTaskの周期(ms)
    private int chart_limit;                        // LineChartのX軸表示範囲
    /**
     * It divides the sums in the d handler, so it must not be zero.
     */
    private int avg_limit;                          // アナログ入力のavg取得回数
    /**
     * X position of the next LineChart entry, also used to scroll the scatter chart; ViewInitial
     * resets it to 0 and each plotted tick adds one.
     */
    private float mX;

    /**
     * Grid column, row and point size from the last updateGraph2; also printed in mVo.
     */
    private int x;
    private int y;
    private int z;

    // Timer
    private Timer mainTimer;
    private Timer aofTimer;

    // Timer Class
    private MainTimerTask mainTimerTask;
    private AOFTimerTask aofTimerTask;

    // Other
    private int nowch;
    /**
     * Latest channel bytes, 0..255, from a d notification: index 0 is Ch1 and index 7 is Ch8. The
     * GATT callback thread writes them, and the UI thread reads them for the charts and the CSV
     * row.
     */
    private int[] addat;
    /**
     * Running per-channel sums for the average; avgcnt counts how many samples they hold.
     */
    private int[] avg;
    private int avgcnt;
    /**
     * Per-channel averages of the last avg_limit samples, made by integer division.
     */
    private int[] dispavg;
    /**
     * Only setup sets it to true, after the radios are loaded; the radio listeners, the offset
     * button and the ga and rr handlers act only while it is true.
     */
    private boolean connect=false;                 // true=接続, false=未接続
    /**
     * Channel 1..8 with the largest reading above cm in the last updateGraph2, or 0 when no
     * channel exceeded it; it feeds the direction history.
     */
    private int maxch;
    private int maxdat;
    /**
     * Number of channels above cm in the last updateGraph2.
     */
    private int xycnt;


    /**
     * Holds channel numbers in the order each became maxch, skipping a repeat of the previous
     * entry; the history is cleared by setting direction_cnt to 0.
     */
    private int[] direction = new int[64];          ///< 方向検出用の履歴
    /**
     * Number of valid entries in direction; the next entry is written at this index.
     */
    private int direction_cnt = 0;
    private int direction_wait = 0;

    /**
     * The e0..e4 handlers set these flags when each register block arrives. They are volatile
     * because Initial polls def0_ok and def4_ok from its own thread.
     */
    private volatile boolean def0_ok;
    private volatile boolean def1_ok;
    private volatile boolean def2_ok;
    private volatile boolean def3_ok;
    private volatile boolean def4_ok;

    private int chcnt;
    /**
     * A channel reading must exceed this to count in updateGraph2; the test is a strict >, so 90
     * itself does not count.
     */
    private int cm=90;
    private int cm1;
    private int cm2;
    private int chsel;

    /**
     * Register bytes indexed by register number: e0..e3 fill 0..31 in blocks of eight, e4 fills
     * 40, 41, 44 and 48..52, and a1/a2 refill 8..15 and 16..23. Index 0 is the gain and index 44
     * the mode shown on the radios.
     */
    private int[] regdat;

    /**
     * Set by filesave, and used as the target of every later CSV append.
     */
    private static String save_file_name;

    /**
     * Text size for mVo, read from settings in ViewInitial.
     */
    private int fontsize;

    /**
     * Android runs these callbacks on a Binder thread, not the UI thread, so any view work is
     * posted with runOnUiThread.
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A non-success status is only logged, except a link lost out of range: it reports an
            // error status with STATE_DISCONNECTED and is connected again below.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED){
                Log.e("Acme_Tool", "BluetoothGatt.GATT_SUCCESS");
                return;
            }
            if( BluetoothProfile.STATE_CONNECTED == newState ){
                Log.e("Acme_Tool", "BluetoothProfile.STATE_CONNECTED");
                // Services must be discovered before getService can find the private service that
                // every read, write and notification call uses; onServicesDiscovered carries the
                // setup on.
                mBluetoothGatt.discoverServices();
            }
            else if( newState == BluetoothProfile.STATE_DISCONNECTED ){
                Log.e("Acme_Tool", "BluetoothProfile.STATE_DISCONNECTED");
                // Reconnects through the same BluetoothGatt object, so mBluetoothGatt stays set;
                // once the link is up again, the branch above discovers services again.
                mBluetoothGatt.connect();
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            // Only the service whose UUID equals MainActivity.UUID_SERVICE_PRIVATE starts setup;
            // every other service is passed over.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service == null) {
                } else if (service.getUuid() == null) {
                } else if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {
                    // ビューの初期化はUIスレッドで実施
                    Log.e("Acme_Tool", "setCharacteristicNotification");
                    final Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is set up once the screen has been left and its link closed.
                            if (mBluetoothGatt == null) {
                                return;
                            }
                            nowch=1;
                            Log.e("Acme_Tool", "reg00 = "+regdat[0]);
                            // The gain radio is chosen by matching register 0 against the gain
                            // buttons' values (0x00, 0x15, 0x2a, 0x3e); any other value leaves the
                            // gain radios as they were. connect is set to true only after these
                            // calls, so on a first setup the listeners see false and write nothing
                            // back to the device.
                            if( regdat[0] == 0 ){
                                mRadioButton_gain0.setChecked(true);
                            }
                            else if( regdat[0] == 0x15 ){
                                mRadioButton_gain1.setChecked(true);
                            }
                            else if( regdat[0] == 0x2a ){
                                mRadioButton_gain2.setChecked(true);
                            }
                            else if( regdat[0] == 0x3e ){
                                mRadioButton_gain3.setChecked(true);
                            }
                            // The mode radio is chosen from register 44 (0x2c), the byte the e4
                            // reply stores there; a value outside 0..3 leaves the mode radios
                            // unchanged.
                            if( regdat[44] == 0 ){
                                mRadioButton_mod0.setChecked(true);
                            }
                            else if( regdat[44] == 1 ){
                                mRadioButton_mod1.setChecked(true);
                            }
                            else if( regdat[44] == 2 ){
                                mRadioButton_mod2.setChecked(true);
                            }
                            else if( regdat[44] == 3 ){
                                mRadioButton_mod3.setChecked(true);
                            }
                            // From here on the controls act, and ga and rr notifications can start
                            // polling again.
                            connect = true;
                            TimerStart();
                        }
                    };
                    // Initial waits until the e0 and e4 replies have arrived, so it runs on a
                    // thread of its own and not on the UI thread.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Notifications must be on before the first def request, or the e0 and
                            // e4 replies would never reach onCharacteristicChanged.
                            setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                            // Initial() returns only after both e0 and e4 replies have arrived.
                            // Those replies fill regdat[0] and regdat[44], which setup reads.
                            Initial();
                            activity.runOnUiThread(setup);
                        }
                    }).start();
                }
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid()) ){
                characteristic.getStringValue(0);
            }
            else if( MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid()) ){
                characteristic.getStringValue(0);
            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the first private characteristic are parsed; any other
            // characteristic is ignored.
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid()) ){
                String strChara;

                // The whole value is decoded as text; a reply is a tag, a comma, then hex text,
                // for example "d,0a14ff0000000000".
                strChara = characteristic.getStringValue(0);
                // dat[0] is the tag that picks a branch below, and dat[1] is the payload. Every
                // parsing branch reads 16 hex characters, two per byte, from dat[1], so a shorter
                // payload or a reply with no comma makes substring or the array index throw.
                String[] dat = strChara.split(",",0);
                if( dat[0].equals("d") ) {
                    // Each pair of hex digits becomes one channel byte: for "0a14ff0000000000",
                    // addat[0]=10, addat[1]=20, addat[2]=255 and the rest are 0.
                    addat[0] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    addat[1] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    addat[2] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    addat[3] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    addat[4] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    addat[5] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    addat[6] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    addat[7] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    // While fewer than avg_limit samples have been summed, the new bytes are
                    // added. The sample that arrives once the count has reached avg_limit only
                    // triggers the division and the reset; it is not added. With avg_limit 4,
                    // samples 1..4 are summed, and sample 5 sets dispavg to sum/4 and clears the
                    // sums.
                    if( avgcnt < avg_limit ) {
                        for( int i = 0 ; i < 8 ; i++ ) {
                            avg[i] += addat[i];
                        }
                        avgcnt++;
                    }
                    else{
                        for( int i = 0 ; i < 8 ; i++ ) {
                            dispavg[i] = avg[i]/avg_limit;
                        }
                        avgcnt = 0;
                        for( int i = 0 ; i < 8 ; i++ ) {
                            avg[i] = 0;
                        }
                    }
                }
                else if( dat[0].equals("e0") ) {
                    // Registers 0..7; regdat[0] is the gain that setup reads. def0_ok is set only
                    // after all eight bytes are stored, so Initial stops asking only once the data
                    // is in place.
                    regdat[0] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[1] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[2] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[3] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[4] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[5] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[6] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[7] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    def0_ok = true;
                }
                else if( dat[0].equals("e1") ) {
                    // Registers 8..15. Initial requests only blocks 0 and 4, so def1_ok, like
                    // def2_ok and def3_ok, is set only if the device sends this block.
                    regdat[8] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[9] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[10] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[11] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[12] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[13] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[14] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[15] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    def1_ok = true;
                }
                else if( dat[0].equals("e2") ) {
                    regdat[16] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[17] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[18] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[19] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[20] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[21] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[22] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[23] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    def2_ok = true;
                }
                else if( dat[0].equals("e3") ) {
                    regdat[24] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[25] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[26] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[27] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[28] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[29] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[30] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[31] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    def3_ok = true;
                }
                else if( dat[0].equals("e4") ) {
                    // The e4 block is not contiguous: its eight bytes go to registers 40, 41, 44
                    // and 48..52. The third byte (substring 4..6) is the mode register 44 that
                    // setup reads.
                    regdat[40] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[41] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[44] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[48] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[49] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[50] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[51] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[52] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    def4_ok = true;
                }
                else if( dat[0].equals("a1") ) {
                    Log.e("Acme_Tool", "a1:"+dat[1]);
                    // Stores registers 8..15 at the same positions as e1, then writes "ar "; an a2
                    // notification is what stops the dots and resumes polling.
                    regdat[8] = (int) Long.parseLong(dat[1].substring(0,2),16);
                    regdat[9] = (int) Long.parseLong(dat[1].substring(2,4),16);
                    regdat[10] = (int) Long.parseLong(dat[1].substring(4,6),16);
                    regdat[11] = (int) Long.parseLong(dat[1].substring(6,8),16);
                    regdat[12] = (int) Long.parseLong(dat[1].substring(8,10),16);
                    regdat[13] = (int) Long.parseLong(dat[1].substring(10,12),16);
                    regdat[14] = (int) Long.parseLong(dat[1].substring(12,14),16);
                    regdat[15] = (int) Long.parseLong(dat[1].substring(14,16),16);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ar ");
                }
                else if( dat[0].equals("a2") ) {
                    Log.e("Acme_Tool", "a2:"+dat[1]);
                    // Stops the one-second dots first; this sleeps 100 ms on the callback thread.
                    AOFTimerStop();
                    // ビューの操作はUIスレッドで実施
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regdat[16] = (int) Long.parseLong(dat[1].substring(0,2),16);
                            regdat[17] = (int) Long.parseLong(dat[1].substring(2,4),16);
                            regdat[18] = (int) Long.parseLong(dat[1].substring(4,6),16);
                            regdat[19] = (int) Long.parseLong(dat[1].substring(6,8),16);
                            regdat[20] = (int) Long.parseLong(dat[1].substring(8,10),16);
                            regdat[21] = (int) Long.parseLong(dat[1].substring(10,12),16);
                            regdat[22] = (int) Long.parseLong(dat[1].substring(12,14),16);
                            regdat[23] = (int) Long.parseLong(dat[1].substring(14,16),16);
                            TimerStart();
                        }
                    });
                }
                else if( dat[0].equals("ga") ) {
                    Log.e("Acme_Tool", strChara);
                    // ga and rr both restart polling, which the gain and mode listeners stopped
                    // before their writes. The 100 ms pause comes first, on the callback thread.
                    // While connect is false, nothing restarts here.
                    if( connect == true ) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        TimerStart();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                else if( dat[0].equals("rr") ) {
                    // Handled the same way as ga.
                    Log.e("Acme_Tool", strChara);
                    if( connect == true ) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        TimerStart();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                else{
                    // Unknown tags are only logged.
                    Log.e("Acme_Tool", "?:"+strChara);
                }
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid()) ){
            }
        }
    };

    /**
     * Create a new instance of ctp1078fFragment with the given
     * "name,addr" message as its argument.
     */
    public static ctp1078fFragment newInstance(String message) {
        // The message must be "name,addr"; onViewCreated splits it at the comma.
        ctp1078fFragment f = new ctp1078fFragment();

        // Supply the message as an argument.
        Bundle args = new Bundle();
        args.putString("Message", message);
        f.setArguments(args);

        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Acme_Tool","onCreateView(1078)");
        // Both Timers belong to this view and are cancelled in onDestroyView; a cancelled
        // java.util.Timer cannot schedule again, so each new view makes its own.
        mainTimer = new Timer();
        aofTimer = new Timer();
        View v = inflater.inflate(R.layout.main_1078f, container, false);
        // mVo comes from the inflated view; onStart finds the other views through the activity.
        mVo = v.findViewById(R.id.vo);
        return v;
    }

    /// public void onResume()
    /// 　画面入力情報の初期化
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    @Override
    public void onResume() {
        super.onResume();
        // 各パラメータをFragmentが再開された直後の状態に戻す(ViewInitial()で画面表示に必要なViewの初期化を行う)
        ViewInitial();
    }

    /// public void ViewInitial()
    ///     画面表示Viewの初期化を行う(onResume()で呼び出される)
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public void ViewInitial(){
        // Poll period in ms. TimerStart reads it only when it schedules a new task, so a task that
        // is already running keeps its old period.
        speed = 150;
        // Settings are read again on each resume, so changes made on the settings screen take
        // effect here. This method needs onStart to have run, since it uses mLineChart and the avg
        // arrays that onStart sets up.
        fontsize = SettingsFragment.getFontsize(mContext);
        chart_limit = SettingsFragment.getPlotLimit(mContext);
        avg_limit = SettingsFragment.getAvg(mContext);
        // The plot position and the averages restart each time the fragment resumes, so the old
        // points go.
        mX=0;
        mLineChart.clearValues();
        for( int i = 0 ; i < 8 ; i++ ) {
            avg[i] = 0;
            dispavg[i] = 0;
        }
        avgcnt = 0;

        //チャートの位置を調整
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);

        mVo.setTextSize(fontsize);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Acme_Tool","onStart(1078) start");
        // Fresh arrays on each start: regdat holds 64 register bytes, and addat, avg and dispavg
        // have nine slots, with indices 0..7 for Ch1..Ch8.
        regdat = new int[64];           ///< rwコマンド用受信データ(64byte)
        addat = new int[9];
        avg = new int[9];
        dispavg = new int[9];
        avgcnt = 0;
        // Any running poll or dot task is stopped; each stop sleeps 100 ms on the UI thread.
        TimerStop();
        AOFTimerStop();
        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        // connect and the def flags are cleared, so the controls stay inactive and Initial asks
        // for both register blocks again.
        connect = false;
        def0_ok = false;
        def1_ok = false;
        def2_ok = false;
        def3_ok = false;
        def4_ok = false;
        // These views are looked up through the activity, so they must already be in its layout;
        // onStart runs after onViewCreated, when they are.
        mRadioButton_mod0 = getActivity().findViewById(R.id.RadioButton_mod0);
        mRadioButton_mod1 = getActivity().findViewById(R.id.RadioButton_mod1);
        mRadioButton_mod2 = getActivity().findViewById(R.id.RadioButton_mod2);
        mRadioButton_mod3 = getActivity().findViewById(R.id.RadioButton_mod3);
        mRadioButton_gain0 = getActivity().findViewById(R.id.RadioButton_gain0);
        mRadioButton_gain1 = getActivity().findViewById(R.id.RadioButton_gain1);
        mRadioButton_gain2 = getActivity().findViewById(R.id.RadioButton_gain2);
        mRadioButton_gain3 = getActivity().findViewById(R.id.RadioButton_gain3);
        mScatterChart = getActivity().findViewById(R.id.chart1);
        mLineChart = getActivity().findViewById(R.id.chart2);
        mImageView = getActivity().findViewById(R.id.imageView);

        mRadioGroup_gain = getActivity().findViewById(R.id.RadioGroup_gain);
        mRadioGroup_gain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagStr;
                int tagNum;
                if( connect==true && View.NO_ID != checkedId ) {                    // 何も選択されていない場合は処理しない
                    RadioButton checkedRadioButton = getActivity().findViewById(checkedId);
                    tagStr = checkedRadioButton.getTransitionName();
                    // The gain button's transitionName holds the value with a 0x prefix;
                    // Integer.decode reads it, and %2x prints it as two hex digits padded with a
                    // space. For example, 0x15 sends "ga 15 " and 0x00 sends "ga  0 ".
                    tagNum = Integer.decode(tagStr);
                    tagStr = String.format("%2x",tagNum);
                    // Polling stops before the write and starts again when a ga notification
                    // arrives.
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"ga "+tagStr+" ");
                }
            }
        });
        mRadioGroup_mod = getActivity().findViewById(R.id.RadioGroup_mod);
        mRadioGroup_mod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tagStr;
                if( connect==true && View.NO_ID != checkedId ) {                    // 何も選択されていない場合は処理しない
                    RadioButton checkedRadioButton = getActivity().findViewById(checkedId);
                    // Here the transitionName is hex digits with no prefix. regdat[44] is updated
                    // at once, and "rw 2c" names register 44 in hex (0x2c = 44), followed by the
                    // new value.
                    tagStr = checkedRadioButton.getTransitionName();
                    TimerStop();
                    regdat[44]=Integer.decode("0x"+tagStr);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw 2c "+tagStr+" ");
                }
            }
        });
        mButton_aof = getActivity().findViewById(R.id.button_aof);
        mButton_aof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( connect == true ){                 // 接続状態でのボタン操作の場合のみ処理を行う
                    TimerStop();
                    try {
                        // Waits 500 ms on the UI thread after polling stops, then shows the start
                        // text and writes "ao 10 "; the dots run until an a2 notification arrives.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    Log.e("Acme_Tool", "auto offset start");
                    mVo.setText(R.string.offset_start);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ao 10 ");
                    AOFTimerStart();
                }
            }
        });

        // The charts are set up before ViewInitial, which clears and scrolls mLineChart.
        initChart1();
        initChart2();

        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial reloads the registers
        // cleared above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }
    public void filesave(){
        // Starts a new CSV file in the Download folder of external storage, named from the current
        // time as yyyy-MM-dd-HH-mm-ss.csv. It writes the header row and sets save_file_name, so
        // later rows from MainTimerTask go to the same file.
        Date date = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String strdata;

        save_file_name = time.format(date) + ".csv";

        //ファイル文字列の設定
        strdata = "Day,Time,Ch1,Ch2,Ch3,Ch4,Ch5,Ch6,Ch7,Ch8\r\n";

        String mydirName = "Download";
        File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);

        // mkdirs also creates any missing parent folders.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        writeTextToFileSD(mydirName, save_file_name, strdata);

    }
    /*------------------------------------------
     * SDカードのファイルに書き込み
     *-----------------------------------------*/
    public void writeTextToFileSD(String dirName, String fileName, String text){
        // Opens save_file_name under dirName in append mode: each call adds to the end, and the
        // first call creates the file. try-with-resources closes the stream even when the write
        // fails.
        File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
        File saveFile = new File(myDir, save_file_name);

        try (FileOutputStream outputStream = new FileOutputStream(saveFile, true)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(text.getBytes());

        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off.
            pcsv = false;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps this fragment instance, with its BluetoothGatt and timers, across a configuration
        // change instead of recreating it.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            // "name,addr"の文字列を"name"と"addr"に分ける
            String[] dat=args.getString("Message").split(",",0);
            strDeviceName=dat[0];
            mDeviceAddress=dat[1];
            // The status line shows the register-read text until setup starts polling.
            mVo.setText(R.string.mVo_regread);
        }
        // connect runs once the address is known; without arguments the address stays empty and
        // connect returns at once.
        connect();
        Log.e("Acme_Tool","onViewCreated(1078)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Timer threads go with the view that made them: a new view makes its own.
        mainTimer.cancel();
        aofTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops polling and the dot animation, and closes the BLE link.
        TimerStop();
        AOFTimerStop();
        // disconnect sets mBluetoothGatt to null, which ends Initial's loop and makes a pending
        // setup return without doing anything.
        disconnect();
    }

    private void connect() {
        if( mDeviceAddress.equals("") ){                                            // DeviceAddressが空の場合は処理しない
            Log.e("Acme_Tool","DeviceAddressが空の場合は処理しない");
            return;
        }
        if( mBluetoothGatt != null ){                                               // mBluetoothGattがnullでないなら接続済みか、接続中
            Log.e("Acme_Tool","mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }
        else{
            Log.e("Acme_Tool", "再接続");
            // autoConnect false asks for a direct connection; results arrive in mGattcallback,
            // starting with onConnectionStateChange.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
            mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
        }
    }
    private void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();             // ここでGATTと通信が切れる
        // Null lets a later connect open a new link, and tells the worker and setup that the
        // screen is gone.
        mBluetoothGatt = null;
    }

    /**
     * The value comes back later in onCharacteristicRead, not from this call.
     */
    private void readCharacteristic(UUID uuid_service, UUID uuid_characteristic) {
        if (mBluetoothGatt == null){
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.readCharacteristic(blechar);
    }
    /**
     * Turning on notifications takes two steps: setCharacteristicNotification lets Android pass
     * them to onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the UUID_NOTIFY
     * descriptor asks the device to send them.
     */
    private void setCharacteristicNotification(UUID uuid_service, UUID uuid_characteristic, boolean enable) {
        if (mBluetoothGatt == null){
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        BluetoothGattDescriptor descriptor  = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }
    private void writeCharacteristic(UUID uuid_service, UUID uuid_characteristic, String string) {
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        blechar.setValue(string);// 第一引数の文字列をBlutoothデバイスの特定のキャラクタリスティックのデータへ書き込み
        // The write is queued and finishes in onCharacteristicWrite; every command string sent in
        // this class ends with a space.
        mBluetoothGatt.writeCharacteristic(blechar);
    }

    // XY軸座標準備し、グラフの初期化する
    private void initChart1() {
        // グラフの説明を表示しない
        mScatterChart.getDescription().setEnabled(false);

        // 説明の文字色と大きさを変更
        mScatterChart.getDescription().setTextColor(Color.BLACK);
        mScatterChart.getDescription().setTextSize(20);

        // 説明の場所
        mScatterChart.getDescription().setPosition(0, 0);

        // タッチ以下無効
        mScatterChart.setTouchEnabled(false);

        // ピンチ以下無効
        mScatterChart.setScaleEnabled(false);

        // スクロール無効
        mScatterChart.setDragEnabled(false);

        // X, Y軸別の交互ズーム無効
        mScatterChart.setPinchZoom(false);

        // チャートの背景色指定（薄いグレー）
        mScatterChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // 表示するデータの配列
        ScatterData data = new ScatterData();

        // データをセット
        mScatterChart.setData(data);

        // 軸の取得・調整（Y軸：左側）
        YAxis yl = mScatterChart.getAxisLeft();
        // Y軸の上限
        yl.setAxisMaximum(6f);
        // Y軸の下限
        yl.setAxisMinimum(0f);
        // The 0..6 range on both axes frames the grid positions 1, 3 and 5 used by updateGraph2;
        // labels are cut to whole numbers.
        yl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        yl.setLabelCount(4);
        // 軸の文字色
        yl.setTextColor(Color.WHITE);
        // Y軸指定
        yl.setEnabled(true);
        // 軸の取得・調整（Y軸：右側）
        YAxis yr = mScatterChart.getAxisRight();
        // Y軸指定
        yr.setEnabled(false);
        // 軸の取得・調整（X軸）
        XAxis xAxis = mScatterChart.getXAxis();
        // X軸の上限
        xAxis.setAxisMaximum(6f);
        // X軸の下限
        xAxis.setAxisMinimum(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        xAxis.setLabelCount(4);
        // X軸指定
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 軸の文字色
        xAxis.setTextColor(Color.WHITE);
        // X軸指定
        xAxis.setEnabled(true);

        // No legend, since the chart shows a single point.
        Legend l = mScatterChart.getLegend();
        l.setEnabled(false);
    }

    // analog plotグラフの準備
    private void initChart2() {
        // グラフの説明を表示しない
        mLineChart.getDescription().setEnabled(false);

        // 説明の文字色を変更
        mLineChart.getDescription().setTextColor(Color.BLACK);

        // 説明の場所
        mLineChart.getDescription().setPosition(0, 0);

        // タッチ以下無効
        mLineChart.setTouchEnabled(false);

        // ピンチ以下無効
        mLineChart.setScaleEnabled(false);

        // スクロール無効
        mLineChart.setDragEnabled(false);

        // X, Y軸別の交互ズーム無効
        mLineChart.setPinchZoom(false);

        // チャートの背景色指定（薄いグレー）
        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // 表示するデータの配列
        LineData data = new LineData();

        // データをセット
        mLineChart.setData(data);

        // 軸の取得・調整（Y軸：左側）
        YAxis yl = mLineChart.getAxisLeft();
        //Y軸の上限
        yl.setAxisMaximum(260f);
        //Y軸の下限
        yl.setAxisMinimum(0f);
        // The 0..260 range covers the 0..255 byte values a channel can take, with a little room
        // above.
        yl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        yl.setLabelCount(10);
        // 軸の取得・調整（Y軸：右側）
        YAxis yr = mLineChart.getAxisRight();
        // Y軸指定
        yr.setEnabled(false);
        // 軸の取得・調整（X軸）
        XAxis xAxis = mLineChart.getXAxis();
        // X軸指定
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X軸指定
        xAxis.setEnabled(false);
        // The legend lists Ch1..Ch8 as updateGraph1 creates each dataset.
        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15f);
        l.setXOffset(10f);
        l.setYOffset(10f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
    }

    // analog plotグラフの更新
    private void updateGraph1() {
        // グラフにデータを追加
        LineData data = mLineChart.getData();
        // initChart2 sets an empty LineData, so the eight datasets are created on the first tick;
        // after clearValues in ViewInitial removes them, they are created again the same way.
        if (data != null) {

            // データが存在しない場合、ここでグラフ（項目）を追加
            // データセットの1番目
            LineDataSet DataSet1 = (LineDataSet) data.getDataSetByIndex(0);
            if (DataSet1 == null) {
                DataSet1 = new LineDataSet(null, "Ch1");
                DataSet1.setColor(Color.parseColor("#16a085"));
                DataSet1.setLineWidth(3.0f);
                DataSet1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet1.setDrawCircles(false);
                DataSet1.setDrawValues(false);
                data.addDataSet(DataSet1);
            }
            data.addEntry(new Entry(mX, addat[0]), 0);

            // 2番目
            LineDataSet DataSet2 = (LineDataSet) data.getDataSetByIndex(1);
            if (DataSet2 == null) {
                DataSet2 = new LineDataSet(null, "Ch2");
                DataSet2.setColor(Color.parseColor("#2980b9"));
                DataSet2.setLineWidth(3.0f);
                DataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet2.setDrawCircles(false);
                DataSet2.setDrawValues(false);
                data.addDataSet(DataSet2);
            }
            data.addEntry(new Entry(mX, addat[1]), 1);

            // 3番目
            LineDataSet DataSet3 = (LineDataSet) data.getDataSetByIndex(2);
            if (DataSet3 == null) {
                DataSet3 = new LineDataSet(null, "Ch3");
                DataSet3.setColor(Color.parseColor("#2c3e50"));
                DataSet3.setLineWidth(3.0f);
                DataSet3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet3.setDrawCircles(false);
                DataSet3.setDrawValues(false);
                data.addDataSet(DataSet3);
            }
            data.addEntry(new Entry(mX, addat[2]), 2);

            // 4番目
            LineDataSet DataSet4 = (LineDataSet) data.getDataSetByIndex(3);
            if (DataSet4 == null) {
                DataSet4 = new LineDataSet(null, "Ch4");
                DataSet4.setColor(Color.parseColor("#f1c40f"));
                DataSet4.setLineWidth(3.0f);
                DataSet4.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet4.setDrawCircles(false);
                DataSet4.setDrawValues(false);
                data.addDataSet(DataSet4);
            }
            data.addEntry(new Entry(mX, addat[3]), 3);

            // 5番目
            LineDataSet DataSet5 = (LineDataSet) data.getDataSetByIndex(4);
            if (DataSet5 == null) {
                DataSet5 = new LineDataSet(null, "Ch5");
                DataSet5.setColor(Color.parseColor("#e74c3c"));
                DataSet5.setLineWidth(3.0f);
                DataSet5.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet5.setDrawCircles(false);
                DataSet5.setDrawValues(false);
                data.addDataSet(DataSet5);
            }
            data.addEntry(new Entry(mX, addat[4]), 4);

            // 6番目
            LineDataSet DataSet6 = (LineDataSet) data.getDataSetByIndex(5);
            if (DataSet6 == null) {
                DataSet6 = new LineDataSet(null, "Ch6");
                DataSet6.setColor(Color.parseColor("#95a5a6"));
                DataSet6.setLineWidth(3.0f);
                DataSet6.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet6.setDrawCircles(false);
                DataSet6.setDrawValues(false);
                data.addDataSet(DataSet6);
            }
            data.addEntry(new Entry(mX, addat[5]), 5);

            // 7番目
            LineDataSet DataSet7 = (LineDataSet) data.getDataSetByIndex(6);
            if (DataSet7 == null) {
                DataSet7 = new LineDataSet(null, "Ch7");
                DataSet7.setColor(Color.parseColor("#8e44ad"));
                DataSet7.setLineWidth(3.0f);
                DataSet7.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet7.setDrawCircles(false);
                DataSet7.setDrawValues(false);
                data.addDataSet(DataSet7);
            }
            data.addEntry(new Entry(mX, addat[6]), 6);

            // 8番目
            LineDataSet DataSet8 = (LineDataSet) data.getDataSetByIndex(7);
            if (DataSet8 == null) {
                DataSet8 = new LineDataSet(null, "Ch8");
                DataSet8.setColor(Color.parseColor("#e67e22"));
                DataSet8.setLineWidth(3.0f);
                DataSet8.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                DataSet8.setDrawCircles(false);
                DataSet8.setDrawValues(false);
                data.addDataSet(DataSet8);
            }
            data.addEntry(new Entry(mX, addat[7]), 7);

            // notifyDataSetChanged recomputes the bounds so that setVisibleXRangeMaximum and
            // moveViewTo see the new point; the view then shows the last chart_limit points,
            // scrolled to the newest.
            mLineChart.notifyDataSetChanged();

            // チャートに表示するデータ点の数
            mLineChart.setVisibleXRangeMaximum(chart_limit);

            //チャートの位置を調整
            mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);

            mX = mX + 1;
        }
    }

    // XY軸座標グラフの点を更新（データセットが無ければ作成）
    private void updateGraph2() {
            ScatterDataSet set1;

        ArrayList<Entry> values1 = new ArrayList<>();

        // The first call after initChart1 finds no dataset and only creates an empty one in the
        // else branch, so the point appears from the next tick.
        if ( mScatterChart.getData() != null && mScatterChart.getData().getDataSetCount() > 0){

            // cmを超えたchの数と、最大値のchを求める
            maxdat=0;
            maxch=0;
            xycnt=0;
            for( int i = 0 ; i < 8 ; i++ ) {
                if( addat[i] > cm ) {
                    xycnt++;
                    if (maxdat < addat[i]) {
                        maxdat = addat[i];
                        maxch = i + 1;
                    }
                }
            }
            // The point size is a tenth of the peak, by integer division: 200 gives 20.
            z=maxdat/10;
        // Channels map to a 3x3 grid with no channel in the centre: 1, 2, 3 on the top row at y=5,
        // 4 and 5 at y=3, 6, 7, 8 on the bottom row at y=1, with x = 1, 3 or 5 from left to right.
        // With no channel above cm, the point goes to the centre (3,3) with size 15.
        if( maxch == 1 ) {
            x=1;
            y=5;
        }
        else if( maxch == 2 ) {
            x=3;
            y=5;
        }
        else if( maxch == 3 ) {
            x=5;
            y=5;
        }
        else if( maxch == 4 ) {
            x=1;
            y=3;
        }
        else if( maxch == 5 ) {
            x=5;
            y=3;
        }
        else if( maxch == 6 ) {
            x=1;
            y=1;
        }
        else if( maxch == 7 ) {
            x=3;
            y=1;
        }
        else if( maxch == 8 ) {
            x=5;
            y=1;
        }
        else{
            x=3;
            y=3;
            z=15;
        }

            // The dataset's values are replaced by this single point on each tick.
            values1.add(new Entry(x, y));
            set1 = (ScatterDataSet) mScatterChart.getData().getDataSetByIndex(0);

            set1.setScatterShapeSize(z);
            set1.setValues(values1);

            // The data's notify refreshes its own bounds; the chart's notify then updates the
            // chart from them.
            mScatterChart.getData().notifyDataChanged();
            mScatterChart.notifyDataSetChanged();
            mScatterChart.moveViewToX(mX);

        } else {
                set1 = new ScatterDataSet(values1, "DS 1");
                set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
                set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
                set1.setScatterShapeSize(8);

                ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                ScatterData data = new ScatterData(dataSets);
                data.setValueTextColor(Color.BLACK);
                data.setValueTextSize(0f);

                mScatterChart.setData(data);
                mScatterChart.notifyDataSetChanged();
            }
        }


    /// private float getVisibleYCenterValue(LineChart lineChart)
    ///     画面に表示中の縦範囲の中心値
    /// Arguments:
    ///     LineChart lineChart
    /// Returns:
    ///     float  画面に表示中の縦範囲の中心値
    ///
    private float getVisibleYCenterValue(LineChart lineChart) {
        // Converts the top and bottom pixel edges of the content area to chart values, clamps them
        // to the left axis range and returns their midpoint. Example: with the whole 0..260 range
        // visible, the result is 260 - 260/2 = 130; if the top pixel maps to 300, it is first
        // clamped to 260.
        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();
        float highestVisibleY;
        float lowestVisibleY;
        float highestY;
        float lowestY;
        float centerY;

        highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop()).y;
        highestY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);
        lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentBottom()).y;
        lowestY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);
        centerY = highestY - Math.abs(highestY - lowestY) / 2f;
        return centerY;
    }

    /// public void TimerStart()
    ///     TimerTaskの開始
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public synchronized void TimerStart() {
        // Synchronized with TimerStop, because both the UI thread and the GATT callback thread
        // call these methods.
        Log.e("Acme_Tool", "TimerStart: "+mainTimerTask+".");
        // A cancelled TimerTask cannot be scheduled again, so each start makes a new task. A
        // non-null task means polling already runs, and the call does nothing. The first tick runs
        // at once, then one every speed ms.
        if (mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }

    /// public void TimerStop()
    ///     TimerTaskの終了
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public synchronized void TimerStop() {
        // Clearing the field lets the next TimerStart create a new task. The 100 ms sleep runs on
        // every call, even when no task was running, and blocks whichever thread made the call.
        if (mainTimerTask != null){
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    /// public void AOFTimerStart()
    ///     auto offsetのdisplayを開始するためのTimerTaskの開始
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public void AOFTimerStart() {
        // Same pattern as TimerStart, with a one-second period and no synchronization; the first
        // dot is added at once.
        if ( aofTimerTask == null) {
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }

    /// public void AOFTimerStop()
    ///     TimerTaskの終了
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public void AOFTimerStop() {
        // Clearing the field lets the next AOFTimerStart schedule a new task; this method also
        // sleeps 100 ms on each call.
        if (aofTimerTask != null){
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    /// public class AOFTimerTask extends TimerTask
    ///     auto offsetを表すviewを直接操作する
    ///
    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            // UIスレッドでviewを操作
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String s;
                    // Each second one dot is appended to the current text; if mVo is empty, the
                    // start text is shown again instead.
                    s = mVo.getText().toString();
                    Log.e("Acme_Tool", s);
                    if (s.equals("")) {
                        mVo.setText(R.string.offset_start);
                    } else {
                        mVo.setText(s + ".");
                    }
                }
            });
        }
    }

    /// public class MainTimerTask extends TimerTask
    /// speed(ms)毎のTimerTaskで実施する動作
    ///
    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // The adc request is written from the Timer thread. Its d reply arrives asynchronously
            // and updates addat, so the charts below show whatever reading has arrived by the time
            // the UI runnable runs.
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "adc ");

            // UIスレッドでviewを操作
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The charts are fed here, on the UI thread that draws them, from the addat
                    // of the replies that have arrived by then.
                    updateGraph1();
                    updateGraph2();
                    // %6d right-aligns each number in six characters.
                    mVo.setText("X:"+String.format("%6d", x)+" Y:"+String.format("%6d", y)+" Z:"+String.format("%6d", z)+" cnt:"+String.format("%6d", xycnt));
                    // The direction history changes only while some channel is above cm.
                    if( maxch>0 ) {
                        // A channel is recorded only when it differs from the last entry, so
                        // staying over one channel adds it just once.
                        if ( direction_cnt == 0 ) {
                            direction[ direction_cnt ] = maxch;
                            Log.e("Acme_Tool", "(0)[" + direction_cnt + "] = " + maxch);
                            direction_cnt++;
                        } else if ((direction[direction_cnt - 1] != maxch)) {
                            direction[ direction_cnt ] = maxch;
                            Log.e("Acme_Tool", "(1)[" + direction_cnt + "] = " + maxch);
                            direction_cnt++;
                            // After more than 60 entries with no pattern found, the image is
                            // blanked and the history starts over.
                            if( direction_cnt > 60 ) {
                                mImageView.setImageResource(R.drawable.blank);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                        }

                        // Two-step patterns compare the last two entries, which are opposite cells
                        // through the grid centre: 2 at (3,5) then 7 at (3,1) gives arrow_down, 4
                        // at (1,3) then 5 at (5,3) gives arrow_right, 6 at (1,1) then 3 at (5,5)
                        // gives arrow_n_up, and 1 at (1,5) then 8 at (5,1) gives arrow_n_right.
                        // The reverse order gives the opposite image, and any match resets the
                        // history.
                        if( direction_cnt > 1 ){
                            if ( (direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 7) ) {
                                mImageView.setImageResource(R.drawable.arrow_down);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 7) && (direction[direction_cnt - 1] == 2)) {
                                mImageView.setImageResource(R.drawable.arrow_up);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 5)) {
                                mImageView.setImageResource(R.drawable.arrow_right);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 5) && (direction[direction_cnt - 1] == 4)) {
                                mImageView.setImageResource(R.drawable.arrow_left);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 6) && (direction[direction_cnt - 1] == 3)) {
                                mImageView.setImageResource(R.drawable.arrow_n_up);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 3) && (direction[direction_cnt - 1] == 6)) {
                                mImageView.setImageResource(R.drawable.arrow_n_down);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 1) && (direction[direction_cnt - 1] == 8)) {
                                mImageView.setImageResource(R.drawable.arrow_n_right);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ((direction[direction_cnt - 2] == 8) && (direction[direction_cnt - 1] == 1)) {
                                mImageView.setImageResource(R.drawable.arrow_n_left);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                        }
                        // 2点の方向に一致しなかった場合は3点の三角形を判定
                        if( direction_cnt > 2 ){
                            // Three-step patterns are checked only if no pair matched, since a
                            // match sets direction_cnt to 0. The middle entry picks the image: 4
                            // between 2 and 7 gives triangle_left, 5 between 2 and 7 gives
                            // triangle_right, 2 between 4 and 5 gives triangle_up, and 7 between 4
                            // and 5 gives triangle_down, in either order.
                            if ( (direction[direction_cnt - 3] == 2) && (direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 7) ){
                                mImageView.setImageResource(R.drawable.triangle_left);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 7) && (direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 2) ) {
                                mImageView.setImageResource(R.drawable.triangle_left);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 2) && (direction[direction_cnt - 2] == 5) && (direction[direction_cnt - 1] == 7) ){
                                mImageView.setImageResource(R.drawable.triangle_right);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 7) && (direction[direction_cnt - 2] == 5) && (direction[direction_cnt - 1] == 2) ) {
                                mImageView.setImageResource(R.drawable.triangle_right);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 4) && (direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 5) ) {
                                mImageView.setImageResource(R.drawable.triangle_up);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 5) && (direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 4) ) {
                                mImageView.setImageResource(R.drawable.triangle_up);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 4) && (direction[direction_cnt - 2] == 7) && (direction[direction_cnt - 1] == 5) ) {
                                mImageView.setImageResource(R.drawable.triangle_down);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                            else if ( (direction[direction_cnt - 3] == 5) && (direction[direction_cnt - 2] == 7) && (direction[direction_cnt - 1] == 4) ) {
                                mImageView.setImageResource(R.drawable.triangle_down);
                                direction_cnt = 0;
                                direction[ direction_cnt ] = 5;
                            }
                        }
                    }
                    // With pcsv on, each tick appends one row of raw channel bytes, not the
                    // averages, with the date and time, to save_file_name; filesave must have set
                    // that name first.
                    if( pcsv ){
                        Date date = new Date();
                        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
                        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
                        String strdata;

                        String mydirName = "Download";
                        strdata = day.format(date) + ","
                                + time.format(date) + ","
                                + addat[0] + "," + addat[1] + "," + addat[2] + "," + addat[3] + "," + addat[4] + "," + addat[5] + "," + addat[6] + "," + addat[7] + "\r\n";
                        writeTextToFileSD(mydirName, save_file_name, strdata);
                    }
                }
            });
        }
    }
    /// public void Initial()
    ///     定義データの取得
    /// Arguments:
    ///     無し
    /// Returns:
    ///     無し
    ///
    public void Initial() {         // def 0とdef 4の定義データのみ取得
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();
        // Each pass queues a request only for a block still missing, then sleeps 200 ms after each
        // one. The loop exits only when the notification callback has set both def0_ok and
        // def4_ok, or once the screen is left and disconnect has closed the link.
        do {
            if( def0_ok==false ) {
                // The write is posted to the UI thread. The 200 ms sleep follows whether or not a
                // request was sent, so each pass takes at least 400 ms.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 0 ");
                    }
                });

            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            // Once e0 is in, later passes send only this def 4 request.
            if( def4_ok==false ) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 4 ");
                    }
                });

            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        } while( (def0_ok==false || def4_ok==false) && mBluetoothGatt != null );
    }
}
