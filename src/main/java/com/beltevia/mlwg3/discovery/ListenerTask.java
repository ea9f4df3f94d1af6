/*
 * Listens without end on the default port for UDP announcements and keeps the stored network in
 * step with them. Each packet that starts with "wi-drives=" and contains "ssid=" becomes a
 * NetworkConfig. That config is compared with the one BackupSettings holds, then stored or merged,
 * and the DriveClient's host and deviceFound flag are updated. Packets that mention "connected"
 * also post what 2000 with the sender's address to the client's handler.
 */
package com.beltevia.mlwg3.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.text.TextUtils;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.Constants;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.files.Version;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ListenerTask implements Runnable
{
	final DriveClient sender;

	ListenerTask(DriveClient client)
	{
		sender = client;
	}

	@SuppressWarnings("deprecation")
	public final void run()
	{
	    MulticastSocket rx = null;
		WifiManager.MulticastLock lock = null;
        try
        {
            // Retries every two seconds until the Wi-Fi service is available. The multicast lock
            // lets the app receive broadcast packets, and its one acquire is matched by the
            // release in finally.
            while(true)
            {
                WifiManager wifiManager = (WifiManager)BackupSettings.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null)
                {
                    lock = wifiManager.createMulticastLock("mul_lock");
                    lock.setReferenceCounted(true);
                    lock.acquire();
                    break;
                }
                Thread.sleep(2000);
            }
            byte[] buf = new byte[1024];
            DatagramPacket recv = new DatagramPacket(buf, 1024);
            rx = new MulticastSocket(Constants.DEFAULT_PORT);
            rx.setReuseAddress(true);
			rx.setBroadcast(true);
            rx.setSendBufferSize(1024);
            rx.setReceiveBufferSize(1024);
            // After 1.5 s without data, receive throws. The inner catch turns that into a 500 ms
            // pause, so only an interrupt during that pause leaves the loop.
            rx.setSoTimeout(1500);

			while (true)
			{
				// 1024B
				try {
					// receive shrinks the packet length to the size of the last datagram, so it is
					// reset here or a longer packet would be cut short.
					recv.setLength(1024);
					rx.receive(recv);
					String response = new String(recv.getData(), recv.getOffset(), recv.getLength());
					String addr = recv.getAddress().getHostAddress();
					if (response.startsWith("wi-drives="))
					{
						if (response.indexOf("ssid=") > 0)
						{
							sender.deviceFound = true;
							// Finds each wi-drives, model, version or ssid key followed by '=';
							// group 2 is the bare key.
							Matcher m = Pattern.compile("((wi\\-drives|model|version|ssid)\\=)").matcher(response);
							String ssid = "";
							String model = "";
							String version = "";
							while (m.find())
							{
								if (m.groupCount() > 1)
								{
									m.start();
									int end = m.end();
									String paramName = m.group(2);
									// a key at the very end of the packet carries no value
									if (end >= response.length())
										continue;
									char quote = response.charAt(end);
									int closeIndex = -1;
									// A value counts only when it is wrapped in matching quotes
									// right after '=': model='mlw3' yields mlw3, while model=mlw3
									// is skipped.
									if (quote == '\'' || quote == '\"')
										closeIndex = response.indexOf(quote, end + 1);

									if (closeIndex >= 0)
									{
										String paramValue = response.substring(end + 1, closeIndex);
										if (paramName.equalsIgnoreCase("ssid"))
											ssid = paramValue;
										if (paramName.equalsIgnoreCase("model"))
											model = paramValue;
										if (paramName.equalsIgnoreCase("version"))
											version = paramValue;
									}
								}
							}

							boolean alreadyExists = true;

							NetworkConfig ap = new NetworkConfig();
							ap.setAddress(addr);
							ap.setSsid(ssid);
							ap.setShareHost(addr);
							ap.model = model;
							// Other models leave ap.level unchanged, and a missing version parses
							// as 0.0.0.0.
							if ("mlw2".equalsIgnoreCase(model))
								ap.level = 2;
							if ("mlw3".equalsIgnoreCase(model))
								ap.level = 3;
							if ("mlw3pro".equalsIgnoreCase(model))
								ap.level = 3;
                            if ("mlw4".equalsIgnoreCase(model))
                                ap.level = 4;
                            if ("mlw5".equalsIgnoreCase(model))
                                ap.level = 5;

							ap.firmwareVersion = Version.parse(version);
							ap.setPort(Constants.DEFAULT_PORT);
							ap.setPath("http://" + addr + ":8080");
							ap.lastSync = System.currentTimeMillis();
							NetworkConfig current = BackupSettings.getInstance().getNetwork();
							if (current == null || (TextUtils.equals(current.getAddress(), ap.getAddress()) == false))
							{
								alreadyExists = false;
							}

							// A new or different address replaces the stored network and retargets
							// the client. The same address with another SSID only renames the
							// stored entry and keeps its other fields.
							if (current == null || (TextUtils.equals(current.getAddress(), ap.getAddress()) == false))
							{
								BackupSettings.getInstance().setNetwork(ap);
								current = ap;
								alreadyExists = false;
								sender.setHost(ap.getAddress());
							}
							else if (TextUtils.equals(current.getSsid(), ap.getSsid()) == false)
							{
								current.setSsid(ssid);
								alreadyExists = false;
							}

							if (current != null)
								current.lastSync = System.currentTimeMillis();

							// Only a change re-applies the host; a repeated identical announcement
							// just refreshes lastSync.
							if (alreadyExists == false)
							{
								sender.setHost(addr);
								sender.deviceFound = true;
							}
						}

						// Checked for every wi-drives packet, with or without ssid; a match at
						// position zero is ignored.
						int index = response.indexOf("connected");
						if (index < 0)
							index = response.indexOf("disconnected");
						if (index > 0)
						{
							Message mesg = new Message();
							mesg.what = 2000;
							mesg.obj = addr;
							sender.handler.sendMessage(mesg);
						}

					}
				} catch (Exception ex) {
					Thread.sleep(500);
				}
			}
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(lock != null)
            {
                lock.release();
            }
            if(rx != null)
            {
                rx.close();
            }

        }
	}
}
