/*
 * Connects over Bluetooth LE to one sensor device whose name and address arrive as a
 * "name,address" argument. It talks to the device with short text commands written to one private
 * characteristic and gets replies as notifications on another. After service discovery a worker
 * thread enables notifications and blocks in Initial until register blocks 0 and 4 arrive; setup
 * then restores the gain and mode buttons from them and starts a 150 ms timer that sends "adc ".
 * Each "d" reply fills addat with eight channel values, which the timer tick plots (channels 1 to
 * 4 on a scrolling line chart, one threshold point on a scatter chart), turns into swipe and
 * circle gestures, and may append to a CSV file. The gain, mode and auto offset controls pause
 * polling and send one command, and the matching reply restarts polling.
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Lifecycle order matters: onCreateView makes both Timers and finds mVo, onViewCreated opens the
 * link, onStart finds the other widgets in the activity's view tree and allocates the data arrays,
 * and onResume resets the charts and averages through ViewInitial, which needs the charts and
 * arrays from onStart. GATT callbacks, Timer tasks and the Initial thread all run off the UI
 * thread and share the fields below.
 */
public class ctp1078dFragment extends Fragment {

    private Context mContext;

    public BluetoothAdapter mBluetoothAdapter;
    public String strDeviceName = "";
    public String mDeviceAddress = "";
    /**
     * Written on the UI thread by connect and disconnect and read from the Timer, GATT callback
     * and Initial threads, hence volatile. Null means no link, which makes each GATT helper below
     * return without doing anything and ends the Initial loop.
     */
    public volatile BluetoothGatt mBluetoothGatt = null;

    private MainActivity main;
    private int cm1,cm2;
    private int chcnt,chsel,nowch;
    /**
     * addat, avg and dispavg have nine slots, of which the code uses indices 0 to 7, one per
     * channel; speed is the poll period in milliseconds, chart_limit the visible width of the line
     * chart in points, avg_limit how many samples are summed per average.
     */
    private int speed,chart_limit,avg_limit,avg[],dispavg[],addat[];
    private int fontsize;
    /**
     * Register mirror indexed by register number, 64 slots, filled eight at a time from the e0 to
     * e4, a1 and a2 replies.
     */
    private int regdat[];
    private int avgcnt;
    /**
     * History of channel numbers 1 to 4, one entry each time the leading channel changes, read by
     * the gesture matching in the timer tick; it has 64 slots, and the tick resets the count once
     * it passes 60.
     */
    private int direction[] = new int[64];
    private int direction_cnt = 0;
    private int direction_wait = 0;
    /**
     * Written by updateGraph2 on each tick and read right after by the same tick: x and y locate
     * the scatter point, z sizes it, maxch is the channel found above cm (0 for none) and maxdat
     * its value.
     */
    private int x,y,z,maxdat,maxch;
    /**
     * Threshold a channel value must exceed to count as active; channel values come from two hex
     * digits, so they lie between 0 and 255.
     */
    private int cm = 100;
    /**
     * X coordinate of the next line chart point; it grows by one per tick and is reset to 0 by
     * ViewInitial.
     */
    private float mX = 0;
    /**
     * Set true by setup only after the radio buttons are restored and polling has started, and set
     * false again in onStart. The radio listeners, the auto offset button and the ga/rr reply
     * handlers do nothing while it is false.
     */
    private boolean connect;

    private TextView mVo;
    private ImageView mImageView;
    private LineChart mLineChart;
    private ScatterChart mScatterChart;
    private Timer mainTimer;
    private Timer aofTimer;
    private MainTimerTask mainTimerTask;
    private AOFTimerTask aofTimerTask;
    private RadioGroup mRadioGroup_gain,mRadioGroup_mod;
    private RadioButton mRadioButton_gain0,mRadioButton_gain1,mRadioButton_gain2,mRadioButton_gain3;
    private RadioButton mRadioButton_mod0,mRadioButton_mod1,mRadioButton_mod2,mRadioButton_mod3;
    private Button mButton_aof;
    /**
     * One flag per register block e0 to e4, set by the notification thread and polled by the
     * Initial thread, hence volatile; only def0_ok and def4_ok end the Initial loop.
     */
    private volatile boolean def0_ok,def1_ok,def2_ok,def3_ok,def4_ok;

