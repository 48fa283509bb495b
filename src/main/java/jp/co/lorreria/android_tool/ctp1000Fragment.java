/*
 * Links over Bluetooth LE to a device with one or two channels, shows and edits each channel's
 * registers, and plots live readings as a line or bar chart. onViewCreated opens the GATT link.
 * Discovery of the private service starts a worker thread that enables notifications and runs
 * Initial, which repeats "def" requests until the register blocks arrive in regdat. Then setup, on
 * the UI thread, fills the controls through setReg, picks the chart and starts MainTimerTask. Each
 * tick sends "adc " and draws, shows and may log the values that the last "d" notification stored.
 * Every edit stops polling and sends an "rw" command, and the shared connect flag keeps control
 * changes made in code from sending writes.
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
 * Holds all the state for one device screen. onViewCreated calls setRetainInstance(true), so these
 * fields and the GATT link are kept when the view is rebuilt. The static flags further down carry
 * the view, bar and CSV choices over to a new instance.
 */
public class ctp1000Fragment extends Fragment {

    public String  strDeviceName = "";                              // デバイス名
    public String  mDeviceAddress = "";                             // Bluetoothデバイスアドレス
    // connect
    public volatile BluetoothGatt mBluetoothGatt = null;            // BluetoothGatt
    public BluetoothAdapter mBluetoothAdapter;                      // BluetoothAdapter


    /**
     * Non-null only while polling is scheduled. TimerStart and TimerStop treat it as the running
     * flag, so at most one polling task is ever scheduled on mainTimer.
     */
    private MainTimerTask mainTimerTask;
    /**
     * Made in onCreateView and cancelled in onDestroyView. A cancelled java.util.Timer refuses new
     * tasks, so TimerStart needs the timer of the current view.
     */
    private Timer mainTimer;
    /**
     * Non-null while the auto-offset dot animation is scheduled on aofTimer. AOFTimerStop clears
     * it when the "ao" reply arrives and when the screen starts or is destroyed.
     */
    private AOFTimerTask aofTimerTask;
    private Timer aofTimer;

    /**
     * Polling period in milliseconds, read from the settings in ViewInitial and passed to
     * Timer.schedule as the period. It must be positive, because Timer.schedule rejects a period
     * of zero or less.
     */
    private int speed;
    /**
     * Number of samples in each published average, read from the settings. The "d" branch divides
     * by it when it publishes, so it must not be zero.
     */
    private int avg_limit;
    /**
     * Last published averages for channel 1 and channel 2. The tick shows them as AVG1 and AVG2,
     * and they stay 0 until the first full window has been summed.
     */
    private int dispavg1;
    private int dispavg2;
    /**
     * Running sums of the current averaging window, one per channel. They are reset to 0 together
     * with avgcnt each time an average is published.
     */
    private int avg1;
    private int avg2;
    /**
     * Count of samples summed into the current window. It runs from 0 up to avg_limit and then
     * starts again.
     */
    private int avgcnt;
    /**
     * Text size read from the settings. ViewInitial applies it to every label, control, axis and
     * legend.
     */
    private int fontsize;
    /**
     * Widest x range the line chart shows. One point is added per tick, so it is the number of
     * recent ticks kept in view.
     */
    private int chart_limit;
    /**
     * Newest reading for a channel, parsed from a "d" notification. The next tick draws it, shows
     * it as VO1 or VO2 and may write it to the CSV file.
     */
    private int addat1; // グラフ表示用
    private int addat2; // グラフ表示用
    /**
     * Plotted as the CM1 and CM2 lines. A "d" notification sets them directly. An "e1"
     * notification and setReg set them to register 9 of that channel times four.
     */
    private int cm1; // グラフ表示用
    private int cm2; // グラフ表示用
    /**
     * Channel whose registers the controls show and edit. It is the regdat row and the channel
     * number in every "rw" and "ao" command. Setup sets it to 1, and the channel radio group sets
     * it from the chosen button.
     */
    private int nowch;
    /**
     * Channel count: 2, or 1 when register 0xf of channel 2 reads 255 during setup. It decides how
     * many lines, bars, limit lines, text values and CSV columns are drawn or written.
     */
    private int chcnt;
    private boolean viewchartonly;
    private boolean mode_csv;
    /**
     * True while the bar chart is shown. Each tick and DispChange use it to pick which chart to
     * update.
     */
    private boolean mode_barchart;
    private float  mX = 0;
    /**
     * Typeface loaded from the mplus.ttf asset in ViewInitial. It is applied together with
     * fontsize to every text the screen shows.
     */
    private Typeface font;


    private LineChart mLineChart;
    private BarChart mBarChart;

    private Spinner mSpinner_aof;
    private Spinner mSpinner_center;
    private Spinner mSpinner_pm;

    private RadioGroup mRadioGroup_ccvc;
    private RadioGroup mRadioGroup_gdif;
    private RadioGroup mRadioGroup_ctr;
    private RadioGroup mRadioGroup_mon;
    private RadioGroup mRadioGroup_sck;
    private RadioGroup mRadioGroup_acm;

    private RadioGroup mRadioGroup_chsel;
    private CheckBox mCheckBox_view;
    private CheckBox mCheckBox_mode;
    private CheckBox mCheckBox_csv;



    private Button mButton_aof;
    private Button mButton_chartchange;
    private TextView TextReg01,TextReg02,TextReg03,TextReg04;
    private TextView TextReg08,TextReg09;
    private TextView TextReg0c,TextReg0d;
    private CheckBox mCheckBox_sof;

    private RadioButton mRadioButton_ccvc0,mRadioButton_ccvc1,mRadioButton_ccvc2,mRadioButton_ccvc3;
    private RadioButton mRadioButton_gdif0,mRadioButton_gdif1,mRadioButton_gdif2,mRadioButton_gdif3;
    private RadioButton mRadioButton_ctr0,mRadioButton_ctr1,mRadioButton_ctr2,mRadioButton_ctr3;
    private RadioButton mRadioButton_mon0,mRadioButton_mon1,mRadioButton_mon2,mRadioButton_mon3;
    private RadioButton mRadioButton_sck0,mRadioButton_sck1;
    private RadioButton mRadioButton_acm0,mRadioButton_acm1,mRadioButton_acm2,mRadioButton_acm3;
    private RadioButton mRadioButton_ch1,mRadioButton_ch2;

    private LinearLayout lLayout1;

    private ImageButton btn01_min,btn01_1,btn01_2,btn01_3,btn01_4,btn01_max;
    private ImageButton btn02_min,btn02_1,btn02_2,btn02_3,btn02_4,btn02_max;
    private ImageButton btn03_min,btn03_1,btn03_2,btn03_3,btn03_4,btn03_max;
    private ImageButton btn04_min,btn04_1,btn04_2,btn04_3,btn04_4,btn04_max;
    private ImageButton btn08_min,btn08_1,btn08_2,btn08_3,btn08_4,btn08_max;
    private ImageButton btn09_min,btn09_1,btn09_2,btn09_3,btn09_4,btn09_max;
    private ImageButton btn0c_min,btn0c_1,btn0c_2,btn0c_3,btn0c_4,btn0c_max;
    private ImageButton btn0d_min,btn0d_1,btn0d_2,btn0d_3,btn0d_4,btn0d_max;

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
    private TextView TextCCVC;
    private TextView TextGDIF;
    private TextView TextCTR;
    private TextView TextINTM;

    private TextView TextVIEW;
    private TextView TextMODE;
    private TextView TextCSV;
    private TextView TextCENTER;
    private TextView TextPM;
    private TextView TextCHARTTEXT;

    /**
     * Status line. It shows the register-reading message, then the live readings from each tick,
     * or the auto-offset message with its growing row of dots.
     */
    private TextView mVo;
    private Context mContext;
    /**
     * Gate for every write handler: while it is false, the listeners return without sending
     * anything. onStart clears it, and setup sets it once the registers are loaded. setReg and the
     * "ao" branch clear it briefly while they set controls in code.
     */
    private boolean connect;
    /**
     * Register cache indexed as [channel][address]. Rows 0 to 2 match what hasChannel accepts, and
     * columns are register addresses 0x0 to 0xf. "e0", "e1" and "ao" notifications fill it, and
     * each edit updates it before its write is sent.
     */
    private int regdat[][];
    /**
     * The first digit is the channel and the second the block. An "e0" notification sets the ...0
     * flags and an "e1" notification the ...1 flags. They are written on the callback thread and
     * read by Initial's loop on its worker thread, which is why they are volatile.
     */
    private volatile boolean def10_ok;
    private volatile boolean def11_ok;
    private volatile boolean def20_ok;
    private volatile boolean def21_ok;
    /**
     * Name of the current CSV file, set by filesave and read by every tick that logs. It is
     * static, so a new instance keeps appending to the same file while pcsv stays true.
     */
    private static String save_file_name;
    /**
     * Static copies of the view, bar and CSV boxes. ViewInitial restores the boxes from them, so
     * the choices survive a new instance of the screen.
     */
    private static boolean pview;
    private static boolean pbar;
    private static boolean pcsv;

    private MainActivity main;

    /**
     * Stores the string under "Message". onViewCreated splits it at commas and needs at least two
     * parts: the device name first, then the Bluetooth address.
     */
    public static ctp1000Fragment newInstance(String str){
        ctp1000Fragment fragment = new ctp1000Fragment();

        Bundle bundle = new Bundle();
        bundle.putString("Message", str);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and makes the timers. The widgets other than mVo are looked up
        // later, in onStart, through the activity.
        Log.e("LorreRia_Tool","onCreateView(1000) start");

        View v = inflater.inflate(R.layout.main_1000, container, false);

        //TimerTaskクラスのインスタンス化
        mainTimer = new Timer();
        aofTimer = new Timer();

        // A new view starts with the full layout and the line chart until a box or setup changes
        // them.
        viewchartonly = false;
        mode_barchart = false;

        // mVo is taken from the inflated view. onViewCreated writes to it before onStart looks up
        // the other widgets.
        mVo = v.findViewById(R.id.vo);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LorreRia_Tool","初期値取得");
        // 初期値取得
        ViewInitial();
    }

