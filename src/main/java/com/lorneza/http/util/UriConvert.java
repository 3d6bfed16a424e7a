/*
 * URL-encodes and decodes text as UTF-8 in form style, so a space becomes + and back again; either
 * method returns null instead of throwing on failure, including on null input.
 */
package com.lorneza.http.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UriConvert {
	public static String chineseToUtf8String(String chinese) {
		String result = null;
		try {
			result = URLEncoder.encode(chinese, "utf-8");
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String utf8ToChinese(String value){
		
		String chinese = null; 
		try{
			chinese = URLDecoder.decode(value, "utf-8");
		}catch(Exception e){
		}
		
		return chinese;
	}
}
