/*
 * Lazily created singleton that reads the device brand, line-1 phone number and carrier once in
 * its constructor, through the application context. The getters then serve those cached values,
 * which are never refreshed, so a SIM change during the process's life is not seen.
 */
package com.lorneza.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorneza.app.TopcallApplication;

public class PhoneInfo {
	public static final int ISP_UNKNOWN = 0;
    public static final int ISP_CTL = 1; // China Telecom
    public static final int ISP_CNC = 2; // China Unicom
    public static final int ISP_MOBILE = 3; // China Mobile
    public static final int ISP_EDU = 4;
    
	private static PhoneInfo sInstance = null;
	
	private int mBrand = PhoneHelper.PHONE_UNKNOWN;
	
	private String mPhoneNumber = null;
	private int mIsp = ISP_UNKNOWN; 
    	
	public static PhoneInfo getInstance() {
		if (sInstance==null) {
			synchronized (PhoneInfo.class) {
				if (sInstance==null) {
					sInstance = new PhoneInfo(TopcallApplication.context());
				}
			}
		}
		
		return sInstance;
	}
	
	private PhoneInfo(Context context) {
		mBrand = getBrandReal();
		getModelReal();
		mPhoneNumber = getPhoneNumberReal(context);
		mIsp = getIspReal(context);
	}
	
	public int getBrand() {
		return mBrand;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public int getIsp() {
	    return mIsp;
	}
	
    private String getPhoneNumberReal(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr == null) {
            return null;
        }
        
        String phone = null;
        phone = mgr.getLine1Number();
        // Same stripping as PhoneHelper.getPhoneNumber: only the first three characters are
        // removed.
        if (phone != null && phone.contains("+86")) {
            phone = phone.substring(3);
        }
        
        return phone;
    }
	
	/**
	 * Compares Build.MANUFACTURER without regard to case; any other maker maps to PHONE_UNKNOWN.
	 */
	private int getBrandReal() {
		String manu = android.os.Build.MANUFACTURER;
		if (manu.equalsIgnoreCase("HUAWEI")) {
			return PhoneHelper.PHONE_HUAWEI;
		} else if (manu.equalsIgnoreCase("xiaomi")) {
			return PhoneHelper.PHONE_XIAOMI;
		} else if (manu.equalsIgnoreCase("OPPO")) {
			return 7; // OPPO has no PhoneHelper constant
		} else if (manu.equalsIgnoreCase("SAMSUNG")) {
			return PhoneHelper.PHONE_SAMSUNG;
		}
		
		return PhoneHelper.PHONE_UNKNOWN;
	}
	
	private String getModelReal() {
	    String model = android.os.Build.MODEL;
		return model;
	}
	
    private int getIspReal(Context context) {
	    TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId(); // 获取卡的唯一标识 
		// Only the leading digits are compared: 46000 or 46002 gives ISP_MOBILE, 46001 gives
		// ISP_CNC and 46003 gives ISP_CTL. A null ID or any other prefix gives ISP_UNKNOWN, and
		// ISP_EDU is never returned.
		if (imsi!=null) {
			 if(imsi.startsWith("46000") || imsi.startsWith("46002")){
	                return ISP_MOBILE;
	            }else if(imsi.startsWith("46001")){
	                return ISP_CNC;
	            }else if(imsi.startsWith("46003")){
	                return ISP_CTL;
	            }
		}
		return ISP_UNKNOWN;
	}

}
