/*
 * Drives a BLE peripheral from one screen. It connects over GATT to the address it is given, loads
 * the peripheral's register values, lets the user change them, and polls for readings that it
 * plots live. After service discovery, a worker thread enables notifications on PRIVATE1 and
 * repeats "def 0 " and "def 1 " until the "e0" and "e1" replies fill regdat; the UI thread then
 * shows the registers, builds the chart and starts the timers. Commands are ASCII strings written
 * to PRIVATE2, and each PRIVATE1 notification is a comma-separated string sorted by its first
 * field. The connect flag keeps code that sets widgets from sending writes. Register writes stop
 * polling, and an "rr" or "ao" reply starts it again.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A Fragment holding the whole BLE session: the GATT handle, the cached register values, the last
 * readings and three Timers. Its fields are shared between the UI thread, the GATT callback
 * thread, the Timer threads and the Initial worker; mBluetoothGatt and the flags below are
 * volatile, and writeCharacteristic, TimerStart and TimerStop are synchronized on the fragment.
 */
public class ctp1089mFragment extends Fragment{
    /**
     * The private service and its two characteristics come from MainActivity: commands are written
     * to PRIVATE2, and replies arrive as notifications on PRIVATE1.
     */
    private final static UUID UUID_SERVICE_PRIVATE = MainActivity.UUID_SERVICE_PRIVATE;
    private final static UUID UUID_CHARACTERISTIC_PRIVATE1 = MainActivity.UUID_CHARACTERISTIC_PRIVATE1;
    private final static UUID UUID_CHARACTERISTIC_PRIVATE2 = MainActivity.UUID_CHARACTERISTIC_PRIVATE2;

    /**
     * Both are filled in onViewCreated from the "name,address" argument; connect does nothing
     * while the address is still empty.
     */
    public String strDeviceName = "";
    public String mDeviceAddress = "";
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Null means there is no link: connect opens one only while this is null, disconnect sets it
     * back to null, and both the Initial loop and the setup runnable stop when they find it null.
     */
    public volatile BluetoothGatt mBluetoothGatt = null;

    private Context mContext = null;

    /**
     * mVo shows the VO readout and the auto-offset progress dots; mTH shows the last temperature
     * and humidity reply.
     */
    private TextView mVo, mTH;
    private LineChart mLineChart;
    private BarChart mBarChart;
    private Button mButton_chartchange, mButton_aof;
    /**
     * mSpinner_aof gives the argument of the "ao" command from the first character of its item;
     * mSpinner_center and mSpinner_pm give the Y axis window used by DispChange.
     */
    private Spinner mSpinner_aof,mSpinner_center,mSpinner_pm;
    /**
     * sof mirrors bit 7 of register 0; view, mode and mon are screen options whose states are also
     * kept in the static pview, pbar and pmon.
     */
    private CheckBox mCheckBox_mode, mCheckBox_sof, mCheckBox_view, mCheckBox_mon;

    /**
     * Each group selects a two-bit field: ccvc, gdif and ctr are bits 0-1, 2-3 and 4-5 of register
     * 0, and mon, sck and acm are the low two bits of registers 5, a and b, which is how setReg
     * reads them back.
     */
    private RadioGroup mRadioGroup_ccvc,mRadioGroup_gdif,mRadioGroup_ctr,mRadioGroup_mon,mRadioGroup_sck,mRadioGroup_acm;
    private RadioButton mRadioButton_ccvc0,mRadioButton_ccvc1,mRadioButton_ccvc2,mRadioButton_ccvc3;
    private RadioButton mRadioButton_gdif0,mRadioButton_gdif1,mRadioButton_gdif2,mRadioButton_gdif3;
    private RadioButton mRadioButton_ctr0,mRadioButton_ctr1,mRadioButton_ctr2,mRadioButton_ctr3;
    private RadioButton mRadioButton_mon0,mRadioButton_mon1,mRadioButton_mon2,mRadioButton_mon3;
    private RadioButton mRadioButton_sck0,mRadioButton_sck1,mRadioButton_sck2,mRadioButton_sck3;
    private RadioButton mRadioButton_acm0,mRadioButton_acm1,mRadioButton_acm2,mRadioButton_acm3;
    private TextView TextGC,TextGF,TextBC,TextBF,TextBTC,TextMON,TextTF,TextCM,TextSCK,TextACM;
    private TextView TextBIAS,TextINTM,TextCCVC,TextGDIF,TextCTR;
    /**
     * Each shows one register as two upper-case hex digits. The step buttons parse this text, not
     * regdat, to work out the next value, so the text must stay valid hex.
     */
    private TextView TextReg01,TextReg02,TextReg03,TextReg04,TextReg08,TextReg09,TextReg0c,TextReg0d;
    private TextView TextVIEW,TextMODE,TextCENTER,TextPM,TextCHARTTEXT;
    /**
     * Eight registers (1, 2, 3, 4, 8, 9, c, d) get six buttons each: min writes 00 and max writes
     * FF, _1 and _2 subtract 0x10 and 0x01, and _3 and _4 add 0x01 and 0x10, with results held
     * within 00..FF.
     */
    private ImageButton btn01_min,btn02_min, btn03_min,btn04_min,btn08_min,btn09_min,btn0c_min,btn0d_min;
    private ImageButton btn01_max,btn02_max, btn03_max,btn04_max,btn08_max,btn09_max,btn0c_max,btn0d_max;
    private ImageButton btn01_2,btn02_2, btn03_2,btn04_2,btn08_2,btn09_2,btn0c_2,btn0d_2;
    private ImageButton btn01_3,btn02_3, btn03_3,btn04_3,btn08_3,btn09_3,btn0c_3,btn0d_3;
    private ImageButton btn01_4,btn02_4, btn03_4,btn04_4,btn08_4,btn09_4,btn0c_4,btn0d_4;
    private ImageButton btn01_1, btn02_1, btn03_1, btn04_1,btn08_1,btn09_1,btn0c_1,btn0d_1;
    // Volatile, because the "e0" and "e1" replies set def1_ok and def2_ok on the Bluetooth thread
    // while Initial waits for them on its own.
    private volatile boolean connect = false,viewchartonly, mode_barchart, def1_ok, def2_ok;
    /**
     * addat, cm and mon hold the fields of the last "d" reply; avg1 and avgcnt accumulate samples
     * up to avg_limit, and dispavg1 is the last finished average. chcnt is the number of series (1
     * or 2 with MON), speed the poll period in ms, and chart_limit the number of points the line
     * chart shows at once.
     */
    private int avgcnt, dispavg1, avg1, addat, cm, mon, chcnt,speed,fontsize,chart_limit, avg_limit;
    /**
     * Temperature and humidity from the last "th" reply, parsed from hex; DHT11TimerTask shows
     * them.
     */
    private int tb, hb;
    private Typeface font;
    private MainActivity main;
    private LinearLayout lLayout1;
    /**
     * Cached register values indexed by register number, so register c is regdat[12]. "e0" fills
     * 0-5 and 8, "e1" fills 9-13 and 15, and each user write updates its slot before sending.
     * onStart replaces the array with zeros.
     */
    private int[] regdat;
    /**
     * Field count of the last "d" reply; a count above 3 means a MON value came with it, and the
     * readout then adds a MON line.
     */
    private int itemCount;
    /**
     * X position of the next line-chart point; it rises by one per updateGraph call and goes back
     * to 0 in ViewInitial.
     */
    private float mX = 0;
    /**
     * Separate Timers, and so separate background threads, for polling, the auto-offset progress
     * dots and the temperature request. They are made in onCreateView and cancelled in
     * onDestroyView; a cancelled Timer cannot schedule again.
     */
    private Timer mainTimer,aofTimer,dht11Timer;
    /**
     * The scheduled tasks. Null means not running, and the Start methods use that to avoid
     * scheduling a second copy.
     */
    private MainTimerTask mainTimerTask;
    private AOFTimerTask aofTimerTask;
    private DHT11TimerTask dht11TimerTask;