    /**
     * Reads the four settings, restores the three boxes, clears the line plot and the averaging
     * window, then sets the size and typeface of every label, control, axis and legend. It uses
     * widgets that onStart looks up, so it must run after onStart.
     */
    public void ViewInitial()
    {
        speed = SettingsFragment.getSpeed(mContext);
        Log.i("LorreRia_Tool","speed:"+speed);
        fontsize = SettingsFragment.getFontsize(mContext);
        chart_limit = SettingsFragment.getPlotLimit(mContext);
        avg_limit = SettingsFragment.getAvg(mContext);

        font = Typeface.createFromAsset(getActivity().getAssets(),
                "mplus.ttf");
        // Restoring a box fires its listener only when its state actually changes. A saved bar
        // mode then rebuilds the bar chart and applies DispChange, and a saved CSV flag starts a
        // new file through filesave.
        mCheckBox_view.setChecked(pview);
        mCheckBox_mode.setChecked(pbar);
        mCheckBox_csv.setChecked(pcsv);

        // mX is the x position of the next plotted point. Resetting it restarts the line from 0,
        // so the old points go.
        mX = 0;
        // clearValues empties the line chart's data, so on the next tick updateGraph creates the
        // VO1, CM1, VO2 and CM2 sets again from index 0.
        mLineChart.clearValues();
        // The window starts empty, so AVG1 and AVG2 read 0 until avg_limit samples have been
        // summed and the next reply publishes them.
        avg1 = 0;
        avg2 = 0;
        avgcnt = 0;
        dispavg1 = 0;
        dispavg2 = 0;

        YAxis leftYAxis_Line = mLineChart.getAxisLeft();
        XAxis xAxis_Line = mLineChart.getXAxis();
        leftYAxis_Line.setTextSize(fontsize);
        leftYAxis_Line.setTypeface(font);
        xAxis_Line.setTextSize(fontsize);
        Legend lLine = mLineChart.getLegend();
        lLine.setXEntrySpace(fontsize);
        lLine.setTextSize(fontsize);
        lLine.setTypeface(font);

        YAxis leftYAxis_Bar = mBarChart.getAxisLeft();
        XAxis xAxis_Bar = mBarChart.getXAxis();
        xAxis_Bar.setTypeface(font);
        leftYAxis_Bar.setTextSize(fontsize);
        leftYAxis_Bar.setTypeface(font);
        xAxis_Bar.setTextSize(fontsize);
        Legend lBar = mBarChart.getLegend();
        lBar.setXEntrySpace(fontsize);
        lBar.setTextSize(fontsize);
        lBar.setTypeface(font);

        // Moves the line chart's viewport back to x 0 and keeps the vertical middle of what is
        // currently shown.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);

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
        mRadioButton_acm0.setTextSize(fontsize);
        mRadioButton_acm0.setTypeface(font);
        mRadioButton_acm1.setTextSize(fontsize);
        mRadioButton_acm1.setTypeface(font);
        mRadioButton_acm2.setTextSize(fontsize);
        mRadioButton_acm2.setTypeface(font);
        mRadioButton_acm3.setTextSize(fontsize);
        mRadioButton_acm3.setTypeface(font);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("LorreRia_Tool","onStart(1000) start");

        // Any polling or dot animation from an earlier start is stopped first. TimerStop and
        // AOFTimerStop each sleep briefly on the UI thread.
        TimerStop();
        AOFTimerStop();
        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        // With connect false, every control handler below does nothing until setup sets it again.
        connect = false;
        // A fresh cache and cleared block flags make Initial fetch every register block again once
        // discovery runs.
        regdat = new int[3][16];
        def10_ok = false;
        def11_ok = false;
        def20_ok = false;
        def21_ok = false;

        // Every widget is found through the activity, so the inflated layout must already be
        // attached when onStart runs.
        mRadioButton_ch1 = getActivity().findViewById(R.id.RadioButton_ch1);
        mRadioButton_ch2 = getActivity().findViewById(R.id.RadioButton_ch2);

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
        mRadioButton_mon0 = getActivity().findViewById(R.id.RadioButton_mon0);
        mRadioButton_mon1 = getActivity().findViewById(R.id.RadioButton_mon1);
        mRadioButton_mon2 = getActivity().findViewById(R.id.RadioButton_mon2);
        mRadioButton_mon3 = getActivity().findViewById(R.id.RadioButton_mon3);
        mRadioButton_sck0 = getActivity().findViewById(R.id.RadioButton_sck0);
        mRadioButton_sck1 = getActivity().findViewById(R.id.RadioButton_sck1);
        mRadioButton_acm0 = getActivity().findViewById(R.id.RadioButton_acm0);
        mRadioButton_acm1 = getActivity().findViewById(R.id.RadioButton_acm1);
        mRadioButton_acm2 = getActivity().findViewById(R.id.RadioButton_acm2);
        mRadioButton_acm3 = getActivity().findViewById(R.id.RadioButton_acm3);

        TextGC = getActivity().findViewById(R.id.textGC);
        TextGF = getActivity().findViewById(R.id.textGF);
        TextBC = getActivity().findViewById(R.id.textBC);
        TextBF = getActivity().findViewById(R.id.textBF);
        TextBTC = getActivity().findViewById(R.id.textBTC);
        TextMON = getActivity().findViewById(R.id.textMON);
        TextTF = getActivity().findViewById(R.id.textTF);
        TextCM = getActivity().findViewById(R.id.textCM);
        TextSCK = getActivity().findViewById(R.id.textSCK);
        TextACM = getActivity().findViewById(R.id.textACM);

        TextBIAS = getActivity().findViewById(R.id.textBIAS);
        TextINTM = getActivity().findViewById(R.id.textINTM);
        TextCCVC = getActivity().findViewById(R.id.textCCVC);
        TextGDIF = getActivity().findViewById(R.id.textGDIF);
        TextCTR = getActivity().findViewById(R.id.textCTR);

        TextVIEW = getActivity().findViewById(R.id.view_check);
        TextMODE = getActivity().findViewById(R.id.mode_check);
        TextCSV = getActivity().findViewById(R.id.csv_check);
        TextCENTER = getActivity().findViewById(R.id.textCENTER);
        TextPM = getActivity().findViewById(R.id.textPM);
        TextCHARTTEXT = getActivity().findViewById(R.id.textCHARTTEXT);

        // Both charts start hidden. initChart then shows the line chart until setup picks the mode
        // from pbar.
        mLineChart = getActivity().findViewById(R.id.chart);
        mLineChart.setVisibility(View.GONE);
        mBarChart = getActivity().findViewById(R.id.barchart);
        mBarChart.setVisibility(View.GONE);
        initChart();

        // Each spinner takes its items from an array resource, and the default selections are
        // positions in those arrays. DispChange parses the center and pm items as integers, and
        // the auto-offset button sends the first character of the selected aof item.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items, R.layout.spinner_item);
        mSpinner_aof = getActivity().findViewById(R.id.spinner);
        mSpinner_aof.setAdapter(adapter);
        mSpinner_aof.setSelection(8);

        ArrayAdapter<CharSequence> adapter_center = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items_center_1089, R.layout.spinner_item);
        mSpinner_center = getActivity().findViewById(R.id.spinner_center);
        mSpinner_center.setAdapter(adapter_center);
        mSpinner_center.setSelection(6);

