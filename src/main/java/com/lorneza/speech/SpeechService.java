/*
 * Turns spoken commands into contact lookups using the speech SDK's recognizer. Construction sets
 * the recognizer up for Mandarin and starts an asynchronous contact-name query, whose result is
 * uploaded as a "contact" lexicon. After startRecognize, mRecListener receives the callbacks:
 * speech begin and end toggle the main frame's speech indicator. A result is converted to text,
 * classified by its prefix, stripped of that prefix and matched against the buddy table by pinyin
 * syllables. Call and name commands post a UISpeechTask with the matched uid, or 0, to the active
 * activity's UI thread; schedule and check-in commands toast the contact's nick.
 */
package com.lorneza.speech;

import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ContactManager;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.pinyin.PinyinService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UISpeechTask;
import com.lorneza.util.PopupUI;

import java.util.ArrayList;

public class SpeechService{
	
	private static SpeechService sInstance = null;
	private SpeechRecognizer mIat = null;
	/**
	 * Command kinds returned by parseCmdType. CMD_UNKNOWN is never returned there, because text
	 * with no known prefix becomes CMD_NAME.
	 */
	public static final int CMD_UNKNOWN = 0;
	public static final int CMD_CALL = 1;
	public static final int CMD_SCHEDULE = 2;
	public static final int CMD_CHECKIN =3;
	public static final int CMD_NAME = 4;
	
    private InitListener mInitListener = new InitListener(){
        @Override
        public void onInit(int arg0) {
            ProtoLog.log("SpeechRecognizer.onInit, code = " + arg0);
        }
    };
    
	private RecognizerListener mRecListener = new RecognizerListener(){

		@Override
		public void onBeginOfSpeech() {
			ProtoLog.log("SpeechService.onBeginOfSpeech");
			// 71: main frame view
			if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME)
			{
				MainFrame frame = UIService.getInstance().getMainFrame();
				if (frame != null)
					frame.onBeginOfSpeech(true);
			}
		}

