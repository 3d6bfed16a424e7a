package com.xiaomi.mipush.sdk;

/** Stand-in for the Xiaomi push SDK's settings: there is only the one (absent) push environment. */
public class Constants {
	public static void useOfficial() {
	}
}
