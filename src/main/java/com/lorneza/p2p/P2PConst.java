/*
 * Holds one shared string constant, a host name for the P2P package.
 */
package com.lorneza.p2p;

public class P2PConst {
	public static final String P2P_DNS = "p2pdt.example";
}