		@Override
		public void onEndOfSpeech() {
			ProtoLog.log("SpeechService.onEndOfSpeech");
			if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME)
			{
				MainFrame frame = UIService.getInstance().getMainFrame();
				if (frame != null)
					frame.onBeginOfSpeech(false);
			}
		}

		@Override
		public void onError(SpeechError error) {
			ProtoLog.log("SpeechService.onError, error=" + error.toString());			
			// uid 0 is the same value that call and name commands pass when no contact matched.
			UISpeechTask uitask = new UISpeechTask(0);
			// When no activity is active, nothing is posted and the error is only logged.
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
				activity.runOnUiThread(uitask);
		}

		@Override
		public void onEvent(int et, int arg1, int arg2, String msg) {
			ProtoLog.log("SpeechService.onEvent, et/msg=" + et + "/" + msg);
		}

		@Override
		public void onResult(RecognizerResult result, boolean arg1) {
			ProtoLog.log("SpeechService.onResult, result=" + result.getResultString());
			int cmd;
			ProtoUInfo uinfo;
			String desc = JsonParser.parseIatResult(result.getResultString());
			cmd = parseCmdType(desc);
			
			int uid = 0;
			UISpeechTask uitask ;
			BaseActivity activity;
			

			switch (cmd){
				case CMD_CALL:
					// The Latin prefix is four characters and the other call prefix is two, so the
					// matching length is cut off: "call" followed by a name keeps just the name.
					uinfo = parseContact(desc.startsWith("call") ? desc.substring(4) : desc.substring(2));
					if (uinfo != null)
						uid = uinfo.uid;
					
					uitask = new UISpeechTask(uid);
					activity = UIService.getInstance().getActiveActivity();
					if (activity != null)
						activity.runOnUiThread(uitask);					
					break;
				case CMD_SCHEDULE:
					// Strips the two-character prefix. If only the prefix was heard, the empty
					// remainder yields null and no toast is shown.
					uinfo = parseContact(desc.substring(2));
					if (uinfo != null)
						PopupUI.getInstance().showToast(TopcallApplication.context(), "预约：" + uinfo.nick, Toast.LENGTH_SHORT);
					break;
				case CMD_NAME:
					// The whole text is treated as a name; any non-CJK characters in it are
					// ignored during matching.
					uinfo = parseContact(desc);
					if(uinfo != null)
						uid = uinfo.uid;

					uitask = new UISpeechTask(uid);
					activity = UIService.getInstance().getActiveActivity();
					if (activity != null)
						activity.runOnUiThread(uitask);
					break;
				case CMD_CHECKIN:
					uinfo = parseContact(desc.substring(2));
					if (uinfo != null)
						PopupUI.getInstance().showToast(TopcallApplication.context(), "签到：" + uinfo.nick, Toast.LENGTH_SHORT);
					break;
			}
		}

		@Override
		public void onVolumeChanged(int arg0) {
		}

	};
	
	private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener(){

		@Override
		public void onContactQueryFinish(String arg0, boolean changeFlag) {
			// Runs when the asynchronous query started in uploadContacts finishes. The queried
			// contact text in arg0 is sent as the "contact" lexicon, using the cloud engine and
			// UTF-8 text settings.
			mIat.setParameter("engine_type", "cloud");
			mIat.setParameter("text_encoding", "utf-8");
			mIat.updateLexicon("contact", arg0, lexiconListener);
		}
		
	};
	
	private LexiconListener lexiconListener = new LexiconListener(){

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			ProtoLog.log("LexiconListener.onLexiconUpdated");
		}
		
	};
	
	public static SpeechService getInstance()
	{
		if (sInstance == null)
		{
			synchronized(SpeechService.class)
			{
				if (sInstance == null)
				{
					sInstance = new SpeechService();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Only clears the static reference; the recognizer is not stopped here. The next getInstance
	 * therefore builds a new recognizer and uploads the contacts again.
	 */
	public static void releaseInstance()
	{
		if (sInstance != null)
		{
			synchronized(SpeechService.class)
			{
				if (sInstance != null)
				{
					sInstance = null;
				}
			}
		}
	}
	
	private SpeechService()
	{
		// The utility is created before the recognizer. mIat must be assigned before
		// uploadContacts starts the query, because mContactListener dereferences mIat when the
		// query finishes.
		SpeechUtility.createUtility(TopcallApplication.context(), "appid=<IFLYTEK_APP_ID>");
		mIat = SpeechRecognizer.createRecognizer(TopcallApplication.context(), mInitListener);
		setParam();
		uploadContacts();
	}
	
	public void startRecognize()
	{
		// Results arrive asynchronously on mRecListener; stopRecognize ends listening on the same
		// recognizer.
		mIat.startListening(mRecListener);
	}
	
	public void stopRecognize()
	{
		mIat.stopListening();
	}
	
	private void setParam()
	{
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
	}
	
	private void uploadContacts()
	{
		ContactManager mgr = ContactManager.createManager(TopcallApplication.context(), mContactListener);
		mgr.asyncQueryAllContactsName();
	}
	
	private int parseCmdType(final String cmd)
	{
		// Text matching none of the prefixes defaults to CMD_NAME, so any recognized phrase is at
		// least tried as a contact name.
		int type = CMD_NAME;
		
		if (cmd.startsWith("呼叫") || cmd.startsWith("call"))
		{
			type = CMD_CALL;
		}
		else if(cmd.startsWith("预约"))
		{
			type = CMD_SCHEDULE;		
		}
		else if (cmd.startsWith("签到"))
		{
			type = CMD_CHECKIN;
		}
		return type;
	}
	
	/**
	 * Returns null for null or empty text. Text with no convertible characters gives an empty
	 * syllable list, which matches no buddy because isContactMatched needs two hits.
	 */
	private ProtoUInfo parseContact(final String cmd)
	{
		ProtoUInfo uinfo = null;
		ArrayList<String> pinyin = getPinyin(cmd);
		if (pinyin != null)
		{
			uinfo = matchContact(pinyin);
			if (uinfo == null)
				uinfo = null;
		}
		return uinfo;
	}
	
	private ArrayList<String> getPinyin(final String str)
	{
		if (str == null || str.length() == 0)
			return null;
		
		ArrayList<String> array = new ArrayList<String>();
		char ch;
		String[] pinyin;
		for (int i = 0; i < str.length(); i++)
		{
			ch = str.charAt(i);
			// CJK characters only
			if (ch >= '\u3007' && ch <= '\u9fa5')
			{
				// Only the first reading is kept for a character with several readings; characters
				// without pinyin add nothing.
				pinyin = PinyinService.getInstance().getHanyuPinyinStringArray(ch);
				if (pinyin != null && pinyin.length >= 1)
				{
					array.add(pinyin[0]);
				}
			}
		}
		return array;
	}
	
	/**
	 * Same conversion as getPinyin, but the syllables are joined into one string, for example
	 * "wang", "xiao" and "ming" become "wangxiaoming".
	 */
	private String getPinyinStr(final String str)
	{
		if (str == null || str.length() == 0)
			return null;
		
		String pystr = "";
		char ch;
		String[] pinyin;
		for (int i = 0; i < str.length(); i++)
		{
			ch = str.charAt(i);
			if (ch >= '\u3007' && ch <= '\u9fa5')
			{
				pinyin = PinyinService.getInstance().getHanyuPinyinStringArray(ch);
				if (pinyin != null && pinyin.length >= 1)
				{
					pystr += pinyin[0];
				}
			}
		}
		return pystr;
	}
	
	/**
	 * Scans the buddies in table order and returns the first one that matches, so of two similar
	 * names the earlier row wins. Returns null when the table is empty.
	 */
	private ProtoUInfo matchContact(final ArrayList<String> pinyin)
	{
		ProtoUInfo uinfo = null;
		ProtoUInfo uinfos[] = DBService.getInstance().getBuddyTable().getAllBuddies();
		if (uinfos == null || uinfos.length == 0)
			return uinfo;
		
		for (int i = 0; i < uinfos.length; i++)
		{
			if (isContactMatched(pinyin, uinfos[i]))
			{
				uinfo = uinfos[i];
				break;
			}
		}
		return uinfo;
	}
	
	private boolean isContactMatched(final ArrayList<String> pinyin, final ProtoUInfo uinfo)
	{
		if (pinyin == null || uinfo == null)
		{
			return false;
		}
		
		// A non-empty remark replaces the nick as the name that is compared.
		String str = uinfo.nick;
		
		if (uinfo.remark != null && uinfo.remark.length() > 0)
			str = uinfo.remark;
		
		String uinfopy = getPinyinStr(str);
		if (uinfopy == null || uinfopy.length() == 0)
			return false;

		int count = 0;
		// A spoken syllable counts if it occurs anywhere in the joined pinyin, not only at a
		// syllable boundary. Spoken ["wang","ming"] against "wangxiaoming" gives count 2 and a
		// match, while one spoken syllable alone can never match. A repeated syllable counts each
		// time it appears.
		for (int i = 0; i < pinyin.size(); i++)
		{
			if (uinfopy.contains(pinyin.get(i)))
			{
				count ++;
			}
		}
		
		// at least two syllables must match
		if (count >= 2)
			return true;
		
		return false;
	}
	

}
