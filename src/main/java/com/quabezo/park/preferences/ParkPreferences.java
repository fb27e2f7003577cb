/*
 * Keeps user, login and current-parking state in static fields and copies them to and from one
 * private SharedPreferences file. Two independent pairs do the copying: loadSettings and
 * saveSettings handle the user and login fields, and loadParkStatus and saveParkStatus handle the
 * lot and parking fields. PARK_STATUS belongs to both pairs. The static fields act as a
 * process-wide cache, so a change made by assigning a field is lost unless the matching save
 * method runs, and a field read before its load holds only its initializer. getParkingLot reloads
 * the parking group and turns it into a ParkingLot.
 */
package com.quabezo.park.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabezo.park.model.ParkingLot;

public class ParkPreferences {

	/**
	 * Every method opens this same file name, so both groups share one store and their keys must
	 * stay distinct except for PARK_STATUS.
	 */
	public static final String PREFS_NAME = "HappyParkingConfig";

	public static int USER_ID = 0;
	public static String USER_NAME= "";
	public static String USER_PASSWORD= "";
	public static String USER_PHONE= "";
	public static String USER_ATTACHMENTPATH= "";

	
	public static boolean AUTO_LOGIN= true;
	public static boolean THIRD_LOGIN= false;
	public static boolean REMEMBERPWD= true;
	public static boolean IS_LOGIN= false;
	public static String CHANNEL_ID = "";
	public static int PARK_STATUS = 0;
	public static String CODE_TEXT = "";
	public static String DESTINE_TIME = "";
	public static String OPT_TIME = "";
	public static int LOT_ID = 0;
	public static String LOT_NAME = "";
	public static String LOT_ADDRESS = "";
	public static String LOT_CITY = "";
	public static String LOT_AREA = "";
	/**
	 * Coordinates are kept as text and parsed in getParkingLot; the default "0" parses to 0.0.
	 */
	public static String LOT_LNG = "0";
	public static String LOT_LAT = "0";

	public static int LOT_IPS_NUM = 0;
	public static int LOT_IPL_NUM = 0;
	public static int LOT_IPS_REMAIN_NUM = 0;
	public static int LOT_IPL_REMAIN_NUM = 0;
	public static int LOT_DISTANCE = 0;
	public static int LOT_TYPE = 0;
	
	public static float LOT_PRICE = 0;
	public static int LOT_NATRUE_ID = 0;
	public static String LOT_NATRUE_NAME = "";
	public static String LOT_GATEWAY = "";
	public static String LOT_CAR_NUMBER = "";
	public static String LOT_IPCODE = "";
	public static int LOT_SPACE_ID = 0;
	public static String LOT_IDBN_URL = "";
	public static String LOT_INFO = "";
	
	
	public static void loadSettings(Context mAct) {
		// 读取以前保存的数据
		SharedPreferences settings = mAct.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		
		// Each default passed to a getter equals the field's initializer, so with an empty file
		// the fields end up as declared.
		USER_ID = settings.getInt("USER_ID",0);
		USER_NAME = settings.getString("USER_NAME","");
		USER_PASSWORD = settings.getString("USER_PASSWORD","");
		
		USER_PHONE = settings.getString("USER_PHONE","");
		USER_ATTACHMENTPATH = settings.getString("USER_ATTACHMENTPATH","");

		AUTO_LOGIN = settings.getBoolean("AUTO_LOGIN",true);
		THIRD_LOGIN = settings.getBoolean("THIRD_LOGIN",false);
		REMEMBERPWD = settings.getBoolean("REMEMBERPWD",true);
		IS_LOGIN = settings.getBoolean("IS_LOGIN",false);
		// PARK_STATUS is read here as well as in loadParkStatus, so either load refreshes it.
		PARK_STATUS = settings.getInt("PARK_STATUS",0);

	}

	public static void saveSettings(Context mAct) {
		SharedPreferences settings = mAct.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// The editor batches the puts below, and commit writes them synchronously on the calling
		// thread.
		SharedPreferences.Editor editor = settings.edit();
		// These key strings must match those in loadSettings exactly, or the load silently returns
		// the default instead.
		editor.putInt("USER_ID", USER_ID);
		editor.putString("USER_NAME", USER_NAME);
		editor.putString("USER_PASSWORD", USER_PASSWORD);
		
		editor.putString("USER_PHONE", USER_PHONE);
		editor.putString("USER_ATTACHMENTPATH", USER_ATTACHMENTPATH);
		
		editor.putBoolean("AUTO_LOGIN", AUTO_LOGIN);
		editor.putBoolean("THIRD_LOGIN", THIRD_LOGIN);
		editor.putBoolean("REMEMBERPWD", REMEMBERPWD);
		
		editor.putBoolean("IS_LOGIN", IS_LOGIN);
		editor.putInt("PARK_STATUS", PARK_STATUS);
		// 提交保存
		editor.commit();
	}
	
