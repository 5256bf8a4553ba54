/*
 * Answers NetworkSensor queries from Android system services and the device's network interfaces.
 * The constructor looks up the connectivity and telephony managers once, and every later query
 * reads current state through them, so the results reflect the moment of each call.
 */
package com.tencent.qt.alg.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.common.log.TLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络相关抽象  
 */
public class SmartNetworkSensor implements NetworkSensor
{
		 
	//连接管理器
	private ConnectivityManager connectivityManager; 
	//电话管理器
	private TelephonyManager telephonyManager;
	
	public SmartNetworkSensor(Context context)
	{
		// Both managers are fetched here and never refreshed, so the context passed in must be
		// able to supply these system services.
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * 根据网络接口状态判断当前联网类型
	 *@return 联网类型
	 */
	@Override
	public String getNetworkType()
	{
		 String name = "None";
		 
		 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		 // Returns "None" both when there is no active network and when the active one is not
		 // fully CONNECTED, for example while it is still connecting.
		 if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
		 {
			 if (info.getType() == ConnectivityManager.TYPE_WIFI)
				 name = Network.TYPE_WIFI;
			 else
			 {
				 // A non-Wi-Fi connection starts with its type name, for example "MOBILE".
				 // Non-empty extra info from NetworkInfo then replaces that name, so a mobile link
				 // can report its access point name instead.
				 name = info.getTypeName();
				 if (name != null && !name.equalsIgnoreCase(Network.TYPE_WIFI))
				 {
					 String extra = info.getExtraInfo();
					 if (extra != null && !extra.equals(""))
						 name = extra;
				 }
			 }
		 }
		
		 return name;		 
	}
	
	
	
	/**
	 *@return 第一个非回环的本地地址
	 */
	@Override
	public InetAddress getLocalAddress()
	{
		try 
		{
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration != null && enumeration.hasMoreElements())
			{
				NetworkInterface networkInterface = enumeration.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses != null && inetAddresses.hasMoreElements())
				{
					InetAddress inetAddress = inetAddresses.nextElement();
					// Returns the first non-loopback address in the enumeration order of
					// interfaces and their addresses. That address may be IPv4 or IPv6. The method
					// returns null when nothing qualifies or when listing the interfaces throws.
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress;
					}
				}
			}
		}
		catch (SocketException e) 
		{
			TLog.printStackTrace(e);
		}

		return null;
	}

	
	//MCC+MNC
	public final static String CHINA_MOBILE_1 = "46000"; 
	/**
	 * 46000 and 46002 are both tested in the first branch of getOperatorName, so either prefix
	 * leads to the same result.
	 */
	public final static String CHINA_MOBILE_2 = "46002"; 
	public final static String CHINA_UNICOM_1 = "46001";
	public final static String CHINA_TELECOM_1 = "46003";
	
	/**
	 *@return 获得运营商名称 
	 */
	@Override
	public String getOperatorName()
	{
		// The result stays "Unknown" when the subscriber ID is null or starts with none of the
		// listed MCC+MNC prefixes; otherwise the first matching branch sets it.
		String ProvidersName = "Unknown";  
		String IMSI = telephonyManager.getSubscriberId();

		if(IMSI != null)
		
		{ 
		        if (IMSI.startsWith(CHINA_MOBILE_1) || IMSI.startsWith(CHINA_MOBILE_2)) 
		        {
		            ProvidersName = "";  
		        } 
		        else if (IMSI.startsWith(CHINA_UNICOM_1)) 
		        { 
		            ProvidersName = "";   // 中国联通 
		        } 
		        else if(IMSI.startsWith(CHINA_TELECOM_1))
		        { 
		            ProvidersName = "";   // 中国电信  
		        }         
		}
		
		return ProvidersName; 
	}
}
