/*
 * Polls manager.connected once a second, calling adapterDriver.isActive before each sleep, and
 * gives up after ten passes, about ten seconds.
 */
package com.rallavio.pen;

import com.rallavio.lib.log.AppLog;

//if Pen info is not retrieved
class PenInfoRetryTask implements Runnable
{
	PenManager manager;
	PenInfoRetryTask(PenManager penManager)
	{
		manager=penManager;
	}
public void run() 
{
	int count = 0;
	int attempts = 10;
	
	while (!manager.connected)
	{
		AppLog.debug("PenManager", "PEN:CMD - penGetPenInfo() retry : " + count);
		PenManager.adapterDriver.isActive();
		try
		{
			Thread.sleep(1000L);
		}
		catch (InterruptedException e)
		{
			
		}
		
		count++;
		if (count == attempts) 
		{
			break;
		}
	}
	// Logged whether the loop ended on connection or at the limit.
	AppLog.debug("PenManager", "PEN:CMD - Got PenInfo!!!");
}
}
