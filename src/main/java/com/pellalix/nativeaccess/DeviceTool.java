/*
 * Collects device identifiers, turns them into one stored ID string, and tracks battery
 * percentage. getUUID loads a JSON AllDeviceInfo record through NirvanaSQLiteHelper. If nothing is
 * stored, it fills a new record through getAllDeviceInfo and saves it. It then returns the first
 * non-empty of IMEI, OAID, build-derived UUID, MAC and cell ID. Loading the class runs Initialize,
 * which registers a receiver that keeps batteryLevel current for getBatteryLevel.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.pellalix.Bean.AllDeviceInfo;
import com.pellalix.MainActivity;
import com.pellalix.utility.NirvanaSQLiteHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class DeviceTool {
	// 电池电量
	private static int batteryLevel = 0;
	/**
	 * Once set, this stays non-null, so later Initialize calls register nothing.
	 */
	public static BroadcastReceiver batteryReceiver = null;

	private static String _insetLeft = "" ;
	public static void set_insetLeft(int value)
	{
		// The stored text uses the prefix "insetLeft_", so 24 becomes "insetLeft_24".
		_insetLeft = "insetLeft_" + value;
	}
	/**
	 * Returns an empty string until set_insetLeft has run.
	 */
	public static String get_insetLeft()
	{
		return _insetLeft;
	}

	static {
		// Runs when the class is first loaded, so any first use of DeviceTool registers the
		// battery receiver through MainActivity on the application.
		Initialize(MainActivity.Get());
	}

	/**
	 * getUUID passes an empty oaid here, so records it builds have an empty OAID.
	 */
	public static AllDeviceInfo getAllDeviceInfo(Context context,String oaid){
		AllDeviceInfo allDeviceInfo = new AllDeviceInfo();
		allDeviceInfo.setCid(getCID(context));
		allDeviceInfo.setImei(getIMEI(context));
		allDeviceInfo.setMac(getNewMac());
		allDeviceInfo.setAndroidid(getAndroidId(context));
		allDeviceInfo.setUUIDNoPer(getUUIDNoPer());
		allDeviceInfo.setOaid(oaid);
		return allDeviceInfo;
	}

	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = "";
		try {
			// getDeviceId can throw a SecurityException without phone-state permission; the catch
			// leaves szImei empty.
			szImei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null ID becomes "", so getUUID can call equals on it directly.
		if (szImei == null || szImei.equals("")) szImei = "";
		Log.d("DeviceTool：IMEI", szImei);
		return szImei;
	}


	public static String getUUID() {
		return getUUID(MainActivity.Get());
	}

	public static String getUUID(Activity activity){
		NirvanaSQLiteHelper nirvanaSQLiteHelper = new NirvanaSQLiteHelper(activity);

		// A null activity falls back to MainActivity.Get(); either way the base context is what
		// getAllDeviceInfo receives.
		Context context = activity == null ? MainActivity.Get():activity;
		context = ((Activity) context).getBaseContext();
		AllDeviceInfo allDeviceInfo = null;

		// An empty result means no record is stored yet, so only that call probes the device;
		// later calls parse the saved JSON instead.
		String allDevices = nirvanaSQLiteHelper.queryUUID();
		Gson gson = new Gson();
		if(!allDevices.equals("")){
			allDeviceInfo = gson.fromJson(allDevices,AllDeviceInfo.class);
			Log.i("DeviceTool：getDeviceID",allDeviceInfo.toString());
		}else{
			allDeviceInfo = getAllDeviceInfo(context,"");
			allDevices = gson.toJson(allDeviceInfo);
			nirvanaSQLiteHelper.saveDeviceID(allDevices);
			Log.i("DeviceTool：saveDeviceID",allDevices);
		}

		// The Android ID is stored but not consulted. In a record built by this call, the
		// getUUIDNoPer value is never empty, so the chain stops there at the latest. An all-empty
		// record yields "".
		String uuid = "";
		if(!allDeviceInfo.getImei().equals("")){
			uuid = allDeviceInfo.getImei();
		}else if(!allDeviceInfo.getOaid().equals("")){
			uuid = allDeviceInfo.getOaid();
		}else if(!allDeviceInfo.getUUIDNoPer().equals("")){
			uuid = allDeviceInfo.getUUIDNoPer();
		}else if(!allDeviceInfo.getMac().equals("")){
			uuid = allDeviceInfo.getMac();
		}else if(!allDeviceInfo.getCid().equals("")){
			uuid = allDeviceInfo.getCid();
		}

		Log.i("DeviceTool：getUUID",uuid);
		return uuid;
}

	/**
	 * Needs no permission and gives the same value on every device with the same five Build
	 * fields. Each hashCode is an int widened to long, so both 64-bit halves have their top 32
	 * bits all zero or all one. The string therefore starts with "00000000-" or "ffffffff-".
	 */
	private static String getUUIDNoPer(){
		String m_szDevIDShort = "LT";
		m_szDevIDShort += Build.BOARD;
		m_szDevIDShort += Build.BRAND;
		m_szDevIDShort += Build.DEVICE;
		m_szDevIDShort += Build.MANUFACTURER;
		m_szDevIDShort += Build.PRODUCT;
		UUID uuid = new UUID(m_szDevIDShort.hashCode(), "serial".hashCode());
		String uuidString = uuid.toString();
		Log.i("DeviceTool：无权限", uuidString);
		return uuidString;
	}

	private static String getNewMac() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only an interface named wlan0, in any case, is read; if there is none, the
				// method returns "".
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return null;
				}
				StringBuilder macAddress = new StringBuilder();
				for (byte b : macBytes) {
					// The Byte overload of %02X prints the unsigned value. Bytes 0x0A and 0xFF
					// build "0A:FF:", and the trailing colon is then removed, giving "0A:FF".
					macAddress.append(String.format("%02X:", b));
				}
				if (macAddress.length() != 0) {
					macAddress.deleteCharAt(macAddress.length() - 1);
				}
				return macAddress.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	/**
	 * Returns "0" unless both location permissions are granted and a cell location is available.
	 */
	@SuppressLint("MissingPermission")
	// 请求基站信息需要权限(获取基站id),开户时测试需申请权限获取
	private static String getCID(Context context) {
		int cid = 0;

		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			CellLocation cellLocation = telephonyManager.getCellLocation();

			if(cellLocation != null)
			{
				// Any phone type other than CDMA is handled as GSM.
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
				{
					cid = ((CdmaCellLocation)cellLocation).getBaseStationId();
				}
				else
				{
					cid = ((GsmCellLocation)cellLocation).getCid();
				}
			}
		}
		Log.i("DeviceTool：Cid","" + cid);
		return "" + cid;
	}

	/**
	 * 获取电池电量
	 */
	public static int getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * Registering on the application context ties the receiver to the application, not to this
	 * activity. Any exception is printed and dropped.
	 */
	public static void Initialize(Activity activity) {
		try {
			if (null == batteryReceiver) {
				batteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int level = intent.getIntExtra("level", -1);// 获得当前电量
						int scale = intent.getIntExtra("scale", -1);// 获得手机的最大电量
						// Missing extras default to -1, and then the last value is kept. Integer
						// division truncates: level 33 of scale 70 gives 3300 / 70 = 47.
						if (level >= 0 && scale > 0) {
							batteryLevel = (level * 100) / scale;// 百分比
						}
					}
				};

				activity.getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
