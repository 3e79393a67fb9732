/*
 * Counts steps from the accelerometer in a long-running service and turns them into daily totals
 * of steps, time, calories and distance, which it saves through TradeDBUtil and pushes to a status
 * notification and to registered callbacks. Sensor events pass from StepDetector to StepDisplayer
 * to mStepListener, which adds the session count to a base restored from the last database row. A
 * background loop adds one second per tick, saves totals every 30 ticks through resumseData (which
 * also closes a finished day and starts a new one) and posts messages that manage location and the
 * wake lock. Location fixes either feed a saved trace or, in race mode, are uploaded with team
 * fields. Most counters are static, so activities read them through static getters without
 * binding.
 */
package com.veldania.priritor.trade.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.upyun.api.utils.Base64Coder;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.MainApplication;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.DeviceInfo;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.activity.PedNewHomeActivity;
import com.veldania.priritor.trade.pedometer.activity.PedometerSettings;
import com.veldania.priritor.trade.pedometer.activity.SportingActivity;
import com.veldania.priritor.trade.pedometer.callback.PedCallBack;
import com.veldania.priritor.trade.pedometer.callback.PedCallBackNotAndMus;
import com.veldania.priritor.trade.pedometer.callback.PedCallbackTwo;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.model.PedLatLng;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.notifier.StepDetector;
import com.veldania.priritor.trade.pedometer.notifier.StepDisplayer;
import com.veldania.priritor.trade.pedometer.notifier.TimerNotifier;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;
import com.veldania.priritor.utils.StringUtils;
import com.veldania.priritor.utils.ThreadPoolUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Every total is a static init* base plus a session m* counter, so code that changes one half must
 * keep the other consistent; the instance is stored in onCreate and handed out by getInstance and
 * getBackNotAndMus.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class StepService extends Service implements PedCallBackNotAndMus {
	private static final String TAG = "Pedometer";

	private StepDetector mStepDetector;

	private SensorManager mSensorManager;

	private Sensor mSensor;

	private PowerManager.WakeLock wakeLock;

	static NotificationManager mNotificationManager;

	static Notification notification;

	private StepDisplayer mStepDisplayer;

	private PedometerSettings mPedometerSettings;

	private TradeSharedPreferences mSettings;

	private TimerNotifier mTimerNotifier;

	// Session elapsed milliseconds; the counting loop adds 1000 per tick and the timer listener
	// overwrites it, and totals add initTimeValues to it.
	private static long mTimeValues = 0;

	// Base values loaded from the last database row by initValues and reset to zero when
	// resumseData starts a new day.
	public static float initCalories = 0, initDistance = 0;

	public static int initSteps = 0;

	public static long initTimeValues = 0;

	// Session step count taken from StepDisplayer; onStartCommand, initValues and the day rollover
	// set it to zero.
	private static int mSteps;

	private static float mDistance;

	private static float mCalories;

	// Weight and step length are read once in onCreate; until then getCalories and getDistance
	// compute with zero.
	private static float mBodyWeight;

	private static float mStepLength;

	private static PedCallBack pedcallBack;

	private static PedCallbackTwo pedcallBacktwo;

	// True while the counting loop runs, so startThread cannot launch a second loop; the loop
	// clears it on exit.
	private boolean inTime;

	// Loop condition, cleared by the stop action and onDestroy and set again by the continue
	// action.
	private boolean THREAD;

	public static String SEND_STOP_ACTION = "pedometer.send.stop";

	public static String SEND_CONTINUE_ACTION = "pedometer.send.continue";

	// Millisecond timestamp, as a string, of the start of the current day's record, or "0" when
	// there is none; resumseData saves nothing while it is "0".
	public static String flagTime = "0";

	public static String mapflag = "0";

	// Race type copied into saved records; a value of 2 is used by one record and then reset to 0.
	public static int mapover = 0;

	// Size of points before the latest fix, so the listener can tell whether the fix added a
	// point.
	private int size = 0;

	public boolean isFirst = true;

	// Set by the stop action; while true, location fixes are neither uploaded nor added to the
	// trace.
	private boolean isStop = false;

	// Trace of fixes in arrival order; as a set it skips a point equal to one already held.
	public static LinkedHashSet<LatLng> points;

	// String form of the latest latitude, "0.0" until the first fix.
	private String lat = "0.0";

	public static AMapLocation NEW_LOCATION;

	private String lng = "0.0";

	private String fromPage = "";

	// Totals from the last step event; initValues uses overStep so a restart does not fall below
	// the count already shown.
	public static float overCalories, overDistance;

	public static int overStep;

	public static long overTime;

	// Wall-clock time of the last step; the handler uses it for the two-minute idle check and the
	// one-second animation stop.
	private long lastStepTime;

	// 0 until the first race record is saved, then 1, so the first fix in a race saves with mode 0
	// and later fixes with mode 1.
	private int overtype;

	private String activeID, teamName, teamID, memberID;

	public static User user;

	private AQuery aquery;

	protected static SYSharedPreferences sysp = SYSharedPreferences
			.getInstance();

	private static StepService instance;

	private static MediaPlayer mPlayer;

	private String traceLine;

	// "HH:" prefixes of the four daily upload times; onCreate appends the same random minutes and
	// seconds to each.
	private String SENDTIME_ONE = "00:";
	private String SENDTIME_TWO = "09:";
	private String SENDTIME_THR = "14:";
	private String SENDTIME_THI = "19:";

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "[SERVICE] onCreate");
		super.onCreate();
		instance = this;

		// Built in onCreate, so it runs on the service's main thread. Code 0 comes from each loop
		// tick and manages location and the wake lock in map mode; code 1 follows a day rollover;
		// code 2, also sent each tick, stops the step animation once a second passes with no step.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					boolean mapBoolean = sysp.getBoolean(
							PedUtils.getPerenceByName("pedMap"), false);
					if (mapBoolean) {
						// After two minutes without a step, location stops and the wake lock is
						// replaced with a new one; otherwise startLocation is a no-op while the
						// manager exists, and acquireWakeLock is a no-op while a lock is held.
						if (System.currentTimeMillis() - lastStepTime >= 2 * 60 * 1000) {
							stopLocation();
							if (wakeLock != null && wakeLock.isHeld()) {
								wakeLock.release();
								wakeLock = null;
							}
							acquireWakeLock();
						} else {
							startLocation();
							acquireWakeLock();
						}

					}
					break;
				case 1:
					TradeDBUtil.getInstance().getTraceRecord(
							TradeDBUtil.getInstance().selectHistoryAllRecord(1));
					break;
				case 2:
					if (System.currentTimeMillis() - lastStepTime >= 1000) {
						if (pedcallBack != null) {
							pedcallBack.stopAnim();
						}

					}

					break;
				default:
					break;
				}
			}
		};

		// Calls the private helper below, which enters the foreground only below API 18.
		startForeground();
		// A fresh trace; initValues may replace it with one restored from preferences.
		points = new LinkedHashSet<LatLng>();
		mSettings = TradeSharedPreferences.getInstance();

		mPedometerSettings = new PedometerSettings(mSettings);

		mStepLength = mPedometerSettings.getStepLength();
		mBodyWeight = mPedometerSettings.getBodyWeight();

		mStepDetector = new StepDetector();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		aquery = new AQuery(this);
		user = SYUserManager.getInstance().getUser();
		// The step goal is stored under the user name plus "trade_ped", defaulting to 10000;
		// without a logged-in name, the Base64-decoded stored user name is used.
		if (user != null && StringUtils.isNotEmpty(user.userName())) {
			targetStepValue = mSettings.getInt(user.userName() + "trade_ped", 10000);
		} else {
			String name = Base64Coder.decodeString(SYSharedPreferences
					.getInstance().getString("trade_username", ""));
			targetStepValue = mSettings.getInt(name + "trade_ped", 10000);
		}
		// Math.random() times 50 lies in [0, 50), so after adding 10 and truncating, each value is
		// 10 to 59. For example 37 and 12 turn "09:" into "09:37:12".
		int timeFinal1 = (int) (10 + Math.random() * (59 - 10 + 1));
		int timeFinal2 = (int) (10 + Math.random() * (59 - 10 + 1));
		SENDTIME_ONE += timeFinal1 + ":" + timeFinal2;
		SENDTIME_TWO += timeFinal1 + ":" + timeFinal2;
		SENDTIME_THR += timeFinal1 + ":" + timeFinal2;
		SENDTIME_THI += timeFinal1 + ":" + timeFinal2;
	}

	// Loops the raw resource at zero volume; any exception from creating or starting it is
	// swallowed, leaving no new playback.
	private void playMusic() {
		try {
			mPlayer = MediaPlayer.create(this, R.raw.ped_music);
			mPlayer.setLooping(true);
			mPlayer.setVolume(0f, 0f);
			mPlayer.start();
		} catch (Exception e) {
		}
	}

	// Does its work only while the manager is null, so the handler's per-second calls do not
	// register the listener again; stopLocation sets it back to null to allow a restart.
	public void startLocation() {
		if (mAMapLocManager == null) {
			mAMapLocManager = LocationManagerProxy.getInstance(MainApplication
					.getInstance().getApplicationContext());
			// 每30秒定位一次，最小距离 2米
			mAMapLocManager.requestLocationData("lbs", 30000, 2, locationListener);
			mAMapLocManager.setGpsEnable(true);
		}
	}

	public void test() {
		LatLng llliao1 = new LatLng(39.982480d, 116.409142d);
		LatLng llliao2 = new LatLng(39.983193d, 116.398816d);
		LatLng llliao3 = new LatLng(39.982397d, 116.370243d);
		LatLng llliao4 = new LatLng(39.985892d, 116.348911d);
		LatLng llliao5 = new LatLng(39.981054d, 116.346862d);

		points.clear();
		points.add(llliao1);
		points.add(llliao2);
		points.add(llliao3);
		points.add(llliao4);
		points.add(llliao5);
	}

	// Only the AMapLocation overload of onLocationChanged does any work; the plain Location
	// callbacks are empty.
	public AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(AMapLocation getpoint) {
			// A fix is handled only when it is a different object from NEW_LOCATION, and each new
			// fix sends a "locationSuccess" broadcast.
			if (getpoint != null) {
				LatLng oldLatLng = new LatLng(getpoint.getLatitude(),
						getpoint.getLongitude());
				lat = "" + getpoint.getLatitude();
				lng = "" + getpoint.getLongitude();

				if (NEW_LOCATION != getpoint) {
					NEW_LOCATION = getpoint;

					Intent intent = new Intent();
					intent.setAction("locationSuccess");
					StepService.this.sendBroadcast(intent);

					// Race mode uploads the position with the team fields and saves a record of
					// the current totals. The params map is shared and its keys are overwritten on
					// each fix.
					if (fromPage != null
							&& fromPage.equals("isFromSporting")) {/*
																		 * 是否从
																		 * 直播界面
																		 * 跳过来
																		 * 的
																		 * ，
																		 * 后台
																		 * 模式
																		 */
						if (!isStop) {
							// 插入坐标
							params.put("X", lat);
							params.put("Y", lng);
							params.put("nick", user.name());
							params.put("teamName", teamName);// 战队名字
							params.put("teamID", teamID);
							params.put("activeID", activeID);
							params.put("memberID", memberID);
							params.put("flag", 2);
							params.put("avatar", user.image());
							AQueryHelper
									.loadOrHistoryData(
											aquery,
											TradeUrlConfig.TRADE_PED_UPDATELATLNG,
											params, "", "", false);
							// 插入坐标end
							StepItem item = new StepItem();
							item.calory = initCalories + getCalories(mSteps);
							item.date = PedUtils.getFormatDate(
									System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss");
							item.step = initSteps + mSteps;
							item.distance = initDistance + getDistance(mSteps);
							item.time = initTimeValues + mTimeValues;
							// A coordinate string of "0.0" makes both saved coordinates "0.0".
							if ("0.0".equals(lat) || "0.0".equals(lng)) {
								item.lat = "0.0";
								item.lng = "0.0";
							} else {
								item.lat = lat;
								item.lng = lng;
							}
							item.mapflag = mapflag;
							item.racetype = mapover;
							if (mapover == 2) {
								mapover = 0;
							}

							if (overtype == 0) {
								TradeDBUtil.getInstance().saveRecord(item, 0,
										SportingActivity.flagTime);
								overtype = 1;
							} else {
								TradeDBUtil.getInstance().saveRecord(item, 1,
										SportingActivity.flagTime);
							}
						}
					} else {
						// Outside race mode, a nonzero fix is added to the trace, and the whole
						// trace is stored as JSON under trace_line so that initValues can restore
						// it after a restart.
						if (!isStop) {
							size = points.size();
							if (oldLatLng.latitude != 0.0
									&& oldLatLng.longitude != 0.0) {
								points.add(oldLatLng);
								PedLatLng pedll = new PedLatLng();
								pedll.link = points;
								Gson gson = new Gson();
								String link = gson.toJson(pedll);
								sysp.putString(
										PedUtils.getPerenceByName("trace_line"),
										link);
							}

							// Because size is taken before the add, a repeated point that the set
							// skips sends no broadcast; the trace must also hold at least two
							// points.
							if (points != null && points.size() > 1
									&& points.size() > size) {
								intent = new Intent();
								intent.setAction(SEND_LL_ACTION);
								StepService.this.sendBroadcast(intent);
							}

						}
					}
				}

			}
		}

	};
	private String SEND_LL_ACTION = "pedometer.send.ll";
	private LocationManagerProxy mAMapLocManager;
	private Handler handler;
	private boolean ped_helper;
	private int targetStepValue;
	private Map<String, Object> params = new HashMap<String, Object>();
	private boolean registered;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// ped_helper controls the silent player and the notification; the old player is released
		// before a new one starts, and devices whose name contains "MI" get no player.
		ped_helper = sysp.getBoolean("ped_helper_key", true);
		if (ped_helper) {
			if (mPlayer != null) {
				mPlayer.release();
			}
			if (!DeviceInfo.deviceName.contains("MI"))
				playMusic();
		} else {
			if (mPlayer != null) {
				mPlayer.release();
			}
		}

		boolean mapBoolean = sysp.getBoolean(
				PedUtils.getPerenceByName("pedMap"), false);
		if (mapBoolean) {
			startLocation();
		}

		// Called on each start, but acquireWakeLock creates a lock only when none is stored.
		acquireWakeLock();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(SEND_STOP_ACTION);
		filter.addAction(SEND_CONTINUE_ACTION);
		// The flag keeps repeated starts from registering the receiver twice; onDestroy
		// unregisters it.
		if (!registered) {
			registerReceiver(mReceiver, filter);
			registered = true;
		}
		flagTime = sysp.getString(PedUtils.getPerenceByName("flagtime"), "0");
		mapflag = sysp.getString(PedUtils.getPerenceByName("mapflagtime"), "0");
		// Must run before the record below is built, since that record copies the init* bases it
		// loads.
		initValues();
		Log.i(TAG, "[SERVICE] onStart");
		int magicNum = 3;

		// A null intent makes getStringExtra throw; the exception is swallowed and fromPage keeps
		// its earlier value.
		try {
			fromPage = intent.getStringExtra("from");
		} catch (Exception e) {
		}
		StepItem item = new StepItem();
		item.calory = initCalories;
		item.step = initSteps;
		item.distance = initDistance;
		item.time = initTimeValues;
		if (NEW_LOCATION != null) {
			item.lat = "" + NEW_LOCATION.getLatitude();
			item.lng = "" + NEW_LOCATION.getLongitude();
		} else {
			item.lat = "0.0";
			item.lng = "0.0";
		}
		// A race start restores the elapsed time from "lasttime", takes the team identifiers and
		// overtype from the intent, and always starts location.
		if (fromPage != null && fromPage.equals("isFromSporting")) {
			item.date = PedUtils.getFormatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			long lasttime = intent.getLongExtra("lasttime", 0);
			mTimeValues = lasttime;
			teamName = intent.getStringExtra("teamName");
			activeID = intent.getStringExtra("activeID");
			teamID = intent.getStringExtra("teamID");
			memberID = intent.getStringExtra("memberID");
			overtype = intent.getIntExtra("overtype", 0);// 0表示没存，1表示已经
			startLocation();
		} else {// 从这边进就是用前台进行计步
			item.date = PedUtils.getFormatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			item.racetype = 0;
			Boolean stepOnOff = sysp.getBoolean(
					PedUtils.getPerenceByName("stepDetectorState"), false);
			// When counting is on, a record for flagTime is inserted (mode 0) only if flagTime is
			// set and no row exists for it; otherwise 1 is passed, and the same mode is used for
			// the map record.
			if (stepOnOff) {
				item.mapflag = mapflag;
				item.racetype = mapover;
				if (mapover == 2) {
					mapover = 0;
				}
				Boolean dataExist = TradeDBUtil.getInstance().selectExistData(
						flagTime, "0");
				int overty;
				if (!dataExist && !"0".equals(flagTime)) {
					overty = 0;
					TradeDBUtil.getInstance().saveRecord(item, 0, flagTime);
				} else {
					overty = 1;
				}

				if (mapBoolean) {
					TradeDBUtil.getInstance().saveRecordMap(item, overty,
							flagTime);
				}
			}

		}

		reloadSettings();

		// Session counters start at zero, except the time of a race, which goes on from the
		// lasttime it was given. Every total is the base loaded by initValues plus the session
		// count, as in getSteps().
		mSteps = 0;
		if (fromPage == null || !fromPage.equals("isFromSporting")) {
			mTimeValues = 0;
		}
		// The chain StepDetector, StepDisplayer, mStepListener is built once; later starts reuse
		// it and only reset the displayed count.
		if (mStepDisplayer == null) {
			mStepDisplayer = new StepDisplayer(mPedometerSettings);
			mStepDisplayer.addListener(mStepListener);
			mStepDetector.addStepListener(mStepDisplayer);
		}
		mStepDisplayer.setSteps(mSteps);
		// A new TimerNotifier is made on each start, seeded with mTimeValues, which is zero
		// outside a race.
		mTimerNotifier = new TimerNotifier(mTimeValues, mTimerListener);
		registerDetector();
		if (ped_helper) {
			stepNotifyCation(this, initSteps + mSteps, targetStepValue);
		}
		startThread();
		return super.onStartCommand(intent, magicNum, 3);
	}

	// Each tick adds 1000 ms, saves through resumseData when i is a multiple of 30, sleeps a
	// second, pushes the time to the timer, posts messages 2 and 0, and starts an upload when the
	// "HH:mm:ss" time equals one of the four SENDTIME strings. The loop ends when THREAD is
	// cleared or the stepDetectorState preference turns false.
	private void startThread() {
		if (!inTime) {
			inTime = true;
			THREAD = true;
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					while (THREAD
							&& sysp.getBoolean(
									PedUtils.getPerenceByName("stepDetectorState"),
									false)) {
						mTimeValues += 1000;
						if (i % 30 == 0) {
							resumseData();
						}
						i++;
						SystemClock.sleep(1000);
						mTimerNotifier.setValues(mTimeValues);
						handler.sendEmptyMessage(2);
						String time = toYear(System.currentTimeMillis(),
								"HH:mm:ss");
						if (time.equals(SENDTIME_ONE)
								|| time.equals(SENDTIME_TWO)
								|| time.equals(SENDTIME_THI)
								|| time.equals(SENDTIME_THR)) {
							UploadHistory.getInstance().getHistoryTime();

						}
						handler.sendEmptyMessage(0);
					}

					inTime = false;
				}
			});
		}
	}

	// Tick counter that is never reset, so the 30-tick save rhythm carries over across loop
	// restarts; with i at 0 the first tick saves at once.
	private int i = 0;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turning the screen off re-registers the sensor listener, and with aggressive waking
			// the wake lock is released and a fresh one is acquired.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				unregisterDetector();
				registerDetector();
				if (mPedometerSettings.wakeAggressively()) {
					wakeLock.release();
					wakeLock = null;
					acquireWakeLock();
				}
			} else if (intent.getAction().equals(SEND_STOP_ACTION)) {
				// Stop unregisters the sensor, ends the loop, blocks location handling and saves
				// the current totals once through resumseData.
				unregisterDetector();
				if (fromPage == null
						|| !fromPage.equals("isFromSporting")) {
					THREAD = false;
				}
				isStop = true;
				THREAD = false;
				resumseData();
			} else if (intent.getAction().equals(SEND_CONTINUE_ACTION)) {
				// Continue reverses stop and restarts the loop; startThread does nothing if the
				// old loop has not yet exited.
				registerDetector();
				THREAD = true;
				isStop = false;
				startThread();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Tears down everything onStartCommand set up: the receiver, sensor, location, loop, wake
		// lock, foreground state and player.
		Log.i(TAG, "[SERVICE] onDestroy");
		unregisterReceiver(mReceiver);
		unregisterDetector();
		stopLocation();
		THREAD = false;
		// getDistance() and getCalories() below do not use time, so clearing it here does not
		// change the saved value.
		mTimeValues = 0;
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		// The value is stored as "distance:calories", the day's totals. With a null memberID, the
		// key becomes "nullsaved".
		mSettings.putString(memberID + "saved", getDistance() + ":" + getCalories());
		stopForeground(true);
		if (mPlayer != null) {
			mPlayer.release();
		}

		super.onDestroy();
	}

	/**
	 * 
	 * @Function: registerDetector
	 * @Description: 注册传感器
	 */
	private void registerDetector() {
		// The accelerometer is read at the fastest rate; StepDetector receives the raw events.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mStepDetector, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepDetector);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "[SERVICE] onBind");
		return mBinder;
	}

	// Binding returns the service object directly through StepBinder.getService.
	private final IBinder mBinder = new StepBinder();

	public void registerCallback(ICallback cb) {
	}

	public interface ICallback {

		public void stepsChanged(int value);

		public void timeChanged(float value);

	}

	/**
	 * 传递数据接口
	 * 
	 */

	private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		// The displayer passes its running count, which replaces mSteps, and the step time is
		// recorded for the idle checks.
		public void stepsChanged(int value) {
			lastStepTime = System.currentTimeMillis();
			mSteps = value;
			passValue();
		}

		// Adds the session to the base, for example initSteps 500 and mSteps 20 give overStep 520,
		// then updates the notification and both callbacks.
		public void passValue() {
			float getCalories = getCalories(mSteps);
			float getDistance = getDistance(mSteps);
			overStep = mSteps + initSteps;
			overCalories = initCalories + getCalories;
			overDistance = initDistance + getDistance;
			if (ped_helper) {
				stepNotifyCation(StepService.this, overStep, targetStepValue);
			}

			if (pedcallBack != null) {
				pedcallBack.stepValueChanged(overStep);
			}
			if (pedcallBacktwo != null) {
				pedcallBacktwo.stepValueChangedTwo(overStep, overCalories,
						overDistance);
			}
		}
	};
	/**
	 * 传递时间
	 */
	private TimerNotifier.Listener mTimerListener = new TimerNotifier.Listener() {
		// The timer's value replaces mTimeValues, and callbacks receive the total with
		// initTimeValues added.
		public void valueChanged(long value) {
			mTimeValues = value;
			passValue();
		}

		public void passValue() {
			if (pedcallBack != null) {
				pedcallBack.timeValueChanged(mTimeValues + initTimeValues);
			}
			if (pedcallBacktwo != null) {
				pedcallBacktwo.timeValueChangedTwo(mTimeValues + initTimeValues);
			}
		}
	};

	// The sensitivity is stored as a string, default "10"; a non-numeric value makes Float.valueOf
	// throw.
	public void reloadSettings() {
		mSettings = TradeSharedPreferences.getInstance();
		if (mStepDetector != null) {
			mStepDetector.setSensitivity(Float.valueOf(mSettings.getString(
					"sensitivity", "10")));
		}
		if (mStepDisplayer != null) {
			mStepDisplayer.reloadSettings();
		}
	}

	// A lock is made only when the field is null, so callers must release and null it to get a
	// fresh one; the partial lock keeps the CPU running with the screen off.
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, getClass()
					.getCanonicalName());
			if (wakeLock != null) {
				Log.i(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}

	}

	// With counting on, restores the trace from the trace_line JSON and broadcasts it when it
	// holds more than two points. Then the last database row's columns 1 to 4 give the step, time,
	// calorie and distance bases, with steps raised to overStep when that is higher: a stored 800
	// and overStep 950 give 950. With no rows all bases are zero, and a null cursor leaves them
	// unchanged.
	public void initValues() {
		if (sysp.getBoolean(PedUtils.getPerenceByName("stepDetectorState"),
				false)) {
			points.clear();
			traceLine = sysp.getString(
					PedUtils.getPerenceByName("trace_line"), "0");
			if (!"0".equals(traceLine)) {
				Gson gson = new Gson();
				PedLatLng pedll = gson.fromJson(traceLine, PedLatLng.class);
				points = pedll.link;
				if (points != null && points.size() > 2) {
					Intent intent = new Intent();
					intent.setAction(SEND_LL_ACTION);
					StepService.this.sendBroadcast(intent);
				}
			}
		}

		Cursor cursor = TradeDBUtil.getInstance().initCursor();
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				initSteps = 0;
				initTimeValues = 0;
				initCalories = 0;
				initDistance = 0;
			} else {
				cursor.moveToLast();
				int step = cursor.getInt(1);
				if (step < overStep) {
					initSteps = overStep;// 首次启动后台时，保存最新数据
				} else {
					initSteps = step;
				}
				initTimeValues = cursor.getLong(2);
				initCalories = cursor.getFloat(3);
				initDistance = cursor.getFloat(4);
			}
			mSteps = 0;
			mTimeValues = 0;
			cursor.close();
		}
	}

	// Removes the listener, destroys the manager and clears the field so startLocation can create
	// a new one.
	public void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(locationListener);
			mAMapLocManager.destroy();
		}
		mAMapLocManager = null;
	}

	public static AMapLocation getLocation() {
		return NEW_LOCATION;
	}

	// DateFormat.format(Object) accepts a Number as epoch milliseconds; a failure returns null.
	public String toYear(Long milseconds, String FormatType) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milseconds);

		String resultTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat(FormatType);
		try {
			resultTime = sdf.format(milseconds);
		} catch (Exception e) {

		}

		return resultTime;
	}

	private static Notification getNotification() {
		return new Notification(R.drawable.step_logo, "开始计步",
				System.currentTimeMillis());
	}

	// 仅在 API 18 以下以前台服务运行
	private void startForeground() {
		Notification note = new Notification(0, null, System.currentTimeMillis());
		note.flags |= Notification.FLAG_NO_CLEAR;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(134139, note);
		}
	}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// Creates one manager and one notification lazily and updates them in place. The remaining
	// count is goal minus steps, so 10000 and 7500 show 2500, and zero or less shows the completed
	// message.
	public static void stepNotifyCation(Context c, int numStep, int aimStep) {
		
		boolean ped_helper = SYSharedPreferences.getInstance().getBoolean(
				"ped_helper_key", true);
		if (ped_helper) {
			if (mNotificationManager == null) {
				mNotificationManager = getNotificationManager(c);
			}
			if (notification == null) {
				notification = getNotification();
			}
			int step = aimStep - numStep;

			Intent intent = new Intent(c, PedNewHomeActivity.class);

			PendingIntent contentIntent = PendingIntent.getActivity(c, 22,
					intent, 22);

			String content = "距离目标还差" + step + "步，继续保持！";
			if (step <= 0) {
				content = "今日目标已完成！";
			}
			notification.setLatestEventInfo(c, "今日行走步数：" + numStep, content,
					contentIntent);

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.when = System.currentTimeMillis();
			mNotificationManager.notify(22, notification);

		}

	}

	// Cancels the same id 22 that stepNotifyCation posts.
	public static void hideNotifyCation() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(22);

		}
	}

	// When daysBetween returns 0, the current totals update the day's row (mode 1). Otherwise the
	// old day is closed at 23:59:59 of flagTime's date (mode 2), flagTime becomes now, every
	// counter is zeroed, and a zero record starts the new day (mode 0). If parsing fails, day
	// stays 0.
	public void resumseData() {
		int day = 0;
		try {
			day = TradeDBUtil.getInstance().daysBetween(
					toYear(Long.parseLong(flagTime), "yyyy-MM-dd HH:mm:ss"),
					toYear(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		StepItem item = new StepItem();

		if (NEW_LOCATION != null) {
			item.lat = "" + NEW_LOCATION.getLatitude();
			item.lng = "" + NEW_LOCATION.getLongitude();
		} else {
			item.lat = "0.0";
			item.lng = "0.0";
		}
		float getCalories = getCalories(mSteps);
		float getDistance = getDistance(mSteps);
		if (day == 0 && !flagTime.equals("0")) {
			item.calory = initCalories + getCalories;
			item.date = PedUtils.getFormatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			item.step = mSteps + initSteps;
			item.distance = initDistance + getDistance;
			item.time = mTimeValues + initTimeValues;
			item.mapflag = mapflag;
			item.racetype = mapover;
			if (mapover == 2) {
				mapover = 0;
			}
			TradeDBUtil.getInstance().saveRecord(item, 1, flagTime);
			boolean mapBoolean = sysp.getBoolean(
					PedUtils.getPerenceByName("pedMap"), false);
			if (mapBoolean) {
				TradeDBUtil.getInstance().saveRecordMap(item, 1, flagTime);
			}
		} else if (!flagTime.equals("0")) {
			item.calory = initCalories + getCalories;
			item.date = PedUtils.getFormatDate(Long.parseLong(flagTime),
					"yyyy-MM-dd") + " 23:59:59";
			item.step = mSteps + initSteps;
			item.distance = initDistance + getDistance;
			item.time = mTimeValues + initTimeValues;
			item.calory = initCalories + getCalories;
			item.mapflag = mapflag;
			mapover = 0;
			item.racetype = mapover;
			TradeDBUtil.getInstance().saveRecord(item, 2, flagTime);
			if (sysp.getBoolean(PedUtils.getPerenceByName("pedMap"), false)) {
				TradeDBUtil.getInstance().saveRecordMap(item, 2, flagTime);
			}
			flagTime = System.currentTimeMillis() + "";

			mCalories = mDistance = mSteps = 0;
			mTimeValues = 0;
			initCalories = initSteps = 0;
			initTimeValues = 0;
			initDistance = 0;

			item.calory = mCalories + initCalories;
			item.date = PedUtils.getFormatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			item.step = mSteps + initSteps;
			item.distance = mDistance + initDistance;
			item.time = mTimeValues + initTimeValues;
			// The new day's record carries the new flagTime as its map flag and race type 2.
			item.mapflag = flagTime;
			item.racetype = 2;
			mapover = 0;
			TradeDBUtil.getInstance().saveRecord(item, 0, flagTime);
			boolean mapBoolean = sysp.getBoolean(
					PedUtils.getPerenceByName("pedMap"), false);

			if (mapBoolean) {
				mapflag = flagTime;
				item.flag = flagTime;
				TradeDBUtil.getInstance().saveRecordMap(item, 0, flagTime);
			} else {
				mapflag = "0";
			}
			// Persists the new day marker and clears the saved map totals and trace, so a restart
			// does not restore the old day.
			sysp.putString(PedUtils.getPerenceByName("flagtime"), flagTime);
			sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), 0);
			sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), 0);
			sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), 0);
			sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), 0);
			sysp.putString(PedUtils.getPerenceByName("mapflagtime"), mapflag);
			sysp.putString(PedUtils.getPerenceByName("trace_line"), "0");
			// Without this the displayer's old count would come back into mSteps on the next step.
			mStepDisplayer.setSteps(0);
			// A non-empty trace restarts from the latest nonzero fix, so the new day's line
			// continues from the current position.
			if (points.size() > 0) {
				points.clear();
				if (NEW_LOCATION != null) {
					double lattt = NEW_LOCATION.getLatitude();
					double lngtt = NEW_LOCATION.getLongitude();
					if (lattt != 0.0 && lngtt != 0.0) {
						LatLng oldLatLng = new LatLng(lattt, lngtt);
						points.add(oldLatLng);
					}
				}
			}

			Intent intent = new Intent();
			intent.setAction("overDay");
			StepService.this.sendBroadcast(intent);
			// Message 1 makes the handler read the trace record through TradeDBUtil.
			handler.sendEmptyMessage(1);
		}

	}

	public static float getCalories(float step_value) {
		// The result is weight × steps × step length × 0.708 / 1000. For example, weight 60, step
		// length 0.7 (m) and 1000 steps give 60 × 1000 × 0.7 × 0.708 / 1000 = 29.736.
		return (mBodyWeight * step_value * mStepLength * 0.708f) / 1000;
	}

	public static float getDistance(float step_value) {
		// The result is step length × steps / 1000. For example, step length 0.7 (m) and 1000 steps
		// give 0.7 (km).
		return mStepLength * step_value / 1000;
	}

	// Each callback kind has one slot, so a new listener replaces the previous one; removeListener
	// and removeTwoListener clear them.
	public static void setListener(PedCallBack cb) {
		pedcallBack = cb;
	}

	public static void setListener(PedCallbackTwo cb) {
		pedcallBacktwo = cb;
	}

	public static StepService getInstance() {
		return instance;
	}

	// These static totals add the session counters to the bases and can be read without binding.
	public static int getSteps() {
		return mSteps + initSteps;
	}

	public static float getCalories() {
		return getCalories(mSteps) + initCalories;
	}

	public static float getDistance() {

		return getDistance(mSteps) + initDistance;
	}

	public static long getTime() {
		return mTimeValues + initTimeValues;
	}

	public static void removeTwoListener() {
		pedcallBacktwo = null;
	}

	public static void removeListener() {
		pedcallBack = null;
	}

	// Returns null until onCreate has run.
	public static PedCallBackNotAndMus getBackNotAndMus() {
		return instance;
	}

	@Override
	public void switchNotAndMus(boolean switchBoo) {
		ped_helper = switchBoo;
		if (switchBoo) {
			stepNotifyCation(this, initSteps + mSteps, targetStepValue);
			if (mPlayer != null) {
				mPlayer.release();
			}
			if (!DeviceInfo.deviceName.contains("MI"))
				playMusic();
		} else {
			hideNotifyCation();
			if (mPlayer != null) {
				mPlayer.release();
			}
		}

	}

}
