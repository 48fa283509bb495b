/*
 * Drives a BLE device with eight analogue channels from one screen. It connects over GATT, loads
 * the device's registers into a local cache, shows them in radio buttons, check boxes, spinners
 * and hex text fields, and sends each edit back as a text command such as "rw 28 80 ". After
 * service discovery a background thread turns on notifications and repeats "def 0" to "def 4"
 * until all five register blocks have arrived. A UI-thread step then fills the controls for
 * channel 1, sets the connect flag that arms every listener, and starts a Timer that writes "adc "
 * at the configured period. Notifications carry "tag,hexdata" replies that update the register
 * cache, the latest readings and their running average; each timer tick draws the readings as
 * bars, shows the averages as text and can append the raw readings to a CSV file. Every control
 * edit stops polling before it writes, and polling resumes when an "rr" notification arrives, when
 * the channel changes, or when an auto-offset run ends.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * Lifecycle order matters here. onAttach stores the context, onCreateView makes fresh Timers, and
 * onViewCreated reads the device address and opens the GATT link. onStart then looks up every
 * control through the activity and wires its listener, and ViewInitial, called from onStart and
 * onResume, styles controls that must already be bound. onViewCreated calls
 * setRetainInstance(true), so this instance, its GATT object and its register cache survive
 * configuration changes while the views are rebuilt.
 */
public class ctp1078Fragment extends Fragment {
    /**
     * Null means no polling task is scheduled. TimerStart and TimerStop test this field, so a
     * second TimerStart while polling runs schedules nothing.
     */
    private MainTimerTask mainTimerTask;
    /**
     * Null means the dot animation shown during auto-offset is not running; AOFTimerStart and
     * AOFTimerStop test it the same way.
     */
    private AOFTimerTask aofTimerTask;
    /**
     * Both Timers are made in onCreateView and cancelled in onDestroyView. A cancelled
     * java.util.Timer refuses new tasks, so scheduling is only valid while the current view
     * exists.
     */
    private Timer mainTimer;
    private Timer aofTimer;
    private MainActivity main;

    /**
     * Polling period in milliseconds, read from SettingsFragment in ViewInitial. Timer.schedule
     * takes it when the task is created, so a new value takes effect at the next TimerStart.
     */
    private int speed;
    private Context mContext;
    private Typeface font;

    // Volatile: the replies set them on the Bluetooth thread while Initial waits on its own.
    private volatile boolean def0_ok;
    private volatile boolean def1_ok;
    private volatile boolean def2_ok;
    private volatile boolean def3_ok;
    private volatile boolean def4_ok;
    /**
     * True while the chart-only layout is chosen with the view check box.
     */
    private boolean viewchartonly;

    /**
     * Text size applied by ViewInitial to the chart axes and every labelled control.
     */
    private int fontsize;
    /**
     * Chart selection from the chart spinner. Values 0 to 7 show one channel (0 is Ch1). Values 8
     * to 14 show channels 1..2 up to 1..8, so chsel 14 draws all eight bars. updateGraph and
     * chartchset both branch on it.
     */
    private int chsel;
    /**
     * Channel index 0 to 7 whose per-channel registers the controls show and edit. For channel k
     * these are regdat[k], regdat[8+k], regdat[16+k] and regdat[24+k].
     */
    private int nowch;
    /**
     * Number of samples summed before an average is taken, read from SettingsFragment.
     */
    private int avg_limit;
    /**
     * Samples summed so far in the current averaging window.
     */
    private int avgcnt;
    /**
     * Static, so CSV logging stays on across fragment instances. While it is true each polling
     * tick appends one row to save_file_name.
     */
    private static boolean pcsv;
    private static boolean pview;
    /**
     * Cache of device registers indexed by register address: regdat[40] is sent as "rw 28" because
     * 0x28 is 40. The e0 to e4 notifications fill it, and every control handler updates its entry
     * before sending the write, so later read-modify-write masks start from the new value.
     */
    private int[] regdat;
    /**
     * Latest raw reading of channels 0 to 7, each one byte (0 to 255) decoded from a "d"
     * notification. The chart bars and the CSV rows use these values.
     */
    private int[] addat;
    /**
     * Running sums per channel for the current averaging window. dispavg holds the last finished
     * averages, which are shown in mVo.
     */
    private int[] avg;
    private int[] dispavg;

    private RadioGroup mRadioGroup_ccv;
    private RadioGroup mRadioGroup_cvo;
    private RadioGroup mRadioGroup_cint;
    private RadioGroup mRadioGroup_mod;
    private RadioGroup mRadioGroup_chsel;
    private RadioGroup mRadioGroup_ini;

    private LinearLayout lLayout1;

    private RadioButton mRadioButton_ch1;
    private RadioButton mRadioButton_ch2;
    private RadioButton mRadioButton_ch3;
    private RadioButton mRadioButton_ch4;
    private RadioButton mRadioButton_ch5;
    private RadioButton mRadioButton_ch6;
    private RadioButton mRadioButton_ch7;
    private RadioButton mRadioButton_ch8;

    private RadioButton mRadioButton_ccv0;
    private RadioButton mRadioButton_ccv1;
    private RadioButton mRadioButton_ccv2;
    private RadioButton mRadioButton_ccv3;

    private RadioButton mRadioButton_cvo0;
    private RadioButton mRadioButton_cvo1;
    private RadioButton mRadioButton_cvo2;
    private RadioButton mRadioButton_cvo3;

    private RadioButton mRadioButton_cint0;
    private RadioButton mRadioButton_cint1;
    private RadioButton mRadioButton_cint2;
    private RadioButton mRadioButton_cint3;

    private RadioButton mRadioButton_mod0;
    private RadioButton mRadioButton_mod1;
    private RadioButton mRadioButton_mod2;
    private RadioButton mRadioButton_mod3;

    private CheckBox mCheckBox_view;
    private CheckBox mCheckBox_csv;

    private ImageButton btn08_min;
    private ImageButton btn08_1;
    private ImageButton btn08_2;
    private ImageButton btn08_3;
    private ImageButton btn08_4;
    private ImageButton btn08_max;

    private ImageButton btn10_min;
    private ImageButton btn10_1;
    private ImageButton btn10_2;
    private ImageButton btn10_3;
    private ImageButton btn10_4;
    private ImageButton btn10_max;

    private ImageButton btn18_min;
    private ImageButton btn18_1;
    private ImageButton btn18_2;
    private ImageButton btn18_3;
    private ImageButton btn18_4;
    private ImageButton btn18_max;

    private ImageButton btn28_min;
    private ImageButton btn28_1;
    private ImageButton btn28_2;
    private ImageButton btn28_3;
    private ImageButton btn28_4;
    private ImageButton btn28_max;

    private ImageButton btn29_min;
    private ImageButton btn29_1;
    private ImageButton btn29_2;
    private ImageButton btn29_3;
    private ImageButton btn29_4;
    private ImageButton btn29_max;

    private ImageButton btn30_min;
    private ImageButton btn30_1;
    private ImageButton btn30_2;
    private ImageButton btn30_3;
    private ImageButton btn30_4;
    private ImageButton btn30_max;

    private ImageButton btn31_min;
    private ImageButton btn31_1;
    private ImageButton btn31_2;
    private ImageButton btn31_3;
    private ImageButton btn31_4;
    private ImageButton btn31_max;

    private ImageButton btn32_min;
    private ImageButton btn32_2;
    private ImageButton btn32_3;
    private ImageButton btn32_max;

    private Spinner mSpinner_ini;
    private Spinner mSpinner_chart;
    private Spinner mSpinner_center;
    private Spinner mSpinner_pm;
    private Spinner mSpinner_aof;

    private Button mButton_chartchange;
    private Button mButton_aof;

    private BarChart mBarChart;

    private TextView mVo;
    private TextView TextVIEW;
    private TextView TextCSV;

    private TextView TextCHSEL;
    private TextView TextCSET;
    private TextView TextCCV;
    private TextView TextCVO;
    private TextView TextCINT;

    private TextView TextVBC;
    private TextView TextVBF;
    private TextView TextGAD;
    private TextView TextINT1;
    private TextView TextINT2;
    private TextView TextMOD;
    private TextView TextBTC;
    private TextView TextVTB;
    private TextView TextFSET;
    private TextView TextINI;
    private TextView TextCENTER;
    private TextView TextPM;
    private TextView TextCHARTTEXT;

    private TextView TextReg08;
    private TextView TextReg10;
    private TextView TextReg18;
    private TextView TextReg28;
    private TextView TextReg29;
    private TextView TextReg30;
    private TextView TextReg31;
    private TextView TextReg32;

    private CheckBox mCheckBox_bcc;
    private CheckBox mCheckBox_sin;
    private CheckBox mCheckBox_ado;

    /**
     * Filled in onViewCreated from the "Message" argument, whose format is "name,address". An
     * empty address makes connect() do nothing.
     */
    public String		strDeviceName = "";
    public String		mDeviceAddress = "";
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because the Initial thread reads it in its loop condition while disconnect on the
     * UI thread sets it to null. Null also turns the read, write and notification helpers into
     * no-ops and stops the setup step.
     */
    public volatile BluetoothGatt	mBluetoothGatt = null;
    /**
     * Y positions of the red and blue limit lines. They follow registers 0x28 and 0x29 (regdat[40]
     * and regdat[41]) and are redrawn by changeLimitLine.
     */
    private int cm1;
    private int cm2;
    /**
     * Static CSV file name chosen by filesave; every later row is appended to this file.
     */
    private static String save_file_name;
    /**
     * Gate for every control listener. While it is false, changing a control sends nothing. It is
     * cleared in onStart and inside setReg, which sets controls from code, and set true by the
     * setup step once the registers are loaded.
     */
    private boolean connect;

