/*
 * Stores and aggregates pedometer readings for the logged-in user in a local SQLite database with
 * two tables of the same columns: ped_info for step sessions grouped by flag, and map_info for map
 * sessions grouped by mapflag. A single shared instance opens the writable database once and
 * patches the schema when it is built. Most queries first re-read the Base64-encoded user name
 * from shared preferences into the username field, and return empty, false or null when it is
 * blank. Readers turn rows into StepItem lists for day, week, month and year charts, into per-day
 * JSON objects for upload, or into LatLng traces. The history methods collapse sessions from
 * earlier days: they summarise a flag's rows into one row carrying a JSON trace, insert it, then
 * delete that flag's rows with a null trace.
 */
package com.veldania.priritor.trade.pedometer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.amap.api.maps2d.model.LatLng;
import com.upyun.api.utils.Base64Coder;
import com.veldania.priritor.net.DeviceInfo;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance is synchronized; the instance methods are not, and all of them share the db and
 * username fields.
 */
public class TradeDBUtil {
	
	/**
	 * Created lazily by getInstance and replaced by setNull.
	 */
	private static TradeDBUtil instance = null;
	/**
	 * Reported as "threshold" in every upload object. getHistoryNoSend overwrites it from
	 * TradeSharedPreferences, using 9.8 when the value is absent or unparsable, before it calls
	 * getObjectByCursor. A direct call to getObjectByCursor before any getHistoryNoSend call
	 * therefore reports 10.5.
	 */
	double UPPERTHRESHOLDVALUE= 10.5;
	
	public static synchronized TradeDBUtil getInstance() {
        if(instance == null) {
        	instance = new TradeDBUtil();
        }
        return instance;
    }
	public TradeDBHelper helper;
	public SQLiteDatabase db;
	/**
	 * Scratch copy of the decoded login name, rewritten by most methods just before they query, so
	 * it reflects the last call rather than a fixed owner.
	 */
	public String username;
	/**
	 * Opening the database and running addTrace here lets later methods rely on the trace and
	 * mapflag columns and the map_info table. addTrace ignores failures, so this holds only when
	 * its statements succeed.
	 */
	public TradeDBUtil()
	{
		helper = new TradeDBHelper();
		db = helper.getWritableDatabase();
		addTrace();
	}
	

	//添加记录
	public void saveRecord(StepItem item,int over,String flag)
	{
		
		try {
		// Rows are written only when the decoded preference value is non-empty; every exception,
		// including a failed insert, is silently dropped.
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		if(!StringUtils.isEmpty(username))
		{
		String sql = "insert into ped_info(date,step,time,calory,distance,lat,lng,over,flag,racetype,username,mapflag)values(?,?,?,?,?,?,?,?,?,?,?,?)";
		// The twelve placeholders match the twelve listed columns. trace stays null, which marks
		// the row as raw data that deleteNoUseData may remove later.
		db.execSQL(sql,new Object[]{item.date,item.step,item.time,item.calory,item.distance,item.lat,item.lng,over,flag,item.racetype,username,item.mapflag});
		}
		}catch(Exception e)
		{
			
		}
	}
	
	//添加地图记录
	public void saveRecordMap(StepItem item,int over,String flag)
	{
		
		try {
			// Stores nothing unless steps have grown since item.lasttime. For example, step 120
			// with lasttime 120 gives 0, so the method returns early.
			if(item.step-item.lasttime<=0)
			{
				return;
			}
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		if(!StringUtils.isEmpty(username))
		{
		String sql = "insert into map_info(date,step,time,calory,distance,lat,lng,over,flag,racetype,username,mapflag)values(?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql,new Object[]{item.date,item.step,item.time,item.calory,item.distance,item.lat,item.lng,over,flag,item.racetype,username,item.mapflag});
		}
		}catch(Exception e)
		{
		}
	}
	
