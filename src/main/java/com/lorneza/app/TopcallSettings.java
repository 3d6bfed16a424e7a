/*
 * Keeps per-user app settings as strings in a static in-memory map, with a few identity values
 * held directly in the default SharedPreferences. Most typed getters first check that a nonzero
 * uid is stored. They then read the key's string from the map and parse it, and fall back to the
 * SharedPreferences entry under the same key when the map has none. Most typed setters, after the
 * same uid check, turn the value into a string, put it in the map through setValue and post a
 * DBAddSettingTask to DBService for the database write. So the map answers reads at once while
 * persistence happens later on the database service.
 */
package com.lorneza.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddSettingTask;
import com.lorneza.protobase.ProtoLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached through getInstance; the cache map is static, so any instance would read and write the
 * same values.
 */
public class TopcallSettings {

	/*
	 * sharepreferences: default_shared_prefs.
	 */

	// user identity info...

	public static final String SETTING_LAST_UID = "last_uid";

	/**
	 * Held as an int in the default SharedPreferences, never in the cache; isLogined treats 0
	 * under this key as logged out, which gates most accessors below.
	 */
	public static final String SETTING_UID = "uid";

	/**
	 * Kept only in SharedPreferences by getPassport and setPassport, which skip the login check
	 * and so work before a uid exists.
	 */
	public static final String SETTING_PASSPORT = "passport";

	/**
	 * Read from the cache first and SharedPreferences second, but written only to the cache and
	 * the database task.
	 */
	public static final String SETTING_PASSWORD = "password";

	public static final String SETTING_ISP = "isp";

	public static final String SETTING_LOGINSEQ = "login_seq";

	// control settings

	public static final String SETTING_FLTMENU_POSITION = "fltmenu_pos";
	
	public static final String SETTING_DB_UID = "dbUid";
	
	public static final String SETTING_LATEST_BULLETIN_ID = "latestBulletinId";
	
	public static final String SETTING_LBS_ENABLE = "lbs_enable";
	
	public static final String SETTING_CALL_RING = "callRing";
	
	public static final String SETTING_LBS_STAMP = "lbs_stamp";
	
	public static final String SETTING_ALLOW_AUTO_ADD_BUDDY = "allowAAB";
	
	public static final String SETTING_LAST_PUSH_TIME = "lastPush_time";
	
	public static final String SETTING_UPDATE_STAMP = "update_stamp";
	
	public static final String SETTING_PROMPT_BIND_MOBILE = "bind_mobile";

	public static final String SETTING_PROMPT_NICK_CHECK = "nick_check";
	
	public static final String SETTING_LAST_ACTIVE_STAMP = "last_active_stamp";

	/**
	 * Its accessors read only the cache, with no SharedPreferences fallback, so the getter gives 0
	 * until the database values are loaded or the setter runs.
	 */
	private static final String SETTING_LAST_CLEANUP_IMAGE_STAMP = "last_clean_up_image_stamp";
	
	public static final String SETTING_CALL_VOLUME = "call_volume";

	/**
	 * getTopcallSpeakerState and setTopcallSpeakerState use this key.
	 */
	public static final String SETTING_TOPCALL_SPEAKER = "isMicOn";

	public static final String SETTING_GCALL_SPEAKER_ON = "gcall_speaker_on";

	/**
	 * getSystemSpeakerState and setSystemSpeakerState use this key; it is separate from the one
	 * above, so the two states are saved independently.
	 */
	public static final String SETTING_SYSTEM_SPEAKER = "isSpeakerOn";

	public static final String SETTING_CALL_VIBRATE = "call_vibrate";

	public static final String SETTING_AVERAGE_VOICE_ENERGY = "voice_energy";

	private static final String SETTING_CURRENT_VOICEMAIL_GID = "voicemail_from_gid";
	
	/**
	 * Like the cleanup-image key, read from the cache only, with no SharedPreferences fallback.
	 */
	private static final String SETTING_CITY_ID_OF_PUB_GROUP = "city_id_of_public_group";

	/**
	 * Also read from the cache only; getCityIdOfCityUser returns 0 while the cache lacks it.
	 */
	private static final String SETTING_CITY_ID_OF_CITY_USER = "city_id_of_city_user";
	
