/*
 * Wraps an org.json JSONObject so that absent or JSON-null keys return a default of empty string,
 * 0, false or null instead of throwing. A value that is present with the wrong type still throws
 * JSONException from the underlying getter, as for getInt on "abc".
 */
package com.lorneza.http.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {
	private JSONObject mObject;

	/**
	 * Any parse failure is rethrown as JSONException with the original exception kept as its
	 * cause, so callers catch one type.
	 */
	public JSONObjectWrapper(String json) throws JSONException {
		try {
			mObject = new JSONObject(json);
		} catch (Exception ex) {
			throw (JSONException) new JSONException(String.valueOf(ex.getMessage())).initCause(ex);
		}
	}

	/**
	 * The object is stored as given and must be non-null, because every accessor dereferences it.
	 */
	public JSONObjectWrapper(JSONObject object) {
		mObject = object;
	}

	/**
	 * Returns null, not an empty wrapper, when the key is absent or null, so callers must check
	 * before chaining.
	 */
	public JSONObjectWrapper getJsonObjectWrapper(String name)
			throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return new JSONObjectWrapper(mObject.getJSONObject(name));
		}
		return null;
	}

	public String getString(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getString(name);
		}
		return "";
	}

	public int getInt(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getInt(name);
		}
		return 0;
	}

	public long getLong(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getLong(name);
		}
		return 0;
	}

	public double getDouble(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getDouble(name);
		}
		return 0;
	}

	public boolean getBoolean(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getBoolean(name);
		}
		return false;
	}

	public JSONArray getJsonArray(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getJSONArray(name);
		}
		return null;
	}

	public JSONObject getJsonObject(String name) throws JSONException {
		if ((!mObject.isNull(name)) && mObject.has(name)) {
			return mObject.getJSONObject(name);
		}
		return null;
	}

	public boolean has(String name) {
		return mObject.has(name);
	}

	public Iterator<String> keys() {
		return mObject.keys();
	}
	
	public int length() {
		return mObject.length();
	}
}
