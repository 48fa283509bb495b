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
 * setRetainInstance in onViewCreated keeps this instance across activity recreation, so the GATT
 * link and connect flag outlive a rebuilt view; onStart looks up every view and sets every
 * listener again each time it runs.
 */
public class ctp1089lFragment extends Fragment{
    public BluetoothAdapter mBluetoothAdapter;
    public String strDeviceName = "";
    /**
     * Empty until onViewCreated parses the arguments; connect returns without doing anything while
     * it is still empty.
     */
    public String mDeviceAddress = "";
    /**
     * Volatile because Initial's background loop reads it as its exit condition while disconnect
     * on the UI thread sets it to null; a null value also makes writeCharacteristic and the other
     * GATT helpers return at once.
     */
    public volatile BluetoothGatt mBluetoothGatt = null;

    /*
     * contents
     */
    private Timer mainTimer;
    /**
     * The one scheduled polling task, or null while polling is stopped; TimerStart schedules only
     * when it is null and TimerStop nulls it, so mainTimer never holds two polling tasks from
     * these methods.
     */
    private MainTimerTask mainTimerTask;
    private Timer aofTimer;
    /**
     * The dot-animation task shown while auto offset runs, or null; the same null test as for
     * mainTimerTask keeps a second press from adding a second animation.
     */
    private AOFTimerTask aofTimerTask;
    /**
     * True only once setup or setReg has finished; each listener that sends a command checks it,
     * and setReg and the auto-offset reply clear it while they set controls, so their own changes
     * to those controls send nothing to the device.
     */
    private boolean connect;
    /**
     * X position of the next line-chart point; updateGraph adds 1 per tick, and ViewInitial sets
     * it back to 0 when it clears the chart.
     */
    private float mX = 0.0F;
    private MainActivity main;
    private Context mContext;
    /**
     * Always 1 or 2 once set: it picks the row of regdat the controls show and edit, and is the
     * channel field of each "rw" and "ao" command.
     */
    private int nowch; // 表示中ch
    /**
     * Set to 2 by setup, or to 1 when channel 2's dump marks it absent; it chooses the single- or
     * two-channel readout, CSV row shape, bar-chart labels and the second limit line.
     */
    private int chcnt; // 単/複モード
    /**
     * Register 9 of each channel times 4; for example 0x80 gives 512. updateGraph plots cm1 as the
     * second line of the line chart.
     */
    private int cm1, cm2; // CMの値を保持
    /**
     * Running sums for the current averaging window; the "d" handler adds one sample pair at a
     * time until avgcnt reaches avg_limit.
     */
    private int avg1, avg2; // 平均計算用
    private int avgcnt; //平均計算用
    /**
     * Averages of the last completed window; the readout keeps showing them until the next window
     * closes.
     */
    private int dispavg1, dispavg2; // 表示用平均値
    /**
     * Latest sample pair, parsed from a "d" notification on the callback thread and read by the
     * next tick on the UI thread.
     */
    private int addat1, addat2; // 受信データ
    /**
     * Polling period in milliseconds, read from settings in ViewInitial and used only when
     * TimerStart schedules a new task, so a changed value applies from the next start.
     */
    private int speed; // 更新間隔
    /**
     * Set by the "e0" and "e1" handlers for channels 1 and 2; volatile because Initial reads them
     * from its own thread while the callback thread writes them.
     */
    private volatile boolean def10_ok, def11_ok, def20_ok, def21_ok;
    /**
     * Widest X range the line chart shows at once, that is, how many recent ticks stay visible.
     */
    private  int chart_limit;
    private Typeface font;
    private int fontsize;
    /**
     * Number of samples summed before one average is taken.
     */
    private int avg_limit;

    // View & ViewGroup
    private RadioButton mRadioButton_ch1;
    private RadioButton mRadioButton_ch2;
    private RadioGroup mRadioGroup_chsel;
    private RadioGroup mRadioGroup_ccvc;
    private RadioGroup mRadioGroup_gdif;
    private RadioGroup mRadioGroup_ctr;
    private RadioGroup mRadioGroup_mon;
    private RadioGroup mRadioGroup_sck;
    private RadioGroup mRadioGroup_acm;
    private CheckBox mCheckBox_csv;
    private CheckBox mCheckBox_view;
    private CheckBox mCheckBox_sof;
    private CheckBox mCheckBox_mode;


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

    private TextView TextGC; // 読み出し箇所
    private TextView TextGF; // 読み出し箇所
    private TextView TextBC; // 読み出し箇所
    private TextView TextBF; // 読み出し箇所
    private TextView TextBTC; // 読み出し箇所
    private TextView TextMON; // 読み出し箇所
    private TextView TextTF; // 読み出し箇所
    private TextView TextCM; // 読み出し箇所
    private TextView TextSCK; // 読み出し箇所
    private TextView TextACM; // 読み出し箇所
    private TextView TextBIAS; // 読み出し箇所
    private TextView TextINTM; // 読み出し箇所
    private TextView TextCCVC; // 読み出し箇所
    private TextView TextGDIF; // 読み出し箇所
    private TextView TextCTR; // 読み出し箇所
    private TextView TextVIEW; // 読み出し箇所
    private TextView TextMODE; // 読み出し箇所
    private TextView TextCSV; // 読み出し箇所
    private TextView TextCENTER; // 読み出し箇所
    private TextView TextPM; // 読み出し箇所
    private TextView TextCHARTTEXT; // 読み出し箇所

    private TextView TextReg01; // レジスタ表示
    private TextView TextReg02; // レジスタ表示
    private TextView TextReg03; // レジスタ表示
    private TextView TextReg04; // レジスタ表示
    private TextView TextReg08; // レジスタ表示
    private TextView TextReg09; // レジスタ表示
    private TextView TextReg0c; // レジスタ表示
    private TextView TextReg0d; // レジスタ表示

    private Spinner mSpinner_aof;
    private Spinner mSpinner_center;
    private Spinner mSpinner_pm;
    private Button mButton_aof;
    private Button mButton_chartchange;
    private TextView mVo;
    private LineChart mLineChart;
    private BarChart mBarChart;
    private LinearLayout lLayout1;
    private ImageButton btn01_1, btn01_2, btn01_3, btn01_4, btn01_max, btn01_min; //Reg1
    private ImageButton btn02_1, btn02_2, btn02_3, btn02_4, btn02_max, btn02_min; //Reg2
    private ImageButton btn03_1, btn03_2, btn03_3, btn03_4, btn03_max, btn03_min; //Reg3
    private ImageButton btn04_1, btn04_2, btn04_3, btn04_4, btn04_max, btn04_min; //Reg4
    private ImageButton btn08_1, btn08_2, btn08_3, btn08_4, btn08_max, btn08_min; //Reg8
    private ImageButton btn09_1, btn09_2, btn09_3, btn09_4, btn09_max, btn09_min; //Reg9
    private ImageButton btn0c_1, btn0c_2, btn0c_3, btn0c_4, btn0c_max, btn0c_min; //Reg0c
    private ImageButton btn0d_1, btn0d_2, btn0d_3, btn0d_4, btn0d_max, btn0d_min; //Reg0d


    /**
     * Register cache indexed [channel][register]: rows 1 and 2 are the channels, columns are
     * register numbers with c at 12 and d at 13, and column 15 is filled from the second dump
     * half. onStart makes it anew and the dump notifications refill it.
     */
    private int[][] regdat; // レジスタ格納領域
    /**
     * Follows the chart-only check box; pview holds the same state for later instances.
     */
    private boolean viewchartonly; // チャートのみ表示
    private boolean mode_csv; // ログ格納

    /**
     * Name of the current CSV file, set by filesave; being static, later rows still go to it from
     * a new instance of this fragment.
     */
    private static String save_file_name;
    /**
     * Static copies of the chart-only, bar-mode and CSV boxes; ViewInitial restores the boxes from
     * them, and each tick reads pview and pcsv directly.
     */
    private static boolean pview, pbar, pcsv;