    /**
     * The caller packs the device name and address as "name,address"; onViewCreated splits on the
     * comma and takes parts 0 and 1.
     */
    public static ctp1078Fragment newInstance(String message)
    {
        ctp1078Fragment f = new ctp1078Fragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("Message", message);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Only the Timers and mVo are set up here. The other controls are looked up in onStart through
     * the activity, after this layout has been attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("LorreRia_Tool", "onCreateView(1078)");
        mainTimer = new Timer();
        aofTimer = new Timer();

        View view = inflater.inflate(R.layout.main_1078, container, false);
        // Each new view starts in the split layout; the view check box listener changes this.
        viewchartonly=false;

        mVo = view.findViewById(R.id.vo);

        return view;
    }

    /**
     * Re-reads the settings each time the screen comes back, so changes made on the settings
     * screen apply without reconnecting.
     */
    @Override
    public void onResume() {
        super.onResume();
        ViewInitial();
    }

    /**
     * Requires onStart to have run first. It uses the controls bound there, the chart from
     * initChart and the avg and dispavg arrays allocated there; none of these exist before
     * onStart.
     */
    public void ViewInitial(){
        // All three values come from SettingsFragment using the context stored in onAttach.
        speed = SettingsFragment.getSpeed(mContext);
        fontsize = SettingsFragment.getFontsize(mContext);
        avg_limit = SettingsFragment.getAvg(mContext);
        // Restores the chart-only choice kept in the static pview. Setting the box runs its
        // listener, which applies the matching layout weight.
        mCheckBox_view.setChecked(pview);

        //初期化処理
        int i;
        // Clears the sums and the shown averages for channels 0 to 7. Together with avgcnt = 0
        // this makes the next window start from the first new sample, so a changed avg_limit is
        // never divided into a sum gathered under the old limit.
        for(i=0;i<8;i++){
            avg[i]=0;
            dispavg[i]=0;
        }
        avgcnt = 0;


        // y-axis style
        YAxis leftAxis = mBarChart.getAxisLeft();
        XAxis xAxis = mBarChart.getXAxis();

        // The font size is applied to both chart axes as well as to the controls below, so axis
        // labels scale with the rest of the screen.
        leftAxis.setTextSize(fontsize);
        leftAxis.setTypeface(font);
        xAxis.setTextSize(fontsize);
        xAxis.setTypeface(font);

        mRadioButton_ch1.setTextSize(fontsize);
        mRadioButton_ch1.setTypeface(font);
        mRadioButton_ch2.setTextSize(fontsize);
        mRadioButton_ch2.setTypeface(font);
        mRadioButton_ch3.setTextSize(fontsize);
        mRadioButton_ch3.setTypeface(font);
        mRadioButton_ch4.setTextSize(fontsize);
        mRadioButton_ch4.setTypeface(font);
        mRadioButton_ch5.setTextSize(fontsize);
        mRadioButton_ch5.setTypeface(font);
        mRadioButton_ch6.setTextSize(fontsize);
        mRadioButton_ch6.setTypeface(font);
        mRadioButton_ch7.setTextSize(fontsize);
        mRadioButton_ch7.setTypeface(font);
        mRadioButton_ch8.setTextSize(fontsize);
        mRadioButton_ch8.setTypeface(font);
        mRadioButton_ccv0.setTextSize(fontsize);
        mRadioButton_ccv0.setTypeface(font);
        mRadioButton_ccv1.setTextSize(fontsize);
        mRadioButton_ccv1.setTypeface(font);
        mRadioButton_ccv2.setTextSize(fontsize);
        mRadioButton_ccv2.setTypeface(font);
        mRadioButton_ccv3.setTextSize(fontsize);
        mRadioButton_ccv3.setTypeface(font);
        mRadioButton_cvo0.setTextSize(fontsize);
        mRadioButton_cvo0.setTypeface(font);
        mRadioButton_cvo1.setTextSize(fontsize);
        mRadioButton_cvo1.setTypeface(font);
        mRadioButton_cvo2.setTextSize(fontsize);
        mRadioButton_cvo2.setTypeface(font);
        mRadioButton_cvo3.setTextSize(fontsize);
        mRadioButton_cvo3.setTypeface(font);
        mRadioButton_cvo0.setTextSize(fontsize);
        mRadioButton_cvo0.setTypeface(font);
        mRadioButton_cvo1.setTextSize(fontsize);
        mRadioButton_cvo1.setTypeface(font);
        mRadioButton_cvo2.setTextSize(fontsize);
        mRadioButton_cvo2.setTypeface(font);
        mRadioButton_cvo3.setTextSize(fontsize);
        mRadioButton_cvo3.setTypeface(font);
        mRadioButton_cint0.setTextSize(fontsize);
        mRadioButton_cint0.setTypeface(font);
        mRadioButton_cint1.setTextSize(fontsize);
        mRadioButton_cint1.setTypeface(font);
        mRadioButton_cint2.setTextSize(fontsize);
        mRadioButton_cint2.setTypeface(font);
        mRadioButton_cint3.setTextSize(fontsize);
        mRadioButton_cint3.setTypeface(font);
        mRadioButton_mod0.setTextSize(fontsize);
        mRadioButton_mod0.setTypeface(font);
        mRadioButton_mod1.setTextSize(fontsize);
        mRadioButton_mod1.setTypeface(font);
        mRadioButton_mod2.setTextSize(fontsize);
        mRadioButton_mod2.setTypeface(font);
        mRadioButton_mod3.setTextSize(fontsize);
        mRadioButton_mod3.setTypeface(font);

        TextCHARTTEXT.setTextSize(fontsize);
        TextCHARTTEXT.setTypeface(font);
        TextCENTER.setTextSize(fontsize);
        TextCENTER.setTypeface(font);
        TextPM.setTextSize(fontsize);
        TextPM.setTypeface(font);
        mButton_chartchange.setTextSize(fontsize);
        mButton_chartchange.setTypeface(font);
        mVo.setTextSize(fontsize);
        mVo.setTypeface(font);
        TextVIEW.setTextSize(fontsize);
        TextVIEW.setTypeface(font);
        TextCSV.setTextSize(fontsize);
        TextCSV.setTypeface(font);

        TextCHSEL.setTextSize(fontsize);
        TextCHSEL.setTypeface(font);
        TextCSET.setTextSize(fontsize);
        TextCSET.setTypeface(font);
        TextCCV.setTextSize(fontsize);
        TextCCV.setTypeface(font);
        TextCVO.setTextSize(fontsize);
        TextCVO.setTypeface(font);
        TextCINT.setTextSize(fontsize);
        TextCINT.setTypeface(font);
        TextVBC.setTextSize(fontsize);
        TextVBC.setTypeface(font);
        TextVBF.setTextSize(fontsize);
        TextVBF.setTypeface(font);
        TextGAD.setTextSize(fontsize);
        TextGAD.setTypeface(font);
        TextINT1.setTextSize(fontsize);
        TextINT1.setTypeface(font);
        TextINT2.setTextSize(fontsize);
        TextINT2.setTypeface(font);
        TextMOD.setTextSize(fontsize);
        TextMOD.setTypeface(font);
        TextBTC.setTextSize(fontsize);
        TextBTC.setTypeface(font);
        TextVTB.setTextSize(fontsize);
        TextVTB.setTypeface(font);
        TextFSET.setTextSize(fontsize);
        TextFSET.setTypeface(font);
        TextINI.setTextSize(fontsize);
        TextINI.setTypeface(font);
        TextReg08.setTextSize(fontsize);
        TextReg08.setTypeface(font);
        TextReg10.setTextSize(fontsize);
        TextReg10.setTypeface(font);
        TextReg18.setTextSize(fontsize);
        TextReg18.setTypeface(font);
        TextReg28.setTextSize(fontsize);
        TextReg28.setTypeface(font);
        TextReg29.setTextSize(fontsize);
        TextReg29.setTypeface(font);
        TextReg30.setTextSize(fontsize);
        TextReg30.setTypeface(font);
        TextReg31.setTextSize(fontsize);
        TextReg31.setTypeface(font);
        TextReg32.setTextSize(fontsize);
        TextReg32.setTypeface(font);

        mCheckBox_ado.setTextSize(fontsize);
        mCheckBox_ado.setTypeface(font);
        mCheckBox_sin.setTextSize(fontsize);
        mCheckBox_sin.setTypeface(font);
        mCheckBox_bcc.setTextSize(fontsize);
        mCheckBox_bcc.setTypeface(font);
        mButton_aof.setTextSize(fontsize);
        mButton_aof.setTypeface(font);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("LorreRia_Tool", "onStart(1078) start");

        // The arrays are allocated again on every start, so register values cached before are
        // dropped. Initial fills them again before any control can act, because connect stays
        // false until then.
        regdat = new int[64];
        addat = new int[9];
        avg = new int[9];
        dispavg = new int[9];
        avgcnt = 0;

        // Stops any polling and dot animation left from an earlier start before the state they
        // read is rebuilt.
        TimerStop();
        AOFTimerStop();

        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        connect = false;

        //チャート
        initChart();

        // Clearing all five flags makes Initial request every register block again.
        def0_ok = false;
        def1_ok = false;
        def2_ok = false;
        def3_ok = false;
        def4_ok = false;

        // Viewの関連付け
        TextCENTER = getActivity().findViewById(R.id.textCENTER);
        TextPM = getActivity().findViewById(R.id.textPM);
        TextCHARTTEXT = getActivity().findViewById(R.id.textCHARTTEXT);

        mRadioButton_ch1 = getActivity().findViewById(R.id.RadioButton_ch1);
        mRadioButton_ch2 = getActivity().findViewById(R.id.RadioButton_ch2);
        mRadioButton_ch3 = getActivity().findViewById(R.id.RadioButton_ch3);
        mRadioButton_ch4 = getActivity().findViewById(R.id.RadioButton_ch4);
        mRadioButton_ch5 = getActivity().findViewById(R.id.RadioButton_ch5);
        mRadioButton_ch6 = getActivity().findViewById(R.id.RadioButton_ch6);
        mRadioButton_ch7 = getActivity().findViewById(R.id.RadioButton_ch7);
        mRadioButton_ch8 = getActivity().findViewById(R.id.RadioButton_ch8);

        mRadioButton_ccv0 = getActivity().findViewById(R.id.RadioButton_ccv0);
        mRadioButton_ccv1 = getActivity().findViewById(R.id.RadioButton_ccv1);
        mRadioButton_ccv2 = getActivity().findViewById(R.id.RadioButton_ccv2);
        mRadioButton_ccv3 = getActivity().findViewById(R.id.RadioButton_ccv3);

        mRadioButton_cvo0 = getActivity().findViewById(R.id.RadioButton_cvo0);
        mRadioButton_cvo1 = getActivity().findViewById(R.id.RadioButton_cvo1);
        mRadioButton_cvo2 = getActivity().findViewById(R.id.RadioButton_cvo2);
        mRadioButton_cvo3 = getActivity().findViewById(R.id.RadioButton_cvo3);

        mRadioButton_cvo0 = getActivity().findViewById(R.id.RadioButton_cvo0);
        mRadioButton_cvo1 = getActivity().findViewById(R.id.RadioButton_cvo1);
        mRadioButton_cvo2 = getActivity().findViewById(R.id.RadioButton_cvo2);
        mRadioButton_cvo3 = getActivity().findViewById(R.id.RadioButton_cvo3);

        mRadioButton_cint0 = getActivity().findViewById(R.id.RadioButton_cint0);
        mRadioButton_cint1 = getActivity().findViewById(R.id.RadioButton_cint1);
        mRadioButton_cint2 = getActivity().findViewById(R.id.RadioButton_cint2);
        mRadioButton_cint3 = getActivity().findViewById(R.id.RadioButton_cint3);

        mRadioButton_mod0 = getActivity().findViewById(R.id.RadioButton_mod0);
        mRadioButton_mod1 = getActivity().findViewById(R.id.RadioButton_mod1);
        mRadioButton_mod2 = getActivity().findViewById(R.id.RadioButton_mod2);
        mRadioButton_mod3 = getActivity().findViewById(R.id.RadioButton_mod3);

        mRadioGroup_ccv = getActivity().findViewById(R.id.RadioGroup_ccv);
        // The checked button's transition name holds the field value in hex. The value is ORed in
        // place of bits 0 and 1 of register nowch; the mask 0x3c keeps bits 2 to 5 and drops bits
        // 6 and 7. Example: regdat[2] = 0x2d and button "2" give (0x2d & 0x3c) + 2 = 0x2e, sent as
        // "rw 2 2e ". The address is concatenated as a decimal number, which for channels 0 to 7
        // is the same text as hex.
        mRadioGroup_ccv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // ラジオボタンが変更された時
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(connect) {
                if(View.NO_ID!=checkedId) {
                    RadioButton rbtn = getActivity().findViewById(checkedId);
                    String str = rbtn.getTransitionName();
                    int dat;
                    dat = (regdat[0 + nowch] & 0x3c) + Integer.decode("0x" + str);
                    // "%2x" pads with a space, not a zero, so 0x5 becomes " 5" and the command
                    // text then has two spaces before the value.
                    str = String.format("%2x", dat);
                    // Stops polling so no "adc " write is queued with this one. Polling resumes
                    // when the device's "rr" notification arrives while connect is true.
                    TimerStop();
                    // The cache is updated before the write goes out, so the next edit's mask
                    // starts from this value.
                    regdat[0 + nowch] = dat;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + (0 + nowch) + " " + str + " ");
                }
            }
            }
        });
        mRadioGroup_cvo = getActivity().findViewById(R.id.RadioGroup_cvo);
        // Edits bits 2 and 3 of register nowch. The mask 0x33 keeps bits 0, 1, 4 and 5. The
        // transition name is added without shifting, so it must already hold the value in bits 2
        // and 3, where setReg reads this field.
        mRadioGroup_cvo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // ラジオボタンが変更された時
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(connect) {
                if(View.NO_ID!=checkedId) {
                    RadioButton rbtn = getActivity().findViewById(checkedId);
                    String str = rbtn.getTransitionName();
                    int dat = (regdat[0 + nowch] & 0x33) + Integer.decode("0x" + str);
                    str = String.format("%2x", dat);
                    TimerStop();
                    regdat[0 + nowch] = dat;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + (0 + nowch) + " " + str + " ");
                }
            }
            }
        });
        mRadioGroup_cint = getActivity().findViewById(R.id.RadioGroup_cint);
        // Edits the field setReg reads from bits 4 and 5 of register nowch. The mask 0x0f keeps
        // bits 0 to 3 and clears bits 4 to 7 before the transition name's value is added without
        // shifting.
        mRadioGroup_cint.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // ラジオボタンが変更された時
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(connect) {
                if(View.NO_ID!=checkedId) {
                    RadioButton rbtn = getActivity().findViewById(checkedId);
                    String str = rbtn.getTransitionName();
                    int dat = (regdat[0 + nowch] & 0x0f) + Integer.decode("0x" + str);
                    str = String.format("%2x", dat);
                    TimerStop();
                    regdat[0 + nowch] = dat;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + (0 + nowch) + " " + str + " ");
                }
            }
            }
        });
        mRadioGroup_mod = getActivity().findViewById(R.id.RadioGroup_mod);
        // This register is not per channel. The whole of register 0x2c (regdat[44]) is replaced
        // with the button's value, and setReg later reads its bits 0 and 1.
        mRadioGroup_mod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // ラジオボタンが変更された時
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(connect) {
                if(View.NO_ID!=checkedId) {
                    RadioButton rbtn = getActivity().findViewById(checkedId);
                    String str = rbtn.getTransitionName();
                    TimerStop();
                    regdat[44] = Integer.decode("0x" + str);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 2c " + str + " ");
                }
            }
            }
        });
        mRadioGroup_chsel = getActivity().findViewById(R.id.RadioGroup_chsel);
        // The transition name here is a decimal channel index, not a hex value. setReg redraws all
        // controls for that channel with connect held false, so no writes go out. Polling is
        // stopped around it so ticks do not run while the channel changes.
        mRadioGroup_chsel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // ラジオボタンが変更された時
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(connect) {
                if(View.NO_ID != checkedId) {
                    RadioButton rbtn = getActivity().findViewById(checkedId);
                    // Example: the button named "3" makes nowch 3, so the controls show regdat[3],
                    // regdat[11], regdat[19] and regdat[27].
                    int ch = Integer.parseInt(rbtn.getTransitionName());
                    nowch = ch;
                    TimerStop();
                    setReg(ch);
                    TimerStart();
                }
            }
            }
        });

        TextReg08 = getActivity().findViewById(R.id.datReg08);
        // A tap on the value text resets channel register 8 + nowch to 0x80 (128), both in the
        // text and in the cache. For nowch 0 the address is 0x08; for nowch 3 it is 0x0b,
        // formatted by "%2x" as " b".
        TextReg08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg08.setText("80");
                String str = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = 128;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 80 ");
            }
            }
        });
        // Tap to reset register 16 + nowch (0x10 to 0x17) to 0x80.
        TextReg10 = getActivity().findViewById(R.id.datReg10);
        TextReg10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg10.setText("80");
                String str = String.format("%2x", 16 + nowch);
                regdat[16 + nowch] = 128;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 80 ");
            }
            }
        });
        // Tap to reset register 24 + nowch (0x18 to 0x1f) to 0x80.
        TextReg18 = getActivity().findViewById(R.id.datReg18);
        TextReg18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg18.setText("80");
                String str = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = 128;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 80 ");
            }
            }
        });
        TextReg28 = getActivity().findViewById(R.id.datReg28);
        // Register 0x28 is shared by all channels. Resetting it to 0x80 also moves the red limit
        // line to 128, because cm1 mirrors this register.
        TextReg28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg28.setText("80");
                TimerStop();
                cm1 = 128;
                regdat[40] = 128;
                changeLimitLine();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 80 ");
            }
            }
        });
        TextReg29 = getActivity().findViewById(R.id.datReg29);
        // Register 0x29 is mirrored by cm2, so the blue limit line moves to 128 as well.
        TextReg29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg29.setText("80");
                TimerStop();
                cm2 = 128;
                regdat[41] = 128;
                changeLimitLine();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 80 ");
            }
            }
        });
        TextReg30 = getActivity().findViewById(R.id.datReg30);
        // Tap to reset the shared register 0x30 (regdat[48]) to 0x80.
        TextReg30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg30.setText("80");
                regdat[48] = 128;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 80 ");
            }
            }
        });
        TextReg31 = getActivity().findViewById(R.id.datReg31);
        // Tap to reset the shared register 0x31 (regdat[49]) to 0x80.
        TextReg31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg31.setText("80");
                regdat[49] = 128;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 80 ");
            }
            }
        });
        TextReg32 = getActivity().findViewById(R.id.datReg32);
        // Register 0x32 uses the range 0 to 0x0f, so its reset value is 8, written without a
        // leading zero.
        TextReg32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg32.setText("08");
                regdat[50] = 8;
                TimerStop();
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 32 8 ");
            }
            }
        });

        TextVIEW = getActivity().findViewById(R.id.textVIEW);
        TextCSV = getActivity().findViewById(R.id.textCSV);
        TextCHSEL = getActivity().findViewById(R.id.textCHSEL);
        TextCSET = getActivity().findViewById(R.id.textCSET);
        TextCCV = getActivity().findViewById(R.id.textCCV);
        TextCVO = getActivity().findViewById(R.id.textCVO);
        TextCINT = getActivity().findViewById(R.id.textCINT);
        TextVBC = getActivity().findViewById(R.id.textVBC);
        TextVBF = getActivity().findViewById(R.id.textVBF);
        TextGAD = getActivity().findViewById(R.id.textGAD);
        TextINT1 = getActivity().findViewById(R.id.textINT1);
        TextINT2 = getActivity().findViewById(R.id.textINT2);
        TextMOD = getActivity().findViewById(R.id.textMOD);
        TextBTC = getActivity().findViewById(R.id.textBTC);
        TextVTB = getActivity().findViewById(R.id.textVTB);
        TextFSET = getActivity().findViewById(R.id.textFSET);
        TextINI = getActivity().findViewById(R.id.textINI);
        mCheckBox_ado = getActivity().findViewById(R.id.checkBox_ado);
        // Bit 5 (0x20) of register 0x33, regdat[51]. Checking sets the bit. Unchecking masks with
        // 0x1f, which clears bits 5 to 7 and keeps bits 0 to 4. Example: 0x38 becomes 0x18. Bits 0
        // to 2 of the same register are shown by the ini spinner.
        mCheckBox_ado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(connect) {
                    if (mCheckBox_ado.isChecked()) {
                        // The "0x00 |" has no effect. For the else branch below, & binds tighter
                        // than |, so the mask applies to the register value alone.
                        int dat = 0x00 | 0x20 | (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    } else {
                        int dat = 0x00 | 0x1f & (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    }
                }
            }
        });

        mCheckBox_sin = getActivity().findViewById(R.id.checkBox_sin);
        // Bit 4 (0x10) of register 0x33. The clearing mask 0x2f keeps bits 0 to 3 and bit 5, so
        // bit 5 (ado) survives while bits 4, 6 and 7 are cleared.
        mCheckBox_sin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(connect) {
                    if (mCheckBox_sin.isChecked()) {
                        int dat = 0x00 | 0x10 | (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    } else {
                        int dat = 0x00 | 0x2f & (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    }
                }
            }
        });

        mCheckBox_bcc = getActivity().findViewById(R.id.checkBox_bcc);
        // Bit 3 (0x08) of register 0x33. The clearing mask 0x37 keeps bits 0 to 2, 4 and 5, so the
        // other two check boxes' bits survive.
        mCheckBox_bcc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(connect) {
                    if (mCheckBox_bcc.isChecked()) {
                        int dat = 0x00 | 0x08 | (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    } else {
                        int dat = 0x00 | 0x37 & (regdat[51] & 0xff);
                        String str = String.format("%2x", dat);
                        TimerStop();
                        regdat[51] = dat;
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 33 " + str + " ");
                    }
                }
            }
        });

        mCheckBox_view = getActivity().findViewById(R.id.checkBox_view);
        mCheckBox_csv = getActivity().findViewById(R.id.checkBox_csv);

        ArrayAdapter<CharSequence> adapter_aof = ArrayAdapter
                .createFromResource(
                        mContext,
                        R.array.spinner_items_aof_1078,
                        R.layout.spinner_item);
        mSpinner_aof = getActivity().findViewById(R.id.spinner_aof);
        mSpinner_aof.setAdapter(adapter_aof);
        // Default auto-offset choice is item 7. The item text is parsed as a decimal number when
        // the auto-offset button is pressed.
        mSpinner_aof.setSelection(7);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(
                mContext,
                R.array.spinner_items_ini,
                R.layout.spinner_item);
        mSpinner_ini = getActivity().findViewById(R.id.spinner_ini);
        mSpinner_ini.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
                .createFromResource(
                        mContext,
                        R.array.spinner_items_chart,
                        R.layout.spinner_item);
        mSpinner_chart = getActivity().findViewById(R.id.spinner_chart);
        mSpinner_chart.setAdapter(adapter1);
        // Rebuilds the chart for the new selection before writing it. mBarChart.clear() followed
        // by initChart leaves the chart with an empty BarData, so updateGraph takes its build
        // branch and creates a data set with the bar count and colours for the new chsel.
        // DispChange must come after initChart, because initChart resets the y range to 0..260.
        mSpinner_chart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Spinner spinner = (Spinner) parent;
                int dat;
                chsel = spinner.getSelectedItemPosition();
                mBarChart.clear();
                initChart();
                DispChange();
                chartchset(chsel);
                updateGraph();
                // Positions 0 to 7 are sent unchanged, and positions 8 to 14 are sent one higher,
                // so register value 8 is never written. setReg undoes this shift. Example:
                // position 9 (Ch1 to Ch3) is written as 0x0a, and setReg turns 10 back into 9.
                if(chsel >7) {
                    dat = chsel + 1;
                }else{
                    dat = chsel;
                }
                String str = String.format("%2x", dat);
                // The chart is redrawn even while connect is false; only the register write needs
                // the link to be ready.
                if(connect) {
                    regdat[52] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 34 " + str + " ");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        lLayout1 = getActivity().findViewById(R.id.linearlayout1);

        mCheckBox_view = getActivity().findViewById(R.id.checkBox_view);
        // Layout weight of lLayout1 sets how much room it takes beside the chart. Weight 0 gives
        // the chart the whole space. Otherwise the weight is 1 in landscape and 2 in portrait.
        mCheckBox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //レイアウトの位置変更
                float lf;
                ViewGroup.LayoutParams param = lLayout1.getLayoutParams();

                if(mCheckBox_view.isChecked()){
                    lf = 0;
                    viewchartonly = true;
                    // pview is static so the chart-only choice outlives this fragment instance.
                    // ViewInitial restores the checkbox from it.
                    pview = true;
                }else{
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        lf = 1;
                    }else{
                        lf = 2;
                    }
                    viewchartonly = false;
                    pview = false;
                }
                // A new LinearLayout.LayoutParams keeps the old width and height and only changes
                // the weight.
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(param.width, param.height, lf);
                lLayout1.setLayoutParams(l);
            }

        });
        mCheckBox_csv = getActivity().findViewById(R.id.checkBox_csv);
        // Checking the box calls filesave, which starts a new CSV file with a header. The polling
        // task then appends a row each tick while pcsv is true. Unchecking only stops the rows;
        // the file stays.
        mCheckBox_csv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mCheckBox_csv.isChecked()){
                    pcsv = true;
                    filesave();
                } else {
                    pcsv = false;
                }
            }
        });

        btn08_min = getActivity().findViewById(R.id.reg08_min);
        // The per-register buttons come in up to six kinds: min sets 0x00, the next two subtract
        // 16 or 1 with a floor at 0, the next two add 1 or 16 with a ceiling at 0xff, and max sets
        // 0xff. Each reads the current value back from its text field as hex, so that text must
        // always hold a hex number. setReg and these handlers keep it as two hex digits.
        btn08_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg08.setText("00");
                TimerStop();
                String str = String.format("%2x",8+nowch);
                regdat[8+nowch]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 0 ");
            }
            }
        });
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                // The shown text is the source value, not the cache. Example: "0a" minus 16 gives
                // -6, which is floored to 0 and shown as "00".
                int dat = (int)Long.parseLong((String) TextReg08.getText(), 16);
                dat -= 16;
                // A result of exactly 0 goes to the else branch and stays 0, so both branches give
                // the same value there.
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg08.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");
            }
            }
        });
        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg08.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg08.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");
            }
            }
        });
        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg08.getText(), 16);
                dat += 1;
                // The result is clamped at 0xff. Example: 0xff plus 1 gives 256, which becomes
                // 0xff.
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg08.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");
            }
            }
        });
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg08.getText(), 16);
                // Coarse step. Example: "f8" plus 16 gives 264, which is held at 255 and shown as
                // "ff".
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg08.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");
            }
            }
        });
        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg08.setText("ff");
                TimerStop();
                String str = String.format("%2x", 8 + nowch);
                regdat[8 + nowch] = 255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " ff ");
            }
            }
        });

        // The same button set for register 16 + nowch (0x10 to 0x17), shown in TextReg10.
        btn10_min = getActivity().findViewById(R.id.reg10_min);
        btn10_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg10.setText("00");
                TimerStop();
                String str = String.format("%2x", 16+nowch);
                regdat[16+nowch]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 0 ");
            }
            }
        });
        btn10_1 = getActivity().findViewById(R.id.reg10_00);
        btn10_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg10.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg10.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 16 + nowch);
                regdat[16 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn10_2 = getActivity().findViewById(R.id.reg10_01);
        btn10_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg10.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg10.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 16 + nowch);
                regdat[16 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn10_3 = getActivity().findViewById(R.id.reg10_02);
        btn10_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg10.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg10.setText(str);
                TimerStop();
                // For channels 0 to 7 the address is 0x10 to 0x17, which contains no letter
                // digits, so "%02X" gives the same text as the "%2x" used by the sibling buttons.
                String str1 = String.format("%02X", 16 + nowch);
                regdat[16 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn10_4 = getActivity().findViewById(R.id.reg10_03);
        btn10_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg10.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg10.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 16 + nowch);
                regdat[16 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn10_max = getActivity().findViewById(R.id.reg10_max);
        btn10_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg10.setText("ff");
                TimerStop();
                String str = String.format("%2x", 16 + nowch);
                regdat[16 + nowch] = 255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " ff ");
            }
            }
        });
        // The same button set for register 24 + nowch (0x18 to 0x1f), shown in TextReg18.
        btn18_min = getActivity().findViewById(R.id.reg18_min);
        btn18_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg18.setText("00");
                TimerStop();
                String str = String.format("%2x", 24+nowch);
                regdat[24+nowch]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " 0 ");
            }
            }
        });
        btn18_1 = getActivity().findViewById(R.id.reg18_00);
        btn18_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg18.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg18.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn18_2 = getActivity().findViewById(R.id.reg18_01);
        btn18_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg18.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg18.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn18_3 = getActivity().findViewById(R.id.reg18_02);
        btn18_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg18.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg18.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");

            }
            }
        });
        btn18_4 = getActivity().findViewById(R.id.reg18_03);
        btn18_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg18.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg18.setText(str);
                TimerStop();
                String str1 = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str1 + " " + str + " ");
            }
            }
        });
        btn18_max = getActivity().findViewById(R.id.reg18_max);
        btn18_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg18.setText("ff");
                TimerStop();
                String str = String.format("%2x", 24 + nowch);
                regdat[24 + nowch] = 255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + str + " ff ");
            }
            }
        });
        // The buttons for register 0x28 also set cm1 and redraw the limit lines, so the red line
        // always sits at the value just written.
        btn28_min = getActivity().findViewById(R.id.reg28_min);
        btn28_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg28.setText("00");
                cm1 = 0;
                // The limit line moves before polling is stopped, so the chart shows the new line
                // at once.
                changeLimitLine();
                TimerStop();
                regdat[40] = 0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 0 ");
            }
            }
        });
        btn28_1 = getActivity().findViewById(R.id.reg28_00);
        btn28_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg28.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg28.setText(str);
                cm1 = dat;
                changeLimitLine();
                TimerStop();
                regdat[40] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 " + str + " ");
            }
            }
        });
        btn28_2 = getActivity().findViewById(R.id.reg28_01);
        btn28_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg28.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg28.setText(str);
                cm1 = dat;
                changeLimitLine();
                TimerStop();
                regdat[40] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 " + str + " ");
            }
            }
        });
        btn28_3 = getActivity().findViewById(R.id.reg28_02);
        btn28_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg28.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg28.setText(str);
                cm1 = dat;
                changeLimitLine();
                TimerStop();
                regdat[40] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 " + str + " ");
            }
            }
        });
        btn28_4 = getActivity().findViewById(R.id.reg28_03);
        btn28_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg28.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg28.setText(str);
                cm1 = dat;
                changeLimitLine();
                TimerStop();
                regdat[40] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 " + str + " ");
            }
            }
        });
        btn28_max = getActivity().findViewById(R.id.reg28_max);
        btn28_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg28.setText("ff");
                cm1 = 255;
                changeLimitLine();
                TimerStop();
                regdat[40] = 255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 28 ff ");
            }
            }
        });
        // The buttons for register 0x29 move the blue limit line through cm2, in the same order as
        // the 0x28 group.
        btn29_min = getActivity().findViewById(R.id.reg29_min);
        btn29_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg29.setText("00");
                cm2 = 0;
                changeLimitLine();
                TimerStop();
                regdat[41] = 0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 0 ");
            }
            }
        });
        btn29_1 = getActivity().findViewById(R.id.reg29_00);
        btn29_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg29.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg29.setText(str);
                cm2 = dat;
                changeLimitLine();
                TimerStop();
                regdat[41] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 " + str + " ");
            }
            }
        });
        btn29_2 = getActivity().findViewById(R.id.reg29_01);
        btn29_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg29.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg29.setText(str);
                cm2 = dat;
                changeLimitLine();
                TimerStop();
                regdat[41] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 " + str + " ");
            }
            }
        });
        btn29_3 = getActivity().findViewById(R.id.reg29_02);
        btn29_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg29.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg29.setText(str);
                cm2 = dat;
                changeLimitLine();
                TimerStop();
                regdat[41] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 " + str + " ");
            }
            }
        });
        btn29_4 = getActivity().findViewById(R.id.reg29_03);
        btn29_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg29.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg29.setText(str);
                cm2 = dat;
                changeLimitLine();
                TimerStop();
                regdat[41] = dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 " + str + " ");
            }
            }
        });
        btn29_max = getActivity().findViewById(R.id.reg29_max);
        btn29_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg29.setText("ff");
                cm2 = 255;
                changeLimitLine();
                TimerStop();
                regdat[41] = 255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 29 ff ");
            }
            }
        });
        // The buttons for register 0x30 (regdat[48]). The address is fixed, not per channel.
        btn30_min = getActivity().findViewById(R.id.reg30_min);
        btn30_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg30.setText("00");
                TimerStop();
                regdat[48]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 0 ");
            }
            }
        });
        btn30_1 = getActivity().findViewById(R.id.reg30_00);
        btn30_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg30.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg30.setText(str);
                TimerStop();
                regdat[48]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 " + str + " ");
            }
            }
        });
        btn30_2 = getActivity().findViewById(R.id.reg30_01);
        btn30_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg30.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg30.setText(str);
                TimerStop();
                regdat[48]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 " + str + " ");
            }
            }
        });
        btn30_3 = getActivity().findViewById(R.id.reg30_02);
        btn30_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg30.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg30.setText(str);
                TimerStop();
                regdat[48]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 " + str + " ");
            }
            }
        });
        btn30_4 = getActivity().findViewById(R.id.reg30_03);
        btn30_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg30.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg30.setText(str);
                TimerStop();
                regdat[48]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 " + str + " ");
            }
            }
        });
        btn30_max = getActivity().findViewById(R.id.reg30_max);
        btn30_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg30.setText("ff");
                TimerStop();
                regdat[48]=255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 30 ff ");
            }
            }
        });
        // The buttons for register 0x31 (regdat[49]). The address is fixed, not per channel.
        btn31_min = getActivity().findViewById(R.id.reg31_min);
        btn31_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg31.setText("00");
                TimerStop();
                regdat[49]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 0 ");
            }
            }
        });
        btn31_1 = getActivity().findViewById(R.id.reg31_00);
        btn31_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg31.getText(), 16);
                dat -= 16;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg31.setText(str);
                TimerStop();
                regdat[49]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 " + str + " ");
            }
            }
        });
        btn31_2 = getActivity().findViewById(R.id.reg31_01);
        btn31_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg31.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg31.setText(str);
                TimerStop();
                regdat[49]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 " + str + " ");
            }
            }
        });
        btn31_3 = getActivity().findViewById(R.id.reg31_02);
        btn31_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg31.getText(), 16);
                dat += 1;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg31.setText(str);
                TimerStop();
                regdat[49]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 " + str + " ");
            }
            }
        });
        btn31_4 = getActivity().findViewById(R.id.reg31_03);
        btn31_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg31.getText(), 16);
                dat += 16;
                if (dat < 256) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 255;
                    str = String.format("%02x", dat);
                }
                TextReg31.setText(str);
                TimerStop();
                regdat[49]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 " + str + " ");
            }
            }
        });
        btn31_max = getActivity().findViewById(R.id.reg31_max);
        btn31_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg31.setText("ff");
                TimerStop();
                regdat[49]=255;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 31 ff ");
            }
            }
        });
        // Register 0x32 has only four buttons and the range 0 to 0x0f: min, step down by 1, step
        // up by 1 and max.
        btn32_min = getActivity().findViewById(R.id.reg32_min);
        btn32_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg32.setText("00");
                TimerStop();
                regdat[50]=0;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 32 0 ");
            }
            }
        });
        btn32_2 = getActivity().findViewById(R.id.reg32_01);
        btn32_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg32.getText(), 16);
                dat -= 1;
                if (dat > 0) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 0;
                    str = String.format("%02x", dat);
                }
                TextReg32.setText(str);
                TimerStop();
                regdat[50]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 32 " + str + " ");
            }
            }
        });
        btn32_3 = getActivity().findViewById(R.id.reg32_02);
        btn32_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                String str;
                int dat = (int)Long.parseLong((String) TextReg32.getText(), 16);
                dat += 1;
                // Ceiling at 15 instead of 255. Example: "0f" plus 1 gives 16, which is held at
                // 15.
                if (dat < 16) {
                    str = String.format("%02x", dat);
                } else {
                    dat = 15;
                    str = String.format("%02x", dat);
                }
                TextReg32.setText(str);
                TimerStop();
                regdat[50]=dat;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 32 " + str + " ");
            }
            }
        });
        btn32_max = getActivity().findViewById(R.id.reg32_max);
        btn32_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                TextReg32.setText("0f");
                TimerStop();
                regdat[50]=15;
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw 32 0f ");
            }
            }
        });

        // Centre and plus-or-minus spinners give the visible y range through DispChange. The
        // defaults are item 3 for the centre and item 0 for the half-width.
        ArrayAdapter<CharSequence> adapter_center = ArrayAdapter
                .createFromResource(
                        mContext,
                        R.array.spinner_items_center_1078,
                        R.layout.spinner_item);
        mSpinner_center = getActivity().findViewById(R.id.spinner_center);
        mSpinner_center.setAdapter(adapter_center);
        mSpinner_center.setSelection(3);

        ArrayAdapter<CharSequence> adapter_pm = ArrayAdapter
                .createFromResource(
                        mContext,
                        R.array.spinner_items_pm_1078,
                        R.layout.spinner_item);
        mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
        mSpinner_pm.setAdapter(adapter_pm);
        mSpinner_pm.setSelection(0);

        mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
        // Applies the centre and plus-or-minus choices to the y axis.
        mButton_chartchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(connect) {
                DispChange();
            }
            }
        });
        mButton_aof = getActivity().findViewById(R.id.button_aof);
        mButton_aof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Starts the device's auto-offset. The chosen decimal value is sent in hex, for
            // example 20 as "ao 14 ". Polling stops first and the UI thread sleeps 500 ms before
            // the write. The device then answers with "a1" and "a2" notifications; the "a2"
            // handler stops the dot animation and restarts polling.
            if(connect) {
                String str;
                String item = (String) mSpinner_aof.getSelectedItem();
                int dat = Integer.parseInt(item);
                str = String.format("%2x", dat);
                TimerStop();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                Log.e("LorreRia_Tool", "auto offset start");
                // Shows the start text. AOFTimerTask appends one dot to it each second until "a2"
                // arrives.
                mVo.setText(R.string.offset_start);
                writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ao " + str + " ");
                AOFTimerStart();
            }
            }
        });
        //初期化処理
        ViewInitial();
        // Polling stays off until the setup step after Initial starts it.
        TimerStop();
        // Coming back, discovery runs again on the open link: Initial reloads the cache cleared
        // above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }

    /**
     * The file name comes from the current time, for example "2024-01-31-14-05-09.csv"-style, in
     * the Download folder of external storage, which is created if it is missing. The header has a
     * date column, a time column and one column per channel, ended with CRLF like the data rows.
     */
    public void filesave(){
        Date d = new Date();
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        save_file_name= d1.format(d)+".csv";
        String strdata = "Day,Time,Ch1,Ch2,Ch3,Ch4,Ch5,Ch6,Ch7,Ch8"+"\r\n";
        String mydirName = "Download";
        File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Opened in append mode, so a second save within the same second writes a second header
        // into the same file.
        writeTextToFileSD(mydirName, save_file_name, strdata);
    }

    /**
     * Appends text to the current CSV file and opens and closes the stream on every call. The
     * try-with-resources block closes it even when the write fails.
     */
    public void writeTextToFileSD(String dirName, String fileName, String text)
    {
        File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
        File saveFile = new File(myDir, save_file_name);

        try (FileOutputStream outputStream = new FileOutputStream(saveFile,true)) {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off, and its box shows it.
            pcsv = false;
            mCheckBox_csv.setChecked(false);
        }
    }


    /**
     * Sets the y range to centre plus or minus the chosen half-width, within 0..260. Example:
     * centre 200 and half-width 100 give 100..300, and the maximum is lowered to 260. Centre 50
     * and half-width 100 give a minimum of -50, which is raised to 0. Both spinner items must be
     * decimal text.
     */
    public void DispChange(){
        String str0 = (String) mSpinner_center.getSelectedItem();
        String str1 = (String) mSpinner_pm.getSelectedItem();
        int max = Integer.parseInt(str0) + Integer.parseInt(str1);
        if(max > 260) max = 260;
        int min = Integer.parseInt(str0) - Integer.parseInt(str1);
        if(min < 0) min = 0;
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps this instance across configuration changes, so the open GATT link and register
        // cache are kept, and connect() returns early because mBluetoothGatt is already set.
        setRetainInstance(true);
        Bundle bdl = getArguments();
        if (bdl != null)
        {
            // The argument must contain a comma; part 0 is the name and part 1 is the address
            // passed to getRemoteDevice.
            String[] str = bdl.getString("Message").split(",", 0);
            strDeviceName = str[0];
            mDeviceAddress = str[1];
            mVo.setText(R.string.mVo_regread);
        }
        // Called even without arguments; connect() then returns at once on the empty address.
        connect();
        Log.e("LorreRia_Tool", "onViewCreated(1078)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed before onStart: ViewInitial and the spinner adapters use this context.
        mContext = context;
    }

//**************************************************************************************************
// device to device
//**************************************************************************************************

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The Timer threads go with the view that made them: a new view makes its own.
        mainTimer.cancel();
        aofTimer.cancel();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Leaving the screen stops polling and the dot animation, and closes the BLE link.
        TimerStop();
        AOFTimerStop();
        disconnect();
    }

    /**
     * Opens the GATT link once. Progress comes back through mGattcallback: connection, then
     * service discovery, then the Initial thread.
     */
    private void connect() {
        if (mDeviceAddress.equals("")) {
            Log.e("LorreRia_Tool", "DeviceAddressが空の場合は処理しない");
            return;
        }

        // 接続済みまたは、接続中の処理
        if (  mBluetoothGatt != null) {
            Log.e("LorreRia_Tool", "mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }

        Log.e("LorreRia_Tool", "再接続");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);
        // Connecting to the device. False -> autoConnect
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    /**
     * close() releases the GATT client. Nulling the field ends Initial's loop, stops the setup
     * step and makes later writes do nothing.
     */
    private void disconnect() {
        if ( mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Looks up the characteristic through the discovered service. getService returns null before
     * discovery finds the service, so this needs service discovery to have finished.
     */
    private void readCharacteristic(final UUID uuid_service, final UUID uuid_characteristic) {
        if ( mBluetoothGatt == null ) {
            return;
        }

        BluetoothGattCharacteristic blechar =
                mBluetoothGatt.getService(uuid_service)
                        .getCharacteristic(uuid_characteristic);

        mBluetoothGatt.readCharacteristic(blechar);
    }

    /**
     * Turns on notifications in two steps. First the local client is told to deliver them, then
     * the characteristic's descriptor (MainActivity.UUID_NOTIFY) is written with the standard
     * enable value so the device starts sending. The descriptor write finishes asynchronously.
     */
    private void setCharacteristicNotification(final UUID uuid_service, final UUID uuid_characteristic, boolean enable) {
        if ( mBluetoothGatt == null ) {
            return;
        }

        BluetoothGattCharacteristic blechar =
                mBluetoothGatt.getService(uuid_service)
                        .getCharacteristic(uuid_characteristic);

        mBluetoothGatt.setCharacteristicNotification(blechar, enable);

        //非同期
        BluetoothGattDescriptor descriptor =
                blechar.getDescriptor(MainActivity.UUID_NOTIFY);

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Sends the command as the characteristic's string value. BluetoothGatt handles one operation
     * at a time, and callers space their writes with TimerStop's 100 ms pause and Initial's 200 ms
     * sleeps. This is called from the UI thread, the Timer thread and the GATT callback thread.
     */
    private void writeCharacteristic(final UUID uuid_service, final UUID uuid_characteristic, String string){
        if ( mBluetoothGatt == null ) {
            return;
        }
        BluetoothGattCharacteristic blechar =
                mBluetoothGatt.getService(uuid_service)
                        .getCharacteristic(uuid_characteristic);

        blechar.setValue(string);
        mBluetoothGatt.writeCharacteristic(blechar);
    }
//**************************************************************************************************
// bluetooth
//**************************************************************************************************
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        // Runs on a Binder thread, not the UI thread.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Any other non-success status is ignored without changing state. A link lost out of
            // range reports an error status with STATE_DISCONNECTED, and is connected again below.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("LorreRia_Tool", "BluetoothGatt.GATT_SUCCESS");
                return;
            }

            // A new connection triggers service discovery; onServicesDiscovered continues the
            // startup.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_CONNECTED");
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_DISCONNECTED");
                // Asks the same GATT object to connect again after a drop, so the
                // connect-discover-Initial sequence repeats when the link returns.
                mBluetoothGatt.connect();
            }
            return;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // Only the private service starts the setup. Each match starts one Initial thread.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service != null) {
                    if (service.getUuid() != null) {
                        if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {
                            //notify
                            Log.e("LorreRia_Tool", "setCharacteristicNotification");
                            // Runs once Initial has returned, after all five register blocks
                            // have been received. Channel 1 controls are filled from that data
                            // before polling starts.
                            final Runnable setup = new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is set up once the screen has been left and its
                                    // link closed.
                                    if (mBluetoothGatt == null) {
                                        return;
                                    }
                                    // Channel index 0 is Ch1, checked below.
                                    nowch = 0;
                                    setReg(nowch);
                                    Log.e("LorreRia_Tool", "mRadioButton_ch1_ok");
                                    initChart();
                                    mRadioButton_ch1.setChecked(true);
                                    connect = true;
                                    TimerStart();
                                }
                            };
                            // Initial waits for the device's replies, so it runs on a thread of its
                            // own and not on the UI thread.
                            final Activity activity = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Notifications must be on before Initial sends "def"
                                    // requests, or the e0 to e4 replies that set the def flags
                                    // would never arrive.
                                    setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                                    Initial();
                                    activity.runOnUiThread(setup);
                                }
                            }).start();
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return; // Error
            }

            // The value read is not stored; results of interest arrive through notifications
            // instead.
            if(MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())){
                characteristic.getStringValue(0);
            } else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())){
                characteristic.getStringValue(0);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String strChara;
            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                strChara = characteristic.getStringValue(0);
                Log.e("LorreRia_Tool", strChara);
                String dat[] = strChara.split(",",0);
                // "d" carries one reading per channel. Example: "d,00ff1080..." gives addat[0] =
                // 0, addat[1] = 255, addat[2] = 16, addat[3] = 128.
                if(dat[0].equals("d")) {
                    addat[0] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    addat[1] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    addat[2] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    addat[3] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    addat[4] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    addat[5] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    addat[6] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    addat[7] = (int)Long.parseLong(dat[1].substring(14,16),16);

                    //平均化
                    if(avgcnt < avg_limit){
                        int i;
                        for(i=0;i<8;i++){
                            avg[i] += addat[i];
                        }
                        avgcnt += 1;
                    }else{
                        int i;
                        for(i=0;i<8;i++){
                            dispavg[i] = avg[i] / avg_limit;
                        }
                        avgcnt = 0;
                        for(i=0;i<8;i++){
                            avg[i] = 0;
                        }
                    }
                }else if(dat[0].equals("e0")){
                    regdat[0] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[1] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[2] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[3] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[4] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[5] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[6] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[7] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    def0_ok=true;
                } else if(dat[0].equals("e1")){
                    regdat[8] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[9] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[10] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[11] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[12] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[13] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[14] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[15] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    def1_ok=true;
                } else if(dat[0].equals("e2")){
                    regdat[16] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[17] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[18] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[19] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[20] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[21] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[22] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[23] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    def2_ok=true;
                } else if(dat[0].equals("e3")){
                    regdat[24] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[25] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[26] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[27] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[28] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[29] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[30] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[31] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    def3_ok=true;
                }else if(dat[0].equals("e4")){
                    regdat[40] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[41] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[44] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[48] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[49] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[50] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[51] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[52] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    def4_ok=true;
                }else if(dat[0].equals("a1")){
                    Log.e("LorreRia_Tool", "a1:"+dat[1]);
                    regdat[8] = (int)Long.parseLong(dat[1].substring(0,2),16);
                    regdat[9] = (int)Long.parseLong(dat[1].substring(2,4),16);
                    regdat[10] = (int)Long.parseLong(dat[1].substring(4,6),16);
                    regdat[11] = (int)Long.parseLong(dat[1].substring(6,8),16);
                    regdat[12] = (int)Long.parseLong(dat[1].substring(8,10),16);
                    regdat[13] = (int)Long.parseLong(dat[1].substring(10,12),16);
                    regdat[14] = (int)Long.parseLong(dat[1].substring(12,14),16);
                    regdat[15] = (int)Long.parseLong(dat[1].substring(14,16),16);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ar ");
                }else if(dat[0].equals("a2")){
                    Log.e("LorreRia_Tool", "a2:"+dat[1]);
                    AOFTimerStop();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regdat[16] = (int)Long.parseLong(dat[1].substring(0,2),16);
                            regdat[17] = (int)Long.parseLong(dat[1].substring(2,4),16);
                            regdat[18] = (int)Long.parseLong(dat[1].substring(4,6),16);
                            regdat[19] = (int)Long.parseLong(dat[1].substring(6,8),16);
                            regdat[20] = (int)Long.parseLong(dat[1].substring(8,10),16);
                            regdat[21] = (int)Long.parseLong(dat[1].substring(10,12),16);
                            regdat[22] = (int)Long.parseLong(dat[1].substring(12,14),16);
                            regdat[23] = (int)Long.parseLong(dat[1].substring(14,16),16);
                            connect = false;
                            TextReg08.setText(String.format("%02x",regdat[8+nowch]));
                            TextReg10.setText(String.format("%02x",regdat[16+nowch]));
                            connect = true;
                            TimerStart();
                        }
                    });
                }else if(dat[0].equals("rr")){
                    Log.e("LorreRia_Tool", strChara);
                    if(connect) {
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
                }else{
                    Log.e("LorreRia_Tool", "?:"+strChara);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return; // Error
            }

            if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {

            }
        }
    };

    //リミットラインを再設定する
    private void changeLimitLine(){
        YAxis leftAxis = mBarChart.getAxisLeft();
        //今設定されているlimitlineを削除する
        leftAxis.removeAllLimitLines();
        //再設定する
        LimitLine LimitInt1 = new LimitLine(cm1);
        LimitInt1.setLineWidth(4f);
        LimitInt1.setLineColor(Color.RED);
        leftAxis.addLimitLine(LimitInt1);

        LimitLine LimitInt2 = new LimitLine(cm2);
        LimitInt2.setLineWidth(4f);
        LimitInt2.setLineColor(Color.BLUE);
        leftAxis.addLimitLine(LimitInt2);
    }