    //メインタイマ
    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread every speed milliseconds: asks for a new reading, then
            // posts the display work, which must touch widgets, to the UI thread. The reply itself
            // is handled later in onCharacteristicChanged.
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"adc ");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick plots the latest addat, on the UI thread that draws the charts, so
                    // the graphs trail the "adc " request by up to one period.
                    updateGraph1();
                    updateGraph2();
                    // Shows what updateGraph2 just computed, so it must come after it: a lone
                    // channel 1 above cm gives X 3, Y 5 and Z equal to that value over 10.
                    mVo.setText("X:"+ String.format("%6d",x) + " Y:"+ String.format("%6d",y) + " Z:"+ String.format("%6d",z));
                    // Gesture tracking: only ticks with a channel above cm count, so idle ticks
                    // between two touches do not break a sequence. The first entry after a reset
                    // is stored without any comparison.
                    if(maxch > 0) {
                        if(direction_cnt == 0) {
                            direction[direction_cnt] = maxch;
                            Log.e("SensorApp", "(0)[" + direction_cnt + "] = " + maxch);
                            direction_cnt += 1;
                        } else {
                            // A channel repeated on later ticks is recorded once, so holding over
                            // channel 2 for ten ticks after channel 1 leaves the history 1,2.
                            if(direction[direction_cnt - 1] != maxch) {
                                direction[direction_cnt] = maxch;
                                Log.e("SensorApp", "(1)[" + direction_cnt + "] = " + maxch);
                                direction_cnt += 1;
                                // With 64 slots, the highest index written is 60, just before the
                                // count reaches 61 and the history is dropped and the picture
                                // blanked.
                                if (direction_cnt > 60) {
                                    mImageView.setImageResource(R.drawable.blank);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                }
                            }
                            // Circle check on the last four entries: the order 1,2,3,4 and its
                            // three rotations show circle_l, the reverse order 1,4,3,2 and its
                            // rotations show circle_r, and a match clears the history. Each step
                            // of a circle moves between neighbouring channels, never opposite
                            // ones, so a circle in progress cannot trigger the two-entry arrow
                            // check below.
                            if(direction_cnt > 3) {
                                if ((direction[direction_cnt - 4] == 1) && (direction[direction_cnt - 3] == 2) && (direction[direction_cnt - 2] == 3) && (direction[direction_cnt - 1] == 4)) {
                                    mImageView.setImageResource(R.drawable.circle_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 2) && (direction[direction_cnt - 3] == 3) && (direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 1)) {
                                    mImageView.setImageResource(R.drawable.circle_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 3) && (direction[direction_cnt - 3] == 4) && (direction[direction_cnt - 2] == 1) && (direction[direction_cnt - 1] == 2)) {
                                    mImageView.setImageResource(R.drawable.circle_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 4) && (direction[direction_cnt - 3] == 1) && (direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 3)) {
                                    mImageView.setImageResource(R.drawable.circle_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 1) && (direction[direction_cnt - 3] == 4) && (direction[direction_cnt - 2] == 3) && (direction[direction_cnt - 1] == 2)) {
                                    mImageView.setImageResource(R.drawable.circle_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 4) && (direction[direction_cnt - 3] == 3) && (direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 1)) {
                                    mImageView.setImageResource(R.drawable.circle_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 3) && (direction[direction_cnt - 3] == 2) && (direction[direction_cnt - 2] == 1) && (direction[direction_cnt - 1] == 4)) {
                                    mImageView.setImageResource(R.drawable.circle_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if ((direction[direction_cnt - 4] == 2) && (direction[direction_cnt - 3] == 1) && (direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 3)) {
                                    mImageView.setImageResource(R.drawable.circle_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                }
                            }
                            // Arrow check on the last two entries. It only matches opposite
                            // channels and follows the scatter positions: channel 3 (bottom) then
                            // 1 (top) shows arrow_up, 1 then 3 arrow_down, 4 (left) then 2 (right)
                            // arrow_right, 2 then 4 arrow_left. For example, a history 2,3,1 ends
                            // in 3,1 and shows arrow_up. It runs after the circle check, which may
                            // already have reset the count.
                            if(direction_cnt > 1) {
                                if((direction[direction_cnt - 2] == 3) && (direction[direction_cnt - 1] == 1)) {
                                    mImageView.setImageResource(R.drawable.arrow_up);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if((direction[direction_cnt - 2] == 1) && (direction[direction_cnt - 1] == 3)) {
                                    mImageView.setImageResource(R.drawable.arrow_down);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if((direction[direction_cnt - 2] == 4) && (direction[direction_cnt - 1] == 2)) {
                                    mImageView.setImageResource(R.drawable.arrow_right);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if((direction[direction_cnt - 2] == 2) && (direction[direction_cnt - 1] == 4)) {
                                    mImageView.setImageResource(R.drawable.arrow_left);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                }
                            }
                        }
                    }
                    //ファイル保存の場合
                    if(pcsv) {
                        Date d = new Date();
                        SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                        SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                        // Appends one CSV row per tick with date, time and all eight current addat
                        // values, matching the ten header columns written by filesave, which sets
                        // save_file_name. The line chart shows only channels 1 to 4.
                        writeTextToFileSD("Download",save_file_name,d1.format(d) + "," + t1.format(d) + "," + addat[0] + "," + addat[1] + "," + addat[2] + "," + addat[3] + "," + addat[4] + "," + addat[5] + "," + addat[6] + "," + addat[7] + "\r\n");
                    }
                }
            });
        }
    }

    //自動オフセット表示タイマ
    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs every second while auto offset is in progress and only touches mVo, on the UI
            // thread. An empty text is replaced with offset_start and any other text gets one more
            // dot, so the label grows by one dot per second until the a2 reply stops this task.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = mVo.getText().toString();
                    Log.e("SensorApp", msg);
                    if(msg.equals("")) {
                        mVo.setText(R.string.offset_start);
                    } else {
                        msg = msg + ".";
                        mVo.setText(msg);
                    }
                }
            });
        }
    }

    /**
     * Static, so shared by every instance of this fragment and kept when the fragment is
     * recreated. pcsv turns on the per-tick CSV row and is turned off by a failed write;
     * save_file_name is set by filesave.
     */
    private static boolean pcsv,pp;
    private static String save_file_name;

    /**
     * Packs the argument as "name,address" under the key Message; onViewCreated splits it at the
     * comma, so a comma inside the name would shift the address.
     */
    public static ctp1078dFragment newInstance(String message) {
        ctp1078dFragment fragment = new ctp1078dFragment();
        Bundle barg = new Bundle();
        barg.putString("Message",message);
        fragment.setArguments(barg);
        return fragment;
    }

    /**
     * On create view.
     * Fragmentのレイアウトをここで定義
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("SensorApp","onCreateView(1078)");
        // New Timers are made with each view, because onDestroyView cancels the old ones and a
        // cancelled Timer cannot take new tasks.
        mainTimer = new Timer();
        aofTimer = new Timer();
        final View v = inflater.inflate(R.layout.main_1078d, container, false);
        // mVo comes from the inflated view; every other widget is looked up later, in onStart,
        // through the activity.
        mVo = v.findViewById(R.id.vo);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewInitial();
    }

    public void ViewInitial() {
        // Poll period in milliseconds read by TimerStart when it schedules, so a task already
        // running keeps the period it was scheduled with.
        speed   = 150;
        //フォントサイズ
        fontsize = SettingsFragment.getFontsize(mContext);
        //プロット数
        chart_limit = SettingsFragment.getPlotLimit(mContext);
        //平均化数
        avg_limit = SettingsFragment.getAvg(mContext);
        //プロット開始点: the trace restarts at x = 0, so the old points go.
        mX = 0;
        // clearValues drops the datasets as well, so the next updateGraph1 finds none and
        // recreates all four before adding points.
        mLineChart.clearValues();
        for(int i = 0;i < 8; i ++) {
            avg[i] = 0;
            dispavg[i] = 0;
        }
        // Starts a new averaging window so no sum mixes samples from before the reset.
        avgcnt = 0;
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        mVo.setTextSize(fontsize);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("SensorApp","onStart(1078) start");
        // Fresh arrays on each start: register values read earlier are gone, which is why a
        // restart runs discovery again to reload them.
        regdat   = new int[8 * 8];
        addat = new int[8 + 1];
        avg   = new int[8 + 1];
        dispavg   = new int[8 + 1];
        avgcnt = 0;
        // Each stop sleeps 100 ms, so onStart blocks the UI thread for about 200 ms here.
        TimerStop();
        AOFTimerStop();
        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        // Cleared before the listeners are attached and before setup checks any button, so those
        // programmatic checks send no gain or mode command.
        connect = false;
        // The block flags are cleared too, so the next Initial requests blocks 0 and 4 again.
        def0_ok = false;
        def1_ok = false;
        def2_ok = false;
        def3_ok = false;
        def4_ok = false;
        // Looked up through the activity, so these widgets must be in the activity's view tree,
        // which holds the fragment's view by onStart.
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
                // The checked button's transition name holds the gain value, which Integer.decode
                // accepts as decimal or 0x hex, and %2x sends it as hex padded to two places. So
                // 42 or 0x2a both become "ga 2a " and 5 becomes "ga  5 ". Polling stops first so
                // no "adc " write competes with the command; the "ga" reply restarts it.
                if(connect && checkedId != View.NO_ID) {
                    RadioButton b = getActivity().findViewById(checkedId);
                    String btext = b.getTransitionName();
                    int dat = Integer.decode(btext);
                    btext = String.format("%2x", dat);
                    TimerStop();
                    String cmd = "ga " + btext + " ";
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,cmd);
                }
            }
        });
        mRadioGroup_mod = getActivity().findViewById(R.id.RadioGroup_mod);
        mRadioGroup_mod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Here the transition name is bare hex digits. They are sent unchanged in "rw 2c
                // ..." and also decoded with a 0x prefix into regdat[0x2c], so the mirror matches
                // what was sent: "3" gives "rw 2c 3 " and regdat[0x2c] = 3. The "rr" reply
                // restarts polling.
                if(connect && checkedId != View.NO_ID) {
                    RadioButton b = getActivity().findViewById(checkedId);
                    String btext = b.getTransitionName();
                    TimerStop();
                    regdat[0x2c] = Integer.decode("0x"+btext);
                    String cmd = "rw 2c " + btext + " ";
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,cmd);
                }
            }
        });
        mButton_aof = getActivity().findViewById(R.id.button_aof);
        mButton_aof.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops polling, then waits another 500 ms on the UI thread before sending "ao 10
                // ", so the click blocks the UI for about 600 ms. The device answers with "a1",
                // which triggers "ar ", and then "a2", which stops the dot timer and restarts
                // polling.
                if(connect) {
                    TimerStop();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) { }
                    String cmd = "ao 10 ";
                    Log.e("SensorApp","auto offset start");
                    // This text is where the dot animation starts, since AOFTimerTask appends to
                    // whatever mVo shows.
                    mVo.setText(R.string.offset_start);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,cmd);
                    // The dot animation runs from here until the a2 reply.
                    AOFTimerStart();
                }
            }
        });

        // The charts must be set up before ViewInitial, which clears and scrolls the line chart.
        initChart1();
        initChart2();
        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial reloads the registers
        // cleared above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }

    /**
     * Starts a new CSV file named from the current time as yyyy-MM-dd-HH-mm-ss.csv in Download
     * under external storage, creating the folder when absent, and writes the header. Later ticks
     * append rows to the same name while pcsv is set.
     */
    public void filesave() {
        Date d = new Date();
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        save_file_name = d1.format(d)+".csv";
        String strdata = "Day,Time,Ch1,Ch2,Ch3,Ch4,Ch5,Ch6,Ch7,Ch8\r\n";
        String dirName= "Download";
        File myDir = new File(Environment.getExternalStorageDirectory(),dirName);
        if(!myDir.exists()){
            myDir.mkdirs();
        }
        writeTextToFileSD(dirName, save_file_name, strdata);
    }

    /**
     * Opens the file in append mode on each call and closes it when the try block ends, so each
     * tick costs one open and close. The file is the one named by save_file_name, under dirName in
     * external storage, and the text is written in the platform default charset.
     */
    public void writeTextToFileSD(String dirName, String fileName, String text) {
        File myDir = new File(Environment.getExternalStorageDirectory(),dirName);
        File saveFile = new File(myDir,save_file_name);
        try (FileOutputStream outputStream = new FileOutputStream(saveFile,true)) {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off.
            pcsv = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance, with its fields and link, across activity recreation; the
        // view is still rebuilt, which is why onCreateView makes new Timers.
        setRetainInstance(true);
        Bundle args = getArguments();
        String msg;
        if(args != null) {
            msg = args.getString("Message");
            // dat[0] is the device name and dat[1] the address; connect() returns early when the
            // address is empty.
            String[] dat = msg.split(",", 0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            mVo.setText(R.string.mVo_regread);

        }
        // Opens the link; once connected, onConnectionStateChange starts discovery and
        // onServicesDiscovered starts the register reading.
        connect();
        Log.e("SensorApp","onViewCreated(1078)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the settings lookups in ViewInitial and for connectGatt.
        mContext = context;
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
        disconnect();
    }

    /**
     * GATT callbacks arrive on a Binder thread, not the UI thread, so code here that touches
     * widgets is posted with runOnUiThread.
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("SensorApp", "BluetoothGatt.GATT_SUCCESS");
                return;
            }
            // A disconnect reconnects on the same BluetoothGatt object. A non-success status is
            // ignored, except a link lost out of range: it reports an error status with
            // STATE_DISCONNECTED and is connected again below.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("SensorApp", "BluetoothProfile.STATE_CONNECTED");
                mBluetoothGatt.discoverServices();
            }
            else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                Log.e("SensorApp", "BluetoothProfile.STATE_DISCONNECTED");
                mBluetoothGatt.connect();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // Looks through every discovered service for UUID_SERVICE_PRIVATE; entries without a
            // UUID are skipped.
            List<BluetoothGattService> service_list = gatt.getServices();
            for (BluetoothGattService service : service_list) {
                if (service == null || service.getUuid() == null) {
                    continue;
                }
                if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {

                    Log.e("SensorApp", "setCharacteristicNotification");
                    // Setup touches widgets, so it runs on the UI thread, once Initial has
                    // returned.
                    final Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is set up once the screen has been left and its link closed.
                            if (mBluetoothGatt == null) {
                                return;
                            }
                            // Restores the gain buttons from regdat[0x00]: 0x00, 0x15, 0x2a and
                            // 0x3e select buttons 0 to 3, and any other value falls back to button
                            // 0. connect is still false here, so the listener sends nothing.
                            nowch = 1;
                            Log.e("SensorApp", "reg00 = " + regdat[0x00]);
                            if       (regdat[0x00] == 0x00)    { mRadioButton_gain0.setChecked(true);
                            } else if(regdat[0x00] == 0x15)    { mRadioButton_gain1.setChecked(true);
                            } else if(regdat[0x00] == 0x2a)    { mRadioButton_gain2.setChecked(true);
                            } else if(regdat[0x00] == 0x3e)    { mRadioButton_gain3.setChecked(true);
                            } else                             { mRadioButton_gain0.setChecked(true);
                            }
                            // Mode is restored the same way from regdat[0x2c]: 0 to 3 select the
                            // matching button, anything else button 0.
                            if       (regdat[0x2c] == 0x00)    { mRadioButton_mod0.setChecked(true);
                            } else if(regdat[0x2c] == 0x01)    { mRadioButton_mod1.setChecked(true);
                            } else if(regdat[0x2c] == 0x02)    { mRadioButton_mod2.setChecked(true);
                            } else if(regdat[0x2c] == 0x03)    { mRadioButton_mod3.setChecked(true);
                            } else                             { mRadioButton_mod0.setChecked(true);
                            }
                            Log.e("SensorApp", "mRadioButton_ch1_ok");
                            // Only now may the controls send commands; polling starts right after.
                            connect = true;
                            TimerStart();
                        }
                    };
                    // Initial waits until register blocks 0 and 4 have arrived, so it runs on a
                    // thread of its own and not on the UI thread.
                    final Activity activity = getActivity();
                    // The worker thread ends after posting setup; since discovery runs again on
                    // each restart, each restart starts a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Enables notifications before the first request so the e0 and e4
                            // replies can be received.
                            setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                            // Initial() waits until register blocks 0 and 4 have arrived, because
                            // regdat[0x00] (block e0) and regdat[0x2c] (block e4) are read by
                            // setup to restore the radio buttons.
                            Initial();
                            activity.runOnUiThread(setup);
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
                // not used
                return;
            }

            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
                // not used
                return;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
                String[] dat = strChara.split(",", 0);
                if (dat[0].equals("d")) {
                    // The first four bytes arrive in reverse channel order, the last four in
                    // order: a payload starting 0A141E28 gives addat[3] = 10, addat[2] = 20,
                    // addat[1] = 30 and addat[0] = 40. The payload must hold at least 16 hex
                    // digits.
                    addat[3] = (int)Long.parseLong(dat[1].substring( 0, 2), 16);
                    addat[2] = (int)Long.parseLong(dat[1].substring( 2, 4), 16);
                    addat[1] = (int)Long.parseLong(dat[1].substring( 4, 6), 16);
                    addat[0] = (int)Long.parseLong(dat[1].substring( 6, 8), 16);
                    addat[4] = (int)Long.parseLong(dat[1].substring( 8,10), 16);
                    addat[5] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    addat[6] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    addat[7] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                                        /* 平均化処理 */
                    if(avgcnt < avg_limit) {
                        for (int i = 0; i < 8; i++) {
                            avg[i] += addat[i];
                        }
                        avgcnt++;
                    } else {
                        for(int i = 0;i < 8;i ++) {
                            dispavg[i] = avg[i];
                            dispavg[i] /= avg_limit;
                        }
                        avgcnt = 0;
                        for (int i = 0; i < 8; i++) {
                            avg[i] = 0;
                        }
                    }
                } else if(dat[0].equals("e0")) {
                    // Each register block reply carries eight two-digit hex bytes that land in
                    // eight regdat slots: e0 fills registers 0x00 to 0x07, e1 0x08 to 0x0f, e2
                    // 0x10 to 0x17, e3 0x18 to 0x1f.
                    regdat[0] = (int) Long.parseLong(dat[1].substring(0, 2), 16);
                    regdat[1] = (int) Long.parseLong(dat[1].substring(2, 4), 16);
                    regdat[2] = (int) Long.parseLong(dat[1].substring(4, 6), 16);
                    regdat[3] = (int) Long.parseLong(dat[1].substring(6, 8), 16);
                    regdat[4] = (int) Long.parseLong(dat[1].substring(8, 10), 16);
                    regdat[5] = (int) Long.parseLong(dat[1].substring(10, 12), 16);
                    regdat[6] = (int) Long.parseLong(dat[1].substring(12, 14), 16);
                    regdat[7] = (int) Long.parseLong(dat[1].substring(14, 16), 16);
                    // Set only after all eight slots are stored, so Initial and setup see a
                    // complete block.
                    def0_ok = true;
                } else if(dat[0].equals("e1")) {
                    regdat[8]  = (int)Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[9]  = (int)Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[10] = (int)Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[11] = (int)Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[12] = (int)Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[13] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[14] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    regdat[15] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                    def1_ok = true;
                } else if(dat[0].equals("e2")) {
                    regdat[0x10] = (int)Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[0x11] = (int)Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[0x12] = (int)Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[0x13] = (int)Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[0x14] = (int)Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[0x15] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[0x16] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    regdat[0x17] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                    def2_ok = true;
                } else if(dat[0].equals("e3")) {
                    regdat[0x18] = (int)Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[0x19] = (int)Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[0x1a] = (int)Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[0x1b] = (int)Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[0x1c] = (int)Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[0x1d] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[0x1e] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    regdat[0x1f] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                    def3_ok = true;
                } else if(dat[0].equals("e4")) {
                    // Block e4 is not contiguous: its bytes go to 0x28, 0x29, 0x2c and 0x30 to
                    // 0x34, so the regdat[0x2c] read by setup comes from the third byte.
                    regdat[0x28] = (int)Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[0x29] = (int)Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[0x2c] = (int)Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[0x30] = (int)Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[0x31] = (int)Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[0x32] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[0x33] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    regdat[0x34] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                    def4_ok = true;
                } else if(dat[0].equals("a1")) {
                    Log.e("SensorApp","a1:" + dat[1]);
                    // First auto offset reply: refreshes registers 0x08 to 0x0f, the same slots as
                    // block e1, then sends "ar " to ask for the next step.
                    regdat[0x8]  = (int)Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[0x9]  = (int)Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[0xa] = (int)Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[0xb] = (int)Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[0xc] = (int)Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[0xd] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[0xe] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                    regdat[0xf] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                    String cmd = "ar ";
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,cmd);
                } else if(dat[0].equals("a2")) {
                    Log.e("SensorApp","a2:" + dat[1]);
                    // Final auto offset reply: stops the dot timer here on the callback thread,
                    // then stores registers 0x10 to 0x17 and restarts polling on the UI thread.
                    AOFTimerStop();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regdat[0x10]  = (int)Long.parseLong(dat[1].substring( 0, 2), 16);
                            regdat[0x11]  = (int)Long.parseLong(dat[1].substring( 2, 4), 16);
                            regdat[0x12] = (int)Long.parseLong(dat[1].substring( 4, 6), 16);
                            regdat[0x13] = (int)Long.parseLong(dat[1].substring( 6, 8), 16);
                            regdat[0x14] = (int)Long.parseLong(dat[1].substring( 8,10), 16);
                            regdat[0x15] = (int)Long.parseLong(dat[1].substring(10,12), 16);
                            regdat[0x16] = (int)Long.parseLong(dat[1].substring(12,14), 16);
                            regdat[0x17] = (int)Long.parseLong(dat[1].substring(14,16), 16);
                            TimerStart();
                        }
                    });
                } else if(dat[0].equals("ga")) {
                    Log.e("SensorApp",strChara);
                    // Reply to a gain command: waits 100 ms on the callback thread and then
                    // resumes polling, but only while connect is set.
                    if(connect) {
                        try { Thread.sleep(100); } catch (InterruptedException e) { }
                        TimerStart();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } else if(dat[0].equals("rr")) {
                    Log.e("SensorApp",strChara);
                    // Reply to a mode register write, handled like the gain reply.
                    if(connect) {
                        try { Thread.sleep(100); } catch (InterruptedException e) { }
                        TimerStart();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } else {
                    // Any other tag is only logged.
                    Log.e("SensorApp", "?:" + strChara);
                }
                return;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                // not used
                return;
            }

        }
    };

    /**
     * Connect.
     */
    private void connect() {
        // Nothing happens without an address, or when a BluetoothGatt already exists, so a
        // repeated call never opens a second link.
        if (mDeviceAddress.equals("")) {
            // address of BLE device is empty
            Log.e("SensorApp", "DeviceAddress\u304c\u7a7a\u306e\u5834\u5408\u306f\u51e6\u7406\u3057\u306a\u3044");
            return;
        }

        if (mBluetoothGatt != null) {
            // connecting or connected
            Log.e("SensorApp", "mBluetoothGatt\u304cnull\u3067\u306a\u3044\u306a\u3089\u63a5\u7d9a\u6e08\u307f\u304b\u3001\u63a5\u7d9a\u4e2d");
            return;
        }

        // Re-connection
        Log.e("SensorApp", "\u518d\u63a5\u7d9a");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        // autoConnect is false, so this is a direct connection; reconnection after a drop is done
        // by onConnectionStateChange on this same object.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    /**
     * Disconnect.
     */
    private void disconnect() {
        // Closes the link and clears the field; null also stops the Initial loop and makes setup
        // and the GATT helpers return without work.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }
    /**
     * Read characteristic.
     *
     * @param uuid_service        the uuid service
     * @param uuid_characteristic the uuid characteristic
     */
    private void readCharacteristic(UUID uuid_service, UUID uuid_characteristic) {
        // Starts an asynchronous read; the value comes back in onCharacteristicRead.
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.readCharacteristic(blechar);
    }

    /**
     * Sets characteristic notification.
     *
     * @param uuid_service        the uuid service
     * @param uuid_characteristic the uuid characteristic
     * @param enable              the enable
     */
    private void setCharacteristicNotification(UUID uuid_service, UUID uuid_characteristic, boolean enable) {
        if (mBluetoothGatt == null) {
            return;
        }
        // Enabling notifications takes two steps: the local flag, and a write of
        // ENABLE_NOTIFICATION_VALUE to the characteristic's UUID_NOTIFY descriptor on the device.
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Write characteristic.
     *
     * @param uuid_service        the uuid service
     * @param uuid_characteristic the uuid characteristic
     * @param string              the string
     */
    private void writeCharacteristic(UUID uuid_service, UUID uuid_characteristic, String string) {
        if (mBluetoothGatt == null) {
            return;
        }
        // Sends the text as the characteristic value; the write completes asynchronously in
        // onCharacteristicWrite, and any answer comes as a notification on the other
        // characteristic.
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        blechar.setValue(string);
        mBluetoothGatt.writeCharacteristic(blechar);
    }


    //チャート初期化

    private void initChart1() {
        // no description text
        mScatterChart.getDescription().setEnabled(false);
        mScatterChart.getDescription().setTextColor(Color.BLACK);
        mScatterChart.getDescription().setTextSize(20);
        mScatterChart.getDescription().setPosition(0,0);

        // disable touch gestures
        mScatterChart.setTouchEnabled(false);
        mScatterChart.setScaleEnabled(false);
        mScatterChart.setDragEnabled(false);
        mScatterChart.setPinchZoom(false);
        mScatterChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // add data
        ScatterData data = new ScatterData();
        mScatterChart.setData(data);

        YAxis leftYAxis;
        XAxis xAxis;
        leftYAxis = mScatterChart.getAxisLeft();
        // Both axes span 0 to 6, which frames the scatter positions 1, 3 and 5 set by
        // updateGraph2.
        leftYAxis.setAxisMaximum(6f);
        leftYAxis.setAxisMinimum(0f);
        IAxisValueFormatter yAxisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        };
        leftYAxis.setValueFormatter(yAxisValueFormatter);
        leftYAxis.setLabelCount(4);
        // Axis labels are white on the light grey background set above.
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setEnabled(true);

        YAxis rightYAxis = mScatterChart.getAxisRight();
        rightYAxis.setEnabled(false);

        xAxis = mScatterChart.getXAxis();
        xAxis.setAxisMaximum(6f);
        xAxis.setAxisMinimum(0f);
        IAxisValueFormatter xAxisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        };
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);

        Legend l = mScatterChart.getLegend();
        l.setEnabled(false);
    }

    private void initChart2() {
        // no description text
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setPosition(0,0);

        // disable touch gestures
        mLineChart.setTouchEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // add data
        LineData data = new LineData();
        mLineChart.setData(data);

        YAxis leftYAxis;
        XAxis xAxis;
        leftYAxis = mLineChart.getAxisLeft();
        // 0 to 260 covers every channel value, which is one byte, 0 to 255.
        leftYAxis.setAxisMaximum(260f);
        leftYAxis.setAxisMinimum(0f);
        IAxisValueFormatter yAxisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        };
        leftYAxis.setValueFormatter(yAxisValueFormatter);
        leftYAxis.setLabelCount(10);
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);

        xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis is hidden, since x is only a tick counter.
        xAxis.setEnabled(false);

        Legend l = mLineChart.getLegend();
        // The legend below the line chart lists Ch1 to Ch4 once updateGraph1 has created the
        // datasets.
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15f);
        l.setXOffset(10f);
        l.setYOffset(10f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
    }

    //グラフ更新
    private void updateGraph1() {
        // Appends one point for each of channels 1 to 4 at x = mX. Each dataset is created with
        // its colour and style when its index is missing, which happens after initChart2 and after
        // each clearValues.
        LineData data = mLineChart.getData();
        if (data == null) {return;}
        LineDataSet set1;
        LineDataSet set2;
        LineDataSet set3;
        LineDataSet set4;

        set1 = (LineDataSet)data.getDataSetByIndex(0);
        if(set1 == null) {
            set1 = new LineDataSet(null,"Ch1");
            set1.setColor(Color.parseColor("#2980b9"));
            set1.setLineWidth(3f);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            data.addDataSet(set1);
        }
        // Dataset index 0 is Ch1 with addat[0], up to index 3, Ch4 with addat[3]; each index must
        // match the order of the addDataSet calls.
        data.addEntry(new Entry(mX,addat[0]),0);

        set2 = (LineDataSet)data.getDataSetByIndex(1);
        if(set2 == null) {
            set2 = new LineDataSet(null,"Ch2");
            set2.setColor(Color.parseColor("#e74c3c"));
            set2.setLineWidth(3f);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setDrawCircles(false);
            set2.setDrawValues(false);
            data.addDataSet(set2);
        }
        data.addEntry(new Entry(mX,addat[1]),1);

        set3 = (LineDataSet)data.getDataSetByIndex(2);
        if(set3 == null) {
            set3 = new LineDataSet(null,"Ch3");
            set3.setColor(Color.parseColor("#27ae60"));
            set3.setLineWidth(3f);
            set3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set3.setDrawCircles(false);
            set3.setDrawValues(false);
            data.addDataSet(set3);
        }
        data.addEntry(new Entry(mX,addat[2]),2);

        set4 = (LineDataSet)data.getDataSetByIndex(3);
        if(set4 == null) {
            set4 = new LineDataSet(null,"Ch4");
            set4.setColor(Color.parseColor("#8e44ad"));
            set4.setLineWidth(3f);
            set4.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set4.setDrawCircles(false);
            set4.setDrawValues(false);
            data.addDataSet(set4);
        }
        data.addEntry(new Entry(mX,addat[3]),3);
        mLineChart.notifyDataSetChanged();
        // Limits the view to chart_limit points, then scrolls to the newest x while keeping the
        // current vertical centre; mX then moves on by one, so the next tick's points land one
        // unit to the right.
        mLineChart.setVisibleXRangeMaximum(chart_limit);
        mLineChart.moveViewTo(mX,getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        mX += 1.0f;
    }

/*　１点表示　*/
    private void updateGraph2() {
        // Sets the single scatter point and its size from the first four channels, and stores x,
        // y, z and maxch for the tick.
        ArrayList<Entry> values1 = new ArrayList<>();

        // initChart1 sets data with no dataset, so the first call takes the else branch and only
        // creates the dataset, with no point; later calls replace its one value.
        if (mScatterChart.getData() != null && mScatterChart.getData().getDataSetCount() > 0) {
            // The body ends in break, so it runs once per call.
            for (int j = 0; j < 16; j++) {
                maxdat = 0;
                maxch  = 0;
                // Channels are tried in order 1 to 4 and the first above cm wins, not the largest:
                // with addat 120, 200, 0, 0 the result is maxch 1 and maxdat 120.
                if(addat[0] > cm) {
                    maxdat = addat[0];
                    maxch = 1;
                } else if(addat[1] > cm) {
                    maxdat = addat[1];
                    maxch = 2;
                } else if(addat[2] > cm) {
                    maxdat = addat[2];
                    maxch = 3;
                } else if(addat[3] > cm) {
                    maxdat = addat[3];
                    maxch = 4;
                }

                // Point size from the value: 150 gives 15.
                z = maxdat/10;
                // A position is set only when exactly one channel is above cm and the other three
                // are below it: channel 1 at (3, 5), 2 at (5, 3), 3 at (3, 1), 4 at (1, 3).
                // Otherwise, including a value equal to cm, the point sits at the centre (3, 3)
                // with size 15, while maxch still comes from the chain above.
                if((addat[0] > cm) && (addat[1] < cm) && (addat[2] < cm) && (addat[3] < cm))      { x = 3; y = 5;
                } else if((addat[0] < cm) && (addat[1] > cm) && (addat[2] < cm) && (addat[3] < cm)) { x = 5; y = 3;
                } else if((addat[0] < cm) && (addat[1] < cm) && (addat[2] > cm) && (addat[3] < cm)) { x = 3; y = 1;
                } else if((addat[0] < cm) && (addat[1] < cm) && (addat[2] < cm) && (addat[3] > cm)) { x = 1; y = 3;
                } else                                                                              { x = 3; y = 3; z = 15;
                }
                values1.add(new Entry(x,y));
                break;
            }

            // Replaces the dataset values rather than adding to them, so only the latest point is
            // drawn.
            ScatterDataSet set1 = (ScatterDataSet) mScatterChart.getData().getDataSetByIndex(0);
            set1.setScatterShapeSize(z);
            set1.setValues(values1);
            mScatterChart.getData().notifyDataChanged();
            mScatterChart.notifyDataSetChanged();
            mScatterChart.moveViewToX(mX);
        } else {
            // One circle dataset with a colour from the library's colourful template and value
            // text size 0, so no number is drawn beside the point.
            ScatterDataSet set1 = new ScatterDataSet(values1, "DS 1");
            set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);

            set1.setScatterShapeSize(8f);

            ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();
            dataSets.add(set1);

            ScatterData data = new ScatterData(dataSets);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(0f);

            mScatterChart.setData(data);
            mScatterChart.notifyDataSetChanged();
        }
    }


