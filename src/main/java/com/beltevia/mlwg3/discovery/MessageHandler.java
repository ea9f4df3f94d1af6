/*
 * Routes messages by what code. Codes 2000, 1000 and 3000 call flushListeners, notifyDeviceFound
 * and notifyDeviceChanged on DriveClient.instance. Code 300 passes arg1 to the owning client's
 * notifyStatus, and other codes are ignored.
 */
package com.beltevia.mlwg3.discovery;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
	final DriveClient sender;

	MessageHandler(DriveClient client)
	{
		sender = client;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 2000:
			final Object addr = msg.obj;
            DriveClient.instance.flushListeners();
			break;
			case 1000:
				final   Object obj=msg.obj;
				DriveClient.instance.notifyDeviceFound();
            break;
			case 3000:
				DriveClient.instance.notifyDeviceChanged();
				break;
		case 300:
			this.sender.notifyStatus(msg.arg1);
			break;
			default:
				break;
		}
	}
}
