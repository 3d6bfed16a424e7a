/*
 * Wraps an org.json JSONObject so that reading a missing or JSON-null key returns a default (empty
 * string, 0, false or null) instead of throwing. One constructor parses a string and the other
 * takes an existing object. Each typed getter then checks isNull and has before delegating to the
 * matching JSONObject getter. A key whose value has the wrong type still raises JSONException from
 * that getter.
 */
package com.lorneza.login.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {

	private JSONObject mObject;
	
	public JSONObjectWrapper(String source) throws JSONException
	{
		// Any parse failure is reported to the caller as a JSONException.
		try {
			mObject = new JSONObject(source);
		} catch (Exception e) {
			throw new JSONException(e.getMessage());
		}
	}
	
	public JSONObjectWrapper(JSONObject object){
		// The reference is stored as given, so later changes made through the caller's object are
		// visible through this wrapper.
		mObject = object;
	}
	
	public JSONObjectWrapper getJsonObjectWrapper(String key) throws JSONException {
		// Returns null rather than an empty wrapper for a missing or null key, so callers must
		// check before chaining further reads.
		return (mObject.isNull(key) || !mObject.has(key)) ? null : new JSONObjectWrapper(mObject.getJSONObject(key));
	}
  
    public String getString(String key) throws JSONException {
        return (mObject.isNull(key) || !mObject.has(key)) ? "" : mObject.getString(key);
    }
  
    public int getInt(String key) throws JSONException {
        return (mObject.isNull(key) || !mObject.has(key)) ? 0 : mObject.getInt(key);
    }

    public double getDouble(String key) throws JSONException {
        return (mObject.isNull(key) || !mObject.has(key)) ? 0 : mObject.getDouble(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        return (mObject.isNull(key) || !mObject.has(key)) ? false : mObject.getBoolean(key);
    }
    
    public JSONArray getJsonArray(String key) throws JSONException {
        return (mObject.isNull(key) || !mObject.has(key)) ? null : mObject.getJSONArray(key);
    }
    
    public JSONObject getJsonObject(String key) throws JSONException{
        return (mObject.isNull(key) || !mObject.has(key)) ? null : mObject.getJSONObject(key);
    }
	
	public boolean has(String name){
		return mObject.has(name);
	}
	
	public Iterator<?> keys(){
		return mObject.keys();
	}
	
	public int length(){
		return mObject.length();
	}
}
