/*
 * Maps a fixed set of sixteen emoticon tags of the form "[1:name]" to drawable resource ids and
 * splits them into two pages of eight for display. Tag lookups go through ANIM_ICONS. isAnimIcon
 * and isIcon test membership, and getAnimIconResId returns the id or -1. The page methods build
 * new lists on every call. getPageOneResIds lists the same drawables that the page-one tags map
 * to, in the same order. animIconToString removes the part before the colon from a tag.
 */
package com.lorneza.util;

import com.syrotix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimIconHepler {
	public static final String DAXIAO = "[1:大笑]";
    public static final String LIUHAN = "[1:流汗]";
    public static final String BAOZOU = "[1:暴走]";
    public static final String KOUBI = "[1:抠鼻]";
    public static final String WEIXIAO = "[1:微笑]";
    public static final String TOUXIAO = "[1:偷笑]";
    public static final String SE = "[1:色]";
    public static final String PIEZUI = "[1:撇嘴]";
    
    public static final String ZHUANPAI = "[1:砖拍]";
    public static final String CHUXIAN = "[1:出现]";
    public static final String FADAI = "[1:发呆]";
    public static final String QINQIN = "[1:亲亲]";
    public static final String SHOUSHANG = "[1:受伤]";
    public static final String YIWEN = "[1:疑问]";
    public static final String YUN = "[1:晕]";
    public static final String ZHENJING = "[1:震惊]";

    /**
     * Filled once, when the class loads, by the instance initializer of an anonymous HashMap
     * subclass. The map is public and mutable, so entries added elsewhere also count for
     * isAnimIcon, isIcon and getAnimIconResId.
     */
    public static HashMap<String, Integer> ANIM_ICONS = new HashMap<String, Integer>() {
		{ 
			put(DAXIAO, R.drawable.expression_1_daxiao);
			put(LIUHAN, R.drawable.expression_1_liuhan);
			put(BAOZOU, R.drawable.expression_1_baozou);
			put(KOUBI, R.drawable.expression_1_koubi);
			put(WEIXIAO, R.drawable.expression_1_weixiao);
			put(TOUXIAO, R.drawable.expression_1_touxiao);
			put(SE, R.drawable.expression_1_se);
			put(PIEZUI, R.drawable.expression_1_piezui);
			put(ZHUANPAI, R.drawable.expression_1_zhuanpai);
			put(CHUXIAN, R.drawable.expression_1_chuxian);
			put(FADAI, R.drawable.expression_1_fadai);
			put(QINQIN, R.drawable.expression_1_qinqin);
			put(SHOUSHANG, R.drawable.expression_1_shoushang);
			put(YIWEN, R.drawable.expression_1_yiwen);
			put(YUN, R.drawable.expression_1_yun);
			put(ZHENJING, R.drawable.expression_1_zhenjing);
		}
	};

	public static boolean isAnimIcon(String icon) {
		return ANIM_ICONS.containsKey(icon);
	}
	
	/**
	 * Testing containsKey before get avoids unboxing a null Integer, which would throw
	 * NullPointerException. Unknown or null tags give -1.
	 */
	public static int getAnimIconResId(String icon) {
		return ANIM_ICONS.containsKey(icon) ? ANIM_ICONS.get(icon) : -1;
	}
	
	/**
	 * Returns a new list each time, so callers can change it without affecting later calls or the
	 * map.
	 */
	public static ArrayList<String> getPageOneRes() {
		ArrayList<String> icons = new ArrayList<String>();
		icons.add(DAXIAO);
		icons.add(LIUHAN);
		icons.add(BAOZOU);
		icons.add(KOUBI);
		icons.add(WEIXIAO);
		icons.add(TOUXIAO);
		icons.add(SE);
		icons.add(PIEZUI);
		return icons;
	}
	
	public static ArrayList<String> getPageTwoRes() {
		ArrayList<String> icons = new ArrayList<String>();
		icons.add(ZHUANPAI);
		icons.add(CHUXIAN);
		icons.add(FADAI);
		icons.add(QINQIN);
		icons.add(SHOUSHANG);
		icons.add(YIWEN);
		icons.add(YUN);
		icons.add(ZHENJING);
		
		return icons;
	}
	
	public static ArrayList<Integer> getPageOneResIds() {
		ArrayList<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.expression_1_daxiao);
		icons.add(R.drawable.expression_1_liuhan);
		icons.add(R.drawable.expression_1_baozou);
		icons.add(R.drawable.expression_1_koubi);
		icons.add(R.drawable.expression_1_weixiao);
		icons.add(R.drawable.expression_1_touxiao);
		icons.add(R.drawable.expression_1_se);
		icons.add(R.drawable.expression_1_piezui);
		
		return icons;

	}
	
	public static ArrayList<Integer> getPageTwoResIds() {
		ArrayList<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.expression_1_zhuanpai);
		icons.add(R.drawable.anim_icon_chuxian);
		icons.add(R.drawable.expression_1_fadai);
		icons.add(R.drawable.expression_1_qinqin);
		icons.add(R.drawable.expression_1_shoushang);
		icons.add(R.drawable.expression_1_yiwen);
		icons.add(R.drawable.expression_1_yun);
		icons.add(R.drawable.expression_1_zhenjing);

		return icons;

	}

	/**
	 * Gives the same answer as isAnimIcon by way of the resource lookup: true only when the id is
	 * not -1.
	 */
	public static boolean isIcon(String txt) {
		if(getAnimIconResId(txt) != -1)
			return true;
		return false;
	}
	
	/**
	 * Null or empty input returns "". Otherwise it keeps the text between the first ':' and the
	 * last ']' and wraps it in brackets, so "[1:abc]" becomes "[abc]". Input without ':' starts
	 * from index 0, so "[abc]" becomes "[[abc]". Input without ']' throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String animIconToString(String icon) {
		String iconRes = "";
		if(icon != null && !icon.isEmpty()) {
			iconRes = icon.substring(icon.indexOf(":") + 1, icon.lastIndexOf("]"));
			iconRes = "[" + iconRes + "]"; 
			return iconRes;
		}
		return iconRes;
	}
}
