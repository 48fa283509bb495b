/*
 * Connects by BLE GATT to the device address passed in the arguments, listens for text
 * notifications on one characteristic and drives the device with short ASCII commands written to
 * another. After service discovery a worker thread runs Initial() until the "e0" and "e1" replies
 * have filled regdat; the UI thread then mirrors regdat into the widgets with setReg, prepares the
 * chart, sets connect and starts polling. Each timer tick sends "adc " and plots the latest "d"
 * value on a line or bar chart, and may append it to a CSV file. Register widgets act only while
 * connect is true: they stop polling, update regdat and send an "rw" write, after which the "rr",
 * "l" and "ao" notification branches are what call TimerStart again.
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
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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
 * Its state is shared by several threads: the UI thread (widget handlers, lifecycle, posted
 * runnables), the Bluetooth callback thread (mGattcallback), the worker thread that runs
 * Initial(), and the two Timer threads. Fields such as regdat, addat, cm and connect are written
 * on one thread and read on another; only def10_ok, def11_ok and mBluetoothGatt are volatile, and
 * TimerStart and TimerStop serialise on the fragment's monitor.
 */
public class ctp1089fFragment extends Fragment {

    /**
     * Created in onCreateView and released in onDestroyView; mp3 is the sample id that load
     * returned, played when an LED report turns nonzero.
     */
    SoundPool soundPool;
    int mp3;

    /**
     * Both are filled in onViewCreated from the "name,address" argument. An empty mDeviceAddress
     * makes connect() return without opening a link.
     */
    public String strDeviceName = "";
    public String mDeviceAddress = "";

    private MainActivity main;
    private Context mContext;

    private TextView mVo;
    private BarChart mBarChart;
    private LineChart mLineChart;
    /**
     * Six buttons per register on one pattern: _min writes 0x00, _1 subtracts 0x10, _2 subtracts
     * 1, _3 adds 1, _4 adds 0x10 and _max writes 0xff, with results clamped to 0x00..0xff. The
     * digits in the names (01..04, 08, 09, 0c, 0d) are the register numbers used as regdat indices
     * and in the "rw" command.
     */
    private ImageButton btn01_min,btn01_1,btn01_2,btn01_3,btn01_4,btn01_max;
    private ImageButton btn02_min,btn02_1,btn02_2,btn02_3,btn02_4,btn02_max;
    private ImageButton btn03_min,btn03_1,btn03_2,btn03_3,btn03_4,btn03_max;
    private ImageButton btn04_min,btn04_1,btn04_2,btn04_3,btn04_4,btn04_max;
    private ImageButton btn08_min,btn08_1,btn08_2,btn08_3,btn08_4,btn08_max;
    private ImageButton btn09_min,btn09_1,btn09_2,btn09_3,btn09_4,btn09_max;
    private ImageButton btn0c_min,btn0c_1,btn0c_2,btn0c_3,btn0c_4,btn0c_max;
    private ImageButton btn0d_min,btn0d_1,btn0d_2,btn0d_3,btn0d_4,btn0d_max;
    private Button mButton_chartchange;
    private Button mButton_led_off;
    private Button mButton_aof;
    private CheckBox mCheckBox_sof;
    private CheckBox mCheckBox_view;
    private CheckBox mCheckBox_csv;
    private CheckBox mCheckBox_mode;
    private RadioButton mRadioButton_ch1;
    private RadioButton mRadioButton_ch2;
    private RadioButton mRadioButton_ccvc0;
    private RadioButton mRadioButton_ccvc1;
    private RadioButton mRadioButton_ccvc2;
    private RadioButton mRadioButton_ccvc3;
    private RadioButton mRadioButton_gdif0;
    private RadioButton mRadioButton_gdif1;
    private RadioButton mRadioButton_gdif2;
    private RadioButton mRadioButton_gdif3;
    private RadioButton mRadioButton_ctr0;
    private RadioButton mRadioButton_ctr1;
    private RadioButton mRadioButton_ctr2;
    private RadioButton mRadioButton_ctr3;
    private RadioButton mRadioButton_mon0;
    private RadioButton mRadioButton_mon1;
    private RadioButton mRadioButton_mon2;
    private RadioButton mRadioButton_mon3;
    private RadioButton mRadioButton_sck0;
    private RadioButton mRadioButton_sck1;
    private RadioButton mRadioButton_sck2;
    private RadioButton mRadioButton_sck3;
    private RadioButton mRadioButton_acm0;
    private RadioButton mRadioButton_acm1;
    private RadioButton mRadioButton_acm2;
    private RadioButton mRadioButton_acm3;
    private RadioGroup mRadioGroup_chsel;
    private RadioGroup mRadioGroup_ccvc;
    private RadioGroup mRadioGroup_gdif;
    private RadioGroup mRadioGroup_ctr;
    private RadioGroup mRadioGroup_mon;
    private RadioGroup mRadioGroup_sck;
    private RadioGroup mRadioGroup_acm;

    /**
     * Each shows its register as two lowercase hex digits. The step buttons parse this text, not
     * regdat, so the text is the value a step starts from; tapping the text itself resets it to
     * 80.
     */
    private TextView TextReg01;
    private TextView TextReg02;
    private TextView TextReg03;
    private TextView TextReg04;
    private TextView TextReg08;
    private TextView TextReg09;
    private TextView TextReg0c;
    private TextView TextReg0d;

    private TextView TextGC;
    private TextView TextGF;
    private TextView TextBC;
    private TextView TextBF;
    private TextView TextBTC;
    private TextView TextMON;
    private TextView TextTF;
    private TextView TextCM;
    private TextView TextSCK;
    private TextView TextACM;
    private TextView TextBIAS;
    private TextView TextINTM;
    private TextView TextCCVC;
    private TextView TextGDIF;
    private TextView TextCTR;
    private TextView TextVIEW;
    private TextView TextMODE;
    private TextView TextCSV;
    private TextView TextCENTER;
    private TextView TextPM;
    private TextView TextCHARTTEXT;


    private Spinner mSpinner_aof;
    private Spinner mSpinner_center;
    private Spinner mSpinner_pm;

    private LinearLayout lLayout1;
    /**
     * x coordinate of the next line-chart point; updateGraph adds 1 per tick and ViewInitial
     * resets it to 0.
     */
    private float mX = 0f;

    /**
     * mainTimer is made per view in onCreateView; mainTimerTask is non-null exactly while a
     * polling task is scheduled, which is how TimerStart avoids scheduling a second one.
     */
    private Timer mainTimer;
    private MainTimerTask mainTimerTask;

    /**
     * The same pairing for the one-second dot animation shown while an auto offset runs.
     */
    private Timer aofTimer;
    private AOFTimerTask aofTimerTask;

    private boolean viewchartonly;
    /**
     * Gate for every device-writing handler. It is false until the setup runnable finishes, and
     * setReg and the "ao" branch clear it while they set widgets from code, so the listeners those
     * changes fire send nothing.
     */
    private boolean connect;
    /**
     * Mirror of the device registers, indexed by register number: "e0" fills 0-5 and 8, "e1" fills
     * 9-13 and 15, and the register handlers keep it in step with what they send. Register 0 packs
     * several fields: bits 0-1, 2-3 and 4-5 for three radio groups and bit 7 for the sof box.
     */
    private int[] regdat;
    /**
     * def10_ok and def11_ok are set once the "e0" and "e1" replies are parsed; Initial() does not
     * return until both are true. Volatile, because the replies set them on the Bluetooth thread
     * while Initial() waits for them on its own.
     */
    private volatile boolean def10_ok;
    private volatile boolean def11_ok;
    /**
     * Set to 1 in the setup runnable just before setReg.
     */
    private int chcnt;

    /**
     * Chooses the bar chart over the line chart for each tick's update and for the axis range
     * DispChange sets.
     */
    private boolean mode_barchart;
    /**
     * True once the sound has played for the current LED-on period; an LED value of 0 clears it so
     * the next nonzero report plays it again.
     */
    private boolean mp3flg;

    /**
     * Latest first value of a "d" notification; cm is its second, and is also set to regdat[9] * 4
     * by the "e1" branch and by setReg.
     */
    private int addat;
    private int cm;
    private int led;
    /**
     * Last completed average of addat, shown after "AVG:"; see the averaging in
     * onCharacteristicChanged.
     */
    private int dispavg;

    /**
     * Settings read in ViewInitial: speed is the polling period in ms for TimerStart, fontsize the
     * text size, chart_limit the visible x span of the line chart, avg_limit the number of samples
     * per average.
     */
    private int speed;
    private int fontsize;
    private int chart_limit;
    private int avg_limit;
    /**
     * Running sum and sample count for the average that becomes dispavg; both reset after each
     * completed average and on every ViewInitial.
     */
    private int avg;
    private int avgcnt;
    private Typeface font;

    private boolean mode_csv;

    /**
     * Static, so the view, bar and CSV choices outlive this fragment instance: a new instance's
     * ViewInitial restores the mode and CSV boxes from pbar and pcsv.
     */
    private static boolean pview;
    private static boolean pbar;
    private static boolean pcsv;
    /**
     * Static name of the current CSV file, set by filesave and used by every later row write,
     * including writes from a new instance.
     */
    private static String  save_file_name;