//**************************************************************************************************
// chart
//**************************************************************************************************
    private void initChart() {
        mBarChart = getActivity().findViewById(R.id.chart);

        mBarChart.setExtraOffsets(0f, 0f, 0f, 20f);
        //Descriptionの設定
        mBarChart.getDescription().setEnabled(false);
        mBarChart.getDescription().setTextColor(Color.BLACK);
        mBarChart.getDescription().setTextSize(10);
        mBarChart.getDescription().setPosition(0f, 0f);
        //タッチ, ズーム, ドラッグ　無効
        mBarChart.setTouchEnabled(false);
        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);
        mBarChart.setDragEnabled(false);
        //X Y スケーリング無効
        mBarChart.setPinchZoom(false);
        //背景色設定
        mBarChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
        //データ設定
        mBarChart.setData(new BarData());

        // y-axis style
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setAxisMaximum(260f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(12);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis){
                return  "" + (int) value;
            }
        });
        leftAxis.setSpaceMin(50f);
        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        //X-axis style
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        mBarChart.setDrawValueAboveBar(true);

        //凡例を非表示
        Legend l = mBarChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Labels the x axis for a chart selection. Bars sit at x = 1..n and label index i names x = i,
     * so index 0 is blank and "Ch1" falls under the first bar. The minimum and maximum keep a
     * margin on each side. A value above 14 leaves the axis unchanged.
     */
    private void chartchset(int dat){
        XAxis xAxis = mBarChart.getXAxis();
        if(dat == 0){
            final String[] labels = new String[] {"", "Ch1"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 1){
            final String[] labels = new String[] {"", "Ch2"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2.1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 2){
            final String[] labels = new String[] {"", "Ch3"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 3){
            final String[] labels = new String[] {" ", "Ch4"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 4){
            final String[] labels = new String[] {" ", "Ch5"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 5){
            final String[] labels = new String[] {"", "Ch6"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 6){
            final String[] labels = new String[] {"", "Ch7"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 7){
            final String[] labels = new String[] {"", "Ch8"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(2f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 8) {
            final String[] labels = new String[] {"", "Ch1", "Ch2"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(3.1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 9) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3"};
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(3.5f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 10) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3", "Ch4"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(6f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 11) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3", "Ch4", "Ch5"};
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(6f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 12) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3", "Ch4", "Ch5", "Ch6"};
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(6.5f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 13) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3", "Ch4", "Ch5", "Ch6", "Ch7"};
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(7.5f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else if (dat == 14) {
            final String[] labels = new String[] {"", "Ch1", "Ch2", "Ch3", "Ch4", "Ch5", "Ch6", "Ch7", "Ch8"};
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(8.5f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        }
    }

    private void updateGraph() {
        // Two paths. When a data set exists, its values are replaced with the latest readings.
        // Right after initChart there is none, so a set of zero bars is built with the right count
        // and colours. Example: chsel 10 gives four bars at x 1 to 4 from addat[0] to addat[3].
        if(mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0){
            //entriesリスト作成
            List<BarEntry> entries2 = new ArrayList<>();
            if(chsel < 8) {
                // A single-channel selection draws one bar at x 1 whose height is that channel's
                // reading.
                entries2.add(new BarEntry(1F, addat[chsel]));
            } else if(chsel == 8) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
            } else if(chsel == 9) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
            } else if(chsel == 10) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
                entries2.add(new BarEntry(4F, addat[3]));
            } else if(chsel == 11) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
                entries2.add(new BarEntry(4F, addat[3]));
                entries2.add(new BarEntry(5F, addat[4]));
            } else if(chsel == 12) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
                entries2.add(new BarEntry(4F, addat[3]));
                entries2.add(new BarEntry(5F, addat[4]));
                entries2.add(new BarEntry(6F, addat[5]));
            } else if(chsel == 13) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
                entries2.add(new BarEntry(4F, addat[3]));
                entries2.add(new BarEntry(5F, addat[4]));
                entries2.add(new BarEntry(6F, addat[5]));
                entries2.add(new BarEntry(7F, addat[6]));
            } else if(chsel == 14) {
                entries2.add(new BarEntry(1F, addat[0]));
                entries2.add(new BarEntry(2F, addat[1]));
                entries2.add(new BarEntry(3F, addat[2]));
                entries2.add(new BarEntry(4F, addat[3]));
                entries2.add(new BarEntry(5F, addat[4]));
                entries2.add(new BarEntry(6F, addat[5]));
                entries2.add(new BarEntry(7F, addat[6]));
                entries2.add(new BarEntry(8F, addat[7]));
            }
            //データとラベルのセット
            BarDataSet set1 = (BarDataSet)mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(entries2);

            //グラフの更新
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            // Keeps the view starting at x 1 after the data change.
            mBarChart.moveViewToX(1);
        } else {
            //entriesリスト作成
            ArrayList<BarEntry> entries = new ArrayList<>();
            if(chsel < 8) {
                entries.add(new BarEntry(1F, 0));
            } else if(chsel == 8) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
            } else if(chsel == 9) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
            } else if(chsel == 10) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
                entries.add(new BarEntry(4F, 0));
            } else if(chsel == 11) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
                entries.add(new BarEntry(4F, 0));
                entries.add(new BarEntry(5F, 0));
            } else if(chsel == 12) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
                entries.add(new BarEntry(4F, 0));
                entries.add(new BarEntry(5F, 0));
                entries.add(new BarEntry(6F, 0));
            } else if(chsel == 13) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
                entries.add(new BarEntry(4F, 0));
                entries.add(new BarEntry(5F, 0));
                entries.add(new BarEntry(6F, 0));
                entries.add(new BarEntry(7F, 0));
            } else if(chsel == 14) {
                entries.add(new BarEntry(1F, 0));
                entries.add(new BarEntry(2F, 0));
                entries.add(new BarEntry(3F, 0));
                entries.add(new BarEntry(4F, 0));
                entries.add(new BarEntry(5F, 0));
                entries.add(new BarEntry(6F, 0));
                entries.add(new BarEntry(7F, 0));
                entries.add(new BarEntry(8F, 0));
            }

            //データとラベルのセット
            BarDataSet set1;
            set1 = new BarDataSet(entries, "value");
            set1.setDrawIcons(false);

            // A single-channel chart uses that channel's own colour. The multi-channel list gives
            // colours in channel order, and the chart picks them by bar index, so bar k has the
            // same colour as when channel k is shown alone.
            if(chsel == 0){
                set1.setColors(new int[]{Color.parseColor("#f9ca24")});
            } else if(chsel == 1){
                set1.setColors(new int[]{Color.parseColor("#7ed6df")});
            } else if(chsel == 2){
                set1.setColors(new int[]{Color.parseColor("#f0932b")});
            } else if(chsel == 3){
                set1.setColors(new int[]{Color.parseColor("#e056fd")});
            } else if(chsel == 4){
                set1.setColors(new int[]{Color.parseColor("#eb4d4b")});
            } else if(chsel == 5){
                set1.setColors(new int[]{Color.parseColor("#686de0")});
            } else if(chsel == 6){
                set1.setColors(new int[]{Color.parseColor("#6ab04c")});
            } else if(chsel == 7){
                set1.setColors(new int[]{Color.parseColor("#30336b")});
            } else {
                set1.setColors(Color.parseColor("#f9ca24"),
                               Color.parseColor("#7ed6df"),
                               Color.parseColor("#f0932b"),
                               Color.parseColor("#e056fd"),
                               Color.parseColor("#eb4d4b"),
                               Color.parseColor("#686de0"),
                               Color.parseColor("#6ab04c"),
                               Color.parseColor("#30336b"));
            }

            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextColor(Color.BLACK);

            //データをグラフにセット
            mBarChart.setData(data);

            //グラフ更新
            mBarChart.notifyDataSetChanged();
        }
    }

    /**
     * Returns the middle of the y range shown in a line chart, with the top and bottom limited to
     * the axis range. Example: visible top 200 and bottom 100 give 200 - 100 / 2 = 150.
     */
    private float getVisibleYCenterValue(LineChart lineChart) {
        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();
        float highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop()).y;
        highestVisibleY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);
        float lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentBottom()).y;
        lowestVisibleY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);
        float average = highestVisibleY - Math.abs(highestVisibleY - lowestVisibleY ) / 2.0f;
        return average;
    }
