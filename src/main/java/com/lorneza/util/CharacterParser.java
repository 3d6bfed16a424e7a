package com.lorneza.util;

import android.text.TextUtils;

import com.lorneza.pinyin.PinyinService;

/**
 * Pinyin spelling of names, for sorting, letter indexes and search. Chinese characters become
 * their first pinyin reading; every other character is kept as it is.
 */
public class CharacterParser {
	private static CharacterParser s_instance = null;

	public static synchronized CharacterParser getInstance() {
		if (s_instance == null) {
			s_instance = new CharacterParser();
		}
		return s_instance;
	}

	/**
	 * "张三abc" gives "zhangsanabc". A null text gives "".
	 */
	public String getSelling(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(spell(text.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * The upper-cased spelling; its first letter is the name's category. A name whose spelling does
	 * not start with A to Z gets "^" in front, so it falls in the "#" category after "Z":
	 * "张三" gives "ZHANGSAN", "bob" gives "BOB", "3号" gives "^3HAO", "" gives "^".
	 */
	public String getSortKey(String name) {
		String key = getSelling(name).toUpperCase();
		if (key.length() == 0 || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
			key = "^" + key;
		}
		return key;
	}

	/**
	 * HTML for the text with the part matching the search key in colour: the key itself where the
	 * text holds it, else the leading characters whose spelling the key's spelling starts.
	 */
	public String htmlFormatString(String text, String key) {
		if (text == null || TextUtils.isEmpty(key)) {
			return text == null ? "" : TextUtils.htmlEncode(text);
		}
		int start = text.indexOf(key);
		int end = start + key.length();
		if (start < 0) {
			String keyPy = getSelling(key).toLowerCase();
			String py = "";
			start = 0;
			end = 0;
			while (end < text.length() && py.length() < keyPy.length()) {
				py += spell(text.charAt(end)).toLowerCase();
				end++;
			}
			if (!py.startsWith(keyPy) && !keyPy.startsWith(py)) {
				end = 0;
			}
		}
		return TextUtils.htmlEncode(text.substring(0, start)) + "<font color=\"#1E90FF\">"
				+ TextUtils.htmlEncode(text.substring(start, end)) + "</font>"
				+ TextUtils.htmlEncode(text.substring(end));
	}

	private String spell(char ch) {
		if (ch >= '\u3007' && ch <= '\u9fa5') {
			String[] py = PinyinService.getInstance().getHanyuPinyinStringArray(ch);
			if (py != null && py.length > 0) {
				return py[0];
			}
		}
		return String.valueOf(ch);
	}
}
