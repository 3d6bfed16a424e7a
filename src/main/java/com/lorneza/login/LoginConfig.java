/*
 * Plain holder of login-time options; a new one has img_show off, both stamps at zero and both
 * feature flags on.
 */
package com.lorneza.login;

public class LoginConfig
{
	public boolean img_show;
	public long img_start;
	public long img_stop;
	
	public boolean feature_vmail;
	public boolean feature_group;
	
	public LoginConfig()
	{
		img_show = false;
		img_start = 0;
		img_stop = 0;
		
		feature_vmail = true;
		feature_group = true;
	};
}
