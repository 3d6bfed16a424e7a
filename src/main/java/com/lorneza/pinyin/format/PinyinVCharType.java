/*
 * Three options for writing the u-umlaut vowel exist as shared constants compared by reference.
 * Each holds just its name, and the protected constructor and setter keep creation and renaming
 * inside this package or subclasses.
 */
package com.lorneza.pinyin.format;

public class PinyinVCharType {
	public static final PinyinVCharType WITH_U_AND_COLON = new PinyinVCharType(
			"WITH_U_AND_COLON");
	public static final PinyinVCharType WITH_V = new PinyinVCharType("WITH_V");
	public static final PinyinVCharType WITH_U_UNICODE = new PinyinVCharType(
			"WITH_U_UNICODE");

	protected String name;

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected PinyinVCharType(String name) {
		this.setName(name);
	}
}