	//通过flag查找是否已经存在当前记录
	public boolean selectExistData(String date,String type)
	{
		try {
			username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		if(StringUtils.isEmpty(date)||StringUtils.isEmpty(username))
		{
		return false;
		}
		// The date argument is matched against the flag column and type against over. Only whether
		// any row exists matters, so the selected columns are never read.
		String sql = "select date,step,time,calory,distance,lat,lng from ped_info where flag=? and username=? and over=?";
		Cursor cursor = db.rawQuery(sql, new String[]{date,username,type});
		try {
			if(cursor.getCount()>0)
			{
		return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}finally{
			// The finally closes the cursor on both return paths as well as on an exception.
			cursor.close();
		}
		}catch(Exception e)
		{
			return false;
		}
		
	}
	//删除无用得数据
	public void deleteNoUseData(String index)
	{
		try{
			// Removes a session's raw rows once its summary exists; rows with a trace survive.
			// There is no username filter, so the flag alone selects the rows.
			String sql = "delete from ped_info where flag=? and trace is  null";
			db.execSQL(sql,new String[]{index});
		}catch(Exception e){}
	}
	//删除无用得数据
	public void deleteNoUseDataMap(String index)
	{
		try{
			// Map counterpart of deleteNoUseData: rows are matched by mapflag in map_info, and
			// only rows with a null trace go.
			String sql = "delete from map_info where mapflag=? and trace is  null";
			db.execSQL(sql,new String[]{index});
		}catch(Exception e){}
		
	}
	/**
	 * Builds today's chart in four-hour buckets, treating each stored reading as a running total
	 * for the day.
	 */
	public List<StepItem> selectByDayfromStatisticTwo()
	{
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<StepItem> list = new ArrayList<StepItem>();
		if(StringUtils.isEmpty(username))
		{
			return list;
		}
		try{
			
		StepItem itemTemp = new StepItem();
		// Index 0 is a blank placeholder, so the bucket that starts at hour 4*n sits at index n+1.
		list.add(itemTemp);
		long mTime = System.currentTimeMillis();
		Date dates=new Date(mTime);
		// Counts the buckets begun so far today. At 14:xx, 14/4+1 = 4 buckets: 00-03, 04-07, 08-11
		// and 12-15.
		int min = dates.getHours()/4+1;
		String date = PedUtils.getFormatDate(mTime, "yyyy-MM-dd");
		
		String sqlStr = "select date,step,time,calory,distance,lat,lng,over,flag from ped_info where date between ? and ? and username=? order by  date asc";
		StepItem one = null;
		for (int i = 0; i < min; i++) {
			StepItem item = new StepItem();
			// Zero-pads single-digit hours: i=2 gives "08:00:00" and i=3 gives "12:00:00". i*4 is
			// never exactly 10, so the > 10 test is enough.
			String date1 = date + " "+ (i*4 >10?(i*4 ):("0"+i*4) ) +":00:00";
			// Bucket end: i=0 gives "03:59:59", i=2 gives "11:59:59".
			String date2 = date + " "+ ((i+1)*4 >10?((i+1)*4 -1):("0"+((i+1)*4 -1)) )+":59:59";
			Date  dateTemp = null;
			Date  dateTemp2 = null;
			try {
				dateTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date1);
				dateTemp2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date2);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Re-formatting yields exactly the yyyy-MM-dd HH:mm:ss text that BETWEEN compares as
			// strings against the date column.
			date1 = sdf.format(dateTemp);
			date2 = sdf.format(dateTemp2);
			Cursor cursor = db.rawQuery(sqlStr, new String[] { date1, date2,username });
			// An empty bucket adds a zero item and leaves the baseline one untouched, so the next
			// bucket with data is measured against the last bucket that had any.
			if (cursor.getCount() == 0) {
				list.add(item);
	 		} else if(cursor.getCount()==1){
	 			cursor.moveToFirst();
	 			int step = cursor.getInt(1);
	 			long time = cursor.getLong(2);
	 			float calory = cursor.getFloat(3);
	 			float dist = cursor.getFloat(4);
	 			if(one!=null)
	 			{
	 				item.step = step-one.step;
	 				item.calory = calory-one.calory;
	 				item.distance = dist - one.distance;
	 				item.time = time - one.time;
	 				one.step= step ;
	 				one.calory = calory ;
	 				one.distance = dist ;
	 				one.time = time ;
	 			}else{
	 				
	 				// The first bucket with data reports the raw reading and seeds the baseline.
	 				item.step= step ;
	 				item.calory = calory ;
	 				item.distance = dist ;
	 				item.time = time ;
	 				 one = new StepItem();
	 				one.step= step ;
	 				one.calory = calory ;
	 				one.distance = dist ;
	 				one.time = time ;
	 			}
	 			
				list.add(item);
	 		}else {
				int step = 0;
				long time = 0;
				float calory = 0.0f;
				float distance = 0.0f;
				// With several rows, the last one in ascending time order is the bucket's total;
				// it is then subtracted exactly as in the single-row case.
				cursor.moveToLast();
				step = cursor.getInt(1);
				time = cursor.getLong(2);
				calory = cursor.getFloat(3);
				distance = cursor.getFloat(4);
	 			if(one==null)
	 			{
	 				one = new StepItem();
	 				one.step=step;
	 				one.calory=calory;
	 				one.distance=distance;
	 				one.time=time;
	 				item.step=step;
	 				item.calory=calory;
	 				item.distance=distance;
	 				item.time=time;
	 				list.add(item);
	 				
	 			}else if(one!=null){
	 				item.step = step-one.step;
	 				item.calory = calory-one.calory;
	 				item.distance = distance - one.distance;
	 				item.time = time - one.time;
	 				one.step= step ;
	 				one.calory = calory ;
	 				one.distance = distance ;
	 				one.time = time ;
	 				list.add(item);
	 			}
			}
			cursor.close();
		}
		}
		catch (Exception e) {
		}
		
		return list;
	}
	//本周
	public List<StepItem> selectByWeekfromStatistic(int i)
	{
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		List<StepItem> list = new ArrayList<StepItem>();
		if(StringUtils.isEmpty(username))
		{
			return list;
		}
		try{
			String sqlStr = "select date,step,time,calory,distance,trace from ped_info where date like ? and username=?  order by  date asc";
		// Returns seven items for the days i*7 to i*7+6 before today, with index 0 the newest. For
		// example, i=1 covers 7 to 13 days ago. The LIKE pattern "yyyy-MM-dd%" matches every row
		// whose date text starts with that day.
		for (int k = i*7; k < (i+1)*7; k++) {
			
			StepItem item = new StepItem();
			Cursor cursor = db.rawQuery(sqlStr, new String[] { getFormatDay(k) + "%",username});
			
			// Today always uses its last cumulative reading, whether or not any of its rows carry
			// a trace.
			if(k==0)
			{
				if (cursor.getCount() == 0) {
					list.add(item);
		 		} else {
		 			
					int step = 0;
					long time = 0;
					float calory = 0.0f;
					float distance = 0.0f;
					cursor.moveToLast();
					step = cursor.getInt(1);
					time = cursor.getLong(2);
					calory = cursor.getFloat(3);
					distance = cursor.getFloat(4);
						item.step = step ;
						item.calory = calory ;
						item.distance = distance ;
						item.time = time ;
						list.add(item);
		 		} 
			}else{
				if (cursor.getCount() == 0) {
					list.add(item);
		 		} else {
		 			cursor.moveToFirst();
					String trace = cursor.getString(5);
					int step = cursor.getInt(1);
					long time = cursor.getLong(2);
					float calory = cursor.getFloat(3);
					float distance = cursor.getFloat(4);
					// For past days, the first row decides for the whole day. If it has a trace,
					// the rows are stored session summaries, each already a total, so all of them
					// are summed. Otherwise the rows are raw running totals and only the last
					// counts.
					if(StringUtils.isNotEmpty(trace))
					{
						item.step = step ;
						item.calory = calory ;
						item.distance = distance ;
						item.time = time ;
					while(cursor.moveToNext()){
						 step = cursor.getInt(1);
							 time = cursor.getLong(2);
							 calory = cursor.getFloat(3);
							 distance = cursor.getFloat(4);
							 item.step += step ;
							 item.calory += calory ;
							 item.distance += distance ;
							 item.time += time ;
						}
						list.add(item);
					}else{
						
						cursor.moveToLast();
						 step = cursor.getInt(1);
						 time = cursor.getLong(2);
						 calory = cursor.getFloat(3);
						 distance = cursor.getFloat(4);
							item.step = step ;
							item.calory = calory ;
							item.distance = distance ;
							item.time = time ;
							list.add(item);
					}
		 		} 
			}
			cursor.close();
		}
		}
		catch (Exception e) {
		}
		
		return list;
	}
	//本月
	public List<StepItem> selectByMonthfromStatistic(int t,int k)
	{
		List<StepItem> list = new ArrayList<StepItem>();
		// Returns t items, one per week, for weeks t*k to t*k+t-1. With t=4 and k=1 that is weeks
		// 4 to 7, i.e. 28 to 55 days ago. Each week is a separate selectByWeekfromStatistic call,
		// so every day is queried on its own.
		for (int i = t*k; i < (k+1)*t; i++) {
			List<StepItem> listTemp = selectByWeekfromStatistic(i);
			StepItem item = new StepItem();
			for (int j=0;j<listTemp.size();j++) {
				StepItem itemTemp = listTemp.get(j);
				item.calory +=itemTemp.calory;
				item.time +=itemTemp.time;
				item.distance +=itemTemp.distance;
				item.step +=itemTemp.step;
				if(j==listTemp.size()-1)
				{
					item.date=itemTemp.date;
				}
			}
			list.add(item);
		}
		
		return list;
	}
	//本年
		public List<StepItem> selectByYearfromStatistic()
		{
			List<StepItem> list = new ArrayList<StepItem>();
			StepItem item = null;
			try{
			// Fourteen four-week groups are paired: an even i starts an item and the following odd
			// i completes and adds it. This gives seven items of eight weeks (56 days) each,
			// newest first, covering 392 days in all.
			for (int i = 0; i <14; i++) {
				List<StepItem> listTemp = selectByMonthfromStatistic(4,i);
				// Because i starts at 0, item is already created whenever an odd i adds to it.
				if(i%2==0)
				{item = new StepItem();
					for (int j=0;j<listTemp.size();j++) {
						StepItem itemTemp = listTemp.get(j);
						item.calory +=itemTemp.calory;
						item.time +=itemTemp.time;
						item.distance +=itemTemp.distance;
						item.step +=itemTemp.step;
					}
				}else{
					for (int j=0;j<listTemp.size();j++) {
						StepItem itemTemp = listTemp.get(j);
						item.calory +=itemTemp.calory;
						item.time +=itemTemp.time;
						item.distance +=itemTemp.distance;
						item.step +=itemTemp.step;
						if(j==listTemp.size()-1)
						{
							item.date=itemTemp.date;
						}
					}
					list.add(item);
				}
			}
			}catch(Exception e)
			{
				
			}
			return list;
		}
		//获取时实步数 
		public Cursor initCursor()
		{
			Cursor cursor = null;
			username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
			if(StringUtils.isEmpty(username))
			{
				return cursor;
			}
			
			// Returns an open cursor over one day's rows in ascending time, which the caller owns
			// and must close; it is null without a user or when the query throws. The flagtime
			// preference holds a millisecond timestamp, with "0" (also the default) meaning today.
			// A non-numeric value throws out of the method, because Long.parseLong sits outside
			// the try.
			String flagSession = SYSharedPreferences.getInstance().getString(PedUtils.getPerenceByName("flagtime"), "0");
			String date = "0".equals(flagSession)?PedUtils.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd"):PedUtils.getFormatDate(Long.parseLong(flagSession),"yyyy-MM-dd");
		
			String sqlStr = "select date,step,time,calory,distance,lat,lng from ped_info where date between ? and ? and username=?  order by  date asc";
			// The day is bounded as text from 00:00:00 to 23:59:59, matching the stored date
			// format.
			String date1 = date + " 00:00:00";
			String date2 = date + " 23:59:59";
			try {
			cursor =  db.rawQuery(sqlStr, new String[] { date1, date2,username });
			}catch (Exception e) {
				
			}
			return cursor;
		}
		//返回Cursor
		public Cursor initCursor(long t)
		{
			Cursor cursor = null;
			username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
			if(StringUtils.isEmpty(username))
			{
				return cursor;
			}
			
			// Same as initCursor() but for the calendar day that contains t. The caller closes the
			// returned cursor.
			String date = PedUtils.getFormatDate(t,"yyyy-MM-dd");
			String sqlStr = "select date,step,time,calory,distance,lat,lng from ped_info where date between ? and ? and username=?  order by  date asc";
			String date1 = date + " 00:00:00";
			String date2 = date + " 23:59:59";
			try {
			cursor =  db.rawQuery(sqlStr, new String[] { date1, date2,username });
			}catch (Exception e) {
			}
			return cursor;
		}
	//获取历史记录
	public List<StepItem> selectHistoryRecord(int t,int k)
	{
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		List<StepItem> list = new ArrayList<StepItem>();
		if(StringUtils.isEmpty(username))
		{
			return list;
		}
		try{
		// Lists over=0 rows newest first. Rows with a null or "0" flag are dropped below.
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where over=0 and  username = ?order by  date desc";
		Cursor c = db.rawQuery(sqlStr,new String[]{username});
		while(c.moveToNext()){
			StepItem item = new StepItem();
			item.date = c.getString(0);
			item.step = c.getInt(1);
			item.time = c.getLong(2);
			item.calory = c.getFloat(3);
			item.distance = c.getFloat(4);
			item.lat = c.getString(5);
			item.lng = c.getString(6);
			item.over = c.getInt(7);
			item.flag = c.getString(8);
			item.racetype = c.getInt(9);
			if(item.flag==null||"0".equals(item.flag))
			{
				
			}
			else {
				list.add(item);	
			}
			
		}
		c.close();
		}catch(Exception e)
		{
			
		}
		return list;
	}

