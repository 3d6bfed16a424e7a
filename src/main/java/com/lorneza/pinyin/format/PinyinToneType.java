/*
 * Three tone options exist as shared constants compared by reference. Each stores only its name,
 * which the constructor sets through setName, so any override of setName in a subclass also runs
 * during construction.
 */
package com.lorneza.pinyin.format;

public class PinyinToneType {
	public static final PinyinToneType WITH_TONE_NUMBER = new PinyinToneType(
			"WITH_TONE_NUMBER");
	public static final PinyinToneType WITHOUT_TONE = new PinyinToneType(
			"WITHOUT_TONE");
	public static final PinyinToneType WITH_TONE_MARK = new PinyinToneType(
			"WITH_TONE_MARK");

	protected String name;

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected PinyinToneType(String name) {
		this.setName(name);
	}
}
