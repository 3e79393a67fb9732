/*
 * Process-wide singleton that routes location requests from registered listeners to the GPS and
 * "lbs" locators and sends their results back out. The locators post Messages to LocationHandler.
 * A what 100 message carries an AMapLocation: it is recorded, delivered to each registration,
 * cached through LocationCache, and one-shot registrations are then dropped. A what 101 message
 * may prompt the user to open an external map app. requestLocationUpdates registers a listener and
 * starts GPS and/or the lbs thread, and removeLocationUpdates stops everything once the last
 * listener is gone. Geofence and PendingIntent calls go to LbsLocator, and weather requests use
 * the last location that had an ad code.
 */
package com.amap.api.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.location.core.LocationCache;
import com.amap.api.location.core.LocationStrings;
import com.aps.GeoFence;

import java.util.Vector;

public class LocationService {
	/**
	 * Overwritten on every getInstance call, even when the instance already exists; it is the
	 * context used for dialogs and startActivity.
	 */
	static Context appContext = null;
	static LocationService instance = null;

	private Context context;
	Vector<ListenerRegistration> listeners = null;
	private AMapLocation lastLocation;
	
	/**
	 * Set only from results whose ad code is non-empty, and passed to weather requests.
	 */
	private AMapLocation lastValidLocation;
	
	private LocationHandler handler = null;
	/**
	 * Collects one-shot registrations during a dispatch pass; they are removed only after the
	 * loop, because removing from listeners while the for-each runs would throw
	 * ConcurrentModificationException.
	 */
	private Vector<ListenerRegistration> pendingListeners = new Vector<ListenerRegistration>();


	GpsLocator gpsLocator = null;
	LbsLocator lbsLocator = null;
	WeatherRequester weatherRequester;
	/**
	 * Null means no lbs thread is running, and requestLocationUpdates checks it before starting
	 * one.
	 */
	private volatile Thread locationThread;

	boolean started = false;
	boolean lbsEnabled = true;
	boolean gpsEnabled = true;
	/**
	 * Interval and distance from the latest request; setGpsEnabled reuses them when it restarts
	 * GPS.
	 */
	private long interval = 2000;
	private float distance = 10;
	long lastGpsFixTime;
	long lastUpdateTime;

	private LocationService(Context context, LocationManager locationManager) {
		this.context = context;
		initListeners();
		// A Handler needs a looper: with none on this thread it binds to the main looper,
		// otherwise the no-argument form binds to the current thread's looper.
		if (Looper.myLooper() == null) {
			handler = new LocationHandler(context.getMainLooper());
		} else {
			handler = new LocationHandler();
		}
		gpsLocator = new GpsLocator(context, locationManager, handler, this);
		lbsLocator = new LbsLocator(context, handler, this);
		setStarted(false);
		lbsEnabled = true;
		gpsEnabled = true;
		weatherRequester = new WeatherRequester(this, context);
	}

	/**
	 * Only the first call's context and locationManager build the instance; later calls only
	 * replace appContext.
	 */
	public static synchronized LocationService getInstance(Context applicationContext, Context context, LocationManager locationManager) {
		appContext = applicationContext;
		if (instance == null) {
			instance = new LocationService(context, locationManager);

		}
		return instance;
	}

	private void initListeners() {
		listeners = new Vector<ListenerRegistration>();
	}

	class LocationHandler extends Handler {

		public LocationHandler(Looper looper) {
			super(looper);
		}

		public LocationHandler() {
			super();

		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					if (msg.what == 100 && listeners != null) {
						try {
							lastLocation = (AMapLocation) msg.obj;
							// For example, a result whose ad code is "" still becomes lastLocation
							// but leaves lastValidLocation unchanged.
							if (lastLocation != null && lastLocation.getAdCode() != null
									&& lastLocation.getAdCode().length() > 0) {
								lastValidLocation = lastLocation;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						for (ListenerRegistration registration : listeners) {
							if (registration.listener != null) {
								AMapLocation location = (AMapLocation) msg.obj;
								// Delivered when the registration accepts failed locations or the
								// error code is success; exceptions from a listener are swallowed
								// so the remaining listeners are still called.
								if(registration.sendFailedLocation || location.getAMapException().getErrorCode() == AMapLocException.ERROR_CODE_SUCCESS){										
									try {
										registration.listener.onLocationChanged(location);									
									} catch (Throwable e) {
									}
								}
							}
							// A registration that accepts failures and has interval -1 is
							// one-shot, and is queued for removal after this single delivery.
							if (registration.sendFailedLocation && registration.interval == -1 && pendingListeners != null) {
								pendingListeners.add(registration);
							}
						}

						if (pendingListeners != null && pendingListeners.size() > 0) {
							for (int i = 0; i < pendingListeners.size(); i++) {
								// Each removal can also stop GPS and the lbs thread if it leaves
								// no listeners.
								removeLocationUpdates(pendingListeners.get(i).listener);
							}
							pendingListeners.clear();
						}
						if (lastLocation != null) {
							// Persisted so that getLastLocation can fall back to the cache before
							// any message has arrived.
							LocationCache.save(context, lastLocation);
						}
					}
					if (msg.what == 101) {
						if (LocationStrings.isPromptEnabled()) {
							LocationStrings.setPromptFlag("0");
							showSettingsDialog();
						}
					}
				} catch (Throwable e) {
					
				}
			}
		}

	};

