/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.lorneza.pinyin.format;

public class BadPinyinOutputFormatCombination extends Exception {
	private static final long serialVersionUID = -8500822088036526862L;

	public BadPinyinOutputFormatCombination(String message) {
		super(message);
	}
}