    /**
     * Static, so the chart type, the MON option and the chart-only view outlive this instance and
     * are restored by ViewInitial on the next one.
     */
    private static boolean pbar,pmon,pview;

    /**
     * Builds the fragment with its argument. msg must be "name,address", because onViewCreated
     * splits it on the comma and takes the first two fields.
     */
    public static ctp1089mFragment newInstance(String msg){
        ctp1089mFragment fragment = new ctp1089mFragment();
        Bundle barg = new Bundle();
        barg.putString("Message", msg);
        fragment.setArguments(barg);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.e("LorreRia_Tool", "onCreateView(1089m) start");
        View v = inflater.inflate(R.layout.main_1089m, container,false);

        mainTimer = new Timer();
        aofTimer = new Timer();
        dht11Timer = new Timer();
        viewchartonly = false;
        mVo = v.findViewById(R.id.vo);
        mTH = v.findViewById(R.id.th);
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.e("LorreRia_Tool", "初期値取得");
        ViewInitial();
    }

    /**
     * Runs from onStart and onResume. It re-reads the settings, restores the saved checkboxes and
     * resets the plot position and the running average, so the chart restarts at x = 0 and the
     * old points go.
     */
    public void ViewInitial(){
        // The values come from SettingsFragment each time. A new speed takes effect on the next
        // TimerStart, since a running task keeps the period it was scheduled with.
        speed = SettingsFragment.getSpeed(mContext);
        fontsize = SettingsFragment.getFontsize(mContext);
        chart_limit = SettingsFragment.getPlotLimit(mContext);
        Log.e("LorreRia_Tool", "chart_limit = " + chart_limit);
        avg_limit = SettingsFragment.getAvg(mContext);
        // setChecked calls a checkbox listener only when the state changes. Restoring pbar or pmon
        // here can therefore rebuild the chart and rerun DispChange, and restoring pview resizes
        // the layout.
        mCheckBox_view.setChecked(pview);
        mCheckBox_mode.setChecked(pbar);
        mCheckBox_mon.setChecked(pmon);
        mX = 0;
        mLineChart.clearValues();
        avg1 = 0;
        avgcnt = 0;
        dispavg1 = 0;
        YAxis leftYAxis_Line = mLineChart.getAxisLeft();
        XAxis xAxis_Line = mLineChart.getXAxis();
        leftYAxis_Line.setTextSize(fontsize);
        leftYAxis_Line.setTypeface(font);
        // Setting the X axis text size to fontsize undoes the 0 that initChart sets, because in
        // onStart this runs after initChart. Any later initChart call, from setup or a checkbox,
        // sets it back to 0.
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

        // Moves the view back to x = 0 while keeping the vertical centre that
        // getVisibleYCenterValue reads from the current axis and viewport.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        mVo.setTextSize(fontsize);
        mVo.setTypeface(font);
        mTH.setTextSize(fontsize);
        mTH.setTypeface(font);
        mButton_aof.setTextSize(fontsize);
        mButton_aof.setTypeface(font);
        mCheckBox_sof.setTextSize(fontsize);
        mCheckBox_sof.setTypeface(font);
        TextVIEW.setTextSize(fontsize);
        TextVIEW.setTypeface(font);
        TextMODE.setTextSize(fontsize);
        TextMODE.setTypeface(font);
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
     * Finds every control through the activity, wires its listener and resets the session state.
     * The listeners that write check connect first, and connect stays false here until setup runs
     * after discovery, so building the screen sends nothing.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.e("LorreRia_Tool", "onStart(1089m) start");
        // Both timers are stopped before the widgets are found again. TimerStop sleeps 200 ms and
        // AOFTimerStop 100 ms here, on the UI thread.
        TimerStop();
        AOFTimerStop();

        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        connect = false;
        // A zeroed cache and cleared reply flags, so Initial waits for fresh "e0" and "e1" replies
        // before setReg shows any register.
        regdat = new int[16];
        def1_ok = false;
        def2_ok = false;

        // The views are looked up on the activity, not on this fragment's view, so the layout must
        // already be in place in the activity when onStart runs.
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
        mRadioButton_sck2 = getActivity().findViewById(R.id.RadioButton_sck2);
        mRadioButton_sck3 = getActivity().findViewById(R.id.RadioButton_sck3);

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
        TextCENTER = getActivity().findViewById(R.id.textCENTER);
        TextPM = getActivity().findViewById(R.id.textPM);
        TextCHARTTEXT = getActivity().findViewById(R.id.textCHARTTEXT);

        mLineChart = getActivity().findViewById(R.id.chart);
        // Both charts start hidden; initChart then shows the line chart, and initChart_bar later
        // swaps the two when bar mode is chosen.
        mLineChart.setVisibility(View.GONE);
        mBarChart = getActivity().findViewById(R.id.barchart);
        mBarChart.setVisibility(View.GONE);
        initChart();

        // The spinner contents come from string-array resources. DispChange parses the center and
        // pm items with Integer.parseInt, so those two arrays must hold plain integers.
        ArrayAdapter <CharSequence> adapter = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items, R.layout.spinner_item);
        mSpinner_aof = getActivity().findViewById(R.id.spinner);
        mSpinner_aof.setAdapter(adapter);
        mSpinner_aof.setSelection(8);