	private static final String SETTING_OPEN_APP_STAMP = "open_app_stamp";
	
	private static final String SETTING_NEW_MSG_STAMP = "new_msg_stamp";
	
	public static final String SETTING_VOICE_RECOGNIZE = "voicerec";
	
	private static final String SETTING_CURRENT_VOICEMAIL_UID = "voicemail_from_uid";
	
	private static final String SETTING_SHOW_CONTACTS = "show_contacts";
	
	private static final String SETTING_AUDIO_RATE = "audio_rate";
	
	private static final String SETTING_AUDIO_TEMPO = "audio_tempo";
	
	private static final String SETTING_AUDIO_PITCH = "audio_pitch";
	
	private static final String SETTING_SOFT_INPUT_HEIGHT = "soft_input_height";
	
	private static final String SETTING_SEARCH_GROUP_STAMP = "last_group_search_ts";
	
	private static final String SETTING_LAST_SEARCH_LOT = "last_search_lot";
	
	private static final String SETTING_LAST_SEARCH_LAT = "last_search_lat";
	
	private static final String SETTING_CHECKIN_STAMP = "checkin_stamp";
	
	public static final String SETTING_CLEANUP_STAMP = "cleanup_stamp";
	
	private static final String SETTING_IS_NEW_USER = "is_new_user";
	
	public static final String SETTING_MERGE_OUTLOG = "merge_out_log";
	
	public static final String SETTING_BULLENTIN_TIME = "bullentin_time";
	
	public static final String SETTING_FIRST_PUSH ="isFirstPush";
	
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile TopcallSettings sInstance = null;

	/**
	 * Static map from setting key to the value's text form, for example "call_volume" to "7"; it
	 * is a plain HashMap, so it has no locking of its own.
	 */
	private static HashMap<String, String> mValues = new HashMap<String, String>();

	public static TopcallSettings getInstance() {
		// The unlocked check skips synchronization once the instance exists, which is the common
		// path.
		if (sInstance == null) {
			synchronized (TopcallSettings.class) {
				// Checked again under the lock so two threads that both saw null cannot each
				// create an instance.
				if (sInstance == null) {
					ProtoLog
							.log("TopcallSettings.getInstance, init.");
					sInstance = new TopcallSettings();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Merges into the cache without clearing it: a value set while the database opens stays.
	 * clearSetting empties the cache when the user's database is released. A ConcurrentHashMap
	 * cannot hold null keys or values, so this never adds a null entry.
	 */
	public void loadingSetting(ConcurrentHashMap<String, String> values) {
		mValues.putAll(values);
	}

	/**
	 * Empties the cache when the user's database is released, so the next user does not read
	 * the previous user's values.
	 */
	public void clearSetting() {
		mValues.clear();
	}

	/**
	 * Returns the cached string, or null for a null key or an absent key; callers read null as
	 * "not cached" and then try SharedPreferences.
	 */
	public String getValue(String key) {
		String result = null;
		if (key == null) {
			ProtoLog.error("TopcallSetting.getValue,key==null");
			return result;
		}

		// setValue and loadingSetting never store null, so a null result here always means the key
		// is absent.
		if (mValues.containsKey(key)) {
			result = mValues.get(key);
		}
		return result;
	}

	/**
	 * A null key or value is logged and dropped, so the old cached value stays; the typed setters
	 * still go on to post their database task.
	 */
	public void setValue(String key, String value) {
		if (key == null || value == null) {
			ProtoLog
					.error("TopcallSetting.setValue,key==null || value ==null");
			return;
		}

		// An equal cached value skips the put; the calling setter posts its database task whether
		// or not this returned early.
		if (mValues.containsKey(key)) {
			if (mValues.get(key).equals(value)) {
				return;
			}
		}

		mValues.put(key, value);

	}

	/**
	 * Reads SharedPreferences on every call rather than the cache; returns 0 when no uid was ever
	 * saved, which isLogined takes as logged out.
	 */
	public int getUid() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());

		int uid = mPrefs.getInt(SETTING_UID, 0);

		return uid;
	}

	/**
	 * commit writes to disk before returning; storing 0 here turns off every login-gated getter
	 * and setter.
	 */
	public void setUid(int uid) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());
		mPrefs.edit().putInt(SETTING_UID, uid).commit();

	}

