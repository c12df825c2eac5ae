/*
 * Reports the device's connectivity state through system services. getNetType reads the active
 * network from ConnectivityManager. For mobile data it also reads the radio type from
 * TelephonyManager, and it maps the result to one of the integer constants declared here. The
 * other methods are single checks built on the same services or on LocationManager: network
 * available, telephony known, Wi-Fi enabled or connected, and GPS enabled or toggled.
 */
package com.quavetor.android.androidlibrary.utility;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 检查当前网络信息
 * */
public class AndroidNetworkUtility {
	// 没有连接
	public static final int UNCONNECTED = -1;
	// 是否wifi
	public static final int TYPE_WIFI = 0;
	// 是否是3g网络
	public static final int TYPE_3G = 2;
	// 是否是2g网络
	public static final int TYPE_2G = 1;
	// 未知的手机网络
	public static final int TYPE_UNKNOWN = 3;

	/**
	 *
	 * @param context
	 * @return -1 未连接,0 wifi,2 3G,1 2G,3 未知
	 */
	public static int getNetType(Context context) {
		// The connectivity manager is used without a null check, so the context must supply this
		// service.
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager teleMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		int netType;
		if (mNetworkInfo == null) {
			// 没有网络
			return UNCONNECTED;
		}
		// Only Wi-Fi and mobile are classified. Any other active type, such as Ethernet, falls to
		// the last branch and is reported as UNCONNECTED.
		int nType = mNetworkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			// Only the listed 2G/3G radio types are named. Any other mobile type, for example LTE,
			// reaches default and is reported as TYPE_2G. Only NETWORK_TYPE_UNKNOWN gives
			// TYPE_UNKNOWN.
			switch (teleMgr.getNetworkType()) {
				// 联通2g
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = TYPE_2G;
					break;
				// 移动2g
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = TYPE_2G;
					break;
				// 联通3g WCDMA
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = TYPE_3G;
					break;
				// 联通3g HSDPA
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					netType = TYPE_3G;
					break;
				// 3g HSUPA
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					netType = TYPE_3G;
					break;
				// 3g HSPA
				case TelephonyManager.NETWORK_TYPE_HSPA:
					netType = TYPE_3G;
					break;
				// 电信2g
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType = TYPE_2G;
					break;
				// 电信3g
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					netType = TYPE_3G;
					break;
				// 电信3g
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netType = TYPE_3G;
					break;
				// Its position does not matter: NETWORK_TYPE_UNKNOWN below still matches by value
				// and gives TYPE_UNKNOWN.
				default:
					netType = TYPE_2G;
					break;
				// 未知
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					netType = TYPE_UNKNOWN;
					break;
			}

		} else {
			// 未连接
			netType = UNCONNECTED;
		}
		return netType;
	}

	public static boolean isNetworkAvailable(Context context) {
		// TYPE_UNKNOWN counts as available, because only -1 is treated as no connection.
		return getNetType(context) != UNCONNECTED;
	}

	public static boolean isTelephonyEnabled(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This checks only that the radio reports a known network type. A null manager, or a type
		// of UNKNOWN, gives false.
		if(tm != null && tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN){
			return true;
		}else {
			return false;
		}

	}

	public static boolean isWIFIEnabled(Context context){
		WifiManager wifiManager = (WifiManager)
				context.getSystemService(Context.WIFI_SERVICE);
		// This tells whether the Wi-Fi radio is switched on, not whether it is connected.
		// isWifiActive answers the connection question.
		return wifiManager.isWifiEnabled();
	}
	public static boolean isWifiActive(Context context) {
		boolean ret = false;
		ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgrConn != null) {
			NetworkInfo[] info = mgrConn.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// The loop matches networks by the type name "WIFI" and stops at the first one
					// that is connected. If none matches, or there is no manager or no list, the
					// result is false.
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	public static boolean isGPSEnabled(Context context){
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean setGPSEnabled(Context context,boolean enabled){
		try{
			// Any exception from the settings write makes the method return false at once.
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
					LocationManager.GPS_PROVIDER, enabled);
		}catch (Exception e){
			return false;
		}
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// After a write that did not throw, the result is the provider state read back. So false
		// can also mean the write had no effect.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
