/*
 * Resolves a host name on whatever thread runs it and stores the address for another thread to
 * read through the synchronized get(). get() returns null until a lookup succeeds.
 */
package com.lorneza.medianet.utils;

import com.lorneza.protobase.ProtoLog;

import java.net.InetAddress;

public class DNSResolver implements Runnable
{
	private String domain;
	private InetAddress inetAddr;
	
	public DNSResolver(String domain)
	{
		this.domain = domain;
	}
	
	public void run()
	{
		try
		{
			InetAddress addr = InetAddress.getByName(domain);
			set(addr);
		} catch (Exception e)
		{
			ProtoLog.error("DNSResolver.run, e=" + e.getMessage());
		}
	}
	
	public synchronized void set(InetAddress inetAddr)
	{
		this.inetAddr = inetAddr;
	}
	
	public synchronized InetAddress get()
	{
		return this.inetAddr;
	}
}