        ArrayAdapter <CharSequence> adapter_center = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items_center_1089, R.layout.spinner_item);
        mSpinner_center = getActivity().findViewById(R.id.spinner_center);
        mSpinner_center.setAdapter(adapter_center);
        mSpinner_center.setSelection(6);

        ArrayAdapter <CharSequence> adapter_pm = ArrayAdapter.createFromResource(
                mContext, R.array.spinner_items_pm_1089, R.layout.spinner_item);
        mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
        mSpinner_pm.setAdapter(adapter_pm);
        mSpinner_pm.setSelection(0);

        mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
        // Re-applies the Y axis window from the two spinners; the button does nothing until setup
        // has set connect.
        mButton_chartchange.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    DispChange();
                }
            }});
        mButton_aof = getActivity().findViewById(R.id.button_aof);
        // Starts the auto-offset. Polling stops, the command goes out, and the progress timer runs
        // until the "ao" reply stops it and starts polling again.
        mButton_aof.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    // Only the first character of the selected item is sent as the argument: an
                    // item starting with "3" sends "ao 3 ".
                    String item = ((String)mSpinner_aof.getSelectedItem()).substring(0,1);
                    TimerStop();
                    try{
                        // The UI thread is held here for 500 ms, on top of the 200 ms that
                        // TimerStop has just spent, before the command is written.
                        Thread.sleep(500);
                    }catch (InterruptedException e){
                    }
                    Log.e("LorreRia_Tool", "auto offset start");
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "ao " + item +  " ");
                    AOFTimerStart();
                }
            }});
        TextReg01 =  getActivity().findViewById(R.id.datReg01);
        // Tapping a register value sets it to 0x80 and writes it. Like every register write here,
        // it stops polling first. Polling resumes only when TimerStart runs again, which happens
        // in the "rr" and "ao" reply branches and in setup.
        TextReg01.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                    if (connect) {
                        TextReg01.setText("80");
                        regdat[1] = 0x80;
                        TimerStop();
                        // The command is "rw", then the register number in hex, then the value in
                        // hex, then a trailing space.
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 80 ");
                    }
                }});
        TextReg02 =  getActivity().findViewById(R.id.datReg02);
        TextReg02.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                    if (connect) {
                        TextReg02.setText("80");
                        regdat[2] = 0x80;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 80 ");
                    }
            }});
        TextReg03 =  getActivity().findViewById(R.id.datReg03);
        TextReg03.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg03.setText("80");
                    regdat[3] = 0x80;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 80 ");
                }
            }});
        TextReg04 =  getActivity().findViewById(R.id.datReg04);
        TextReg04.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg04.setText("80");
                    regdat[4] = 0x80;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 80 ");
                }
            }});
        TextReg08 =  getActivity().findViewById(R.id.datReg08);
        TextReg08.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg08.setText("80");
                    regdat[8] = 0x80;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 80 ");
                }
            }});
        TextReg09 =  getActivity().findViewById(R.id.datReg09);
        TextReg09.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg09.setText("80");
                    regdat[9] = 0x80;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 80 ");
                }
            }});
        TextReg0c =  getActivity().findViewById(R.id.datReg0c);
        TextReg0c.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0c.setText("80");
                    regdat[12] = 0x80;
                    TimerStop();
                    // Register c is stored in regdat[12]: the cache index is the register number
                    // that the command carries in hex.
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c 80 ");
                }
            }});
        TextReg0d =  getActivity().findViewById(R.id.datReg0d);
        TextReg0d.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0d.setText("80");
                    regdat[13] = 0x80;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d 80 ");
                }
            }});

        mRadioGroup_ccvc = getActivity().findViewById(R.id.RadioGroup_ccvc);
        // Sets bits 0-1 of register 0. The mask 0xBC keeps every bit except 0, 1 and 6, and then
        // the button's transition name, read as hex, is added. The name is not shifted, so it must
        // already be the field value in its bit position.
        mRadioGroup_ccvc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        // Example: with regdat[0] = 0x96 and a button name of "3", (0x96 & 0xBC) =
                        // 0x94, plus 3 gives 0x97, which is sent as "rw 0 97 ".
                        int dat = (regdat[0] & 0xBC) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });
        // Sets bits 2-3 of register 0. The mask 0xB3 keeps every bit except 2, 3 and 6.
        mRadioGroup_gdif = getActivity().findViewById(R.id.RadioGroup_gdif);
        mRadioGroup_gdif.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        // Example: regdat[0] = 0x97 with a name of "8" gives (0x97 & 0xB3) + 8 =
                        // 0x93 + 8 = 0x9B, so bits 2-3 now read 2.
                        int dat = (regdat[0] & 0xB3) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });
        // Sets bits 4-5 of register 0. The mask 0x8F keeps bits 0-3 and 7 and clears 4, 5 and 6,
        // so a name of "20" selects field value 2.
        mRadioGroup_ctr = getActivity().findViewById(R.id.RadioGroup_ctr);
        mRadioGroup_ctr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        int dat = (regdat[0] & 0x8F) + Integer.decode("0x" + str);
                        str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });
        // Register 5 is written whole from the button name; unlike the register 0 groups, none of
        // its other bits are kept.
        mRadioGroup_mon = getActivity().findViewById(R.id.RadioGroup_mon);
        mRadioGroup_mon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        TimerStop();
                        int dat = Integer.decode("0x" + str);
                        regdat[5] = dat;
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 5 " + str + " ");
                    }
                }
            }
        });
        // Register a, cached in regdat[10], is also written whole from the button name.
        mRadioGroup_sck = getActivity().findViewById(R.id.RadioGroup_sck);
        mRadioGroup_sck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        TimerStop();
                        int dat = Integer.decode("0x" + str);
                        regdat[10] = dat;
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw a " + str + " ");
                    }
                }
            }
        });
        // Register b, cached in regdat[11], is written whole in the same way.
        mRadioGroup_acm = getActivity().findViewById(R.id.RadioGroup_acm);
        mRadioGroup_acm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect) {
                    if (View.NO_ID != checkedId) {
                        RadioButton r = getActivity().findViewById(checkedId);
                        String str = r.getTransitionName();
                        TimerStop();
                        int dat = Integer.decode("0x" + str);
                        regdat[11] = dat;
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw b " + str + " ");
                    }
                }
            }
        });
        mCheckBox_sof = getActivity().findViewById(R.id.checkBox_sof);
        // Sets or clears bit 7 of register 0 and leaves the other bits. Example: 0x17 checked
        // becomes 0x97, and 0x97 unchecked becomes 0x17. setReg and the "ao" branch set connect
        // false before they change this box, so their changes send nothing.
        mCheckBox_sof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (connect) {
                    if (mCheckBox_sof.isChecked()) {
                        int dat = regdat[0] | 0x80;
                        String str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    } else {
                        int dat = regdat[0] & 0x7F;
                        String str = String.format("%02X", dat);
                        regdat[0] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 0 " + str + " ");
                    }
                }
            }
        });
        lLayout1 = getActivity().findViewById(R.id.linearlayout1);
        mCheckBox_view = getActivity().findViewById(R.id.checkBox_view);
        // Switches the chart-only layout: linearlayout1 gets weight 0 when checked and 1 when not,
        // keeping its width and height. This works without a connection, and the state is saved in
        // pview.
        mCheckBox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("LorreRia_Tool", "chart_limit = " + chart_limit);
                ViewGroup.LayoutParams param = lLayout1.getLayoutParams();
                float lf;
                if (mCheckBox_view.isChecked()) {
                    lf = 0;
                    viewchartonly = true;
                    pview = true;
                } else {
                    lf = 1;
                    viewchartonly = false;
                    pview = false;
                }
                LinearLayout.LayoutParams param_new = new LinearLayout.LayoutParams(param.width, param.height, lf);
                lLayout1.setLayoutParams(param_new);
            }
        });
        mCheckBox_mode = getActivity().findViewById(R.id.checkBox_mode);
        // Swaps between the bar and line charts. The init methods reset the Y axis to 0..1200, so
        // DispChange runs after them to narrow it again. This also works without a connection.
        mCheckBox_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("LorreRia_Tool", "chart_limit = " + chart_limit);
                if (mCheckBox_mode.isChecked()) {
                    mode_barchart = true;
                    pbar = true;
                    initChart_bar();
                } else {
                    mode_barchart = false;
                    pbar = false;
                    initChart();
                }
                // チャートのmax/min設定
                DispChange();
            }
        });
        mCheckBox_mon = getActivity().findViewById(R.id.checkBox_mon);
        // Turns the MON series on or off. chcnt must be set before the chart is rebuilt, because
        // initChart_bar, updateGraph_bar and updateGraph read it to decide how many bars or series
        // to draw.
        mCheckBox_mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("LorreRia_Tool", "chart_limit = " + chart_limit);
                if (mCheckBox_mon.isChecked()) {
                    chcnt = 2;
                    pmon = true;
                } else {
                    chcnt = 1;
                    pmon = false;
                }
                if (pbar) {
                    initChart_bar();
                } else {
                    initChart();
                }
                // チャートのmax/min設定
                DispChange();
            }
        });

        // Writes 00; this command carries "0" rather than two digits.
        btn01_min = getActivity().findViewById(R.id.reg01_min);
        btn01_min.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg01.setText("00");
                    TimerStop();
                    regdat[1] = 0x00;
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 0 ");
                    }
                }});
        btn01_1 = getActivity().findViewById(R.id.reg01_00);
        // Subtracts 0x10 from the shown value, with a floor of 00. Example: "28" gives 0x18, sent
        // as "rw 1 18 "; "08" gives -8, which becomes 00.
        btn01_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    // The starting value is the text parsed as hex, so the step follows what the
                    // view shows; setReg and these buttons keep that text equal to regdat[1].
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) - 0x10;
                    String str;
                    // A result of exactly 0 also takes the else branch and stays 00, so the floor
                    // gives the same result either way.
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg01.setText(str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + str + " ");
                }
            }});
        btn01_2 = getActivity().findViewById(R.id.reg01_01);
        btn01_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    // The -1 step: "01" gives 00, and "00" gives -1, which is floored to 00.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg01.setText(str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + str + " ");
                }
            }});
        btn01_3 = getActivity().findViewById(R.id.reg01_02);
        btn01_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) + 0x01;
                    String str;
                    // Adds 1 with a cap of FF: "FF" would give 0x100, which fails the test and
                    // stays FF.
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg01.setText(str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + str + " ");                    }
                }});
        btn01_4 = getActivity().findViewById(R.id.reg01_03);
        btn01_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    // The +0x10 step: "E0" gives 0xF0, and "F8" gives 0x108, which is capped to
                    // FF.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg01.setText(str);
                    regdat[1] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 " + str + " ");
                    }
                }});
        // Writes FF; this command uses lower-case "ff", while the stepped writes use upper case
        // from %02X.
        btn01_max = getActivity().findViewById(R.id.reg01_max);
        btn01_max.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg01.setText("FF");
                    regdat[1] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 1 ff ");
                }
            }});

        // Register 2 repeats the register 1 set of min, four steps and max against TextReg02 and
        // regdat[2]; an "ao" reply also rewrites this register.
        btn02_min = getActivity().findViewById(R.id.reg02_min);
        btn02_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                    if (connect) {
                        TextReg02.setText("00");
                        regdat[2] = 0x00;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 0 ");
                    }
            }});
        btn02_1 = getActivity().findViewById(R.id.reg02_00);
        btn02_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                String str;
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) - 0x10;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg02.setText(str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + str + " ");
                }
            }});
        btn02_2 = getActivity().findViewById(R.id.reg02_01);
        btn02_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg02.setText(str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + str + " ");
                }
                }});
        btn02_3 = getActivity().findViewById(R.id.reg02_02);
        btn02_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg02.setText(str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + str + " ");
                }
            }});
        btn02_4 = getActivity().findViewById(R.id.reg02_03);
        btn02_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg02.setText(str);
                    regdat[2] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 " + str + " ");
                    }
            }});
        btn02_max = getActivity().findViewById(R.id.reg02_max);
        btn02_max.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg02.setText("FF");
                    regdat[2] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 2 ff ");
                    }
                }});

        // Register 3 has the same set of six buttons, and like register 2 it is also overwritten
        // by an "ao" reply.
        btn03_min = getActivity().findViewById(R.id.reg03_min);
        btn03_min.setOnClickListener(new View.OnClickListener(){ @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg03.setText("00");
                    regdat[3] = 0x00;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 0 ");                    }
                }});
        btn03_1 = getActivity().findViewById(R.id.reg03_00);
        btn03_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg03.setText(str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + str + " ");
                    }
                }});
        btn03_2 = getActivity().findViewById(R.id.reg03_01);
        btn03_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg03.setText(str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + str + " ");                    }
                }});
        btn03_3 = getActivity().findViewById(R.id.reg03_02);
        btn03_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg03.setText(str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + str + " ");                    }
                }});
        btn03_4 = getActivity().findViewById(R.id.reg03_03);
        btn03_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg03.setText(str);
                    regdat[3] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 " + str + " ");                    }
                }});
        btn03_max = getActivity().findViewById(R.id.reg03_max);
        btn03_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg03.setText("FF");
                    regdat[3] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 3 ff ");                    }
                }});

        // Register 4 has the same six buttons and is cached in regdat[4].
        btn04_min = getActivity().findViewById(R.id.reg04_min);
        btn04_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg04.setText("00");
                    regdat[4] = 0x00;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 0 ");                    }
                }});
        btn04_1 = getActivity().findViewById(R.id.reg04_00);
        btn04_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg04.setText(str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + str + " ");
                    }
                }});
        btn04_2 = getActivity().findViewById(R.id.reg04_01);
        btn04_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg04.setText(str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + str + " ");
                    }
                }});
        btn04_3 = getActivity().findViewById(R.id.reg04_02);
        btn04_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg04.setText(str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + str + " ");                    }
                }});
        btn04_4 = getActivity().findViewById(R.id.reg04_03);
        btn04_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg04.setText(str);
                    regdat[4] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 " + str + " ");
                    }
                }});
        btn04_max = getActivity().findViewById(R.id.reg04_max);
        btn04_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg04.setText("FF");
                    regdat[4] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 4 ff ");
 }
                }});

        // Register 8 has the same six buttons; its loaded value comes from the last byte of the
        // "e0" reply.
        btn08_min = getActivity().findViewById(R.id.reg08_min);
        btn08_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg08.setText("00");
                    regdat[8] = 0x00;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 0 ");                    }
                }});
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg08.setText(str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + str + " ");                    }
                }});
        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg08.setText(str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + str + " ");                    }
                }});
        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg08.setText(str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + str + " ");                    }
                }});
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg08.setText(str);
                    regdat[8] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 " + str + " ");                    }
                }});
        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg08.setText("FF");
                    regdat[8] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 8 ff ");                    }
                }});

        // Register 9 has the same six buttons. Four times its value is the CM level that setReg
        // puts in cm and that changeLimitLine draws on the bar chart; these writes move that line
        // only when the bar chart is next rebuilt.
        btn09_min = getActivity().findViewById(R.id.reg09_min);
        btn09_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                    if (connect) {
                        TextReg09.setText("00");
                        regdat[9] = 0x00;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 0 ");
                    }
            }});
        btn09_1 = getActivity().findViewById(R.id.reg09_00);
        btn09_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg09.setText(str);
                    regdat[9] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + str + " ");                    }
                }});
        btn09_2 = getActivity().findViewById(R.id.reg09_01);
        btn09_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg09.setText(str);
                    regdat[9] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + str + " ");                    }
                }});
        btn09_3 = getActivity().findViewById(R.id.reg09_02);
        btn09_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg09.setText(str);
                    regdat[9] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + str + " ");                    }
                }});
        btn09_4 = getActivity().findViewById(R.id.reg09_03);
        btn09_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg09.setText(str);
                    regdat[9] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 " + str + " ");                    }
                }});
        btn09_max = getActivity().findViewById(R.id.reg09_max);
        btn09_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                    if (connect) {
                        TextReg09.setText("FF");
                        regdat[9] = 0xFF;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw 9 ff ");
                    }
            }});

        // Register c has the same six buttons and is cached in regdat[12].
        btn0c_min = getActivity().findViewById(R.id.reg0c_min);
        btn0c_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0c.setText("00");
                    regdat[12] = 0x00;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c 0 ");                    }
                }});
        btn0c_1 = getActivity().findViewById(R.id.reg0c_00);
        btn0c_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg0c.setText(str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c " + str + " ");                    }
                }});
        btn0c_2 = getActivity().findViewById(R.id.reg0c_01);
        btn0c_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                    if (connect) {
                        int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) - 0x01;
                        String str;
                        if (dat > 0x00) {
                            str = String.format("%02X", dat);
                        } else {
                            dat = 0x00;
                            str = String.format("%02X", dat);
                        }
                        TextReg0c.setText(str);
                        regdat[12] = dat;
                        TimerStop();
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c " + str + " ");
                    }
                }});
        btn0c_3 = getActivity().findViewById(R.id.reg0c_02);
        btn0c_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg0c.setText(str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c " + str + " ");
                    }
                }});
        btn0c_4 = getActivity().findViewById(R.id.reg0c_03);
        btn0c_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg0c.setText(str);
                    regdat[12] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c " + str + " ");                    }
                }});
        btn0c_max = getActivity().findViewById(R.id.reg0c_max);
        btn0c_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0c.setText("FF");
                    regdat[12] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw c ff ");                    }
                }});

        // Register d has the same six buttons and is cached in regdat[13]; these are the last of
        // the register controls.
        btn0d_min = getActivity().findViewById(R.id.reg0d_min);
        btn0d_min.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0d.setText("00");
                    regdat[13] = 0x00;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d 0 ");                    }
                }});
        btn0d_1 = getActivity().findViewById(R.id.reg0d_00);
        btn0d_1.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) - 0x10;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d " + str + " ");                    }
                }});
        btn0d_2 = getActivity().findViewById(R.id.reg0d_01);
        btn0d_2.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) - 0x01;
                    String str;
                    if (dat > 0x00) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0x00;
                        str = String.format("%02X", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d " + str + " ");                    }
                }});
        btn0d_3 = getActivity().findViewById(R.id.reg0d_02);
        btn0d_3.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) + 0x01;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d " + str + " ");                    }
                }});
        btn0d_4 = getActivity().findViewById(R.id.reg0d_03);
        btn0d_4.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) + 0x10;
                    String str;
                    if (dat < 0x100) {
                        str = String.format("%02X", dat);
                    } else {
                        dat = 0xFF;
                        str = String.format("%02X", dat);
                    }
                    TextReg0d.setText(str);
                    regdat[13] = dat;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d " + str + " ");                    }
                }});
        btn0d_max = getActivity().findViewById(R.id.reg0d_max);
        btn0d_max.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                if (connect) {
                    TextReg0d.setText("FF");
                    regdat[13] = 0xFF;
                    TimerStop();
                    writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "rw d ff ");
                }
            }});
        // Runs after every listener above is in place, so restoring the saved checkboxes goes
        // through those listeners.
        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial reloads the cache cleared
        // above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }

    /**
     * Sets the Y axis window of the chart in use to center ± pm, held within 0..1200.
     */
    public void DispChange(){
        String center_str = (String)mSpinner_center.getSelectedItem();
        String pm_str = (String)mSpinner_pm.getSelectedItem();
        // Example: center "600" and pm "200" give 400..800; center "1000" and pm "400" give 1400,
        // capped at 1200, with a minimum of 600.
        int max_dat = Integer.parseInt(center_str) + Integer.parseInt(pm_str);
        if(max_dat > 1200){
            max_dat = 1200;
        }
        int min_dat = Integer.parseInt(center_str) - Integer.parseInt(pm_str);
        if(min_dat < 0){
            min_dat = 0;
        }
        YAxis leftYAxis;
        // mode_barchart picks the axis, so it must match the chart on screen; the mode checkbox
        // and setup set it before they call here.
        if(mode_barchart){
            leftYAxis = mBarChart.getAxisLeft();
        }else{
            leftYAxis = mLineChart.getAxisLeft();
        }
        leftYAxis.setAxisMaximum(max_dat);
        leftYAxis.setAxisMinimum(min_dat);
    }

    /**
     * Reads the device name and address from the arguments and opens the link once the view
     * exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        Log.e("LorreRia_Tool", "onViewCreated(1089m)");
        // The instance is kept across configuration changes, so its fields, including the GATT
        // handle, survive them, and connect then finds the handle set and opens no second link.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // The argument must contain a comma, because the address is field 1 of the split.
            String[] dat = args.getString("Message").split(",", 0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            mVo.setText(R.string.mVo_regread);
        }
        // connect returns at once when no address was given or when a handle already exists.
        connect();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Timer threads go with the view that made them: a new view makes its own.
        mainTimer.cancel();
        aofTimer.cancel();
        dht11Timer.cancel();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops its three timers and closes the BLE link.
        TimerStop();
        AOFTimerStop();
        DHT11TimerStop();
        // disconnect sets mBluetoothGatt to null, which also ends an Initial loop that is still
        // waiting and makes a pending setup return without doing anything.
        disconnect();
    }
    //接続開始
    private void connect() {
        // Opens the GATT link with autoConnect false, so the phone tries to connect directly now;
        // the results arrive in mGattcallback.
        Log.e("LorreRia_Tool", "connect(1089m)");
        if( mDeviceAddress.equals("")){
            Log.e("LorreRia_Tool", "DeviceAddressが空の場合は処理しない");
            return;
        }
        if (mBluetoothGatt != null) {
            Log.e("LorreRia_Tool","mBluetoothGattがnullでないなら接続済みか、接続中");
            return ;
        }
        Log.e("LorreRia_Tool", "再接続");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }
    /**
     * Closing the handle ends the link and releases the client; clearing the field then lets
     * connect open a new one.
     */
    private void disconnect() {
        if(mBluetoothGatt == null){
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }
    /**
     * These callbacks arrive on a Bluetooth binder thread, not the UI thread, so widget changes
     * made from here go through runOnUiThread.
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status is ignored, except a link lost out of range: it reports an
            // error status with STATE_DISCONNECTED and is connected again below.
            if (BluetoothGatt.GATT_SUCCESS != status && BluetoothProfile.STATE_DISCONNECTED != newState) {
                Log.e("LorreRia_Tool","BluetoothGatt.GATT_SUCCESS");
                return;
            }
            // discoverServices leads to onServicesDiscovered, which starts the register load and
            // then polling.
            if(BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_CONNECTED");

                //接続成功
                mBluetoothGatt.discoverServices();

            }else if(BluetoothProfile.STATE_DISCONNECTED == newState) {
                // After a drop, connect() on the same handle asks the stack to reconnect. The next
                // STATE_CONNECTED then runs discovery and the whole register load again.
                Log.e("LorreRia_Tool", "BluetoothProfile.STATE_DISCONNECTED");

                //切断時は再接続
                mBluetoothGatt.connect();
            }
        }

        // Runs after every discovery: on the first connect, after a reconnect, and on the restart
        // path in onStart. The register load and setup are repeated each time.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // serviceの解析
            for (BluetoothGattService service : gatt.getServices()) {
                if(service == null){
                    continue;
                }
                if(service.getUuid() == null){
                    continue;
                }
                // The order matters. Notifications must be enabled first, because the "def"
                // replies arrive as notifications. Initial must fill the cache before setReg shows
                // it. Charts and axis limits are set up next. connect is set true only after that,
                // so listener callbacks from setReg send nothing. Timers start last.
                if(UUID_SERVICE_PRIVATE.equals(service.getUuid())){
                    // Setup touches widgets, so it runs on the UI thread, once Initial has
                    // returned.
                    final Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is set up once the screen has been left and its link closed.
                            if (mBluetoothGatt == null) {
                                return;
                            }
                            // chcnt is settled from pmon here, before the chart below is built
                            // from it.
                            chcnt = 1;
                            setReg();
                            if(pmon){
                                chcnt = 2;
                            }
                            // The static pbar and pmon, which the checkboxes keep up to date,
                            // decide which chart is rebuilt here.
                            if(pbar){
                                mode_barchart = true;
                                initChart_bar();
                            }else{
                                mode_barchart = false;
                                initChart();
                            }
                            DispChange();
                            connect = true;
                            DHT11TimerStart();
                            TimerStart();
                        }
                    };
                    // Initial waits until both register replies have arrived, so it runs on a
                    // thread of its own and not on the UI thread.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // CHARACTERISTIC_PRIVATE1にNotificationの要求
                            setCharacteristicNotification(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE1,true);
                            Initial();
                            activity.runOnUiThread(setup);
                        }
                    }).start();
                }
            }
            return ;
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return ;//失敗
            }
            if (UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
            }else if (UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
            }
        }
        // Sorts each PRIVATE1 notification by its first comma-separated field: "d" readings, "e0"
        // and "e1" register dumps, the "ao" offset result, "rr", which restarts polling, and "th"
        // temperature and humidity.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
            // PRIVATE1のUUIDと一致する場合は値に反映する
            if (UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);
                // split with limit 0 drops trailing empty fields, so a reply ending in a comma
                // does not raise itemCount.
                String[] dat = strChara.split(",", 0);
                if(dat[0].equals("d")){
                    // The fields after the tag are hex: "d,1f4,200" gives addat 500 and cm 512,
                    // with itemCount 3 and so no MON. When that field is missing, mon keeps its
                    // previous value.
                    itemCount = dat.length;
                    addat = (int) Long.parseLong(dat[1], 16);
                    cm = (int) Long.parseLong(dat[2], 16);
                    if(itemCount > 3){
                        mon = (int) Long.parseLong(dat[3], 16);
                    }
                    // A block average of avg_limit samples. With avg_limit 4, samples 1-4 are
                    // added, and the fifth makes dispavg1 their sum / 4 and clears the sums; that
                    // fifth sample is not in any average. Integer division drops the fraction.
                    if(avgcnt < avg_limit){
                        avg1 += addat;
                        avgcnt += 1;
                    }else{
                        dispavg1 = avg1/avg_limit;
                        avgcnt = 0;
                        avg1 = 0;
                    }
                } else if(dat[0].equals("e0")){
                    // "e0" carries seven bytes as 14 hex digits, for registers 0-5 and then 8.
                    // Example: a value starting "9680" sets regdat[0] to 0x96 and regdat[1] to
                    // 0x80.
                    Log.e("LorreRia_Tool", "e0[" + dat[1] + "]");
                    regdat[0] = (int) Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[1] = (int) Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[2] = (int) Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[3] = (int) Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[4] = (int) Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[5] = (int) Long.parseLong(dat[1].substring(10,12), 16);
                    regdat[8] = (int) Long.parseLong(dat[1].substring(12,14), 16);
                    // The volatile flag is written after all seven slots, so Initial, once it sees
                    // the flag, also sees those values.
                    def1_ok = true;
                } else if(dat[0].equals("e1")){
                    Log.e("LorreRia_Tool", "e1[" + dat[1]+"]");
                    // "e1" carries six bytes as 12 hex digits, for registers 9-13 and 15; register
                    // 15 is cached, but no control shows it.
                    regdat[9] = (int) Long.parseLong(dat[1].substring(0,2), 16);
                    regdat[10] = (int) Long.parseLong(dat[1].substring(2,4), 16);
                    regdat[11] = (int) Long.parseLong(dat[1].substring(4,6), 16);
                    regdat[12] = (int) Long.parseLong(dat[1].substring(6,8), 16);
                    regdat[13] = (int) Long.parseLong(dat[1].substring(8,10), 16);
                    regdat[15] = (int) Long.parseLong(dat[1].substring(10,12), 16);
                    def2_ok = true;
                } else if(dat[0].equals("ao")){
                    // The "ao" reply ends the auto-offset. Its fields 1-3 are the new values of
                    // registers 0, 2 and 3 in hex.
                    Log.e("LorreRia_Tool", strChara);
                    // The dot timer is stopped here, on the Bluetooth thread, before the UI update
                    // is posted.
                    AOFTimerStop();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regdat[0] = (int) Long.parseLong(dat[1], 16);
                            regdat[2] = (int) Long.parseLong(dat[2], 16);
                            regdat[3] = (int) Long.parseLong(dat[3], 16);
                            // connect is false while the box is set, so the sof listener does not
                            // write register 0 back.
                            connect = false;
                            switch (regdat[0] >> 7 & 1) {
                                case 0:
                                    mCheckBox_sof.setChecked(false);
                                    break;
                                case 1:
                                    mCheckBox_sof.setChecked(true);
                                    break;
                                default:
                                    break;
                            }
                            // The register 2 and 3 texts take the new values, so their step
                            // buttons start from them.
                            TextReg02.setText(String.format("%02X", regdat[2]));
                            TextReg03.setText(String.format("%02X", regdat[3]));
                            connect = true;
                            Log.e("LorreRia_Tool", "connect = true");
                            // Polling resumes; TimerStart does nothing if a task is already
                            // scheduled.
                            TimerStart();
                            Log.e("LorreRia_Tool", "TimerStart");

                        }
                    });
                }else if(dat[0].equals("rr")){
                    // An "rr" reply restarts the polling that register writes stop. TimerStart is
                    // synchronized and runs here on the Bluetooth thread.
                    Log.e("LorreRia_Tool", strChara);
                    TimerStart();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }else if(dat[0].equals("th")){
                    // The fields are hex: "th,19,3c" gives tb 25 and hb 60, which appear on the
                    // next DHT11 tick.
                    tb = (int) Long.parseLong(dat[1], 16);
                    hb = (int) Long.parseLong(dat[2], 16);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            return;
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if (UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
            }
        }
    };
    /**
     * Queues a read whose result comes back in onCharacteristicRead; without a link it does
     * nothing.
     */
    public void readCharacteristic(UUID uuid_service, UUID uuid_characteristic) {
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.readCharacteristic(blechar);
    }
    /**
     * Enabling notifications takes two steps. setCharacteristicNotification routes them to this
     * client on the phone, and the write to the client configuration descriptor (UUID_NOTIFY) asks
     * the peripheral to send them.
     */
    public void setCharacteristicNotification(UUID uuid_service, UUID uuid_characteristic, boolean enable) {
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        mBluetoothGatt.setCharacteristicNotification(blechar, enable);
        BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }
    /**
     * Synchronized, because the timers and the UI thread all write: each value goes out with its
     * own write.
     */
    public synchronized void writeCharacteristic(UUID uuid_service, UUID uuid_characteristic, String strValue){
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic blechar = mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
        // setValue(String) stores the string's bytes; every command built here is ASCII text
        // ending in one space.
        blechar.setValue(strValue);
        mBluetoothGatt.writeCharacteristic(blechar);
    }
    /**
     * Schedules MainTimerTask to run now and then every speed ms. The null check keeps one task at
     * a time. Timer.schedule needs a positive period, so speed must be above 0, and the Timer must
     * not have been cancelled.
     */
    public synchronized void TimerStart(){
        if(mainTimerTask == null){
            mainTimerTask = new MainTimerTask();
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }
    /**
     * Cancels polling, then sleeps 200 ms on the caller's thread while holding the fragment's
     * lock, so writeCharacteristic calls from other threads wait during that time. A tick already
     * running still finishes and may post one more chart update.
     */
    public synchronized void TimerStop(){
        if(mainTimerTask != null){
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {
            Thread.sleep(200);
        } catch ( InterruptedException e ) {
        }
    }
    /**
     * Starts the dot timer once, ticking now and then every second. It is not synchronized and is
     * called from the UI thread.
     */
    public void AOFTimerStart(){
        if(aofTimerTask == null){
            aofTimerTask = new AOFTimerTask();
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }
    /**
     * Called on the UI thread and, from the "ao" reply, on the Bluetooth thread; it sleeps 100 ms
     * on the caller.
     */
    public void AOFTimerStop(){
        if(aofTimerTask != null){
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch ( InterruptedException e ) {
        }
    }
    /**
     * Temperature requests, sent now and then every 3 s; setup starts this timer and onDestroy
     * stops it.
     */
    public void DHT11TimerStart(){
        if(dht11TimerTask == null){
            dht11TimerTask = new DHT11TimerTask();
            dht11Timer.schedule(dht11TimerTask, 0, 3000);
        }
    }
    /**
     * Same pattern as AOFTimerStop: cancel, clear the task, then sleep 100 ms on the caller.
     */
    public void DHT11TimerStop(){
        if(dht11TimerTask != null){
            dht11TimerTask.cancel();
            dht11TimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch ( InterruptedException e ) {
        }
    }
    /**
     * Each tick asks for "th " and then shows the tb and hb from the previous reply, so the
     * display lags by one 3 s period.
     */
    public class DHT11TimerTask extends TimerTask {
        @Override
        public void run() {
            writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "th ");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // %3d pads each value to three characters; the two labels are temperature and
                    // humidity.
                    mTH.setText("温度:"+String.format("%3d", tb) + "℃\n湿度:" + String.format("%3d",hb)  + "％");
                }
            });
        }
    }
    /**
     * Shows progress while the auto-offset runs. Text that starts with VO, which is the readout
     * MainTimerTask writes, is replaced by the offset_start string; any other text gets one more
     * dot each second until the "ao" reply stops the timer.
     */
    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str = mVo.getText().toString();
                    Log.e("LorreRia_Tool", str);
                    // The text needs at least two characters for substring(0, 2).
                    if (str.substring(0,2).equals("VO")) {
                        mVo.setText(R.string.offset_start);
                    }else{
                        mVo.setText(str + ".");
                    }
                }
            });
        }
    }
    /**
     * The polling tick runs on the Timer thread every speed milliseconds. It requests the next
     * sample with "adc ", then plots the last values received and refreshes the text on the UI
     * thread. The plot therefore shows the previous reply.
     */
    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // The request is sent from the Timer thread; its "d" reply updates the fields that a
            // later tick draws.
            writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "adc ");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // グラフ更新, on the UI thread that draws the chart
                    if(mode_barchart){
                        updateGraph_bar();
                    }else{
                        updateGraph();
                    }
                    // itemCount above 3 means the last "d" reply carried MON, so a MON line is
                    // added.
                    if(itemCount > 3){
                        mVo.setText("VO: " + String.format("%5d",addat) + " AVG:" + String.format("%5d",dispavg1)  + "\n" + "MON:" + String.format("%5d",mon));
                    }else{
                        mVo.setText("VO: " + String.format("%5d",addat) + " AVG:" + String.format("%5d",dispavg1));
                    }
                }
            });
        }
    }

    /**
     * Blocks until the device has answered both "def 0" and "def 1". It resends each request that
     * is still unanswered about every 200 ms. def1_ok and def2_ok are set only by the "e0" and
     * "e1" branches of onCharacteristicChanged, so the loop does not end until both replies
     * arrive, or until the screen is left and disconnect has closed the link.
     */
    public void Initial() {
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();
        // Each pass takes about 200 ms: a "def 0 " resend if e0 is missing, 100 ms, a "def 1 "
        // resend if e1 is missing, then 100 ms. Example: once e0 has arrived but e1 has not, only
        // "def 1 " goes out on later passes.
        do {
            if (!def1_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "def 0 ");
                    }
                });
            }
            try {
                Thread.sleep( 100 );
            } catch ( InterruptedException e ) {
            }
            if (!def2_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(UUID_SERVICE_PRIVATE, UUID_CHARACTERISTIC_PRIVATE2, "def 1 ");
                    }
                });
            }
            try {
                Thread.sleep( 100 );
            } catch ( InterruptedException e ) {
            }
        } while ((!def1_ok || !def2_ok) && mBluetoothGatt != null);

    }

    /**
     * Copies regdat into the controls and must run on the UI thread. connect is false meanwhile,
     * so the check and setChecked calls below fire their listeners without writing; it is set true
     * again at the end.
     */
    public void setReg(){
        connect = false;
        int reg = regdat[0];
        // Example for regdat[0] = 0x96: bits 0-1 are 2 (ccvc2), bits 2-3 are 1 (gdif1), bits 4-5
        // are 1 (ctr1), and bit 7 is 1, so sof is checked.
        switch(reg>>0 & 0x03){
            case 0 :
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc0);
                break;
            case 1 :
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc1);
                break;
            case 2 :
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc2);
                break;
            case 3 :
                mRadioGroup_ccvc.check(R.id.RadioButton_ccvc3);
                break;
        }
        switch(reg>>2 & 0x03){
            case 0 :
                mRadioGroup_gdif.check(R.id.RadioButton_gdif0);
                break;
            case 1 :
                mRadioGroup_gdif.check(R.id.RadioButton_gdif1);
                break;
            case 2 :
                mRadioGroup_gdif.check(R.id.RadioButton_gdif2);
                break;
            case 3 :
                mRadioGroup_gdif.check(R.id.RadioButton_gdif3);
                break;
        }
        switch(reg>>4 & 0x03){
            case 0 :
                mRadioGroup_ctr.check(R.id.RadioButton_ctr0);
                break;
            case 1 :
                mRadioGroup_ctr.check(R.id.RadioButton_ctr1);
                break;
            case 2 :
                mRadioGroup_ctr.check(R.id.RadioButton_ctr2);
                break;
            case 3 :
                mRadioGroup_ctr.check(R.id.RadioButton_ctr3);
                break;
        }
        switch(reg>>7 & 0x01){
            case 0 :
                mCheckBox_sof.setChecked(false);
                break;
            case 1 :
                mCheckBox_sof.setChecked(true);
                break;
        }
        TextReg01.setText(String.format("%02X", regdat[1]));
        TextReg02.setText(String.format("%02X", regdat[2]));
        TextReg03.setText(String.format("%02X", regdat[3]));
        TextReg04.setText(String.format("%02X", regdat[4]));
        // Registers 5, a and b are read only for their low two bits.
        switch(regdat[5]>>0 & 0x03){
            case 0 :
                mRadioGroup_mon.check(R.id.RadioButton_mon0);
                break;
            case 1 :
                mRadioGroup_mon.check(R.id.RadioButton_mon1);
                break;
            case 2 :
                mRadioGroup_mon.check(R.id.RadioButton_mon2);
                break;
            case 3 :
                mRadioGroup_mon.check(R.id.RadioButton_mon3);
                break;
        }
        TextReg08.setText(String.format("%02X", regdat[8]));
        TextReg09.setText(String.format("%02X", regdat[9]));
        // cm starts at four times register 9 until the first "d" reply overwrites it; 0x80 gives
        // 512.
        cm = regdat[9]*4;
        switch(regdat[10]>>0 & 0x03){
            case 0 :
                mRadioGroup_sck.check(R.id.RadioButton_sck0);
                break;
            case 1 :
                mRadioGroup_sck.check(R.id.RadioButton_sck1);
                break;
            case 2 :
                mRadioGroup_sck.check(R.id.RadioButton_sck2);
                break;
            case 3 :
                mRadioGroup_sck.check(R.id.RadioButton_sck3);
                break;
        }
        switch(regdat[11]>>0 & 0x03){
            case 0 :
                mRadioGroup_acm.check(R.id.RadioButton_acm0);
                break;
            case 1 :
                mRadioGroup_acm.check(R.id.RadioButton_acm1);
                break;
            case 2 :
                mRadioGroup_acm.check(R.id.RadioButton_acm2);
                break;
            case 3 :
                mRadioGroup_acm.check(R.id.RadioButton_acm3);
                break;
        }
        TextReg0c.setText(String.format("%02X", regdat[12]));
        TextReg0d.setText(String.format("%02X", regdat[13]));
        connect = true;
    }

    /**
     * Shows the line chart and resets it: touch off, an empty LineData so the series start again,
     * the Y axis back to 0..1200, and the X axis labels at size 0 in white.
     */
    private void initChart() {
        mBarChart.setVisibility(View.GONE);
        mLineChart.setVisibility(View.VISIBLE);
        // 表の上の説明
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setTextSize(20f);
        mLineChart.getDescription().setPosition(0, 0);
        // グラフタッチの無効化
        mLineChart.setTouchEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setPinchZoom(false);
        // 背景色の変更
        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // A fresh LineData drops every earlier series; updateGraph creates VO, CM and, when chcnt
        // is 2, MON on its next call.
        mLineChart.setData(new LineData());

        // 左Y軸
        YAxis leftYAxis = mLineChart.getAxisLeft();
        // The full 0..1200 range; DispChange narrows it afterwards.
        leftYAxis.setAxisMaximum(1200);
        leftYAxis.setAxisMinimum(0);
        // Labels show whole numbers only: 512.5 prints as 512.
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });
        leftYAxis.setLabelCount(12);
        // 右Y軸
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        // x軸のグラフの表示位置の設定
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x軸のラベルの表示数の設定
        xAxis.setLabelCount(20);
        //x軸の文字サイズ変更（幅を広くとるときはここをとりあえず０に！）
        xAxis.setTextSize(0f);     // 0のときX軸の表示は全文字削除
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);

        // The legend sits below the chart and wraps its entries; ViewInitial later sets its
        // spacing and text size to fontsize.
        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15f);      //凡例のそれぞれのラベルの横の感覚、デフォが6なのでちとせまい
        l.setXOffset(5f);
        l.setYOffset(5f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
    }

    /**
     * Shows the bar chart and rebuilds it: empty BarData, Y axis 0..1200, X labels for chcnt bars,
     * the CM limit line, and then bars of height 0 from updateGraph_bar.
     */
    private void initChart_bar() {
        Log.e("LorreRia_Tool", "bar init");
        mLineChart.setVisibility(View.GONE);
        mBarChart.setVisibility(View.VISIBLE);
        // 表の上の説明
        mBarChart.setExtraOffsets(0.f, 0.f, 0.f, 20.f);
        mBarChart.getDescription().setEnabled(false);
        mBarChart.getDescription().setTextColor(Color.BLACK);
        mBarChart.getDescription().setTextSize(10f);
        mBarChart.getDescription().setPosition(0, 0);
        mBarChart.setTouchEnabled(false);
        // 拡大縮小不可
        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);
        // ドラッグ不可
        mBarChart.setDragEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // An empty BarData has no data sets, which sends updateGraph_bar into its build branch.
        mBarChart.setData(new BarData());
        // 左Y軸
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
        leftYAxis.setSpaceMin(50);
        // 右Y軸
        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        mBarChart.setDrawValueAboveBar(true);
        Legend bl = mBarChart.getLegend();
        bl.setEnabled(false);
        //x軸のラベル設定
        chartchset(chcnt);
        // The limit line reads regdat[9] as it stands when the chart is rebuilt.
        changeLimitLine();
        updateGraph_bar();
    }

    /**
     * Appends one point per series at mX, limits the view to chart_limit points and scrolls to the
     * newest point. The series are found by index, so VO must stay 0, CM 1 and MON 2.
     */
    private void updateGraph() {
        // 1. 表に表示するデータ群の取得
        LineData lineData = mLineChart.getData();
        if (lineData == null) {
            return;
        }

        LineDataSet addatDataSet = (LineDataSet) lineData.getDataSetByIndex(0);
        if (addatDataSet == null) {
            // Created on the first point after initChart has cleared the data.
            addatDataSet = new LineDataSet(null, "VO");
            addatDataSet.setColor(Color.parseColor("#686de0"));
            addatDataSet.setLineWidth(5f);
            addatDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);  //曲線カーブ問
            addatDataSet.setDrawCircles(false);                   //点消す
            addatDataSet.setDrawValues(false);                    //数値の表示消す
            lineData.addDataSet(addatDataSet);
        }
        // addat is plotted as received, not averaged.
        lineData.addEntry(new Entry(mX, addat), 0);

        LineDataSet cmDataSet = (LineDataSet) lineData.getDataSetByIndex(1);
        if (cmDataSet == null) {
            cmDataSet = new LineDataSet(null, "CM");
            cmDataSet.setColor(Color.parseColor("#f0932b"));
            cmDataSet.setLineWidth(3f);
            cmDataSet.setDrawCircles(false);                   //点消す
            cmDataSet.setDrawValues(false);                    //数値の表示消す
            lineData.addDataSet(cmDataSet);
        }
        lineData.addEntry(new Entry(mX, cm), 1);

        // MON is added only while chcnt is 2; it gets index 2 because each call creates VO and CM
        // before it.
        if(chcnt == 2){
            LineDataSet monDataSet = (LineDataSet) lineData.getDataSetByIndex(2);
            if(monDataSet == null){
                monDataSet = new LineDataSet(null, "MON");
                monDataSet.setColor(Color.parseColor("#eb4d4b"));
                monDataSet.setLineWidth(5f);
                monDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);  //曲線カーブ問
                monDataSet.setDrawCircles(false);                   //点消す
                monDataSet.setDrawValues(false);                    //数値の表示消す
                lineData.addDataSet(monDataSet);
            }
            lineData.addEntry(new Entry(mX, mon), 2);
        }
        // 3. 表に表示するデータをセット
        mLineChart.notifyDataSetChanged();

        // 4. 一度に表示するデータ点の個数を指定
        mLineChart.setVisibleXRangeMaximum(chart_limit); // Charを構成する最大データ点数

        // 5. 現在表示しているデータ点の個数のデータの最大点にまで飛ぶ
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);

        // 6. X軸の現在地を＋１して次のデータ挿入に備える
        mX++;

    }

    /**
     * Replaces the bar chart's limit lines with one at four times register 9, the same level
     * setReg puts in cm; regdat[9] = 0x80 draws it at 512.
     */
    private void changeLimitLine(){
        YAxis leftYAxis = mBarChart.getAxisLeft();
        leftYAxis.removeAllLimitLines();
        LimitLine LimitInt1 = new LimitLine(regdat[9]*4);
        LimitInt1.setLineWidth(3);
        LimitInt1.setLineColor(Color.parseColor("#f0932b"));
        leftYAxis.addLimitLine(LimitInt1);
    }

    /**
     * Sets the bar chart's X range and labels. With two bars the range is 0..3.1, and labels by
     * index make x = 1 read VO and x = 2 read MON; with one bar the range is 0..2, and the bar has
     * no text under it.
     */
    private void chartchset(int dat){
        //x軸のラベル設定
        XAxis xAxis = mBarChart.getXAxis();
        if(dat == 2){
            String[] labels = {"", "VO", "MON", ""};
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(3.1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        }else{
            String[] labels = {"", ""};
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(2);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        }
    }

    /**
     * Builds the bar data set on its first call after initChart_bar, and after that only swaps in
     * new values. The bars stand at x = 1 for VO and x = 2 for MON.
     */
    private void updateGraph_bar() {
        // 1. 表に表示するデータ群（BarEntry）の取得
        if (mBarChart.getData() == null || mBarChart.getData().getDataSetCount() <= 0){
            // BarEntry
            ArrayList<BarEntry> entries = new ArrayList<>();
            // The first build shows bars of height 0; real values arrive on the next tick.
            entries.add( new BarEntry(1f, 0));
            if(chcnt > 1) {
                entries.add(new BarEntry(2f, 0));
            }
            // 1.1.「棒グラフデータセットを作成」
            BarDataSet set1 = new BarDataSet(entries, "test");
            // 1.2.「系列ごとに色を指定」
            set1.setDrawIcons(false);
            if(chcnt > 1) {
                // One colour per bar, in entry order.
                set1.setColors(new int[]{Color.parseColor("#4a69bd"), Color.parseColor("#eb2f06")});
            }else{
                set1.setColors(new int[]{Color.parseColor("#4a69bd")});
            }

            // 1.4.「表形式にするため」BarDataSet をArrayListにいれる
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // 1.5.「BarDataにまとめる」
            BarData data = new BarData(dataSets);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(16f);
            // 1.6.「グラフにセットする」
            mBarChart.setData(data);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
        }else{
            // Replaces the values in place; MON at x = 2 is added only when chcnt is above 1.
            List<BarEntry> entries2 = new ArrayList<>();
            entries2.add(new BarEntry(1f, addat));
            if(chcnt > 1) {
                entries2.add(new BarEntry(2f, mon));
            }
            // Index 0 is the one set made in the build branch.
            BarDataSet set1 = (BarDataSet) mBarChart.getBarData().getDataSetByIndex(0);
            set1.setValues(entries2);
            // 表に表示するデータセットを変更
            mBarChart.getBarData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            mBarChart.moveViewToX(1);
        }
    }


    /**
     * Returns the Y value at the middle of what the chart shows, clamped to the axis range.
     * Example: an axis of 0..1200 with the whole range visible gives highestY 1200 and lowestY 0,
     * so the result is 1200 - 600 = 600.
     */
    private float getVisibleYCenterValue(LineChart lineChart) {
        // 0. 必要なオブジェクト参照を保持
        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();

        // 1. 現在のYのMax・Min値の取得
        float axisLeftMaximum = lineChart.getAxisLeft().mAxisMaximum;
        float axisLeftMinimum = lineChart.getAxisLeft().mAxisMinimum;

        // 2. 表の中に見える一番上のY軸の値を計算
        float highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop()).y;
        // The top-left corner of the content area, mapped to chart values, is the highest Y on
        // screen; min keeps it at or below the axis maximum.
        float highestY = Math.min(axisLeftMaximum, highestVisibleY);

        // 3. 表の中に見える一番下のY軸の値を計算
        float lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentBottom()).y;
        // The bottom edge is mapped the same way, and max keeps it at or above the axis minimum.
        float lowestY = Math.max(axisLeftMinimum, lowestVisibleY);

        // 4. 表の中に見えるY軸の中央の値を返す
        return (highestY - (Math.abs(highestY - lowestY)) / 2);
    }

}
