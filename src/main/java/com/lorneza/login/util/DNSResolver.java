/*
 * Resolves a host name on whichever thread calls run(). get() returns the addresses, or null
 * before resolution finishes or when the host is unknown; the field is volatile so other threads
 * see the result.
 */
package com.lorneza.login.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver implements Runnable
{
    private volatile InetAddress[] mAddrs = null;
    private String mDomain = null;

    public DNSResolver(String domain)
    {
        mDomain = domain;
    } 
   
    public void run()
    {
        try
        {
            mAddrs = InetAddress.getAllByName(mDomain);
        }
        catch (UnknownHostException e)
        {

        }
    }
   
    public synchronized InetAddress[] get()
    {
        return mAddrs;
    }
}
