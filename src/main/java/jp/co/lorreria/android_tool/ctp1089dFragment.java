/*
 * Shows live readings from a BLE peripheral on a scatter chart, a line chart, a text readout and a
 * gesture image. onViewCreated opens a GATT link to the address passed through newInstance. Once
 * discovery finds the private service, notifications on the first private characteristic are
 * switched on and a 150 ms timer starts. Each tick writes "adc " to the second characteristic; "d"
 * notifications update the shared addat, x and y fields on the callback thread, and the next tick
 * plots them and scans them for gestures on the UI thread. Other tagged notifications fill the
 * regdat register table and set the def flags that Initial waits for.
 */
package jp.co.lorreria.android_tool;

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
import android.widget.ImageView;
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

public class ctp1089dFragment extends Fragment {
    public String strDeviceName = ""; // Device name
    public String mDeviceAddress = ""; // Device address
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null from connectGatt in connect() until disconnect() closes it. connect() treats a
     * non-null value as a link that is already open or opening.
     */
    public BluetoothGatt mBluetoothGatt = null;
    private ScatterChart mScatterChart;
    private LineChart mLineChart;
    private ImageView mImageView;
    private TextView mVo;
    /**
     * Latest channel values from a "d" notification; indices 0 to 3 are written there. onStart
     * reallocates the array, which zeroes it on every start.
     */
    private int[] addat;
    /**
     * avg sums channels 0 to 2 over one averaging block, and dispavg keeps the integer mean of the
     * last finished block.
     */
    private int[] avg;
    private int[] dispavg;
    /**
     * 64 one-byte register values decoded from the e0 to e4, a1 and a2 notifications;
     * onCharacteristicChanged shows which tag fills which slots.
     */
    private int[] regdat;
    /**
     * Period of the poll timer in milliseconds. ViewInitial sets it to 150, and TimerStart reads
     * it only when it schedules a new task.
     */
    private int speed;
    private int nowch;
    private int chcnt;
    private int cm1;
    private int cm2;
    private int maxch;
    private int maxdat;
    private int chsel;
    private int avg_limit;
    private int avgcnt;
    private int fontsize;
    /**
     * X position of the next line-chart point. It grows by one per tick, and ViewInitial resets it
     * to 0.
     */
    private float mX = 0;
    /**
     * x and y are the scatter point's coordinates, set by "d" notifications; z is the marker size
     * and Z readout, set by updateGraph2.
     */
    private int x, y, z;
    private static boolean pp = false;
    /**
     * Sequence of strongest-channel indices recorded by the tick's gesture scan. direction_cnt is
     * how many entries are filled, and the tick resets it before it passes 61.
     */
    private int[] direction = new int[64];
    private int[] dx = new int[64];
    private int[] dy = new int[64];
    private int direction_cnt_x = 0;
    private int direction_cnt_y = 0;
    private int direction_cnt = 0;
    /**
     * Counts ticks with no strong channel; the tick clears the gesture sequence when this count
     * passes 5.
     */
    private int direction_wait = 0;
    private int ch1_cnt = 0;
    private int ch2_cnt = 0;
    private int ch3_cnt = 0;
    private int ch4_cnt = 0;
    private int chart_limit;
    /**
     * Set once notifications and polling have started after discovery. onStart reads it to tell
     * that it is returning to an open link, and the "rr" handler restarts polling only while it is
     * true.
     */
    private boolean connect;
    /**
     * Each def flag is set by its e0 to e4 reply, and Initial keeps requesting every block whose
     * flag is still false. onStart clears all five.
     */
    private boolean def0_ok;
    private boolean def1_ok;
    private boolean def2_ok;
    private boolean def3_ok;
    private boolean def4_ok;
    /**
     * CSV file name chosen by filesave. It is static, so every instance of this fragment shares
     * it.
     */
    private static String save_file_name;
    /**
     * Gates the CSV row written on each tick. It is static, and writeTextToFileSD clears it when a
     * write fails.
     */
    private static boolean pcsv = false;

    private MainActivity main;
    private Context mContext;

    /**
     * Both timers are created in onCreateView and cancelled in onDestroyView. Each task field is
     * null when no task of that kind is scheduled, and the start methods use that to avoid
     * scheduling a second one.
     */
    private Timer mainTimer,aofTimer;
    private MainTimerTask mainTimerTask;
    private AOFTimerTask aofTimerTask;

