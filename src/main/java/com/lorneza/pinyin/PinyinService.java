package com.lorneza.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Hanyu pinyin of single characters, through pinyin4j. Readings come lower-case, without tone,
 * with "v" for the u-umlaut, so "绿" gives {"lv"}; a polyphone gives each reading once, in
 * pinyin4j's order.
 */
public class PinyinService {
	private static PinyinService s_instance = null;

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static synchronized PinyinService getInstance() {
		if (s_instance == null) {
			s_instance = new PinyinService();
		}
		return s_instance;
	}

	private PinyinService() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Null for a character that has no Hanyu pinyin (Latin letters, digits, punctuation).
	 */
	public synchronized String[] getHanyuPinyinStringArray(char ch) {
		String[] all;
		try {
			all = PinyinHelper.toHanyuPinyinStringArray(ch, mFormat);
		} catch (Exception e) {
			return null;
		}
		if (all == null || all.length == 0) {
			return null;
		}
		// Without tones, readings that differ only in tone collapse into one.
		java.util.LinkedHashSet<String> set = new java.util.LinkedHashSet<String>();
		for (String s : all) {
			set.add(s);
		}
		return set.toArray(new String[set.size()]);
	}
}