//**************************************************************************************************
// timer
//**************************************************************************************************
    public synchronized void TimerStart(){
        Log.e("LorreRia_Tool", "TimerStart: " + mainTimerTask+".");
        if(mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }

    /**
     * Cancelling removes future ticks, but a tick already running may still finish its write. The
     * 100 ms sleep, on the caller's thread and often the UI thread, gives that write time to go
     * out before the caller sends its own.
     */
    public synchronized void TimerStop(){
        if(mainTimerTask != null) {
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Starts the one-second dot animation during auto-offset. A second call while it runs does
     * nothing.
     */
    public void AOFTimerStart(){
        if(aofTimerTask == null){
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask,0,1000);
        }
    }

    /**
     * Stops the dot animation. Called from the GATT callback on "a2", from onStart and from
     * onDestroy.
     */
    public void AOFTimerStop(){
        if(aofTimerTask != null) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    public void Initial(){
        // Requests each missing block, waits 200 ms between requests, and repeats until every def
        // flag has been set by its notification, or the screen is left and disconnect has closed
        // the link. Blocks already received are not requested again. It runs off the UI thread; the
        // requests go through the activity the screen was opened in, which still takes them once
        // the screen has been left.
        final Activity activity = getActivity();
        // Each pass takes about one second: five 200 ms sleeps, whether or not a request was sent.
        // Replies are processed on the GATT callback thread while this one sleeps, so the flags
        // change between checks.
        do {
            if(!def0_ok) {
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
            if(!def1_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 1 ");
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def2_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 2 ");
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def3_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 3 ");
                    }
                });
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if(!def4_ok) {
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
        }while((!def0_ok||!def1_ok||!def2_ok||!def3_ok||!def4_ok) && mBluetoothGatt != null);
    }

    /**
     * Fills every control from the cache for one channel. connect is held false throughout, so
     * each check() and setChecked() here changes only the view and sends no write. It must run on
     * the UI thread.
     */
    public void setReg(int ch){
        int tmp,dat;
        connect = false;
        int reg = regdat[0 + ch];
        // Register k packs three two-bit fields. Example: 0x1d is 0001 1101, so ccv (bits 0 and 1)
        // is 1, cvo (bits 2 and 3) is 3 and cint (bits 4 and 5) is 1.
        tmp = reg >> 0 & 0x03;
        switch (tmp) {
            case 0:
                mRadioGroup_ccv.check(R.id.RadioButton_ccv0);
                break;
            case 1:
                mRadioGroup_ccv.check(R.id.RadioButton_ccv1);
                break;
            case 2:
                mRadioGroup_ccv.check(R.id.RadioButton_ccv2);
                break;
            case 3:
                mRadioGroup_ccv.check(R.id.RadioButton_ccv3);
                break;
            default:
                break;
        }
        tmp = reg >> 2 & 0x03;
        switch (tmp) {
            case 0:
                mRadioGroup_cvo.check(R.id.RadioButton_cvo0);
                break;
            case 1:
                mRadioGroup_cvo.check(R.id.RadioButton_cvo1);
                break;
            case 2:
                mRadioGroup_cvo.check(R.id.RadioButton_cvo2);
                break;
            case 3:
                mRadioGroup_cvo.check(R.id.RadioButton_cvo3);
                break;
            default:
                break;
        }
        tmp = reg >> 4 & 0x03;

        switch (tmp) {
            case 0:
                mRadioGroup_cint.check(R.id.RadioButton_cint0);
                break;
            case 1:
                mRadioGroup_cint.check(R.id.RadioButton_cint1);
                break;
            case 2:
                mRadioGroup_cint.check(R.id.RadioButton_cint2);
                break;
            case 3:
                mRadioGroup_cint.check(R.id.RadioButton_cint3);
                break;
            default:
                break;
        }

    // The hex fields are written as two lowercase digits because the step buttons parse them back
    // as hex.
    TextReg08.setText(String.format("%02x",regdat[8+ch]));
    TextReg10.setText(String.format("%02x",regdat[16+ch]));
    TextReg18.setText(String.format("%02x",regdat[24+ch]));
    TextReg28.setText(String.format("%02x",regdat[40]));
    // The limit line positions follow the cached registers and are drawn by changeLimitLine at the
    // end.
    cm1 = regdat[40];
    TextReg29.setText(String.format("%02x",regdat[41]));
    cm2 = regdat[41];
    reg = regdat[44];
    tmp = reg >> 0 & 0x03;
    switch (tmp) {
        case 0:
            mRadioGroup_mod.check(R.id.RadioButton_mod0);
            break;
        case 1:
            mRadioGroup_mod.check(R.id.RadioButton_mod1);
            break;
        case 2:
            mRadioGroup_mod.check(R.id.RadioButton_mod2);
            break;
        case 3:
            mRadioGroup_mod.check(R.id.RadioButton_mod3);
            break;
        default:
            break;
    }
    TextReg30.setText(String.format("%02x",regdat[48]));
    TextReg31.setText(String.format("%02x",regdat[49]));
        TextReg32.setText(String.format("%02x",regdat[50]));
        // Register 0x33 supplies bit 5 to ado, bit 4 to sin and bit 3 to bcc. Its bits 0 to 2
        // select the ini spinner item, so an item index from 0 to 7 is expected.
        tmp = regdat[51] >> 5 & 0x01;
        switch (tmp) {
            case 0:
                mCheckBox_ado.setChecked(false);
                break;
            case 1:
                mCheckBox_ado.setChecked(true);
                break;
            default:
                break;
        }
        tmp = regdat[51] >> 4 & 0x01;
        switch (tmp) {
            case 0:
                mCheckBox_sin.setChecked(false);
                break;
            case 1:
                mCheckBox_sin.setChecked(true);
                break;
            default:
                break;
        }
        tmp = regdat[51] >> 3 & 0x01;
        switch (tmp) {
            case 0:
                mCheckBox_bcc.setChecked(false);
                break;
            case 1:
                mCheckBox_bcc.setChecked(true);
                break;
            default:
                break;
        }

        dat = regdat[51] & 0x07;
        mSpinner_ini.setSelection(dat);
        // Undoes the shift used when the chart selection is written: values 0 to 7 map to
        // themselves and 9 to 15 map to 8 to 14.
        dat = regdat[52];
        if(dat < 8) {
            chsel = dat;
        }else {
            chsel = dat - 1;
        }
        // Selecting the chart item runs the chart spinner listener, which rebuilds the chart for
        // the loaded selection.
        mSpinner_chart.setSelection(chsel);
        changeLimitLine();
        // Re-arms the listeners only after every control matches the cache.
        connect = true;
    }
//**************************************************************************************************
// timer class
//**************************************************************************************************
    public class MainTimerTask extends TimerTask {

        @Override
        public void run() {
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "adc ");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //グラフ, on the UI thread that draws it
                    updateGraph();
                    // The text shows the averaged values, each padded to width 4. The chart and
                    // the CSV rows show the latest raw readings instead.
                    mVo.setText(String.format("%4d",dispavg[0])+", "+String.format("%4d",dispavg[1])+", "+String.format("%4d",dispavg[2])+", "+String.format("%4d",dispavg[3])+", "
                            +String.format("%4d",dispavg[4])+", "+String.format("%4d",dispavg[5])+", "+String.format("%4d",dispavg[6])+", "+String.format("%4d",dispavg[7]));
                    if(pcsv){
                        Date d = new Date();
                        SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                        SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                        // One row per tick with the local date, time and the eight raw readings,
                        // matching the header written by filesave.
                        writeTextToFileSD("Download",save_file_name,d1.format(d)+","+t1.format(d)+","+addat[0]+","+addat[1]+","+addat[2]+","+addat[3]+","+addat[4]+","+addat[5]+","+addat[6]+","+addat[7]+"\r\n");
                    }

                }
            });
        }
    }

    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs once a second on the Timer thread and updates the text on the UI thread. It
            // adds a dot each time, and if the text has been cleared it puts back the start
            // message.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str = mVo.getText().toString();
                    Log.e("LorreRia_Tool", str);
                    if(str.equals("")){
                        mVo.setText(R.string.offset_start);
                    }else{
                        mVo.setText(str+".");
                    }
                }
            });
        }
    }
}
