/*
 * Every two minutes, posts what 300 to the client's handler with the battery level, or with -1
 * when no network is stored.
 */
package com.beltevia.mlwg3.discovery;

import android.os.Message;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.NetworkConfig;

final class StatusPoller implements Runnable
{
	final DriveClient sender;

	StatusPoller(DriveClient client)
	{
		sender = client;
	}

	public final void run()
	{
		while (true)
		{
			// A failure is printed and the next round still runs.
			try
			{
				int level = -1;
				NetworkConfig ap = BackupSettings.getInstance().getNetwork();
				if (ap != null)
					level = sender.getBatteryLevel();
				Message message = new Message();
				message.arg1 = level;
				message.what = 300;
				sender.handler.sendMessage(message);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try {
                // Sleeps 120000 ms; an interrupt is only printed, so the loop never ends.
                Thread.sleep(60 * 1000 * 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
	}
}
