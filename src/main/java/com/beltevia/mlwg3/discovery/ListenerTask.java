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
            while(true)
            {
                WifiManager my = (WifiManager)BackupSettings.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(my != null)
                {
                    lock = my.createMulticastLock("mul_lock");
                    lock.setReferenceCounted(true);
                    lock.acquire();
                    break;
                }
                Thread.sleep(2000);
            }
            byte[] buf = new byte[1024];
            DatagramPacket recv = new DatagramPacket(buf, 1024);
            rx = new MulticastSocket(5190);
            rx.setReuseAddress(true);
			rx.setBroadcast(true);
            rx.setSendBufferSize(1024);
            rx.setReceiveBufferSize(1024);
            rx.setSoTimeout(1500);

			while (true)
			{
				// 1024B
				try {
					recv.setLength(1024);
					rx.receive(recv);
					String vz = new String(recv.getData(), recv.getOffset(), recv.getLength());
					String addr = recv.getAddress().getHostAddress();
					if (vz.startsWith("wi-drives="))
					{
						if (vz.indexOf("ssid=") > 0)
						{
							sender.deviceFound = true;
							Matcher m = Pattern.compile("((wi\\-drives|model|version|ssid)\\=)").matcher(vz);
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
									if (end >= vz.length())
										continue;
									char lch = vz.charAt(end);
									int closeIndex = -1;
									if (lch == '\'' || lch == '\"')
										closeIndex = vz.indexOf(lch, end + 1);

									if (closeIndex >= 0)
									{
										String paramValue = vz.substring(end + 1, closeIndex);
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
							NetworkConfig aps = BackupSettings.getInstance().getNetwork();
							if (aps == null || (TextUtils.equals(aps.getAddress(), ap.getAddress()) == false))
							{
								alreadyExists = false;
							}

							if (aps == null || (TextUtils.equals(aps.getAddress(), ap.getAddress()) == false))
							{
								BackupSettings.getInstance().setNetwork(ap);
								aps = ap;
								alreadyExists = false;
								sender.setHost(ap.getAddress());
							}
							else if (TextUtils.equals(aps.getSsid(), ap.getSsid()) == false)
							{
								aps.setSsid(ssid);
								alreadyExists = false;
							}

							if (aps != null)
								aps.lastSync = System.currentTimeMillis();

							if (alreadyExists == false)
							{
								sender.setHost(addr);
								sender.deviceFound = true;
							}
						}

						int opt = vz.indexOf("connected");
						if (opt < 0)
							opt = vz.indexOf("disconnected");
						if (opt > 0)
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
