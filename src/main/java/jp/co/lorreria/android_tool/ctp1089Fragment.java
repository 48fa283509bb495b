/*
 * Drives a BLE sensor board with one or two channels. It connects to the address passed in the
 * arguments, turns on notifications, loads each channel's registers with "def" requests, then
 * polls readings with a repeating "adc " write and draws them. Replies arrive as comma-separated
 * text on the first private characteristic and are parsed in mGattcallback into regdat and the
 * reading fields. The timer tasks' UI runnables then draw those fields as a line or bar chart,
 * show them in mVo and, when enabled, append them to a CSV file. Register edits update regdat,
 * stop polling and send "rw" commands on the second characteristic, and a notification starting
 * with "rr" restarts polling. The connect flag gates every register listener, so code that sets
 * widgets itself clears it first to keep those changes from being sent back.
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

public class ctp1089Fragment extends Fragment {

	// メンバー
	private Context mContext;									// コンテキスト
	public BluetoothAdapter mBluetoothAdapter;					// BTアダプター
	private MainActivity main;									// メインアクティビティ
	/**
	 * Two Timers, each with its own thread: mainTimer runs the polling task and aofTimer the auto
	 * offset animation. The matching task fields are null whenever nothing is scheduled, which is
	 * how the start and stop methods tell the state.
	 */
	private Timer mainTimer;									// タイマー用
	private Timer aofTimer;										// タイマー用
	private MainTimerTask mainTimerTask;						// タイマタスククラス
	private AOFTimerTask aofTimerTask;							// タイマタスククラス
	/**
	 * Polling period in milliseconds for MainTimerTask, read from settings in ViewInitial. A task
	 * already scheduled keeps its old period until it is stopped and started again.
	 */
	private int speed;

	public String strDeviceName = "";							// デバイス名格納用
	public String mDeviceAddress = "";							// デバイスアドレス格納用
	/**
	 * Volatile because the Initial thread and the setup runnable both check it for null to learn
	 * that the screen was left and the link closed.
	 */
	public volatile BluetoothGatt mBluetoothGatt = null;		// BLE用

	private Button mButton_aof;
	private Button mButton_chartchange;
	private Spinner mSpinner_aof;
	private Spinner mSpinner_center;
	private Spinner mSpinner_pm;	


	// レイアウト関連
	private RadioGroup mRadioGroup_chsel;
	private RadioGroup mRadioGroup_ccvc,mRadioGroup_gdif,mRadioGroup_ctr,mRadioGroup_mon,mRadioGroup_sck,mRadioGroup_acm;
	private RadioButton mRadioButton_ch1,mRadioButton_ch2;
	private RadioButton mRadioButton_ccvc0,mRadioButton_ccvc1,mRadioButton_ccvc2,mRadioButton_ccvc3;
	private RadioButton mRadioButton_gdif0,mRadioButton_gdif1,mRadioButton_gdif2,mRadioButton_gdif3;
	private RadioButton mRadioButton_ctr0,mRadioButton_ctr1,mRadioButton_ctr2,mRadioButton_ctr3;
	private RadioButton mRadioButton_mon0,mRadioButton_mon1,mRadioButton_mon2,mRadioButton_mon3;
	private RadioButton mRadioButton_sck0,mRadioButton_sck1,mRadioButton_sck2,mRadioButton_sck3;
	private RadioButton mRadioButton_acm0,mRadioButton_acm1,mRadioButton_acm2,mRadioButton_acm3;

	private CheckBox mCheckBox_sof;
	private CheckBox mCheckBox_view;
	private CheckBox mCheckBox_mode;
	private CheckBox mCheckBox_csv;
	private LinearLayout lLayout1;

	private TextView mVo,TextGC,TextGF,TextBC,TextBF,TextBTC,TextMON,TextTF,TextCM,TextSCK;
	private TextView TextACM,TextBIAS,TextINTM,TextCCVC,TextGDIF,TextCTR;
	private TextView TextReg01,TextReg02,TextReg03,TextReg04,TextReg08,TextReg09,TextReg0c,TextReg0d;
	private TextView TextVIEW,TextMODE,TextCHARTTEXT,TextCENTER,TextPM,TextCSV;

	private Typeface font;
	private int fontsize;

	// BLE用
	private float mX = 0;
	/**
	 * Channel number the register widgets show and edit; every "rw" and "ao" command is sent for
	 * this channel.
	 */
	private int nowch;
	/**
	 * Register cache indexed as regdat[channel][register]. Channel rows come from the replies'
	 * channel field, and register columns match the register numbers 0 to 15. It is filled by the
	 * e0, e1 and ao replies and by the edit handlers.
	 */
	private int[][] regdat;
	/**
	 * How many channels are drawn, set to 1 or 2 by setup and 0 until then. It picks the number of
	 * line series, bars, limit lines, readout fields and CSV columns.
	 */
	private int chcnt;
	/**
	 * Each flag becomes true when the "e0" or "e1" reply for channel 1 or 2 arrives. Initial keeps
	 * re-requesting until all four are set. Volatile, because the replies set them on the
	 * Bluetooth thread while Initial waits for them on its own.
	 */
	private volatile boolean def10_ok,def11_ok,def20_ok,def21_ok;
	/**
	 * Gate for user edits. Listeners only send commands while it is true, and code that changes
	 * widgets on its own (setReg, the ao reply) clears it around those changes.
	 */
	private boolean connect;
	
	/**
	 * chart_limit and avg_limit come from settings. addat and cm hold the latest reading and CM
	 * value per channel, avg and avgcnt hold the running sums, and dispavg holds the last finished
	 * averages shown in mVo.
	 */
	private int chart_limit,avg_limit,avgcnt,addat1,addat2,cm1,cm2,avg1,avg2,dispavg1,dispavg2;

	private ImageButton btn01_min, btn01_1,btn01_2,btn01_3,btn01_4,btn01_max;
	private ImageButton btn02_min, btn02_1,btn02_2,btn02_3,btn02_4,btn02_max;
	private ImageButton btn03_min, btn03_1,btn03_2,btn03_3,btn03_4,btn03_max;
	private ImageButton btn04_min, btn04_1,btn04_2,btn04_3,btn04_4,btn04_max;
	private ImageButton btn08_min, btn08_1,btn08_2,btn08_3,btn08_4,btn08_max;
	private ImageButton btn09_min, btn09_1,btn09_2,btn09_3,btn09_4,btn09_max;
	private ImageButton btn0c_min, btn0c_1,btn0c_2,btn0c_3,btn0c_4,btn0c_max;
	private ImageButton btn0d_min, btn0d_1,btn0d_2,btn0d_3,btn0d_4,btn0d_max;

	private LineChart mLineChart;
	private BarChart mBarChart;
	private boolean mode_barchart;
	private boolean viewchartonly;
	private boolean mode_csv;

	/**
	 * Name of the CSV file that rows are appended to. It is static like the flags below, so it
	 * outlives this instance of the screen.
	 */
	private static String save_file_name;
	/**
	 * These static flags survive a new instance of this screen, and ViewInitial puts them back
	 * into their check boxes.
	 */
	private static boolean pview;//view mode静的変数
	private static boolean pbar;//chart mode静的変数
	private static boolean pcsv;//csv mode静的変数

	/**
	 * Callbacks arrive on a Bluetooth thread rather than the UI thread. A connection leads to
	 * service discovery, and discovery starts the register load. Each notification on the first
	 * private characteristic is split at commas and dispatched by its first field. Anything that
	 * touches widgets is posted to the UI thread.
	 */
	private final BluetoothGattCallback mGattcallback =new BluetoothGattCallback() {
		/*
		 * コネクションステータス変更イベント
		 * 	Connect後、まずここを通る。その後Servicesを探す。
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// 失敗時は処理しない, except a link lost out of range: it reports an error status with
			// STATE_DISCONNECTED and is connected again below.
			if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
				// Reached for an error status while the state is anything but disconnected;
				// nothing is retried here, so the link is left as it is.
				Log.e("LorreRia_Tool","BluetoothGatt.GATT_SUCCESS");
				return;
			} 
			else if(BluetoothProfile.STATE_CONNECTED == newState){
				// 接続した時の処理
				Log.e("LorreRia_Tool","BluetoothProfile.STATE_CONNECTED");
				// サービス検索
				mBluetoothGatt.discoverServices();
			} 
			else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				// 切断された時の処理
				Log.e("LorreRia_Tool","BluetoothProfile.STATE_DISCONNECTED");
				// 接続試行
				mBluetoothGatt.connect();
			}
		}

		/*
		 * サーバーサービス発見イベント
		 * サービス内のCharacteristicを探す
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is not retried from here; onStart runs discovery again when the
			// screen comes back with the link open.
			if (BluetoothGatt.GATT_SUCCESS != status) {
				// サービス発見失敗
				return;
			}
			// GATTサービスから、GATTキャラクタリスティックを取得
			List<BluetoothGattService> serviceList = gatt.getServices();
			for (BluetoothGattService service : serviceList) {
				// サービスがnullの場合や、予期しないUUIDの場合は処理しない
				if (null == service || null == service.getUuid())
					continue;
				// UUIDが一致するサービスを見つけた場合、Notificationを有効化する
				if (MainActivity.UUID_SERVICE_PRIVATE.equals(service.getUuid())) {
						
					// Setup touches widgets, so it runs on the UI thread, once Initial has
					// returned.
					final Runnable setup = new Runnable() {
						@Override
						public void run() {
							// Nothing is set up once the screen has been left and its link closed.
							if (mBluetoothGatt == null) {
								return;
							}
							// Starts by assuming two channels; chcnt then decides the line series,
							// bar count, limit lines, readout layout and CSV row format.
							chcnt = 2;
							// connect is still false here, so checking this button does not reach
							// the channel listener; setReg below loads the widgets itself.
							mRadioButton_ch1.setChecked(true);
									
							// Slot 15 of channel 2 comes from its "e1" reply. When it holds 255
							// (ff), the channel 2 button is disabled and only channel 1 is drawn.
							if(regdat[2][15] == 255){
								mRadioButton_ch2.setEnabled(false);
								chcnt=1;
							}
							nowch = 1;
							// Fills every register widget from regdat[1] and sets cm1 from
							// register 9.
							setReg(1);
							
							// pbar is static, so the chart type chosen on an earlier visit is
							// rebuilt here; DispChange then applies the spinner range to whichever
							// chart is visible.
							if(pbar == true){
								mode_barchart=true;
								initChart_bar();
							}
							else{
								mode_barchart=false;
								initChart();
							}
							DispChange();

							// Only from here on do the register listeners act on user input, and
							// polling starts with period speed.
							connect=true;
							TimerStart();
						}
					};
					// Initial waits until all four register replies have arrived, so it runs on a
					// thread of its own and not on the UI thread.
					final Activity activity = getActivity();
					// Initial blocks in 400 ms rounds until all four replies are in. Those replies
					// are delivered on the Bluetooth callback thread, so blocking that thread here
					// would keep the flags from ever being set.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Notifications go on first, since every reply comes back as a
							// notification; any request left unanswered is sent again by Initial's
							// next round.
							setCharacteristicNotification(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE1,true);
							Initial();
							// activity was captured before this thread started, so the post does
							// not depend on getActivity() still returning the activity; setup
							// itself returns early once the link is closed.
							activity.runOnUiThread(setup);
						}
					}).start();
				}
			}
		}
		/*
		 * characteristicがreadされた際のコールバック
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status)
		{
			if (BluetoothGatt.GATT_SUCCESS != status) {
				// 読み取り失敗時は処理しない
			} else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
				characteristic.getStringValue(0);
			} else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
				characteristic.getStringValue(0);
			}

		}
		/*
		 * characteristicが変更された時のコールバック
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			// Channel number taken from a register reply's second field, used as the row of
			// regdat.
			final	int pos;
			
			if (MainActivity.UUID_CHARACTERISTIC_PRIVATE1.equals(characteristic.getUuid())) {
				// UUIDが一致するキャラクタリスティックの場合、変数へ取得データを保存
				String strChara = characteristic.getStringValue(0);
				// Each branch reads fixed field positions, so a reply must carry every field its
				// kind uses.
				String[] dat = strChara.split(",",0);
				if(dat[0].equals("d")){//ADC data
					// Four hex fields: reading and CM value for channel 1, then for channel 2.
					// Parsing as long and casting lets values above 7fffffff wrap to negative ints
					// instead of throwing; "3ff" gives 1023.
					addat1 = (int)Long.parseLong(dat[1] ,16);
					cm1 = (int)Long.parseLong(dat[2] ,16);
					addat2 = (int)Long.parseLong(dat[3] ,16);
					cm2 = (int)Long.parseLong(dat[4] ,16);
					// Keeps a running average over avg_limit samples per channel. Each sample is
					// summed while avgcnt is below the limit; the next notification divides the
					// sums (integer division), resets them and is not added itself. With avg_limit
					// 4 and readings 10, 20, 30, 41, the fifth notification sets dispavg1 = 101/4
					// = 25.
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
				}
				else if(dat[0].equals("e0")){//def0 regdata
					// "e0" carries the first half of a channel's registers as one run of hex:
					// seven byte pairs go to registers 0 to 5 and then 8, and registers 6 and 7
					// are not carried. "9d808080800140" gives register 0 = 0x9d, 1 to 4 = 0x80, 5
					// = 0x01 and 8 = 0x40.
					pos = (int)Long.parseLong(dat[1] ,16);
					regdat[pos][0] = (int)Long.parseLong(dat[2].substring(0, 2) ,16);
					regdat[pos][1] = (int)Long.parseLong(dat[2].substring(2, 4) ,16);
					regdat[pos][2] = (int)Long.parseLong(dat[2].substring(4, 6) ,16);
					regdat[pos][3] = (int)Long.parseLong(dat[2].substring(6, 8) ,16);
					regdat[pos][4] = (int)Long.parseLong(dat[2].substring(8, 10) ,16);
					regdat[pos][5] = (int)Long.parseLong(dat[2].substring(10, 12) ,16);
					regdat[pos][8] = (int)Long.parseLong(dat[2].substring(12, 14) ,16);

					// Only channels 1 and 2 set a flag; Initial stops repeating requests once all
					// four flags are set.
					if(pos == 1)def10_ok = true;
					else if(pos == 2)def20_ok = true;
				}
				else if(dat[0].equals("e1")){//def1 regdata
					// "e1" carries the second half: six byte pairs go to registers 9 to 13 and
					// then 15, and register 14 is not carried. "8000000000ff" gives register 9 =
					// 0x80 and register 15 = 0xff.
					pos = (int)Long.parseLong(dat[1] ,16);
					regdat[pos][9] = (int)Long.parseLong(dat[2].substring(0, 2) , 16);
					regdat[pos][10] = (int)Long.parseLong(dat[2].substring(2, 4) ,16);
					regdat[pos][11] = (int)Long.parseLong(dat[2].substring(4, 6) ,16);
					regdat[pos][12] = (int)Long.parseLong(dat[2].substring(6, 8) ,16);
					regdat[pos][13] = (int)Long.parseLong(dat[2].substring(8, 10) ,16);
					regdat[pos][15] = (int)Long.parseLong(dat[2].substring(10, 12) ,16);
					if(pos == 1){
						// Until "d" readings overwrite it, the CM level is register 9 times four,
						// so 0x80 gives 512.
						cm1 = regdat[pos][9]*4;
						def11_ok = true;
					}
					else if(pos == 2){
						cm2 = regdat[pos][9]*4;
						def21_ok = true;
					}
				}
				else if(dat[0].equals("ao")){//auto offset result
					// Auto offset has finished. Stopping the dot animation ends the growing text
					// in mVo, and the polling restarted below writes readings there again. The
					// stop sleeps 100 ms on this callback thread.
					Log.e("LorreRia_Tool",strChara);
					AOFTimerStop();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Fields are channel, register 0, register 2 and register 3, each a
							// whole hex field, for example "ao,1,9d,7f,81".
							final int pos = (int)Long.parseLong(dat[1],16);
							regdat[pos][0] = (int)Long.parseLong(dat[2],16);
							regdat[pos][2] = (int)Long.parseLong(dat[3],16);
							regdat[pos][3] = (int)Long.parseLong(dat[4],16);
							// connect is cleared around setChecked so that the sof box's listener
							// does not send the new register 0 back to the device.
							connect=false;
							
							//読み込んだ設定を画面に反映
							switch((regdat[pos][0]>>7)&0x1){
							case 0:mCheckBox_sof.setChecked(false);break;
							case 1:mCheckBox_sof.setChecked(true);break;
							}
							// Only the sof box and registers 2 and 3 are redrawn here; the other
							// fields of register 0 keep their shown state until setReg runs.
							TextReg02.setText(String.format("%02x",regdat[pos][2]));
							TextReg03.setText(String.format("%02x",regdat[pos][3]));
							connect=true;
							Log.e("LorreRia_Tool","connect = true");
							// Restarts the polling that the auto offset button stopped before
							// sending its command.
							TimerStart();
							Log.e("LorreRia_Tool","TimerStart");
						}
					});
				}
				else if(dat[0].equals("rr")){
					// Restarts polling that a register write stopped. TimerStart and TimerStop are
					// synchronized, so this call from the Bluetooth thread and the UI thread's
					// stops do not interleave.
					TimerStart();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}


		/*
		 * characteristicが書き終わった際のコールバック
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) 
		{
			if (BluetoothGatt.GATT_SUCCESS != status) 
			{
				// 書き込み失敗時は処理しない
			} 
			else if (MainActivity.UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
			}
		}
	};

	/**
	 * message is expected as "name,address". onViewCreated splits it at commas and takes the first
	 * two fields, the second being the device address to connect to.
	 */
	public static ctp1089Fragment newInstance(String message) {
		ctp1089Fragment fragment = new ctp1089Fragment();
		Bundle barg = new Bundle();
		barg.putString("Message", message);
		fragment.setArguments(barg);
		return fragment;
	}
	/**
	 * Only the readout view is looked up here. The other widgets are found through the activity in
	 * onStart, once this view is attached. The two Timers made here last until onDestroyView
	 * cancels them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("LorreRia_Tool","onCreateView(1089) start");
		View v = inflater.inflate(R.layout.main_1089, container, false);
		// One Timer per purpose. Tasks are cancelled and recreated, but these Timer threads live
		// as long as the view; onDestroyView cancels them.
		mainTimer = new Timer();
		aofTimer = new Timer();
		viewchartonly = false;
		mode_barchart = false;

		mVo		= v.findViewById(R.id.vo);

		return v;
	}

	/**
	 * ViewInitial runs again here after onStart has already run it, so settings changed on another
	 * screen are picked up on every resume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Log.e("LorreRia_Tool","初期値取得");
		ViewInitial();
	}

	/*　設定値を初期化　*/
	public void ViewInitial(){
		// Reads the polling period in ms, the font size, the visible point count for the line
		// chart and the number of samples per average.
		speed = SettingsFragment.getSpeed(mContext);
		fontsize = SettingsFragment.getFontsize(mContext);
		chart_limit = SettingsFragment.getPlotLimit(mContext);
		avg_limit = SettingsFragment.getAvg(mContext);

		// Font loaded from the app's assets; it is applied below to the chart texts and every
		// widget, together with fontsize.
		font = Typeface.createFromAsset(getActivity().getAssets(), "mplus.ttf");
		// setChecked fires a box's listener only when its state changes. When that happens, pbar
		// rebuilds the chart as bars or lines, and pcsv starts a new CSV file through filesave.
		mCheckBox_view.setChecked(pview);
		mCheckBox_mode.setChecked(pbar);
		mCheckBox_csv.setChecked(pcsv);
		
		// Restarting at x = 0 means new points are drawn from the left edge again, so the old
		// points go.
		mX=0.0f;
		mLineChart.clearValues();
		// The averages restart too, so the first AVG shown after a resume comes only from fresh
		// samples.
		avg1 = 0;
		avg2 = 0;
		avgcnt = 0;
		dispavg1 = 0;
		dispavg2 = 0;
		
		YAxis leftYAxis_Line = mLineChart.getAxisLeft();
		XAxis  xAxis_Line    = mLineChart.getXAxis();
			   leftYAxis_Line.setTextSize(fontsize);
			   leftYAxis_Line.setTypeface(font);
			   xAxis_Line.setTextSize(fontsize);
		Legend lLine = mLineChart.getLegend();
			   lLine.setXEntrySpace(fontsize);//凡例の要素同士の間隔
			   lLine.setTextSize(fontsize);
			   lLine.setTypeface(font);
			   
	    YAxis leftYAxis_Bar = mBarChart.getAxisLeft();//bar chartの軸の文字のフォント設定
	    XAxis  xAxis_Bar    = mBarChart.getXAxis();
	           xAxis_Bar.setTypeface(font);
	           leftYAxis_Bar.setTextSize(fontsize);
		       leftYAxis_Bar.setTypeface(font);
		       xAxis_Bar.setTextSize(fontsize);
	    Legend lBar = mBarChart.getLegend();
		       lBar.setXEntrySpace(fontsize);//凡例の要素同士の間隔
		       lBar.setTextSize(fontsize);
		       lBar.setTypeface(font);
	    // Moves the line chart view back to x = 0 while keeping its current vertical centre.
	    mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart) , YAxis.AxisDependency.LEFT);//autoscale
		
		/* mainactivity-xml */
		mVo.setTextSize(fontsize);
		mVo.setTypeface(font);
		
		// Everything from here on only applies fontsize and font to views found in onStart, which
		// must therefore have run before.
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
		
		/* mainactivity-regdata */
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

	// ------------------------
	// 開始処理
	// ------------------------
	@Override
	public void onStart() {
		super.onStart();
		Log.e("LorreRia_Tool","onStart(1089) start");
		// Stops polling left running from an earlier visit, since it would otherwise keep writing
		// "adc " and drawing while the cache below is replaced. Both stops sleep on the UI thread.
		TimerStop(); // タイマー停止
		AOFTimerStop();
		// True when the screen was set up before: the user has come back to it with the link open.
		final boolean restart = connect;
		connect = false;

		// Fresh cache on every start, with rows for channels and columns for register numbers;
		// Initial refills it after discovery.
		regdat = new int[3][16];//[ch][register]
		def10_ok = false;
		def11_ok = false;
		def20_ok = false;
		def21_ok = false;
		
		//ch and register setting
		mRadioButton_ch1 		= getActivity().findViewById(R.id.RadioButton_ch1);
		mRadioButton_ch2 		= getActivity().findViewById(R.id.RadioButton_ch2);
		mRadioButton_ccvc0 		= getActivity().findViewById(R.id.RadioButton_ccvc0);
		mRadioButton_ccvc1 		= getActivity().findViewById(R.id.RadioButton_ccvc1);
		mRadioButton_ccvc2 		= getActivity().findViewById(R.id.RadioButton_ccvc2);
		mRadioButton_ccvc3 		= getActivity().findViewById(R.id.RadioButton_ccvc3);
		mRadioButton_gdif0 		= getActivity().findViewById(R.id.RadioButton_gdif0);
		mRadioButton_gdif1 		= getActivity().findViewById(R.id.RadioButton_gdif1);
		mRadioButton_gdif2 		= getActivity().findViewById(R.id.RadioButton_gdif2);
		mRadioButton_gdif3 		= getActivity().findViewById(R.id.RadioButton_gdif3);
		mRadioButton_ctr0 		= getActivity().findViewById(R.id.RadioButton_ctr0);
		mRadioButton_ctr1 		= getActivity().findViewById(R.id.RadioButton_ctr1);
		mRadioButton_ctr2 		= getActivity().findViewById(R.id.RadioButton_ctr2);
		mRadioButton_ctr3 		= getActivity().findViewById(R.id.RadioButton_ctr3);
		mRadioButton_mon0 		= getActivity().findViewById(R.id.RadioButton_mon0);
		mRadioButton_mon1 		= getActivity().findViewById(R.id.RadioButton_mon1);
		mRadioButton_mon2 		= getActivity().findViewById(R.id.RadioButton_mon2);
		mRadioButton_mon3 		= getActivity().findViewById(R.id.RadioButton_mon3);
		mRadioButton_sck0 		= getActivity().findViewById(R.id.RadioButton_sck0);
		mRadioButton_sck1 		= getActivity().findViewById(R.id.RadioButton_sck1);
		mRadioButton_sck2 		= getActivity().findViewById(R.id.RadioButton_sck2);
		mRadioButton_sck3 		= getActivity().findViewById(R.id.RadioButton_sck3);
		mRadioButton_acm0 		= getActivity().findViewById(R.id.RadioButton_acm0);
		mRadioButton_acm1 		= getActivity().findViewById(R.id.RadioButton_acm1);
		mRadioButton_acm2 		= getActivity().findViewById(R.id.RadioButton_acm2);
		mRadioButton_acm3 		= getActivity().findViewById(R.id.RadioButton_acm3);
		TextGC      = getActivity().findViewById(R.id.textGC);
		TextGF      = getActivity().findViewById(R.id.textGF);
		TextBC      = getActivity().findViewById(R.id.textBC);
		TextBF      = getActivity().findViewById(R.id.textBF);
		TextBTC      = getActivity().findViewById(R.id.textBTC);
		TextMON      = getActivity().findViewById(R.id.textMON);
		TextTF      = getActivity().findViewById(R.id.textTF);
		TextCM      = getActivity().findViewById(R.id.textCM);
		TextSCK      = getActivity().findViewById(R.id.textSCK);
		
		TextACM      = getActivity().findViewById(R.id.textACM);
		TextBIAS      = getActivity().findViewById(R.id.textBIAS);
		TextINTM      = getActivity().findViewById(R.id.textINTM);
		TextCCVC      = getActivity().findViewById(R.id.textCCVC);
		TextGDIF      = getActivity().findViewById(R.id.textGDIF);
		TextCTR      = getActivity().findViewById(R.id.textCTR);

		TextVIEW = getActivity().findViewById(R.id.view_check);
		TextMODE = getActivity().findViewById(R.id.mode_check);
		TextCSV  = getActivity().findViewById(R.id.csv_check);
		TextCENTER = getActivity().findViewById(R.id.textCENTER);
		TextPM = getActivity().findViewById(R.id.textPM);
		TextCHARTTEXT  = getActivity().findViewById(R.id.textCHARTTEXT);
		
		// Both charts start hidden, then initChart shows the line chart; ViewInitial may switch it
		// to bars through the mode box.
		mLineChart = getActivity().findViewById(R.id.chart);
		mLineChart.setVisibility(View.GONE);
		mBarChart = getActivity().findViewById(R.id.barchart);
		mBarChart.setVisibility(View.GONE);
		initChart();

		/*oscilloscope-xml*/
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.spinner_items, R.layout.spinner_item);
		mSpinner_aof = getActivity().findViewById(R.id.spinner);
		mSpinner_aof.setAdapter(adapter);
		// Default auto-offset choice. Only the first character of the selected item is sent.
		mSpinner_aof.setSelection(8);
		ArrayAdapter<CharSequence> adapter_center = ArrayAdapter.createFromResource(mContext, R.array.spinner_items_center_1089, R.layout.spinner_item);
		mSpinner_center = getActivity().findViewById(R.id.spinner_center);
		mSpinner_center.setAdapter(adapter_center);
		mSpinner_center.setSelection(6);
		ArrayAdapter<CharSequence> adapter_pm = ArrayAdapter.createFromResource(mContext, R.array.spinner_items_pm_1089, R.layout.spinner_item);
		mSpinner_pm = getActivity().findViewById(R.id.spinner_pm);
		mSpinner_pm.setAdapter(adapter_pm);
		mSpinner_pm.setSelection(0);

		mButton_chartchange = getActivity().findViewById(R.id.button_chartview);
		// Changing a spinner does nothing by itself. The range is applied when this button is
		// pressed, and only once setup has enabled connect.
		mButton_chartchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					DispChange();
				}
			}
		});
		mButton_aof= getActivity().findViewById(R.id.button_aof);
		mButton_aof.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling is stopped, then a further 500 ms pass on the UI thread before "ao <ch>
				// <choice> " is sent, so no "adc " write is still going out. The dot timer then
				// runs until the "ao" reply stops it.
				if(connect == true){
					String str_print;
					String item = (String) mSpinner_aof.getSelectedItem();
					str_print = item.substring(0, 1);
					TimerStop();
					try {Thread.sleep(500);} catch (InterruptedException e) {}
					Log.e("LorreRia_Tool","auto offset start");
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"ao "+nowch+" "+str_print+" ");
					AOFTimerStart();
				}
			}
		});
		TextReg01	= getActivity().findViewById(R.id.datReg01);
		TextReg01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					// Tapping a register value resets that register to 0x80 (128) for the selected
					// channel.
					TextReg01.setText("80");
					regdat[nowch][1] = 128;
					TimerStop();
					// Commands are ASCII text ending in a space: "rw", the channel, the register
					// number in hex and the value in hex.
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 80 ");
				}
			}
		});
		TextReg02	= getActivity().findViewById(R.id.datReg02);
		TextReg02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg02.setText("80");
					regdat[nowch][2] = 128;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 80 ");
				}
			}
		});
		TextReg03	= getActivity().findViewById(R.id.datReg03);
		TextReg03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg03.setText("80");
					regdat[nowch][3] = 128;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 80 ");
				}
			}
		});
		TextReg04	= getActivity().findViewById(R.id.datReg04);
		TextReg04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg04.setText("80");
					regdat[nowch][4] = 128;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 80 ");
				}
			}
		});
		TextReg08	= getActivity().findViewById(R.id.datReg08);
		TextReg08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg08.setText("80");
					regdat[nowch][8] = 128;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 80 ");
				}
			}
		});
		TextReg09	= getActivity().findViewById(R.id.datReg09);
		TextReg09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg09.setText("80");
					regdat[nowch][9] = 128;
					// Register 9 also sets this channel's limit line on the bar chart, so the line
					// is redrawn from the updated cache.
					changeLimitLine();
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 80 ");
				}
			}
		});
		TextReg0c	= getActivity().findViewById(R.id.datReg0c);
		TextReg0c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg0c.setText("80");
					regdat[nowch][12] = 128;
					TimerStop();
					// Register 12 goes out as "c", its hex number, while the cache column is its
					// decimal index.
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c 80 ");
				}
			}
		});
		TextReg0d	= getActivity().findViewById(R.id.datReg0d);
		TextReg0d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connect == true){
					TextReg0d.setText("80");
					regdat[nowch][13] = 128;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d 80 ");
				}
			}
		});
		/*Event Listener setting on registers*/
		mRadioGroup_ccvc = getActivity().findViewById(R.id.RadioGroup_ccvc);
		mRadioGroup_ccvc.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				// checkedId is View.NO_ID when a group is cleared. Such events are ignored.
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					// The checked button's transitionName carries the field value in hex. Register
					// 0 holds several fields, so the old byte is masked and the value added: 0xbc
					// keeps bits 2 to 5 and 7. With a cached 0x9e and value 1, (0x9e & 0xbc) + 1 =
					// 0x9d, which is sent as "9D".
					int dat = (regdat[nowch][0] & 0xbc)+ Integer.decode("0x"+str);
					str=String.format("%02X", dat);
					regdat[nowch][0] = dat;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 0 "+str+" ");
				}
			}  
		});
		mRadioGroup_gdif= getActivity().findViewById(R.id.RadioGroup_gdif);
		mRadioGroup_gdif.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					// 0xb3 keeps bits 0, 1, 4, 5 and 7. The added value is not shifted, so it must
					// already sit in bits 2 and 3, where setReg reads the field with (reg >> 2) &
					// 3.
					int dat = (regdat[nowch][0] & 0xb3)+ Integer.decode("0x"+str);
					str=String.format("%02X", dat);
					regdat[nowch][0] = dat;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 0 "+str+" ");
				}
			}  
		});
		mRadioGroup_ctr = getActivity().findViewById(R.id.RadioGroup_ctr);
		mRadioGroup_ctr.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					// 0x8f keeps bits 0 to 3 and 7, so the value lands in bits 4 and 5. Bit 6 is
					// cleared by each of the three field masks.
					int dat = (regdat[nowch][0] & 0x8f)+ Integer.decode("0x"+str);
					str=String.format("%02X", dat);
					regdat[nowch][0] = dat;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 0 "+str+" ");
				}
			}  
		});
		mRadioGroup_mon = getActivity().findViewById(R.id.RadioGroup_mon);
		mRadioGroup_mon.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					TimerStop();
					// Register 5 is written whole with the button's value, while setReg shows only
					// its low two bits.
					int dat =Integer.decode("0x"+str);
					regdat[nowch][5] = dat;
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 5 "+str+" ");
				}
			}  
		});
		mRadioGroup_sck = getActivity().findViewById(R.id.RadioGroup_sck);
		mRadioGroup_sck.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					TimerStop();
					// Register 10 goes out under its hex number "a" and is cached in column 10.
					int dat = Integer.decode("0x"+str);
					regdat[nowch][10] = dat;
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" a "+str+" ");
				}
			}  
		});
		mRadioGroup_acm = getActivity().findViewById(R.id.RadioGroup_acm);
		mRadioGroup_acm.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					TimerStop();
					// Register 11 goes out under its hex number "b" and is cached in column 11.
					int dat=Integer.decode("0x"+str);
					regdat[nowch][11] = dat;
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" b "+str+" ");
				}
			}  
		});
		mRadioGroup_chsel = getActivity().findViewById(R.id.RadioGroup_chsel);
		mRadioGroup_chsel.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				if(connect == true && checkedId != View.NO_ID){
					final RadioButton rdo = getActivity().findViewById(checkedId);
					String str=rdo.getTransitionName();
					// Here transitionName is a decimal channel number, used both as nowch and as
					// the row of regdat.
					final	int ch = Integer.parseInt(str);
					nowch = ch;
					TimerStop();
					// setReg redraws every register widget for the new channel with connect off,
					// so nothing is sent; polling then restarts.
					setReg(ch);	
					TimerStart();
				}
			}  
		});

		mCheckBox_sof	= getActivity().findViewById(R.id.checkBox_sof);
		mCheckBox_sof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				String str;
				if(connect == true){
				if(mCheckBox_sof.isChecked() == true){
					// Bit 7 of register 0 follows this box: 0x1d | 0x80 = 0x9d when checked, and
					// 0x9d & 0x7f = 0x1d when cleared.
					int dat = regdat[nowch][0] | 0x80;
					str=String.format("%02X", dat);
					regdat[nowch][0] = dat;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 0 "+str+" ");
				}
				else{
					int dat = regdat[nowch][0] & 0x7f;
					str=String.format("%02X", dat);
					regdat[nowch][0] = dat;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 0 "+str+" ");
				}
			}
			}  
		});
		lLayout1 = getActivity().findViewById(R.id.linearlayout1);
		mCheckBox_view = getActivity().findViewById(R.id.checkBox_view);
		mCheckBox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				// Rebuilds lLayout1's params with the same width and height and a weight of 0 when
				// checked or 1 when not. pview also picks a one-line or two-line readout in
				// MainTimerTask.
				ViewGroup.LayoutParams param=lLayout1.getLayoutParams();
				float lf;
				if(mCheckBox_view.isChecked() == true){
					lf = 0;
					viewchartonly = true;
					pview = true;
				}
				else{
					lf = 1;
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
				// This box is not gated by connect, so it also fires from ViewInitial. Before
				// setup chcnt is 0, which gives the bar chart its one-channel layout.
				if(mCheckBox_mode.isChecked() == true){
					mode_barchart = true;
					pbar = true;
					initChart_bar();
				}
				else{
					mode_barchart = false;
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
				// Each check starts a new file with its own header. Unchecking only stops new
				// rows, since every row opens and closes the file itself.
				if(mCheckBox_csv.isChecked() == true){
					pcsv = true; 
					filesave();
				}
				else{
					pcsv = false;
				}
			}
		});
		btn01_min = getActivity().findViewById(R.id.reg01_min);
		btn01_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// Sets register 1 to 0, sending the value as "0".
        			String str="00";
        			TextReg01.setText(str);
					TimerStop();
            		regdat[nowch][1] = 0;
            		writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 0 ");
        		}
        	}
        });
        btn01_1 = getActivity().findViewById(R.id.reg01_00);
		btn01_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// The step starts from the shown text, not from regdat, so the view must hold
        			// a hex number. "05" - 16 = -11 falls to the else branch and is clamped to 00.
        			int dat = (int)Long.parseLong((String) TextReg01.getText() ,16);
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg01.setText(str);
        				regdat[nowch][1] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg01.setText(str);
        				regdat[nowch][1] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        		}
        	}
        });
        btn01_2 = getActivity().findViewById(R.id.reg01_01);
        btn01_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// A -1 step from "01" gives 0, which also takes the 00 branch and sends the
        			// same result.
        			int dat = (int)Long.parseLong((String) TextReg01.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg01.setText(str);
        				regdat[nowch][1] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg01.setText(str);
        				regdat[nowch][1] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        		}
        	}
        });
        btn01_3 = getActivity().findViewById(R.id.reg01_02);
        btn01_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// A +1 step is clamped at ff: "ff" + 1 = 0x100 fails the test and ff is sent
        			// again.
        			int dat = (int)Long.parseLong((String) TextReg01.getText() ,16);
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg01.setText(str);
        				regdat[nowch][1] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg01.setText(str);
        				regdat[nowch][1] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        		}
        	}
        });
        btn01_4 = getActivity().findViewById(R.id.reg01_03);
        btn01_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// A +16 step from "f8" is 248 + 16 = 264, which exceeds ff, so ff is sent.
        			int dat = (int)Long.parseLong((String) TextReg01.getText() ,16);
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg01.setText(str);
        				regdat[nowch][1] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg01.setText(str);
        				regdat[nowch][1] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        			}
        		}
        	}
        });
        btn01_max = getActivity().findViewById(R.id.reg01_max);
        btn01_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			// Sets register 1 to its top value, 0xff (255).
        			String str="ff";
        			TextReg01.setText(str);
					regdat[nowch][1] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 1 "+str+" ");
        		}
        	}
        });
        // Register 2 has the same six buttons: set 00, step -16, -1, +1, +16, set ff. Each result
        // is clamped to 00..ff, cached in column 2 and sent as "rw <ch> 2 <hex> ".
        btn02_min = getActivity().findViewById(R.id.reg02_min);
        btn02_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg02.setText(str);
					regdat[nowch][2] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 0 ");
        		}
        	}
        });
        btn02_1 = getActivity().findViewById(R.id.reg02_00);
        btn02_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg02.getText() ,16);
        			// Starting from "80", this step gives 0x70.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg02.setText(str);
        				regdat[nowch][2] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg02.setText(str);
        				regdat[nowch][2] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        		}
        	}
        });
        btn02_2 = getActivity().findViewById(R.id.reg02_01);
        btn02_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg02.getText() ,16);
        			// Starting from "80", this step gives 7f; from "00" it stays 00.
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg02.setText(str);
        				regdat[nowch][2] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg02.setText(str);
        				regdat[nowch][2] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        		}
        	}
        });
        btn02_3 = getActivity().findViewById(R.id.reg02_02);
        btn02_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg02.getText() ,16);
        			// Starting from "7f", this step gives 80.
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg02.setText(str);
        				regdat[nowch][2] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg02.setText(str);
        				regdat[nowch][2] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        		}
        	}
        });
        btn02_4 = getActivity().findViewById(R.id.reg02_03);
        btn02_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg02.getText() ,16);
        			// Starting from "80", this step gives 90; from "f5" it is clamped to ff.
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg02.setText(str);
        				regdat[nowch][2] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg02.setText(str);
        				regdat[nowch][2] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        			}
        		}
        	}
        });
        btn02_max = getActivity().findViewById(R.id.reg02_max);
        btn02_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg02.setText(str);
					regdat[nowch][2] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 2 "+str+" ");
        		}
        	}
        });
        // Register 3 has the same six buttons, cached in column 3 and sent as register "3". Its
        // value is also rewritten by the "ao" reply.
        btn03_min = getActivity().findViewById(R.id.reg03_min);
        btn03_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg03.setText(str);
					regdat[nowch][3] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 0 ");
        		}
        	}
        });
        btn03_1 = getActivity().findViewById(R.id.reg03_00);
        btn03_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg03.getText() ,16);
        			// Starting from "10", 16 - 16 = 0, which takes the else branch and sends 00.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg03.setText(str);
        				regdat[nowch][3] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg03.setText(str);
        				regdat[nowch][3] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        		}
        	}
        });
        btn03_2 = getActivity().findViewById(R.id.reg03_01);
        btn03_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg03.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg03.setText(str);
        				regdat[nowch][3] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg03.setText(str);
        				regdat[nowch][3] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        		}
        	}
        });
        btn03_3 = getActivity().findViewById(R.id.reg03_02);
        btn03_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg03.getText() ,16);
        			// A +1 step from "fe" gives ff through the normal branch; only a start of ff
        			// reaches the clamp.
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg03.setText(str);
        				regdat[nowch][3] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg03.setText(str);
        				regdat[nowch][3] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        		}
        	}
        });
        btn03_4 = getActivity().findViewById(R.id.reg03_03);
        btn03_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg03.getText() ,16);
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg03.setText(str);
        				regdat[nowch][3] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg03.setText(str);
        				regdat[nowch][3] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        			}
        		}
        	}
        });
        btn03_max = getActivity().findViewById(R.id.reg03_max);
        btn03_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg03.setText(str);
					regdat[nowch][3] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 3 "+str+" ");
        		}
        	}
        });
        // Register 4 has the same six buttons, cached in column 4 and sent as register "4".
        btn04_min = getActivity().findViewById(R.id.reg04_min);
        btn04_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg04.setText(str);
					regdat[nowch][4] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 0 ");
        		}
        	}
        });
        btn04_1 = getActivity().findViewById(R.id.reg04_00);
        btn04_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg04.getText() ,16);
        			// Starting from "20", this step gives 10.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg04.setText(str);
        				regdat[nowch][4] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg04.setText(str);
        				regdat[nowch][4] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        		}
        	}
        });
        btn04_2 = getActivity().findViewById(R.id.reg04_01);
        btn04_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg04.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg04.setText(str);
        				regdat[nowch][4] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg04.setText(str);
        				regdat[nowch][4] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        		}
        	}
        });
        btn04_3 = getActivity().findViewById(R.id.reg04_02);
        btn04_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg04.getText() ,16);
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg04.setText(str);
        				regdat[nowch][4] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg04.setText(str);
        				regdat[nowch][4] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        		}
        	}
        });
        btn04_4 = getActivity().findViewById(R.id.reg04_03);
        btn04_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg04.getText() ,16);
        			// Starting from "e0", this step gives f0, and a second press gives ff.
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg04.setText(str);
        				regdat[nowch][4] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg04.setText(str);
        				regdat[nowch][4] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        			}
        		}
        	}
        });
        btn04_max = getActivity().findViewById(R.id.reg04_max);
        btn04_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg04.setText(str);
					regdat[nowch][4] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 4 "+str+" ");
        		}
        	}
        });
        // Register 8 has the same six buttons, cached in column 8 and sent as register "8"; it
        // arrives in the "e0" reply after register 5.
        btn08_min = getActivity().findViewById(R.id.reg08_min);
        btn08_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg08.setText(str);
					regdat[nowch][8] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 0 ");
        		}
        	}
        });
        btn08_1 = getActivity().findViewById(R.id.reg08_00);
        btn08_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg08.getText() ,16);
        			// Starting from "40", this step gives 30.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg08.setText(str);
        				regdat[nowch][8] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg08.setText(str);
        				regdat[nowch][8] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        		}
        	}
        });
        btn08_2 = getActivity().findViewById(R.id.reg08_01);
        btn08_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg08.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg08.setText(str);
        				regdat[nowch][8] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg08.setText(str);
        				regdat[nowch][8] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        		}
        	}
        });
        btn08_3 = getActivity().findViewById(R.id.reg08_02);
        btn08_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg08.getText() ,16);
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg08.setText(str);
        				regdat[nowch][8] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg08.setText(str);
        				regdat[nowch][8] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        		}
        	}
        });
        btn08_4 = getActivity().findViewById(R.id.reg08_03);
        btn08_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg08.getText() ,16);
        			// Starting from "40", this step gives 50.
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg08.setText(str);
        				regdat[nowch][8] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg08.setText(str);
        				regdat[nowch][8] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        			}
        		}
        	}
        });
        btn08_max = getActivity().findViewById(R.id.reg08_max);
        btn08_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg08.setText(str);
					regdat[nowch][8] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 8 "+str+" ");
        		}
        	}
        });
        // Register 9 has the same six buttons, and each one also redraws the bar chart limit line,
        // whose height is register 9 times four: 00 gives 0 and ff gives 1020.
        btn09_min = getActivity().findViewById(R.id.reg09_min);
        btn09_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg09.setText(str);
					regdat[nowch][9] = 0;
					changeLimitLine();
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 0 ");
        		}
        	}
        });
        btn09_1 = getActivity().findViewById(R.id.reg09_00);
        btn09_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg09.getText() ,16);
        			// Starting from "80", this step gives 70, moving the limit line from 512 down
        			// to 448.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg09.setText(str);
        				regdat[nowch][9] = dat;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg09.setText(str);
        				regdat[nowch][9] = 0;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        		}
        	}
        });
        btn09_2 = getActivity().findViewById(R.id.reg09_01);
        btn09_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg09.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg09.setText(str);
        				regdat[nowch][9] = dat;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg09.setText(str);
        				regdat[nowch][9] = 0;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        		}
        	}
        });
        btn09_3 = getActivity().findViewById(R.id.reg09_02);
        btn09_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg09.getText() ,16);
        			// Starting from "80", this step gives 81, moving the limit line from 512 to
        			// 516.
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg09.setText(str);
        				regdat[nowch][9] = dat;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg09.setText(str);
        				regdat[nowch][9] = 255;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        		}
        	}
        });
        btn09_4 = getActivity().findViewById(R.id.reg09_03);
        btn09_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg09.getText() ,16);
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg09.setText(str);
        				regdat[nowch][9] = dat;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg09.setText(str);
        				regdat[nowch][9] = 255;
        				changeLimitLine();
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        			}
        		}
        	}
        });
        btn09_max = getActivity().findViewById(R.id.reg09_max);
        btn09_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg09.setText(str);
					regdat[nowch][9] = 255;
					changeLimitLine();
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" 9 "+str+" ");
        		}
        	}
        });
        // Register 12 has the same six buttons, cached in column 12 and sent under its hex number
        // "c".
        btn0c_min = getActivity().findViewById(R.id.reg0c_min);
        btn0c_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg0c.setText(str);
					regdat[nowch][12] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c 0 ");
        		}
        	}
        });
        btn0c_1 = getActivity().findViewById(R.id.reg0c_00);
        btn0c_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0c.getText() ,16);
        			// Starting from "0c", 12 - 16 = -4 is clamped to 00.
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg0c.setText(str);
        				regdat[nowch][12] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg0c.setText(str);
        				regdat[nowch][12] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        		}
        	}
        });
        btn0c_2 = getActivity().findViewById(R.id.reg0c_01);
        btn0c_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0c.getText() ,16);
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg0c.setText(str);
        				regdat[nowch][12] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg0c.setText(str);
        				regdat[nowch][12] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        		}
        	}
        });
        btn0c_3 = getActivity().findViewById(R.id.reg0c_02);
        btn0c_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0c.getText() ,16);
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg0c.setText(str);
        				regdat[nowch][12] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg0c.setText(str);
        				regdat[nowch][12] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        		}
        	}
        });
        btn0c_4 = getActivity().findViewById(R.id.reg0c_03);
        btn0c_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0c.getText() ,16);
        			// Starting from "f0", 240 + 16 = 256 is clamped to ff.
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg0c.setText(str);
        				regdat[nowch][12] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg0c.setText(str);
        				regdat[nowch][12] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        			}
        		}
        	}
        });
        btn0c_max = getActivity().findViewById(R.id.reg0c_max);
        btn0c_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg0c.setText(str);
					regdat[nowch][12] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" c "+str+" ");
        		}
        	}
        });
        // Register 13 has the same six buttons, cached in column 13 and sent under its hex number
        // "d".
        btn0d_min = getActivity().findViewById(R.id.reg0d_min);
        btn0d_min.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="00";
        			TextReg0d.setText(str);
					regdat[nowch][13] = 0;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d 0 ");
        		}
        	}
        });
        btn0d_1 = getActivity().findViewById(R.id.reg0d_00);
        btn0d_1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0d.getText() ,16);
        			dat = dat - 16;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg0d.setText(str);
        				regdat[nowch][13] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg0d.setText(str);
        				regdat[nowch][13] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        		}
        	}
        });
        btn0d_2 = getActivity().findViewById(R.id.reg0d_01);
        btn0d_2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0d.getText() ,16);
        			// Starting from "02", this step gives 01.
        			dat = dat - 1;
        			if(dat > 0){
        				String str=String.format("%02x",dat);
        				TextReg0d.setText(str);
        				regdat[nowch][13] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        			else{
        				String str="00";
        				TextReg0d.setText(str);
        				regdat[nowch][13] = 0;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        		}
        	}
        });
        btn0d_3 = getActivity().findViewById(R.id.reg0d_02);
        btn0d_3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0d.getText() ,16);
        			dat = dat + 1;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg0d.setText(str);
        				regdat[nowch][13] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg0d.setText(str);
        				regdat[nowch][13] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        		}
        	}
        });
        btn0d_4 = getActivity().findViewById(R.id.reg0d_03);
        btn0d_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			int dat = (int)Long.parseLong((String) TextReg0d.getText() ,16);
        			// Starting from "00", this step gives 10.
        			dat = dat + 16;
        			if(dat < 0x100){
        				String str=String.format("%02x",dat);
        				TextReg0d.setText(str);
        				regdat[nowch][13] = dat;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        			else{
        				String str="ff";
        				TextReg0d.setText(str);
        				regdat[nowch][13] = 255;
        				TimerStop();
        				writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        			}
        		}
        	}
        });
        btn0d_max = getActivity().findViewById(R.id.reg0d_max);
        btn0d_max.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(connect == true){
        			String str="ff";
        			TextReg0d.setText(str);
					regdat[nowch][13] = 255;
					TimerStop();
					writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"rw "+nowch+" d "+str+" ");
        		}
        	}
        });

		// Applied after the listeners are attached, so the setChecked calls in ViewInitial reach
		// them.
		ViewInitial();
		// Coming back, discovery runs again on the open link: Initial reloads the cache cleared
		// above, and setup restarts polling.
		if (restart) {
			mBluetoothGatt.discoverServices();
		}
	}

	/**
	 * Starts a new CSV log. The file name is taken from the current time with the pattern
	 * yyyy-MM-dd-HH-mm-ss plus ".csv". Download is created under external storage if it does not
	 * exist, and the header row is written. MainTimerTask then appends rows to save_file_name
	 * while pcsv stays true.
	 */
	public void filesave(){

		/**** File save ****/
		Date d = new Date();
		SimpleDateFormat d1=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		save_file_name = d1.format(d) + ".csv";
		
		// The header names two channel columns; one-channel rows carry only Ch1.
		String strdata = "Day,Time,Ch1,Ch2,\r\n";
		String mydirName = "Download";

		File myDir = new File(Environment.getExternalStorageDirectory(), mydirName);
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		writeTextToFileSD(mydirName,save_file_name,strdata);
		
	}

	/**
	 * Appends text to save_file_name inside dirName under external storage, opening and closing
	 * the stream on each call.
	 */
	public void writeTextToFileSD(String dirName, String fileName, String text) {
		File myDir = new File(Environment.getExternalStorageDirectory(), dirName);
		File saveFile = new File(myDir, save_file_name);
		// Opened in append mode, so the header and every later row accumulate in one file.
		try (FileOutputStream outputStream = new FileOutputStream(saveFile, true)) {
			outputStream.write(text.getBytes());
		} catch (IOException e) {
			// Nothing can be saved: CSV logging is switched off, and its box shows it.
			pcsv = false;
			mCheckBox_csv.setChecked(false);
		}
	}

	/**
	 * Overwrites the file at path fileName with text; a failure is only printed.
	 */
	public void writeTextToFile(String fileName, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(fileName))) {
        fos.write(text.getBytes());
        } catch (IOException e) {
        e.printStackTrace();
        }
    }
    /**
     * Works like writeTextToFile but appends, so repeated calls add to the end of the file.
     */
    public void appendTextToFile(String fileName, String text) {
        try (FileOutputStream fos = new FileOutputStream(new File(fileName), true)) {
        fos.write(text.getBytes());
        } catch (IOException e) {
        e.printStackTrace();
        }
    }

	public void DispChange(){

		String str_center = (String) mSpinner_center.getSelectedItem();
		String str_pm = (String) mSpinner_pm.getSelectedItem();
		// Range is centre plus and minus the +/- value, clamped to 0..1200. A centre of 600 with
		// +/- 700 gives 1300 and -100, which become 1200 and 0.
		int max = Integer.parseInt(str_center) + Integer.parseInt(str_pm);
		if(max > 1200)max = 1200;
		int min = Integer.parseInt(str_center) - Integer.parseInt(str_pm);
		if(min < 0)min = 0;
		YAxis leftYAxis;
		// Only the visible chart's axis is set. Switching chart type rebuilds the axis at 0 to
		// 1200, which is why the mode box calls this again.
		if(mode_barchart == true){
			leftYAxis = mBarChart.getAxisLeft();
		}else{
			leftYAxis = mLineChart.getAxisLeft();
		}
		leftYAxis.setAxisMaximum(max);
		leftYAxis.setAxisMinimum(min);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e("LorreRia_Tool","onViewCreated(1089)");
		// The instance is kept across activity re-creation, so mBluetoothGatt and connect survive.
		// connect() below then returns early, and onStart takes the restart path.
		setRetainInstance(true);

		// 引数からデバイス名とアドレスを取得
		Bundle args = getArguments();
		// Without arguments the address stays empty and connect() returns without connecting.
		if (args != null) {
			String[] dat = args.getString("Message").split(",",0);
			strDeviceName = dat[0];
			mDeviceAddress = dat[1];
			mVo.setText(R.string.mVo_regread);

		}
		//BLEにつなぐ
		connect();
	}


	@Override
	public void onAttach(Context context){
		super.onAttach(context);

		// Activity context used for settings, spinner adapters and connectGatt; onAttach runs
		// before any of them.
		mContext = context;

	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The Timer threads go with the view that made them: a new view makes its own.
		mainTimer.cancel();
		// A cancelled Timer rejects new tasks, so TimerStart must not run between here and the
		// next onCreateView.
		aofTimer.cancel();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Leaving the screen stops polling and the dot animation, and closes the BLE link.
		TimerStop();
		// disconnect nulls mBluetoothGatt, which ends Initial's loop and makes the setup runnable
		// return early.
		AOFTimerStop();
		disconnect();
	}

	/**
	 * Opens a direct connection with autoConnect false. mBluetoothGatt is set at once, before the
	 * link is up, so a second call returns early; only disconnect clears it again.
	 */
	private void connect() {	
		Log.e("LorreRia_Tool","connect(1089)");
		if (mDeviceAddress.equals("")) {
			Log.e("LorreRia_Tool","DeviceAddressが空の場合は処理しない");
			return;
		} else if (mBluetoothGatt != null) {
			Log.e("LorreRia_Tool","mBluetoothGattがnullでないなら接続済みか、接続中");
			return;
		} else {
			Log.e("LorreRia_Tool","再接続");
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);
		mBluetoothGatt = device.connectGatt(mContext, false, mGattcallback);
	}


	/*
	 * BTデバイスを閉じる
	 */
	private void disconnect() {
		// mBluetoothGattがnullの場合、すでに初期化済み
		if (null == mBluetoothGatt)
			return;
		// mBluetoothGattを終了
		mBluetoothGatt.close();
		// Clearing the field is what stops Initial's loop and makes every write helper return
		// without doing anything.
		mBluetoothGatt = null;
	}

	/*
	 * Characteristicのreadをリクエスト
	 */
	public void readCharacteristic(UUID uuid_service,UUID uuid_characteristic) {
		// mBluetoothGattがnullの場合は処理しない
		if (null == mBluetoothGatt)
			return;
		// Characteristicを取得
		BluetoothGattCharacteristic characteristic=mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
		// mBluetoothGattを介して、Attributeにアクセス
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	/*
	 * Characteristicのnotificationをリクエスト
	 */
	public void setCharacteristicNotification(UUID uuid_service,UUID uuid_characteristic,boolean enable) {
		// mBluetoothGattがnullの場合は処理しない
		if (null == mBluetoothGatt)
			return;
		
		// getService returns only services found by discovery, so this needs onServicesDiscovered
		// to have run first.
		BluetoothGattCharacteristic blechar=mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
		// This only turns on local delivery to onCharacteristicChanged; the descriptor write below
		// is what asks the device to send notifications.
		mBluetoothGatt.setCharacteristicNotification(blechar, enable);
		
		// Notification有効化のためDescriptorへ書き込み
		BluetoothGattDescriptor descriptor = blechar.getDescriptor(MainActivity.UUID_NOTIFY);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}
	
	/*
	 * characteristicを書き込み
	 */
	public void writeCharacteristic(UUID uuid_service,UUID uuid_characteristic,String text){
		// mBluetoothGattがnullの場合は処理しない
		if (null == mBluetoothGatt)
			return;
		
		// Called from the UI thread for commands and from the timer thread for "adc ". The value
		// is set as text, so each command goes out as its characters.
		BluetoothGattCharacteristic blechar=mBluetoothGatt.getService(uuid_service).getCharacteristic(uuid_characteristic);
		blechar.setValue(text);
		// The write only starts the operation; its result comes later through
		// onCharacteristicWrite.
		mBluetoothGatt.writeCharacteristic(blechar);

	}
	
	/**
	 * Schedules a new MainTimerTask with no delay and period speed; a TimerTask can be scheduled
	 * only once, so each start makes a new one. While a task is scheduled, calls do nothing, so
	 * starts from "rr" replies, channel changes and setup do not stack.
	 */
	public synchronized void TimerStart(){
		if(mainTimerTask == null){
			mainTimerTask = new MainTimerTask();
			mainTimer.schedule(mainTimerTask, 0, speed);
		}
	}
	/**
	 * Cancels and forgets the task, then always sleeps 200 ms on the caller's thread, usually the
	 * UI thread. Cancel does not interrupt a tick already running, and the pause gives that tick's
	 * write time to finish before the caller sends its own command.
	 */
	public synchronized void TimerStop(){
		if(mainTimerTask != null){
			mainTimerTask.cancel();
			mainTimerTask = null;
		}
		try {Thread.sleep(200);} catch (InterruptedException e) {}
	}
	/**
	 * Dot animation that ticks every 1000 ms, starting at once, with at most one task scheduled.
	 */
	public void AOFTimerStart(){
		if(aofTimerTask == null){
			aofTimerTask = new AOFTimerTask();
			aofTimer.schedule(aofTimerTask, 0, 1000);
		}
	}
	/**
	 * Also called from the Bluetooth thread when the "ao" reply arrives, where the 100 ms sleep
	 * delays that callback.
	 */
	public void AOFTimerStop(){
		if(aofTimerTask != null){
			aofTimerTask.cancel();
			aofTimerTask = null;
		}
		try {Thread.sleep(100);} catch (InterruptedException e) {}
	}
	/**
	 * Requests "def <ch> <half>" for each reply not yet received, 100 ms apart. Loops until all
	 * four flags are set by onCharacteristicChanged, so it does not return until the device has
	 * answered all four, or until the screen is left and disconnect has closed the link.
	 */
	public void Initial(){
		// Runs off the UI thread. The requests go through the activity the screen was opened in,
		// which still takes them once the screen has been left.
		final Activity activity = getActivity();
		// Each round sends only the requests whose flag is still false, one every 100 ms, so a
		// round takes 400 ms. The writes are posted to the UI thread, so this thread never calls
		// BluetoothGatt itself.
		do{
			if(!def10_ok){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"def 1 0 ");
					}
				});
			}
			try {Thread.sleep(100);} catch (InterruptedException e) {}
			if(!def11_ok){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"def 1 1 ");
					}
				});
			}
			try {Thread.sleep(100);} catch (InterruptedException e) {}
			if(!def20_ok){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"def 2 0 ");
					}
				});
			}
			try {Thread.sleep(100);} catch (InterruptedException e) {}
			if(!def21_ok){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"def 2 1 ");
					}
				});
			}
			try {Thread.sleep(100);} catch (InterruptedException e) {}
		}while((def10_ok != true || def11_ok != true || def20_ok != true || def21_ok != true) && mBluetoothGatt != null);
	}


	/**
	 * Loads every register widget from regdat[ch]. The radio groups and the sof box fire their
	 * listeners on check() and setChecked(), but connect is false throughout, so nothing is sent.
	 * Register 0 = 0x9d (1001 1101) shows ccvc 1, gdif 3, ctr 1 and sof checked.
	 */
	public void setReg(int ch){
		connect = false;
		int reg = regdat[ch][0];
		switch((reg>>0)&0x3){
		case 0:mRadioGroup_ccvc.check(R.id.RadioButton_ccvc0);break;
		case 1:mRadioGroup_ccvc.check(R.id.RadioButton_ccvc1);break;
		case 2:mRadioGroup_ccvc.check(R.id.RadioButton_ccvc2);break;
		case 3:mRadioGroup_ccvc.check(R.id.RadioButton_ccvc3);break;
		}
		switch((reg>>2)&0x3){
		case 0:mRadioGroup_gdif.check(R.id.RadioButton_gdif0);break;
		case 1:mRadioGroup_gdif.check(R.id.RadioButton_gdif1);break;
		case 2:mRadioGroup_gdif.check(R.id.RadioButton_gdif2);break;
		case 3:mRadioGroup_gdif.check(R.id.RadioButton_gdif3);break;
		}
		switch((reg>>4)&0x3){
		case 0:mRadioGroup_ctr.check(R.id.RadioButton_ctr0);break;
		case 1:mRadioGroup_ctr.check(R.id.RadioButton_ctr1);break;
		case 2:mRadioGroup_ctr.check(R.id.RadioButton_ctr2);break;
		case 3:mRadioGroup_ctr.check(R.id.RadioButton_ctr3);break;
		}
		switch((reg>>7)&0x1){
		case 0:mCheckBox_sof.setChecked(false);break;
		case 1:mCheckBox_sof.setChecked(true);break;
		}
		TextReg01.setText(String.format("%02x",regdat[ch][1]));
		TextReg02.setText(String.format("%02x",regdat[ch][2]));
		TextReg03.setText(String.format("%02x",regdat[ch][3]));
		TextReg04.setText(String.format("%02x",regdat[ch][4]));
		switch((regdat[ch][5]>>0)&0x3){
		case 0:mRadioGroup_mon.check(R.id.RadioButton_mon0);break;
		case 1:mRadioGroup_mon.check(R.id.RadioButton_mon1);break;
		case 2:mRadioGroup_mon.check(R.id.RadioButton_mon2);break;
		case 3:mRadioGroup_mon.check(R.id.RadioButton_mon3);break;
		}
		TextReg08.setText(String.format("%02x",regdat[ch][8]));
		TextReg09.setText(String.format("%02x",regdat[ch][9]));
		// The channel's CM level is derived from register 9 times four, so 0x40 gives 256.
		if(ch == 1)cm1 = regdat[ch][9]*4;
		else if(ch == 2)cm2 = regdat[ch][9]*4;

		switch((regdat[ch][10]>>0)&0x3){
		case 0:mRadioGroup_sck.check(R.id.RadioButton_sck0);break;
		case 1:mRadioGroup_sck.check(R.id.RadioButton_sck1);break;
		case 2:mRadioGroup_sck.check(R.id.RadioButton_sck2);break;
		case 3:mRadioGroup_sck.check(R.id.RadioButton_sck3);break;
		}
		switch((regdat[ch][11]>>0)&0x3){
		case 0:mRadioGroup_acm.check(R.id.RadioButton_acm0);break;
		case 1:mRadioGroup_acm.check(R.id.RadioButton_acm1);break;
		case 2:mRadioGroup_acm.check(R.id.RadioButton_acm2);break;
		case 3:mRadioGroup_acm.check(R.id.RadioButton_acm3);break;
		}
		TextReg0c.setText(String.format("%02x",regdat[ch][12]));
		TextReg0d.setText(String.format("%02x",regdat[ch][13]));

		connect = true;
	}

	/********************************* Chart function *******************************/
	private void initChart(){
		// Shows the line chart and gives it empty data. Touch, scaling and dragging are off, since
		// updateGraph moves the view. Y covers 0 to 1200 with integer labels, and x labels are
		// hidden by zero text size and white colour.
		mBarChart.setVisibility(View.GONE);
		mLineChart.setVisibility(View.VISIBLE);

		mLineChart.getDescription().setEnabled(false);
		mLineChart.getDescription().setTextColor(Color.BLACK);
		mLineChart.getDescription().setTextSize(20f);
		mLineChart.getDescription().setPosition(0, 0);

		mLineChart.setTouchEnabled(false);
		mLineChart.setScaleEnabled(false);
		mLineChart.setDragEnabled(false);
		mLineChart.setPinchZoom(false);
		mLineChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
		// Fresh LineData drops every series; updateGraph recreates them on its next call.
		LineData data = new LineData();
		mLineChart.setData(data);

		YAxis leftYAxis    = mLineChart.getAxisLeft();
		leftYAxis.setAxisMaximum(1200f);
		leftYAxis.setAxisMinimum(0f);
		leftYAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return "" + (int)value;
			}
		});
		leftYAxis.setLabelCount(12);
		mLineChart.getAxisRight().setEnabled(false);

		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setAxisMinimum(0);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelCount(20);
		xAxis.setTextSize(0);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setEnabled(true);

		Legend l = mLineChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setXEntrySpace(15);//Customize the space between the entries
		l.setXOffset(5f);
		l.setYOffset(5f);
		l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
		l.setWordWrapEnabled(true);
	}
	/**
	 * Shows the bar chart with empty data, then sets the channel labels and limit lines.
	 * updateGraph_bar finds no data set in the new BarData, so it builds one with zero-height
	 * bars.
	 */
	private void initChart_bar(){
		Log.e("LorreRia_Tool","bar init");
		mLineChart.setVisibility(View.GONE);
		mBarChart.setVisibility(View.VISIBLE);

		mBarChart.setExtraOffsets(0, 0, 0, 20);

		mBarChart.getDescription().setEnabled(false);

		mBarChart.getDescription().setTextColor(Color.BLACK);
		mBarChart.getDescription().setTextSize(10f);
		mBarChart.getDescription().setPosition(0, 0);


		mBarChart.setTouchEnabled(false);
		mBarChart.setScaleXEnabled(false);
		mBarChart.setScaleYEnabled(false);
		mBarChart.setDragEnabled(false);
		mBarChart.setPinchZoom(false);
		mBarChart.setBackgroundColor(Color.parseColor("#f5f5f5"));
		BarData data = new BarData();
		mBarChart.setData(data);

		YAxis leftYAxis = mBarChart.getAxisLeft();
		leftYAxis.setAxisMaximum(1200f);
		leftYAxis.setAxisMinimum(0f);
		leftYAxis.setLabelCount(12);
		leftYAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return "" + (int)value;
			}
		});
		leftYAxis.setSpaceMin(50f);
		mBarChart.getAxisRight().setEnabled(false);

		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);//横線ヌキ

		mBarChart.setDrawValueAboveBar(true);
		mBarChart.getLegend().setEnabled(false);//hide legend
		chartchset(chcnt);

		changeLimitLine();

		updateGraph_bar();
	}

	/**
	 * Adds one point per series at x = mX and then advances mX by one, so x counts ticks. Series
	 * are found by index (0 VO1, 1 CM1, 2 VO2, 3 CM2), and those indexes hold because they are
	 * created in that order on the first call after initChart.
	 */
	private void updateGraph() {
		// LineData(set of Linedataset)
		LineData lineData = mLineChart.getData();
		// initChart always sets data, so a null here can only come before it has run.
		if (lineData == null) {
			return;
		}
		// 0 : VO1
		LineDataSet voLineDataSet = (LineDataSet)	lineData.getDataSetByIndex(0);
		if (voLineDataSet== null) {
			voLineDataSet = new LineDataSet(null, "VO1");
			voLineDataSet.setColor(Color.parseColor("#4a69bd"));
			voLineDataSet.setLineWidth(5f);//line thickness
			voLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			voLineDataSet.setDrawCircles(false);//dont draw circle
			voLineDataSet.setDrawValues(false);//dont show value
			lineData.addDataSet(voLineDataSet);
		}
		lineData.addEntry(new Entry(mX, addat1), 0);
		// 1 : CM1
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

		// Channel 2 series are only created and fed when two channels are shown.
		if(chcnt == 2){
			// 2 : VO2
			voLineDataSet = (LineDataSet)	lineData.getDataSetByIndex(2);
			if (voLineDataSet== null) {
				voLineDataSet = new LineDataSet(null, "VO2");
				voLineDataSet.setColor(Color.parseColor("#eb2f06"));
				voLineDataSet.setLineWidth(5f);//line thickness
				voLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				voLineDataSet.setDrawCircles(false);//dont draw circle
				voLineDataSet.setDrawValues(false);//dont show value
				lineData.addDataSet(voLineDataSet);
			}
			lineData.addEntry(new Entry(mX, addat2), 2);
			// 3 : CM2
			cmLineDataSet = (LineDataSet) lineData.getDataSetByIndex(3);
			if (cmLineDataSet == null) {
				cmLineDataSet = new LineDataSet(null, "CM2");
				cmLineDataSet.setColor(Color.parseColor("#e58e26"));
				cmLineDataSet.setLineWidth(3f);
				cmLineDataSet.setDrawCircles(false);
				cmLineDataSet.setDrawValues(false);
				lineData.addDataSet(cmLineDataSet);
			}
			lineData.addEntry(new Entry(mX, cm2), 3);
		}

		// After new points are added, the chart is told about them, limited to chart_limit x units
		// in view, and moved to mX while keeping the vertical centre.
		mLineChart.notifyDataSetChanged();
		mLineChart.setVisibleXRangeMaximum(chart_limit);
		mLineChart.moveViewTo(mX, getVisibleYCenterValue(mLineChart) , YAxis.AxisDependency.LEFT);
		mX += 1f;
	}
	/**
	 * Redraws the bar chart's horizontal markers at register 9 times four for each channel, in the
	 * CM series colours; 0x80 gives a line at 512. Old lines are removed first so they do not pile
	 * up.
	 */
	private void changeLimitLine(){
		YAxis leftYAxis = mBarChart.getAxisLeft();
		leftYAxis.removeAllLimitLines();
		LimitLine LimitInt1 = new LimitLine(regdat[1][9]*4);
		LimitInt1.setLineWidth(3f);
		LimitInt1.setLineColor(Color.parseColor("#38ada9"));
		leftYAxis.addLimitLine(LimitInt1);
		if(chcnt > 1){
			LimitLine LimitInt2 = new LimitLine(regdat[2][9]*4);
			LimitInt2.setLineWidth(3f);
			LimitInt2.setLineColor(Color.parseColor("#e58e26"));
			leftYAxis.addLimitLine(LimitInt2);
		}
	}
	/**
	 * With two channels the x axis spans 0 to 3.1, and IndexAxisValueFormatter labels x = 1 and 2
	 * as ch1 and ch2, matching the bar positions in updateGraph_bar. With one channel it spans 0
	 * to 2 and shows no labels.
	 */
	private void chartchset(int dat){
		XAxis xAxis = mBarChart.getXAxis();
		if(dat == 2){
			String[] labels = { "", "ch1", "ch2", ""};
			xAxis.setAxisMinimum(0);
			xAxis.setAxisMaximum(3.1f);
			xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
		}
		else{
			String[] labels = { "", ""};
			xAxis.setAxisMinimum(0);
			xAxis.setAxisMaximum(2f);
			xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
		}
	}
	/**
	 * Once a data set exists, its entries are replaced by the latest readings at x = 1, plus x = 2
	 * for two channels. Otherwise one set is built with zero bars, colours chosen by channel count
	 * and values drawn in black above the bars.
	 */
	private void updateGraph_bar(){
		BarDataSet set1;
		if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
			List<BarEntry> entries2 = new ArrayList<BarEntry>();
			entries2.add(new BarEntry(1f, addat1));
			if (chcnt>1) {
				entries2.add(new BarEntry(2f, addat2));
			}
			set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
			set1.setValues(entries2);
			mBarChart.getData().notifyDataChanged();
			mBarChart.notifyDataSetChanged();
			mBarChart.moveViewToX(1f);
		}else{
			ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
			entries.add(new BarEntry(1f, 0));
			if (chcnt > 1) {
				entries.add(new BarEntry(2f, 0));
			}
			set1 = new BarDataSet(entries, "test");
		
			set1.setDrawIcons(false);
			//change color depending on the channel count
			if(chcnt > 1){
				set1.setColors(new int[] { Color.parseColor("#4a69bd"), Color.parseColor("#eb2f06")});
			}
			else{
				set1.setColors(new int[] { Color.parseColor("#4a69bd")});
			}
		
			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			dataSets.add(set1);
			BarData data = new BarData(dataSets);
			data.setValueTextColor(Color.BLACK);
			data.setValueTextSize(16f);
			mBarChart.setData(data);
			mBarChart.notifyDataSetChanged();
			mBarChart.invalidate();
		}
	}
	// to autoscale 
	private float getVisibleYCenterValue(LineChart lineChart) {
		// Converts the content area's top and bottom pixel edges to Y values, clamps them to the
		// axis limits and returns their midpoint. With the axis at 0..1200 fully visible, 1200 -
		// 1200/2 = 600.
		Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
		ViewPortHandler viewPortHandler = lineChart.getViewPortHandler();
		//Obtain the upper edge of the graph Y-value
		float highestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentTop()).y;
		float highestY = Math.min(lineChart.getAxisLeft().mAxisMaximum, highestVisibleY);
		//Acquire the bottom edge of the graph Y-value
		float lowestVisibleY = (float) transformer.getValuesByTouchPoint(viewPortHandler.contentLeft(), viewPortHandler.contentBottom()).y;
		float lowestY = Math.max(lineChart.getAxisLeft().mAxisMinimum, lowestVisibleY);
		//Center between the upper and lower edges
		return (highestY - Math.abs(highestY - lowestY) / 2);
	}

	/********************************Timer Task********************************/
    // AOFTimerTask
    public class AOFTimerTask extends TimerTask{
		/**
		 * Animates auto offset progress in mVo. The first tick replaces a readout starting with
		 * "VO" by the offset_start text, and each later tick appends a dot. The substring needs
		 * mVo's text to have at least two characters.
		 */
		@Override
		public void run(){
			// mainactiviyのUIのtextviewへ表示
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String str = mVo.getText().toString();
					Log.e("LorreRia_Tool",str);
					String str_id = str.substring(0, 2);
					if(str_id.equals("VO") == true){
						mVo.setText(R.string.offset_start);
					}
					else{
						str = str + ".";
						mVo.setText(str);
					}
				}
			});
		}
    }

	/*
	 * MainTimerTask
	 */
	public class MainTimerTask extends TimerTask {
		/**
		 * Each tick writes "adc " from the timer thread and posts the drawing to the UI thread.
		 * The reply arrives later as a "d" notification, so each tick draws the latest readings
		 * already received, not the one just requested.
		 */
		@Override
		public void run(){
			writeCharacteristic(MainActivity.UUID_SERVICE_PRIVATE,MainActivity.UUID_CHARACTERISTIC_PRIVATE2,"adc ");
			// mainactiviyのtextviewへ表示
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// グラフ更新, on the UI thread that draws the chart
					if(mode_barchart == true){
						updateGraph_bar();
					}
					else{
						updateGraph();
					}
					// With one channel, the readout and CSV rows hold channel 1 only. With two,
					// pview puts both channels on one line, otherwise on two.
					if(chcnt ==1){
						mVo.setText("VO1: "+String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1));
						// Appends one row per tick on the UI thread to save_file_name: date
						// (yyyy/MM/dd), time (HH:mm:ss) and the reading.
						if(pcsv == true){
							Date d = new Date();
							SimpleDateFormat d1=new SimpleDateFormat("yyyy/MM/dd");
							SimpleDateFormat t1=new SimpleDateFormat("HH:mm:ss");
							String strdata = d1.format(d) + "," + t1.format(d) + "," + addat1 +"\r\n";
							String mydirName = "Download";
							writeTextToFileSD(mydirName,save_file_name,strdata);
						}
					}
					else{
						if(pview == true){
							mVo.setText("VO1: "+String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1)
									+", "+"VO2: "+String.format("%5d",addat2)+" AVG2:"+String.format("%5d",dispavg2));
						}else{
							mVo.setText("VO1: "+String.format("%5d",addat1)+" AVG1:"+String.format("%5d",dispavg1)
									+"\r\n"+"VO2: "+String.format("%5d",addat2)+" AVG2:"+String.format("%5d",dispavg2));
						}
						// Two-channel rows add channel 2's reading as a fourth column, matching
						// the header's Ch2.
						if(pcsv == true){
							Date d = new Date();
							SimpleDateFormat d1=new SimpleDateFormat("yyyy/MM/dd");
							SimpleDateFormat t1=new SimpleDateFormat("HH:mm:ss");
							String strdata = d1.format(d) + "," + t1.format(d) + "," + addat1 +"," + addat2 + "\r\n";
							String mydirName = "Download";
							writeTextToFileSD(mydirName,save_file_name,strdata);
						}
					}
				}
			});
		}
	}

}