    /**
     * The message is expected to be "name,address"; onViewCreated splits it on the comma and reads
     * both parts, so a message without a comma throws there.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static ctp1089fFragment newInstance(final String message) {
        // インスタンスを生成
        final ctp1089fFragment fragment = new ctp1089fFragment();
        // 渡すデータをBundleクラスにまとめる
        final Bundle barg = new Bundle();
        barg.putString("Message", message);
        // Fragmentに渡すデータをセットする
        fragment.setArguments(barg);

        return fragment;
    }

    /**
     * Inflates the layout and makes the per-view resources: both Timer threads and the SoundPool,
     * which onDestroyView cancels and releases. Only mVo is found in this view; the other widgets
     * are looked up through the activity in onStart.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.e("LorreRia_Tool", "onCreateView(1089f) start");

        final View v = inflater.inflate(R.layout.main_1089f, container, false);

        mainTimer = new Timer();
        aofTimer = new Timer();

        viewchartonly = false;
        mode_barchart = false;
        mVo = v.findViewById(R.id.vo);
        mp3flg = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            // Media usage with at most 5 simultaneous streams, the same stream count as the legacy
            // constructor in the other branch.
            final AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(5).build();
        }
        // mContext is already set here, since onAttach runs before onCreateView. The returned id
        // is what soundPool.play uses for the LED alert.
        mp3 = soundPool.load(mContext, R.raw.a, 1);
        return v;

    }

    /**
     * ViewInitial runs here and again at the end of onStart, so settings changed on another screen
     * take effect each time this one returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("LorreRia_Tool","初期値取得");
        ViewInitial();
    }

    /**
     * Reads the user settings, restores the three chart boxes, clears the line chart and applies
     * the font and size to the charts and to every label and button. It needs the widgets found in
     * onStart, so it must not run before onStart.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void ViewInitial(){

        // Re-read each time, so a new polling period only takes effect the next time TimerStart
        // schedules a task.
        speed = SettingsFragment.getSpeed(mContext);
        fontsize = SettingsFragment.getFontsize(mContext);
        chart_limit= SettingsFragment.getPlotLimit(mContext);
        avg_limit = SettingsFragment.getAvg(mContext);
        // The typeface is loaded again from the app assets on every call.
        font=Typeface.createFromAsset(getActivity().getAssets(), "mplus.ttf");
        // setChecked fires the box listeners only when the state changes: checking view shrinks
        // lLayout1; restoring pbar may rebuild the chart and rerun DispChange; restoring pcsv as
        // true on an unchecked box calls filesave and starts a new CSV file.
        mCheckBox_view.setChecked(true);
        mCheckBox_mode.setChecked(pbar);
        mCheckBox_csv.setChecked(pcsv);

        // Resets the line chart's x position and the running average, so the plot restarts at x =
        // 0 on each resume, and the old points go.
        mX=0;
        mLineChart.clearValues();
        avg=0;
        avgcnt=0;
        dispavg=0;

        YAxis leftYAxis_Line = mLineChart.getAxisLeft();
        XAxis xAxis_Line = mLineChart.getXAxis();
        leftYAxis_Line.setTextSize(fontsize);
        leftYAxis_Line.setTypeface(font);
        xAxis_Line.setTextSize(fontsize);
        final Legend lLine = mLineChart.getLegend();
        lLine.setXEntrySpace(fontsize);
        lLine.setTextSize(fontsize);
        lLine.setTypeface(font);

        YAxis leftYAxis_Bar = mBarChart.getAxisLeft();
        XAxis xAxis_Bar = mBarChart.getXAxis();
        xAxis_Bar.setTypeface(font);
        leftYAxis_Bar.setTextSize(fontsize);
        leftYAxis_Bar.setTypeface(font);
        xAxis_Bar.setTextSize(fontsize);
        final Legend lBar = mBarChart.getLegend();
        lBar.setXEntrySpace(fontsize);
        lBar.setTextSize(fontsize);
        lBar.setTypeface(font);
        // Scrolls back to x = 0, while getVisibleYCenterValue keeps the current vertical centre.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);

        /*ToolBar*/
        mVo.setTextSize(fontsize);
        mVo.setTypeface(font);
        mRadioButton_ch1.setTextSize(fontsize);
        mRadioButton_ch1.setTypeface(font);
        mRadioButton_ch2.setTextSize(fontsize);
        mRadioButton_ch2.setTypeface(font);
        mButton_aof.setTextSize(fontsize);
        mButton_aof.setTypeface(font);
        mCheckBox_sof.setTextSize(fontsize);
        mCheckBox_sof.setTypeface(font);
        // The LED button keeps a fixed size of 40 rather than the font-size setting.
        mButton_led_off.setTextSize(40);
        mButton_led_off.setTypeface(font);

        /*Chart Setting*/
        TextVIEW.setTextSize(fontsize);
        TextVIEW.setTypeface(font);
        TextMODE.setTextSize(fontsize);
        TextMODE.setTypeface(font);
        TextCSV.setTextSize(fontsize);
        TextCSV.setTypeface(font);
        TextCHARTTEXT.setTextSize(fontsize);
        TextCHARTTEXT.setTypeface(font);
        TextCENTER.setTextSize(fontsize);
        TextCENTER.setTypeface(font);
        TextPM.setTextSize(fontsize);
        TextPM.setTypeface(font);

        /*Register Setting*/
        mButton_chartchange.setTextSize(fontsize);
        mButton_chartchange.setTypeface(font);

        TextGC.setTextSize(fontsize);
        TextGC.setTypeface(font);
        TextGF.setTextSize(fontsize);
        TextGF.setTypeface(font);
        TextBC.setTextSize(fontsize);
        TextBC.setTypeface(font);
        TextBF.setTextSize(fontsize);
        TextBF.setTypeface(font);
        TextBTC.setTextSize(fontsize);
        TextBTC.setTypeface(font);
        TextMON.setTextSize(fontsize);
        TextMON.setTypeface(font);
        TextTF.setTextSize(fontsize);
        TextTF.setTypeface(font);
        TextCM.setTextSize(fontsize);
        TextCM.setTypeface(font);
        TextSCK.setTextSize(fontsize);
        TextSCK.setTypeface(font);
        TextACM.setTextSize(fontsize);
        TextACM.setTypeface(font);
        TextBIAS.setTextSize(fontsize);
        TextBIAS.setTypeface(font);
        TextINTM.setTextSize(fontsize);
        TextINTM.setTypeface(font);
        TextCCVC.setTextSize(fontsize);
        TextCCVC.setTypeface(font);
        TextGDIF.setTextSize(fontsize);
        TextGDIF.setTypeface(font);
        TextCTR.setTextSize(fontsize);
        TextCTR.setTypeface(font);

        TextReg01.setTextSize(fontsize);
        TextReg01.setTypeface(font);
        TextReg02.setTextSize(fontsize);
        TextReg02.setTypeface(font);
        TextReg03.setTextSize(fontsize);
        TextReg03.setTypeface(font);
        TextReg04.setTextSize(fontsize);
        TextReg04.setTypeface(font);
        TextReg08.setTextSize(fontsize);
        TextReg08.setTypeface(font);
        TextReg09.setTextSize(fontsize);
        TextReg09.setTypeface(font);
        TextReg0c.setTextSize(fontsize);
        TextReg0c.setTypeface(font);
        TextReg0d.setTextSize(fontsize);
        TextReg0d.setTypeface(font);

        mRadioButton_ccvc0.setTextSize(fontsize);
        mRadioButton_ccvc0.setTypeface(font);
        mRadioButton_ccvc1.setTextSize(fontsize);
        mRadioButton_ccvc1.setTypeface(font);
        mRadioButton_ccvc2.setTextSize(fontsize);
        mRadioButton_ccvc2.setTypeface(font);
        mRadioButton_ccvc3.setTextSize(fontsize);
        mRadioButton_ccvc3.setTypeface(font);

        mRadioButton_gdif0.setTextSize(fontsize);
        mRadioButton_gdif0.setTypeface(font);
        mRadioButton_gdif1.setTextSize(fontsize);
        mRadioButton_gdif1.setTypeface(font);
        mRadioButton_gdif2.setTextSize(fontsize);
        mRadioButton_gdif2.setTypeface(font);
        mRadioButton_gdif3.setTextSize(fontsize);
        mRadioButton_gdif3.setTypeface(font);

        mRadioButton_ctr0.setTextSize(fontsize);
        mRadioButton_ctr0.setTypeface(font);
        mRadioButton_ctr1.setTextSize(fontsize);
        mRadioButton_ctr1.setTypeface(font);
        mRadioButton_ctr2.setTextSize(fontsize);
        mRadioButton_ctr2.setTypeface(font);
        mRadioButton_ctr3.setTextSize(fontsize);
        mRadioButton_ctr3.setTypeface(font);

        mRadioButton_mon0.setTextSize(fontsize);
        mRadioButton_mon0.setTypeface(font);
        mRadioButton_mon1.setTextSize(fontsize);
        mRadioButton_mon1.setTypeface(font);
        mRadioButton_mon2.setTextSize(fontsize);
        mRadioButton_mon2.setTypeface(font);
        mRadioButton_mon3.setTextSize(fontsize);
        mRadioButton_mon3.setTypeface(font);

        mRadioButton_sck0.setTextSize(fontsize);
        mRadioButton_sck0.setTypeface(font);
        mRadioButton_sck1.setTextSize(fontsize);
        mRadioButton_sck1.setTypeface(font);
        mRadioButton_sck2.setTextSize(fontsize);
        mRadioButton_sck2.setTypeface(font);
        mRadioButton_sck3.setTextSize(fontsize);
        mRadioButton_sck3.setTypeface(font);