    /**
     * The text must have the form "name,address". onViewCreated splits it on commas and reads
     * parts 0 and 1, so a text without a comma throws ArrayIndexOutOfBoundsException there.
     */
    public static ctp1089dFragment newInstance(String text) {
        ctp1089dFragment fragment = new ctp1089dFragment();
        Bundle barg = new Bundle();
        barg.putString("Message", text);
        fragment.setArguments(barg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("LorreRia_Tool","onCreateView(1089)");
        // New Timer objects are made for each view because onDestroyView cancels the previous
        // ones, and a cancelled Timer cannot schedule tasks again.
        mainTimer = new Timer();
        aofTimer = new Timer();
        View v = inflater.inflate(R.layout.main_1089d, container, false);
        mVo            = v.findViewById(R.id.vo);

        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onStart has just called ViewInitial as well, so each resume again clears the line chart
        // and the averages and restarts mX at 0.
        ViewInitial();
    }

    /**
     * Resets the poll period, the settings-driven limits, the line chart and the averaging. It
     * needs mContext from onAttach and mLineChart, avg and dispavg from onStart, so it must not
     * run before onStart.
     */
    public void ViewInitial(){
        speed=150;
        fontsize= SettingsFragment.getFontsize(mContext);
        chart_limit=SettingsFragment.getPlotLimit(mContext);
        avg_limit=SettingsFragment.getAvg(mContext);
        // Restarting at x = 0 means new points are drawn from the left edge again, so the old
        // points go.
        mX=0;
        mLineChart.clearValues();
        // Clears indices 0 to 7, which covers the three channels that are averaged.
        for(int i=0;i<8;i++){
            avg[i]=0;
            dispavg[i]=0;
        }
        // Restarts the averaging block, so the next mean is built from a full avg_limit samples.
        avgcnt=0;

        // move the view to the current x position
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart),YAxis.AxisDependency.LEFT);

        // The readout text size follows the font-size setting read above.
        mVo.setTextSize(fontsize);
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("LorreRia_Tool","onStart(1089) start");
        // All data arrays are reallocated on each start, so readings, registers and averages begin
        // at zero.
        regdat = new int[64];
        addat = new int[9];
        avg = new int[9];
        dispavg = new int[9];
        avgcnt=0;

        // Any poll or dot task left from before is cancelled first, so a restart cannot leave two
        // running. Each stop call also sleeps 100 ms on the UI thread.
        TimerStop();
        AOFTimerStop();

        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        // connect and the def flags are cleared so that discovery setup and Initial run through
        // their steps again.
        connect=false;
        def0_ok=false;
        def1_ok=false;
        def2_ok=false;
        def3_ok=false;
        def4_ok=false;

        // 2D Data
        mScatterChart = getActivity().findViewById(R.id.chart1);
        // The charts and the image are looked up in the activity's view tree through
        // getActivity(), and this runs after the fragment's view exists.
        mLineChart = getActivity().findViewById(R.id.chart2);

        mImageView = getActivity().findViewById(R.id.imageView);

        // init chart1
        initChart1();

        // init chart2
        initChart2();

