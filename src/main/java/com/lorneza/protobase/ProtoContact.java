package com.lorneza.protobase;

/**
 * A phone book contact and whether it is a user of the service.
 */
public class ProtoContact {
	public int uid = 0; // 0 when the contact is no user
	public String mobile = null;
	public String nick = null;
	public int status = 0;
	public int permission = 0;

	public ProtoContact() {
	}

	public ProtoContact(int uid, String mobile, String nick, int status, int permission) {
		this.uid = uid;
		this.mobile = mobile;
		this.nick = nick;
		this.status = status;
		this.permission = permission;
	}
}