	/**
	 * 向基站定位模块添加围栏
	 */
	void addGeoFence(double latitude, double longitude, float accuracy, long time,
			PendingIntent pendingIntent) {
		GeoFence fence = new GeoFence();
		fence.latitude = latitude;
		fence.longitude = longitude;
		fence.radius = accuracy;
		fence.setExpiration(time);
		lbsLocator.addGeoFence(fence, pendingIntent);
	}

	/**
	 * 从基站定位模块移除围栏
	 */
	void removeGeoFence(double latitude, double longitude, float accuracy, long time,
			PendingIntent pendingIntent) {
		GeoFence fence = new GeoFence();
		fence.latitude = latitude;
		fence.longitude = longitude;
		fence.radius = accuracy;
		fence.setExpiration(time);
		lbsLocator.removeGeoFence(fence, pendingIntent);
	}
	
	/**
	 * 添加PendingIntent
	 */
	void addPendingIntent(PendingIntent pendingIntent){
		lbsLocator.addPendingIntent(pendingIntent);
	}
	
	/**
	 * 删除PendingIntent
	 */
	void removePendingIntent(PendingIntent pendingIntent){
		lbsLocator.removePendingIntent(pendingIntent);
	}

	/**
	 * Returns the newest in-memory result, even a failed one, and falls back to the cached
	 * location only when none has been received yet.
	 */
	AMapLocation getLastLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}else{
			return LocationCache.load(context);
		}
		
	}

	void requestLocationUpdates(long timeinterval, float distance,
			AMapLocationListener listener, String provider, boolean isSendFailedLocation) {
		// Shared by all listeners and overwritten on every call, even when listener is null.
		this.interval = timeinterval;
		this.distance = distance;
		if (listener != null) {
			ListenerRegistration lr = new ListenerRegistration(timeinterval, distance, listener,
					provider, isSendFailedLocation);
			// The duplicate check relies on ListenerRegistration.equals.
			if (!listeners.contains(lr)) {
				listeners.add(lr);
			}
			// "gps" starts only GPS, "lbs" also starts GPS when gpsEnabled is set, and any other
			// provider string registers the listener without starting anything.
			if ("gps".equals(provider)) {
				gpsLocator.requestGpsUpdates(timeinterval, distance);
			}else if("lbs".equals(provider)){
				if(gpsEnabled){
					gpsLocator.requestGpsUpdates(timeinterval, distance);
				}
				lbsLocator.setInterval(timeinterval);
				lbsEnabled = true;
				// At most one lbs thread is started, so later calls only change its interval.
				if(locationThread == null){
					lbsLocator.setRunning(true);
					locationThread = new Thread(lbsLocator);
					locationThread.start();					
				}
				
			}
		}
	}
	
	private void setLbsEnabled(boolean enabled){
		this.lbsEnabled = enabled;
	}

	void removeLocationUpdates(AMapLocationListener listener) {
		// Removes the matching registration along with any null entry or entry with a null
		// listener. After each removal i and the size are decremented so the element that shifts
		// into slot i is not skipped: with [A, B], removing A at i = 0 moves B to slot 0, and i
		// returns to 0 for it.
		int listenerSize = listeners != null ? listeners.size() : 0;
		for (int i = 0; i < listenerSize; i++) {
			ListenerRegistration listenerRegistration = listeners.get(i);
			if (listenerRegistration == null) {
				listeners.remove(i);
				i--;
				listenerSize--;
			} else if (listenerRegistration.listener == null || listener.equals(listenerRegistration.listener)) {
				listeners.remove(listenerRegistration);
				i--;
				listenerSize--;
			}
		}

		// With no listeners left, the GPS listeners and the lbs thread are both shut down.
		if (listeners == null || listeners.size() == 0) {
			setStarted(false);
			lbsEnabled = false;
			stopLbsThread();
			if(gpsLocator != null){
				gpsLocator.removeGpsUpdates();
			}			
		}
	}

	void stopLbsThread(){
		if(lbsLocator != null){
			// The running flag is cleared and the thread interrupted, which wakes it if it is
			// blocked; nulling the field lets the next lbs request start a fresh thread.
			lbsLocator.setRunning(false);
		}
		
		if(locationThread != null){
			locationThread.interrupt();
			locationThread = null;
		}
	}
	
	void setGpsEnabled(boolean enabled){
		this.gpsEnabled = enabled;
		// GPS is touched only while listeners exist; enabling removes the old requests first, then
		// re-requests with the last stored interval and distance.
		if(listeners != null && listeners.size() > 0){
			if(enabled){
				//重启GPS定位
				gpsLocator.removeGpsUpdates();
				gpsLocator.requestGpsUpdates(interval, distance);
			}else{
				//停止GPS定位
				gpsLocator.removeGpsUpdates();
			}
		}			
	}
	private void updateGpsEnabled(boolean enabled){
		this.gpsEnabled = enabled;		
	}
	
	/**
	 * After this, the next getInstance call builds a new instance.
	 */
	static synchronized void destroyInstance() {
		if (instance != null) {
			instance.release();

		}
		instance = null;
	}

	/**
	 * gpsLocator is nulled here, while lbsLocator is destroyed but its reference is kept.
	 */
	void release() {
		if (gpsLocator != null) {
			gpsLocator.removeGpsUpdates();
			gpsLocator.initGps();
			gpsLocator = null;
		}
		if (lbsLocator != null) {
			lbsLocator.destroy();
		}
		if (listeners != null) {
			listeners.clear();
		}
		setStarted(false);
	}


	void setStarted(boolean started) {
		this.started = started;
	}

	void requestWeather(final int type,
			final AMapLocalWeatherListener weatherListener) {
		try {
			// Runs off the caller's thread and reads lastValidLocation when the thread runs, so it
			// may be null if no result with an ad code has arrived.
			new Thread() {
				public void run() {
					weatherRequester.request(type, weatherListener, lastValidLocation);
				};
			}.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提示打开高德地图：有SYSTEM_ALERT_WINDOW权限或上下文为Activity时弹出对话框，<br>否则直接打开
	 */
	private void showSettingsDialog() {
		// If SYSTEM_ALERT_WINDOW is granted, a system-level dialog is
		// shown. With an Activity context, a normal dialog is shown. Otherwise the app is opened
		// directly.
		boolean useSystemAlertWindow = true;
		boolean showDialog = false;
		try {

			// 判断是否可以弹出对话框，以及是否需要系统级窗口
			if (appContext.checkCallingOrSelfPermission(
					"android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED) {
				showDialog = true;
			} else {
				if (appContext instanceof Activity) {
					useSystemAlertWindow = false;
					showDialog = true;
				} else {
					useSystemAlertWindow = false;
				}
			}

			if (showDialog) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						appContext);
				builder.setMessage(LocationStrings.getDialogMessage());
				// The confirm button is added only when its text is non-empty; the cancel button
				// is always added.
				if (!"".equals(LocationStrings.getConfirmText()) && LocationStrings.getConfirmText() != null) {
					builder.setPositiveButton(LocationStrings.getConfirmText(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int i) {
									openAmapApp();
									di.cancel();
								}
							});
				}
				builder.setNegativeButton(LocationStrings.getCancelText(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				if (useSystemAlertWindow) {
					// TYPE_SYSTEM_ALERT lets the dialog show without an Activity window.
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			} else {
				openAmapApp();
			}
		} catch (Throwable e) {
			
			// Any failure while building or showing the dialog falls back to opening the app
			// directly.
			openAmapApp();
		}
	}

	/**
	 * 打开高德地图应用，失败时以浏览器打开链接
	 */
	private void openAmapApp() {

		// Starts an explicit component in a fixed external package with a navigation URI. If that
		// fails, for example because the app is not installed, a VIEW intent opens the fallback
		// URL, and a second failure is ignored.
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(
					"com.autonavi.minimap", LocationStrings.getNaviActivity()));
			// FLAG_ACTIVITY_NEW_TASK is required because appContext may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(LocationStrings.getNaviUri()));
			appContext.startActivity(intent);

		} catch (Throwable e1) {
			try {
				Intent viewIntent = new Intent(
						"android.intent.action.VIEW", Uri
								.parse(LocationStrings.getFallbackUrl()));
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(viewIntent);

			} catch (Throwable e) {
			}

		}
	}


}