    /**
     * The string must hold the device name and its address separated by a comma; onViewCreated
     * splits it and takes the first two fields.
     */
    public static ctp1089lFragment newInstance(String id) {
        ctp1089lFragment fragment = new ctp1089lFragment();
        Bundle args = new Bundle();
        args.putString("Message", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("DeviceApp", "onCreateView(1089l) start");
        View v = inflater.inflate(R.layout.main_1089l, container, false);

        // Each Timer owns one thread; they are made here for each new view because onDestroyView
        // cancels them, and a cancelled Timer throws when asked to schedule a task.
        mainTimer = new Timer();
        aofTimer = new Timer();

        viewchartonly = false;
        // Only the readout is found through this view; onStart finds the other controls through
        // the activity.
        mVo = v.findViewById(R.id.vo);

        return v;
    }

    //Fragmentが再描画されたときの処理
    @Override
    public void onResume(){
        // onStart has just run ViewInitial as its last step, so on the first show this second pass
        // clears the line chart and the averaging window once more, before any tick has run.
        super.onResume();

        Log.e("DeviceApp", "初期値取得 - acme");
        ViewInitial();
    }


    //Fragmentが再描画されたときに設定値を読み込む処理
    public void ViewInitial(){

        // Settings are read again on every resume so a changed speed, font size, plot limit or
        // averaging count applies; speed only takes effect at the next TimerStart.
        speed = SettingsFragment.getSpeed(mContext);
        fontsize = SettingsFragment.getFontsize(mContext);
        chart_limit =  SettingsFragment.getPlotLimit(mContext);
        avg_limit =  SettingsFragment.getAvg(mContext);

        // setChecked runs the box listeners when the state changes: restoring pbar rebuilds the
        // bar chart and the Y range, and restoring pcsv starts a new CSV file through filesave.
        mCheckBox_view.setChecked(pview);
        mCheckBox_mode.setChecked(pbar);
        mCheckBox_csv.setChecked(pcsv);

        // The line chart restarts at x = 0 with no points and the averaging window starts empty,
        // so the first average appears on sample avg_limit + 1.
        mX = 0;
        mLineChart.clearValues();
        avg1 = 0;
        avg2 = 0;
        avgcnt = 0;
        dispavg1 = 0;
        dispavg2 = 0;

        {
            /* レイアウトの変化に対応 */
            YAxis leftYAxis_Line = mLineChart.getAxisLeft();
            XAxis xAxis_Line = mLineChart.getXAxis();

            leftYAxis_Line.setTextSize(fontsize);
            leftYAxis_Line.setTypeface(font);
            xAxis_Line.setTextSize(fontsize);

            Legend lLine = mLineChart.getLegend();
            lLine.setXEntrySpace(fontsize);
            lLine.setTextSize(fontsize);
            lLine.setTypeface(font);

            /* レイアウトの変化に対応 */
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

            // Scrolls to x = 0 at the current vertical centre, so the cleared chart starts from
            // its left edge.
            mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        }


        // 各ビューのフォントを変更する
        mVo.setTextSize(fontsize);
        mVo.setTypeface(font);

        // Each text control below gets the size from settings; the pattern repeats for every radio
        // button, label and register value.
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


    // 1089l UI実行関数
    @Override
    public void onStart() {
        // Any polling or dot animation left from an earlier start is stopped before the views and
        // listeners are bound again.
        super.onStart();

        Log.e("DeviceApp", "onStart(1089) start");

        TimerStop();  // MainTimer停止
        AOFTimerStop(); // AOFタイマー停止

        // True when the screen was set up before: the user has come back to it with the link open.
        final boolean restart = connect;
        // Cleared before any listener is set, so nothing below can send to the device until setup
        // or setReg sets it again.
        connect = false;	// 未接続状態
        // A fresh register cache with one row per channel at indices 1 and 2; the def flags are
        // cleared so Initial asks for all four dump halves again.
        regdat =  new int[3][16];
        def10_ok = false;
        def11_ok = false;
        def20_ok = false;
        def21_ok = false;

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
        mRadioButton_sck2 = getActivity().findViewById(R.id.RadioButton_sck2);
        mRadioButton_sck3 = getActivity().findViewById(R.id.RadioButton_sck3);
        mRadioButton_acm0 = getActivity().findViewById(R.id.RadioButton_acm0);
        mRadioButton_acm1 = getActivity().findViewById(R.id.RadioButton_acm1);
        mRadioButton_acm2 = getActivity().findViewById(R.id.RadioButton_acm2);
        mRadioButton_acm3 = getActivity().findViewById(R.id.RadioButton_acm3);

        TextGC     = getActivity().findViewById(R.id.textGC);		//読み出し箇所
        TextGF     = getActivity().findViewById(R.id.textGF);		//読み出し箇所
        TextBC    = getActivity().findViewById(R.id.textBC);		//読み出し箇所
        TextBF    = getActivity().findViewById(R.id.textBF);		//読み出し箇所
        TextBTC    = getActivity().findViewById(R.id.textBTC);		//読み出し箇所
        TextMON   = getActivity().findViewById(R.id.textMON);		//読み出し箇所
        TextTF    = getActivity().findViewById(R.id.textTF);		//読み出し箇所
        TextCM     = getActivity().findViewById(R.id.textCM);		//読み出し箇所
        TextSCK     = getActivity().findViewById(R.id.textSCK);		//読み出し箇所
        TextACM     = getActivity().findViewById(R.id.textACM);		//読み出し箇所
        TextBIAS        = getActivity().findViewById(R.id.textBIAS);		//読み出し箇所
        TextINTM     = getActivity().findViewById(R.id.textINTM);		//読み出し箇所
        TextCCVC     = getActivity().findViewById(R.id.textCCVC);		//読み出し箇所
        TextGDIF     = getActivity().findViewById(R.id.textGDIF);		//読み出し箇所
        TextCTR     = getActivity().findViewById(R.id.textCTR);		//読み出し箇所
        TextVIEW     = getActivity().findViewById(R.id.view_check);		//読み出し箇所
        TextMODE     = getActivity().findViewById(R.id.mode_check);		//読み出し箇所
        TextCSV      = getActivity().findViewById(R.id.csv_check);		//読み出し箇所
        TextCENTER   = getActivity().findViewById(R.id.textCENTER);		//読み出し箇所
        TextPM       = getActivity().findViewById(R.id.textPM);		//読み出し箇所
        TextCHARTTEXT= getActivity().findViewById(R.id.textCHARTTEXT);

        // Both charts start hidden; initChart then shows the line chart, and initChart_bar shows
        // the bar chart when it runs.
        mLineChart = getActivity().findViewById(R.id.chart);
        mLineChart.setVisibility(View.GONE);

        mBarChart = getActivity().findViewById(R.id.barchart);
        mBarChart.setVisibility(View.GONE);

        initChart();

        ////////// spinner設定
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.spinner_items, R.layout.spinner_item);
        // The first character of the selected item becomes the auto-offset argument, so each
        // item's text has to begin with that one-character code; item 8 is preselected.
        mSpinner_aof = getActivity().findViewById(R.id.spinner);
        mSpinner_aof.setAdapter(adapter);
        mSpinner_aof.setSelection(8);
        ////////// spinner設定 center
        ArrayAdapter<CharSequence> adapter_center = ArrayAdapter.createFromResource(mContext, R.array.spinner_items_center_1089, R.layout.spinner_item);
        // DispChange parses the centre and plus-minus items as plain integers, so their texts have
        // to be whole numbers; items 6 and 0 are preselected.
        mSpinner_center = getActivity().findViewById(R.id.spinner_center);
        mSpinner_center.setAdapter(adapter_center);
        mSpinner_center.setSelection(6);
        ////////// spinner設定 pm
        ArrayAdapter<CharSequence> adapter_pm = ArrayAdapter.createFromResource(mContext, R.array.spinner_items_pm_1089, R.layout.spinner_item);
        mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
        mSpinner_pm.setAdapter(adapter_pm);
        mSpinner_pm.setSelection(0);

        //////////// ボタン設定
        mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
        // Only rescales the line chart's Y axis from the two spinners; nothing is sent to the
        // device.
        mButton_chartchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    DispChange();
                }
            }
        });

        mButton_aof = getActivity().findViewById(R.id.button_aof); // auto offset
        mButton_aof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: channel 1 shown and an item starting with "3" send "ao 1 3 ".
                    // Polling is stopped first so no "adc" request goes out meanwhile, and the 500
                    // ms sleep blocks the UI thread.
                    String item = (String) mSpinner_aof.getSelectedItem();
                    String str_print = item.substring(0, 1);
                    TimerStop();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    Log.e("DeviceApp", "auto offset start");
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "ao " + nowch + " " + str_print + " ");
                    // The device answers with an "ao" notification; its handler stops this dot
                    // animation, updates registers 0, 2 and 3 and starts polling again.
                    AOFTimerStart();
                }
            }
        });

        ///////////// Reg1
        TextReg01    = getActivity().findViewById(R.id.datReg01);
        TextReg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Tapping the value resets register 1 to 80 hex: the text, the cache and the
                    // device get the same value. Polling stays stopped until an "rr" notification,
                    // an "ao" reply or a channel change starts it again.
                    TextReg01.setText("80");
                    regdat[nowch][1] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 80 ");
                }
            }
        });

        ///////////// Reg2
        TextReg02    = getActivity().findViewById(R.id.datReg02);
        // Same reset to 80 hex for register 2, cached in column 2.
        TextReg02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg02.setText("80");
                    regdat[nowch][2] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 80 ");
                }
            }
        });
        ///////////// Reg3
        TextReg03    = getActivity().findViewById(R.id.datReg03);
        // Same reset to 80 hex for register 3, cached in column 3.
        TextReg03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg03.setText("80");
                    regdat[nowch][3] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 80 ");
                }
            }
        });
        /////////////// Reg4
        TextReg04    = getActivity().findViewById(R.id.datReg04);
        // Same reset to 80 hex for register 4, cached in column 4.
        TextReg04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg04.setText("80");
                    regdat[nowch][4] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 80 ");
                }
            }
        });

        ///////////// Reg8
        TextReg08 = getActivity().findViewById(R.id.datReg08);
        // Same reset to 80 hex for register 8; registers 5 to 7 have no value text here, register
        // 5 being set through the mon group.
        TextReg08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg08.setText("80");
                    regdat[nowch][8] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 80 ");
                }
            }
        });

        //////////// Reg9
        TextReg09 = getActivity().findViewById(R.id.datReg09);
        TextReg09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg09.setText("80");
                    regdat[nowch][9] = 0x80;
                    // Register 9 sets the CM limit lines, so changeLimitLine redraws them from the
                    // cache after the cache is updated and before the write. cm1 and cm2, plotted
                    // on the line chart, are recomputed only by setReg and the "e1" handler.
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 80 ");
                }
            }
        });

        //////////// Reg0c
        TextReg0c = getActivity().findViewById(R.id.datReg0c);
        TextReg0c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0c.setText("80");
                    // Register c is cached in column 12 and named by the letter c in the command.
                    regdat[nowch][12] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c 80 ");
                }
            }
        });

        //////////// Reg0d
        TextReg0d = getActivity().findViewById(R.id.datReg0d);
        TextReg0d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0d.setText("80");
                    // Register d is cached in column 13 and named by the letter d in the command.
                    regdat[nowch][13] = 0x80;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d 80 ");
                }
            }
        });

        //////////// ccvc0-3
        mRadioGroup_ccvc = getActivity().findViewById(R.id.RadioGroup_ccvc);
        mRadioGroup_ccvc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // View.NO_ID comes from clearCheck(), when no button is selected, so there is
                // nothing to write.
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    // As setReg reads it, register 0 holds ccvc in bits 0-1, gdif in bits 2-3, ctr
                    // in bits 4-5 and the sof flag in bit 7. Mask 0xbc keeps bits 2-5 and 7 and
                    // clears bits 0, 1 and 6, then the button's transition name, read as hex, is
                    // added unshifted. Example: cached 0x87 and name "2" give 0x84 + 2 = 0x86,
                    // sent on channel 1 as "rw 1 0 86 ".
                    int value = regdat[nowch][0] & 0xbc;
                    value += Integer.decode("0x" + Btn_tname);
                    String hex = String.format("%02X", value);
                    regdat[nowch][0] = value;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 0 " + hex + " ");
                }
            }
        });

        //////////// gdif0-3
        mRadioGroup_gdif = getActivity().findViewById(R.id.RadioGroup_gdif);
        mRadioGroup_gdif.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    // Mask 0xb3 keeps bits 0-1, 4-5 and 7 and clears bits 2, 3 and 6; the added
                    // value is not shifted, so for setReg to read it back as gdif it has to lie in
                    // bits 2-3. Example: cached 0x81 and name "8" give 0x89, and setReg reads gdif
                    // as (0x89 >> 2) & 3 = 2.
                    int value = regdat[nowch][0] & 0xb3;
                    value += Integer.decode("0x" + Btn_tname);
                    String hex = String.format("%02X", value);
                    regdat[nowch][0] = value;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 0 " + hex + " ");
                }
            }
        });
        //////////// ctr0-3
        mRadioGroup_ctr = getActivity().findViewById(R.id.RadioGroup_ctr);
        mRadioGroup_ctr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    // Mask 0x8f keeps bits 0-3 and 7 and clears bits 4, 5 and 6. Example: cached
                    // 0x05 and name "20" give 0x25, sent as "25", which setReg reads as ctr (0x25
                    // >> 4) & 3 = 2.
                    int value = regdat[nowch][0] & 0x8f;
                    value += Integer.decode("0x" + Btn_tname);
                    String hex = String.format("%02X", value);
                    regdat[nowch][0] = value;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 0 " + hex + " ");
                }
            }
        });
        //////////// mon0-3
        mRadioGroup_mon = getActivity().findViewById(R.id.RadioGroup_mon);
        mRadioGroup_mon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    TimerStop();
                    // Register 5 takes the transition name whole: it is decoded into the cache and
                    // sent as the same text, so a name "3" goes out as "rw 1 5 3 " on channel 1.
                    // setReg shows only its low two bits.
                    int value = Integer.decode("0x" + Btn_tname);
                    regdat[nowch][5] = value;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 5 " + Btn_tname + " ");
                }
            }
        });
        //////////// sck0-3
        mRadioGroup_sck = getActivity().findViewById(R.id.RadioGroup_sck);
        mRadioGroup_sck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    TimerStop();
                    // Register a, cached in column 10, is written the same way as register 5;
                    // setReg shows its low two bits.
                    int value = Integer.decode("0x" + Btn_tname);
                    regdat[nowch][10] = value;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " a " + Btn_tname + " ");
                }
            }
        });
        //////////// acm0-3
        mRadioGroup_acm = getActivity().findViewById(R.id.RadioGroup_acm);
        mRadioGroup_acm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    String Btn_tname = radio.getTransitionName();
                    TimerStop();
                    // Register b, cached in column 11, is written the same way as register 5.
                    int value = Integer.decode("0x" + Btn_tname);
                    regdat[nowch][11] = value;
                    Log.e("DeviceApp", "rw "+nowch+" b "+Btn_tname);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " b " + Btn_tname + " ");
                }
            }
        });
        //////////// ch1/ch2
        mRadioGroup_chsel = getActivity().findViewById(R.id.RadioGroup_chsel);
        mRadioGroup_chsel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (connect == true && checkedId != View.NO_ID) {
                    RadioButton radio = getActivity().findViewById(checkedId);
                    // Here the transition name is a decimal channel number, 1 or 2, which becomes
                    // nowch.
                    int ch = Integer.parseInt(radio.getTransitionName());
                    nowch = ch;
                    TimerStop();
                    // setReg fills every control from that channel's cached row with connect
                    // cleared, so nothing is written back; polling then starts again.
                    setReg(ch);
                    TimerStart();
                }
            }
        });

        mCheckBox_sof = getActivity().findViewById(R.id.checkBox_sof);
        mCheckBox_sof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(connect == true) {
                    int sof;
                    if (isChecked) {
                        // Only bit 7 of register 0 changes. Example: 0x05 checked gives 0x85, sent
                        // as "85"; 0x85 unchecked gives 0x05.
                        sof = regdat[nowch][0] | 0x80;
                    } else {
                        sof = regdat[nowch][0] & 0x7f;
                    }
                    String str = String.format("%02X", sof);
                    regdat[nowch][0] = sof;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 0 " + str + " ");
                }
            }
        });

        //////////// check box 設定
        lLayout1 = getActivity().findViewById(R.id.linearlayout1);
        mCheckBox_view = getActivity().findViewById(R.id.checkBox_view); // チャートのみ表示切替
        mCheckBox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Not gated by connect, so it works before the link is up. The weight is 0 with
                // chart-only on and 1 otherwise, keeping lLayout1's current width and height; the
                // space that gives depends on those sizes.
                ViewGroup.LayoutParams param = lLayout1.getLayoutParams();
                float lf;
                if (mCheckBox_view.isChecked()) {
                    lf = 0.0f;
                    viewchartonly = true;
                    pview = true;
                } else {
                    lf = 1.0f;
                    viewchartonly = false;
                    pview = false;
                }
                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(param.width, param.height, lf);
                lLayout1.setLayoutParams(param1);
            }
        });

        mCheckBox_mode = getActivity().findViewById(R.id.checkBox_mode);
        mCheckBox_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // initChart resets the line chart's Y range to 0-1200, and DispChange below
                // applies the spinner range again afterwards.
                if (mCheckBox_mode.isChecked()) {
                    pbar = true;
                    initChart_bar();
                } else {
                    pbar = false;
                    initChart();
                }
                DispChange();
            }
        });

        mCheckBox_csv = getActivity().findViewById(R.id.checkBox_csv);
        mCheckBox_csv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check starts a new timestamped file with a header; unchecking only stops
                // the tick's appends and leaves the file name as it was.
                if (mCheckBox_csv.isChecked()) {
                    pcsv = true;
                    filesave();
                } else {
                    pcsv = false;
                }
            }
        });

        ///////////// Reg1 ボタン
        btn01_min = getActivity().findViewById(R.id.reg01_min);
        // Minimum sends "0" rather than "00"; the text shows 00 and the cache gets 0.
        btn01_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg01.setText("00");
                    TimerStop();
                    regdat[nowch][1] = 0;
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 0 ");
                }
            }
        });
        btn01_1 = getActivity().findViewById(R.id.reg01_00);
        btn01_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Steps down by 16 and clamps at 0. The value is parsed from the text as hex,
                    // so the text is what the step starts from, not regdat. Example: "0a" is 10 -
                    // 16 = -6, so 00 is shown and sent; "30" gives 0x20.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg01.setText(hex);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 " + hex + " ");
                }
            }
        });
        btn01_2 = getActivity().findViewById(R.id.reg01_01);
        btn01_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Steps down by 1: "01" gives 0 and "00" gives -1; both take the else branch
                    // and end at 00.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg01.setText(hex);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 " + hex + " ");
                }
            }
        });
        btn01_3 = getActivity().findViewById(R.id.reg01_02);
        btn01_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Clamped at ff. Example: "ff" + 1 = 256, so ff is sent.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg01.setText(hex);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 " + hex + " ");
                }
            }
        });
        btn01_4 = getActivity().findViewById(R.id.reg01_03);
        btn01_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Steps up by 16 and clamps at ff. Example: "70" gives 0x80; "f8" gives 264,
                    // so ff is shown and sent.
                    int dat = (int) Long.parseLong((String) TextReg01.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg01.setText(hex);
                    regdat[nowch][1] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 " + hex + " ");
                }
            }
        });
        btn01_max = getActivity().findViewById(R.id.reg01_max);
        btn01_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Writes ff at once, the same value the step-up buttons clamp to.
                    TextReg01.setText("ff");
                    regdat[nowch][1] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 1 ff ");
                }
            }
        });

        ///////////// Reg2 ボタン
        btn02_min = getActivity().findViewById(R.id.reg02_min);
        // Register 2's six buttons follow register 1's pattern: minimum 0, down 16, down 1, up 1,
        // up 16 and maximum ff, each clamped to 00-ff, cached in column 2 and sent as two
        // lowercase hex digits.
        btn02_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg02.setText("00");
                    regdat[nowch][2] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 0 ");
                }
            }
        });
        btn02_1 = getActivity().findViewById(R.id.reg02_00);
        btn02_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "25" gives 0x15; "05" gives -11 and is clamped to 00. The "ao"
                    // reply also rewrites register 2's text, so the steps continue from the
                    // auto-offset result.
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg02.setText(hex);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 " + hex + " ");
                }
            }
        });
        btn02_2 = getActivity().findViewById(R.id.reg02_01);
        btn02_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg02.setText(hex);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 " + hex + " ");
                }
            }
        });
        btn02_3 = getActivity().findViewById(R.id.reg02_02);
        btn02_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "ff" + 1 = 256, so the value stays at ff.
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg02.setText(hex);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 " + hex + " ");
                }
            }
        });
        btn02_4 = getActivity().findViewById(R.id.reg02_03);
        btn02_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "a0" + 16 gives 0xb0; "f5" + 16 = 261 is clamped to ff.
                    int dat = (int) Long.parseLong((String) TextReg02.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg02.setText(hex);
                    regdat[nowch][2] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 " + hex + " ");
                }
            }
        });
        btn02_max = getActivity().findViewById(R.id.reg02_max);
        btn02_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg02.setText("ff");
                    regdat[nowch][2] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 2 ff ");
                }
            }
        });

        ///////////// Reg3 ボタン
        btn03_min = getActivity().findViewById(R.id.reg03_min);
        // Register 3's buttons repeat the same pattern in column 3; the "ao" reply also rewrites
        // this register's text.
        btn03_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg03.setText("00");
                    regdat[nowch][3] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 0 ");
                }
            }
        });
        btn03_1 = getActivity().findViewById(R.id.reg03_00);
        btn03_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "12" - 16 = 2, sent as "02"; "0f" - 16 = -1 is clamped to 00.
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg03.setText(hex);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 " + hex + " ");
                }
            }
        });
        btn03_2 = getActivity().findViewById(R.id.reg03_01);
        btn03_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg03.setText(hex);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 " + hex + " ");
                }
            }
        });
        btn03_3 = getActivity().findViewById(R.id.reg03_02);
        btn03_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "7f" + 1 gives "80".
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg03.setText(hex);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 " + hex + " ");
                }
            }
        });
        btn03_4 = getActivity().findViewById(R.id.reg03_03);
        btn03_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg03.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg03.setText(hex);
                    regdat[nowch][3] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 " + hex + " ");
                }
            }
        });
        btn03_max = getActivity().findViewById(R.id.reg03_max);
        btn03_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg03.setText("ff");
                    regdat[nowch][3] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 3 ff ");
                }
            }
        });

        ///////////// Reg4 ボタン
        btn04_min = getActivity().findViewById(R.id.reg04_min);
        // Register 4's buttons repeat the same pattern in column 4.
        btn04_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg04.setText("00");
                    regdat[nowch][4] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 0 ");
                }
            }
        });
        btn04_1 = getActivity().findViewById(R.id.reg04_00);
        btn04_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "40" - 16 gives "30".
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg04.setText(hex);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 " + hex + " ");
                }
            }
        });
        btn04_2 = getActivity().findViewById(R.id.reg04_01);
        btn04_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg04.setText(hex);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 " + hex + " ");
                }
            }
        });
        btn04_3 = getActivity().findViewById(R.id.reg04_02);
        btn04_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg04.setText(hex);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 " + hex + " ");
                }
            }
        });
        btn04_4 = getActivity().findViewById(R.id.reg04_03);
        btn04_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "fe" + 16 = 270, clamped to ff.
                    int dat = (int) Long.parseLong((String) TextReg04.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg04.setText(hex);
                    regdat[nowch][4] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 " + hex + " ");
                }
            }
        });
        btn04_max = getActivity().findViewById(R.id.reg04_max);
        btn04_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg04.setText("ff");
                    regdat[nowch][4] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 4 ff ");
                }
            }
        });

        ///////////// Reg8 ボタン
        btn08_min = getActivity().findViewById(R.id.reg08_min);
        // Register 8's buttons repeat the same pattern in column 8.
        btn08_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg08.setText("00");
                    regdat[nowch][8] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 0 ");
                }
            }
        });
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "10" - 16 = 0, which takes the clamp branch and gives 00.
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg08.setText(hex);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 " + hex + " ");
                }
            }
        });
        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg08.setText(hex);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 " + hex + " ");
                }
            }
        });
        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "09" + 1 gives "0a"; the text stays lowercase for the next parse.
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg08.setText(hex);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 " + hex + " ");
                }
            }
        });
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg08.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg08.setText(hex);
                    regdat[nowch][8] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 " + hex + " ");
                }
            }
        });
        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg08.setText("ff");
                    regdat[nowch][8] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 8 ff ");
                }
            }
        });

        ///////////// Reg9 ボタン
        btn09_min = getActivity().findViewById(R.id.reg09_min);
        // Register 9's buttons also call changeLimitLine after each cache update, so the bar
        // chart's CM line moves before the command is sent.
        btn09_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg09.setText("00");
                    regdat[nowch][9] = 0;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 0 ");
                }
            }
        });
        btn09_1 = getActivity().findViewById(R.id.reg09_00);
        btn09_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "80" - 16 = 0x70, and the channel 1 limit line drops from 512 to
                    // 448.
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg09.setText(hex);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 " + hex + " ");
                }
            }
        });
        btn09_2 = getActivity().findViewById(R.id.reg09_01);
        btn09_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg09.setText(hex);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 " + hex + " ");
                }
            }
        });
        btn09_3 = getActivity().findViewById(R.id.reg09_02);
        btn09_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "3f" + 1 = 0x40, and the limit line for that channel moves to 256.
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg09.setText(hex);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 " + hex + " ");
                }
            }
        });
        btn09_4 = getActivity().findViewById(R.id.reg09_03);
        btn09_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "f0" + 16 = 256, clamped to ff, so the limit line sits at 1020.
                    int dat = (int) Long.parseLong((String) TextReg09.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg09.setText(hex);
                    regdat[nowch][9] = dat;
                    changeLimitLine();
                    TimerStop();
                    Log.e("DeviceApp", "rw " + nowch + " 9 " + hex);
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 " + hex + " ");
                }
            }
        });
        btn09_max = getActivity().findViewById(R.id.reg09_max);
        btn09_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg09.setText("ff");
                    regdat[nowch][9] = 0xff;
                    changeLimitLine();
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " 9 ff ");
                }
            }
        });

        ///////////// Reg0c ボタン
        btn0c_min = getActivity().findViewById(R.id.reg0c_min);
        // Register c's buttons repeat the pattern in column 12 and send the letter c as the
        // register.
        btn0c_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0c.setText("00");
                    regdat[nowch][12] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c 0 ");
                }
            }
        });
        btn0c_1 = getActivity().findViewById(R.id.reg0c_00);
        btn0c_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "1c" - 16 gives "0c", sent as "rw 1 c 0c " on channel 1.
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0c.setText(hex);
                    regdat[nowch][12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c " + hex + " ");
                }
            }
        });
        btn0c_2 = getActivity().findViewById(R.id.reg0c_01);
        btn0c_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0c.setText(hex);
                    regdat[nowch][12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c " + hex + " ");
                }
            }
        });
        btn0c_3 = getActivity().findViewById(R.id.reg0c_02);
        btn0c_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "ff" + 1 is clamped and ff is sent again.
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0c.setText(hex);
                    regdat[nowch][12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c " + hex + " ");
                }
            }
        });
        btn0c_4 = getActivity().findViewById(R.id.reg0c_03);
        btn0c_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg0c.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0c.setText(hex);
                    regdat[nowch][12] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c " + hex + " ");
                }
            }
        });
        btn0c_max = getActivity().findViewById(R.id.reg0c_max);
        btn0c_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0c.setText("ff");
                    regdat[nowch][12] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " c ff ");
                }
            }
        });

        ///////////// Reg0d ボタン
        btn0d_min = getActivity().findViewById(R.id.reg0d_min);
        // Register d's buttons repeat the pattern in column 13 and send the letter d as the
        // register.
        btn0d_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0d.setText("00");
                    regdat[nowch][13] = 0;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d 0 ");
                }
            }
        });
        btn0d_1 = getActivity().findViewById(R.id.reg0d_00);
        btn0d_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "05" - 16 is clamped to 00.
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) - 16;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0d.setText(hex);
                    regdat[nowch][13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d " + hex + " ");
                }
            }
        });
        btn0d_2 = getActivity().findViewById(R.id.reg0d_01);
        btn0d_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) - 1;
                    String hex;
                    if (dat > 0) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 0;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0d.setText(hex);
                    regdat[nowch][13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d " + hex + " ");
                }
            }
        });
        btn0d_3 = getActivity().findViewById(R.id.reg0d_02);
        btn0d_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) + 1;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0d.setText(hex);
                    regdat[nowch][13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d " + hex + " ");
                }
            }
        });
        btn0d_4 = getActivity().findViewById(R.id.reg0d_03);
        btn0d_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    // Example: "e0" + 16 gives "f0"; one more press of this button gives 256 and
                    // stays at ff.
                    int dat = (int) Long.parseLong((String) TextReg0d.getText(), 16) + 16;
                    String hex;
                    if (dat < 256) {
                        hex = String.format("%02x", dat);
                    } else {
                        dat = 255;
                        hex = String.format("%02x", dat);
                    }
                    TextReg0d.setText(hex);
                    regdat[nowch][13] = dat;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d " + hex + " ");
                }
            }
        });
        btn0d_max = getActivity().findViewById(R.id.reg0d_max);
        btn0d_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connect == true) {
                    TextReg0d.setText("ff");
                    regdat[nowch][13] = 0xff;
                    TimerStop();
                    writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "rw " + nowch + " d ff ");
                }
            }
        });

        // Applies settings and the saved box states to the views just found, after the box
        // listeners exist so the restored states take effect.
        ViewInitial();
        // Coming back, discovery runs again on the open link: Initial reloads the cache cleared
        // above, and setup restarts polling.
        if (restart) {
            mBluetoothGatt.discoverServices();
        }
    }

    // CSVファイルを作成し、ヘッダを書き込む
    public void filesave() {
        // The file name is the current local time in yyyy-MM-dd-HH-mm-ss form plus ".csv"; it is
        // stored in save_file_name before the header is written because writeTextToFileSD writes
        // to that field. Two starts within the same second give the same name, and the second
        // header is appended to the first file.
        Date d = new Date();
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        save_file_name = d1.format(d) + ".csv";
        String strdata = "Day,Time,Ch1,Ch2,\r\n";
        String mydirName = "Download";
        // The Download folder under the external storage root is made when missing; if that fails,
        // the failure shows up only as the IOException of the write below.
        File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        writeTextToFileSD(mydirName, save_file_name, strdata);
    }

    // 外部ストレージのファイルに追記する
    public void writeTextToFileSD(String dirName, String fileName, String text) {
        File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
        // Appends to save_file_name under dirName.
        File saveFile = new File(myDir, save_file_name);
        // Opened in append mode so each call adds to the end; try-with-resources closes the stream
        // even when the write fails.
        try (FileOutputStream outputStream = new FileOutputStream(saveFile, true)) {
            // getBytes uses the platform's default charset; the header and rows are plain ASCII.
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            // Nothing can be saved: CSV logging is switched off, and its box shows it.
            pcsv = false;
            mCheckBox_csv.setChecked(false);
        }
    }

    /**
     * Replaces the file at the given path with text; an IOException is only printed.
     */
    public void writeTextToFile(String fileName, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(fileName))) {
            fos.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like writeTextToFile but opens in append mode, so the text goes after what the file already
     * holds.
     */
    public void appendTextToFile(String fileName, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(fileName), true)) {
            fos.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void DispChange() {
        String center = (String) mSpinner_center.getSelectedItem();
        String pm = (String) mSpinner_pm.getSelectedItem();
        // Range is centre plus and minus the second spinner's value, clamped to 0-1200. Examples:
        // centre 600 with 200 gives 400-800; centre 1100 with 200 gives 900-1200; centre 100 with
        // 200 gives 0-300.
        int max = Integer.parseInt(center) + Integer.parseInt(pm);
        if (max > 1200) {
            max = 1200;
        }
        int min = Integer.parseInt(center) - Integer.parseInt(pm);
        if (min < 0) {
            min = 0;
        }
        // The line chart is the one with a Y scale (the bar chart's left axis is off).
        mLineChart.getAxisLeft().setAxisMaximum(max);
        mLineChart.getAxisLeft().setAxisMinimum(min);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so mVo already exists for the status text.
        super.onViewCreated(view, savedInstanceState);
        Log.e("DeviceApp", "onViewCreated(1089)");
        // The retained instance keeps mBluetoothGatt and the connect flag when the activity is
        // recreated, which the restart branch in onStart relies on.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // Splits "name,address"; the string needs at least one comma for the address field to
            // exist.
            String[] dat = args.getString("Message").split(",", 0);
            strDeviceName = dat[0];
            mDeviceAddress = dat[1];
            mVo.setText(R.string.mVo_regread);
        }
        // Runs on every new view; connect returns at once while a GATT object from an earlier view
        // still exists.
        connect();
    }

    // AOF Timer 開始
    public void AOFTimerStart() {
        if (aofTimerTask == null) {
            aofTimerTask = new AOFTimerTask();
            // The first tick runs at once, then one every second, each changing the readout text.
            aofTimer.schedule(aofTimerTask, 0, 1000);
        }
    }

    // AOFタイマー停止
    public void  AOFTimerStop() {
        // Sleeps 100 ms even when no task was running. It is called on the notification callback
        // thread by the "ao" handler and on the UI thread by onStart and onDestroy.
        if (aofTimerTask != null) {
            aofTimerTask.cancel();
            aofTimerTask = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    // Main Timer 開始
    public synchronized void TimerStart() {
        // synchronized because both the UI thread and the notification callback thread (the "rr"
        // handler) call it, so the null test and the schedule happen as one step.
        if (mainTimerTask == null) {
            mainTimerTask = new MainTimerTask();
            // Delay 0 and period speed: with speed 200 the first "adc" goes out at once and then
            // five a second.
            mainTimer.schedule(mainTimerTask, 0, speed);
        }
    }

    // Main Timer 停止
    public synchronized void TimerStop() {
        // cancel stops later ticks but does not interrupt a tick that is already running; the 200
        // ms sleep holds the caller, often the UI thread in a click handler, before it writes its
        // own command. The lock is held during the sleep, so a concurrent TimerStart waits.
        if (mainTimerTask != null) {
            mainTimerTask.cancel();
            mainTimerTask = null;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }


    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. The chart updates, the view text and CSV append are posted
            // to the UI thread. Each tick also asks the device for a new "adc" sample, which
            // arrives later as a "d" notification.
            writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "adc ");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // グラフ更新, on the UI thread that draws the chart
                    updateGraph_bar();
                    // Both charts draw the last sample; if no "d" notification arrived since the
                    // last tick, the same values are plotted again at the next x.
                    updateGraph();
                    // Single-channel mode shows and logs only channel 1. In two-channel mode
                    // chart-only puts both channels on one line of the readout and normal mode on
                    // two.
                    if (chcnt == 1) {
                        mVo.setText("VO1: " + String.format("%5d", addat1) + " AVG1:" + String.format("%5d", dispavg1));
                        if (pcsv) {
                            Date d = new Date();
                            SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                            SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                            // Rows follow the header's Day and Time columns, with the date as
                            // yyyy/MM/dd and the time as HH:mm:ss; in single-channel mode the Ch2
                            // column is left out.
                            writeTextToFileSD("Download", save_file_name, d1.format(d) + "," + t1.format(d) + "," + addat1 + "\r\n");
                        }
                    } else {
                        if (pview) {
                            mVo.setText("VO1: " + String.format("%5d", addat1) + " AVG1:" + String.format("%5d", dispavg1)
                                    + ", VO2: " + String.format("%5d", addat2) + " AVG2:" + String.format("%5d", dispavg2));
                        } else {
                            mVo.setText("VO1: " + String.format("%5d", addat1) + " AVG1:" + String.format("%5d", dispavg1)
                                    + "\r\nVO2: " + String.format("%5d", addat2) + " AVG2:" + String.format("%5d", dispavg2));
                        }
                        if (pcsv) {
                            Date d = new Date();
                            SimpleDateFormat d1 = new SimpleDateFormat("yyyy/MM/dd");
                            SimpleDateFormat t1 = new SimpleDateFormat("HH:mm:ss");
                            writeTextToFileSD("Download", save_file_name, d1.format(d) + "," + t1.format(d) + "," + addat1 + "," + addat2 + "\r\n");
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the aofTimer thread; only the text change is posted to the UI thread.
     */
    public class AOFTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The "VO" test tells the sample readout apart from the offset message, so
                    // only the first tick replaces the text and later ticks each add a dot until
                    // the "ao" reply stops the timer.
                    String str = mVo.getText().toString();
                    Log.e("DeviceApp", str);
                    // 実行中表示に切り替え、以降は「.」を追加
                    if (str.substring(0, 2).equals("VO")) {
                        mVo.setText(R.string.offset_start);
                    } else {
                        mVo.setText(str + ".");
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ViewInitial, the spinner adapters and connectGatt all use this context, so they depend
        // on the fragment being attached first.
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

    private void connect() {
        Log.e("DeviceApp", "connect(1089)");
        // Nothing is opened while no address was given through the arguments.
        if (mDeviceAddress.equals("")) {
            Log.e("DeviceApp", "DeviceAddressが空の場合は処理しない");
            return;
        }
        // A GATT object left from an earlier view is reused, so returning to the screen does not
        // open a second client.
        if (mBluetoothGatt != null) {
            Log.e("DeviceApp", "mBluetoothGattがnullでないなら接続済みか、接続中");
            return;
        }
        Log.e("DeviceApp", "再接続");
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so
        // mDeviceAddress has to be a valid Bluetooth address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddress);
        // autoConnect is false, so this is a direct connection attempt; results arrive in
        // mGattcallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
    }

    private void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        // After close the field is nulled, which ends Initial's loop, makes the setup step return
        // early and turns later writes into no-ops.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    // 各ch、レジスタ設定値に応じた画面更新
    public void setReg(int ch){
        // Cleared first because check and setChecked below fire the group and box listeners, which
        // would otherwise write each value straight back to the device; it is set true at the end
        // even if it was false before the call.
        connect = false;
        // Example: reg 0x96, binary 1001 0110, shows ccvc 2, gdif 1, ctr 1 and sof checked; bit 6
        // is not shown by any control.
        int reg = regdat[ch][0];
        switch (reg & 3) {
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
        switch ((reg >> 2) & 3) {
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
        switch ((reg >> 4) & 3) {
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
        switch ((reg >> 7) & 1) {
            case 0:
                mCheckBox_sof.setChecked(false);
                break;
            case 1:
                mCheckBox_sof.setChecked(true);
                break;
            default:
                break;
        }
        // Byte registers are shown as two lowercase hex digits, the same text the step buttons
        // parse.
        TextReg01.setText(String.format("%02x", regdat[ch][1]));
        TextReg02.setText(String.format("%02x", regdat[ch][2]));
        TextReg03.setText(String.format("%02x", regdat[ch][3]));
        TextReg04.setText(String.format("%02x", regdat[ch][4]));
        switch (regdat[ch][5] & 3) {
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
        TextReg08.setText(String.format("%02x", regdat[ch][8]));
        TextReg09.setText(String.format("%02x", regdat[ch][9]));
        // cm for the shown channel is recomputed from register 9; for example 0x40 gives 256.
        if (ch == 1) {
            cm1 = regdat[ch][9] * 4;
        } else if (ch == 2) {
            cm2 = regdat[ch][9] * 4;
        }
        // Only the low two bits of registers a and b choose the radio button shown.
        switch (regdat[ch][10] & 3) {
            case 0:
                mRadioGroup_sck.check(R.id.RadioButton_sck0);
                break;
            case 1:
                mRadioGroup_sck.check(R.id.RadioButton_sck1);
                break;
            case 2:
                mRadioGroup_sck.check(R.id.RadioButton_sck2);
                break;
            case 3:
                mRadioGroup_sck.check(R.id.RadioButton_sck3);
                break;
            default:
                break;
        }
        switch (regdat[ch][11] & 3) {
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
        // Registers c and d come from columns 12 and 13 of the cache.
        TextReg0c.setText(String.format("%02x", regdat[ch][12]));
        TextReg0d.setText(String.format("%02x", regdat[ch][13]));
        connect = true;
    }

    // 各chのレジスタ値を取得できるまで要求する
    public void Initial() {
        // Sends "def <ch> <part>" only for the halves not yet received, waits 100 ms between
        // requests, and repeats until the notification handler has set all four def flags, or
        // until the screen is left and disconnect has closed the link. There is no retry limit.
        // Runs off the UI thread. The requests go through the activity the screen was opened in,
        // which still takes them once the screen has been left.
        final Activity activity = getActivity();
        do {
            if (!def10_ok) {
                // Each request is posted to the UI thread; Initial's own thread only sleeps and
                // checks the flags.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 1 0 ");
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (!def11_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 1 1 ");
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (!def20_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 2 0 ");
                    }
                });
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (!def21_ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE2, "def 2 1 ");
                    }
                });
            }
            // With all four halves missing one round takes about 400 ms; the flags are checked
            // again only after a full round, so a reply that arrives early still waits out the
            // rest of the round.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        } while ((!def10_ok || !def11_ok || !def20_ok || !def21_ok) && mBluetoothGatt != null);
    }

    /**
     * Looks the characteristic up each time from the discovered services, so it can only be used
     * after discovery; the write result arrives later in onCharacteristicWrite.
     */
    public void writeCharacteristic(UUID uuidService, UUID uuidCharacteristic, String text) {
        if (mBluetoothGatt == null) {
            return;
        }
        // BluetoothGattCharacteristicを参照する
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(uuidService).getCharacteristic(uuidCharacteristic);

        // GATTにCharacteristicの変更を知らせる
        characteristic.setValue(text);
        // The value is queued by the Android GATT client and sent to the device; this method does
        // not wait for the result.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Notifications take two steps: the local registration with setCharacteristicNotification and
     * the write of the characteristic's notify descriptor, MainActivity.UUID_NOTIFY, to the
     * device.
     */
    public void setCharacteristicNotification(UUID uuidService, UUID uuidCharacteristic, boolean flag) {
        if (mBluetoothGatt == null) {
            return;
        }
        // BluetoothGattCharacteristicを参照する
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(uuidService).getCharacteristic(uuidCharacteristic);
        // 指定したCharacteristicからデータがNotifyされる設定にする
        mBluetoothGatt.setCharacteristicNotification(characteristic, flag);
        // The descriptor write tells the device to send notifications; until then no "d", "e0",
        // "e1", "ao" or "rr" replies reach onCharacteristicChanged.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(MainActivity.UUID_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * The value read arrives in onCharacteristicRead.
     */
    public void readCharacteristic(UUID uuidService, UUID uuidCharacteristic) {
        if (mBluetoothGatt == null) {
            return;
        }
        // BluetoothGattCharacteristicを参照する
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(uuidService).getCharacteristic(uuidCharacteristic);

        // GATTにCharacteristicを読み出しを要求する
        mBluetoothGatt.readCharacteristic(characteristic);
    }


    /*
     * mGattcallback
     * BluetoothGattCallback
     */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        /*
         * onConnectionStateChange
         * GATT Clientからのリクエストの結果かBluetooth Deviceの状態が変化すると呼ばれる
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Returns on a failed status unless the new state is disconnected, so a disconnect
            // reported with an error status still reaches the reconnect branch.
            if(status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("DeviceApp", "BluetoothGatt.GATT_SUCCESS");
                return;
            }

            // Discovery on connect leads to onServicesDiscovered, which starts the register
            // read-out and then setup.
            if(BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e("DeviceApp", "BluetoothProfile.STATE_CONNECTED");
                // Bluetooth GATT Server  からサービスを検索する
                mBluetoothGatt.discoverServices();

            } else if(BluetoothProfile.STATE_DISCONNECTED == newState) {
                Log.e("DeviceApp", "BluetoothProfile.STATE_DISCONNECTED");
                // Reconnects the same GATT object after a disconnect, also after a link lost out
                // of range, which reports an error status with STATE_DISCONNECTED.
                mBluetoothGatt.connect();
            }
        }

        /*
         * onServicesDiscovered
         * discoverServices() が呼ばれ、リモートデバイスのServiceやcharacteristicが見つかったら呼ばれる
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            // Callbacks here arrive on a Binder thread, not the UI thread, which is why setup is
            // posted with runOnUiThread.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // リモートデバイスにあるServiceを全て調べる
            final List<BluetoothGattService> Services = gatt.getServices();
            // Only the private service starts the read-out; other services are passed over.
            for(BluetoothGattService service : Services) {
                if(service == null) {
                    continue;
                }

                // サービスのUUIDを取得できない場合、次のサービスを参照する
                if(service.getUuid() == null) {
                    continue;
                }

                // プライベートサービスの場合のみ処理をする
                if(MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {
                    final Runnable setup = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is set up once the screen has been left and its link closed.
                            if (mBluetoothGatt == null) {
                                return;
                            }

                            // Two-channel mode is assumed first and dropped to one when channel
                            // 2's dump has ff at index 15; nothing here enables the channel 2
                            // button again for this view.
                            chcnt = 2;
                            mRadioButton_ch1.setChecked(true);
                            if(regdat[2][0x0f] == 0xff){ //CM=NC(未接続)判定
                                mRadioButton_ch2.setEnabled(false);
                                chcnt = 1; // 単chモードにセット
                            }

                            nowch = 1;
                            setReg(nowch);  //コントロール画面のレジスタ値読み込み、コントロール画面設定

                            // Built after chcnt is set, so the bar chart's labels and second limit
                            // line match the channel count; initChart then resets the line chart
                            // for the first tick.
                            initChart_bar();    //リアルタイム時のチャートの細かい設定を行う
                            initChart(); //リアルタイム時のチャートの細かい設定を行う

                            // Set only after setReg and the charts, so the listeners start sending
                            // once the controls hold the device's values.
                            connect = true;

                            // Starts polling; from here each tick sends "adc" and the "d" replies
                            // feed the charts.
                            TimerStart(); // Main表示実行ルーチン

                        }
                    };
                    // Initial waits until all four register replies have arrived, so it runs on a
                    // thread of its own and not on the UI thread.
                    final Activity activity = getActivity();
                    // The activity is taken on the callback thread before the thread starts, and
                    // setup is posted to it once Initial returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // NotifyリクエストをBLE Deviceに発行する
                            setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE, MainActivity.UUID_CHARACTERISTIC_PRIVATE1, true);
                            // Waits until all four dump halves ("e0"/"e1" for ch1 and ch2) have
                            // arrived. setReg, the charts and the timer in setup depend on a
                            // filled regdat.
                            Initial();  // 各chのレジスタ値を取得
                            activity.runOnUiThread(setup);
                        }
                    }).start();
                }
            }
        }

        /*
         *
         * readCharacteristic() が呼ばれ、Characteristicの読み出しの状態を結果で呼ばれる
         */
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if(status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if(MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                characteristic.getStringValue(0);

            }
            else if(MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                characteristic.getStringValue(0);

            }
        }

        /*
         *
         * setCharacteristicNotification() が呼ばれ、Characteristicから変更通知が来ると呼ばれる
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive on a Binder thread. Each is text split at commas, and the first
            // field picks the handler.
            if(MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
                String strChara = characteristic.getStringValue(0);

                // Formats handled: "d,<ch1 hex>,<unused>,<ch2 hex>", "e0,<ch>,<14 hex digits>",
                // "e1,<ch>,<12 hex digits>", "ao,<ch>,<reg0>,<reg2>,<reg3>" and "rr".
                String dat[] = strChara.split(",", 0);

                if (dat[0].equals("d")) {  // d
                    // Samples are hex; for example "d,1f4,0,3e8" gives addat1 500 and addat2 1000,
                    // and field 2 is not read.
                    addat1 = (int)Long.parseLong(dat[1], 16);
                    addat2 = (int)Long.parseLong(dat[3], 16);

                    // Example with avg_limit 4: samples 10, 20, 30 and 40 sum to 100; the fifth
                    // sample sets dispavg1 to 25 and resets the window, and is itself added to no
                    // window, so each average covers avg_limit of every avg_limit + 1 samples.
                    if (avgcnt < avg_limit) { //指定個の平均値を取る
                        avg1 += addat1;
                        avg2 += addat2;
                        avgcnt++;
                    }
                    else {
                        dispavg1 = avg1 / avg_limit;
                        dispavg2 = avg2 / avg_limit;

                        avgcnt = 0; // カウンター・平均値の初期化
                        avg1 = 0;
                        avg2 = 0;
                    }
                } else if (dat[0].equals("e0")) {  //レジスタダンプ
                    Log.e("DeviceApp", strChara);
                    int ch = (int)Long.parseLong(dat[1], 16);
                    // Example: field 2 "8a0102030405ff" sets registers 0 to 5 to 8a, 01, 02, 03,
                    // 04, 05 and register 8 to ff. The channel field indexes regdat directly, so
                    // it has to be 0, 1 or 2 to fit its three rows.
                    regdat[ch][0] = (int)Long.parseLong(dat[2].substring(0, 2), 16);
                    regdat[ch][1] = (int)Long.parseLong(dat[2].substring(2, 4), 16);
                    regdat[ch][2] = (int)Long.parseLong(dat[2].substring(4, 6), 16);
                    regdat[ch][3] = (int)Long.parseLong(dat[2].substring(6, 8), 16);
                    regdat[ch][4] = (int)Long.parseLong(dat[2].substring(8, 10), 16);
                    regdat[ch][5] = (int)Long.parseLong(dat[2].substring(10, 12), 16);
                    regdat[ch][8] = (int)Long.parseLong(dat[2].substring(12, 14), 16);

                    // Setting the flag for this half ends Initial's requests for it; a reply for
                    // channel 0 fills row 0 and sets no flag.
                    if(ch==1) {def10_ok = true;}
                    else if(ch==2) {def20_ok = true;}


                } else if (dat[0].equals("e1")) {  //レジスタダンプ
                    Log.e("DeviceApp", strChara);
                    int ch = (int)Long.parseLong(dat[1], 16);
                    // Example: field 2 "8001020304ff" sets register 9 to 0x80, registers a to d to
                    // 01, 02, 03, 04 and column 15 to ff, which setup reads for channel 2 as the
                    // absent mark.
                    regdat[ch][9] = (int)Long.parseLong(dat[2].substring(0, 2), 16);
                    regdat[ch][10] = (int)Long.parseLong(dat[2].substring(2, 4), 16);
                    regdat[ch][11] = (int)Long.parseLong(dat[2].substring(4, 6), 16);
                    regdat[ch][12] = (int)Long.parseLong(dat[2].substring(6, 8), 16);
                    regdat[ch][13] = (int)Long.parseLong(dat[2].substring(8, 10), 16);
                    regdat[ch][15] = (int)Long.parseLong(dat[2].substring(10, 12), 16); // CM
                    // cm is register 9 times 4, so 0x80 gives 512 for the line chart's CM line.
                    if(ch==1) { cm1 = regdat[ch][9]*4;
                        def11_ok = true;}
                    else if(ch==2) { cm2 = regdat[ch][9]*4;
                        def21_ok = true;}

                } else if (dat[0].equals("ao")) {  //ao event
                    Log.e("DeviceApp", strChara);
                    // Runs on the callback thread, including AOFTimerStop's 100 ms sleep; the
                    // cache and view updates below go to the UI thread.
                    AOFTimerStop(); // タイマー停止処理
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int ch = (int)Long.parseLong(dat[1], 16);
                            // Auto offset reports new values for registers 0, 2 and 3; of register
                            // 0 only the sof box is refreshed, along with the texts of 2 and 3,
                            // and connect is dropped meanwhile so setChecked sends no write.
                            regdat[ch][0] = (int) Long.parseLong(dat[2], 16);
                            regdat[ch][2] = (int) Long.parseLong(dat[3], 16);
                            regdat[ch][3] = (int) Long.parseLong(dat[4], 16);
                            connect = false; // 未接続状態

                            int sof = (regdat[ch][0] >> 7) & 1;

                            switch(sof) {
                                case 0:
                                    mCheckBox_sof.setChecked(false);
                                    break;
                                case 1:
                                    mCheckBox_sof.setChecked(true);
                                    break;
                                default:
                                    break;
                            }

                            TextReg02.setText(String.format("%02x", regdat[ch][2]));
                            TextReg03.setText(String.format("%02x", regdat[ch][3]));

                            connect = true;
                            Log.e("DeviceApp", "connect = true");
                            TimerStart(); // Main処理実行ルーチン
                            Log.e("DeviceApp", "TimerStart");
                        }
                    });
                } else if (dat[0].equals("rr")) {
                    Log.e("DeviceApp", strChara);
                    // An "rr" reply starts the polling that the register write handlers stopped;
                    // TimerStart is called here on the callback thread, which its synchronized
                    // keyword allows for.
                    TimerStart(); // Main処理実行ルーチン
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }

        /*
         *
         * writeCharacteristic() が呼ばれ、Characteristicの書き込みの状態を結果で呼ばれる
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Write results are not acted on: a failed write is neither retried nor reported.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if(MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
                return;
            }
        }
    };

    /**
     * Sets up the scrolling line chart: touch, scaling and dragging off, a fresh empty LineData, a
     * Y range of 0-1200 with integer labels, and X labels at size 0 in white so no X text shows.
     */
    private void initChart(){
        mLineChart.setVisibility(View.VISIBLE);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getDescription().setTextColor(Color.BLACK);
        mLineChart.getDescription().setTextSize(20f);
        mLineChart.getDescription().setPosition(0f, 0f);
        mLineChart.setTouchEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // An empty LineData drops the earlier lines; updateGraph creates the Ch1 and CM1 sets
        // again on the next tick.
        mLineChart.setData(new LineData());

        YAxis leftYAxis = mLineChart.getAxisLeft();
        // The default range; DispChange narrows it from the centre and plus-minus spinners.
        leftYAxis.setAxisMaximum(1200f);
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        });
        // Twelve labels over 0-1200 give steps of about 100.
        leftYAxis.setLabelCount(12);
        mLineChart.getAxisRight().setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // X軸を下に表示
        xAxis.setLabelCount(20);
        xAxis.setTextSize(0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);

        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(15f);
        l.setXOffset(5f);
        l.setYOffset(5f);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
    }

    /**
     * Builds the bar chart from scratch: empty data, a Y range of 0-1200 with both Y axes hidden,
     * then labels, limit lines and a first bar.
     */
    private void initChart_bar() {
        Log.e("DeviceApp", "bar init");
        /***リアルタイム時のチャートの細かい設定を行う***/
        mBarChart.setVisibility(View.VISIBLE);
        // 20 extra pixels at the bottom leave room for the X labels under the bars.
        mBarChart.setExtraOffsets(0f, 0f, 0f, 20f);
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
        // An empty BarData has no sets, so the updateGraph_bar call at the end takes its creating
        // branch.
        mBarChart.setData(new BarData());

        /***Y軸の設定を行う***/
        YAxis leftYAxis = mBarChart.getAxisLeft();
        leftYAxis.setAxisMaximum(1200f);
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setLabelCount(12);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        });
        leftYAxis.setSpaceMin(50f);
        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setEnabled(false);

        /***X軸の設定を行う***/
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.getLegend().setEnabled(false);

        // The labels and limit lines read chcnt and regdat as they are now, so this method runs
        // again from setup once the channel count is known.
        chartchset(chcnt);
        changeLimitLine();
        updateGraph_bar();
    }

    // ラインチャートにch1の値とCM1を追加する
    private void updateGraph() {
        // Appends the newest Ch1 sample and CM1 level at x = mX, making the two data sets on first
        // use, then keeps at most chart_limit x units visible and scrolls to the newest point.
        LineData lineData = mLineChart.getData();
        if (lineData == null) {
            return;
        }
        // Set 0 is the sample line and set 1 the CM line; the addEntry calls use these indices, so
        // the sets have to be made in this order.
        if (lineData.getDataSetByIndex(0) == null) {
            LineDataSet voLineDataSet = new LineDataSet(null, "Ch1");
            voLineDataSet.setColor(Color.parseColor("#4a69bd"));
            voLineDataSet.setLineWidth(5f);
            voLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            voLineDataSet.setDrawCircles(false);
            voLineDataSet.setDrawValues(false);
            lineData.addDataSet(voLineDataSet);
        }
        // The sample is plotted as a smooth cubic curve with no dots or value labels.
        lineData.addEntry(new Entry(mX, addat1), 0);

        // CM1 is drawn as a straight line at cm1, so it shows as a level that moves only when
        // register 9 of channel 1 is read again.
        LineDataSet cmLineDataSet = (LineDataSet) lineData.getDataSetByIndex(1);
        if (cmLineDataSet == null) {
            cmLineDataSet = new LineDataSet(null, "CM1");
            cmLineDataSet.setColor(Color.parseColor("#38ada9"));
            cmLineDataSet.setLineWidth(3f);
            cmLineDataSet.setDrawCircles(false);
            cmLineDataSet.setDrawValues(false);
            lineData.addDataSet(cmLineDataSet);
        }
        lineData.addEntry(new Entry(mX, cm1), 1);

        // The chart has to be told about the new entries before the visible range and view
        // position are computed.
        mLineChart.notifyDataSetChanged();
        mLineChart.setVisibleXRangeMaximum(chart_limit);
        // Keeps the view at the end of the data at its current vertical centre, so the Y range set
        // by DispChange is not moved.
        mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart), YAxis.AxisDependency.LEFT);
        // x counts ticks since the last ViewInitial.
        mX += 1f;
    }

    // バーチャートのCMリミットラインを更新
    private void changeLimitLine() {
        // Removing the old lines first keeps them from piling up across calls.
        YAxis leftYAxis = mBarChart.getAxisLeft();
        leftYAxis.removeAllLimitLines();

        // Channel 1's line sits at register 9 times 4; for example 0x96 gives 600.
        LimitLine LimitInt1 = new LimitLine(regdat[1][9] * 4);
        LimitInt1.setLineWidth(3f);
        LimitInt1.setLineColor(Color.parseColor("#38ada9"));
        leftYAxis.addLimitLine(LimitInt1);

        // Channel 2's line is added only in two-channel mode, in a second colour.
        if (chcnt > 1) {
            LimitLine LimitInt2 = new LimitLine(regdat[2][9] * 4);
            LimitInt2.setLineWidth(3f);
            LimitInt2.setLineColor(Color.parseColor("#e58e26"));
            leftYAxis.addLimitLine(LimitInt2);
        }
    }

    // バーチャートのX軸ラベルをch数に合わせて設定
    private void chartchset(int dat) {
        // IndexAxisValueFormatter maps x index 1 to "Ch2" in two-channel mode; any other count
        // blanks both labels.
        XAxis xAxis = mBarChart.getXAxis();
        if (dat == 2) {
            String[] labels = {"", "Ch2"};
            xAxis.setAxisMinimum(0f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        } else {
            String[] labels = {"", ""};
            xAxis.setAxisMinimum(0f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        }
    }

    // バーチャートをアップデート
    private void updateGraph_bar() {
        // Once a set exists, its entries are replaced by one bar at x 0.5 holding the channel 2
        // sample, so each call shows only the latest value.
        if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
            List<BarEntry> entries2 = new ArrayList<>();
            entries2.add(new BarEntry(0.5f, addat2));
            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(entries2);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
            // Moves the view to x 1 after the data changes.
            mBarChart.moveViewToX(1f);
        } else {
            // Otherwise one set with a zero-height bar at x 1 is made; this is what initChart_bar
            // leaves until the first tick.
            ArrayList<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(1f, 0f));
            BarDataSet set1 = new BarDataSet(entries, "test");
            set1.setDrawIcons(false);
            set1.setColors(new int[]{Color.parseColor("#eb2f06")});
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

    // 表示範囲のY軸中央値を求める
    private float getVisibleYCenterValue(LineChart lineChart) {
        // Converts the top-left and bottom-left pixels of the content area to chart values, clamps
        // them to the axis range and returns the midpoint.
        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();
        // The top pixel gives the highest visible value, and it is limited to the axis maximum.
        float highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(),
                viewPortHandler.contentTop()).y;
        float highestY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);
        float lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(),
                viewPortHandler.contentBottom()).y;
        float lowestY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);
        // Example: an axis of 400-800 filling the view gives 800 - 400 / 2 = 600.
        return highestY - Math.abs(highestY - lowestY) / 2f;
    }
}
