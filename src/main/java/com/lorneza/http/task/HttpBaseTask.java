package com.lorneza.http.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpBaseTask implements Runnable{

	public HttpBaseTask(String tag)
	{
	}
	
	@Override
	public void run() 
	{
	}
	
	/**
	 * Form-encodes a value for a query or a POST body; null goes out as the text "null".
	 */
	protected static String encodeParam(String value)
	{
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