	/**
	 * 根据flag列查询数据
	 * @param flag
	 */
	public List<StepItem> selectRecordByFlag(String flag){
		List<StepItem> list = new ArrayList<StepItem>();
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		if(StringUtils.isEmpty(username)||StringUtils.isEmpty(flag))
		{
			return list;
		}
		try{
		// There is no ORDER BY, so rows come back in whatever order SQLite yields.
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where over=0  and  username = ? and flag= ?";
		Cursor c = db.rawQuery(sqlStr, new String[]{username,flag});
		while(c.moveToNext()){
			StepItem item = new StepItem();
			item.date = c.getString(0);
			item.step = c.getInt(1);
			item.time = c.getLong(2);
			item.calory = c.getFloat(3);
			item.distance = c.getFloat(4);
			item.lat = c.getString(5);
			item.lng = c.getString(6);
			item.over = c.getInt(7);
			item.flag = c.getString(8);
			item.racetype = c.getInt(9);
			list.add(item);
		}
		c.close();
		}catch(Exception e)
		{
			
		}
		return list;
	}
	

	/**
	 * 根据mapflag列查询数据
	 * @param flag
	 * @param type
	 */
	public List<StepItem> selectRecordByFlagAllMap(String flag,int type){
		List<StepItem> list = new ArrayList<StepItem>();
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		if(StringUtils.isEmpty(username)||StringUtils.isEmpty(flag))
		{
			return list;
		}
		try{
		Cursor c= null;
		// type 0 returns every row of the map session; any other value keeps only rows that carry
		// a trace, i.e. stored summaries.
		if(type==0){
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,trace,mapflag from map_info where username = ? and mapflag=?  order by  date asc";
		c = db.rawQuery(sqlStr, new String[]{username,flag});
		}
		else {
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,trace,mapflag from map_info where username = ? and mapflag=?  and trace is not null order by  date asc";
		c = db.rawQuery(sqlStr, new String[]{username,flag});
		}
		while(c.moveToNext()){
			StepItem item = new StepItem();
			item.date = c.getString(0);
			item.step = c.getInt(1);
			item.time = c.getLong(2);
			item.calory = c.getFloat(3);
			item.distance = c.getFloat(4);
			item.lat = c.getString(5);
			item.lng = c.getString(6);
			item.over = c.getInt(7);
			item.flag = c.getString(8);
			item.racetype = c.getInt(9);
			item.trace = c.getString(10);
			item.mapflag = c.getString(11);
			list.add(item);
		}
		c.close();
		}catch(Exception e)
		{
			
		}
		return list;
	}
	/**
	 * Relies on the lenient Calendar to roll a day of zero or less back into earlier months. On
	 * the 3rd, i=5 sets day -2, which resolves to five days earlier in the previous month; i=0
	 * gives today.
	 */
	public String getFormatDay(int i) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, day - i);
		return sdf.format(cal.getTime());
	}
	
	
	
	/**
	 * Loads a session's points from ped_info in _id order and returns null for an empty flag.
	 * Points with an empty or "0.0" coordinate are skipped, and the LinkedHashSet keeps
	 * first-insertion order.
	 */
	public LinkedHashSet<LatLng> getTraceDataOld(String flag)
	{
		LinkedHashSet<LatLng> lists =null;
		try {
			if(StringUtils.isNotEmpty(flag))
			{
				lists = new LinkedHashSet<LatLng>();
				String sqlStr = "select lat,lng from ped_info where  flag = ? order by _id ";
				Cursor c = db.rawQuery(sqlStr,new String[]{flag});
				while(c.moveToNext()){
					String s1 = c.getString(0);
					String s2 = c.getString(1);
					if(StringUtils.isEmpty(s1)||StringUtils.isEmpty(s2)||"0.0".equals(s1)||"0.0".equals(s2))
					{
						continue;
					}
					// Double.valueOf throws on non-numeric text; the outer catch then returns the
					// points read so far.
					LatLng item = new LatLng(Double.valueOf(s1),Double.valueOf(s2));
					lists.add(item);
				}
				c.close();
			}
		}catch(Exception e)
		{
			
		}
		return lists;
		
	}
	
	/**
	 * Same as getTraceDataOld, but reads map_info rows by mapflag.
	 */
	public LinkedHashSet<LatLng> getTraceData(String flag)
	{
		LinkedHashSet<LatLng> lists =null;
		try {
			if(StringUtils.isNotEmpty(flag))
			{
				lists = new LinkedHashSet<LatLng>();
				String sqlStr = "select lat,lng from map_info where  mapflag = ? order by _id ";
				Cursor c = db.rawQuery(sqlStr,new String[]{flag});
				while(c.moveToNext()){
					String s1 = c.getString(0);
					String s2 = c.getString(1);
					if(StringUtils.isEmpty(s1)||StringUtils.isEmpty(s2)||"0.0".equals(s1)||"0.0".equals(s2))
					{
						continue;
					}
					LatLng item = new LatLng(Double.valueOf(s1),Double.valueOf(s2));
					lists.add(item);
				}
				c.close();
			}
		}catch(Exception e)
		{
			
		}
		return lists;
	
	}
	//得到未上传的历史数据
			public JSONArray getHistoryNoSend(String date1,int index)
			{	
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				String date2 = PedUtils.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				try{
                    // Builds per-day upload objects with date, bushu (the step count), begin, end
                    // and device fields. The threshold is read fresh on each call and stored in
                    // the field so that getObjectByCursor can add it to each object.
                    String threshold = TradeSharedPreferences.getInstance().getString("UPPERTHRESHOLDVALUE", "9.8");
                    UPPERTHRESHOLDVALUE = Double.parseDouble(threshold);
				}catch(NumberFormatException e){
					e.printStackTrace();
					UPPERTHRESHOLDVALUE = 9.8;
                }

				
				JSONArray array1 = null;
			try{
				username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
				if (StringUtils.isEmpty(username))
				{
					return array1;
				}
			JSONArray array= null;
			Cursor cursor ;
			if(index==0)
			{
			// index 0 covers all of the user's rows; any other value covers date1 up to now. The
			// result stays null without a user or when fewer than two rows match.
			String sql = "select date,step,time,calory,distance,lat,lng from ped_info where username=? order by  date asc";
			 cursor = db.rawQuery(sql, new String[]{username});
			}else
			{
			String sql = "select date,step,time,calory,distance,lat,lng from ped_info where date between ? and ?  and username=?  order by  date asc";
			 cursor = db.rawQuery(sql, new String[]{date1,date2,username});
	        }
			// At least two readings are needed, because steps are counted as a difference between
			// readings.
			if(cursor.getCount()>1)
			{
				array = new JSONArray();
				array1 = array;
				cursor.moveToFirst();
				String m1 = cursor.getString(0);
				int step1 = cursor.getInt(1);
				cursor.moveToLast();
				String m2 = cursor.getString(0);
				int step2 = cursor.getInt(1);
				int day = 0;
				try {
					// Gives the calendar days between the first and last reading. A ParseException
					// leaves day at 0, so the whole span is treated as one day.
					day = daysBetween(m1, m2);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}	
				// Same day: one object whose bushu is |last - first|, so readings of 1200 and 4700
				// give 3500.
				if(day==0)
				{
					JSONObject o1 = new JSONObject();
					o1.put("date", sim.format(sim.parse(m2)));
					o1.put("bushu", Math.abs(step2-step1));
					o1.put("begin", m1);
					o1.put("end", m2);
					o1.put("appVersion", DeviceInfo.getAppVersionName());
					o1.put("model", Build.MODEL);
					o1.put("threshold", UPPERTHRESHOLDVALUE);
					o1.put("OSVersion", Build.VERSION.RELEASE);
					array.put(o1);
				}else
				{
					Date dateP2 = null;
					// Across several days, i=0 is the first day from date1 to its 23:59:59, i=day
					// is the last day from midnight up to the last reading, and the days between
					// are queried whole. For example, a first reading on day D at 21:00 and a last
					// on D+2 at 08:00 give day=2 and three queries.
					for (int i = 0; i <= day; i++) {
						String sqlPre = "select date,step,time,calory,distance,lat,lng from ped_info where date between ? and ? and username=?  order by  date asc";
						if(i==0)
						{
							dateP2 = sim.parse(m1);
							String m1p2 = sim.format(dateP2) + " 23:59:59";
							// The first-day range starts at date1 whatever index is, so date1 is
							// used here even for index 0.
							Cursor clP1= db.rawQuery(sqlPre, new String[]{date1,m1p2,username});
							JSONObject tPObject = getObjectByCursor(clP1, 0,m1,m1p2);
							// A day with too few rows yields null and is simply left out of the
							// array.
							if(tPObject!=null)
							{
								array.put(tPObject);
							}
						}
						else
						if(i==day)
						{
							Calendar cal= Calendar.getInstance();
							cal.setTime(dateP2);
							// Offsets are added to the first day's midnight, so Calendar carries
							// them across month and year ends.
							cal.add(Calendar.DAY_OF_YEAR, i);
							String p1 = sim.format(cal.getTime())+" 00:00:00";
							String p2 = m2;
							Cursor clP1= db.rawQuery(sqlPre, new String[]{p1,p2,username});
							JSONObject tPObject = getObjectByCursor(clP1, 2, p1, p2);
							if(tPObject!=null)
							{
								array.put(tPObject);
							}
						}else
						{
							Calendar cal= Calendar.getInstance();
							cal.setTime(dateP2);
							cal.add(Calendar.DAY_OF_YEAR, i);
							String p1 = sim.format(cal.getTime())+" 00:00:00";
							String p2 = sim.format(cal.getTime())+" 23:59:59";
							Cursor clP1= db.rawQuery(sqlPre, new String[]{p1,p2,username});
							JSONObject tPObject = getObjectByCursor(clP1, 1,p1,p2);
							if(tPObject!=null)
							{
								array.put(tPObject);
							}
						}
					}
				}
			}
			cursor.close();
			}catch(Exception e){}
			return array1;
			}
			
			
			//计算天数 两个日期之间差多少天
			public int daysBetween(String smdate,String bdate) throws ParseException{
		        // Compares calendar days only: parsing with yyyy-MM-dd reads just the date prefix,
		        // so 23:00 on one day and 01:00 on the next give 1. The result is negative when
		        // bdate is the earlier day.
		        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		        Calendar cal = Calendar.getInstance();    
		        cal.setTime(sdf.parse(smdate));    
		        long time1 = cal.getTimeInMillis();                 
		        cal.setTime(sdf.parse(bdate));    
		        long time2 = cal.getTimeInMillis();         
		        // Rounded, so a day shortened or lengthened by a daylight-saving change still counts.
		        long between_days=Math.round((time2-time1)/(1000d*3600*24));
		            
		       return Integer.parseInt(String.valueOf(between_days));           
		    }
			
			/**
			 * Turns one day's cursor into an upload object and closes the cursor on the normal
			 * path. index selects how steps are counted: 0 for the first day, 1 for a middle day,
			 * 2 for the last day. Returns null when the day has too few rows.
			 */
			public JSONObject getObjectByCursor(Cursor cursor,int index ,String m1,String m2)
			{
				JSONObject object = null;
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				try{
					switch (index) {
					case 0:
						//开始日期
						if(cursor.getCount()>1)
						{
							// The first day needs two readings and reports their difference, so
							// 800 then 2500 gives 1700. begin is the range start m1 and end is the
							// last reading's time.
							cursor.moveToFirst();
							int stepP1 = cursor.getInt(1);
							cursor.moveToLast();
							String dateP2 = cursor.getString(0);
							int stepP2 = cursor.getInt(1);
							try {
								object = new JSONObject();
								object.put("date", sim.format(sim.parse(dateP2)));
								object.put("bushu", Math.abs(stepP2-stepP1));
								object.put("begin", m1);
								object.put("end", dateP2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						break;
					// A middle day reports its last reading's value as it is, not a difference.
					// begin is the range start when there is one row, and the first reading's time
					// when there are several.
					case 1:
						//中间日期如果只有一条以最后那一条数据为准
						if(cursor.getCount()==1)
						{
							object = new JSONObject();
							cursor.moveToLast();
							String dateP2 = cursor.getString(0);
							int stepP2 = cursor.getInt(1);
							try {
								object.put("date", sim.format(sim.parse(dateP2)));
								object.put("bushu", Math.abs(stepP2));
								object.put("begin", m1);
								object.put("end", dateP2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(cursor.getCount()>1)
						{
							object = new JSONObject();
							cursor.moveToFirst();
							String dateP1 = cursor.getString(0);
							cursor.moveToLast();
							String dateP2 = cursor.getString(0);
							int stepP2 = cursor.getInt(1);
							try {
								object.put("date", sim.format(sim.parse(dateP2)));
								object.put("bushu", Math.abs(stepP2));
								object.put("begin", dateP1);
								object.put("end", dateP2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					// The last day uses the middle-day rules, with m1 being that day's midnight.
					case 2:
						//结束日期
						if(cursor.getCount()==1)
						{
							object = new JSONObject();
							cursor.moveToLast();
							String dateP2 = cursor.getString(0);
							int stepP2 = cursor.getInt(1);
							try {
								object.put("date", sim.format(sim.parse(dateP2)));
								object.put("bushu", Math.abs(stepP2));
								object.put("begin", m1);
								object.put("end", dateP2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(cursor.getCount()>1)
						{
							object = new JSONObject();
							cursor.moveToFirst();
							String m1p1 = cursor.getString(0);
							cursor.moveToLast();
							String dateP2 = cursor.getString(0);
							int stepP2 = cursor.getInt(1);
							try {
								object.put("date", sim.format(sim.parse(dateP2)));
								object.put("bushu", Math.abs(stepP2));
								object.put("begin", m1p1);
								object.put("end", dateP2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
					}
					cursor.close();
					// Device fields are added only when a day produced an object.
					if(object!=null){
						try {
							object.put("appVersion", DeviceInfo.getAppVersionName());
							object.put("model", Build.MODEL);
							object.put("threshold", UPPERTHRESHOLDVALUE);
							object.put("OSVersion", Build.VERSION.RELEASE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){}
				return object;
			}



			/**
			 * 获取地图历史记录
			 * @param type
			 * @param flag
			 */
			public List<StepItem> selectHistoryAllRecordMap(int type,String flag)
			{
				// Runs addTrace first so the trace and mapflag columns exist. Returns map_info
				// rows with racetype 2 for the flag, newest first; type 1 keeps only rows without
				// a trace. Rows whose mapflag is null or "0" are skipped.
				addTrace();
				username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
				List<StepItem> list = new ArrayList<StepItem>();
				if(StringUtils.isEmpty(username))
				{
					return list;
				}
				try{
					
				Cursor c = null;
				if(type==1){
				String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,mapflag from map_info where racetype=2 and  username = ? and flag= ? and trace is null order by  date desc";
				c = db.rawQuery(sqlStr,new String[]{username,flag});
				}else {
				String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,mapflag from map_info where racetype=2 and  username = ? and flag= ?  order by  date desc";
				c = db.rawQuery(sqlStr,new String[]{username,flag});
				}
				while(c.moveToNext()){
					StepItem item = new StepItem();
					item.date = c.getString(0);
					item.step = c.getInt(1);
					item.time = c.getLong(2);
					item.calory = c.getFloat(3);
					item.distance = c.getFloat(4);
					item.lat = c.getString(5);
					item.lng = c.getString(6);
					item.over = c.getInt(7);
					item.flag = c.getString(8);
					item.racetype = c.getInt(9);
					item.mapflag = c.getString(10);
					if(item.mapflag==null||"0".equals(item.mapflag))
					{
						
					}
					else {
						list.add(item);	
					}
					
				}
				c.close();
				}catch(Exception e)
				{
					
				}
				return list;
			}
			
			
			/**
			 * 按给定格式格式化时间
			 * 
			 * @param mss
			 * @param yearFormat
			 */
			public String toYear(Long mss, String yearFormat) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mss);
				String date = null;
				// An invalid pattern throws from this constructor, which is outside the try; a
				// failure while formatting returns null instead.
				SimpleDateFormat sdf = new SimpleDateFormat(yearFormat);
				try {
					date = sdf.format(mss);
				} catch (Exception e) {
				}

				return date;
			}
			
			//汇总各flag下的记录并保存轨迹
			public void getTraceRecord(List<StepItem> list)
			{
				SYSharedPreferences sp = SYSharedPreferences.getInstance();
				// A lastTime of "0", the default, disables collapsing entirely.
				String lastTime = sp.getString(PedUtils.getPerenceByName("lastTime"), "0");
				try{
				// Each listed session is collapsed into one summary row with a JSON trace when it
				// began on a calendar day before lastTime and is not yet summarised. The first
				// exception, such as a ParseException from daysBetween, ends the whole loop.
				for (StepItem t : list) {
					//查出改flag下的所有数据
					List<StepItem> l = TradeDBUtil.getInstance().selectRecordByFlagAll(t.flag,0);
					// With a single row there is nothing to collapse, so the session is left as it
					// is.
					if(l!=null&&l.size()>1)
					{
						StepItem item1 = l.get(0);
						StepItem item2 = l.get(l.size()-1);
						StepItem temp = new StepItem();
						temp.date = item1.date;
						temp.racetype = item1.racetype;
						// Readings are cumulative, so a session total is last minus first. abs
						// keeps a reading that went backwards from producing a negative total.
						temp.time = Math.abs(item2.time-item1.time);
						temp.distance = Math.abs(item2.distance-item1.distance);
						temp.step = Math.abs(item2.step-item1.step);
						temp.startlat = item1.lat;
						temp.startlng = item1.lng;
						temp.lat =item2.lat;
						temp.lng =item2.lng;
						temp.calory = Math.abs(item2.calory-item1.calory);
						temp.flag = item1.flag;
						temp.over=0;
						JSONArray array = new JSONArray();
						if(!"0".equals(lastTime))
						{
						// A positive result means the session's first reading lies on an earlier
						// calendar day than lastTime.
						if(daysBetween(temp.date, lastTime)>0)
						{
						// A trace on the first row means the session was already summarised.
						if(item1.trace==null){
						for(int i=0;i<l.size();i++ ){
							JSONObject object = new JSONObject();
							StepItem item = l.get(i);
							try {
								object.put("lat", item.lat);
								object.put("lng", item.lng);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The object is built before this check, but only coordinates that are
							// non-empty and not "0.0" reach the array.
							if(StringUtils.isEmpty(item.lat)||StringUtils.isEmpty(item.lng)||"0.0".equals(item.lat)||"0.0".equals(item.lng))
							{
								continue;
							}
							array.put(object);
						}
						temp.trace = array.toString();
						// saveAllRecord inserts the summary and then deletes this flag's raw rows.
						saveAllRecord(temp);
						}
						}
						}
					}
				
				}
				}catch(Exception e)
				{
				}
				
		}
		
		
			//保存该flag下的所有记录
			public void saveAllRecord(StepItem item)
			{
				try {
					username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
					if(!StringUtils.isEmpty(username))
					{
				String sql = "insert into ped_info(date,step,time,calory,distance,lat,lng,over,flag,racetype,username,trace,mapflag)values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Inserts only when no over=0 row with a trace exists for the flag, so repeated
				// calls keep a single summary per session. Raw rows are deleted only after a
				// re-check finds the summary, so a failed insert leaves them alone.
				if(!selectExistDataNew(item.flag,"0"))
				{
				db.execSQL(sql,new Object[]{item.date,item.step,item.time,item.calory,item.distance,item.lat,item.lng,item.over,item.flag,item.racetype,username,item.trace,item.mapflag});
				if(selectExistDataNew(item.flag,"0"))
				{
					deleteNoUseData(item.flag);
				}
				}
					}
				}catch(Exception e)
						{
						
						}
			
			}
			
			
			//保存该mapflag下的所有记录
			public void saveAllRecordMap(StepItem item)
			{
				try {
					username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
					if(!StringUtils.isEmpty(username))
					{
				String sql = "insert into map_info(date,step,time,calory,distance,lat,lng,over,flag,racetype,username,trace,mapflag)values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Map counterpart of saveAllRecord: it is keyed by mapflag and checked with
				// racetype 2, which getHistoryRecordNewMap sets on each summary it saves.
				if(!selectExistDataNewMap(item.mapflag,"2"))
				{
				db.execSQL(sql,new Object[]{item.date,item.step,item.time,item.calory,item.distance,item.lat,item.lng,item.over,item.flag,item.racetype,username,item.trace,item.mapflag});
				if(selectExistDataNewMap(item.mapflag,"2"))
				{
					deleteNoUseDataMap(item.mapflag);
				}
				}
					}
				}catch(Exception e)
						{
						
						}
			
			}
			
			//通过flag查找是否已经存在带轨迹的记录
			public boolean selectExistDataNew(String IndexflagId,String type)
			{
				try {
					username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
				if(StringUtils.isEmpty(IndexflagId)||StringUtils.isEmpty(username))
				{
				return false;
				}
				// True when a summary row (one with a trace) with the given over value exists for
				// the flag and current user. Any failure gives false.
				String sql = "select date,step,time,calory,distance,lat,lng from ped_info where flag=? and username=? and over=? and trace is not null";
				Cursor cursor = db.rawQuery(sql, new String[]{IndexflagId,username,type});
				try {
					if(cursor.getCount()>0)
					{
				return true;
					}
					else {
						return false;
					}
				}
				catch(Exception e)
				{
					return false;
				}finally{
					cursor.close();
				}
				}catch(Exception e)
				{
					return false;
				}
				
			}
			//通过mapflag查找是否已经存在带轨迹的记录
			public boolean selectExistDataNewMap(String IndexflagId,String type)
			{
				try {
					username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
				if(StringUtils.isEmpty(IndexflagId)||StringUtils.isEmpty(username))
				{
				return false;
				}
				// True when a map_info summary with the given racetype exists for the mapflag and
				// current user. Any failure gives false.
				String sql = "select * from map_info where mapflag=? and username=? and racetype=? and trace is not null";
				Cursor cursor = db.rawQuery(sql, new String[]{IndexflagId,username,type});
				try {
					if(cursor.getCount()>0)
					{
				return true;
					}
					else {
						return false;
					}
				}
				catch(Exception e)
				{
					return false;
				}finally{
					cursor.close();
				}
				}catch(Exception e)
				{
					return false;
				}
				
			}
	//得到历史记录 有轨迹成功
	public List<StepItem> getHistoryRecordNew(List<StepItem> list)
	{
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		String lastTime = sp.getString(PedUtils.getPerenceByName("lastTime"), "0");
		List<StepItem> opts = new ArrayList<StepItem>();
		try{
		// Sessions with several rows yield a computed summary, which is also stored when old
		// enough relative to lastTime. A single-row session is returned only when that row already
		// has a trace.
		for (StepItem t : list) {
			//查出改flag下的所有数据
			List<StepItem> l = TradeDBUtil.getInstance().selectRecordByFlagAll(t.flag,0);
			if(l!=null&&l.size()>1)
			{
				StepItem item1 = l.get(0);
				StepItem item2 = l.get(l.size()-1);
				StepItem temp = new StepItem();
				temp.date = item1.date;
				temp.racetype = item1.racetype;
				temp.time = Math.abs(item2.time-item1.time);
				temp.distance = Math.abs(item2.distance-item1.distance);
				temp.step = Math.abs(item2.step-item1.step);
				temp.startlat = item1.lat;
				temp.startlng = item1.lng;
				temp.lat =item2.lat;
				temp.lng =item2.lng;
				temp.calory = Math.abs(item2.calory-item1.calory);
				temp.mapflag= item1.mapflag;
				// racetype is forced to 2 after being copied from the first row, so every summary
				// here has 2.
				temp.racetype =2;
				temp.flag = item1.flag;
				if(!"0".equals(lastTime))
				{
				try {
					if(daysBetween(temp.date, lastTime)>0)
					{
					if(item1.trace==null){
					JSONArray array = new JSONArray();
					for(int i=0;i<l.size();i++ ){
						JSONObject object = new JSONObject();
						StepItem item = l.get(i);
						try {
							object.put("lat", item.lat);
							object.put("lng", item.lng);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(StringUtils.isEmpty(item.lat)||StringUtils.isEmpty(item.lng)||"0.0".equals(item.lat)||"0.0".equals(item.lng))
						{
							continue;
						}
						array.put(object);
					}
					temp.trace = array.toString();
					saveAllRecord(temp);
					// After saving, the returned item carries the marker "1" instead of the full
					// JSON trace.
					temp.trace = "1";
					}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				}
				// The summary is added even when nothing was saved, so recent sessions still
				// appear, with a null trace.
				opts.add(temp);
			}else
			{
				// selectRecordByFlagAll always returns a list, so an empty result just falls
				// through.
				if(l.size()==1)
				{
					StepItem item = l.get(0);
					if(item.trace!=null)
					{
						opts.add(item);
					}
				}
			}
		}
		}catch(Exception e)
		{
			
		}
		
		return opts;
	}
	
	// 检查列是否存在
	public boolean CloumIsExist(String cloum) {
		boolean b = false;
		Cursor cursor = null;
		try {

			// Queries the whole ped_info table only to read its column names; getColumnIndex
			// returns -1 for a missing column. Any failure reports false, which makes addTrace
			// attempt the ALTER.
			String sql = "select * from ped_info";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getColumnIndex(cloum);
				if (count != -1) {
					b = true;
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return b;
	}

	/**
	 * Schema patch that can run repeatedly: each ALTER or CREATE runs only when its column or
	 * table is missing, and errors are ignored. It is called from the constructor and again before
	 * the history queries.
	 */
	public void addTrace() {
		String sql = "alter table ped_info add trace TEXT";
		if (!CloumIsExist("trace")) {
			try {
				db.execSQL(sql);// 添加列
			} catch (Exception e) {

			}
		}

		String sqlmap = "alter table ped_info add mapflag TEXT";
		if (!CloumIsExist("mapflag")) {
			try {
				db.execSQL(sqlmap);// 添加列
			} catch (Exception e) {

			}
		}

		String tab = "create table if not exists map_info(_id INTEGER PRIMARY KEY,date TEXT,step INTEGER,time INTEGER,calory FLOAT,distance FLOAT,lat TEXT,lng TEXT,over INTEGER,flag TEXT,racetype INTEGER,username TEXT,trace TEXT,mapflag TEXT)";
		if (!tabIsExist()) {
			try {
				db.execSQL(tab);// 添加表
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Closes the database and installs a fresh instance with a newly opened one. References taken
	 * from getInstance before this call still point at the closed database.
	 */
	public void setNull()
	{
		db.close();
		instance = new TradeDBUtil();
	}
	
	// 检查表是否存在
	public boolean tabIsExist() {

		boolean b = false;
		Cursor cursor = null;
		try {

			// Looks the table up in sqlite_master; any failure reports false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='map_info'";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					b = true;
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return b;
	}
	
	/**
	 * 获取历史记录
	 * @param k
	 */
	public List<StepItem> selectHistoryAllRecord(int k)
	{
		addTrace();
		username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
		List<StepItem> list = new ArrayList<StepItem>();
		if(StringUtils.isEmpty(username))
		{
			return list;
		}
		try{
		Cursor c = null;
		// k 1 lists only raw rows with a null trace; any other value lists all over=0 rows. Both
		// are newest first, and rows with a null or "0" flag are dropped.
		if(k==1){
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where over=0 and  username = ? and trace is null order by  date desc";
		c = db.rawQuery(sqlStr,new String[]{username});
		}else {
		String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where over=0 and  username = ? order by  date desc";
		c = db.rawQuery(sqlStr,new String[]{username});
		}
		while(c.moveToNext()){
			StepItem item = new StepItem();
			item.date = c.getString(0);
			item.step = c.getInt(1);
			item.time = c.getLong(2);
			item.calory = c.getFloat(3);
			item.distance = c.getFloat(4);
			item.lat = c.getString(5);
			item.lng = c.getString(6);
			item.over = c.getInt(7);
			item.flag = c.getString(8);
			item.racetype = c.getInt(9);
			if(item.flag==null||"0".equals(item.flag))
			{
				
			}
			else {
				list.add(item);	
			}
			
		}
		c.close();
		}catch(Exception e)
		{
			
		}
		return list;
	}
	//得到历史记录 有轨迹成功
		public List<StepItem> getHistoryRecordNewMap(List<StepItem> list)
		{
			// Map counterpart of getHistoryRecordNew, grouped by mapflag. Its cut-off is the
			// current time, so any session whose first reading is before today is collapsed. Only
			// items with step > 0 are returned.
			String lastTime = PedUtils.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
			List<StepItem> opts = new ArrayList<StepItem>();
			try{
			for (StepItem t : list) {
				//查出改mapflag下的所有数据
				List<StepItem> l = TradeDBUtil.getInstance().selectRecordByFlagAllMap(t.mapflag,0);
				if(l!=null&&l.size()>1)
				{
					StepItem item1 = l.get(0);
					StepItem item2 = l.get(l.size()-1);
					StepItem temp = new StepItem();
					temp.date = item1.date;
					temp.racetype = item1.racetype;
					temp.time = Math.abs(item2.time-item1.time);
					temp.distance = Math.abs(item2.distance-item1.distance);
					temp.step = Math.abs(item2.step-item1.step);
					temp.startlat = item1.lat;
					temp.startlng = item1.lng;
					temp.lat =item2.lat;
					temp.lng =item2.lng;
					temp.calory = Math.abs(item2.calory-item1.calory);
					temp.mapflag= item1.mapflag;
					temp.flag = item1.flag;
					temp.racetype =2;
					try {
						// A session begun yesterday gives 1 and is saved; one begun today gives 0
						// and is left raw.
						if(daysBetween(temp.date, lastTime)>0)
						{
						if(item1.trace==null){
						JSONArray array = new JSONArray();
						for(int i=0;i<l.size();i++ ){
							JSONObject object = new JSONObject();
							StepItem item = l.get(i);
							try {
								object.put("lat", item.lat);
								object.put("lng", item.lng);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(StringUtils.isEmpty(item.lat)||StringUtils.isEmpty(item.lng)||"0.0".equals(item.lat)||"0.0".equals(item.lng))
							{
								continue;
							}
							array.put(object);
						}	
						temp.trace = array.toString();
						saveAllRecordMap(temp);
						temp.trace = "1";
						}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Sessions whose totals come to zero steps are left out of the result.
					if(temp.step>0)
					{
						opts.add(temp);
					}
				}else
				{
					if(l.size()==1)
					{
						StepItem item = l.get(0);
						if(item.trace!=null&&item.step>0)
						{
							opts.add(item);
						}
					}
				}
			}
			}catch(Exception e)
			{
				
			}
			
			return opts;
		}
		
		/**
		 * 根据flag列查询数据
		 * @param IndexflagId
		 * @param index
		 */
		public List<StepItem> selectRecordByFlagAll(String IndexflagId,int index){
			List<StepItem> list = new ArrayList<StepItem>();
			username = Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", ""));
			if(StringUtils.isEmpty(username)||StringUtils.isEmpty(IndexflagId))
			{
				return list;
			}
			try{
			Cursor c= null;
			// Reads a session's ped_info rows oldest first, including trace, which the history
			// methods check on the first row. index 0 returns every row; other values return only
			// rows with a trace. mapflag is not selected.
			if(index == 0) {
			String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,trace from ped_info where username = ? and flag=?  order by  date asc";
			c = db.rawQuery(sqlStr,new String[]{username,IndexflagId});
			}else{
				String sqlStr = "select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype,trace from ped_info where username = ? and flag=?  and trace is not null order by  date asc";
				c = db.rawQuery(sqlStr,new String[]{username,IndexflagId});
			}
			while(c.moveToNext()){
				StepItem item = new StepItem();
				item.date = c.getString(0);
				item.step = c.getInt(1);
				item.time = c.getLong(2);
				item.calory = c.getFloat(3);
				item.distance = c.getFloat(4);
				item.lat = c.getString(5);
				item.lng = c.getString(6);
				item.over = c.getInt(7);
				item.flag = c.getString(8);
				item.racetype = c.getInt(9);
				item.trace = c.getString(10);
				list.add(item);
			}
			c.close();
			}catch(Exception e)
			{
				
			}
			return list;
		}
}