        // ViewInitial runs after initChart2 because it clears and scrolls mLineChart, which needs
        // its data object and axis range set first.
        ViewInitial();
        // Coming back, discovery runs again on the open link, and its setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }
    /**
     * Starts a CSV log: names the file, makes sure Download exists under external storage, and
     * writes the header row with a CRLF ending.
     */
    public void filesave(){
        Date d = new Date();
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The name is the local time to the second. Two calls within the same second reuse one
        // file, so a second header is appended to it.
        save_file_name = d1.format(d) + ".csv";
        String strdata="Day,Time,Ch1,Ch2,Ch3,Ch4,Ch5,Ch6,Ch7,Ch8\r\n";
        String mydirName="Download";
        File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Saves text to a file
        writeTextToFileSD(mydirName, save_file_name, strdata);

    }
    //テキストファイルをSD内に保存する
    public void writeTextToFileSD(String dirName, String fileName, String text) {
        // The target file is save_file_name inside dirName, so filesave must have set the name
        // before any row is written.
        File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
        File saveFile = new File(myDir, save_file_name);
        // The file is opened in append mode, so the header and each row build up in one file.
        try (FileOutputStream outputStream = new FileOutputStream(saveFile,true)) {      // true:追記, false:上書き
            outputStream.write(text.getBytes());        // テキストファイルの書き込み
        } catch (IOException ex){
            // Nothing can be saved: CSV logging is switched off.
            pcsv = false;
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 画面回転対応
        setRetainInstance(true);

        // dat[0] is the device name and dat[1] is its MAC address. mVo shows the register-read
        // prompt until the first tick writes the X/Y/Z readout over it.
        Bundle args = getArguments();
        if (args != null) {
            String dat[]=args.getString("Message").split(",",0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            mVo.setText(R.string.mVo_regread);
        }

        // With setRetainInstance(true), a rebuilt view keeps this instance and its mBluetoothGatt,
        // so connect() returns early instead of opening a second link.
        connect();

        Log.e("LorreRia_Tool","onViewCreated(1089)");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used for the settings reads and as the context for connectGatt.
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Timer threads go with the view that made them: a new view makes its own.
        mainTimer.cancel();
        // A cancelled Timer throws IllegalStateException when asked to schedule, so TimerStart and
        // AOFTimerStart can work only between onCreateView and the next onDestroyView.
        aofTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops polling and the dot animation, and closes the BLE link.
        TimerStop();
        AOFTimerStop();
        // disconnect sets mBluetoothGatt back to null, so a later connect() call would open a new
        // link.
        disconnect();
    }

    /**
     * BLEデバイス接続
     */
    private void connect() {

        // An empty address means no arguments were given, so no link is opened.
        if (mDeviceAddress.equals("")) {
            Log.e("LorreRia_Tool", "DeviceAddressが空の場合は処理しない");
            return;
        }

        if (mBluetoothGatt != null) {
            Log.e("LorreRia_Tool", "mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }

        Log.e("LorreRia_Tool", "再接続");

        // The device comes from the default adapter using the address taken from the arguments.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);

        // autoConnect false makes one direct connection attempt. Reconnection after a drop is
        // handled in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    /**
     * BLEデバイス解除
     */
    private void disconnect() {

        if (mBluetoothGatt == null)
            return;

        // close releases the GATT client and its callback registration. Nulling the field lets
        // connect() open a fresh link later.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Characteristic読み込み
     */
    private void readCharacteristic(UUID uuid_service, UUID uuid_characteristic) {
        if (mBluetoothGatt == null)
            return;
        // The service must already have been discovered for this lookup to find it. The value read
        // arrives later in onCharacteristicRead.
        BluetoothGattService service = mBluetoothGatt.getService(uuid_service);
        BluetoothGattCharacteristic blechar = service.getCharacteristic(uuid_characteristic);
        mBluetoothGatt.readCharacteristic(blechar);
    }

    /**
     * Characteristic通知設定
     */
    private void setCharacteristicNotification(UUID uuid_service, UUID uuid_characteristic, boolean enable) {

        if (mBluetoothGatt == null)
            return;

        BluetoothGattService service = mBluetoothGatt.getService(uuid_service);
        BluetoothGattCharacteristic blechar = service.getCharacteristic(uuid_characteristic);
        // Enabling locally only lets Android pass notifications up to the app. The write of
        // ENABLE_NOTIFICATION_VALUE to the configuration descriptor is what tells the peripheral
        // to send them, so both steps are needed.
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * BLEデバイス コールバック
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        /**
         * 接続状態変化
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Any non-success status is ignored without touching the connection, except a link lost
            // out of range: it reports an error status with STATE_DISCONNECTED and is connected
            // again below.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("LorreRia_Tool", "BluetoothGatt.GATT_SUCCESS");
                return;
            }

            // Once connected, discovery is started; its result arrives in onServicesDiscovered.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_CONNECTED");
                mBluetoothGatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_DISCONNECTED");
                // connect() retries on the same GATT object, so this callback stays registered for
                // the restored link.
                mBluetoothGatt.connect();
            }
        }

        /**
         * サービス発見
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // A failed discovery starts nothing, so polling stays off until another discovery
            // succeeds.
            if (status != BluetoothGatt.GATT_SUCCESS) return;

            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService service : services)
            {
                if ((service == null) || (service.getUuid() == null))
                    continue;

                // Only the private service triggers setup. The setup is posted to the UI thread,
                // the same thread that runs the tick's drawing.
                if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid()))
                {
                    Log.e("LorreRia_Tool", "setCharacteristicNotification");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // CHARACTERISTIC1の通知設定
                            setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                            nowch = 1;
                            Log.e("LorreRia_Tool","mRadioButton_ch1_ok");
                            // A later onStart reads this as a link to resume, and the "rr" handler
                            // needs it before it restarts polling.
                            connect=true;
                            // TimerStart does nothing when a poll task already exists, so running
                            // discovery again does not double the polling.
                            TimerStart();
                        }
                    });
                }
            }
        }

        /**
         * Read完了
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) return;

            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid()))
            {
                String strChara = characteristic.getStringValue(0);
            }
            else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid()))
            {
                String strChara = characteristic.getStringValue(0);
            }
        }

        /**
         * Write完了
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) return;

            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid()))
            {
            }
        }

        /**
         * Notify受信
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Each notification is ASCII text of comma-separated fields, and the first field is a
            // tag. Only notifications from the first private characteristic are handled.
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid()))
            {
                String strChara = characteristic.getStringValue(0);
                String dat[]=strChara.split(",",0);
                // In a "d" packet, fields 1 and 3 are hex numbers and field 2 is not read.
                if(dat[0].equals("d")){
                    int xPlus,xMinus;
                    int yPlus,yMinus;
                    int xx=(int)Long.parseLong(dat[1],16);
                    int yy=(int)Long.parseLong(dat[3],16);
                    // Both hex fields are read as offsets from a midpoint of 512, and each offset
                    // is stored twice with opposite signs, so channels 0/2 and 1/3 are mirror
                    // pairs. For example, dat[1]=0x300 (768) and dat[3]=0x32C (812) give
                    // xPlus=256, xMinus=-256, yPlus=300 and yMinus=-300.
                    xPlus=(xx-512);
                    xMinus=(512-xx);
                    yPlus=(yy-512);
                    yMinus=(512-yy);

                    addat[0]=yPlus;
                    addat[1]=xMinus;
                    addat[2]=yMinus;
                    addat[3]=xPlus;

                    // x = addat[1] - addat[3] = 2*(512-xx) and y = addat[0] - addat[2] =
                    // 2*(yy-512). With the example above, x = -512 and y = 600.
                    x=addat[1]-addat[3];
                    y=addat[0]-addat[2];

                    // Channels 0 to 2 are averaged in blocks. avg_limit samples are summed; the
                    // next sample is not added but turns the sums into dispavg by integer division
                    // and clears them. With avg_limit=4 and sums 400, 0, -400 the means are 100,
                    // 0, -100, and one sample in five is left out.
                    if( avgcnt < avg_limit){
                        for(int i=0;i<3;i++){
                            avg[i]=avg[i]+addat[i];
                        }
                        avgcnt++;
                    }
                    else{
                        for(int i=0;i<3;i++){
                            dispavg[i]=avg[i]/avg_limit;
                        }
                        avgcnt=0;
                        for(int i=0;i<3;i++){
                            avg[i]=0;
                        }
                    }
                }
                else {
                    if (dat[0].equals("e0")) {
                        // e0 to e3 each carry 16 hex digits, read two at a time as bytes into
                        // eight consecutive slots, so "0A" becomes 10. e0 fills slots 0 to 7, e1 8
                        // to 15, e2 16 to 23 and e3 24 to 31.
                        regdat[0]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[1]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[2]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[3]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[4]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[5]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[6]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[7]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        // With its flag set, this block is no longer requested by Initial's loop.
                        def0_ok = true;
                    }
                    else if (dat[0].equals("e1")) {
                        regdat[8]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[9]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[10]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[11]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[12]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[13]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[14]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[15]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        def1_ok = true;
                    }
                    else if (dat[0].equals("e2")) {
                        regdat[16]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[17]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[18]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[19]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[20]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[21]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[22]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[23]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        def2_ok = true;
                    }
                    else if (dat[0].equals("e3")) {
                        regdat[24]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[25]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[26]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[27]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[28]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[29]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[30]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[31]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        def3_ok = true;
                    }
                    else if (dat[0].equals("e4")) {
                        // e4 fills the separate slots 40, 41 and 44 and the run 48 to 52.
                        regdat[40]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[41]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[44]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[48]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[49]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[50]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[51]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[52]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        def4_ok = true;
                    }
                    else if (dat[0].equals("a1")) {
                        Log.e("LorreRia_Tool", "a1:"+dat[1]);
                        // a1 rewrites the e1 slots 8 to 15 and then answers with "ar ", written
                        // from this callback thread.
                        regdat[8]=(int)Long.parseLong(dat[1].substring(0,2),16);
                        regdat[9]=(int)Long.parseLong(dat[1].substring(2,4),16);
                        regdat[10]=(int)Long.parseLong(dat[1].substring(4,6),16);
                        regdat[11]=(int)Long.parseLong(dat[1].substring(6,8),16);
                        regdat[12]=(int)Long.parseLong(dat[1].substring(8,10),16);
                        regdat[13]=(int)Long.parseLong(dat[1].substring(10,12),16);
                        regdat[14]=(int)Long.parseLong(dat[1].substring(12,14),16);
                        regdat[15]=(int)Long.parseLong(dat[1].substring(14,16),16);
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ar ");

                    }
                    else if (dat[0].equals("a2")) {
                        Log.e("LorreRia_Tool", "a2:"+dat[1]);
                        // a2 stops the dot animation, which sleeps 100 ms on this callback thread.
                        // It then rewrites the e2 slots 16 to 23 and restarts polling on the UI
                        // thread.
                        AOFTimerStop();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                regdat[16]=(int)Long.parseLong(dat[1].substring(0,2),16);
                                regdat[17]=(int)Long.parseLong(dat[1].substring(2,4),16);
                                regdat[18]=(int)Long.parseLong(dat[1].substring(4,6),16);
                                regdat[19]=(int)Long.parseLong(dat[1].substring(6,8),16);
                                regdat[20]=(int)Long.parseLong(dat[1].substring(8,10),16);
                                regdat[21]=(int)Long.parseLong(dat[1].substring(10,12),16);
                                regdat[22]=(int)Long.parseLong(dat[1].substring(12,14),16);
                                regdat[23]=(int)Long.parseLong(dat[1].substring(14,16),16);
                                TimerStart();
                            }
                        });
                    }
                    else if (dat[0].equals("rr")) {
                        Log.e("LorreRia_Tool", strChara);
                        // rr restarts polling only after discovery setup has set connect. The 100
                        // ms sleep runs on the callback thread before TimerStart.
                        if(connect) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                            TimerStart();

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                    }
                    else {
                        // Unknown tags are only logged and change no state.
                        Log.e("LorreRia_Tool", "?:"+strChara);
                    }
                }
            }
        }
    };

    /**
     * Write Characteristic
     *
     */
    private void writeCharacteristic(UUID uuid_service, UUID uuid_characteristic, String string) {
        if (mBluetoothGatt == null)
            return;
        BluetoothGattService service = mBluetoothGatt.getService(uuid_service);
        BluetoothGattCharacteristic blechar = service.getCharacteristic(uuid_characteristic);
        // setValue(String) stores the text's bytes. The write completes asynchronously in
        // onCharacteristicWrite, which only checks the status.
        blechar.setValue(string);
        mBluetoothGatt.writeCharacteristic(blechar);
    }
    /**
     * initial scatter chart
     */
    private void initChart1(){

        mScatterChart.getDescription().setEnabled(false);
        mScatterChart.getDescription().setTextColor(Color.BLACK);
        mScatterChart.getDescription().setTextSize(20);
        mScatterChart.getDescription().setPosition(0, 0);
        // Touch, scaling and dragging are off, so the view moves only under code control.
        mScatterChart.setTouchEnabled(false);
        mScatterChart.setScaleEnabled(false);
        mScatterChart.setDragEnabled(false);
        mScatterChart.setPinchZoom(false);
        mScatterChart.setBackgroundColor(Color.parseColor("#f5f5f5"));    // 背景色
        // Starts with an empty ScatterData that holds no data set, so the first updateGraph2 call
        // takes its creating branch and plots no point.
        mScatterChart.setData(new ScatterData());
        // Y axis
        YAxis leftYAxis = mScatterChart.getAxisLeft();
        // Both axes are fixed at -1200 to 1200, so the single point moves around a fixed centre at
        // 0,0.
        leftYAxis.setAxisMaximum(1200f);
        leftYAxis.setAxisMinimum(-1200f);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels show whole numbers; the fraction is dropped by the int cast.
                return ""+(int)value;
            }
        });
        leftYAxis.setLabelCount(10);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setEnabled(true);

        // right axis
        YAxis rightYAxis = mScatterChart.getAxisRight();
        rightYAxis.setEnabled(false);

        // X axis
        XAxis xAxis = mScatterChart.getXAxis();
        xAxis.setAxisMaximum(1200);
        xAxis.setAxisMinimum(-1200);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        xAxis.setLabelCount(10);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);

        // legend
        Legend l = mScatterChart.getLegend();
        l.setEnabled(false);

    }
    /**
     * initial line chart
     */
    private void initChart2(){
        // no description text
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setPosition(0, 0);
        // disable touch gestures
        mLineChart.setTouchEnabled(false);
        // disable scaling and dragging
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        mLineChart.setPinchZoom(false);

        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));    // 背景色
        // set an empty LineData object
        mLineChart.setData(new LineData());
        // Y axis
        YAxis leftYAxis = mLineChart.getAxisLeft();
        // The axis is fixed at 0 to 600. getVisibleYCenterValue clamps to these bounds, so
        // scrolling keeps the vertical centre at 300.
        leftYAxis.setAxisMaximum(600f);
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ""+(int)value;
            }
        });
        leftYAxis.setLabelCount(10);

        // right axis
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Requests 19 labels along the scrolling x axis, which counts ticks.
        xAxis.setLabelCount(19);
        xAxis.setEnabled(true);

        // legend setting
        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15);
        l.setXOffset(10);
        l.setYOffset(10);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        l.setWordWrapEnabled(true);
    }
    private void updateGraph1(){
        // LineData is the total set of all data displayed in the line chart.
        LineData lineData = mLineChart.getData();
        if (lineData == null) {
            return;
        }

        // Each of the five data sets is created, with its colour and label, whenever none exists
        // at its index. The creation order fixes indices 0 to 4 as Ch1 to Ch5, and addEntry relies
        // on that order.
        LineDataSet DataSet1 = (LineDataSet)lineData.getDataSetByIndex(0);
        if (DataSet1 == null) {
            DataSet1 = new LineDataSet(null, "Ch1");
            DataSet1.setColor(Color.parseColor("#2980b9"));
            DataSet1.setLineWidth(3f);
            DataSet1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            DataSet1.setDrawCircles(false);
            DataSet1.setDrawValues(false);
            lineData.addDataSet(DataSet1);
        }
        // add entry to data set 1
        lineData.addEntry(new Entry(mX, addat[0]), 0);
        LineDataSet DataSet2 = (LineDataSet)lineData.getDataSetByIndex(1);
        if (DataSet2 == null) {
            DataSet2 = new LineDataSet(null, "Ch2");
            DataSet2.setColor(Color.parseColor("#e74c3c"));
            DataSet2.setLineWidth(3f);
            DataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            DataSet2.setDrawCircles(false);
            DataSet2.setDrawValues(false);
            lineData.addDataSet(DataSet2);
        }
        lineData.addEntry(new Entry(mX, addat[1]), 1);
        LineDataSet DataSet3 = (LineDataSet)lineData.getDataSetByIndex(2);
        if (DataSet3 == null) {
            DataSet3 = new LineDataSet(null, "Ch3");
            DataSet3.setColor(Color.parseColor("#27ae60"));
            DataSet3.setLineWidth(3f);
            DataSet3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            DataSet3.setDrawCircles(false);
            DataSet3.setDrawValues(false);
            lineData.addDataSet(DataSet3);
        }
        lineData.addEntry(new Entry(mX, addat[2]), 2);
        LineDataSet DataSet4 = (LineDataSet)lineData.getDataSetByIndex(3);
        if (DataSet4 == null) {
            DataSet4 = new LineDataSet(null, "Ch4");
            DataSet4.setColor(Color.parseColor("#8e44ad"));
            DataSet4.setLineWidth(3f);
            DataSet4.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            DataSet4.setDrawCircles(false);
            DataSet4.setDrawValues(false);
            lineData.addDataSet(DataSet4);
        }
        lineData.addEntry(new Entry(mX, addat[3]), 3);
        LineDataSet DataSet5 = (LineDataSet)lineData.getDataSetByIndex(4);
        if (DataSet5 == null) {
            DataSet5 = new LineDataSet(null, "Ch5");
            DataSet5.setColor(Color.parseColor("#e67e22"));
            DataSet5.setLineWidth(3f);
            DataSet5.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            DataSet5.setDrawCircles(false);
            DataSet5.setDrawValues(false);
            lineData.addDataSet(DataSet5);
        }
        lineData.addEntry(new Entry(mX, addat[4]), 4);

        // let the chart know it's data has changed
        mLineChart.notifyDataSetChanged();
        // limit the number of values visible per screen
        mLineChart.setVisibleXRangeMaximum(chart_limit);

        // move to the lastest viewpoint
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart),YAxis.AxisDependency.LEFT);

        // mX moves on by one only after all five points are plotted. The visible width set above
        // through chart_limit is therefore a count of ticks: a limit of 100 at 150 ms per tick
        // shows 15 s.
        mX= mX +1;
    }
    private void updateGraph2(){
        ArrayList<Entry> values1 = new ArrayList<>();

        if (mScatterChart.getData() != null &&
                mScatterChart.getData().getDataSetCount() > 0) {

            // 一番大きい値を探す
            maxdat=addat[0];
            maxch=0;
            // Ties keep the lower index because the comparison is strict. With addat = 300, -256,
            // -300, 256, 0 the largest value is 300 on channel 0, so maxch = 0 and z = 60.
            for(int i=1;i<5;i++) {
                if(maxdat < addat[i]){
                    maxdat = addat[i];
                    maxch = i;
                }
            }
            // z is both the marker size and the Z readout; it is negative when every channel is
            // negative.
            z=maxdat/5;
            // The data set holds only this one entry, so the chart always shows a single moving
            // point.
            values1.add(new Entry(x,y));

            final ScatterDataSet set1 = (ScatterDataSet) mScatterChart.getData()
                    .getDataSetByIndex(0);
            set1.setScatterShapeSize(z);
            set1.setValues(values1);
            // update
            mScatterChart.getData().notifyDataChanged();
            mScatterChart.notifyDataSetChanged();
            mScatterChart.moveViewToX(mX);

        } else {
            // First call only: builds the one data set from an empty list with size 8. Later calls
            // replace its values instead.
            final ScatterDataSet set1 = new ScatterDataSet(values1, "DS 1");
            set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
            set1.setScatterShapeSize(8f);
            final ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            final ScatterData data = new ScatterData(dataSets);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(0f);
            mScatterChart.setData(data);
            mScatterChart.notifyDataSetChanged();
        }
    }


    private float getVisibleYCenterValue(LineChart lineChart){
        Transformer trans=lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler=lineChart.getViewPortHandler();
        // The content area's top and bottom pixel edges are turned into left-axis values and
        // clamped to the axis range; the result is their midpoint. With 600 at the top and 0 at
        // the bottom it returns 600 - 300 = 300.
        float top = (float) trans.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop()).y;
        top=Math.min(lineChart.getAxisLeft().mAxisMaximum,top);
        float bot = (float) trans.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentBottom()).y;
        bot=Math.max(lineChart.getAxisLeft().mAxisMinimum,bot);
        return top-Math.abs((top-bot)/2);
    }
    public synchronized void TimerStart(){
        Log.e("LorreRia_Tool","TimerStart: " + mainTimerTask + ".");
        // Synchronized together with TimerStop, so a start from a GATT callback and a stop from
        // the UI thread see one consistent task field. The first tick runs at once, then one every
        // speed ms.
        if(mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }
    public synchronized void TimerStop(){
        if(mainTimerTask != null) {
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        // The 100 ms pause runs even when no task was scheduled, and it blocks whichever thread
        // calls this method.
        try{
            Thread.sleep(100);
        } catch (InterruptedException e) {}
    }
    // TimerTask クラス
    public class MainTimerTask extends TimerTask {
        /**
         * Only "adc " is sent on the timer thread. The charts, the text, the image and the CSV
         * work below are posted to the UI thread.
         */
        @Override
        public void run() {
            // "adc " is sent on every tick, and each tick draws values from notifications that
            // arrived earlier.
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "adc ");

            // The notifications that answer this tick's "adc " arrive later, so the values drawn
            // here come from earlier replies.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    //チャート更新, on the UI thread that draws the charts
                    updateGraph1();
                    updateGraph2();

                    // %6d pads each value to six characters so the readout keeps its width; x =
                    // -512 shows as "  -512".
                    mVo.setText("X:" + String.format("%6d", x) + " Y:" + String.format("%6d", y) + " Z:" + String.format("%6d", z));

                    // maxch from updateGraph2 is always 0 to 4, so the threshold decides: only
                    // ticks whose strongest channel is above 200 feed the gesture sequence.
                    if (maxch < 6 && maxdat>200) {
                        // A channel is recorded only when it differs from the last recorded one,
                        // so staying on one channel adds nothing.
                        if(direction_cnt==0){
                            direction[direction_cnt]=maxch;
                            Log.e("LorreRia_Tool","[" + direction_cnt + "] = " + maxch);
                            direction_cnt++;
                        }
                        else if(direction[direction_cnt-1] != maxch){
                            direction[direction_cnt]=maxch;
                            Log.e("LorreRia_Tool","[" + direction_cnt + "] = " + maxch);
                            direction_cnt++;
                            // Two-step patterns between opposite channels (0 and 2, 1 and 3) are
                            // swipes: 2 then 0 shows up, 0 then 2 down, 3 then 1 right, 1 then 3
                            // left. Each match shows its image and restarts the sequence.
                            if(direction[direction_cnt-2] == 2 && direction[direction_cnt-1] == 0){
                                mImageView.setImageResource(R.drawable.up);
                                direction_cnt=0;
                                direction[direction_cnt]=5;
                            }
                            else if(direction[direction_cnt-2] == 0 && direction[direction_cnt-1] == 2){
                                mImageView.setImageResource(R.drawable.down);
                                direction_cnt=0;
                                direction[direction_cnt]=5;
                            }
                            else if(direction[direction_cnt-2] == 3 && direction[direction_cnt-1] == 1){
                                mImageView.setImageResource(R.drawable.right);
                                direction_cnt=0;
                                direction[direction_cnt]=5;
                            }
                            else if(direction[direction_cnt-2] == 1 && direction[direction_cnt-1] == 3){
                                mImageView.setImageResource(R.drawable.left);
                                direction_cnt=0;
                                direction[direction_cnt]=5;
                            }
                            else if(direction_cnt>3) {
                                if (direction[direction_cnt - 4] == 3 && direction[direction_cnt - 3] == 0 && direction[direction_cnt - 2] == 1 && direction[direction_cnt - 1] == 2) {
                                    mImageView.setImageResource(R.drawable.round_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 0 && direction[direction_cnt - 3] == 1 && direction[direction_cnt - 2] == 2 && direction[direction_cnt - 1] == 3) {
                                    mImageView.setImageResource(R.drawable.round_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 1 && direction[direction_cnt - 3] == 2 && direction[direction_cnt - 2] == 3 && direction[direction_cnt - 1] == 0) {
                                    mImageView.setImageResource(R.drawable.round_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 2 && direction[direction_cnt - 3] == 3 && direction[direction_cnt - 2] == 0 && direction[direction_cnt - 1] == 1) {
                                    mImageView.setImageResource(R.drawable.round_l);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 1 && direction[direction_cnt - 3] == 0 && direction[direction_cnt - 2] == 3 && direction[direction_cnt - 1] == 2) {
                                    mImageView.setImageResource(R.drawable.round_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 0 && direction[direction_cnt - 3] == 3 && direction[direction_cnt - 2] == 2 && direction[direction_cnt - 1] == 1) {
                                    mImageView.setImageResource(R.drawable.round_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 3 && direction[direction_cnt - 3] == 2 && direction[direction_cnt - 2] == 1 && direction[direction_cnt - 1] == 0) {
                                    mImageView.setImageResource(R.drawable.round_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                } else if (direction[direction_cnt - 4] == 2 && direction[direction_cnt - 3] == 1 && direction[direction_cnt - 2] == 0 && direction[direction_cnt - 1] == 3) {
                                    mImageView.setImageResource(R.drawable.round_r);
                                    direction_cnt = 0;
                                    direction[direction_cnt] = 5;
                                }
                            }
                            // Caps the sequence: the highest index written is 60, well inside the
                            // 64-slot array.
                            if (direction_cnt > 60) {
                                mImageView.setImageResource(R.drawable.blank);
                                direction_cnt = 0;
                                direction[direction_cnt] = 5;
                            }
                        }
                    }
                    else{
                        // direction_wait is not cleared by strong ticks, so the sequence is
                        // cleared on every sixth weak tick since the last clear, not only after
                        // six in a row; at 150 ms per tick that is at least 0.9 s.
                        direction_wait++;
                        if(direction_wait>5){
                            direction_wait=0;
                            direction_cnt=0;
                            // direction_cnt is already 0, so clearing the first six slots is
                            // enough for the next sequence to start fresh.
                            for(int i=0;i<6;i++) {
                                direction[i] = 0;
                            }
                            mImageView.setImageResource(R.drawable.blank);
                        }

                    }
                    // Saves analog values (CSV)
                    if(pcsv) {
                        // Each row needs filesave to have named the file. One row is appended per
                        // tick, every 150 ms.
                        Date d = new Date();
                        SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                        SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                        // Day and Time use separate formats to match the header columns, and
                        // addat[0] to addat[7] fill Ch1 to Ch8.
                        writeTextToFileSD("Download", save_file_name, d1.format(d) + "," + t1.format(d) + "," + addat[0] + "," + addat[1] + "," + addat[2] + "," + addat[3] + "," + addat[4] + "," + addat[5] + "," + addat[6] + "," + addat[7] + "\r\n");
                    }
                }
            });
        }
    }
    public void AOFTimerStart(){
        if(aofTimerTask == null) {
            aofTimerTask = new AOFTimerTask();
            // Runs the dot animation once a second, starting at once; the null check keeps at most
            // one such task scheduled.
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }
    public void AOFTimerStop(){
        if(aofTimerTask != null) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try{
            Thread.sleep(100);
        } catch (InterruptedException e) {}
    }
    // TimerTask クラス
    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String str = mVo.getText().toString();
                    Log.e("LorreRia_Tool",str);
                    // An empty readout first gets the offset_start message. After that, each tick
                    // appends one dot to whatever text is shown.
                    if(str.equals("")){
                        mVo.setText(R.string.offset_start);
                    }
                    else {
                        mVo.setText(str + ".");
                    }
                }
            });
        }
    }
    /**
     * Requests the definition blocks with "def 0 " to "def 4 " until the e0 to e4 replies have set
     * all five flags. Each pass asks only for missing blocks, 200 ms apart, so a pass takes about
     * 1 s, and the loop has no limit. The writes are posted to the UI thread, so calling this
     * method on the UI thread would keep them from ever running.
     */
    public void Initial(){
        do {
            if(!def0_ok){
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 0 ");    // Definition Read
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def1_ok) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 1 ");    // Definition Read
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def2_ok) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 2 ");    // Definition Read
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def3_ok) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 3 ");    // Definition Read
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def4_ok) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 4 ");    // Definition Read
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        } while(!(def0_ok && def1_ok && def2_ok && def3_ok && def4_ok));
    }
}