	/**
	 * Calls loadParkStatus first, which overwrites any unsaved assignments to the static fields
	 * with stored values. CODE_TEXT, the two time strings, LOT_CITY, LOT_AREA and LOT_DISTANCE are
	 * loaded but not copied into the ParkingLot.
	 */
	public static ParkingLot getParkingLot(Context mAct) {
		loadParkStatus(mAct);
		ParkingLot pLot = new ParkingLot();
		pLot.setId(LOT_ID);
		pLot.setName(LOT_NAME);
		pLot.setAddress(LOT_ADDRESS);
		// A stored coordinate that is not numeric makes parseDouble throw NumberFormatException.
		pLot.setLat(Double.parseDouble(LOT_LAT));
		pLot.setLng(Double.parseDouble(LOT_LNG));
		
		pLot.setPrice(LOT_PRICE);
		pLot.setIpsNum(LOT_IPS_NUM);
		pLot.setIplNum(LOT_IPL_NUM);
		pLot.setIpsRemainNum(LOT_IPS_REMAIN_NUM);
		pLot.setIplRemainNum(LOT_IPL_REMAIN_NUM);
		pLot.setType(LOT_TYPE);
		pLot.setNatureId(LOT_NATRUE_ID);
		pLot.setNatureName(LOT_NATRUE_NAME);
		pLot.setGateway(LOT_GATEWAY);
		pLot.setCarNumber(LOT_CAR_NUMBER);
		pLot.setIpCode(LOT_IPCODE);
		pLot.setSpaceId(LOT_SPACE_ID);
		pLot.setLotIdbnUrl(LOT_IDBN_URL);
		pLot.setInfo(LOT_INFO);
		return pLot;
	}
	
	
	
	public static void loadParkStatus(Context mAct) {
		// 读取以前保存的数据
		SharedPreferences settings = mAct.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		
		PARK_STATUS = settings.getInt("PARK_STATUS",0);
		CODE_TEXT = settings.getString("CODE_TEXT","");
		DESTINE_TIME = settings.getString("DESTINE_TIME","");
		OPT_TIME = settings.getString("OPT_TIME","");
		LOT_ID = settings.getInt("LOT_ID",0);
		LOT_NAME = settings.getString("LOT_NAME","");
		LOT_ADDRESS = settings.getString("LOT_ADDRESS","");
		LOT_CITY = settings.getString("LOT_CITY","");
		LOT_AREA = settings.getString("LOT_AREA","");
		LOT_LNG = settings.getString("LOT_LNG","0");
		LOT_LAT = settings.getString("LOT_LAT","0");

		LOT_IPS_NUM = settings.getInt("LOT_IPS_NUM",0);
		LOT_IPL_NUM = settings.getInt("LOT_IPL_NUM",0);
		LOT_IPS_REMAIN_NUM = settings.getInt("LOT_IPS_REMAIN_NUM",0);
		LOT_IPL_REMAIN_NUM = settings.getInt("LOT_IPL_REMAIN_NUM",0);
		LOT_DISTANCE = settings.getInt("LOT_DISTANCE",0);
		LOT_TYPE = settings.getInt("LOT_TYPE",0);
		// The price is a float in both load and save; a value stored under another type would make
		// getFloat throw ClassCastException.
		LOT_PRICE = settings.getFloat("LOT_PRICE",0.0F);
		LOT_NATRUE_ID = settings.getInt("LOT_NATRUE_ID",0);
		LOT_NATRUE_NAME = settings.getString("LOT_NATRUE_NAME","");
		LOT_GATEWAY = settings.getString("LOT_GATEWAY","");
		LOT_CAR_NUMBER = settings.getString("LOT_CAR_NUMBER","");
		LOT_IPCODE = settings.getString("LOT_IPCODE","");
		LOT_SPACE_ID = settings.getInt("LOT_SPACE_ID",0);
		LOT_IDBN_URL = settings.getString("LOT_IDBN_URL","");
		LOT_INFO = settings.getString("LOT_INFO","");
		

	}

	/**
	 * Writes the whole parking group through one editor, so all keys land together on commit;
	 * PARK_STATUS is also written by saveSettings from the same field.
	 */
	public static void saveParkStatus(Context mAct) {
		SharedPreferences settings = mAct.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("PARK_STATUS", PARK_STATUS);
		editor.putString("CODE_TEXT", CODE_TEXT);
		editor.putString("DESTINE_TIME", DESTINE_TIME);
		editor.putString("OPT_TIME", OPT_TIME);
		editor.putInt("LOT_ID", LOT_ID);

		editor.putString("LOT_NAME", LOT_NAME);
		editor.putString("LOT_ADDRESS", LOT_ADDRESS);
		editor.putString("LOT_CITY", LOT_CITY);
		editor.putString("LOT_AREA", LOT_AREA);
		editor.putString("LOT_LNG", LOT_LNG);
		editor.putString("LOT_LAT", LOT_LAT);

		editor.putInt("LOT_IPS_NUM", LOT_IPS_NUM);
		editor.putInt("LOT_IPL_NUM", LOT_IPL_NUM);
		editor.putInt("LOT_IPS_REMAIN_NUM", LOT_IPS_REMAIN_NUM);
		editor.putInt("LOT_IPL_REMAIN_NUM", LOT_IPL_REMAIN_NUM);
		editor.putInt("LOT_DISTANCE", LOT_DISTANCE);
		editor.putInt("LOT_TYPE", LOT_TYPE);
		
		editor.putFloat("LOT_PRICE", LOT_PRICE);
		editor.putInt("LOT_NATRUE_ID", LOT_NATRUE_ID);
		editor.putString("LOT_NATRUE_NAME", LOT_NATRUE_NAME);
		editor.putString("LOT_GATEWAY", LOT_GATEWAY);
		editor.putString("LOT_CAR_NUMBER", LOT_CAR_NUMBER);
		editor.putString("LOT_IPCODE", LOT_IPCODE);
		editor.putInt("LOT_SPACE_ID", LOT_SPACE_ID);
		editor.putString("LOT_IDBN_URL", LOT_IDBN_URL);
		editor.putString("LOT_INFO", LOT_INFO);
		
		
		// 提交保存
		editor.commit();
	}
	
}
