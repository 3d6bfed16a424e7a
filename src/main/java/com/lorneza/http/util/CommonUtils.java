/*
 * Static string helpers that turn null into empty, loosely check a mobile number, test for digits
 * only and strip whitespace.
 */
package com.lorneza.http.util;

public class CommonUtils {
	
	public static String convertEmptyIfNull(String src) {
		if (src == null) {
			src = "";
		}
		return src;
	}
	
	public static boolean isValidMobilePhone(String str){
		boolean ret = false;		
		// Checks only length 11 and a leading 1, not that the rest are digits; null input throws.
		if(str.length() == 11 && str.startsWith("1")){
			ret = true;
		}
		return ret;		
	}
	
	public static boolean isAbsoluteNumber(String str){  
		boolean matche = str.matches("[0-9]+");  
		return matche;  
	} 
	
	public static String trimSpace(String srcStr){
		String dstStr = srcStr.replaceAll("\\s*", ""); 
		return dstStr;
	}
}
