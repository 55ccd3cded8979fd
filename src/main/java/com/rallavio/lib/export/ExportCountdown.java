/*
 * Runnable that ticks 100 times at 10 ms intervals, logging the remaining count (99 down to 0); an
 * interrupt only prints its stack trace and the loop carries on.
 */
package com.rallavio.lib.export;

import com.rallavio.lib.log.AppLog;

class ExportCountdown implements Runnable
{
	final NotebookExporter	nb;

	ExportCountdown(NotebookExporter noteBook)
	{
		nb = noteBook;
	}

	@Override
	public void run()
	{
		int count = 100;
		while (count-- > 0)
		{
			AppLog.debug(NotebookExporter.logTag, "EXPORT:THREAD:Run() - count: " + count);

			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
