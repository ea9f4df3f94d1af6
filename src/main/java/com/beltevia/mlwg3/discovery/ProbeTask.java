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
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

final class ProbeTask implements Runnable
{
	final DriveClient sender;
	
	ProbeTask(DriveClient obj)
	{
		sender = obj;
	}
	
	public final void run ()
	{
		BackupSettings.keepAwake(true);
		sender.deviceFound = false;
		
		  long startM = System.currentTimeMillis();
		  MulticastSocket tx = null, rx = null;
		  WifiManager.MulticastLock lock = null;
          try
          {
              sender.handler.sendEmptyMessage(100);
              WifiManager my;
              my = (WifiManager)BackupSettings.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
              if((my != null) && (my.isWifiEnabled()))
              {
                  lock = my.createMulticastLock("mul_lock");
                  lock.setReferenceCounted(true);
                  lock.acquire();
                  String txt = "wi-drivec="+
                  InetAddress.getByAddress(DriveClient.intToBytes(my.getConnectionInfo().getIpAddress())).getHostAddress();

                  byte[] buf = new byte[256];
                  byte[] addr = DriveClient.intToBytes(my.getConnectionInfo().getIpAddress());
                  byte[] advice = new byte[] { 0, 0, 0, 0 };
                  byte[] bc = new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
                  addr[3] = (byte) 0xFF;
                  if (my.isWifiEnabled()) {
                      int ipi = my.getDhcpInfo().ipAddress;
                      int mi = my.getDhcpInfo().netmask;
                      int broadcast = ipi & mi;
                      int hostMask = ~my.getDhcpInfo().netmask;
                      broadcast = broadcast | hostMask;
                      bc = DriveClient.intToBytes(broadcast);
                  }

                  DatagramPacket recv = new DatagramPacket(buf, 256);
                  DatagramPacket bcx, bcx2;
                  buf = new byte[256];
                  System.arraycopy(txt.getBytes(), 0, buf, 0, txt.length());
                  bcx = new DatagramPacket(buf, txt.length(), InetAddress.getByAddress(bc), 5190);
                  bcx2 = new DatagramPacket(buf, txt.length(), InetAddress.getByAddress(addr), 5190);
                  tx = new MulticastSocket();
                  tx.setReuseAddress(true);
                  tx.setBroadcast(true);
                  tx.setSendBufferSize(1024);
                  tx.setReceiveBufferSize(1024);
                  tx.setSoTimeout(200);

                  rx = new MulticastSocket(5190);
                  rx.setReuseAddress(true);
                  rx.setSendBufferSize(1024);
                  rx.setReceiveBufferSize(1024);
                  rx.setSoTimeout(1500);

                  for (int i = 0; i < 6; i++)
                  {
                      if (sender.deviceFound == true)
                          break;
                      if (i % 2 > 0)
                          tx.send(bcx);
                      else
                          tx.send(bcx2);
                      sender.receiveMulticast(rx);
                      Thread.sleep(300);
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
              if(tx != null)
              {
                  tx.close();
              }
              if(rx != null)
              {
                  rx.close();
              }
          }

		try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		
		List<NetworkConfig> unverifiedList = new ArrayList<NetworkConfig>();
		String apHost = "192.168.202.254";
		if (BackupSettings.getInstance().getNetwork () == null &&
				!TextUtils.isEmpty (apHost))
		{
			for (int i = 0; i < 2; i ++)
			{
				switch (i)
				{
				case 0:
					apHost = "192.168.202.254";
					break;
				case 1: 
					apHost = "192.168.203.254";
					break;
				}
				
				try
				{
					DriveClient test = DriveClient.getInstance();
					test.setHost(apHost);
					
					String ssid = test.getSsid(false);
					if (!TextUtils.isEmpty(ssid))
					{
						NetworkConfig ap = new NetworkConfig ();
						ap.setAddress(apHost);
						ap.setSsid(ssid);
						ap.setShareHost(apHost);
						switch (i)
						{
						case 0:
							ap.model = "mlw3";
							ap.level = 3;
							break;
						case 1: 
							ap.model = "mlw3pro";
							ap.level = 3;
							break;
						}
						ap.setPort(Constants.DEFAULT_PORT);
						ap.setPath("http://" + apHost + ":8080");
						BackupSettings.getInstance().setNetwork(ap);
						sender.deviceFound = true;
						break;
					}
				}
				catch (Exception ex) {}
			}
		}

		if (BackupSettings.getInstance().getNetwork() != null && 
				sender.deviceFound == false)
		{
			BackupSettings.getInstance().setNetwork(null);
		}
		else
		{
			NetworkConfig ap = BackupSettings.getInstance().getNetwork();
			if (ap != null) {
				Version version = Version.parse(sender.getFirmwareVersion());
				if (version.major != 0)
					ap.firmwareVersion = version;
				else if (ap.firmwareVersion == null)
					ap.firmwareVersion = version;

				if (ap.firmwareVersion.major > 0 && ap.firmwareVersion.major < 3) {
					BackupSettings.getInstance().setNetwork(null);
					ap = null;
				}

				sender.syncSystemTime();

				// an unsupported device was dropped above
				if (ap != null) {
					ap.enabled = sender.hasApIp();

					final int level = sender.getBatteryLevel();

					Message mesg = new Message();
					mesg.what = 1000;
					mesg.obj = ap;
					sender.handler.sendMessage(mesg);

					Message mesg2 = new Message();
					mesg2.what = 300;
					mesg2.arg1 = level;
					sender.handler.sendMessage(mesg2);
				}
			}
		}

		if (BackupSettings.getInstance().getNetwork() == null) {
			Message mesg2 = new Message();
			mesg2.what = 300;
			mesg2.arg1 = -1;
			sender.handler.sendMessage(mesg2);
		}
		sender.handler.sendEmptyMessage(3000);
		sender.finishPolling();
		BackupSettings.keepAwake(false);
	}
	
}
