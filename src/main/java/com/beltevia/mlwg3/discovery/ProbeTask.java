/*
 * Runs one discovery pass while keeping the device awake. It alternates UDP probes between the
 * phone's x.y.z.255 address and the DHCP broadcast address, reading replies through
 * sender.receiveMulticast. If nothing is stored afterwards, it asks two fixed hosts directly.
 * Finally the stored BackupSettings network is cleared, rejected by firmware major, or enriched
 * and reported to the handler with codes 1000, 300 and 3000.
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
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

final class ProbeTask implements Runnable
{
	final DriveClient sender;
	
	ProbeTask(DriveClient client)
	{
		sender = client;
	}
	
	public final void run ()
	{
		// Reset so that the probe loop and the checks after it react only to a device found in
		// this pass.
		BackupSettings.keepAwake(true);
		sender.deviceFound = false;
		
		  long startM = System.currentTimeMillis();
		  MulticastSocket tx = null, rx = null;
		  WifiManager.MulticastLock lock = null;
          try
          {
              sender.handler.sendEmptyMessage(100);
              WifiManager wifiManager;
              wifiManager = (WifiManager)BackupSettings.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
              if((wifiManager != null) && (wifiManager.isWifiEnabled()))
              {
                  lock = wifiManager.createMulticastLock("mul_lock");
                  lock.setReferenceCounted(true);
                  lock.acquire();
                  // The probe carries this phone's dotted IPv4 address after "wi-drivec=", at most
                  // 25 characters, so it fits the 256-byte buffer.
                  String probe = "wi-drivec="+
                  InetAddress.getByAddress(DriveClient.intToBytes(wifiManager.getConnectionInfo().getIpAddress())).getHostAddress();

                  byte[] buf = new byte[256];
                  byte[] addr = DriveClient.intToBytes(wifiManager.getConnectionInfo().getIpAddress());
                  byte[] advice = new byte[] { 0, 0, 0, 0 };
                  byte[] broadcastAddress = new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
                  addr[3] = (byte) 0xFF;
                  if (wifiManager.isWifiEnabled()) {
                      int ip = wifiManager.getDhcpInfo().ipAddress;
                      int netmask = wifiManager.getDhcpInfo().netmask;
                      int broadcast = ip & netmask;
                      int hostMask = ~wifiManager.getDhcpInfo().netmask;
                      broadcast = broadcast | hostMask;
                      broadcastAddress = DriveClient.intToBytes(broadcast);
                  }

                  DatagramPacket recv = new DatagramPacket(buf, 256);
                  DatagramPacket broadcastPacket, subnetPacket;
                  buf = new byte[256];
                  System.arraycopy(probe.getBytes(), 0, buf, 0, probe.length());
                  broadcastPacket = new DatagramPacket(buf, probe.length(), InetAddress.getByAddress(broadcastAddress), Constants.DEFAULT_PORT);
                  subnetPacket = new DatagramPacket(buf, probe.length(), InetAddress.getByAddress(addr), Constants.DEFAULT_PORT);
                  // tx sends from an ephemeral port, while rx, bound to the default port with a
                  // 1.5 s timeout, is what receiveMulticast reads.
                  tx = new MulticastSocket();
                  tx.setReuseAddress(true);
                  tx.setBroadcast(true);
                  tx.setSendBufferSize(1024);
                  tx.setReceiveBufferSize(1024);
                  tx.setSoTimeout(200);

                  rx = new MulticastSocket(Constants.DEFAULT_PORT);
                  rx.setReuseAddress(true);
                  rx.setSendBufferSize(1024);
                  rx.setReceiveBufferSize(1024);
                  rx.setSoTimeout(1500);

                  // At most six rounds, ending early once deviceFound is set. Even rounds send to
                  // the x.y.z.255 address and odd rounds to the DHCP broadcast, each followed by a
                  // read and a 300 ms pause.
                  for (int i = 0; i < 6; i++)
                  {
                      if (sender.deviceFound == true)
                          break;
                      if (i % 2 > 0)
                          tx.send(broadcastPacket);
                      else
                          tx.send(subnetPacket);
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
              // Also runs when Wi-Fi is off or a send throws, so the lock is released and both
              // sockets are closed.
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
		// Only when no network is stored are the two fixed hosts asked for an SSID, in order. The
		// first non-empty answer is stored as mlw3 or mlw3pro respectively, and a failure moves on
		// to the next host.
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
					DriveClient client = DriveClient.getInstance();
					client.setHost(apHost);
					
					String ssid = client.getSsid(false);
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

		// A stored network that was not confirmed in this pass is cleared.
		if (BackupSettings.getInstance().getNetwork() != null && 
				sender.deviceFound == false)
		{
			BackupSettings.getInstance().setNetwork(null);
		}
		else
		{
			NetworkConfig ap = BackupSettings.getInstance().getNetwork();
			if (ap != null) {
				// A reply with major 0 keeps any version already set, such as one taken from an
				// announcement, and only fills a null one. So firmwareVersion is non-null below.
				Version version = Version.parse(sender.getFirmwareVersion());
				if (version.major != 0)
					ap.firmwareVersion = version;
				else if (ap.firmwareVersion == null)
					ap.firmwareVersion = version;

				// Majors 1 and 2 are dropped along with the stored network. Major 0, and the -1
				// that Version.parse gives for "deny", are kept.
				if (ap.firmwareVersion.major > 0 && ap.firmwareVersion.major < 3) {
					BackupSettings.getInstance().setNetwork(null);
					ap = null;
				}

				sender.syncSystemTime();

				// an unsupported device was dropped above
				if (ap != null) {
					// The device (what 1000) is queued before its battery level (what 300).
					ap.enabled = sender.hasApIp();

					final int level = sender.getBatteryLevel();

					Message deviceMessage = new Message();
					deviceMessage.what = 1000;
					deviceMessage.obj = ap;
					sender.handler.sendMessage(deviceMessage);

					Message batteryMessage = new Message();
					batteryMessage.what = 300;
					batteryMessage.arg1 = level;
					sender.handler.sendMessage(batteryMessage);
				}
			}
		}

		// With no network left, a level of -1 is posted; then what 3000 and finishPolling close
		// the pass.
		if (BackupSettings.getInstance().getNetwork() == null) {
			Message batteryMessage = new Message();
			batteryMessage.what = 300;
			batteryMessage.arg1 = -1;
			sender.handler.sendMessage(batteryMessage);
		}
		sender.handler.sendEmptyMessage(3000);
		sender.finishPolling();
		BackupSettings.keepAwake(false);
	}
	
}
