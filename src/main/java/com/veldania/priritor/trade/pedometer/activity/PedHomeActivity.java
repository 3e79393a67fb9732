/*
 * Records an outdoor session on top of the running totals kept by StepService. When a session
 * starts, it stores the service's step, distance, calorie and time totals as a baseline in
 * preferences, and it shows each total minus that baseline. The PedCallbackTwo callbacks update
 * the totals and post a message to mHandler, which redraws the figures. Broadcasts bring in track
 * points and locations; the points are drawn as polylines that break wherever two consecutive
 * points are 500 m or more apart. The preferences pedMap, mapflagtime and the pedMap* baseline let
 * a reopened page resume the session, and finishAnswer closes it, saves a record through
 * TradeDBUtil and resets the baseline. Weather is first shown from cached JSON and then fetched
 * once, for the first located city.
 */
package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.upyun.api.utils.Base64Coder;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.MainApplication;
import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.callback.PedCallbackTwo;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.dialog.BottomDialog;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.service.StepService;
import com.veldania.priritor.trade.pedometer.service.UploadHistory;
import com.veldania.priritor.trade.pedometer.time.OATimeWidgit;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.pedometer.view.CommenDialog;
import com.veldania.priritor.trade.ui.CommonProgressDialog;
import com.veldania.priritor.trade.ui.helper.LoadingHelp;
import com.veldania.priritor.trade.util.TradeFileUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.FastDoubleCliceUtils;
import com.veldania.priritor.utils.IntentUtil;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;
import com.veldania.priritor.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 户外运动轨迹页面，定位采用网络与GPS混合定位
 */