	/**
	 * Worked case: cache holds "12345" so the result is 12345; with no cache entry the
	 * SharedPreferences int is used, default 0; a non-numeric cached string would make parseInt
	 * throw NumberFormatException.
	 */
	public int getLastUid() {
		int uid = 0;

		if (!isLogined()) {

			return 0;
		}

		String key = SETTING_LAST_UID;

		String str = getValue(key);

		if (str != null) {

			uid = Integer.parseInt(str);
		} else {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());

			uid = mPrefs.getInt(SETTING_LAST_UID, 0);
		}
		return uid;
	}

	/**
	 * The cache is updated before the database task is posted so an immediate getLastUid sees the
	 * new value even before the queued write runs; the other setters follow the same order.
	 */
	public void setLastUid(int uid) {

		if (!isLogined()) {

			return;
		}

		String key = SETTING_LAST_UID;
		String value = Integer.toString(uid);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);	
	}

	/**
	 * Returns null when no passport was ever saved.
	 */
	public String getPassport() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());

		String passport = mPrefs.getString(SETTING_PASSPORT, null);

		return passport;
	}

	/**
	 * Android's putString with a null value removes the key, so passing null clears the stored
	 * passport.
	 */
	public void setPassport(String passport) {

		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());
		mPrefs.edit().putString(SETTING_PASSPORT, passport).commit();

	}

	/**
	 * Returns null when logged out or when neither the cache nor SharedPreferences has a password.
	 */
	public String getPassword() {

		if (!isLogined()) {

			return null;
		}

		String key = SETTING_PASSWORD;
		String password = getValue(key);

		if (password == null) {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());

			password = mPrefs.getString(SETTING_PASSWORD, null);

		}

		return password;
	}

	/**
	 * A null pwd is dropped by setValue, so the cached password keeps its old value.
	 */
	public void setPassword(String pwd) {

		if (!isLogined()) {

			return;
		}

		String key = SETTING_PASSWORD;
		String value = pwd;
		setValue(key, value);

		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		

	}

	/**
	 * Stored only in SharedPreferences, yet unlike getUid it returns 0 when logged out.
	 */
	public int getIsp() {

		if (!isLogined()) {

			return 0;
		}
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());

		int isp = mPrefs.getInt(SETTING_ISP, 0);

		return isp;
	}

	/**
	 * Does nothing when logged out, so the ISP must be set after the uid.
	 */
	public void setIsp(int isp) {

		if (!isLogined()) {

			return;
		}
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(TopcallApplication.context());
		mPrefs.edit().putInt(SETTING_ISP, isp).commit();

	}

	/**
	 * Same cache-then-SharedPreferences lookup as getLastUid, defaulting to 0.
	 */
	public int getLoginSeq() {
		int result = 0;

		if (!isLogined()) {

			return 0;
		}

		String key = SETTING_LOGINSEQ;

		String str = getValue(key);

		if (str != null) {

			result = Integer.parseInt(str);
		} else {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());

			result = mPrefs.getInt(SETTING_LOGINSEQ, 0);
		}
		return result;
	}

	/**
	 * Stored as a decimal string, for example 3 becomes "3", and parsed back by getLoginSeq.
	 */
	public void setLoginSeq(int seq) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_LOGINSEQ;
		String value = Integer.toString(seq);
		setValue(key, value);
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);	
	}

	/**
	 * Value is milliseconds since the epoch as written by setCleanupStamp; 0 means no cleanup has
	 * been recorded or the user is logged out.
	 */
	public long getCleanupStamp() {
		long ts = 0;
		if (!isLogined()) {

			return 0;
		}

		String key = SETTING_CLEANUP_STAMP;

		String str = getValue(key);

		if (str != null) {

			ts = Long.parseLong(str);
		} else {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());

			ts = mPrefs.getLong(SETTING_CLEANUP_STAMP, 0);
		}
		return ts;
	}

	/**
	 * Takes no argument: it stamps the current wall-clock time, for example 1700000000000 becomes
	 * the string "1700000000000".
	 */
	public void setCleanupStamp() {
		if (!isLogined()) {
			return;
		}
		
		long ts = System.currentTimeMillis();
		String key = SETTING_CLEANUP_STAMP;
		String value = Long.toString(ts);
		
		setValue(key, value);
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);	
	}		
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; any other cached text
	 * reads as false.
	 */
	public boolean getGCallSpeakerOn() {
		boolean result = false;
		if (!isLogined()) {

			return false;
		}

		String key = SETTING_GCALL_SPEAKER_ON;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_GCALL_SPEAKER_ON, false);
		}

		return result;

	}

	/**
	 * Boolean.toString writes "true" or "false", which the getter parses back.
	 */
	public void setGCallSpeakerOn(boolean speaker) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_GCALL_SPEAKER_ON;
		String value = Boolean.toString(speaker);
		setValue(key,value);
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns "" rather than null both when logged out and when nothing is stored.
	 */
	public String getVoiceRec() {
		String rec ="";
				
		if (!isLogined()) {
			return rec;
		}
		
		String key = SETTING_VOICE_RECOGNIZE;
		String str = getValue(key);
		if(str != null) {
			rec =str;
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			rec = mPrefs.getString(SETTING_VOICE_RECOGNIZE, "");
		}
		
		return rec;
	}
	
	/**
	 * A null rec is dropped by setValue, so the cached value stays.
	 */
	public void setVoiceRec(String rec) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_VOICE_RECOGNIZE;
		String value = rec;
		setValue(key, value);
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}

	/**
	 * Same cache-then-database write path as the other boolean setters.
	 */
	public void setSystemSpeakerState(boolean speakerOn) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_SYSTEM_SPEAKER;
		String value = Boolean.toString(speakerOn);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}

	/**
	 * Defaults to false when logged out or unset.
	 */
	public boolean getSystemSpeakerState() {
		boolean result = false;
		if (!isLogined()) {

			return false;
		}

		String key = SETTING_SYSTEM_SPEAKER;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_SYSTEM_SPEAKER, false);
		}

		return result;
	}

	/**
	 * Stores the flag under the same key that getTopcallSpeakerState reads.
	 */
	public void setTopcallSpeakerState(boolean speakerOn) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_TOPCALL_SPEAKER;
		String value = Boolean.toString(speakerOn);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);					
	}

	/**
	 * Defaults to false when logged out or unset.
	 */
	public boolean getTopcallSpeakerState() {
		boolean result = false;
		if (!isLogined()) {

			return false;
		}

		String key = SETTING_TOPCALL_SPEAKER;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_TOPCALL_SPEAKER, false);
		}

		return result;
	}

	/**
	 * For example, 7 is stored as "7" and getCallVolume parses it back to 7.
	 */
	public void setCallVolumn(int volumn) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_CALL_VOLUME;
		String value = Integer.toString(volumn);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}

	/**
	 * Defaults to 0 when logged out or unset; a non-numeric cached value would throw from
	 * parseInt.
	 */
	public int getCallVolume() {
		int volumn = 0;
		if (!isLogined()) {

			return 0;
		}

		String key = SETTING_CALL_VOLUME;
		String str = getValue(key);

		if (str != null) {
			volumn = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			volumn = mPrefs.getInt(SETTING_CALL_VOLUME, 0);
		}

		return volumn;
	}

	/**
	 * Writes "true" or "false" for getPromptBindMobile to read back.
	 */
	public void setPromptBindMobile(boolean bind) {
		if (!isLogined()) {

			return;
		}

		String key = SETTING_PROMPT_BIND_MOBILE;
		String value = Boolean.toString(bind);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}

	/**
	 * Defaults to true, even when logged out, so a caller sees false only after false was saved.
	 */
	public boolean getPromptBindMobile() {
		boolean result = true;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_PROMPT_BIND_MOBILE;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_PROMPT_BIND_MOBILE, true);
		}

		return result;
	}

	/**
	 * The parameter is named bind but is saved under the nick-check key.
	 */
	public void setPromptNickSetting(boolean bind) {
		if (!isLogined()) {
			return;
		}

		String key = SETTING_PROMPT_NICK_CHECK;
		String value = Boolean.toString(bind);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}

	/**
	 * Defaults to true when logged out or unset, like getPromptBindMobile.
	 */
	public boolean getPromptNickSetting() {
		boolean result = true;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_PROMPT_NICK_CHECK;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_PROMPT_NICK_CHECK, true);
		}

		return result;

	}

	/**
	 * Stamps the current time in milliseconds since the epoch, so the value only rises with the
	 * wall clock.
	 */
	public void setLastActiveStamp() {
		if (!isLogined()) {

			return;
		}

		long time = System.currentTimeMillis();
		String key = SETTING_LAST_ACTIVE_STAMP;	
		String value = Long.toString(time);
		setValue(key,	value);		
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
	}

	/**
	 * Returns 0 when logged out or when no activity stamp exists in either store.
	 */
	public long getLastActiveStamp() {
		long result = 0;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_LAST_ACTIVE_STAMP;
		String str = getValue(key);

		if (str != null) {
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(SETTING_LAST_ACTIVE_STAMP, 0);
		}

		return result;
	}

	/**
	 * Writes the flag through the cache and the database task.
	 */
	public void setCallVibrate(boolean vibrate) {
		if (!isLogined()) {
			return;
		}
		String key = SETTING_CALL_VIBRATE;
		String value = Boolean.toString(vibrate);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}

	/**
	 * Defaults to true, so vibration reads as on until false is saved.
	 */
	public boolean getCallVibrate() {
		boolean result = true;
		if (!isLogined()) {

			return result;
		}

		String key = SETTING_CALL_VIBRATE;
		String str = getValue(key);

		if (str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(SETTING_CALL_VIBRATE, true);
		}

		return result;
	}

	/**
	 * Same lookup pattern with a long value, defaulting to 0.
	 */
	public long getLastBulletinTime() {
		long result = 0;
		if (!isLogined()) {
			return result;
		}
		
		String key = SETTING_BULLENTIN_TIME;
		String str = getValue(key);
	
		if(str != null) {
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		
		return result;
	}
	
	/**
	 * The caller supplies the stamp; nothing here checks that it is newer than the stored one.
	 */
	public void setLastBulletinTime(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_BULLENTIN_TIME;
		String value = Long.toString(stamp);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}
			

	/**
	 * Default position is 2 both when logged out and when unset; a stored value replaces it as is,
	 * with no range check.
	 */
	public int getFltMenuPos() {
			
		int result = 2;
		if (!isLogined()) {
			return result;
		}
		String key = SETTING_FLTMENU_POSITION;
		String str = getValue(key);
	
		if(str != null) {
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 2);
		}		
		
		return result;
	}
	
	/**
	 * Any int is accepted and stored as its decimal string.
	 */
	public void setFltMenuPos(int pos) {
		
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_FLTMENU_POSITION;
		String value = Integer.toString(pos);
		setValue(key,value);

		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}

	/**
	 * Writes "true" or "false" through the cache and the database task.
	 */
	public void setLbsEnable(boolean lbs) {
		
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LBS_ENABLE;
		String value = Boolean.toString(lbs);
		setValue(key,value);

		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
		
	}
	
	/**
	 * Defaults to false when logged out or unset.
	 */
	public boolean getLbsEnable() {
		
		boolean result = false;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LBS_ENABLE;
		String str = getValue(key);
		
		if(str!=null) {
			result = Boolean.parseBoolean(str);
		}else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result =mPrefs.getBoolean(key, false);
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setLbsStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LBS_STAMP;
		String value = Long.toString(stamp);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getLbsStamp() {
		long result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LBS_STAMP;
		String str = getValue(key);
		if(str!=null) {
			result = Long.parseLong(str);
		}else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		
		return result;
	}

	/**
	 * The int type is stored unchanged as text; this code does not check which values are allowed.
	 */
	public void setAutoAddBuddy(int type) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_ALLOW_AUTO_ADD_BUDDY;
		String value = Integer.toString(type);
		setValue(key, value);

		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}
	
	/**
	 * Defaults to 1 when logged out or unset.
	 */
	public int getAutoAddBuddy() {
		int result = 1;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_ALLOW_AUTO_ADD_BUDDY;
		String str = getValue(key);
		if(str!=null) {
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 1);
		}
		
		return result;
	}
	
	/**
	 * A null file is dropped by setValue, so the previous ring value stays cached.
	 */
	public void setCallRing(String file) {
		if(!isLogined()){
			return;
		}
		
		String key = SETTING_CALL_RING;
		String value = file;
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
		
	}
	
	/**
	 * Returns "" when logged out or when no ring is stored.
	 */
	public String getCallRing() {
		String result = "";
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_CALL_RING;
		String str = getValue(key);
		if (str != null) {
			result = str;
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());

			String ringPath = mPrefs.getString(key, "");
			result = ringPath;
		}

		return result;
	}

	/**
	 * Stores the caller's id as a decimal string.
	 */
	public void setLatestBulletinId(int id) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LATEST_BULLETIN_ID;
		String value = Integer.toString(id);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getLatestBulletinId() {
		int result = 0;
		if(!isLogined()) {
			return result;
		}
			
		String key = SETTING_LATEST_BULLETIN_ID;	
		String str = getValue(key);
		if(str!=null) {
			result = Integer.parseInt(str);
		}else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}
				
		return result;
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getUpdateStamp() {
			
		long result =0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_UPDATE_STAMP;
		String str = getValue(key);
		if(str!=null) {
			result = Long.parseLong(str);
		}else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
			
		}
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setUpdateStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_UPDATE_STAMP;
		String value = Long.toString(stamp);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}

	/**
	 * Defaults to true, so a caller sees "first push" until false is saved.
	 */
	public boolean getIsFirstPush() {
		boolean result = true;
		
		if(!isLogined())
		{
			return result;
		}
		
		String key = SETTING_FIRST_PUSH;
		String str = getValue(key);
		
		if(str != null) {
			result = Boolean.parseBoolean(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(key, true);
		}
		
		return result;
	}
	
	/**
	 * Writes "true" or "false" through the cache and the database task.
	 */
	public void setIsFirstPush(boolean isFirstPush) {
		if(!isLogined()) {
			return;
		}		
			
		String key = SETTING_FIRST_PUSH;
		String value = Boolean.toString(isFirstPush);
		setValue(key, value);
				
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);
		
	}		
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getLastPushTime(){
		long result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LAST_PUSH_TIME;
		String str = getValue(key);
		if(str != null){
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's time as a decimal string.
	 */
	public void setLastPushTime(long time) {
		if(!isLogined()) {
			return;		
		}
			
		String key = SETTING_LAST_PUSH_TIME;
		String value = Long.toString(time);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getVoiceEnergy() {
		int result = 0;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_AVERAGE_VOICE_ENERGY;
		String str = getValue(key);

		if (str != null) {
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}

		return result;
	}

	/**
	 * Stores the caller's value as a decimal string.
	 */
	public void setVoiceEnergy(int energy) {
		if (!isLogined()) {
			return;
		}

		String key = SETTING_AVERAGE_VOICE_ENERGY;
		String value = Integer.toString(energy);
		setValue(key, value);
		
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);
	}

	/**
	 * Held as a long, while the matching voicemail uid below is an int.
	 */
	public long getCurrentVoiceMailFromGid() {
		long result = 0;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_CURRENT_VOICEMAIL_GID;
		String str = getValue(key);

		if (str != null) {
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}

		return result;
	}

	/**
	 * For example, gid 9000000000 is stored as "9000000000", beyond int range, which is why the
	 * long form is used here.
	 */
	public void setCurrentVoiceMailFromGid(long gid) {
		if (!isLogined()) {
			return;
		}

		String key = SETTING_CURRENT_VOICEMAIL_GID;
		String value = Long.toString(gid);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);
	}

	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getCurrentVoiceMailFromUid() {
		int result = 0;
		if (!isLogined()) {
			return result;
		}

		String key = SETTING_CURRENT_VOICEMAIL_UID;
		String str = getValue(key);

		if (str != null) {
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}

		return result;
	}

	/**
	 * Stores the caller's uid as a decimal string.
	 */
	public void setCurrentVoiceMailFromUid(int uid) {
		if (!isLogined()) {
			return;
		}

		String key = SETTING_CURRENT_VOICEMAIL_UID;
		String value = Integer.toString(uid);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);
	}
	
	/**
	 * The branches are ordered the other way from the other getters but follow the same rule; the
	 * default is true.
	 */
	public boolean getShowContacts() {
		boolean result = true;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_SHOW_CONTACTS;
		String str = getValue(key);
		
		if(str == null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getBoolean(key, true);
		}else {
			result = Boolean.parseBoolean(str);
		}
		
		return result;
	}
	
	/**
	 * Writes "true" or "false" through the cache and the database task.
	 */
	public void setShowContacts(boolean showContacts) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_SHOW_CONTACTS;
		String value = Boolean.toString(showContacts);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getAudioRate() {
		int result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_AUDIO_RATE;
		String str = getValue(key);
		
		if(str!=null) {
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);			
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's rate as a decimal string.
	 */
	public void setAudioRate(int rate) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_AUDIO_RATE;
		String value = Integer.toString(rate);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getAudioTempo() {
		int result =0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_AUDIO_TEMPO;
		String str = getValue(key);
		
		if(str!=null){
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}
		return result;
	}
	
	/**
	 * The parameter is named rate but is saved under the tempo key.
	 */
	public void setAudioTempo(int rate) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_AUDIO_TEMPO;
		String value = Integer.toString(rate);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
		
	/**
	 * Returns 0 when logged out or unset.
	 */
	public int getAudioPitch() {
		int result =0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_AUDIO_PITCH;
		String str = getValue(key);
		
		if(str!=null){
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}
		return result;
	}
	
	/**
	 * The parameter is named rate but is saved under the pitch key.
	 */
	public void setAudioPitch(int rate) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_AUDIO_PITCH;
		String value = Integer.toString(rate);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0 when logged out or unset, so callers get 0 until a height was saved.
	 */
	public int getSoftInputHeight() {
		int result =0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_SOFT_INPUT_HEIGHT;
		String str = getValue(key);
		
		if(str!=null){
			result = Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}
		return result;
	}
	
	/**
	 * Stores the caller's height as a decimal string.
	 */
	public void setSoftInputHeight(int height) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_SOFT_INPUT_HEIGHT;
		String value = Integer.toString(height);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getLastSeachGroupTs() {
		long result =0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_SEARCH_GROUP_STAMP;
		String str = getValue(key);
		
		if(str!=null) {
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setLastSeachGroupTs(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_SEARCH_GROUP_STAMP;
		String value = Long.toString(stamp);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
	}
	
	/**
	 * Float.toString and Float.parseFloat round-trip the same float, for example 121.5f becomes
	 * "121.5" and reads back as 121.5f.
	 */
	public float getLastSeachGroupLot() {
		float result = 0.0f;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LAST_SEARCH_LOT;
		String str = getValue(key);
		
		if(str!=null) {
			result = Float.parseFloat(str);
		} else {
			SharedPreferences mPrefs =PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getFloat(key, 0.0f);
		}
		
		return result;
	}
	
	/**
	 * Stores the float's text form, which getLastSeachGroupLot parses back.
	 */
	public void setLastSeachGroupLot(float lot) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LAST_SEARCH_LOT;
		String value = Float.toString(lot);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Returns 0.0f when logged out or unset.
	 */
	public float getLastSeachGroupLat(){
		float result = 0.0f;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LAST_SEARCH_LAT;
		String str = getValue(key);
		
		if(str!=null){
			result = Float.parseFloat(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getFloat(key, 0.0f);
		}
		
		return result;
	}
	
	/**
	 * Stores the float's text form, which getLastSeachGroupLat parses back.
	 */
	public void setLastSeachGroupLat(float lat) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LAST_SEARCH_LAT;
		String value = Float.toString(lat);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);		
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getCheckinStamp() {
		long result = 0;
		if(!isLogined()) {
			return result;
		}
		String key = SETTING_CHECKIN_STAMP;
		String str = getValue(key);
		
		if(str!=null){
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		return result;
		
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setCheckinStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_CHECKIN_STAMP;
		String value = Long.toString(stamp);
		setValue(key,	value);	
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);					
	}
	
	/**
	 * Held as an int rather than a boolean; returns 0 when logged out or unset.
	 */
	public int getIsNewUser() {
		int result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_IS_NEW_USER;
		String str = getValue(key);
		if(str!=null) {
			result =Integer.parseInt(str);
		} else {
			SharedPreferences mPrefs =PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getInt(key, 0);
		}
		return result;
		
		
	}
	
	/**
	 * Stores the caller's int as a decimal string.
	 */
	public void setIsNewUser(int isNew) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_IS_NEW_USER;
		String value = Integer.toString(isNew);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
	}

	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getOpenAppStamp() {
		long result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_OPEN_APP_STAMP;
		String str = getValue(key);
		
		if(str!=null) {
			result = Long.parseLong(str);
		}else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setOpenAppStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_OPEN_APP_STAMP;
		String value = Long.toString(stamp);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
	}
	
	/**
	 * Returns 0 when logged out or unset.
	 */
	public long getNewMsgStamp() {
		long result = 0l;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_NEW_MSG_STAMP;
		String str = getValue(key);
		
		if(str!=null) {
			result = Long.parseLong(str);
		} else {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TopcallApplication.context());
			result = mPrefs.getLong(key, 0);
		}
		
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setNewMsgStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_NEW_MSG_STAMP;
		String value = Long.toString(stamp);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);				
	}
	
	/**
	 * Reads the cache only; with no cached entry it returns 0 even if SharedPreferences holds a
	 * value under this key.
	 */
	public int getCityIdOfCityUser() {
		int result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_CITY_ID_OF_CITY_USER;
		String str = getValue(key);
		if(str!=null) {
			result =Integer.parseInt(str);
		}
		
		return result;
		
	}
	
	/**
	 * The cached copy is the only one this class reads back; the database task holds the persisted
	 * copy.
	 */
	public void setCityIdOfCityUser(int cityId) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_CITY_ID_OF_CITY_USER;
		String value = Integer.toString(cityId);
		setValue(key,value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Reads the cache only, like getCityIdOfCityUser, returning 0 when the entry is absent.
	 */
	public int getCityIdOfPubGroup() {
		int result = 0;
		
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_CITY_ID_OF_PUB_GROUP;
		String str = getValue(key);
		if(str!=null) {
			result =Integer.parseInt(str);
		}
		
		return result;
		
	}
	
	/**
	 * Stores the caller's id as a decimal string.
	 */
	public void setCityIdOfPubGroup(int cityId) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_CITY_ID_OF_PUB_GROUP;
		String value = Integer.toString(cityId);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	/**
	 * Reads the cache only, so the stamp is 0 until loadingSetting or the setter has placed it
	 * there.
	 */
	public long getLastCleanUpImageStamp() {
		long result = 0;
		if(!isLogined()) {
			return result;
		}
		
		String key = SETTING_LAST_CLEANUP_IMAGE_STAMP;
		String str = getValue(key);
		if(str!= null) {
			result = Long.parseLong(str);
		}
		return result;
	}
	
	/**
	 * Stores the caller's stamp as a decimal string.
	 */
	public void setLastCleanUpImageStamp(long stamp) {
		if(!isLogined()) {
			return;
		}
		
		String key = SETTING_LAST_CLEANUP_IMAGE_STAMP;
		String value = Long.toString(stamp);
		setValue(key, value);
		
		DBAddSettingTask task = new DBAddSettingTask(key, value);
		DBService.getInstance().post(task);			
	}
	
	
	/**
	 * Treats the user as logged in exactly when getUid is nonzero; it reads SharedPreferences on
	 * each call and logs an error when the uid is 0.
	 */
	private boolean isLogined() {

		boolean result = true;
		if (getUid() == 0) {
			ProtoLog.error("TopcallSetting,uid==0");
			result = false;
			return result;
		}

		return result;
	}
}
