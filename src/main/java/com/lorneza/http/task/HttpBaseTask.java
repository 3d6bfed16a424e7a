package com.lorneza.http.task;

public class HttpBaseTask implements Runnable{

	public HttpBaseTask(String tag)
	{
	}
	
	@Override
	public void run() 
	{
	}
}