        mRadioButton_acm0.setTextSize(fontsize);
        mRadioButton_acm0.setTypeface(font);
        mRadioButton_acm1.setTextSize(fontsize);
        mRadioButton_acm1.setTypeface(font);
        mRadioButton_acm2.setTextSize(fontsize);
        mRadioButton_acm2.setTypeface(font);
        mRadioButton_acm3.setTextSize(fontsize);
        mRadioButton_acm3.setTypeface(font);

    }

    /**
     * Looks up the widgets through the activity, attaches all handlers, builds the spinners and
     * the line chart, then runs ViewInitial. It also clears the register mirror and, when the link
     * was set up before, reruns service discovery so the registers are fetched again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStart() {
        super.onStart();

        Log.e("LorreRia_Tool","onStart(1089f) start");

        // Clears both task fields before anything can schedule: onCreateView may have just
        // replaced the Timers, and a leftover non-null task field would make TimerStart skip
        // scheduling on the new Timer.
        TimerStop();
        AOFTimerStop();
        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        connect = false;
        // A fresh zeroed mirror; its values are refilled from the "e0" and "e1" replies before
        // setReg shows any of them.
        regdat = new int[16];
        def10_ok = false;
        def11_ok = false;

        /*ToolBar*/
        mRadioButton_ch1 = getActivity().findViewById(R.id.RadioButton_ch1);
        mRadioButton_ch2 = getActivity().findViewById(R.id.RadioButton_ch2);

        /*Chart Setting*/
        mRadioButton_ccvc0 = getActivity().findViewById(R.id.RadioButton_ccvc0);
        mRadioButton_ccvc1 = getActivity().findViewById(R.id.RadioButton_ccvc1);
        mRadioButton_ccvc2 = getActivity().findViewById(R.id.RadioButton_ccvc2);
        mRadioButton_ccvc3 = getActivity().findViewById(R.id.RadioButton_ccvc3);
        mRadioButton_gdif0 = getActivity().findViewById(R.id.RadioButton_gdif0);
        mRadioButton_gdif1 = getActivity().findViewById(R.id.RadioButton_gdif1);
        mRadioButton_gdif2 = getActivity().findViewById(R.id.RadioButton_gdif2);
        mRadioButton_gdif3 = getActivity().findViewById(R.id.RadioButton_gdif3);
        mRadioButton_ctr0 = getActivity().findViewById(R.id.RadioButton_ctr0);
        mRadioButton_ctr1 = getActivity().findViewById(R.id.RadioButton_ctr1);
        mRadioButton_ctr2 = getActivity().findViewById(R.id.RadioButton_ctr2);
        mRadioButton_ctr3 = getActivity().findViewById(R.id.RadioButton_ctr3);

        /*Register Setting*/
        mRadioButton_mon0 = getActivity().findViewById(R.id.RadioButton_mon0);
        mRadioButton_mon1 = getActivity().findViewById(R.id.RadioButton_mon1);
        mRadioButton_mon2 = getActivity().findViewById(R.id.RadioButton_mon2);
        mRadioButton_mon3 = getActivity().findViewById(R.id.RadioButton_mon3);
        mRadioButton_sck0 = getActivity().findViewById(R.id.RadioButton_sck0);
        mRadioButton_sck1 = getActivity().findViewById(R.id.RadioButton_sck1);
        mRadioButton_sck2 = getActivity().findViewById(R.id.RadioButton_sck2);
        mRadioButton_sck3 = getActivity().findViewById(R.id.RadioButton_sck3);
        mRadioButton_acm0 = getActivity().findViewById(R.id.RadioButton_acm0);
        mRadioButton_acm1 = getActivity().findViewById(R.id.RadioButton_acm1);
        mRadioButton_acm2 = getActivity().findViewById(R.id.RadioButton_acm2);
        mRadioButton_acm3 = getActivity().findViewById(R.id.RadioButton_acm3);

        /*Chart Setting*/
        TextGC=getActivity().findViewById(R.id.textGC);
        TextGF=getActivity().findViewById(R.id.textGF);
        TextBC=getActivity().findViewById(R.id.textBC);
        TextBF=getActivity().findViewById(R.id.textBF);
        TextBTC=getActivity().findViewById(R.id.textBTC);
        TextMON=getActivity().findViewById(R.id.textMON);
        TextTF=getActivity().findViewById(R.id.textTF);
        TextCM=getActivity().findViewById(R.id.textCM);
        TextSCK=getActivity().findViewById(R.id.textSCK);
        TextACM=getActivity().findViewById(R.id.textACM);
        TextBIAS=getActivity().findViewById(R.id.textBIAS);
        TextINTM=getActivity().findViewById(R.id.textINTM);
        TextCCVC=getActivity().findViewById(R.id.textCCVC);
        TextGDIF=getActivity().findViewById(R.id.textGDIF);
        TextCTR=getActivity().findViewById(R.id.textCTR);

        TextVIEW=getActivity().findViewById(R.id.view_check);
        TextMODE=getActivity().findViewById(R.id.mode_check);
        TextCSV=getActivity().findViewById(R.id.csv_check);
        TextCENTER=getActivity().findViewById(R.id.textCENTER);
        TextPM=getActivity().findViewById(R.id.textPM);
        TextCHARTTEXT=getActivity().findViewById(R.id.textCHARTTEXT);

        mLineChart=getActivity().findViewById(R.id.chart);
        // Both charts start hidden; initChart then shows the line chart, and the mode box can
        // later swap to the bar chart.
        mLineChart.setVisibility(View.GONE);

        mBarChart=getActivity().findViewById(R.id.barchart);
        mBarChart.setVisibility(View.GONE);

        initChart();

        // Spinnerにアイテムを設定する
        final ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(mContext, R.array.spinner_items, R.layout.spinner_item);
        mSpinner_aof = getActivity().findViewById(R.id.spinner);
        mSpinner_aof.setAdapter(adapter);
        // Index 8 is the default auto-offset choice; only the first character of the chosen item
        // is sent.
        mSpinner_aof.setSelection(8);

        // Spinnerにアイテムを設定する
        final ArrayAdapter<CharSequence> adapter_center =
                ArrayAdapter.createFromResource(mContext, R.array.spinner_items_center_1089, R.layout.spinner_item);

        mSpinner_center = getActivity().findViewById(R.id.spinner_center);
        mSpinner_center.setAdapter(adapter_center);
        // Default centre and span for DispChange: index 6 of the centre list and index 0 of the
        // span list. Both lists must hold integer strings, since DispChange parses them with
        // parseInt.
        mSpinner_center.setSelection(6);

        final ArrayAdapter<CharSequence> adapter_pm =
                ArrayAdapter.createFromResource(mContext, R.array.spinner_items_pm_1089, R.layout.spinner_item);

        mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
        mSpinner_pm.setAdapter(adapter_pm);
        mSpinner_pm.setSelection(0);

        // チャートエリア or Viewerエリア
        mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
        // Reapplies the spinner range to the active chart's Y axis; taps do nothing until setup
        // has set connect.
        mButton_chartchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    DispChange();
                }
            }
        });

        mButton_led_off = getActivity().findViewById(R.id.button_led_off);
        // Sends "led 0 " after stopping polling. Polling restarts only when a notification branch
        // such as "l" calls TimerStart, and the next "d" report with an LED value of 0 turns this
        // button white.
        mButton_led_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    Log.e("LorreRia_Tool", "led off");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "led 0 ");
                }
            }
        });

        /*AutoOffset*/
        mButton_aof = getActivity().findViewById(R.id.button_aof);
        // Starts an auto offset: polling stops, "ao X " is sent, where X is the first character of
        // the spinner item, and the dot animation starts. The "ao" reply stops the animation,
        // loads registers 0, 2 and 3 and restarts polling.
        mButton_aof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final String item = (String) mSpinner_aof.getSelectedItem();
                    // Assumes a non-empty item; only its first character is sent as the auto-offset
                    // argument.
                    final String str_print = item.substring(0, 1);
                    TimerStop();
                    // This sleep runs on the UI thread; together with the 200 ms inside TimerStop
                    // it holds the screen for about 700 ms before the command goes out.
                    try {
                        Thread.sleep(500);
                    } catch (final InterruptedException e) {
                    }
                    Log.e("LorreRia_Tool", "auto offset start");
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ao "+str_print+" ");
                    AOFTimerStart();
                }
            }
        });

        /*Reg01*/
        TextReg01 = getActivity().findViewById(R.id.datReg01);
        // Tapping the value sets register 1 to 0x80, midway in 0x00..0xff, and sends "rw 1 80 ".
        TextReg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg01.setText("80");
                    final int dat=regdat[1]=0x80;
                    TimerStop();
                    // Polling stays stopped after this write until a notification branch such as
                    // "rr" calls TimerStart; the same holds for every register handler below.
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg02*/
        TextReg02 = getActivity().findViewById(R.id.datReg02);
        // Same reset for register 2, sent as "rw 2 80 ".
        TextReg02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg02.setText("80");
                    final int dat=regdat[2]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg03*/
        TextReg03 = getActivity().findViewById(R.id.datReg03);
        // Same reset for register 3, sent as "rw 3 80 ".
        TextReg03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg03.setText("80");
                    final int dat=regdat[3]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg04*/
        TextReg04 = getActivity().findViewById(R.id.datReg04);
        // Same reset for register 4, sent as "rw 4 80 ".
        TextReg04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg04.setText("80");
                    final int dat=regdat[4]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg08*/
        TextReg08 = getActivity().findViewById(R.id.datReg08);
        // Same reset for register 8, sent as "rw 8 80 ".
        TextReg08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg08.setText("80");
                    final int dat=regdat[8]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg09*/
        TextReg09 = getActivity().findViewById(R.id.datReg09);
        // Register 9 also drives the bar chart's limit line, so changeLimitLine redraws it at 0x80
        // * 4 = 512 before the write.
        TextReg09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg09.setText("80");
                    final int dat=regdat[9]=0x80;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg0c*/
        TextReg0c = getActivity().findViewById(R.id.datReg0c);
        // regdat index 12 is addressed as the hex digit "c" in the command: "rw c 80 ".
        TextReg0c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg0c.setText("80");
                    final int dat=regdat[12]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + String.format("%02x", dat) + " ");
                }
            }
        });

        /*Reg0d*/
        TextReg0d = getActivity().findViewById(R.id.datReg0d);
        // Index 13, addressed as "d": "rw d 80 ".
        TextReg0d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    TextReg0d.setText("80");
                    final int dat=regdat[13]=0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + String.format("%02x", dat) + " ");
                }
            }
        });

        // Writes the two low bits of register 0. The byte is masked with 0xBC, which clears bits
        // 0, 1 and 6, and the checked button's transition name is added as a hex number. For
        // example, with regdat[0] = 0xC5 and a name of "2": 0xC5 & 0xBC = 0x84, plus 2 gives 0x86,
        // sent as "rw 0 86 ".
        mRadioGroup_ccvc = getActivity().findViewById(R.id.RadioGroup_ccvc);
        mRadioGroup_ccvc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    // A cleared group reports View.NO_ID, and nothing is sent then.
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        int dat = (regdat[0] & 0xBC) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });

        // Same scheme for bits 2-3: the mask 0xB3 clears bits 2, 3 and 6. With regdat[0] = 0x81
        // and a name of "8": 0x81 & 0xB3 = 0x81, plus 8 gives 0x89. The added value must only use
        // the cleared bits, or it carries into the neighbouring field.
        mRadioGroup_gdif = getActivity().findViewById(R.id.RadioGroup_gdif);
        mRadioGroup_gdif.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        int dat = (regdat[0] & 0xB3) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });

        // Bits 4-5: the mask 0x8F clears bits 4, 5 and 6. With regdat[0] = 0xF3 and a name of
        // "20": 0xF3 & 0x8F = 0x83, plus 0x20 gives 0xA3.
        mRadioGroup_ctr = getActivity().findViewById(R.id.RadioGroup_ctr);
        mRadioGroup_ctr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        int dat = (regdat[0] & 0x8F) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });

        // Register 5 takes the transition name whole: it is stored in regdat[5] as its hex value
        // and sent as the same text, so a name of "2" sends "rw 5 2 ".
        mRadioGroup_mon = getActivity().findViewById(R.id.RadioGroup_mon);
        mRadioGroup_mon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        TimerStop();
                        regdat[5] = Integer.decode("0x" + str);
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 5 " + str + " ");
                    }
                }
            }
        });

        // Register 10 is addressed as "a" in the command; the name is sent as written and stored
        // as its hex value.
        mRadioGroup_sck = getActivity().findViewById(R.id.RadioGroup_sck);
        mRadioGroup_sck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        TimerStop();
                        regdat[10] = Integer.decode("0x" + str);
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw a " + str + " ");
                    }
                }
            }
        });

        // Register 11, addressed as "b", handled the same way.
        mRadioGroup_acm = getActivity().findViewById(R.id.RadioGroup_acm);
        mRadioGroup_acm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        String str = radioButton.getTransitionName();
                        TimerStop();
                        regdat[11] = Integer.decode("0x" + str);
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw b " + str + " ");
                    }
                }
            }
        });

        // Switching channel stops polling, rewrites all widgets from regdat through setReg and
        // restarts polling. The transition name must be a decimal integer, or parseInt throws.
        mRadioGroup_chsel = getActivity().findViewById(R.id.RadioGroup_chsel);
        mRadioGroup_chsel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        final RadioButton radioButton = getActivity().findViewById(checkedId);
                        final String str = radioButton.getTransitionName();
                        final int ch = Integer.parseInt(str);
                        TimerStop();
                        setReg(ch);
                        TimerStart();
                    }
                }
            }
        });

        // Toggles bit 7 of register 0 and keeps the other bits: 0x05 | 0x80 = 0x85 when checked,
        // 0x85 & 0x7F = 0x05 when cleared. The value goes out as uppercase hex, for example "rw 0
        // 85 ".
        mCheckBox_sof =  getActivity().findViewById(R.id.checkBox_sof);
        mCheckBox_sof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (connect) {
                    if (mCheckBox_sof.isChecked()) {
                        int dat = regdat[0] | 0x80;
                        String dat_str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + dat_str + " ");
                    } else {
                        int dat = regdat[0] & 0x7F;
                        String dat_str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + dat_str + " ");
                    }
                }
            }
        });

        lLayout1 = getActivity().findViewById(R.id.linearlayout1);
        // Checked gives lLayout1 layout weight 0, unchecked weight 1, keeping its width and
        // height; the choice is kept in the static pview. This box does not depend on connect.
        mCheckBox_view =  getActivity().findViewById(R.id.checkBox_view);
        mCheckBox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final ViewGroup.LayoutParams param = lLayout1.getLayoutParams();
                float lf;
                if (mCheckBox_view.isChecked()) {
                    lf = 0f;
                    viewchartonly = true;
                    pview = true;
                } else {
                    lf = 1f;
                    viewchartonly = false;
                    pview = false;
                }
                final LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(param.width, param.height, lf);
                lLayout1.setLayoutParams(param1);
            }
        });

        // Switches between bar and line chart and remembers the choice in pbar; both init methods
        // replace the chart's data, so the line chart restarts empty. DispChange then applies the
        // spinner range to the chart now shown.
        mCheckBox_mode =  getActivity().findViewById(R.id.checkBox_mode);
        mCheckBox_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mCheckBox_mode.isChecked()) {
                    mode_barchart = true;
                    pbar = true;
                    initChart_bar();
                } else {
                    mode_barchart = false;
                    pbar = false;
                    initChart();
                }
                DispChange();
            }
        });

        // Checking starts a new CSV file through filesave; unchecking only stops the per-tick
        // rows. pcsv is also cleared by a failed write in writeTextToFileSD.
        mCheckBox_csv =  getActivity().findViewById(R.id.checkBox_csv);
        mCheckBox_csv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mCheckBox_csv.isChecked()) {
                    pcsv = true;
                    filesave();
                } else {
                    pcsv = false;
                }
            }
        });

        /*Callbacks*/
        btn01_min = getActivity().findViewById(R.id.reg01_min);
        // Writes 0 to register 1. The value is formatted with %d, so the command reads "rw 1 0 "
        // rather than two hex digits.
        btn01_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[1]=0x00;
                    TextReg01.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Steps register 1 down by 0x10, stopping at 0: "35" gives 0x25, and "0a" gives -6, which
        // is clamped to 00. The text, regdat[1] and the command all get the new value.
        btn01_1 = getActivity().findViewById(R.id.reg01_00);
        btn01_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg01.setText(dat_str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + dat_str + " ");
                }
            }
        });

        // Steps down by 1: "01" gives 0 through the else branch, and "00" gives -1, clamped to 00.
        btn01_2 = getActivity().findViewById(R.id.reg01_01);
        btn01_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg01.setText(dat_str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + dat_str + " ");
                }
            }
        });

        // Steps up by 1 from the displayed text, for example "7f" to "80".
        btn01_3 = getActivity().findViewById(R.id.reg01_02);
        btn01_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    dat += 0x01;
                    // The value is clamped at 0xFF. For example, 0xFF + 0x01 = 0x100 is sent as
                    // "ff".
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg01.setText(dat_str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + dat_str + " ");
                }
            }
        });

        // Steps up by 0x10: "e0" gives 0xF0, while "f8" gives 0x108 = 264, which is clamped to ff.
        btn01_4 = getActivity().findViewById(R.id.reg01_03);
        btn01_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg01.setText(dat_str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + dat_str + " ");
                }
            }
        });

        // Sets register 1 to its top value 0xff and sends it as "rw 1 ff ".
        btn01_max = getActivity().findViewById(R.id.reg01_max);
        btn01_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg01.setText("ff");
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 1 ff ");
                }
            }
        });



        // Register 2's controls follow register 1's exactly, with index 2 and "rw 2 "; the %d form
        // again sends "rw 2 0 ". Registers 2 and 3 are also rewritten by the auto-offset reply,
        // which updates these texts, so later steps start from the device's new value.
        btn02_min = getActivity().findViewById(R.id.reg02_min);
        btn02_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[2]=0x00;
                    TextReg02.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10 from the text, clamped at 00: "12" gives 02.
        btn02_1 = getActivity().findViewById(R.id.reg02_00);
        btn02_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg02.setText(dat_str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + dat_str + " ");
                }
            }
        });

        // Down 1, clamped at 00: "80" gives 7f.
        btn02_2 = getActivity().findViewById(R.id.reg02_01);
        btn02_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg02.setText(dat_str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + dat_str + " ");
                }
            }
        });

        // Up 1, clamped at ff: "ff" gives 0x100 and stays ff.
        btn02_3 = getActivity().findViewById(R.id.reg02_02);
        btn02_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg02.setText(dat_str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + dat_str + " ");
                }
            }
        });

        // Up 0x10, clamped at ff: "a0" gives b0.
        btn02_4 = getActivity().findViewById(R.id.reg02_03);
        btn02_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg02.setText(dat_str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + dat_str + " ");
                }
            }
        });

        btn02_max = getActivity().findViewById(R.id.reg02_max);
        btn02_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg02.setText("ff");
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2 ff ");
                }
            }
        });



        // Register 3's controls, index 3 and "rw 3 "; its text is also set by the "ao" reply.
        btn03_min = getActivity().findViewById(R.id.reg03_min);
        btn03_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[3]=0x00;
                    TextReg03.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10 from the text, clamped at 00: "08" gives -8 and becomes 00.
        btn03_1 = getActivity().findViewById(R.id.reg03_00);
        btn03_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg03.setText(dat_str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + dat_str + " ");
                }
            }
        });

        btn03_2 = getActivity().findViewById(R.id.reg03_01);
        btn03_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg03.setText(dat_str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + dat_str + " ");
                }
            }
        });

        // Up 1 from the text, clamped at ff: "0f" gives 10.
        btn03_3 = getActivity().findViewById(R.id.reg03_02);
        btn03_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg03.setText(dat_str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + dat_str + " ");
                }
            }
        });

        btn03_4 = getActivity().findViewById(R.id.reg03_03);
        btn03_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg03.setText(dat_str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + dat_str + " ");
                }
            }
        });

        btn03_max = getActivity().findViewById(R.id.reg03_max);
        btn03_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg03.setText("ff");
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 3 ff ");
                }
            }
        });



        // Register 4's controls, index 4 and "rw 4 "; register 4 is filled by "e0" from hex digits
        // 8-9 of its dump.
        btn04_min = getActivity().findViewById(R.id.reg04_min);
        btn04_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[4]=0x00;
                    TextReg04.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10, clamped at 00: "f0" gives e0.
        btn04_1 = getActivity().findViewById(R.id.reg04_00);
        btn04_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg04.setText(dat_str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + dat_str + " ");
                }
            }
        });

        btn04_2 = getActivity().findViewById(R.id.reg04_01);
        btn04_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg04.setText(dat_str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + dat_str + " ");
                }
            }
        });

        btn04_3 = getActivity().findViewById(R.id.reg04_02);
        btn04_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg04.setText(dat_str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + dat_str + " ");
                }
            }
        });

        // Up 0x10, clamped at ff: "f5" gives 0x105 and becomes ff.
        btn04_4 = getActivity().findViewById(R.id.reg04_03);
        btn04_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg04.setText(dat_str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + dat_str + " ");
                }
            }
        });

        btn04_max = getActivity().findViewById(R.id.reg04_max);
        btn04_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg04.setText("ff");
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 4 ff ");
                }
            }
        });



        // Register 8's controls, index 8 and "rw 8 "; "e0" fills it from the last two of its 14
        // hex digits.
        btn08_min = getActivity().findViewById(R.id.reg08_min);
        btn08_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[8]=0x00;
                    TextReg08.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10, clamped at 00: "20" gives 10.
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg08.setText(dat_str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + dat_str + " ");
                }
            }
        });

        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg08.setText(dat_str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + dat_str + " ");
                }
            }
        });

        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg08.setText(dat_str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + dat_str + " ");
                }
            }
        });

        // Up 0x10, clamped at ff: "3c" gives 4c.
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg08.setText(dat_str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + dat_str + " ");
                }
            }
        });

        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg08.setText("ff");
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 8 ff ");
                }
            }
        });


        // Each register-9 control also calls changeLimitLine, so the bar chart's line follows: 0
        // puts it at the bottom. cm, which the line chart plots, is not changed here; it follows
        // regdat[9] only in setReg and the "e1" branch.
        btn09_min = getActivity().findViewById(R.id.reg09_min);
        btn09_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[9]=0x00;
                    TextReg09.setText("00");
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + String.format("%d", dat) + " ");
                }
            }
        });

        // Example: "40" minus 0x10 gives 0x30, so the limit line moves from 256 to 192.
        btn09_1 = getActivity().findViewById(R.id.reg09_00);
        btn09_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg09.setText(dat_str);
                    regdat[9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + dat_str + " ");
                }
            }
        });

        // Down 1: "01" gives 00 and moves the limit line from 4 to 0.
        btn09_2 = getActivity().findViewById(R.id.reg09_01);
        btn09_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg09.setText(dat_str);
                    regdat[9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + dat_str + " ");
                }
            }
        });

        // Up 1: "7f" gives 80, limit line from 508 to 512.
        btn09_3 = getActivity().findViewById(R.id.reg09_02);
        btn09_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg09.setText(dat_str);
                    regdat[9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + dat_str + " ");
                }
            }
        });

        // Up 0x10: "c8" gives d8, limit line from 800 to 864.
        btn09_4 = getActivity().findViewById(R.id.reg09_03);
        btn09_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg09.setText(dat_str);
                    regdat[9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + dat_str + " ");
                }
            }
        });

        // 0xff puts the limit line at 1020, above 800, the highest axis maximum that initChart_bar
        // and DispChange set.
        btn09_max = getActivity().findViewById(R.id.reg09_max);
        btn09_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg09.setText("ff");
                    regdat[9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 9 ff ");
                }
            }
        });


        // Register 12 appears as "c" in commands and in its widget names; the zero write goes out
        // as "rw c 0 ".
        btn0c_min = getActivity().findViewById(R.id.reg0c_min);
        btn0c_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[12]=0x00;
                    TextReg0c.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10, clamped at 00: "1a" gives 0a.
        btn0c_1 = getActivity().findViewById(R.id.reg0c_00);
        btn0c_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(dat_str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + dat_str + " ");
                }
            }
        });

        btn0c_2 = getActivity().findViewById(R.id.reg0c_01);
        btn0c_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(dat_str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + dat_str + " ");
                }
            }
        });

        btn0c_3 = getActivity().findViewById(R.id.reg0c_02);
        btn0c_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(dat_str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + dat_str + " ");
                }
            }
        });

        // Up 0x10, clamped at ff: "ef" gives ff exactly, without clamping.
        btn0c_4 = getActivity().findViewById(R.id.reg0c_03);
        btn0c_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(dat_str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c " + dat_str + " ");
                }
            }
        });

        btn0c_max = getActivity().findViewById(R.id.reg0c_max);
        btn0c_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg0c.setText("ff");
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw c ff ");
                }
            }
        });


        // Register 13, "d" in commands; the zero write goes out as "rw d 0 ".
        btn0d_min = getActivity().findViewById(R.id.reg0d_min);
        btn0d_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    final int dat = regdat[13]=0x00;
                    TextReg0d.setText("00");
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + String.format("%d", dat) + " ");
                }
            }
        });

        // Down 0x10, clamped at 00: "10" gives 0 through the else branch.
        btn0d_1 = getActivity().findViewById(R.id.reg0d_00);
        btn0d_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat -= 0x10;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(dat_str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + dat_str + " ");
                }
            }
        });

        btn0d_2 = getActivity().findViewById(R.id.reg0d_01);
        btn0d_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat -= 0x01;
                    if (dat > 0x00) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0x00;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(dat_str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + dat_str + " ");
                }
            }
        });

        btn0d_3 = getActivity().findViewById(R.id.reg0d_02);
        btn0d_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat += 0x01;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(dat_str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + dat_str + " ");
                }
            }
        });

        // Up 0x10, clamped at ff: "fa" gives 0x10a and becomes ff.
        btn0d_4 = getActivity().findViewById(R.id.reg0d_03);
        btn0d_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    String dat_str = "";
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat += 0x10;
                    if (dat < 256) {
                        dat_str = String.format("%02x", dat);
                    } else {
                        dat = 0xFF;
                        dat_str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(dat_str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d " + dat_str + " ");
                }
            }
        });

        btn0d_max = getActivity().findViewById(R.id.reg0d_max);
        btn0d_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connect) {
                    int dat = 0xFF;
                    TextReg0d.setText("ff");
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw d ff ");
                }
            }
        });

        // Applies settings now that every widget and listener exists; onResume repeats it.
        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial() reloads the cache cleared
        // above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }

    }

    /**
     * Starts a new CSV file named after the current local time in the pattern yyyy-MM-dd-HH-mm-ss
     * plus ".csv", in Download under external storage, and writes its header row. Two calls within
     * the same second get the same name, and the append-mode write then adds a second header to
     * that file.
     */
    public void filesave(){
        final Date d = new Date();
        final SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        save_file_name = d1.format(d) + ".csv";

        final String strdata = "Day,Time,Ch1,Ch2,\r\n";
        final String mydirName = "Download";
        final File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);

        // mkdirs' result is not checked; if the folder still does not exist, the header write
        // fails and switches CSV logging off.
        if(!myDir.exists()) {/* ディレクトリの生成(存在しないときのみ) */
            myDir.mkdirs();
        }
        writeTextToFileSD(mydirName,save_file_name, strdata);
    }

    /**
     * The fileName argument plays no part: the file is always save_file_name inside dirName,
     * opened in append mode. filesave() must therefore have set save_file_name first. A write
     * error switches CSV logging off.
     */
    public void writeTextToFileSD(final String dirName, final String fileName, final String text){
        final File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
        final File saveFile = new File(myDir, save_file_name);
        // try-with-resources closes the stream after each write, so every row opens, appends to
        // and closes the file once.
        try (final FileOutputStream outputStream = new FileOutputStream(saveFile, true)) {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off, and its box shows it.
            pcsv = false;
            mCheckBox_csv.setChecked(false);
        }
    }

    /**
     * Replaces the file at the full path fileName with text; an IOException is only printed.
     */
    public void writeTextToFile(final String fileName, final String text){
        try (final FileOutputStream fos = new FileOutputStream(new File(fileName))) {
            fos.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as writeTextToFile, but appends to the file instead of replacing it.
     */
    public void appendTextToFile(final String fileName, final String text){
        try (final FileOutputStream fos = new FileOutputStream(new File(fileName), true)) {
            fos.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the visible Y range of the chart in use from the two spinners: centre plus and minus
     * the span, capped to 0..800. A centre of 400 and span of 100 give 300..500; a centre of 700
     * and span of 200 give 500..900, capped to 500..800. Both items must parse as integers.
     */
    public void DispChange(){
        YAxis leftYAxis;
        final String center=(String)mSpinner_center.getSelectedItem();
        final String pm=(String)mSpinner_pm.getSelectedItem();
        int max = Integer.parseInt(center) + Integer.parseInt(pm);
        int min = Integer.parseInt(center) - Integer.parseInt(pm);
        if(max > 800){
            max=800;
        }
        if(min < 0){
            min=0;
        }

        // The same range fits either chart, so the mode box calls this again after switching.
        if (mode_barchart) {
            leftYAxis = mBarChart.getAxisLeft();
        } else {
            leftYAxis = mLineChart.getAxisLeft();
        }

        leftYAxis.setAxisMaximum(max);
        leftYAxis.setAxisMinimum(min);

    }
    /**
     * Reads the device name and address from the arguments, shows the register-reading message in
     * mVo and starts the GATT connection. setRetainInstance keeps this instance across
     * configuration changes, so onDestroy and its disconnect are skipped then while the view
     * methods run again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("LorreRia_Tool", "onViewCreated(1089f)");
        setRetainInstance(true);
        final Bundle args = getArguments();
        if (args != null) {
            // Split with limit 0 drops trailing empty strings, so "name," also yields one element
            // and dat[1] throws; dat[1] is the address given to getRemoteDevice.
            final String[] dat = args.getString("Message").split(",",0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            mVo.setText(R.string.mVo_regread);
        }
        /*接続*/
        connect();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Timer threads go with the view that made them: a new view makes its own. So does
        // the SoundPool.
        mainTimer.cancel();
        aofTimer.cancel();
        soundPool.release();
    }

    /**
     * With the instance retained, this runs only when the fragment is really finished, not on
     * rotation. TimerStop and AOFTimerStop each sleep on the UI thread, for 200 and 100 ms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops polling and the dot animation, and closes the BLE link.
        TimerStop();
        AOFTimerStop();
        disconnect();
    }

    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because the Initial() worker and the setup runnable read it to notice that
     * disconnect() has nulled it. Non-null means a link is open or being opened.
     */
    public volatile BluetoothGatt mBluetoothGatt = null;
    /**
     * Opens the GATT link once. It does nothing without an address or while mBluetoothGatt is
     * already set, so a repeated onViewCreated on a retained instance reuses the open link.
     * autoConnect is false, so Android tries a direct connection; results arrive in mGattcallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void connect() {
        Log.e("LorreRia_Tool", "connect(1089f)");
        if( mDeviceAddress.equals("")){
            Log.e("LorreRia_Tool", "DeviceAddressが空の場合は処理しない");
            return;
        }
        if( mBluetoothGatt != null) {
            Log.e("LorreRia_Tool", "mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }
        Log.e("LorreRia_Tool", "再接続");
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    /*接続切り離し*/
    private void disconnect() {
        // Closing also stops callbacks; nulling the field ends Initial()'s loop, makes the setup
        // runnable return and turns the read, write and notify helpers into no-ops.
        if( mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * GATT callbacks run on a Bluetooth binder thread, not the UI thread; the parts that touch
     * views are posted through runOnUiThread.
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // A non-success status ends the handler, except a link lost out of range: it reports an
            // error status with STATE_DISCONNECTED and is connected again below.
            if( status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED ){
                Log.e("LorreRia_Tool", "BluetoothGatt.GATT_SUCCESS");
                return;
            }
            // Discovery is the next step; its result continues in onServicesDiscovered.
            if( BluetoothProfile.STATE_CONNECTED == newState ){
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_CONNECTED");
                mBluetoothGatt.discoverServices();
            }
            else if( newState == BluetoothProfile.STATE_DISCONNECTED ){
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_DISCONNECTED");
                // On a disconnect, clean or out of range, the same GATT object reconnects. The
                // mirror and the timers are left as they were.
                mBluetoothGatt.connect();
            }
        }
        // When the private service is present, starts the worker thread that turns on
        // notifications and waits in Initial() for the register replies, then posts the setup
        // runnable. A failed discovery, or one without that service, leaves the screen waiting
        // with connect false.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            for( final BluetoothGattService service : gatt.getServices() ){
                if( service != null && service.getUuid() != null ){
                    if( MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())){
                        // The following steps touch views, so they run on the UI thread, once
                        // Initial() has returned.
                        final Runnable setup = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Nothing is set up once the screen has been left and its link
                                // closed.
                                if( mBluetoothGatt == null ){
                                    return;
                                }
                                // setReg sets connect to true at its end, and connect is set again
                                // below after the chart is ready; TimerStart comes last, so the
                                // first tick finds a prepared chart.
                                chcnt=1;
                                setReg(chcnt);
                                // The chart mode comes from the static pbar, so it survives a new
                                // instance.
                                if(pbar){
                                    mode_barchart = true;
                                    initChart_bar();
                                }else{
                                    mode_barchart = false;
                                    initChart();
                                }
                                DispChange();
                                // From here the widget handlers act; before this every tap on a
                                // register control was ignored.
                                connect=true;
                                TimerStart();
                            }
                        };
                        // Initial() waits until both register replies have arrived, so it runs on
                        // a thread of its own and not on the UI thread.
                        final Activity activity = getActivity();
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Notifications on PRIVATE1 are turned on before the "def"
                                // requests, because their replies arrive as PRIVATE1
                                // notifications.
                                setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                                // 遅延
                                Initial();
                                // setup runs after Initial() returns, whether both replies came or
                                // the link was closed; the null check inside setup tells these
                                // apart.
                                activity.runOnUiThread(setup);
                            }
                        }).start();
                    }
                }
            }
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,final  BluetoothGattCharacteristic characteristic, final int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())){
                characteristic.getStringValue(0);
            }
            else if( MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())){
                characteristic.getStringValue(0);
            }
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,final  BluetoothGattCharacteristic characteristic, final int status) {
            if( status != BluetoothGatt.GATT_SUCCESS ){
                return;
            }
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())){
                return;
            }
        }
        // Parses each PRIVATE1 notification as comma-separated text whose first field is a tag:
        // "d" a measurement, "e0" and "e1" register dumps, "ao" the auto-offset result, and "rr"
        // and "l", which only restart polling. Numeric fields are hex. Other characteristics are
        // ignored.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if( MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                final String strChara = characteristic.getStringValue(0);
                final String[] dat = strChara.split(",",0);
                if (dat[0].equals("d")) {
                    Log.e("LorreRia_Tool", strChara);
                    // For a report "d,1f4,c8,1": addat = 0x1f4 = 500, cm = 0xc8 = 200 and led = 1,
                    // which turns the LED button red and plays the sound if mp3flg was false.
                    addat = (int) Long.parseLong(dat[1], 16);
                    cm = (int) Long.parseLong(dat[2], 16);
                    /*Led off*/
                    led = (int) Long.parseLong(dat[3], 16);
                    // The colour is posted on every report, white when the LED value is 0 and red
                    // otherwise, even when it has not changed.
                    if (led == 0) {
                        mp3flg = false;
                        // The button is a view, so its colour changes on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mButton_led_off.setTextColor(Color.parseColor("#ffffff"));
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mButton_led_off.setTextColor(Color.parseColor("#ffff4444"));
                            }
                        });
                        // Played once per LED-on period: the flag stays true until a report with
                        // LED 0 clears it.
                        if (mp3flg == false) {
                            mp3flg = true;
                            soundPool.play(mp3, 1f, 1f, 0, 0, 1f); // 読み込んだサウンドを即再生する
                        }
                    }

                    // Sums avg_limit samples, then on the next report divides and resets without
                    // adding that report. With avg_limit 4 and values 10, 20, 30 and 40, the fifth
                    // report sets dispavg to 100 / 4 = 25, so each average spans avg_limit + 1
                    // reports. avg_limit must be positive, since 0 reaches the division by zero at
                    // once.
                    if (avgcnt < avg_limit) {
                        avg += addat;
                        avgcnt += 1;
                    } else {
                        dispavg = avg / avg_limit;
                        avgcnt = 0;
                        avg = 0;
                    }
                } else if (dat[0].equals("e0")) {
                    // dat[1] holds 14 hex digits, two per register, in the order 0, 1, 2, 3, 4, 5,
                    // 8. For "c5808080800180" register 0 is 0xc5, registers 1-4 are 0x80, register
                    // 5 is 0x01 and register 8 is 0x80.
                    regdat[0] = (int) Long.parseLong(dat[1].substring(0, 2), 16);
                    regdat[1] = (int) Long.parseLong(dat[1].substring(2, 4), 16);
                    regdat[2] = (int) Long.parseLong(dat[1].substring(4, 6), 16);
                    regdat[3] = (int) Long.parseLong(dat[1].substring(6, 8), 16);
                    regdat[4] = (int) Long.parseLong(dat[1].substring(8, 10), 16);
                    regdat[5] = (int) Long.parseLong(dat[1].substring(10, 12), 16);
                    regdat[8] = (int) Long.parseLong(dat[1].substring(12, 14), 16);
                    // Set last, after all seven values are stored, so Initial() only sees the flag
                    // once this part of the mirror is filled.
                    def10_ok = true;
                } else if (dat[0].equals("e1")) {
                    // dat[1] holds 12 hex digits for registers 9, 10, 11, 12, 13 and 15; shorter
                    // text makes substring throw before def11_ok is set, and Initial() then keeps
                    // requesting.
                    regdat[9] = (int) Long.parseLong(dat[1].substring(0, 2), 16);
                    regdat[10] = (int) Long.parseLong(dat[1].substring(2, 4), 16);
                    regdat[11] = (int) Long.parseLong(dat[1].substring(4, 6), 16);
                    regdat[12] = (int) Long.parseLong(dat[1].substring(6, 8), 16);
                    regdat[13] = (int) Long.parseLong(dat[1].substring(8, 10), 16);
                    regdat[15] = (int) Long.parseLong(dat[1].substring(10, 12), 16);
                    // Register 9 scaled by 4 is the CM value drawn on the line chart: 0x32 gives
                    // 200.
                    cm = regdat[9]*4;
                    def11_ok = true;
                } else if (dat[0].equals("ao")) {
                    Log.e("LorreRia_Tool", strChara);
                    // Ends the dot animation before the widgets are updated on the UI thread.
                    AOFTimerStop();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsed on the UI thread from the captured fields: "ao,85,7a,83" sets
                            // registers 0, 2 and 3 to 0x85, 0x7a and 0x83.
                            regdat[0] = (int) Long.parseLong(dat[1], 16);
                            regdat[2] = (int) Long.parseLong(dat[2], 16);
                            regdat[3] = (int) Long.parseLong(dat[3], 16);
                            // connect is off while the sof box is set, so its listener does not
                            // send register 0 back to the device. Of the widgets, only the sof box
                            // and the register 2 and 3 texts are updated here.
                            connect = false;

                            switch (regdat[0] >> 7 & 0x01) {
                                case (0):
                                    mCheckBox_sof.setChecked(false);
                                    break;
                                case (1):
                                    mCheckBox_sof.setChecked(true);
                                    break;
                            }
                            TextReg02.setText(String.format("%02x", regdat[2]));
                            TextReg03.setText(String.format("%02x", regdat[3]));
                            connect = true;
                            Log.e("LorreRia_Tool", "connect = true");
                            TimerStart();
                            Log.e("LorreRia_Tool", "TimerStart");
                        }
                    });
                } else if (dat[0].equals("rr")){
                    // Restarts polling; nothing else is done with this tag.
                    TimerStart();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } else if (dat[0].equals("l")){
                    // Same for "l".
                    TimerStart();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                return;
            }
        }
    };

    /**
     * Must run after discovery: getService returns null for a service the link does not know.
     */
    public void readCharacteristic(final UUID uuid_service, final UUID uuid_characteristic) {
        if( mBluetoothGatt == null) return;
        final BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.readCharacteristic(blechar);
    }

    /**
     * Turns notifications on in two steps: locally through setCharacteristicNotification, and on
     * the device by writing ENABLE_NOTIFICATION_VALUE to the descriptor with UUID_NOTIFY. The
     * descriptor write completes asynchronously.
     */
    public void setCharacteristicNotification(final UUID uuid_service, final UUID uuid_characteristic, final boolean enable) {
        if( mBluetoothGatt == null) return;
        final BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        final BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Sends the command text as the characteristic value; setValue(String) stores its UTF-8 bytes.
     * Returns quietly when no link is set; the write itself is asynchronous and its status reaches
     * onCharacteristicWrite.
     */
    public void writeCharacteristic(final UUID uuid_service, final UUID uuid_characteristic,final String string){
        if( mBluetoothGatt == null) return;
        final BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic( uuid_characteristic );
        blechar.setValue(string);
        mBluetoothGatt.writeCharacteristic(blechar);
    }

    /**
     * 定期処理タイマーの開始
     */
    public synchronized void TimerStart(){
        // Schedules a new task only when none is running, with the first tick at once and then
        // every speed ms; speed must be positive or Timer.schedule throws. A new MainTimerTask is
        // made each time, since a cancelled TimerTask cannot be scheduled again.
        if( mainTimerTask == null ) {
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask,0,speed);
        }
    }
    /**
     * Cancels the polling task and clears the field so TimerStart can schedule again. It is
     * synchronized and always sleeps 200 ms while holding the lock, so a TimerStart from the
     * Bluetooth thread waits for it. cancel does not interrupt a tick that is already running.
     */
    public synchronized void TimerStop(){
        if( mainTimerTask != null ) {
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try{
            Thread.sleep(200);
        }catch(final InterruptedException e){
        }
    }
    /**
     * Like TimerStart for the dot animation, once a second, but not synchronized; it is started
     * from the UI thread.
     */
    public void AOFTimerStart(){
        if( aofTimerTask == null ) {
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask,0,1000);
        }
    }
    /**
     * Cancels the animation task and sleeps 100 ms; it is called from the "ao" branch on the
     * Bluetooth thread and from onStart and onDestroy on the UI thread.
     */
    public void AOFTimerStop(){
        if( aofTimerTask != null ) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try{
            Thread.sleep(100);
        }catch(final InterruptedException e){
        }
    }

    /**
     * タイマーを使用して定期処理する為、現在のスレッドしか更新できない為処理は記載できない
     * 親クラスのTimerTaskのrunメソッドをオーバーライド
     */
    public class MainTimerTask extends TimerTask {
        /**
         * 一定周期で実行するタイマーイベント
         */
        @Override
        public void run() {
            // The next "adc " request is sent, then the chart is updated with the previous reply's
            // value on the UI thread, so each tick shows data from the tick before.
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "adc ");
            // getActivity() is called on the Timer thread each tick and needs the fragment to
            // still be attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // グラフ更新, on the UI thread that draws the chart
                    if( mode_barchart ){
                        updateGraph_bar();
                    } else {
                        updateGraph();
                    }
                    // For addat 500 and dispavg 25 the text is "VO:   500 AVG:   25", each number
                    // right-aligned in 5 characters. The "VO" prefix is also what AOFTimerTask
                    // looks for.
                    mVo.setText("VO: "+String.format("%5d",addat)+" AVG:"+String.format("%5d",dispavg));
                    // Each row is the date as yyyy/MM/dd, the time as HH:mm:ss and addat in
                    // decimal, comma-separated and ended with CRLF, appended to the file filesave
                    // created.
                    if(pcsv){
                        final Date d = new Date();
                        final SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                        final SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                        writeTextToFileSD("Download", save_file_name, d1.format(d) + "," + t1.format(d) + "," + addat + "\r\n");
                    }
                }
            });
        }
    }

    /**
     * Once a second, on the UI thread, animates mVo during an auto offset: the first tick replaces
     * the "VO: ..." reading with the offset_start text and each later tick adds one dot.
     */
    public class AOFTimerTask extends TimerTask {
        /**
         * 一定周期で実行するタイマーイベント
         */
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str = mVo.getText().toString();
                    Log.e("LorreRia_Tool", str);
                    // The text must be at least 2 characters long, or substring throws. Once it no
                    // longer starts with "VO", the dots keep growing until AOFTimerStop.
                    if(str.substring(0,2).equals("VO")){
                        mVo.setText(R.string.offset_start);
                    }else{
                        str=str+".";
                        mVo.setText(str);
                    }
                }
            });
        }
    }

    /**
     * Shows the line chart and gives it a new empty LineData, so previous points are dropped;
     * updateGraph creates the two data sets on the first tick. Touch, drag and zoom are off, so
     * the view moves only through moveViewTo.
     */
    private void initChart() {
        mBarChart.setVisibility(View.GONE);
        mLineChart.setVisibility(View.VISIBLE);
        /// Description
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setTextSize(20f);
        mLineChart.getDescription().setPosition(0f, 0f);


        // TouchEnabled
        mLineChart.setTouchEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setPinchZoom(false);

        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // Data
        final LineData data = new LineData();
        mLineChart.setData(data);

        // YAxis
        final YAxis l = mLineChart.getAxisLeft();
        // Default 0..800 range; DispChange narrows it from the spinners afterwards.
        l.setAxisMaximum(800f);
        l.setAxisMinimum(0f);
        l.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(final float value, final AxisBase axis) {
                return "" + (int) value;
            }
        });
        l.setLabelCount(12);

        // Right Side
        final YAxis r = mLineChart.getAxisRight();
        r.setEnabled(false);

        // XAxis
        final XAxis x = mLineChart.getXAxis();
        // X labels are kept but made invisible with text size 0 and white text; x starts at 0 to
        // match mX.
        x.setAxisMinimum(0);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setLabelCount(20);
        x.setTextSize(0f);
        x.setTextColor(Color.WHITE);
        x.setEnabled(true);

        // Create Legend
        final Legend lLine = mLineChart.getLegend();
        lLine.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        lLine.setXEntrySpace(15f);
        lLine.setXOffset(5f);
        lLine.setYOffset(5f);
        lLine.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        lLine.setWordWrapEnabled(true);
    }

    /**
     * Shows the bar chart with a new empty BarData, sets a blank two-slot X axis, puts the limit
     * line at regdat[9] * 4 and creates the single bar at x = 1 with height 0.
     */
    private void initChart_bar() {
        /*Chart Setting*/
        Log.e("LorreRia_Tool", "bar init");
        mLineChart.setVisibility(View.GONE);
        mBarChart.setVisibility(View.VISIBLE);
        //グラフのオフセット
        mBarChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 20.0f);
        // description (右下の文字)
        mBarChart.getDescription().setEnabled(false);
        mBarChart.getDescription().setTextColor(Color.BLACK);
        mBarChart.getDescription().setTextSize(10f);
        mBarChart.getDescription().setPosition(0f, 0f);

        // enable touch gestures
        mBarChart.setTouchEnabled(false);
        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);
        mBarChart.setDragEnabled(false);
        mBarChart.setPinchZoom(false);

        //背景を白以外に
        mBarChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // Data
        final BarData data = new BarData();
        mBarChart.setData(data);
        // YAxis
        final YAxis l = mBarChart.getAxisLeft();
        l.setAxisMaximum(800f);
        l.setAxisMinimum(0f);
        l.setLabelCount(12);
        l.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(final float value, final AxisBase axis) {
                return "" + (int) value;
            }
        });
        l.setSpaceMin(50);

        // Right Side
        final YAxis r = mBarChart.getAxisRight();
        r.setEnabled(false);

        ///X軸の設定
        final XAxis x = mBarChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);

        // 棒グラフの上に値を表示するかどうか
        mBarChart.setDrawValueAboveBar(true);

        /// 凡例
        final Legend legend = mBarChart.getLegend();
        legend.setEnabled(false);
        // Called with 1, so the X axis shows no channel names.
        chartchset(1);
        changeLimitLine();
        // The new BarData has no data sets, so this takes the creating branch of updateGraph_bar.
        updateGraph_bar();
    }

    /**
     * Appends the current addat and cm at x = mX to data sets 0 (VO1) and 1 (CM1), creating each
     * on first use, then scrolls to the newest point and advances mX. Points are not removed here,
     * so the data grows while polling runs, until ViewInitial clears it or initChart replaces it.
     */
    private void updateGraph(){
        final LineData lineData = mLineChart.getData();
        if(lineData == null){
            return;
        }
        /*VO*/
        LineDataSet addatDataSet = (LineDataSet) lineData.getDataSetByIndex(0);
        // Set 0 must exist before set 1, since addDataSet appends and the indexes 0 and 1 come
        // from that order.
        if(addatDataSet == null){
            addatDataSet = new LineDataSet(null,"VO1");
            addatDataSet.setColor(Color.parseColor("#4a69bd"));
            addatDataSet.setLineWidth(5f);
            addatDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            addatDataSet.setDrawCircles(false);
            addatDataSet.setDrawValues(false);
            lineData.addDataSet(addatDataSet);
        }
        lineData.addEntry(new Entry(mX, addat),0);
        /*CM*/
        LineDataSet cmDataSet = (LineDataSet) lineData.getDataSetByIndex(1);
        if(cmDataSet == null){
            cmDataSet = new LineDataSet(null,"CM1");
            cmDataSet.setColor(Color.parseColor("#38ada9"));
            cmDataSet.setLineWidth(3f);
            cmDataSet.setDrawCircles(false);
            cmDataSet.setDrawValues(false);
            lineData.addDataSet(cmDataSet);
        }
        lineData.addEntry(new Entry(mX, cm),1);

        mLineChart.notifyDataSetChanged();
        // Caps the visible span at chart_limit x units, that is chart_limit ticks, since each tick
        // adds 1 to mX.
        mLineChart.setVisibleXRangeMaximum(chart_limit);
        // Scrolls toward the newest x, keeping the vertical centre that getVisibleYCenterValue
        // reports.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);


        mX = mX + 1f;
    }


    /**
     * Replaces whatever limit lines the bar chart's left axis has with one line at regdat[9] * 4,
     * so 0x80 gives 512. It changes only the bar chart and runs whether or not that chart is
     * shown.
     */
    private void changeLimitLine(){
        final YAxis leftYAxis = mBarChart.getAxisLeft();
        final LimitLine LimitInt1;
        leftYAxis.removeAllLimitLines();
        LimitInt1 = new LimitLine(regdat[9]*4);
        LimitInt1.setLineWidth(3f);
        LimitInt1.setLineColor(Color.parseColor("#38ada9"));
        leftYAxis.addLimitLine(LimitInt1);
    }

    /**
     * dat == 2 names x = 1 and 2 "ch1" and "ch2" over a range up to 3.1; any other value leaves
     * both index labels empty over 0..2, with the single bar at x = 1 in the middle.
     */
    private void chartchset(final int dat){
        final XAxis x = mBarChart.getXAxis();
        if( dat == 2 ){
            final String[] labels = {
                    "",
                    "ch1",
                    "ch2",
                    ""
            };
            x.setAxisMinimum(0);
            x.setAxisMaximum(3.1f);
            x.setValueFormatter(new IndexAxisValueFormatter(labels));
        }else{
            final String[] labels = {
                    "",
                    ""
            };
            x.setAxisMinimum(0);
            x.setAxisMaximum(2.0f);
            x.setValueFormatter(new IndexAxisValueFormatter(labels));
        }
    }

    /**
     * Sets the single bar at x = 1 to addat when a data set exists; otherwise builds the set with
     * height 0, its colour and value text. initChart_bar therefore needs one call to create the
     * set, and every later tick replaces its entry list.
     */
    private void updateGraph_bar() {
        if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
            final List<BarEntry> entries2 = new ArrayList<>();
            entries2.add(new BarEntry(1, addat));

            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(entries2);

            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            mBarChart.moveViewToX(1);
        }else{
            // データセットが無いときは初期値0で作成する
            final ArrayList<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(1, 0f));

            final BarDataSet set1;

            set1 = new BarDataSet(entries, "test");
            set1.setDrawIcons(false);

            final int startColor = Color.parseColor("#4a69bd");
            set1.setColors(new int[]{startColor});

            final ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            final BarData data = new BarData(dataSets);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(16f);

            mBarChart.setData(data);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
        }
    }

    /**
     * Converts the top-left and bottom-left corners of the content area to chart values, clamps
     * them to the axis limits and returns their midpoint. With the axis at 300..500 and the
     * corners mapping to 520 and 280, the clamped ends are 500 and 300 and the result is 500 - 200
     * / 2 = 400. Passing this to moveViewTo leaves the vertical position unchanged.
     */
    private float getVisibleYCenterValue(final LineChart lineChart) {
        final Transformer t = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        final ViewPortHandler vp = lineChart.getViewPortHandler();
        final float highestVisibleY = (float) t.getValuesByTouchPoint(vp.contentLeft(), vp.contentTop()).y;
        final float highestY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);
        final float lowestVisibleY = (float) t.getValuesByTouchPoint(vp.contentLeft(), vp.contentBottom()).y;
        final float lowestY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);
        return highestY - Math.abs(highestY - lowestY) / 2f;
    }

    /**
     * Sends "def 0" and "def 1" about every 200 ms until both replies are parsed. There is no
     * retry limit, so while the device stays silent the method does not return until the screen
     * is left and disconnect() has closed the link.
     */
    public void Initial(){
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();

        // Each round lasts about 200 ms and resends only the request whose reply has not yet been
        // parsed: if "e0" came back and "e1" did not, the next round sends just "def 1 ".
        while (true) {
            if (def10_ok == false) {
                // The write is posted to the UI thread and runs there, while this loop may already
                // be sleeping.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 0 ");
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
            }

            if (def11_ok == false) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 1 ");
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
            }

            // Leaving on a null link lets the setup runnable run and return at its own null check.
            if ((def10_ok && def11_ok) || mBluetoothGatt == null) {
                break;
            }
        }
    }

    /**
     * Copies regdat into the widgets: two-bit fields of registers 0, 5, 10 and 11 select radio
     * buttons, bit 7 of register 0 sets the sof box, and registers 1-4, 8, 9, 12 and 13 are shown
     * as hex text. It must run on the UI thread, and it leaves connect true even if it was false
     * before.
     */
    public void setReg(final int ch){
        // Off while the widgets change, because check() and setChecked() fire the listeners, which
        // would otherwise send each value back to the device.
        connect = false;

        int reg = regdat[0];
        // For regdat[0] = 0xA6 (1010 0110): bits 0-1 give 2, bits 2-3 give 1, bits 4-5 give 2 and
        // bit 7 gives 1, so ccvc2, gdif1 and ctr2 are checked and the sof box is ticked.
        switch(reg >> 0 & 0x03){
            case(0):
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc0); break;
            case(1):
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc1); break;
            case(2):
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc2); break;
            case(3):
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc3); break;
        }
        switch(reg >> 2 & 0x03){
            case(0):
                mRadioGroup_gdif.check(R.id.RadioButton_gdif0); break;
            case(1):
                mRadioGroup_gdif.check(R.id.RadioButton_gdif1); break;
            case(2):
                mRadioGroup_gdif.check(R.id.RadioButton_gdif2); break;
            case(3):
                mRadioGroup_gdif.check(R.id.RadioButton_gdif3); break;
        }
        switch(reg >> 4 & 0x03){
            case(0):
                mRadioGroup_ctr.check(R.id.RadioButton_ctr0); break;
            case(1):
                mRadioGroup_ctr.check(R.id.RadioButton_ctr1); break;
            case(2):
                mRadioGroup_ctr.check(R.id.RadioButton_ctr2); break;
            case(3):
                mRadioGroup_ctr.check(R.id.RadioButton_ctr3); break;
        }
        switch(regdat[0] >> 7 & 0x01){
            case(0):
                mCheckBox_sof.setChecked(false); break;
            case(1):
                mCheckBox_sof.setChecked(true); break;
        }

        // Lowercase two-digit hex, the form the step buttons parse back.
        TextReg01.setText(String.format("%02x", regdat[1]));
        TextReg02.setText(String.format("%02x", regdat[2]));
        TextReg03.setText(String.format("%02x", regdat[3]));
        TextReg04.setText(String.format("%02x", regdat[4]));

        switch(regdat[5] >> 0 & 0x03){
            case(0):
                mRadioGroup_mon.check(R.id.RadioButton_mon0); break;
            case(1):
                mRadioGroup_mon.check(R.id.RadioButton_mon1); break;
            case(2):
                mRadioGroup_mon.check(R.id.RadioButton_mon2); break;
            case(3):
                mRadioGroup_mon.check(R.id.RadioButton_mon3); break;
        }

        TextReg08.setText(String.format("%02x", regdat[8]));
        TextReg09.setText(String.format("%02x", regdat[9]));
        // Keeps the line chart's CM value in step with register 9: 0x64 gives 400.
        cm = regdat[9]*4;

        switch(regdat[10] >> 0 & 0x03){
            case(0):
                mRadioGroup_sck.check(R.id.RadioButton_sck0); break;
            case(1):
                mRadioGroup_sck.check(R.id.RadioButton_sck1); break;
            case(2):
                mRadioGroup_sck.check(R.id.RadioButton_sck2); break;
            case(3):
                mRadioGroup_sck.check(R.id.RadioButton_sck3); break;
        }

        switch(regdat[11] >> 0 & 0x03){
            case(0):
                mRadioGroup_acm.check(R.id.RadioButton_acm0); break;
            case(1):
                mRadioGroup_acm.check(R.id.RadioButton_acm1); break;
            case(2):
                mRadioGroup_acm.check(R.id.RadioButton_acm2); break;
            case(3):
                mRadioGroup_acm.check(R.id.RadioButton_acm3); break;
        }

        TextReg0c.setText(String.format("%02x", regdat[12]));
        TextReg0d.setText(String.format("%02x", regdat[13]));

        connect = true;
    }
}