        ArrayAdapter<CharSequence> adapter_pm = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items_pm_1089, R.layout.spinner_item);
        mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
        mSpinner_pm.setAdapter(adapter_pm);
        mSpinner_pm.setSelection(0);

        mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
        // Applies the y range from the center and pm spinners to the chart in use. Before setup,
        // connect is false and the click does nothing.
        mButton_chartchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {

                    DispChange();
                }
            }
        });

        mButton_aof = getActivity().findViewById(R.id.button_aof);
        mButton_aof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an auto-offset run on the current channel. Polling stops, the handler
                // waits 500 ms on the UI thread and sends "ao", then the dot timer shows progress.
                // The "ao" notification stops the timer and resumes polling.
                if(connect==true) {
                    String item = (String)(mSpinner_aof.getSelectedItem());
                    // Only the first character of the selected item is sent. For example, an item
                    // that begins with "3", with channel 2 selected, sends "ao 2 3 ".
                    item = item.substring(0,1);
                    TimerStop();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    Log.e("LorreRia_Tool","auto offset start");
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "ao "+ nowch +" " + item + " ");

                    AOFTimerStart();
                }
            }
        });

        TextReg01 = getActivity().findViewById(R.id.datReg01);
        // Tapping a register value sets it to 0x80 on screen, in regdat and on the device. The
        // other register texts below follow the same pattern.
        TextReg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg01.setText("80");
                    regdat[nowch][0x01] = 0x80;
                    // Polling stays stopped after this write. The "rr" branch of
                    // onCharacteristicChanged calls TimerStart and restarts it.
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 80 ");
                }
            }
        });
        TextReg02 = getActivity().findViewById(R.id.datReg02);
        TextReg02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg02.setText("80");
                    regdat[nowch][0x02] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 80 ");
                }
            }
        });
        TextReg03 = getActivity().findViewById(R.id.datReg03);
        TextReg03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg03.setText("80");
                    regdat[nowch][0x03] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 80 ");
                }
            }
        });
        TextReg04 = getActivity().findViewById(R.id.datReg04);
        TextReg04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg04.setText("80");
                    regdat[nowch][0x04] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 80 ");
                }
            }
        });
        TextReg08 = getActivity().findViewById(R.id.datReg08);
        TextReg08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg08.setText("80");
                    regdat[nowch][0x08] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 80 ");
                }
            }
        });
        TextReg09 = getActivity().findViewById(R.id.datReg09);
        TextReg09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg09.setText("80");
                    regdat[nowch][0x09] = 0x80;
                    // Register 9 also places a bar-chart limit line at its value times four, so
                    // the lines are redrawn here. For example, 0x80 = 128 puts the line at 512.
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 80 ");
                }
            }
        });
        TextReg0c = getActivity().findViewById(R.id.datReg0c);
        TextReg0c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg0c.setText("80");
                    regdat[nowch][0xc] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c 80 ");
                }
            }
        });
        TextReg0d = getActivity().findViewById(R.id.datReg0d);
        TextReg0d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    TextReg0d.setText("80");
                    regdat[nowch][0xd] = 0x80;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d 80 ");
                }
            }
        });

        mRadioGroup_ccvc = getActivity().findViewById(R.id.RadioGroup_ccvc);
        mRadioGroup_ccvc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is View.NO_ID when the group is cleared. The connect check suppresses
                // writes while setReg() is filling the UI.
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    // Clears bits 0-1 and 6 and keeps the others (0xbc = 1011 1100). It then adds
                    // the hex field value stored in the button's transition name. For example,
                    // reg 0x87 with button "2" gives 0x84 + 0x02 = 0x86.
                    int dat = (regdat[nowch][0] & 0xbc) + Integer.decode("0x"+str);
                    // Formats the value as two upper-case hex digits for the "rw" command, so 0x86
                    // becomes "86".
                    str = String.format("%02X", dat);
                    regdat[nowch][0] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "0 " + str + " ");
                }
            }
        });
        mRadioGroup_gdif = getActivity().findViewById(R.id.RadioGroup_gdif);
        mRadioGroup_gdif.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    // Mask 0xb3 clears bits 2-3 and 6. The transition name must therefore hold the
                    // value already shifted, such as "4", "8" or "C".
                    int dat = (regdat[nowch][0] & 0xb3) + Integer.decode("0x"+str);
                    str = String.format("%02X", dat);
                    regdat[nowch][0] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "0 " + str + " ");
                }
            }
        });
        mRadioGroup_ctr = getActivity().findViewById(R.id.RadioGroup_ctr);
        mRadioGroup_ctr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    // Mask 0x8f clears bits 4 to 6 and keeps the rest. setReg reads this field
                    // from bits 4 and 5, so the transition name must hold the shifted value. For
                    // example, register 0x87 with button "20" gives 0x87 + 0x20 = 0xA7.
                    int dat = (regdat[nowch][0] & 0x8f) + Integer.decode("0x"+str);
                    str = String.format("%02X", dat);
                    regdat[nowch][0] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "0 " + str + " ");
                }
            }
        });
        mRadioGroup_mon = getActivity().findViewById(R.id.RadioGroup_mon);
        mRadioGroup_mon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    TimerStop();
                    // The button's value replaces register 5 as a whole, so any bits outside the
                    // two that setReg shows are cleared. For example, button "2" writes 0x02.
                    int dat = Integer.decode("0x"+str);
                    regdat[nowch][0x05] = dat;
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "5 " + str + " ");
                }
            }
        });
        mRadioGroup_sck = getActivity().findViewById(R.id.RadioGroup_sck);
        mRadioGroup_sck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    TimerStop();
                    // The value replaces register 0xa as a whole. setReg shows only its bit 0.
                    int dat = Integer.decode("0x"+str);
                    regdat[nowch][0xa] = dat;
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "a " + str + " ");
                }
            }
        });
        mRadioGroup_acm = getActivity().findViewById(R.id.RadioGroup_acm);
        mRadioGroup_acm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if( (connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    String str = rb.getTransitionName();
                    TimerStop();
                    // The value replaces register 0xb as a whole. setReg shows only its bits 0 and
                    // 1.
                    int dat = Integer.decode("0x"+str);
                    regdat[nowch][0xb] = dat;
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "b " + str + " ");
                }
            }
        });

        mRadioGroup_chsel = getActivity().findViewById(R.id.RadioGroup_chsel);
        mRadioGroup_chsel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching channel reloads every control from that channel's regdat row while
                // polling is stopped. setReg keeps its own radio and box changes from sending
                // writes.
                if((connect==true) && (View.NO_ID != checkedId) ){
                    RadioButton rb = getActivity().findViewById(checkedId);
                    // The button's transition name is parsed as a decimal channel number. It
                    // becomes nowch, which is both the regdat row and the channel used in
                    // commands.
                    int ch = Integer.parseInt(rb.getTransitionName());
                    nowch = ch;
                    TimerStop();
                    setReg(ch);
                    TimerStart();
                }
            }
        });



        mCheckBox_sof = getActivity().findViewById(R.id.checkBox_sof);
        mCheckBox_sof.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( connect==true ) {
                    if (mCheckBox_sof.isChecked()) {
                        // Bit 7 of register 0 follows the box: OR 0x80 sets it and AND 0x7f clears
                        // it. For example, 0x26 becomes 0xA6 when checked and goes back to 0x26
                        // when unchecked.
                        int dat = regdat[nowch][0] | 0x80;
                        String str = String.format("%02X", dat);
                        regdat[nowch][0] = dat;
                        TimerStop();
                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "rw "+ nowch +" " + "0 " + str + " ");
                    } else {
                        int dat = regdat[nowch][0] & 0x7f;
                        String str = String.format("%02X", dat);
                        regdat[nowch][0] = dat;
                        TimerStop();
                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "rw "+ nowch +" " + "0 " + str + " ");
                    }
                }
            }
        });



        // view check
        lLayout1 = getActivity().findViewById(R.id.linearlayout1);
        mCheckBox_view = getActivity().findViewById(R.id.checkBox_view);
        mCheckBox_view.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The layout keeps its width and height and gets weight 0 when checked, 1
                // otherwise, which changes its share of the parent LinearLayout's spare space.
                // pview also makes each tick print both channels on one line.
                ViewGroup.LayoutParams param = lLayout1.getLayoutParams();
                float lf;
                if(mCheckBox_view.isChecked()){
                    lf = (float) 0.0;
                    viewchartonly = true;
                    pview = true;
                }else{
                    lf = (float) 1.0;
                    viewchartonly = false;
                    pview = false;
                }

                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(param.width, param.height, lf);
                lLayout1.setLayoutParams(param1);

            }
        });

        // bar or line
        mCheckBox_mode = getActivity().findViewById(R.id.checkBox_mode);
        mCheckBox_mode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the chosen chart and hides the other. DispChange then runs again, because
                // both init methods reset the y axis to 0-1200.
                if(mCheckBox_mode.isChecked()){
                    mode_barchart = true;
                    pbar = true;
                    initChart_bar();

                }else{
                    mode_barchart = false;
                    pbar = false;
                    initChart();
                }
                DispChange();
            }
        });
        // save data
        mCheckBox_csv = getActivity().findViewById(R.id.checkBox_csv);
        mCheckBox_csv.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking starts a new timestamped file with a header row, and each tick then
                // appends a row while pcsv is true. Unchecking only stops the rows; save_file_name
                // keeps the old name.
                if(mCheckBox_csv.isChecked()){
                    pcsv = true;
                    filesave();
                }else{
                    pcsv = false;
                }
            }
        });

        // reg01
        btn01_min = getActivity().findViewById(R.id.reg01_min);
        // Each register row has six buttons: min, -16, -1, +1, +16 and max. Min writes 0, which
        // the command spells as "0" while the text shows "00".
        btn01_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    String str = "00";
                    TextReg01.setText(str);
                    regdat[nowch][1] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 0 ");
                }
            }
        });
        btn01_1 = getActivity().findViewById(R.id.reg01_00);
        btn01_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    String str;
                    // Starts from the value in the text, read as hex, not from regdat. It clamps
                    // at 0: "0a" is 10, 10 - 16 = -6, so 0 is shown and sent as "00".
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg01.setText(str);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 " + str + " ");
                }
            }
        });
        btn01_2 = getActivity().findViewById(R.id.reg01_01);
        btn01_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    // Steps down by one and clamps at 0, so "00" stays 0 and the write resends
                    // "00".
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg01.setText(str);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 " + str + " ");
                }
            }
        });
        btn01_3 = getActivity().findViewById(R.id.reg01_02);
        btn01_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    // Steps up by one and clamps at 255, so "ff" + 1 = 256 is sent as "ff".
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg01.setText(str);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 " + str + " ");
                }
            }
        });
        btn01_4 = getActivity().findViewById(R.id.reg01_03);
        btn01_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16);
                    // Steps up by 16 and clamps at 255: "f8" is 248, 248 + 16 = 264, so "ff" is
                    // sent.
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg01.setText(str);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 " + str + " ");
                }
            }
        });
        btn01_max = getActivity().findViewById(R.id.reg01_max);
        btn01_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    // Max writes 255 in the same two lower-case digits that the step buttons parse
                    // back.
                    String str = "ff";
                    TextReg01.setText(str);
                    regdat[nowch][1] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "1 " + str + " ");
                }
            }
        });

        // reg02
        btn02_min = getActivity().findViewById(R.id.reg02_min);
        // Register 2 has the same six buttons as register 1. Each one updates the text and regdat
        // for nowch, stops polling and sends "rw nowch 2 value ".
        btn02_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg02.setText(str);
                    regdat[nowch][2] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 0 ");
                }
            }
        });
        btn02_1 = getActivity().findViewById(R.id.reg02_00);
        btn02_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    // The text is the only source of the current value for a step, so it must hold
                    // the two hex digits that setReg, the "ao" branch or these handlers put there.
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg02.setText(str);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 " + str + " ");
                }
            }
        });
        btn02_2 = getActivity().findViewById(R.id.reg02_01);
        btn02_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg02.setText(str);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 " + str + " ");
                }
            }
        });
        btn02_3 = getActivity().findViewById(R.id.reg02_02);
        btn02_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg02.setText(str);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 " + str + " ");
                }
            }
        });
        btn02_4 = getActivity().findViewById(R.id.reg02_03);
        btn02_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg02.setText(str);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 " + str + " ");
                }
            }
        });
        btn02_max = getActivity().findViewById(R.id.reg02_max);
        btn02_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg02.setText(str);
                    regdat[nowch][2] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "2 " + str + " ");
                }
            }
        });

        // reg03
        btn03_min = getActivity().findViewById(R.id.reg03_min);
        // Register 3 uses the same six-button pattern. The "ao" branch may also change its text
        // when an auto-offset finishes.
        btn03_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg03.setText(str);
                    regdat[nowch][3] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 0 ");
                }
            }
        });
        btn03_1 = getActivity().findViewById(R.id.reg03_00);
        btn03_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg03.setText(str);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 " + str + " ");
                }
            }
        });
        btn03_2 = getActivity().findViewById(R.id.reg03_01);
        btn03_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg03.setText(str);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 " + str + " ");
                }
            }
        });
        btn03_3 = getActivity().findViewById(R.id.reg03_02);
        btn03_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg03.setText(str);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 " + str + " ");
                }
            }
        });
        btn03_4 = getActivity().findViewById(R.id.reg03_03);
        btn03_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg03.setText(str);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 " + str + " ");
                }
            }
        });
        btn03_max = getActivity().findViewById(R.id.reg03_max);
        btn03_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg03.setText(str);
                    regdat[nowch][3] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "3 " + str + " ");
                }
            }
        });

        // reg04
        btn04_min = getActivity().findViewById(R.id.reg04_min);
        // Register 4 uses the same six-button pattern, clamped to 00-ff, and writes "rw nowch 4
        // value ".
        btn04_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg04.setText(str);
                    regdat[nowch][4] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 0 ");
                }
            }
        });
        btn04_1 = getActivity().findViewById(R.id.reg04_00);
        btn04_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg04.setText(str);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 " + str + " ");
                }
            }
        });
        btn04_2 = getActivity().findViewById(R.id.reg04_01);
        btn04_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg04.setText(str);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 " + str + " ");
                }
            }
        });
        btn04_3 = getActivity().findViewById(R.id.reg04_02);
        btn04_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg04.setText(str);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 " + str + " ");
                }
            }
        });
        btn04_4 = getActivity().findViewById(R.id.reg04_03);
        btn04_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg04.setText(str);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 " + str + " ");
                }
            }
        });
        btn04_max = getActivity().findViewById(R.id.reg04_max);
        btn04_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg04.setText(str);
                    regdat[nowch][4] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "4 " + str + " ");
                }
            }
        });

        // reg08
        btn08_min = getActivity().findViewById(R.id.reg08_min);
        // Register 8 uses the same pattern. Its cache value comes from the last two hex digits of
        // an "e0" block.
        btn08_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg08.setText(str);
                    regdat[nowch][8] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 0 ");
                }
            }
        });
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg08.setText(str);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 " + str + " ");
                }
            }
        });
        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg08.setText(str);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 " + str + " ");
                }
            }
        });
        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg08.setText(str);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 " + str + " ");
                }
            }
        });
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg08.setText(str);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 " + str + " ");
                }
            }
        });
        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg08.setText(str);
                    regdat[nowch][8] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "8 " + str + " ");
                }
            }
        });

        // reg09
        btn09_min = getActivity().findViewById(R.id.reg09_min);
        // Register 9 uses the same pattern, but each button also redraws the bar-chart limit lines
        // from the updated regdat.
        btn09_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg09.setText(str);
                    regdat[nowch][9] = 0;
                    // changeLimitLine reads register 9 of both channel rows in regdat, not only
                    // nowch. That is why regdat is updated before it is called.
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 0 ");
                }
            }
        });
        btn09_1 = getActivity().findViewById(R.id.reg09_00);
        btn09_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg09.setText(str);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 " + str + " ");
                }
            }
        });
        btn09_2 = getActivity().findViewById(R.id.reg09_01);
        btn09_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg09.setText(str);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 " + str + " ");
                }
            }
        });
        btn09_3 = getActivity().findViewById(R.id.reg09_02);
        btn09_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg09.setText(str);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 " + str + " ");
                }
            }
        });
        btn09_4 = getActivity().findViewById(R.id.reg09_03);
        btn09_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg09.setText(str);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 " + str + " ");
                }
            }
        });
        btn09_max = getActivity().findViewById(R.id.reg09_max);
        btn09_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg09.setText(str);
                    regdat[nowch][9] = 255;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "9 " + str + " ");
                }
            }
        });

        // reg0c
        btn0c_min = getActivity().findViewById(R.id.reg0c_min);
        // Register 0xc uses the same pattern. The command names the register with the single hex
        // digit "c".
        btn0c_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c 0 ");
                }
            }
        });
        btn0c_1 = getActivity().findViewById(R.id.reg0c_00);
        btn0c_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c " + str + " ");
                }
            }
        });
        btn0c_2 = getActivity().findViewById(R.id.reg0c_01);
        btn0c_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c " + str + " ");
                }
            }
        });
        btn0c_3 = getActivity().findViewById(R.id.reg0c_02);
        btn0c_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c " + str + " ");
                }
            }
        });
        btn0c_4 = getActivity().findViewById(R.id.reg0c_03);
        btn0c_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c " + str + " ");
                }
            }
        });
        btn0c_max = getActivity().findViewById(R.id.reg0c_max);
        btn0c_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg0c.setText(str);
                    regdat[nowch][0xc] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "c " + str + " ");
                }
            }
        });

        // reg0d
        btn0d_min = getActivity().findViewById(R.id.reg0d_min);
        // Register 0xd uses the same pattern, with "d" as the register digit in the command.
        btn0d_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "00";
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = 0;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d 0 ");
                }
            }
        });
        btn0d_1 = getActivity().findViewById(R.id.reg0d_00);
        btn0d_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat -= 16;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d " + str + " ");
                }
            }
        });
        btn0d_2 = getActivity().findViewById(R.id.reg0d_01);
        btn0d_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat--;
                    if (dat > 0) {
                        str = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        str = String.format("%02x", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d " + str + " ");
                }
            }
        });
        btn0d_3 = getActivity().findViewById(R.id.reg0d_02);
        btn0d_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat++;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d " + str + " ");
                }
            }
        });
        btn0d_4 = getActivity().findViewById(R.id.reg0d_03);
        btn0d_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str;
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16);
                    dat += 16;
                    if (dat < 256) {
                        str = String.format("%02x", dat);
                    } else {
                        str = "ff";
                        dat = 255;
                    }
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = dat;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d " + str + " ");
                }
            }
        });
        btn0d_max = getActivity().findViewById(R.id.reg0d_max);
        btn0d_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect==true) {
                    String str = "ff";
                    TextReg0d.setText(str);
                    regdat[nowch][0xd] = 255;
                    TimerStop();
                    writeCharacteristic(
                            MainActivity.UUID_SERVICE_PRIVATE,
                            MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                            "rw "+ nowch +" " + "d " + str + " ");
                }
            }
        });

        // Runs only after the boxes and spinners exist, because restoring the boxes fires
        // listeners that use the charts and the spinners.
        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial reloads the cache cleared
        // above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }

    // CSVファイル生成
    public void filesave(){

        // Builds a new file name from the current time with the pattern yyyy-MM-dd-HH-mm-ss plus
        // ".csv", creates the Download folder under external storage if it is missing, and writes
        // the header row.
        Date d = new Date();

        SimpleDateFormat d1 = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss" );

        save_file_name = d1.format(d) + ".csv";
        // The header always names both channel columns, even on a one-channel device that logs
        // only Ch1.
        String strdata = "Day,Time,Ch1,Ch2,\r\n";
        String mydirName = "Download";

        // SDカードフォルダを取得
        File myDir = new File(Environment.getExternalStorageDirectory(),mydirName);

        // 同じ名前のフォルダがすでに存在しているか確認し、
        // 無いときはフォルダ作成
        if(!myDir.exists()){
            // If the folder cannot be made, the write below fails as well, and writeTextToFileSD
            // then turns CSV logging off.
            myDir.mkdirs();
        }

        // The header is appended like any other row. Because the name is new, it becomes the
        // file's first line.
        writeTextToFileSD(mydirName, save_file_name, strdata);

    }

    // ファイルの書き込み
    public void writeTextToFileSD(String dirName, String fileName, String text){
        // 保存ファイルオブジェクトのインスタンス
        File saveFile;

        // SDカードフォルダを取得
        File myDir = new File(Environment.getExternalStorageDirectory(),dirName);

        // The target is save_file_name inside dirName. Opening it in append mode creates the file
        // on the first call and adds to its end afterwards.
        saveFile = new File(myDir, save_file_name);

        // Every call opens, writes and closes the file, so each row is written and the file closed
        // before the call returns.
        try (FileOutputStream outputStream = new FileOutputStream(saveFile,true)) {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off, and its box shows it.
            pcsv = false;
            mCheckBox_csv.setChecked(false);
        }
    }

    /**
     * Replaces the contents of the file at the given path with the text. An I/O error is only
     * printed.
     */
    public void writeTextToFile(String fileName, String text){
        try (FileOutputStream fos = new FileOutputStream( new File( fileName ) )) {
            fos.write(text.getBytes());
        }catch( IOException e ){
            e.printStackTrace();
        }
    }

    /**
     * Same as writeTextToFile, but adds the text to the end of the file and creates the file if
     * needed.
     */
    public void appendTextToFile(String fileName, String text){
        try (FileOutputStream fos = new FileOutputStream( new File( fileName ), true )) {
            fos.write(text.getBytes());
        }catch( IOException e ){
            e.printStackTrace();
        }
    }

    /**
     * Sets the y range of the chart in use to center ± pm from the spinners, clamped to 0-1200.
     * For example, center 600 with pm 200 gives 400-800, and center 100 with pm 300 gives 0-400.
     */
    public void DispChange() {

        YAxis leftYAxis;

        String center = (String)(mSpinner_center.getSelectedItem());
        String pm = (String)(mSpinner_pm.getSelectedItem());

        // Both spinner items must be integer strings, because they are parsed here.
        int max = Integer.parseInt(center) + Integer.parseInt(pm);
        if(max > 1200){max = 1200;}
        int min = Integer.parseInt(center) - Integer.parseInt(pm);
        if(min < 0) {min = 0;}

        // Only the chart in use gets the range. Switching chart type calls DispChange again for
        // the other one.
        if(mode_barchart){
            leftYAxis = mBarChart.getAxisLeft();
        }else{
            leftYAxis = mLineChart.getAxisLeft();
        }

        leftYAxis.setAxisMaximum(max);
        leftYAxis.setAxisMinimum(min);

    }

    /**
     * Fragment標準のライフサイクル
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // このタイミングならViewを操作OK
        super.onViewCreated(view, savedInstanceState);

        Log.e("LorreRia_Tool","onViewCreated(1000)");

        // fragment再作成(画面回転やアクティビティ<->fragment間の遷移等)をまたいで、
        // Fragmentインスタンスを保持
        setRetainInstance(true);

        // With no arguments the address stays empty and connect returns at once.
        Bundle args = getArguments();
        if(null != args){
            // Index 0 becomes the device name and index 1 the Bluetooth address that connect uses.
            String[] dat = (args.getString("Message")).split(",", 0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            // The status line shows the register-reading message until the first tick after setup
            // replaces it.
            mVo.setText(R.string.mVo_regread);
        }

        // Connecting here, before onStart, means GATT callbacks can start at once. They touch the
        // controls only through setup, which waits for Initial to finish.
        connect();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the settings reads, the spinner adapters and connectGatt.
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
     * connect
     *  接続処理
     */
    private void connect() {
        Log.e("LorreRia_Tool","connect(1000)");

        // An empty address means no device was passed in, so nothing connects.
        if(mDeviceAddress.equals("")) {
            Log.e("LorreRia_Tool", "DeviceAddressが空の場合は処理しない");
            return;
        }
        // Because the instance is retained, the link outlives a view rebuild. This check stops
        // onViewCreated from opening a second link.
        if(null != mBluetoothGatt) {
            Log.e("LorreRia_Tool", "mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }

        Log.e("LorreRia_Tool","再接続");
        // Gets a device object for the stored address from the default adapter.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        // autoConnect false asks for a direct connection. The outcome arrives in
        // mGattcallback.onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    /**
     * disconnect
     *  切断処理
     */
    private void disconnect() {
        // Returns when the link is already closed. Setting mBluetoothGatt to null afterwards also
        // ends Initial's loop and makes setup return without touching the controls.
        if(null == mBluetoothGatt) {
            return;
        }

        // close releases the GATT client at once, without waiting for a disconnect callback.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * GATTクライアントのコールバック
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        /**
         * onConnectionStateChange
         *
         * @param gatt
         * @param status
         * @param newState
         * Bluetooth GATTサーバーが接続したか切断したかを通知します。
         *  ※接続断の状態の取得は newState で取得します。
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status is ignored, except a link lost out of range: it reports an
            // error status with STATE_DISCONNECTED and is connected again below.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("LorreRia_Tool","BluetoothGatt.GATT_SUCCESS");
                return;
            }else if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("LorreRia_Tool","BluetoothProfile.STATE_CONNECTED");
                // The result of discovery arrives in onServicesDiscovered, which starts the
                // register load.
                mBluetoothGatt.discoverServices();
                return;
            }else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                Log.e("LorreRia_Tool","BluetoothProfile.STATE_DISCONNECTED");
                // Reconnects on the same client after a drop. On success the CONNECTED branch runs
                // discovery again, and with it Initial and setup.
                mBluetoothGatt.connect();

                return;
            }
        }

        /**
         * onServicesDiscovered
         *
         * @param gatt
         * @param status
         * BLEデバイスのGATTサービスが検索されたかを通知します。
         *  ※GATTサービスの状態の取得は status で取得します。
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery starts the register load.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // Walks every discovered service and skips null entries. The load starts for the one
            // whose UUID matches the private service.
            List<BluetoothGattService> serviceList = gatt.getServices();
            for (BluetoothGattService service : serviceList) {
                if (service == null) {
                    continue;
                }
                if (service.getUuid() == null) {
                    continue;
                }
                // After a reconnect the block flags may all still be set. Initial then sends
                // nothing, ends after one pass of about 400 ms, and setup reruns from the cached
                // registers.
                if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {

                    final Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is set up once the screen has been left and its link closed.
                            if (mBluetoothGatt == null) {
                                return;
                            }

                            // Two channels unless register 0xf of channel 2, from its "e1" block,
                            // reads 255. In that case the ch2 button is disabled and only channel
                            // 1 is drawn, shown and logged.
                            chcnt = 2;
                            // On the first load connect is still false, so checking ch1 sends
                            // nothing through the channel listener. nowch and setReg are set just
                            // below in every case.
                            mRadioButton_ch1.setChecked(true);
                            if (regdat[2][0xf] == 255) {
                                mRadioButton_ch2.setEnabled(false);
                                chcnt = 1;
                            }
                            // Channel 1 is always the channel shown first after setup.
                            nowch = 1;
                            setReg(nowch);
                            // The chart mode comes from the static pbar, so a bar choice survives
                            // a new instance.
                            if (pbar) {
                                mode_barchart = true;
                                initChart_bar();
                            } else {
                                mode_barchart = false;
                                initChart();
                            }

                            // Both chart inits reset the y axis to 0-1200, so the spinner range is
                            // applied again afterwards.
                            DispChange();

                            // From here on the control handlers send writes, and polling starts
                            // with an immediate first tick.
                            connect = true;
                            TimerStart();

                        }
                    };
                    // Initial waits until all four register replies have arrived, so it runs on a
                    // thread of its own and not on the UI thread.
                    final Activity activity = getActivity();
                    // The worker thread posts setup through the activity it captured, so setup
                    // runs on the UI thread once Initial returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Every reply handled in onCharacteristicChanged comes as a PRIVATE1
                            // notification, so notifications are enabled before the first "def"
                            // request goes out.
                            setCharacteristicNotification(
                                    MainActivity.UUID_SERVICE_PRIVATE,
                                    MainActivity.UUID_CHARACTERISTIC_PRIVATE1,
                                    true);

                            // Returns only when all register blocks have been received. setReg,
                            // in setup, reads regdat, so setup runs after it, on the UI thread.
                            Initial();
                            activity.runOnUiThread(setup);
                        }
                    }).start();
                }
            }
        }

        /**
         * onCharacteristicRead
         *
         * @param gatt
         * @param characteristic
         * @param status
         * Read 結果を通知します。
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                characteristic.getStringValue(0);

                return;
            } else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                characteristic.getStringValue(0);

                return;
            }
        }

        /**
         * onCharacteristicChanged
         *
         * @param gatt
         * @param characteristic
         * Notify を通知します。
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            // Replies are comma-separated text whose first field names the kind: "d" readings,
            // "e0" and "e1" register blocks, "ao" auto-offset results, and "rr". This runs on a
            // Binder thread, so "d", "e0" and "e1" write shared fields directly while UI changes
            // are posted.
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {

                String strChara =characteristic.getStringValue(0);

                // Split with limit 0, so trailing empty fields are dropped and the length checks
                // below count only the fields that are present.
                String[] dat = strChara.split(",", 0);

                Log.i("LorreRia_Tool","["+strChara+"]");

                if (dat[0].equals("d")) {

                    // A "d" reply needs four hex fields after the tag: reading 1, CM 1, reading 2
                    // and CM 2. For example, "d,1f4,200,c8,190" gives 500, 512, 200 and 400.
                    if (dat.length < 5) {
                        return;
                    }
                    // These values are drawn by the next tick. Replies that arrive between ticks
                    // simply overwrite each other.
                    addat1 = (int) Long.parseLong(dat[1], 16);
                    cm1 = (int) Long.parseLong(dat[2], 16);
                    addat2 = (int) Long.parseLong(dat[3], 16);
                    cm2 = (int) Long.parseLong(dat[4], 16);

                    // The first avg_limit samples are summed. The next reply publishes sum /
                    // avg_limit by integer division and resets the window without adding its own
                    // sample. For example, with avg_limit 4 and readings 10, 20, 30 and 41, the
                    // fifth reply sets dispavg1 to 101 / 4 = 25.
                    if(avgcnt < avg_limit){
                        avg1 = avg1 + addat1;
                        avg2 = avg2 + addat2;
                        avgcnt++;
                    }else{
                        dispavg1 = avg1/avg_limit;
                        dispavg2 = avg2/avg_limit;
                        avgcnt = 0;
                        avg1 = 0;
                        avg2 = 0;
                    }


                } else if (dat[0].equals("e0")) {
                    Log.i("LorreRia_Tool",strChara);
                    // An "e0" reply carries a hex channel and at least 14 hex digits: seven bytes
                    // for registers 0-5 and then register 8. For example, "0123456789abcd" gives
                    // reg0 0x01, reg1 0x23, reg2 0x45, reg3 0x67, reg4 0x89, reg5 0xab and reg8
                    // 0xcd.
                    if (dat.length < 3 || dat[2].length() < 14) {
                        return;
                    }
                    int ch = (int) Long.parseLong(dat[1], 16);
                    // Channels outside the regdat rows are dropped. Channel 0 passes the check and
                    // is stored, but sets no flag.
                    if (!hasChannel(ch)) {
                        return;
                    }
                    regdat[ch][0] =  (int) Long.parseLong(dat[2].substring(0,2), 16);
                    regdat[ch][1] =  (int) Long.parseLong(dat[2].substring(2,4), 16);
                    regdat[ch][2] =  (int) Long.parseLong(dat[2].substring(4,6), 16);
                    regdat[ch][3] =  (int) Long.parseLong(dat[2].substring(6,8), 16);
                    regdat[ch][4] =  (int) Long.parseLong(dat[2].substring(8,10), 16);
                    regdat[ch][5] =  (int) Long.parseLong(dat[2].substring(10,12), 16);
                    regdat[ch][8] =  (int) Long.parseLong(dat[2].substring(12,14), 16);

                    // Setting the flag lets Initial stop re-sending "def 1 0" or "def 2 0" on its
                    // next pass.
                    if(ch == 1){
                        def10_ok = true;
                    }else if(ch == 2){
                        def20_ok = true;
                    }

                }else if (dat[0].equals("e1")) {
                    Log.i("LorreRia_Tool",strChara);
                    // An "e1" reply carries at least 12 hex digits, for registers 9, 0xa, 0xb,
                    // 0xc, 0xd and 0xf in that order.
                    if (dat.length < 3 || dat[2].length() < 12) {
                        return;
                    }
                    int ch = (int) Long.parseLong(dat[1], 16);
                    if (!hasChannel(ch)) {
                        return;
                    }
                    regdat[ch][9] =  (int) Long.parseLong(dat[2].substring(0,2), 16);
                    regdat[ch][0xa] =  (int) Long.parseLong(dat[2].substring(2,4), 16);
                    regdat[ch][0xb] =  (int) Long.parseLong(dat[2].substring(4,6), 16);
                    regdat[ch][0xc] =  (int) Long.parseLong(dat[2].substring(6,8), 16);
                    regdat[ch][0xd] =  (int) Long.parseLong(dat[2].substring(8,10), 16);
                    regdat[ch][0xf] =  (int) Long.parseLong(dat[2].substring(10,12), 16);

                    if(ch == 1){
                        // The CM value follows register 9 times four until the next "d" reply
                        // overwrites it. For example, 0x64 = 100 gives 400.
                        cm1 = regdat[ch][9]*4;
                        def11_ok = true;
                    }else if(ch == 2){
                        cm2 = regdat[ch][9]*4;
                        def21_ok = true;
                    }

                }else if(dat[0].equals("ao")){
                    Log.e("LorreRia_Tool", strChara);

                    // An "ao" reply needs the channel and new hex values for registers 0, 2 and 3.
                    // A channel outside the regdat rows ends the branch before anything is
                    // changed.
                    if (dat.length < 5 || !hasChannel((int) Long.parseLong(dat[1], 16))) {
                        return;
                    }

                    // The dot animation stops at once on this callback thread. The cache and
                    // controls are then updated on the UI thread.
                    AOFTimerStop();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int ch = (int) Long.parseLong(dat[1], 16);
                            // The same channel that was checked above is parsed again inside the
                            // UI runnable.
                            regdat[ch][0] =  (int) Long.parseLong(dat[2], 16);
                            regdat[ch][2] =  (int) Long.parseLong(dat[3], 16);
                            regdat[ch][3] =  (int) Long.parseLong(dat[4], 16);

                            // With connect cleared, the box and texts set below send no writes
                            // back to the device.
                            connect = false;

                            // The sof box follows bit 7 of the new register 0, for example checked
                            // for 0xA6.
                            switch((regdat[ch][0]>>7)&1){
                                case 0:
                                    mCheckBox_sof.setChecked(false);
                                    break;
                                case 1:
                                    mCheckBox_sof.setChecked(true);
                                    break;
                                default:
                                    break;
                            }

                            // Registers 2 and 3 are shown in the lower-case two-digit form that
                            // the step buttons parse.
                            String str = String.format("%02x",regdat[ch][2]);
                            TextReg02.setText(str);
                            str = String.format("%02x",regdat[ch][3]);
                            TextReg03.setText(str);

                            connect = true;
                            Log.e("LorreRia_Tool", "connect = true");
                            // Polling was stopped when the auto-offset button sent "ao", and it
                            // restarts here.
                            TimerStart();
                            Log.e("LorreRia_Tool", "TimerStart");

                        }
                    });

                }else if(dat[0].equals("rr")){
                    // An "rr" reply restarts polling that a register write stopped. If a task is
                    // already scheduled, TimerStart does nothing.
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

        /**
         * onCharacteristicWrite
         *
         * @param gatt
         * @param characteristic
         * @param status
         * Write の結果を通知します。
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                return;
            }
        }
    };


    /**
     * Characteristic操作
     *
     * @param uuid_service
     * @param uuid_characteristic
     * Characteristic Read
     */
    public void readCharacteristic(UUID uuid_service, UUID uuid_characteristic) {
        // Returns when the link is closed. Otherwise the read is asynchronous and its result comes
        // to onCharacteristicRead.
        if(null == mBluetoothGatt) {
            return;
        }
        // getService returns null when the device lacks that service, so the service and the
        // characteristic must both exist.
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService( uuid_service ).getCharacteristic( uuid_characteristic );
        mBluetoothGatt.readCharacteristic(blechar);
    }

    /**
     * Characteristic操作
     *
     * @param uuid_service
     * @param uuid_characteristic
     * @param enable
     * Characteristic Notification Enable
     */
    public void setCharacteristicNotification(UUID uuid_service, UUID uuid_characteristic, boolean enable) {
        if(null == mBluetoothGatt) {
            return;
        }
        // The service and the characteristic must exist on the connected device before this
        // lookup.
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService( uuid_service ).getCharacteristic( uuid_characteristic );
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        // The characteristic must carry the UUID_NOTIFY descriptor. Writing it asks the device to
        // send notifications, while the local call above routes them to onCharacteristicChanged.
        BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The descriptor write is asynchronous and completes after this method returns.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Characteristic操作
     *
     * @param uuid_service
     * @param uuid_characteristic
     * @param string
     * Characteristic Write
     */
    public void writeCharacteristic(UUID uuid_service, UUID uuid_characteristic, String string) {
        // Returns without sending once the link is closed. The callers are the UI thread and the
        // polling Timer thread, through MainTimerTask.
        if(null == mBluetoothGatt) {
            return;
        }

        // Commands are plain text ending in a space, such as "rw 1 9 80 " or "adc ".
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService( uuid_service ).getCharacteristic( uuid_characteristic );
        blechar.setValue(string);
        // The write is queued asynchronously, and its status comes to onCharacteristicWrite.
        mBluetoothGatt.writeCharacteristic(blechar);
    }

    /**
     * True for 0, 1 and 2, the rows of regdat, so a reply naming channel 3 is ignored.
     */
    private boolean hasChannel(int ch) {
        return ch >= 0 && ch < regdat.length;
    }

    /**
     * Schedules a new task only when none is scheduled. It is synchronized with TimerStop, so a
     * start from the callback thread and a stop from the UI thread cannot interleave.
     */
    public synchronized void TimerStart() {
        if(mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            // The first tick runs at once (delay 0), then one tick runs every speed milliseconds
            // on mainTimer's thread.
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }

    /**
     * Cancels the task and clears the field, then sleeps 200 ms on the caller's thread even when
     * nothing was scheduled.
     */
    public synchronized void TimerStop() {
        if(mainTimerTask != null) {
            // cancel stops future ticks but lets a tick that is already running finish.
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {
            Thread.sleep(200);
        }catch (InterruptedException e){

        }
    }

    /**
     * Starts the dot animation only when none is scheduled. The first tick runs at once, then one
     * runs every 1000 ms.
     */
    public void AOFTimerStart() {
        if(aofTimerTask == null) {
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }

    /**
     * Stops the dot animation and then sleeps 100 ms on the caller's thread. For the "ao" reply
     * that is the callback thread.
     */
    public void AOFTimerStop() {
        if(aofTimerTask != null) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try{
            Thread.sleep(100);
        }catch (InterruptedException e){

        }
    }

    // 全chのレジスタ初期値を受信するまで def コマンドを送信し続ける
    public void Initial() {
        // Keeps sending the "def" requests until all four halves of the register dump have come
        // back. Each request is re-sent about every 100 ms while its flag is still false. The
        // flags are set only by the "e0"/"e1" notification branches. The loop has no retry limit,
        // so it only ends once all four replies have arrived, or once the screen is left and
        // disconnect has closed the link.
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();
        // One pass sends up to four requests 100 ms apart and takes about 400 ms. A request is
        // posted only while its flag is still false.
        do{
            if(!def10_ok) {
                Log.i("LorreRia_Tool", "def 1 0");
                // Posted to the UI thread, so these writes come from the same thread as the
                // control handlers.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "def 1 0 ");

                    }
                });
            }

            try {
                Thread.sleep(100);
            }catch (InterruptedException e){

            }

            // def11_ok is set by an "e1" reply for channel 1, which also fills register 9 and sets
            // cm1.
            if(!def11_ok) {
                Log.i("LorreRia_Tool", "def 1 1");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "def 1 1 ");

                    }
                });
            }

            try {
                Thread.sleep(100);
            }catch (InterruptedException e){

            }

            // def20_ok and def21_ok come from "e0" and "e1" replies for channel 2. The loop
            // condition needs them as well as channel 1's. Setup reads channel 2's register 0xf
            // from this block.
            if(!def20_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "def 2 0 ");

                    }
                });
            }
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){

            }
            // Last request of the pass. The sleep after it paces the next pass.
            if(!def21_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        writeCharacteristic(
                                MainActivity.UUID_SERVICE_PRIVATE,
                                MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                                "def 2 1 ");

                    }
                });
            }
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){

            }
        } while(!(def10_ok && def11_ok && def20_ok && def21_ok) && mBluetoothGatt != null);
    }

    // レジスタ表示
    public void setReg(int ch) {

        // connect stays false while the controls are set, so every radio and box listener that
        // check() or setChecked() fires returns without a write.
        connect = false;
        // Register 0 packs four fields: bits 0-1 ccvc, bits 2-3 gdif, bits 4-5 ctr and bit 7 sof.
        // For example, 0xA6 = 1010 0110 selects ccvc2, gdif1 and ctr2 and checks sof.
        int reg = regdat[ch][0];

        switch(reg>>0&3){
            case 0:
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc0);
                break;
            case 1:
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc1);
                break;
            case 2:
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc2);
                break;
            case 3:
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc3);
                break;
            default:
                break;
        }
        // Shifting right by 2 and masking with 3 isolates bits 2-3. The gdif handler writes the
        // same bits back.
        switch(reg>>2&3){
            case 0:
                mRadioGroup_gdif.check(R.id.RadioButton_gdif0);
                break;
            case 1:
                mRadioGroup_gdif.check(R.id.RadioButton_gdif1);
                break;
            case 2:
                mRadioGroup_gdif.check(R.id.RadioButton_gdif2);
                break;
            case 3:
                mRadioGroup_gdif.check(R.id.RadioButton_gdif3);
                break;
            default:
                break;
        }
        // Bits 4-5 of register 0 pick the ctr button. The ctr handler writes them back with mask
        // 0x8f.
        switch(reg>>4&3){
            case 0:
                mRadioGroup_ctr.check(R.id.RadioButton_ctr0);
                break;
            case 1:
                mRadioGroup_ctr.check(R.id.RadioButton_ctr1);
                break;
            case 2:
                mRadioGroup_ctr.check(R.id.RadioButton_ctr2);
                break;
            case 3:
                mRadioGroup_ctr.check(R.id.RadioButton_ctr3);
                break;
            default:
                break;
        }
        // Bit 7 drives the sof box, which the sof handler sets with 0x80 and clears with 0x7f.
        switch(reg>>7&1){
            case 0:
                mCheckBox_sof.setChecked(false);
                break;
            case 1:
                mCheckBox_sof.setChecked(true);
                break;
            default:
                break;
        }

        String str;
        // Value registers are shown as two lower-case hex digits, the form the step buttons parse
        // back.
        str = String.format("%02x",regdat[ch][1]);
        TextReg01.setText(str);
        str = String.format("%02x",regdat[ch][2]);
        TextReg02.setText(str);
        str = String.format("%02x",regdat[ch][3]);
        TextReg03.setText(str);
        str = String.format("%02x",regdat[ch][4]);
        TextReg04.setText(str);

        // Only bits 0-1 of register 5 choose a mon button.
        switch(regdat[ch][5]>>0&3){
            case 0:
                mRadioGroup_mon.check(R.id.RadioButton_mon0);
                break;
            case 1:
                mRadioGroup_mon.check(R.id.RadioButton_mon1);
                break;
            case 2:
                mRadioGroup_mon.check(R.id.RadioButton_mon2);
                break;
            case 3:
                mRadioGroup_mon.check(R.id.RadioButton_mon3);
                break;
            default:
                break;
        }

        // Register 8 and register 9 follow the same text format. Register 9 also feeds the CM
        // value below.
        str = String.format("%02x",regdat[ch][8]);
        TextReg08.setText(str);
        str = String.format("%02x",regdat[ch][9]);
        TextReg09.setText(str);

        // Only the CM value of the shown channel is reset from register 9 here.
        if(ch == 1) {
            cm1 = regdat[ch][9]*4;
        }else if(ch == 2){
            cm2 = regdat[ch][9]*4;
        }

        // Register 0xa shows bit 0 only. The sck handler writes the whole register.
        switch(regdat[ch][0xa]>>0&1){
            case 0:
                mRadioGroup_sck.check(R.id.RadioButton_sck0);
                break;
            case 1:
                mRadioGroup_sck.check(R.id.RadioButton_sck1);
                break;
            default:
                break;
        }

        // Register 0xb shows bits 0-1. The acm handler writes the whole register.
        switch(regdat[ch][0xb]>>0&3){
            case 0:
                mRadioGroup_acm.check(R.id.RadioButton_acm0);
                break;
            case 1:
                mRadioGroup_acm.check(R.id.RadioButton_acm1);
                break;
            case 2:
                mRadioGroup_acm.check(R.id.RadioButton_acm2);
                break;
            case 3:
                mRadioGroup_acm.check(R.id.RadioButton_acm3);
                break;
            default:
                break;
        }

        str = String.format("%02x",regdat[ch][0xc]);
        TextReg0c.setText(str);
        str = String.format("%02x",regdat[ch][0xd]);
        TextReg0d.setText(str);

        // Handlers send writes again from here on.
        connect = true;
    }

    /**
     * Shows the line chart, hides the bar chart and gives the line chart empty LineData, which
     * drops any earlier points. updateGraph builds the data sets on the next tick.
     */
    private void initChart(){

        mBarChart.setVisibility(View.GONE);
        mLineChart.setVisibility(View.VISIBLE);

        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setTextSize(20f);
        mLineChart.getDescription().setPosition(0f, 0f);

        // Touch, scaling and dragging are off, so the view moves only through moveViewTo.
        mLineChart.setTouchEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // Starting from empty data means updateGraph finds no data set at index 0 and creates VO1
        // first.
        mLineChart.setData(new LineData());

        YAxis leftYAxis = mLineChart.getAxisLeft();
        // A fixed 0-1200 range applies until DispChange narrows it to center ± pm.
        leftYAxis.setAxisMaximum(1200);
        leftYAxis.setAxisMinimum(0);
        // Labels are shown as whole numbers, so 600.0 shows as 600.
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        // Asks the chart library for 12 labels across the y range.
        leftYAxis.setLabelCount(12);
        mLineChart.getAxisRight().setEnabled(false);

        // The x axis starts at 0 to match mX after a reset.
        XAxis xAxis  = mLineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(20);
        xAxis.setTextSize(0f);          //  小さい値にして非表示状態にする
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);

        // The legend sits below the chart and wraps when the four entries do not fit on one line.
        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15f);
        l.setXOffset(5f);
        l.setYOffset(5f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
    }

    /**
     * Shows the bar chart and gives it empty BarData, so updateGraph_bar below takes its create
     * branch and makes one zero-height bar per channel.
     */
    private void initChart_bar(){
        Log.e("LorreRia_Tool","bar init");

        // Only one chart is visible at a time. initChart does the reverse.
        mLineChart.setVisibility(View.GONE);
        mBarChart.setVisibility(View.VISIBLE);

        mBarChart.setExtraOffsets(0,0,0,20);

        mBarChart.getDescription().setEnabled(false);
        mBarChart.getDescription().setTextColor(Color.BLACK);
        mBarChart.getDescription().setTextSize(10f);
        mBarChart.getDescription().setPosition(0f, 0f);

        mBarChart.setTouchEnabled(false);
        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);
        mBarChart.setDragEnabled(false);
        mBarChart.setPinchZoom(false);

        mBarChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // Replacing the data drops the earlier bar set, along with the colors it was made with.
        mBarChart.setData(new BarData());

        YAxis leftYAxis = mBarChart.getAxisLeft();
        leftYAxis.setAxisMaximum(1200);
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setLabelCount(12);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        leftYAxis.setSpaceMin(50.0f);

        mBarChart.getAxisRight().setEnabled(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // Values are drawn above each bar, with the text size of 16 that updateGraph_bar sets.
        mBarChart.setDrawValueAboveBar(true);

        mBarChart.getLegend().setEnabled(false);


        // The labels, limit lines and bars all follow chcnt, which setup sets before it calls this
        // method.
        chartchset(chcnt);
        changeLimitLine();

        // Builds the data set now, so the ticks can take updateGraph_bar's replace branch.
        updateGraph_bar();

    }

    /**
     * Adds one point per data set at x = mX. Each set is created on first use in a fixed order: 0
     * VO1, 1 CM1, 2 VO2, 3 CM2. addEntry picks the set by this index, so the order must not
     * change.
     */
    private void updateGraph(){
        LineData lineData = mLineChart.getData();
        // Returns while the chart holds no data object.
        if (lineData == null) {
            return;
        }

        // A missing set at index 0 means the data was just cleared, so it is created here before
        // the first entry.
        LineDataSet voLineDataSet = (LineDataSet) lineData.getDataSetByIndex(0);
        if (voLineDataSet == null) {
            voLineDataSet = new LineDataSet(null, "VO1");
            voLineDataSet.setColor(Color.parseColor("#4a69bd"));
            voLineDataSet.setLineWidth(5);
            voLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            voLineDataSet.setDrawCircles(false);
            voLineDataSet.setDrawValues(false);
            lineData.addDataSet(voLineDataSet);
        }
        // One entry per tick. mX, not the time of arrival, is the x value.
        lineData.addEntry(new Entry(mX, addat1),0);

        LineDataSet cmLineDataSet = (LineDataSet) lineData.getDataSetByIndex(1);
        if (cmLineDataSet == null) {
            cmLineDataSet = new LineDataSet(null, "CM1");
            cmLineDataSet.setColor(Color.parseColor("#38ada9"));
            cmLineDataSet.setLineWidth(3);
            cmLineDataSet.setDrawCircles(false);
            cmLineDataSet.setDrawValues(false);
            lineData.addDataSet(cmLineDataSet);
        }
        lineData.addEntry(new Entry(mX, cm1),1);

        // Channel 2's sets exist only with two channels. A one-channel device keeps only sets 0
        // and 1.
        if(chcnt == 2){
            voLineDataSet = (LineDataSet) lineData.getDataSetByIndex(2);
            if (voLineDataSet == null) {
                voLineDataSet = new LineDataSet(null, "VO2");
                voLineDataSet.setColor(Color.parseColor("#eb2f06"));
                voLineDataSet.setLineWidth(5);
                voLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                voLineDataSet.setDrawCircles(false);
                voLineDataSet.setDrawValues(false);
                lineData.addDataSet(voLineDataSet);
            }
            lineData.addEntry(new Entry(mX, addat2),2);

            cmLineDataSet = (LineDataSet) lineData.getDataSetByIndex(3);
            if (cmLineDataSet == null) {
                cmLineDataSet = new LineDataSet(null, "CM2");
                cmLineDataSet.setColor(Color.parseColor("#e58e26"));
                cmLineDataSet.setLineWidth(3);
                cmLineDataSet.setDrawCircles(false);
                cmLineDataSet.setDrawValues(false);
                lineData.addDataSet(cmLineDataSet);
            }
            lineData.addEntry(new Entry(mX, cm2),3);
        }

        // The chart must be told of the new entries before its range and view are changed.
        mLineChart.notifyDataSetChanged();

        // Keeps at most chart_limit x units visible, so older points scroll out of view.
        mLineChart.setVisibleXRangeMaximum(chart_limit);

        // Moves the view toward the newest x while keeping the current vertical middle.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        // 次のプロット位置へ
        mX += 1;
    }

    /**
     * Redraws the bar chart's limit lines at register 9 times four, in the CM line colors: channel
     * 1 always, channel 2 only with two channels. For example, register 9 = 0x96 = 150 puts a line
     * at 600.
     */
    private void changeLimitLine() {

        YAxis leftYAxis = mBarChart.getAxisLeft();
        // Old lines are removed first; without this, each call would add another line on top.
        leftYAxis.removeAllLimitLines();

        LimitLine LimitInt1 = new LimitLine(regdat[1][9]*4);
        LimitInt1.setLineWidth(3f);
        LimitInt1.setLineColor(Color.parseColor("#38ada9"));
        leftYAxis.addLimitLine(LimitInt1);

        // The channel 2 line follows chcnt, not nowch.
        if(chcnt > 1) {
            LimitLine LimitInt2 = new LimitLine(regdat[2][9] * 4);
            LimitInt2.setLineWidth(3f);
            LimitInt2.setLineColor(Color.parseColor("#e58e26"));
            leftYAxis.addLimitLine(LimitInt2);
        }

    }

    /**
     * Sets the bar chart's x range and labels. IndexAxisValueFormatter shows labels[i] at x = i.
     */
    private void chartchset(int dat){
        XAxis xAxis = mBarChart.getXAxis();
        if(dat == 2){

            // Bars sit at x 1 and 2, so they read "ch1" and "ch2" within the 0-3.1 range.
            String[] labels = new String[]{"", "ch1", "ch2", ""};

            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(3.1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        }else{
            // With one channel the range is 0-2, and the bar at x 1 gets a blank label.
            String[] labels = new String[]{"", ""};

            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(2);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        }
    }

    /**
     * Replaces the bars with the newest readings when the data set exists. Otherwise it creates
     * the set with zero-height bars at x 1 (and x 2) in the VO1 and VO2 colors.
     */
    private void updateGraph_bar(){

        if (mBarChart.getData() != null &&
                mBarChart.getData().getDataSetCount() > 0) {
            // A new entry list is built on each tick, with bar 1 for channel 1 and bar 2 for
            // channel 2.
            List<BarEntry> entries2 = new ArrayList<>();

            entries2.add(new BarEntry(1, addat1));
            if(chcnt > 1){
                entries2.add(new BarEntry(2, addat2));
            }

            // Set 0 holds every bar. Only its entries change here; colors and text settings stay
            // as the create branch set them.
            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(entries2);

            // Both the data and the chart are told of the change before the next draw.
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            mBarChart.moveViewToX(1);

        }else{
            // This create branch runs after initChart_bar has set empty data, with bars of height
            // 0.
            ArrayList<BarEntry> entries = new ArrayList<>();

            entries.add(new BarEntry(1, 0));
            if(chcnt > 1){
                entries.add(new BarEntry(2, 0));
            }

            // The first color goes to the first bar and the second to the next, matching VO1 and
            // VO2.
            BarDataSet set1 = new BarDataSet(entries, "test");
            set1.setDrawIcons(false);
            if(chcnt > 1) {
                set1.setColors(new int[]{Color.parseColor("#4a69bd"), Color.parseColor("#eb2f06")});
            }else{
                set1.setColors(new int[]{Color.parseColor("#4a69bd")});
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(16f);

            mBarChart.setData(data);

            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();

        }

    }

    /**
     * Converts the top-left and bottom-left corners of the content area from pixels to chart
     * values, clamps them to the axis range and returns their midpoint.
     */
    private float getVisibleYCenterValue(LineChart lineChart){
        final Transformer aVLeftTransformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        final ViewPortHandler aViewPortHandler = lineChart.getViewPortHandler();

        // The top corner gives the highest y on screen, which is capped at the axis maximum.
        float highestVisibleY = (float) aVLeftTransformer.getValuesByTouchPoint(aViewPortHandler.contentLeft(), aViewPortHandler.contentTop()).y;
        final float highestY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);

        // The bottom corner gives the lowest y on screen, which is raised to the axis minimum.
        float lowestVisibleY = (float) aVLeftTransformer.getValuesByTouchPoint(aViewPortHandler.contentLeft(), aViewPortHandler.contentBottom()).y;
        final float lowestY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);

        // For example, a view showing 1300 down to -100 on a 0-1200 axis clamps to 1200 and 0,
        // giving 1200 - 1200 / 2 = 600.
        return highestY - Math.abs(highestY - lowestY) / 2;
    }

    /**
     * 周期的にグラフを更新し、ADC値を要求して表示・CSV保存する
     */
    public class MainTimerTask extends TimerTask {
        /**
         * Runs on mainTimer's thread every speed milliseconds. The "adc " write goes out from this
         * thread. Drawing, text and the CSV row are posted to the UI thread, which reads the
         * readings, CM values and averages as the callback thread last stored them.
         */
        @Override
        public void run() {

            // The next "adc" reading is requested, and the chart is updated below from the last
            // notified values. Each tick shows the previous poll's data.
            writeCharacteristic(
                    MainActivity.UUID_SERVICE_PRIVATE,
                    MainActivity.UUID_CHARACTERISTIC_PRIVATE2,
                    "adc ");

            // Everything that touches views or the charts runs inside this posted runnable.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // グラフ更新, on the UI thread that draws the chart
                    if(mode_barchart){
                        updateGraph_bar();
                    }else {
                        updateGraph();
                    }
                    // With one channel only VO1 and AVG1 are shown, and each CSV row holds one
                    // reading.
                    if(chcnt==1) {
                        // 表示文字列変換
                        mVo.setText("VO1: "+ String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1));

                        // A CSV row holds the date as yyyy/MM/dd, the time as HH:mm:ss, then the
                        // reading. It goes to save_file_name, set by filesave.
                        if(pcsv){
                            Date d = new Date();
                            SimpleDateFormat d1 = new SimpleDateFormat( "yyyy/MM/dd" );
                            SimpleDateFormat t1 = new SimpleDateFormat( "HH:mm:ss" );
                            writeTextToFileSD("Download", save_file_name,
                                    d1.format(d)+","+
                                            t1.format(d)+","+
                                            addat1+"\r\n");
                        }

                    }else{

                        // 表示文字列変換
                        if(pview){
                            // %5d pads each number to five places, so 42 shows as "   42". With
                            // pview set both channels share one line; otherwise a CRLF splits
                            // them.
                            mVo.setText("VO1: "+ String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1)+", VO2: "+ String.format("%5d",addat2)+" AVG2:"+String.format("%5d",dispavg2));
                        }else{
                            mVo.setText("VO1: "+ String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1)+"\r\n"+"VO2: "+ String.format("%5d",addat2)+" AVG2:"+String.format("%5d",dispavg2));
                        }

                        // Two-channel rows carry both readings under the header's Ch1 and Ch2
                        // columns.
                        if(pcsv) {
                            Date d = new Date();
                            SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                            SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                            writeTextToFileSD("Download", save_file_name,
                                    d1.format(d) + "," +
                                            t1.format(d) + "," +
                                            addat1 + "," +
                                            addat2 + "\r\n");
                        }
                    }
                }
            });
        }
    }

    // オートオフセット実行中の進捗表示
    public class AOFTimerTask extends TimerTask {
        /**
         * Runs every second while an auto-offset is pending. The first tick finds the last
         * reading, whose text starts with "VO", and swaps in the offset_start message. Each later
         * tick adds one dot until the "ao" reply stops the task.
         */
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the current line so that each tick adds to what the previous tick
                    // wrote.
                    String str = mVo.getText().toString();
                    Log.e("LorreRia_Tool",str);
                    // A line starting with "VO" is a reading from MainTimerTask, which is
                    // replaced. Any other line is treated as the progress message and gets another
                    // dot.
                    if (str.substring(0,2).equals("VO")) {
                        mVo.setText(R.string.offset_start);
                    } else {
                        mVo.setText(str + ".");
                    }
                }
            });
        }
    }

}
