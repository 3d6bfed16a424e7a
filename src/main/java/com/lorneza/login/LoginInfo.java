/*
 * Connection target for login: defaults come from LoginConst, isp and area start at 1, and city
 * stays null until it is set.
 */
package com.lorneza.login;

public class LoginInfo
{
	public int isp;
	public int area;
	
	public String lvs_dns;
	public short lvs_port;
	
	public String ip;
	public short port;
	
	public String city;
	
	public LoginInfo()
	{
		isp = 1;
		area = 1;
		lvs_dns = LoginConst.LVS_DNS;
		lvs_port = LoginConst.LVS_PORT;
		ip = LoginConst.LOGIN_IP;
		port = LoginConst.LOGIN_PORT;
		city = null;
	}
	
}