//グラフ表示用
    private float getVisibleYCenterValue(LineChart lineChart) {
        // Returns the data value at the vertical middle of the visible area: the top and bottom
        // edges of the content area are turned into y values, clamped to the axis range and
        // averaged. With the full 0 to 260 range visible this gives 260 - 130 = 130.
        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();

        float highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(),viewPortHandler.contentTop()).y;
        highestVisibleY = Math.min(lineChart.getAxisLeft().mAxisMaximum,highestVisibleY);
        float lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(),viewPortHandler.contentBottom()).y;
        lowestVisibleY = Math.max(lineChart.getAxisLeft().mAxisMinimum,lowestVisibleY);
        return highestVisibleY-((Math.abs(highestVisibleY-lowestVisibleY))/2);
    }

    /**
     * Synchronized with TimerStop. The null check keeps at most one polling task scheduled, so
     * repeated calls from setup and the a2, ga and rr replies do not stack, and the first tick
     * runs at once.
     */
    public synchronized void TimerStart() {
        Log.e("SensorApp", "TimerStart: " + mainTimerTask + ".");
        if (mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }
    /**
     * Cancels the task and clears it so TimerStart can schedule a new one, then sleeps 100 ms on
     * whichever thread called, including the UI thread.
     */
    public synchronized void TimerStop() {
        if (mainTimerTask != null) {
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {Thread.sleep(100);} catch (InterruptedException e) { }
    }

    /**
     * The first dot update runs at once, then one runs each second.
     */
    public void AOFTimerStart() {
        if (aofTimerTask == null) {
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }
    /**
     * Called from the a2 callback thread and from the UI thread, and like TimerStop it sleeps 100
     * ms.
     */
    public void AOFTimerStop() {
        if (aofTimerTask != null) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try {Thread.sleep(100);} catch (InterruptedException e) { }
    }

    /**
     * Blocks the caller, resending "def 0 " and "def 4 " about every 400 ms until the "e0" and
     * "e4" replies set def0_ok and def4_ok. It has no timeout, so it returns only once both blocks
     * have been received, or once the screen is left and disconnect has closed the link; requests
     * already answered are not resent.
     */
    public void Initial() {
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();
        do {
            if(!def0_ok) {
                // Posted to the UI thread, which is free while Initial sleeps, so the writes go
                // out between the sleeps.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 0 ");
                    }
                });
            }
            try { Thread.sleep(200); } catch (InterruptedException e) { }
            // The flag is read after the 200 ms sleep, so a block 4 reply that arrived meanwhile
            // prevents a repeat request.
            if(!def4_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 4 ");
                    }
                });
            }
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        } while(!(def0_ok && def4_ok) && mBluetoothGatt != null);
    }
}