public class PedHomeActivity extends Activity implements View.OnClickListener,AMapLocationListener,
	LoadingHelp.LoadingClickListener, LocationSource,AMap.OnCameraChangeListener,PedCallbackTwo
{
    private final String TAG = "Pedometer";//日志标签
    private SYSharedPreferences sysp;
    /**
     * Both back paths (onKeyDown and onBackPressClick) set this to true just before finish;
     * nothing in this class sets it back to false.
     */
    public static boolean PEDHOMEBACK = false;//判断是否是HOME的返回键
	/**
	 * Action that myReceiver listens for; each such broadcast rebuilds the drawn trace from
	 * StepService.points.
	 */
	private String SEND_LL_ACTION="pedometer.send.ll";
    private AQuery aQuery;
    private boolean isFirst = true;
    /**
     * "0" means no session is open. Otherwise it holds the session start time in milliseconds, as
     * text. It is stored under the mapflagtime preference and copied into StepService.mapflag and
     * into every saved item's mapflag.
     */
    private String flagTime = "0";
    /**
     * The cancel* offsets are subtracted from the service totals in stepValueChangedTwo. In this
     * class only OverDay assigns them, and it sets them to zero.
     */
    private float cancelDistance;
	/**
	 * The this* fields hold the session figures, each being the current total minus its baseline,
	 * for example thisDistance = thisDistanceOver - mDistanceValue.
	 */
	private float thisDistance; //总公里数
    /**
     * The this*Over fields hold the latest totals reported by StepService, after the cancel
     * offsets are taken off.
     */
    private float thisDistanceOver;
    /**
     * The finish* values are zeroed by OverDay; finishStepValue is passed to
     * StepService.stepNotifyCation when the delete button of the bottom dialog is pressed.
     */
    private float finishDistanceValue;
    private User user;//登陆的用户信息
    private View rootView;
    private int cancelStep;
	private int thisStep; //步数
    private int thisStepOver;
    private int finishStepValue;
	private float cancelCalory;
	private float thisCalory; //卡路里
    private float thisCaloryOver;
    private float finishCaloriesValue;
	private long cancelTime;
	private long thisTime; //总时间
    private long thisTimeOver;
    private long finishTimeValue;
 	/**
 	 * The listener the map passes to activate. Each location fix is forwarded to it so that the
 	 * my-location icon moves.
 	 */
 	private LocationSource.OnLocationChangedListener mListener;//高德定位用的
 	/**
 	 * Created lazily in activate, then destroyed and set to null in deactivate, so the next
 	 * activate builds a new one.
 	 */
 	private LocationManagerProxy mAMapLocationManager;//高德定位用
 	/**
 	 * The last fix seen by onLocationChanged; startStepService sends it to StepService as the
 	 * "latlng" extra.
 	 */
 	private LatLng latLng;
 	private ImageView start_bt,stop_bt,finish_bt,continue_bt;
 	private TextView averSpeedView,finishDistanceView,finishStepView,targetStep,finishCaloriesView,timeView,
 	distanceView,caloriesView,titleTv; //刷新的控件
 	private ImageButton activity_exit_btn,gobackButton;//左上角点击退出的键
 	private com.veldania.priritor.trade.ui.CommonProgressDialog progressDialog;
 	private PedometerSettings mPedometerSettings;
    private TradeSharedPreferences mSettings;
 	private LinearLayout finish_area;
 	/**
 	 * Set by the start button and by startStepService, cleared by stopStepService; onPause stores
 	 * it through PedometerSettings.
 	 */
 	private boolean mIsRunning;
 	/**
 	 * The baseline: the service totals at the moment the session opened. Every session figure is a
 	 * total minus one of these, and they are kept in the pedMapStep, pedMapDistance, pedMapCalory
 	 * and pedMapTime preferences so the session survives the page being closed.
 	 */
 	private int mStepValue,targetStepValue;
 	private float mDistanceValue,mCaloriesValue;
    private long mTimeValues;
    private AMap aMap;
    private MapView mapView;
    /**
     * The back-key paths copy this into racetype. It stays 2 only when onCreate finds no open
     * session but a stored flag time; every other path leaves it at 0.
     */
    private int mapover;
    /**
     * Refreshed by locationBack from StepService. Its coordinates go into each saved StepItem, and
     * "0.0"/"0.0" is used while it is still null.
     */
    public AMapLocation temLocation;
    private Polyline polyline;//轨迹
    /**
     * Holds every segment drawn by drawNormalTrace; markMe and OverDay remove them from the map
     * and empty the list.
     */
    private List<Polyline> polylines = new ArrayList<Polyline>();//轨迹的各段
    private LoadingHelp loadingHelp;
    private View layout_startView,layout_stopView,ped_startView,ped_stopView,layout_bottomView ;
    private BottomDialog dialog;
    private Marker marker;
    private TextView weatherTv,tempTv,windTv,pmTv,pmTitle,activity_exit_text;
    private ImageView weatherIv;
    private String weatherInfo;
    /**
     * Two markers for each gap in the trace, one at each end. Created in init, emptied by markMe.
     */
    private List<Marker> markerList;//位置信息图标集合
    /**
     * Never set back to false, so the weather request runs at most once for each instance of the
     * activity.
     */
    private boolean weatherAsked;//已按定位城市请求过天气
	
	/**
	 * mQuitting: 标志应用现在是否正在退出
	 */
	private boolean mQuitting = false;
    /**首屏天气使用-------------start*/
    private final String WEATHER0 = "晴";//0
    private final String WEATHER1 = "雨";//1
    private final String WEATHER2 = "霾";//2
    private final String WEATHER2_1 = "雾";//2_1
    private final String WEATHER3 = "雪";//3
    private final String WEATHER4 = "多云";//4
    private final String WEATHER5 = "阴";//5
    private final String WEATHER7 = "沙";//7
    private final String WEATHER7_1 = "扬尘";//7_1
	
    /**
     * Receives SEND_LL_ACTION. It takes a reference to the service's point set, so from then on
     * both share one set, and it rebuilds the trace with markMe(0).
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver( ) {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    try {
                if(StepService.points != null)
                {
                    points = StepService.points;
                }
                markMe(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    };
    /**
     * Receives "overDay". It zeroes every total, offset and baseline, rereads the flag time,
     * refreshes the figures and stores the zero baseline. It also removes the drawn trace lines
     * from the map.
     */
    BroadcastReceiver OverDay = new BroadcastReceiver( ) {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finishCaloriesValue = 0.0f;
                finishStepValue = 0;
                finishTimeValue = 0;
                finishDistanceValue = 0.0f;
                // The flag time is reread from preferences rather than reset, so whatever session
                // flag is stored remains in force.
                flagTime = sysp.getString(PedUtils.getPerenceByName("mapflagtime"), "0");
                mStepValue = 0;
                mCaloriesValue = 0.0f;
                mDistanceValue = 0f;
                mTimeValues= 0;
                cancelStep = 0;
                cancelCalory = 0.0f;
                cancelDistance = 0.0f;
                cancelTime = 0;
                thisCaloryOver = 0.0f;
                thisStepOver = 0;
                thisDistanceOver = 0.0f;
                thisTimeOver = 0;
                // With totals and baseline all at zero, initValues shows 0 for every session
                // figure.
                initValues();
                sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), mStepValue);
                sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), mCaloriesValue);
                sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), mDistanceValue);
                sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), mTimeValues);
                for (Polyline polyline : polylines)
                    polyline.remove();
                polylines.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    };
    /**
     * Receives "locationSuccess" and moves the my-location icon to StepService's last fix; the
     * same fix then feeds the coordinates of saved records.
     */
    BroadcastReceiver locationBack = new BroadcastReceiver( ) {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                temLocation = StepService.getLocation();
                if(temLocation != null)
                {
                    mListener.onLocationChanged(temLocation);
                    temLocation.getCity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "[ACTIVITY] onCreate");
		super.onCreate(savedInstanceState);
		// The inflated view is kept so LoadingHelp can find load_root inside it.
		rootView = View.inflate(this, R.layout.trade_ped_home, null);
		// points is the trace to draw, in insertion order; mDitancePoints is scratch space that
		// drawTrace uses for the current unbroken run.
		points = new LinkedHashSet<LatLng>();  
		mDitancePoints = new LinkedHashSet<LatLng>();
		mSettings = TradeSharedPreferences.getInstance();
		mPedometerSettings = new PedometerSettings(mSettings);
		sysp = SYSharedPreferences.getInstance();
		setContentView(rootView);
		aQuery = new AQuery(this);
		user = SYUserManager.getInstance().getUser();
		 View lhroot = rootView.findViewById(R.id.load_root);
		 loadingHelp = new LoadingHelp(lhroot, this, true);
         mapView = (MapView)findViewById(R.id.map);
         mapView.onCreate(savedInstanceState);// 此方法必须重写
         // The three receivers are registered here and unregistered in onDestroy, so both places
         // must list the same receivers.
         registerMyReceiver();
         init();
         
         // The page always opens in the recording layout: the pause controls are shown and the
         // start controls hidden.
         layout_startView.setVisibility(View.GONE);
         layout_stopView.setVisibility(View.VISIBLE);
         ped_startView.setVisibility(View.GONE);
         ped_stopView.setVisibility(View.VISIBLE);
         // Takes a snapshot of the service totals as the current totals before the baseline is
         // chosen.
         thisStepOver = StepService.getSteps();
         thisDistanceOver = StepService.getDistance();
         thisCaloryOver = StepService.getCalories();
         thisTimeOver = StepService.getTime();
         // pedMap true means a session is already open, so its baseline is restored. Otherwise a
         // new session starts with baseline equal to the current totals. Example: the service
         // reports 5200 steps, so the baseline is 5200 and the page shows 0; after 300 more steps
         // it shows 5500 - 5200 = 300.
         if(sysp.getBoolean(PedUtils.getPerenceByName("pedMap"), false))
         {
             mStepValue = sysp.getInt(PedUtils.getPerenceByName("pedMapStep"), 0);
             mDistanceValue = sysp.getFloat(PedUtils.getPerenceByName("pedMapDistance"), 0);
             mCaloriesValue = sysp.getFloat(PedUtils.getPerenceByName("pedMapCalory"), 0);
             mTimeValues = sysp.getLong(PedUtils.getPerenceByName("pedMapTime"), 0);
            
         }
         else
         {
             mStepValue = thisStepOver;
             mDistanceValue = thisDistanceOver;
             mCaloriesValue = thisCaloryOver;
             mTimeValues = thisTimeOver;
             mapover = 2;
             // A new session also starts location tracking in the service and writes the fresh
             // baseline to preferences.
             StepService.getInstance().startLocation();
             sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), mStepValue);
             sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), mCaloriesValue);
             sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), mDistanceValue);
             sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), mTimeValues);
         }
         flagTime = sysp.getString(PedUtils.getPerenceByName("mapflagtime"), "0");
         // No flag time is stored yet, so a new one is created from the current time and a start
         // record is saved with racetype 2. After that, mapover and StepService.mapover are set to
         // 0.
         if("0".equals(flagTime))
         {
             flagTime = System.currentTimeMillis()+"";
             sysp.putString(PedUtils.getPerenceByName("mapflagtime"), flagTime);
             StepItem item = new StepItem();
             item.step = mStepValue;
             item.distance = mDistanceValue;
             item.time = mTimeValues;
             item.mapflag = flagTime;
             item.racetype = 2;
             item.calory = mCaloriesValue;
             item.date = PedUtils.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
             if(temLocation != null)
             {
                 item.lat = temLocation.getLatitude()+"";
                 item.lng = temLocation.getLongitude()+"";
             }
             else
             {
                 item.lat = "0.0";
                 item.lng = "0.0";
             }
             TradeDBUtil.getInstance().saveRecordMap(item,1,StepService.flagTime);//1表示在登录用户中添加，2表示游客模式
             mapover = 0;
             StepService.mapover = 0;
         }
         // pedMap is set to true even when resuming, so every later visit continues this session
         // until finishAnswer clears it.
         StepService.mapflag = flagTime;
         sysp.putBoolean(PedUtils.getPerenceByName("pedMap"), true);
		// Registers this activity for the service's step and time callbacks; onDestroy removes it
		// with removeTwoListener.
		StepService.setListener(this);
		initValues();
		/**获取首屏当前城市天气*/
		initWeather();
		// In the bottom dialog, save ends the session and opens the track detail
		// (finishAnswer(0)). Delete updates the step notification and then ends the session and
		// closes the page (finishAnswer(1)).
		dialog =new BottomDialog(PedHomeActivity.this, new BottomDialog.BottomDialogListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.ped_save:
				    finishAnswer(0);
				    break;
				case R.id.ped_delete:
				    StepService.stepNotifyCation(MainApplication.getInstance(), finishStepValue, targetStepValue);
                    finishAnswer(1);
				    break;
				}
				
			}
		});
	}
	   /**
     * 刷新步数,公里数,卡路里,时间
     */
    public void initValues() {
        // The step goal is stored under the user name plus "trade_ped" and defaults to 10000. With
        // no logged-in user, the name comes from the trade_username preference, decoded with
        // Base64Coder.
        if (user != null && StringUtils.isNotEmpty(user.userName()))
        {
            targetStepValue = mSettings.getInt(user.userName() + "trade_ped", 10000);
        }
        else
        {
            String username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString(
                "trade_username", ""));
                targetStepValue = mSettings.getInt(username + "trade_ped", 10000);// 读取目标进度
        }
        setTextValue(targetStep,targetStepValue);
        finishDistanceView.setText(PedUtils.getFormatDistance(thisDistanceOver));
        setTextValue(finishStepView,thisStepOver);
        finishCaloriesView.setText(Math.round(thisCaloryOver)+"卡路里");
        
        // Session figures are totals minus baseline. Distance and calories show 0 when the
        // difference is zero or negative. averSpeedView, despite its name, shows the session step
        // count.
        thisStep = thisStepOver-mStepValue;
        thisDistance = thisDistanceOver-mDistanceValue;
        thisCalory = thisCaloryOver-mCaloriesValue; 
        thisTime = thisTimeOver-mTimeValues;

        averSpeedView.setText(""+thisStep);
        if(thisDistance<=0)
        {
            distanceView.setText("0.0");
        }
        else
        {
            distanceView.setText(""+PedUtils.getScaleNum(thisDistance,1));
        }
        if(thisCalory<=0)
        {
            caloriesView.setText("0");
        }
        else
        {
            caloriesView.setText(""+Math.round(thisCalory));
        }
        // Times longer than TIME_TEMP use PedUtils format 1, and shorter ones format 0.
        if(thisTime>TIME_TEMP)
        {
            timeView.setText(PedUtils.getFormatTime(thisTime,1)); 
        }
        else
        {
            timeView.setText(PedUtils.getFormatTime(thisTime,0)); 
        }
    }
    public void initWeather()
    {
        // The JSON cached by weatherSuccess. An empty string means no weather has been fetched,
        // and the views stay as the layout sets them.
        weatherInfo = SYSharedPreferences.getInstance().getString("card_weather_info", "");
        if (!weatherInfo.equals("")) {
            handleWeatherBussiness(weatherInfo);
        }
    }
    /**
     * Expects an object whose "data" member holds pm25, WS, weather, tempMin and tempMax. A
     * missing key throws JSONException, which is printed, and any views already set keep their new
     * text. Example: tempMin 3 and tempMax 12 give "3~12℃".
     */
    public void handleWeatherBussiness (String weatherInfo) {
        try {
            JSONObject jsonObject = new JSONObject(weatherInfo);
            JSONObject dateObject = jsonObject.getJSONObject("data");
            if (dateObject != null) {
                String pm25 = dateObject.getString("pm25");
                String wind = dateObject.getString("WS");
                String weather = dateObject.getString("weather");
                int tempMin = dateObject.getInt("tempMin");
                int tempMax = dateObject.getInt("tempMax");
                String temp = tempMin+"~"+tempMax+"℃";
                pmTitle.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(pm25)) {
                	// A PM2.5 value of 200 or more is shown in red; a value that is not a number
                	// (such as "-") in black.
                	if(pm25.matches("\\d+") && Integer.parseInt(pm25)>= 200){
                		pmTv.setTextColor(Color.parseColor("#E00000"));
                	}else {
                		pmTv.setTextColor(Color.parseColor("#000000"));
                	}
                    pmTv.setText(pm25);
                }                
                windTv.setText(wind == null ? "" : wind);
                tempTv.setText(temp == null ? "" : temp);                   
                weatherTv.setText(weather == null ? "" : weather);      // 首屏天气预报
                // Sunny needs an exact match, while the other cases test for a contained word in a
                // fixed order and the first match wins. Text holding both the rain and the cloud
                // word therefore gets the rain icon.
                if (weather.equals(WEATHER0)) {// 晴
                    weatherIv.setImageResource(R.drawable.trade_ped_weather);
                } else if (weather.contains(WEATHER1)) {// 雨
                    weatherIv.setImageResource(R.drawable.trade_ped_weather1);
                } else if (weather.contains(WEATHER2) || weather.contains(WEATHER2_1)) {// 霾/雾
                    weatherIv.setImageResource(R.drawable.trade_ped_weather2);
                } else if (weather.contains(WEATHER3)) {// 雪
                    weatherIv.setImageResource(R.drawable.trade_ped_weather3);
                }else if (weather.contains(WEATHER4)) {// 云
                    weatherIv.setImageResource(R.drawable.trade_ped_weather_cloudy);
                }else if (weather.contains(WEATHER5)) {// 阴
                    weatherIv.setImageResource(R.drawable.trade_ped_weather4);
                } else if (weather.contains(WEATHER7) || weather.contains(WEATHER7_1)) {// 沙/扬尘
                    weatherIv.setImageResource(R.drawable.trade_ped_weather_dust);
                } else {
                    weatherIv.setImageResource(R.drawable.trade_ped_weather6);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean isServiceRunning(Context mContext,String className) {
        // Compares the class name of each of up to 130 running services with className, exactly;
        // an empty list gives false.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) 
                mContext.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(130); 
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    public void getWeather(String provice,String city,String district){
        Map<String, Object> httpParams = new HashMap<String, Object>();
        // An empty or null city is replaced by a fixed default city before the JSON parameter is
        // built.
        String jsonStr = stringToJson(provice,(city == null || "".equals(city) ? "北京" : city),district);
        httpParams.put("apiname", "weather");
        httpParams.put("appid", "YOUR_APP_ID");
        httpParams.put("appkey", "YOUR_APP_KEY");
        httpParams.put("params", jsonStr);
        // AQuery calls back a method on this object by its name, so weatherSuccess must keep its
        // name and its (String, File, AjaxStatus) signature.
        AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.TRADE_WEATHER_PATH, httpParams, this, "weatherSuccess", true); 
    }
    
    public void weatherSuccess(String url, File cacheFile, AjaxStatus status)
    {
        // The loading view shown by init is dismissed here, whatever the status.
        loadingHelp.dismiss();
        // Only an HTTP 200 response with a non-empty file is used. The JSON is cached first, so
        // the next initWeather can show it at once, and then rendered.
        if(status.getCode()==200)
        {
            String json = TradeFileUtils.readDataFromFile(cacheFile);
            if(StringUtils.isNotEmpty(json))
            {
                SYSharedPreferences.getInstance().putString("card_weather_info", json);
                handleWeatherBussiness(json);
            }
        }
    }
    public String stringToJson(String provice,String city,String district)
    {
        // Each value is URL-encoded and null becomes empty text, so quotes in a name cannot break
        // the JSON. Example: ("P", null, "D") gives {"prov":"P","city":"","county":"D"}.
        String json = "{\"prov\":\""+URLEncoder.encode(provice == null ? "" : provice)+"\",\"city\":\""+URLEncoder.encode(city == null ? "" : city)+"\",\"county\":\""
                +URLEncoder.encode(district == null ? "" : district)+"\"}";
        return json;
    }
    
    private void markMe(int type){
        // Every call first removes all trace lines and gap markers; markerList must already exist,
        // which init ensures.
        for (Polyline polyline : polylines)//清除轨迹
        {
            polyline.remove();
        } 
        polylines.clear();
        if(markerList!=null&&markerList.size()>0){
            for(Marker marker : markerList){
                marker.remove();
            }
        }
        markerList.clear();
    	// Type 1 does not redraw. It only nudges the zoom: one level out when the zoom is above 15
    	// and below the maximum, one level in otherwise. Example: zoom 17 becomes 16, and zoom 15
    	// becomes 16. Any other type redraws the trace from points.
    	if(type==1)
    	{
    		float temp = aMap.getCameraPosition().zoom;
    		if(temp<aMap.getMaxZoomLevel()&&temp>15){
    			temp = temp-1f;
    		}else{
    			temp = temp+1f;
    		}
        	aMap.moveCamera(CameraUpdateFactory.zoomTo(temp));
    	}
    	else
    	{
    		drawTrace();
    	}
    }
    private void init() {
        // Shows the loading view; weatherSuccess hides it.
        loadingHelp.onLoading();
        // The map is fetched and set up only once, on the first init.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        targetStep = (TextView) findViewById(R.id.ped_step_goal);
        finishStepView = (TextView) findViewById(R.id.ped_step_finish);
        finishDistanceView = (TextView) findViewById(R.id.ped_distance_count);
        finishCaloriesView = (TextView) findViewById(R.id.ped_calories_count);
        finish_area = (LinearLayout)findViewById(R.id.layout_finish);
        finish_area.setOnClickListener(this);
        titleTv = (TextView)findViewById(R.id.activity_bar_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("户外助手");
        timeView = (TextView) findViewById(R.id.ped_time);
        distanceView = (TextView) findViewById(R.id.ped_distance);
        caloriesView = (TextView) findViewById(R.id.ped_calories);
        averSpeedView = (TextView) findViewById(R.id.ped_speed);
        layout_startView = findViewById(R.id.layout_start);
        layout_stopView = findViewById(R.id.layout_stop);
        ped_startView = findViewById(R.id.ped_start_lay);
        ped_stopView = findViewById(R.id.ped_stop_lay);
        layout_bottomView = findViewById(R.id.layout_bottom_view);
        start_bt = (ImageView)findViewById(R.id.ped_index_start);
        stop_bt = (ImageView)findViewById(R.id.ped_index_stop);
        finish_bt = (ImageView)findViewById(R.id.ped_index_finish);
        continue_bt = (ImageView)findViewById(R.id.ped_index_continue);
        gobackButton = (ImageButton)findViewById(R.id.trade_ped_goBack);
        weatherIv = (ImageView) findViewById(R.id.ped_weather_iv);
        windTv = (TextView)findViewById(R.id.ped_wind);
        pmTv = (TextView)findViewById(R.id.ped_pm25);
        tempTv = (TextView)findViewById(R.id.ped_temp);
        weatherTv = (TextView) findViewById(R.id.ped_weather);
        pmTitle = (TextView) findViewById(R.id.ped_pm_title);
        start_bt.setOnClickListener(this);
        stop_bt.setOnClickListener(this);
        finish_bt.setOnClickListener(this);
        continue_bt.setOnClickListener(this);
        activity_exit_text = (TextView)findViewById(R.id.activity_exit_text);
        activity_exit_text.setOnClickListener(this);
        activity_exit_btn = (ImageButton) findViewById(R.id.activity_exit_btn);
        activity_exit_btn.setOnClickListener(this);
        activity_exit_btn.setVisibility(View.VISIBLE);
        activity_exit_text.setVisibility(View.VISIBLE);
        // markMe and drawNormalTrace depend on this list being created here.
        markerList = new ArrayList<Marker>();
    }
    private void setUpMap() {
        // Making this activity the location source means the map calls activate and deactivate
        // itself. The map's own location button is hidden, the start zoom is 15, and camera
        // changes are reported so the line widths can follow the zoom.
        aMap.setLocationSource(this);// 设置定位监听  
        aMap.getUiSettings().setMyLocationButtonEnabled(false);  
        aMap.setMyLocationEnabled(true); 
        MyLocationStyle myLocationStyle = new MyLocationStyle();  
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));  
        myLocationStyle.strokeColor(Color.BLUE);  
        myLocationStyle.radiusFillColor(Color.argb(30, 0, 0, 180));  
        // 自定义精度范围的圆形边框宽度  
        myLocationStyle.strokeWidth(1.0f);  
        aMap.setMyLocationStyle(myLocationStyle);  
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));  
        aMap.setOnCameraChangeListener(this);
    }
    /**
     * Threshold that picks between the two time formats in initValues and in mHandler.
     */
    private  final long TIME_TEMP = 3600000;
      // 地图缩放结束后按缩放级别调整轨迹宽度
	  @Override  
      public void onCameraChangeFinish(CameraPosition cameraPosition) {  
          // The width is 10 plus twice the distance of the zoom from 10, and never below 10.
          // Example: zoom 15 gives 20, zoom 8 gives 14, and zoom 10 gives 10.
          float temp = aMap.getCameraPosition().zoom;
          float mText = (temp-10)*2;
          if((temp-10)>0)
          {
              mText = 10+(temp-10)*2;  
          }
          else
          {
              mText = 10-(temp-10)*2;
          }
          // Every segment of the trace is resized.
          for (Polyline polyline : polylines)
          {
              if(mText>10)
              {
                  polyline.setWidth(mText); 
              }
              else
              {
                  polyline.setWidth(10);
              }
          }
        
    }  
  
  
      @Override  
      public void onCameraChange(CameraPosition cameraPosition) {  
      }  
      /**
       * After a broadcast this may be the same set as StepService.points, so clearing either set
       * empties both. Insertion order is what drawTrace joins.
       */
      private LinkedHashSet<LatLng> points;
      private LinkedHashSet<LatLng> mDitancePoints;
      /**
       * 绘制轨迹，相邻两点相距500米以上时断开并标记两端
       */
      public void drawTrace()
      {
          // Fewer than two points draws nothing. Lines already removed by markMe stay removed.
          if(points != null && points.size()>1)
          {
              LatLng mItem = null;
              LatLng mNextItem = null;
              Iterator<LatLng> mit = points.iterator();
              while (mit.hasNext()) {

                  if(mItem == null)
                  {
                      mItem = mit.next();
                      mDitancePoints.add(mItem);
                  }
                  else
                  {
                      mNextItem = mit.next();
                      // Points less than 500 m apart extend the current run. A larger gap draws
                      // the run collected so far (if it has at least two points), marks both ends
                      // of the gap and starts a new run at the far point. Example: A-B is 100 m
                      // and B-C is 800 m, so the line A-B is drawn, B and C get markers, and the
                      // run {C} is too short to draw.
                      if(AMapUtils.calculateLineDistance(mItem, mNextItem)<500)
                      {
                          mItem = mNextItem;
                          mDitancePoints.add(mItem);
                      }
                      else
                      {
                          if(mDitancePoints.size()>1)
                          {
                              drawNormalTrace(1, null, null);
                          }  
                          drawNormalTrace(2,mItem,mNextItem);
                          mDitancePoints.clear();
                          mItem = mNextItem;
                          mDitancePoints.add(mItem);
                      }
                  }
              }
              // Draws the last run and then empties the scratch set, so the next call starts
              // clean.
              if(mDitancePoints.size()>1)
              {
                  drawNormalTrace(1, null, null);
              }  
              mDitancePoints.clear();
              // Widths follow the same zoom rule as onCameraChangeFinish and replace the width of
              // 15 that drawNormalTrace set.
              float temp = aMap.getCameraPosition().zoom;
              float mTextResult = 10; 
              if((temp-10)>0)
              {
                  mTextResult = 10+(temp-10)*2;      
              }
              else
              {
                  mTextResult = 10-(temp-10)*2;
              }
              for (Polyline polyline : polylines)
              {
                  if(mTextResult>10)
                  {
                      polyline.setWidth(mTextResult); 
                  }
                  else
                  {
                      polyline.setWidth(10);
                  }
              }
              
          }
      }
      
      public void test()
      {
          LatLng marker1 = new LatLng(39.978901,116.354086);
          LatLng marker2 = new LatLng(39.978401,116.353663);
          LatLng marker3 = new LatLng(39.977855,116.353416);
          
          LatLng marker4 = new LatLng(39.975836,116.305082);
          LatLng marker5 = new LatLng(39.976093,116.339988);
          LatLng marker6 = new LatLng(40.033958,116.318384);
          
          // Replaces the contents of points with six fixed coordinates. The fourth lies several
          // kilometres from the third, so drawTrace would break the line there. If points is
          // shared with StepService.points, the service's set is replaced too.
          points.clear();
          points.add(marker1);
          points.add(marker2);
          points.add(marker3);
          
          points.add(marker4);
          points.add(marker5);
          points.add(marker6);
      }


    @Override
    protected void onStart() {
        Log.i(TAG, "[ACTIVITY] onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "[ACTIVITY] onResume");
        super.onResume();
        // Passes the map's earlier listener back to activate, so location updates are requested
        // again each time the page returns.
        activate(mListener);
        mapView.onResume();
        mPedometerSettings = new PedometerSettings(mSettings);
        user = SYUserManager.getInstance().getUser();
        // Repeats the goal lookup from initValues, so a change of user or goal made elsewhere
        // shows on return.
        if (user != null && StringUtils.isNotEmpty(user.userName()))
        {
            targetStepValue = mSettings.getInt(user.userName() + "trade_ped", 10000);
        }
        else
        {
            String username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString(
                "trade_username", ""));
                targetStepValue = mSettings.getInt(username + "trade_ped", 10000);// 读取目标进度
        }
        setTextValue(targetStep,targetStepValue);
        finishDistanceView.setText(PedUtils.getFormatDistance(thisDistanceOver));
        setTextValue(finishStepView,thisStepOver);
        finishCaloriesView.setText(Math.round(thisCaloryOver)+"卡路里");
        // Clears the stored service-running state that onPause saves.
        mPedometerSettings.clearServiceRunning();
    }
	/**
	 * 显示步数，超过99999时以万步为单位
	 * @param tv
	 * @param step
	 */
	public void setTextValue(TextView tv,int step) {
		// Counts above 99999 are divided by 10000 and shown with one decimal through getScaleNum.
		// Example: 123456 gives getScaleNum(12.3456, 1) followed by the ten-thousand-steps unit.
		if (step > 99999) {
			tv.setText(PedUtils.getScaleNum(step / 10000f, 1) + "万步");
		} else {
			tv.setText(step + "步");
		}
	}
	public void onBackPressClick(View v)
	{
	    // With a session open, the baseline is persisted and a snapshot is saved to both the map
	    // and the normal records, with the current totals, laststep set to the baseline and
	    // racetype set to mapover. With no session open, the service stops locating.
	    if(sysp.getBoolean(PedUtils.getPerenceByName("pedMap"), false))
        {
            sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), mStepValue);
            sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), mCaloriesValue);
            sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), mDistanceValue);
            sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), mTimeValues);
            StepItem item = new StepItem();
            item.step = thisStepOver;
            item.distance = thisDistanceOver;
            item.time = thisTimeOver;
            item.mapflag = flagTime;
            item.racetype = mapover;
            item.laststep = mStepValue;
            item.calory = thisCaloryOver;
            item.date = PedUtils.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
            if(temLocation != null)
            {
                item.lat = temLocation.getLatitude()+"";
                item.lng = temLocation.getLongitude()+"";
            }
            else
            {
                item.lat = "0.0";
                item.lng = "0.0";
            }
            TradeDBUtil.getInstance().saveRecordMap(item,1,StepService.flagTime);
            TradeDBUtil.getInstance().saveRecord(item, 1,StepService.flagTime);
        }
	    else
	    {
	        StepService.getInstance().stopLocation();
	    }
	    // Either way, SEND_CONTINUE_ACTION tells the service to carry on before the page finishes.
	    Intent intent = new Intent();
        intent.setAction(StepService.SEND_CONTINUE_ACTION);
        sendBroadcast(intent); 
	    PEDHOMEBACK = true;
		finish();
	}
	protected void onPause() {
		Log.i(TAG, "[ACTIVITY] onPause");
		if (mIsRunning) {
		}

		// Saves the running flag through PedometerSettings: without a timestamp when quitting,
		// with one otherwise.
		if (mQuitting) {
			mPedometerSettings.saveServiceRunningWithNullTimestamp(mIsRunning);
		} else {
			mPedometerSettings.saveServiceRunningWithTimestamp(mIsRunning);
		}
		// The map view gets its lifecycle call before the activity's super call.
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onStop() {
		Log.i(TAG, "[ACTIVITY] onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// These must match the three receivers registered in registerMyReceiver.
		unregisterReceiver(myReceiver);
		unregisterReceiver(locationBack);
		unregisterReceiver(OverDay);
		mapView.onDestroy();
		// mapView.onDestroy above has already called deactivate, as the map's location source, so
		// the page's location requests end with it even while a session is still being recorded.
		if(!sysp.getBoolean(PedUtils.getPerenceByName("pedMap"), false))
		    deactivate();
		// Stops the service calling back into this destroyed activity.
		StepService.removeTwoListener();
		super.onDestroy();
	}
	/**
	 * 开启服务
	 */
    private void startStepService() {
        // The guard prevents a second start. latLng may still be null if no fix has arrived yet.
        if (!mIsRunning) {
            Log.i(TAG, "[SERVICE] Start");
            mIsRunning = true;
            Intent intent = new Intent(PedHomeActivity.this, StepService.class);
            intent.putExtra("latlng", latLng);
            startService(intent);
        }
    }

	/**
	 * 停止服务
	 */
	private void stopStepService() {
		Log.i(TAG, "[SERVICE] Stop");
		Log.i(TAG, "[SERVICE] stopService");
		try {
			Intent intent = new Intent(PedHomeActivity.this, StepService.class);
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is cleared even if stopService throws.
		mIsRunning = false;
	}
	 /**
	  * Created on the main thread, so the callbacks that post here get their view updates there.
	  * Steps, distance and calories are recomputed from totals minus baseline; time is done on its
	  * own. Any other message goes to the default handler.
	  */
	 private Handler mHandler = new Handler() {
         public void handleMessage(Message msg) {
	         switch (msg.what) {
	         case STEPS_MSG: //求步数、公里数、卡路里
	             thisStep = thisStepOver-mStepValue;
	             averSpeedView.setText(""+thisStep);
	             thisDistance = thisDistanceOver-mDistanceValue;
	             if(thisDistance<=0)
	             {
	                 distanceView.setText("0.0");
	             }
	             else
	             {
	                 distanceView.setText(""+PedUtils.getScaleNum(thisDistance,1));
	             }
	             thisCalory = thisCaloryOver-mCaloriesValue;
    			if(thisCalory<=0)
			{
			    caloriesView.setText("0");
			}
			else
			{
			    caloriesView.setText(""+Math.round(thisCalory));
			}
	             break;
	         case TIME_MSG:  //求时间
	             thisTime = thisTimeOver-mTimeValues;
	             if(thisTime>TIME_TEMP)
	             {
	                 timeView.setText(PedUtils.getFormatTime(thisTime,1)); 
                 }
	             else
	             {
	                 timeView.setText(PedUtils.getFormatTime(thisTime,0)); 
	             }
	             break;
	         default:
	             super.handleMessage(msg);
	         }
	     }
	 };
	private static final int STEPS_MSG = 1;
    private static final int DISTANCE_MSG = 3;
    private static final int CALORIES_MSG = 5;
    private static final int TIME_MSG = 6;
    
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
	public void onLocationChanged(final AMapLocation amapLocation) {
	    // Fixes are used only once the map has supplied its listener through activate.
	    if (amapLocation != null && mListener!=null) {  
	           mListener.onLocationChanged(amapLocation);//移动地图图标  
	           latLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
	           if(amapLocation.getCity() != null)
	           {
	               // Fixes that carry a city also store city, province, district and coordinates
	               // under the KEY_* preferences.
	               SYSharedPreferences.getInstance().putString("KEY_CITY", amapLocation.getCity());
                   SYSharedPreferences.getInstance().putString("KEY_PROVINCE", amapLocation.getProvince());
                   SYSharedPreferences.getInstance().putString("KEY_DISTRICT", amapLocation.getDistrict());
                   SYSharedPreferences.getInstance().putString("KEY_LAT", amapLocation.getLatitude()+"");
                   SYSharedPreferences.getInstance().putString("KEY_LNG", amapLocation.getLongitude()+"");
                   // The first fix that names the city refreshes the weather card once.
                   if(!weatherAsked)
                   {
                       weatherAsked = true;
                       getWeather(amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict());
                   }
	           }
	    }  
	}  
  
  
	@Override
	public void deactivate() {
	    // Stops updates and destroys the manager; setting it to null makes the next activate build
	    // a new one.
	    if (mAMapLocationManager != null) {
	        mAMapLocationManager.removeUpdates(this);
	        mAMapLocationManager.destroy();
	    }
	    mAMapLocationManager = null;
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Does the same as onBackPressClick: persists the baseline and saves a snapshot when a
            // session is open, otherwise stops locating.
            if(sysp.getBoolean(PedUtils.getPerenceByName("pedMap"), false))
            {
                sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), mStepValue);
                sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), mCaloriesValue);
                sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), mDistanceValue);
                sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), mTimeValues);
                StepItem item = new StepItem();
                item.step = thisStepOver;
                item.distance = thisDistanceOver;
                item.time = thisTimeOver;
                item.mapflag = flagTime;
                item.racetype = mapover;
                item.laststep = mStepValue;
                item.calory = thisCaloryOver;
                item.date = PedUtils.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
                if(temLocation != null)
                {
                    item.lat = temLocation.getLatitude()+"";
                    item.lng = temLocation.getLongitude()+"";
                }
                else
                {
                    item.lat = "0.0";
                    item.lng = "0.0";
                }
                TradeDBUtil.getInstance().saveRecordMap(item,1,StepService.flagTime);
                TradeDBUtil.getInstance().saveRecord(item, 1,StepService.flagTime);
            }
            else
            {
                StepService.getInstance().stopLocation();
            }
            Intent intent = new Intent();
            intent.setAction(StepService.SEND_CONTINUE_ACTION);
            sendBroadcast(intent); 
            PEDHOMEBACK = true;
            finish();
        }
        // The key still reaches the default handler after finish has been called.
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_finish:
			// Opens the history record list.
			startActivity(new Intent(PedHomeActivity.this,HistoryRecordActivity.class));
			break;
         case R.id.ped_index_start: // 开始
				caloriesView.setText("0");
				distanceView.setText("0.0");
				// Start: the current totals become the baseline, so every figure starts from zero.
				// The baseline and pedMap are persisted, and the service starts locating.
				mStepValue = StepService.getSteps();
				mDistanceValue = StepService.getDistance();
				mCaloriesValue = StepService.getCalories();
				mTimeValues = StepService.getTime();
				sysp.putBoolean(PedUtils.getPerenceByName("pedMap"), true);
				sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), mStepValue);
				sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), mCaloriesValue);
				sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), mDistanceValue);
				sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), mTimeValues);
				StepService.getInstance().startLocation();
				// The new flag time identifies this session. The record is built while mapover is
				// 2, so it is saved with racetype 2, and only then is mapover reset to 0.
				flagTime = System.currentTimeMillis()+"";
				mapover = 2;
                StepItem item = new StepItem();
                item.step = mStepValue;
                item.distance = mDistanceValue;
                item.time = mTimeValues;
                item.mapflag = flagTime;
                item.racetype = mapover;
                item.calory = mCaloriesValue;
                item.date = PedUtils.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                StepService.mapflag = flagTime;
                sysp.putString(PedUtils.getPerenceByName("mapflagtime"), flagTime);
                if(temLocation != null)
                {
                    item.lat = temLocation.getLatitude()+"";
                    item.lng = temLocation.getLongitude()+"";
                }
                else
                {
                    item.lat = "0.0";
                    item.lng = "0.0";
                }
                mapover = 0;
                StepService.mapover = 0;
                TradeDBUtil.getInstance().saveRecordMap(item,1,StepService.flagTime);
				mIsRunning = true;
				// Swaps to the recording controls and resets the time and step labels.
				layout_startView.setVisibility(View.GONE);
				timeView.setText(PedUtils.getFormatTime(0L,0));
				averSpeedView.setText("0");
				layout_stopView.setVisibility(View.VISIBLE);
				ped_startView.setVisibility(View.GONE);
				ped_stopView.setVisibility(View.VISIBLE);
			break;
		case R.id.ped_index_stop: //暂停
		    // Pause sends SEND_STOP_ACTION to the service and shows the bottom bar with the finish
		    // and continue buttons.
		    Intent intent = new Intent();
		    intent.setAction(StepService.SEND_STOP_ACTION);
			sendBroadcast(intent); 
			ped_stopView.setVisibility(View.GONE);
			layout_bottomView.setVisibility(View.VISIBLE);
			break;
		case R.id.ped_index_finish: //结束
		    // A fast second tap is ignored. Otherwise the session ends and the track detail opens.
		    if(FastDoubleCliceUtils.isFastDoubleClick())
		    {
		        
		    }
		    else
		    {
		        finishAnswer(0);
		    }
			break;
		case R.id.ped_index_continue: //继续
		    // Continue hides the bottom bar and sends SEND_CONTINUE_ACTION.
		    ped_stopView.setVisibility(View.VISIBLE);
		    layout_bottomView.setVisibility(View.GONE);
		    Intent intent2 = new Intent();
            intent2.setAction(StepService.SEND_CONTINUE_ACTION);
            sendBroadcast(intent2); 
			break;
		case R.id.trade_ped_titlebar_menu:
		    // Sends the user to login when there is no user name, otherwise to the profile page.
		    if(StringUtils.isEmpty(SYUserManager.getInstance().getUserName()))
            {
                IntentUtil.gotoLogin(this, "ped", "", "计步", null);
            }
            else
            {
                gotoProfile(v);
            }
			break;
		case R.id.activity_exit_btn:
        case R.id.activity_exit_text:
            // With a session open, the exit dialog is skipped only if the logged-in user has
            // stored PEDHOMEEXIT = 1. In the dialog, the result "1" stores that choice, and every
            // result ends the session and closes the page. With no session open, the page closes
            // at once.
            final User user = SYUserManager.getInstance().getUser();
            if(SYSharedPreferences.getInstance().getBoolean(PedUtils.getPerenceByName("pedMap"), false))
		    {
		        if(user != null && (TradeSharedPreferences.getInstance().getInt(user.userName()+"PEDHOMEEXIT", -1)) == 1)
		        {
		            finishAnswer(1);
		        }
		        else
		        {
		            new CommenDialog(this,R.layout.ped_exit_dialog, new OATimeWidgit.PopCallBack() {

                        @Override
                        public void callBack(Object obj) {
                            if(obj.equals("1"))
                            {
                                if(user != null && user.userName() != null)
                                    TradeSharedPreferences.getInstance().putInt(user.userName()+"PEDHOMEEXIT", 1);
                            }
                            finishAnswer(1);
                        }
                    }).show();
		        }
		    }
		    else
		    {
		        finishAnswer(1);
            }
            break;
		}
	}

	/**
	 * Description
	 * 
	 * 显示进度条
	 */
	public void showProgressDialog(String msg) {
		// Creates a new dialog on every call.
		progressDialog = CommonProgressDialog.createDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 跳转到个人中心
	 * @param v
	 */
	public void gotoProfile(View v) {
		Intent i = new Intent();
		i.setClass(this, MyProfileActivity.class);
		startActivity(i);
	}
	/**
	 * 结束本次运动并保存记录
	 * @param type 0 跳转到轨迹详情，1 停止定位并关闭页面
	 */
	public void finishAnswer(int type)
	{
		// Removes the trace and markers and moves the zoom by one level, then shows the start
		// layout.
		markMe(1);
		ped_startView.setVisibility(View.VISIBLE);
		layout_bottomView.setVisibility(View.GONE);
		layout_stopView.setVisibility(View.GONE);
		layout_startView.setVisibility(View.VISIBLE);
		gobackButton.setVisibility(View.VISIBLE);
		String date = PedUtils.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		sysp.putString(PedUtils.getPerenceByName("trace_line"), "0");
        // Empties the service's points, and with them this page's points when the two are the same
        // set.
        StepService.points.clear();
		setTextValue(finishStepView,thisStepOver);
        finishDistanceView.setText(PedUtils.getFormatDistance(thisDistanceOver));
        finishCaloriesView.setText(Math.round(thisCaloryOver)+"卡路里");
		
		// The record holds the current totals, laststep set to the baseline, and racetype 4.
		StepItem item = new StepItem();
		item.step = thisStepOver;
        item.calory = thisCaloryOver;
        item.distance = thisDistanceOver;
        item.time = thisTimeOver;
        item.date = date;
        item.mapflag = flagTime;
        item.laststep = mStepValue;
        item.racetype = 4;
        if(temLocation != null)
        {
            item.lat = temLocation.getLatitude()+"";
            item.lng = temLocation.getLongitude()+"";
        }
        else
        {
            item.lat = "0.0";
            item.lng = "0.0";
        }
        // The baseline is set to the current totals, so the shown session figures drop to zero.
        // The stored baseline, pedMap and flag time are reset, and the service is told.
        mTimeValues = thisTimeOver;
        mStepValue = thisStepOver;
        mDistanceValue = thisDistanceOver;
        mCaloriesValue = thisCaloryOver;
        sysp.putInt(PedUtils.getPerenceByName("pedMapStep"), 0);
        sysp.putFloat(PedUtils.getPerenceByName("pedMapCalory"), 0);
        sysp.putFloat(PedUtils.getPerenceByName("pedMapDistance"), 0);
        sysp.putLong(PedUtils.getPerenceByName("pedMapTime"), 0);
        sysp.putBoolean(PedUtils.getPerenceByName("pedMap"), false);
        flagTime = "0";
        mapover = 0;
        StepService.mapflag = flagTime;
        StepService.mapover = mapover;
        sysp.putString(PedUtils.getPerenceByName("mapflagtime"), flagTime);
        Intent intent2 = new Intent();
        intent2.setAction(StepService.SEND_CONTINUE_ACTION);
        sendBroadcast(intent2); 
        // A record is saved and an upload scheduled only when steps were taken. Example: baseline
        // 5200 and total 5500 give 300. UploadHistory runs 200 ms later on mHandler.
        if(thisStepOver - item.laststep>0)
        {
            mHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     UploadHistory.getInstance().getHistoryTime();
                 }  
             }, 200);
        TradeDBUtil.getInstance().saveRecordMap(item,1,StepService.flagTime);
        }
		// item.step is changed to the session count only after the save, so the database keeps the
		// total while the detail page receives 300. With type 0 and no steps, nothing opens and
		// the page stays.
		if(type == 0 && thisStepOver - item.laststep>0)
		{
			Intent intent3 = new Intent(this,HistoryMarkerActivity.class);
			item.step = thisStepOver - item.laststep;
			intent3.putExtra("stepItem", item);
			intent3.putExtra("from", 1);
			startActivity(intent3);
		}
		else if (type == 1)
		{
		    // Type 1 stops locating and closes the page whether or not any steps were recorded.
		    StepService.getInstance().stopLocation();
			finish();
		}
	}

	public void registerMyReceiver()
	{
		IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_LL_ACTION);
        // Maximum priority affects only ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(myReceiver, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("locationSuccess");
        filter2.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(locationBack, filter2);
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("overDay");
        filter4.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(OverDay, filter4);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	    // Keeps the map's listener and requests network-based fixes with a minimum distance of 10
	    // m. The manager is built from the application context, once per instance.
	    mListener = listener;  
	    if (mAMapLocationManager == null) {  
	    	mAMapLocationManager = LocationManagerProxy.getInstance(MainApplication.getInstance().getApplicationContext());  
	    }  
	    /* 
	     * 第一个参数为定位类型;第二个参数为定位的时间间隔(ms); 第三个参数为定位的最短距离(m) ，如果小于该距离则不会收到定位结果; 
	     */  
	    mAMapLocationManager.requestLocationData(  
	       "lbs", -1, 10, this);  


	    mAMapLocationManager.setGpsEnable(true);
	}

    private void drawNormalTrace(int type,LatLng item,LatLng nextItem)
    {
        // Type 1 draws the run in mDitancePoints in blue at width 15. Any other type puts centred
        // markers at both ends of a gap. Every line and marker is kept in polylines or markerList
        // so that markMe can remove it.
        PolylineOptions polylineOptions = new PolylineOptions();  
        polylineOptions.geodesic(true);
        if(type ==1)
        {
            // Each segment is kept in polylines, so that all of them are resized and removed.
            polyline = aMap.addPolyline(polylineOptions.addAll(mDitancePoints).color(Color.rgb(0, 158, 224)));  
            polylines.add(polyline);
            polyline.setGeodesic(false); 
            polyline.setWidth(15);
        } 
        else
        {
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(item).icon(BitmapDescriptorFactory.fromResource(R.drawable.trade_ped_sport_location))
                    .draggable(true));
            markerList.add(marker);
            markerList.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(nextItem).icon(BitmapDescriptorFactory.fromResource(R.drawable.trade_ped_sport_location))
                    .draggable(true)));
        }
    }
	@Override
	public void timeValueChangedTwo(long value) {
		// Stores the service's time total and posts TIME_MSG so mHandler updates the view.
		thisTimeOver = value;
		mHandler.sendEmptyMessage(TIME_MSG);
	}

	@Override
	public void stepValueChangedTwo(int step, float calory, float distance) {
		// Each total minus its cancel offset becomes the current total; STEPS_MSG then recomputes
		// the session figures on the handler thread.
		thisStepOver = step-cancelStep;
		 thisCaloryOver = calory-cancelCalory;
		thisDistanceOver = distance-cancelDistance;
		mHandler.sendEmptyMessage(STEPS_MSG);
	}

}
