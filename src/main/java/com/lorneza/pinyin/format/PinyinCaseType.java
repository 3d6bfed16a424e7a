/*
 * Two case options exist as shared constants. Because equals is not overridden, they are compared
 * by reference, and the protected constructor lets subclasses add more.
 */
package com.lorneza.pinyin.format;

public class PinyinCaseType {
	public static final PinyinCaseType UPPERCASE = new PinyinCaseType(
			"UPPERCASE");
	public static final PinyinCaseType LOWERCASE = new PinyinCaseType(
			"LOWERCASE");

	protected String name;

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected PinyinCaseType(String name) {
		this.setName(name);
	}
}
