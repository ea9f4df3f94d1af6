/*
 * Discovers a wireless drive from multicast announcements and then queries or configures it over a
 * plain-text TCP protocol. Each query opens a new socket to host on Constants.DEFAULT_PORT through
 * connectSocket and sends one "wi-drivec=<local ip> <command>" request through sendCommand. It
 * closes the socket, finds the " key=" or " key " token in the reply and runs what follows through
 * stripQuotes. receiveMulticast sets host and stores the drive's NetworkConfig in BackupSettings,
 * so queries reach a drive only after that or after setHost. One shared instance comes from
 * getInstance, and listener callbacks are added, removed and notified under that instance's lock.
 */
package com.beltevia.mlwg3.discovery;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.Constants;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.files.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public final class DriveClient
{
  /**
   * Created by the first getInstance call and returned by every later one.
   */
  static DriveClient instance;
  /**
   * Set by startPolling before it launches pollTask and cleared by finishPolling. While it is
   * true, further startPolling calls start no thread.
   */
  boolean polling;
  /**
   * Address that every command socket connects to. It is filled from an announcing packet's source
   * address or by setHost. When it is null or empty, connectSocket returns null and every query
   * reports its failure value.
   */
  String host;
  /**
   * Set to true when an announcement carrying an ssid= field arrives.
   */
  boolean deviceFound = false;
  /**
   * Each startPolling runs this same Runnable on a new Thread.
   */
  private Runnable pollTask = new ProbeTask(this);

  /**
   * Field initializers have already run when this body starts the status thread, so handler,
   * deviceList and listeners exist before that thread runs.
   */
  private DriveClient()
  {
    this.active = true;
    this.statusThread = new Thread(new StatusPoller(this));
    this.statusThread.start();
  }

  /**
   * Sends one request and returns the text of a single read of at most 4096 bytes. It first polls
   * available() up to 100 times at 100 ms, stopping early if input is shut down. Reads then time
   * out after the 1000 ms set in connectSocket, and timeouts are retried until 10 s have passed.
   * The result is null on end of stream or any other exception, and "" if the 10 s run out.
   * Callers treat null and "" alike through isNullOrEmpty.
   */
  private static String sendCommand(Socket socket, String command)
  {
    String response = null;
    int count = 0;
    // When getLocalIp returns null, string concatenation puts the text "null" in the request.
    String request = "wi-drivec=" + getLocalIp() + " " + command;
    try
    {
      OutputStream outputStream = socket.getOutputStream();
      InputStream inputStream = socket.getInputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      // getBytes uses the platform default charset for both the command and any quoted values
      // inside it.
      dataOutputStream.write(request.getBytes());
      dataOutputStream.flush();
      byte[] buffer = new byte[4096];
      int timeout_cnt = 0;
      while(dataInputStream.available() == 0)
      {
        if((!socket.isInputShutdown()) && (timeout_cnt < 100))
        {
          Thread.sleep(100L);
          timeout_cnt ++;
          continue;
        }
        break;
      }
      long startTime = System.currentTimeMillis();
      while(count == 0)
      {
        try
        {
          // Only one successful read is taken, so a reply that arrives in several TCP segments is
          // returned only as far as the first segment.
          count = dataInputStream.read(buffer, 0, 4096);
          System.currentTimeMillis();
        }
        catch (Exception exception)
        {
          // Exceptions other than read timeouts go to the outer catch, which prints them and
          // returns null.
          if(!(exception instanceof SocketTimeoutException))
            throw exception;
          if(System.currentTimeMillis() - startTime > 10000L)
            break;
        }
      }
      // A count of -1 means the drive closed the connection before sending anything.
      if(count < 0)
        return response;
      response = new String(buffer, 0, count);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return response;
  }

  // Reads up to two multicast announcements and records the drive that answered.
  void receiveMulticast(MulticastSocket socket) throws InterruptedException
  {
    // A datagram longer than 1024 bytes is cut to 1024 by receive.
    byte[] buffer = new byte[1024];
    DatagramPacket packet = new DatagramPacket(buffer, 1024);
    int attempt = 0;
    while(true)
    {
      try
      {
        // attempt grows after every receive, failed ones included, so at most two receives are
        // made, each blocking as long as the socket's own timeout allows.
        if(attempt >= 2)
          return;
        // receive shrinks the packet length to the last datagram's size, so the length is restored
        // before each reuse.
        packet.setLength(1024);
        socket.receive(packet);
        String response = new String(packet.getData(), packet.getOffset(), packet.getLength());
        String hostAddress = packet.getAddress().getHostAddress();
        // Datagrams that do not start with "wi-drives=" are ignored but still use up one attempt.
        if(response.startsWith("wi-drives="))
        {
          // ssid= must appear after the start of the text; the first announcement with it ends the
          // method.
          if(response.indexOf("ssid=") > 0)
          {
            this.deviceFound = true;
            // group(2) is the key name. Its value must follow the '=' directly inside matching
            // quotes. For example, wi-drives='1' model="mlw3" ssid='Home' gives model "mlw3" and
            // ssid "Home".
            Matcher matcher = Pattern.compile("((wi\\-drives|model|version|ssid)\\=)").matcher(response);
            String ssid = "";
            String model = "";
            String version = "";
            while(matcher.find())
            {
              if(matcher.groupCount() > 1)
              {
                int end = matcher.end();
                String key = matcher.group(2);
                // A key whose '=' is the last character stops the whole method without storing
                // anything.
                if(end >= response.length())
                  return;
                char quote = response.charAt(end);
                int closeIndex = -1;
                if((quote == '\'') || (quote == '"'))
                  closeIndex = response.indexOf(quote, end + 1);
                // A value that is unquoted or has no closing quote is skipped, so that field stays
                // "".
                if(closeIndex < 0)
                  continue;
                String value = response.substring(end + 1, closeIndex);
                if(key.equalsIgnoreCase("ssid"))
                  ssid = value;
                if(key.equalsIgnoreCase("model"))
                  model = value;
                if(key.equalsIgnoreCase("version"))
                  version = value;
              }
            }
            NetworkConfig driveInfo = new NetworkConfig();
            driveInfo.setAddress(hostAddress);
            driveInfo.setSsid(ssid);
            driveInfo.setShareHost(hostAddress);
            driveInfo.model = model;
            // mlw3 and mlw3pro both map to level 3. An unmatched model leaves level at
            // NetworkConfig's own default.
            if("mlw2".equalsIgnoreCase(model))
              driveInfo.level = 2;
            if("mlw3".equalsIgnoreCase(model))
              driveInfo.level = 3;
            if("mlw3pro".equalsIgnoreCase(model))
              driveInfo.level = 3;
            if("mlw4".equalsIgnoreCase(model))
              driveInfo.level = 4;
            if("mlw5".equalsIgnoreCase(model))
              driveInfo.level = 5;
            driveInfo.firmwareVersion = Version.parse(version);
            driveInfo.setPort(Constants.DEFAULT_PORT);
            // The path always uses port 8080, apart from the command port set just above.
            driveInfo.setPath("http://" + hostAddress + ":8080");
            driveInfo.lastSync = System.currentTimeMillis();
            NetworkConfig current = BackupSettings.getInstance().getNetwork();
            boolean changed = false;
            // When the stored network has the same address, only its SSID is updated in place. A
            // different address or no stored network replaces the record with driveInfo.
            if((current != null) && (TextUtils.equals(current.getAddress(), driveInfo.getAddress())))
            {
              if(!TextUtils.equals(current.getSsid(), driveInfo.getSsid()))
              {
                changed = true;
                current.setSsid(ssid);
              }
            }
            else
            {
              changed = true;
              BackupSettings.getInstance().setNetwork(driveInfo);
              this.host = driveInfo.getAddress();
              current = driveInfo;
            }
            // lastSync on the stored record is refreshed even when nothing changed.
            if(current != null)
              current.lastSync = System.currentTimeMillis();
            if(changed)
            {
              this.host = hostAddress;
              this.deviceFound = true;
            }
            return;
          }
          // This branch handles announcements without ssid=. "disconnected" contains "connected",
          // so the first search already finds both words. A match after position 0 posts message
          // 2000 with the sender's address to handler.
          int index = response.indexOf("connected");
          if(index < 0)
            index = response.indexOf("disconnected");
          if(index > 0)
          {
            Message message = new Message();
            message.what = 2000;
            message.obj = hostAddress;
            this.handler.sendMessage(message);
          }
        }
      }
      catch (Exception exception)
      {
        // Any failure, a receive timeout included, waits 300 ms and then counts as one attempt.
        Thread.sleep(300L);
      }
      attempt++;
    }
  }

  /**
   * Accepts null. A failing close is printed and not rethrown, so callers can always continue
   * after closing.
   */
  private static void closeSocket(Socket socket)
  {
    if(socket != null)
    {
      try
      {
        socket.close();
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Little-endian order: 0x01020304 gives the bytes 04, 03, 02, 01.
   */
  public static byte[] intToBytes(int n)
  {
    byte[] b = new byte[4];
    b[0] = (byte) (n >>> 0);
    b[1] = (byte) (n >>> 8);
    b[2] = (byte) (n >>> 16);
    b[3] = (byte) (n >>> 24);
    return b;
  }

  public static DriveClient getInstance()
  {
    if(instance == null)
      instance = new DriveClient();
    return instance;
  }

  /**
   * Returns a connected socket or null for an empty host or any connect failure, closing the
   * half-made socket. Both the connect timeout and the read timeout are 1000 ms, and sendCommand's
   * retry loop relies on that read timeout.
   */
  private static Socket connectSocket(String host)
  {
    Socket socket = null;
    if(!TextUtils.isEmpty(host))
    {
      Socket socket2 = new Socket();
      try
      {
        socket2.setKeepAlive(true);
        socket2.setReuseAddress(true);
        socket2.setTcpNoDelay(false);
        socket2.setSoTimeout(1000);
        socket2.setReceiveBufferSize(4096);
        socket2.setSendBufferSize(4096);
        socket2.connect(new InetSocketAddress(host, Constants.DEFAULT_PORT), 1000);
        socket = socket2;
      }
      catch (IOException exception)
      {
        try
        {
          socket2.close();
        }
        catch (Exception closeException)
        {
        }
      }
    }
    return socket;
  }

  /**
   * Gives "" for null or empty input. Otherwise it trims, then removes one pair of surrounding
   * quotes only when the text starts and ends with the same quote kind. Double quotes are checked
   * first, and single quotes only if no double quote is present. For example, "abc" and 'abc' give
   * abc, while x"y" and "a" b stay as they are apart from trimming.
   */
  private static String stripQuotes(String quotedString)
  {
    if(FileUtils.isNullOrEmpty(quotedString))
      quotedString = "";
    else
    {
      quotedString = quotedString.trim();
      int doubleQuoteIndex = quotedString.indexOf('"');
      int singleQuoteIndex = quotedString.indexOf('\'');
      int lastDoubleQuoteIndex = quotedString.lastIndexOf('"');
      int lastSingleQuoteIndex = quotedString.lastIndexOf('\'');
      if(doubleQuoteIndex < 0)
      {
        doubleQuoteIndex = singleQuoteIndex;
        lastDoubleQuoteIndex = lastSingleQuoteIndex;
      }
      if((doubleQuoteIndex == 0) && (lastDoubleQuoteIndex == quotedString.length() - 1))
        quotedString = quotedString.substring(doubleQuoteIndex + 1, lastDoubleQuoteIndex);
    }
    return quotedString;
  }

  /**
   * WifiInfo.getIpAddress holds the address with its first octet in the low byte, so 0x0101A8C0
   * reads as 192.168.1.1. The result is null when the Wi-Fi manager is missing or Wi-Fi is off.
   */
  private static String getLocalIp()
  {
    WifiManager wifiManager = (WifiManager) BackupSettings.getApp().getApplicationContext().getSystemService("wifi");
    String localIp;
    if((wifiManager != null) && (wifiManager.isWifiEnabled()))
    {
      int i = wifiManager.getConnectionInfo().getIpAddress();
      localIp = ((byte) (i >>> 0) & 0xff)
          + "."
          + ((byte) (i >>> 8) & 0xff)
          + "."
          + ((byte) (i >>> 16) & 0xff)
          + "."
          + ((byte) (i >>> 24) & 0xff);
    }
    else
      localIp = null;
    return localIp;
  }

  /**
   * Asks for three keys on one connection. The reply must list them in the order ssid, security,
   * status, because each value is cut up to the start of the next key. The result is null if the
   * drive is unreachable or any key is missing.
   */
  private Device getApEnvironment()
  {
    Device apDevice = null;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String response = sendCommand(socket, "get ap_environment ap_environment_security ap_environment_status");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(response))
      {
        int ssidIndex = response.indexOf(" ap_environment=");
        int securityIndex = response.indexOf(" ap_environment_security=");
        int statusIndex = response.indexOf(" ap_environment_status=");
        if((ssidIndex >= 0) && (securityIndex >= 0) && (statusIndex >= 0))
        {
          String ssid = response.substring(" ap_environment=".length() + ssidIndex, securityIndex);
          String security = response.substring(" ap_environment_security=".length() + securityIndex, statusIndex);
          String status = response.substring(" ap_environment_status=".length() + statusIndex);
          ssid = stripQuotes(ssid);
          security = stripQuotes(security);
          status = stripQuotes(status);
          apDevice = new Device();
          apDevice.ssid = ssid;
          apDevice.secured = "on".equals(security);
          apDevice.online = "on".equals(status);
          // A literal "null" SSID is treated as no SSID, which also leaves supported unset.
          if(TextUtils.equals("null", ssid))
            apDevice.ssid = "";
          if(!TextUtils.isEmpty(apDevice.ssid))
            apDevice.supported = true;
          // When the drive reports no uplink but has an AP address, a second connection reads the
          // ethernet WAN status. The device is marked online unless that status contains "on".
          if((!apDevice.online) && (hasApIp()))
          {
            Socket wanSocket = connectSocket(this.host);
            boolean on = false;
            if(wanSocket != null)
            {
              String wanStatus = sendCommand(wanSocket, "get ethernet_wan_status");
              closeSocket(wanSocket);
              if((!FileUtils.isNullOrEmpty(wanStatus)))
              {
                int index = wanStatus.indexOf(" ethernet_wan_status=");
                if((index >= 0))
                {
                  on = wanStatus.substring(" ethernet_wan_status=".length() + index).indexOf("on") >= 0;
                }
              }
            }
            if(!on)
              apDevice.online = true;
          }
        }
      }
    }

    return apDevice;
  }

  /**
   * Parses entries such as 1.SSID="Home" from the multiple_ssid value. Known Device objects from
   * deviceList with the same SSID are reused, and unknown SSIDs get a new Device with empty
   * security. The result is null when the drive is unreachable or the key is absent, and an empty
   * list when nothing matches.
   */
  private List<Device> getMultipleSsids()
  {
    List<Device> list = null;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String response = sendCommand(socket, "get multiple_ssid");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(response))
      {
        int index = response.indexOf(" multiple_ssid=");
        if(index >= 0)
        {
          String value = stripQuotes(response.substring(" multiple_ssid=".length() + index));
          Matcher matcher = Pattern.compile("\\d+\\.SSID\\=\"((.+?))\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(value);
          list = new ArrayList<Device>();
          List<Device> known = new ArrayList<Device>();
          if((this.deviceList != null) && (this.deviceList.devices != null))
            known.addAll(this.deviceList.devices);
          while(matcher.find())
          {
            // The pattern has two nested groups, so groupCount is always 2 and this check always
            // passes.
            if(matcher.groupCount() >= 2)
            {
              String ssid = stripQuotes(matcher.group(1));
              boolean found = false;
              Iterator<Device> iterator = known.iterator();
              while(iterator.hasNext())
              {
                Device device = iterator.next();
                if(!TextUtils.equals(device.ssid, ssid))
                  continue;
                list.add(device);
                found = true;
                break;
              }
              if(!found)
              {
                Device device = new Device();
                device.ssid = ssid;
                device.security = "";
                list.add(device);
              }
            }
          }
        }
      }
    }
    return list;
  }

  /**
   * Reads ssid_5g when is5g is true, and ssid otherwise. The result is null on no connection, an
   * empty reply or a missing key.
   */
  public final String getSsid(boolean is5g)
  {
    Socket socket = connectSocket(this.host);
    String ssid;
    if(socket == null)
      ssid = null;
    else
    {
      String key = is5g ? "ssid_5g" : "ssid";
      String response = sendCommand(socket, "get " + key);
      closeSocket(socket);
      if(FileUtils.isNullOrEmpty(response))
        ssid = null;
      else
      {
        String prefix = " " + key + "=";
        int index = response.indexOf(prefix);
        ssid = index < 0 ? null : stripQuotes(response.substring(prefix.length() + index));
      }
    }
    return ssid;
  }

  /**
   * All listener methods lock the same instance. Callbacks run inside that lock on an ArrayList
   * iterator, so a callback must not add or remove listeners during a notification.
   */
  public final void addListener(DiscoveryCallback callback)
  {
    synchronized (DriveClient.this)
    {
      this.listeners.add(callback);
      return;
    }
  }

  public final void setHost(String host)
  {
    this.host = host;
  }

  // The pass is over: the next startPolling probes again.
  final void finishPolling()
  {
    this.polling = false;
  }

  public final boolean isPolling()
  {
    return this.polling;
  }

  /**
   * Sends a password only when device.secured is set. Values go between double quotes as they are.
   * Success needs a reply containing " ap_environment " followed by ok.
   */
  public final boolean setApEnvironment(Device device)
  {
    boolean success = true;
    Socket socket = connectSocket(this.host);
    if(socket == null)
      success = false;
    else
    {
      String command = null;
      if(!device.secured)
        command = "set ap_environment=\"" + device.ssid + "\"";
      else
        command = "set ap_environment=\"" + device.ssid + "\" ap_environment_password=\"" + device.password + "\"";
      // The same variable now holds the reply instead of the command.
      command = sendCommand(socket, command);
      closeSocket(socket);
      if(FileUtils.isNullOrEmpty(command))
        success = false;
      else
      {
        int index = command.indexOf(" ap_environment ");
        if(index < 0)
          success = false;
        else
          success = TextUtils.equals(stripQuotes(command.substring(" ap_environment ".length() + index)), "ok");
      }
    }
    return success;
  }

  /**
   * pollTask finishes a pass by calling finishPolling; until then polling stays true and later
   * calls do nothing.
   */
  public final void startPolling()
  {
    if(!this.polling)
    {
      this.polling = true;
      new Thread(pollTask).start();
    }
  }

  /**
   * Calls onStatusChanged on every listener, in the order they were added, on the calling thread.
   */
  protected final void notifyStatus(int status)
  {
    synchronized (DriveClient.this)
    {
      Iterator<DiscoveryCallback> iterator = this.listeners.iterator();
      while (true)
      {
        if (iterator.hasNext())
        {
          DiscoveryCallback callback = iterator.next();
          callback.onStatusChanged(status);
          continue;
        }
        return;
      }
    }
  }

  public final void removeListener(DiscoveryCallback callback)
  {
    synchronized (DriveClient.this)
    {
      this.listeners.remove(callback);
      return;
    }
  }

  /**
   * Success only if the reply echoes " wan_pass_admin_password " followed by ok.
   */
  public final boolean setWanPassword(String password)
  {
    boolean success = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String command = sendCommand(socket, "set wan_pass_admin_password=\"" + password + "\"");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(command))
      {
        String key = " wan_pass_admin_password ";
        int index = command.indexOf(key);
        if(index >= 0)
        {
          command = command.substring(key.length() + index);
          success = TextUtils.equals(stripQuotes(command), "ok");
        }
      }
    }
    return success;
  }

  /**
   * true is sent as "1" and false as "0". Success needs an ok reply for wan_pass_enabled.
   */
  public final boolean setWanPassEnabled(boolean enabled)
  {
    boolean success = false;
    Socket socket = connectSocket(this.host);
    if(socket == null)
      success = false;
    else
    {
      String command = "0";
      if(enabled)
        command = "1";
      command = sendCommand(socket, "set wan_pass_enabled=\"" + command + "\"");
      closeSocket(socket);
      if(FileUtils.isNullOrEmpty(command))
        success = false;
      else
      {
        int i = command.indexOf(" wan_pass_enabled ");
        if(i < 0)
          success = false;
        else
        {
          command = command.substring(" wan_pass_enabled ".length() + i);
          success = TextUtils.equals(stripQuotes(command), "ok");
        }
      }
    }
    return success;
  }

  /**
   * Success only when the reply has " multiple_ssid " followed by exactly ok after quotes are
   * stripped.
   */
  public final boolean removeMultipleSsid(String ssid)
  {
    boolean success = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String response = sendCommand(socket, "remove multiple_ssid=\"" + ssid + "\"");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(response))
      {
        int i = response.indexOf(" multiple_ssid ");
        if(i >= 0)
        {
          response = response.substring(" multiple_ssid ".length() + i);
          success = "ok".equals(stripQuotes(response));
        }
      }
    }
    return success;
  }

  /**
   * Same "1"/"0" encoding and ok check as setWanPassEnabled, for wan_pass_security.
   */
  public final boolean setWanPassSecurity(boolean security)
  {
    boolean success = false;
    Socket socket = connectSocket(this.host);
    if(socket == null)
      success = false;
    else
    {
      String command = "0";
      if(security)
        command = "1";
      command = sendCommand(socket, "set wan_pass_security=\"" + command + "\"");
      closeSocket(socket);
      if(FileUtils.isNullOrEmpty(command))
        success = false;
      else
      {
        int i = command.indexOf(" wan_pass_security ");
        if(i < 0)
          success = false;
        else
        {
          command = command.substring(" wan_pass_security ".length() + i);
          success = TextUtils.equals(stripQuotes(command), "ok");
        }
      }
    }
    return success;
  }

  protected final void flushListeners()
  {
    synchronized (DriveClient.this)
    {
      // walks the listeners without notifying any of them
      for(DiscoveryCallback callback : this.listeners)
      {
      }
    }
  }

  /**
   * Returns true for any non-empty reply, whatever it says; the reply text itself is discarded.
   */
  public final boolean sendRaw(String command)
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, command);
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
        result = true;
    }
    return result;
  }

  /**
   * Calls onDeviceFound on each listener under the instance lock.
   */
  protected final void notifyDeviceFound()
  {
    synchronized (DriveClient.this)
    {
      Iterator<DiscoveryCallback> iterator = this.listeners.iterator();
      while (true)
      {
        if (iterator.hasNext())
        {
          DiscoveryCallback callback = iterator.next();
          callback.onDeviceFound();
          continue;
        }
        return;
      }
    }
  }

  /**
   * Calls onDeviceChanged on each listener under the instance lock.
   */
  protected final void notifyDeviceChanged()
  {
    synchronized (DriveClient.this)
    {
      Iterator<DiscoveryCallback> iterator = this.listeners.iterator();
      while (true)
      {
        if (iterator.hasNext())
        {
          DiscoveryCallback callback = iterator.next();
          callback.onDeviceChanged();
          continue;
        }
        return;
      }
    }
  }

  /**
   * True when "deny" appears anywhere in the battery reply. An unreachable drive gives false.
   */
  public final boolean isBatteryDenied()
  {
    boolean denied = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "get battery");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        int i = value.indexOf("deny");
        if(i >= 0)
          denied = true;
      }
    }
    return denied;
  }

  /**
   * Returns -1 when there is no connection, no battery key or a non-numeric value. For example,
   * battery="85" gives 85.
   */
  public final int getBatteryLevel()
  {
    int result = -1;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "get battery");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        int index = value.indexOf(" battery=");
        if(index >= 0)
        {
          value = value.substring(" battery=".length() + index);
          // A drive that denies the query answers "deny", which leaves the level unknown (-1).
          try
          {
            result = Integer.valueOf(stripQuotes(value)).intValue();
          }
          catch(NumberFormatException e)
          {
            result = -1;
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the firmware_version value with quotes stripped, or null if the drive is unreachable
   * or the key is missing.
   */
  public final String getFirmwareVersion()
  {
    String result = null;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String version = sendCommand(socket, "get firmware_version");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(version))
      {
        int index = version.indexOf(" firmware_version=");
        if(index >= 0)
        {
          version = version.substring(" firmware_version=".length() + index);
          result = stripQuotes(version);
        }
      }
    }
    return result;
  }

  /**
   * Returns the wpa2_password value with quotes stripped, or null on no connection, an empty reply
   * or a missing key.
   */
  public final String getWpa2Password()
  {
    String password = null;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String response = sendCommand(socket, "get wpa2_password");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(response))
      {
        int index = response.indexOf(" wpa2_password=");
        if(index >= 0)
        {
          response = response.substring(" wpa2_password=".length() + index);
          password = stripQuotes(response);
        }
      }
    }
    return password;
  }

  /**
   * Parses records such as 1.SSID="Home" Security="WPA2" Signal="70" into Devices and then marks
   * which ones the drive supports. The result is never null, and it is an empty list when the
   * drive is unreachable.
   */
  public final List<Device> getWifiApList()
  {
    List<Device> ssidList = new ArrayList<Device>();
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String response = sendCommand(socket, "get wifi_ap_environment");
      closeSocket(socket);
      if((!FileUtils.isNullOrEmpty(response)))
      {
        int index = response.indexOf(" wifi_ap_environment=");
        if(index >= 0)
        {
          response = response.substring(" wifi_ap_environment=".length() + index);
          try
          {
            index = 0;
            do
            {
              // Each record is found by searching from the end of the previous one. The loop ends
              // when any of the three markers is missing.
              int ssidIndex = response.indexOf(".SSID=", index);
              int securityIndex = response.indexOf(" Security=", index);
              int signalIndex = response.indexOf(" Signal=", index);
              if((ssidIndex < 0) || (securityIndex < 0) || (signalIndex < 0))
                break;

              // A record ends at the newline just before the next ".SSID=" or, for the last
              // record, at the end of the text. The next pass then starts its search from there.
              index = response.indexOf(".SSID=", signalIndex);
              if(index < 0)
              {
                index = response.length();
              }
              else
              {
                index = response.lastIndexOf("\n", index);
              }

              String ssid = response.substring(ssidIndex + ".SSID=".length(), securityIndex);
              String security = response.substring(securityIndex + " Security=".length(), signalIndex);
              String signal = response.substring(signalIndex + " Signal=".length(), index);
              ssid = stripQuotes(ssid);
              security = stripQuotes(security);
              signal = stripQuotes(signal);
              Device device = new Device();
              device.ssid = ssid;
              // "NONE" means an open network. The label joins every scheme found with "/", so
              // WPA1WPA2 becomes "WPA1/WPA2" and NONE gives "".
              device.secured = !"NONE".equals(security);
              boolean WEP = security.indexOf("WEP") >= 0;
              boolean WPA1 = security.indexOf("WPA1") >= 0;
              boolean WPA2 = security.indexOf("WPA2") >= 0;
              device.security = "";
              if(WEP)
                device.security = "WEP";
              if(WPA1)
              {
                if(device.security.length() > 0)
                  device.security = (device.security + "/");
                device.security = (device.security + "WPA1");
              }
              if(WPA2)
              {
                if(device.security.length() > 0)
                  device.security = (device.security + "/");
                device.security = (device.security + "WPA2");
              }
              // A non-numeric signal throws and jumps to the catch below, which keeps the devices
              // added so far and ends parsing.
              device.level = Integer.valueOf(signal);
              ssidList.add(device);
            }
            while(true);
          }
          catch (Exception exception)
          {
          }
          // Two more connections follow. An SSID listed in multiple_ssid is marked supported. The
          // SSID matching the AP environment is also marked supported and takes its online flag.
          // Any failure here leaves the list as parsed.
          try
          {
            List<Device> multiSsid = getMultipleSsids();
            Device apDevice = getApEnvironment();
            Iterator<Device> iterator = ssidList.iterator();
            while(true)
            {
              if(!iterator.hasNext())
                break;
              Device device = iterator.next();
              if(multiSsid != null)
              {
                Iterator<Device> iterator2 = multiSsid.iterator();
                while(iterator2.hasNext())
                {
                  Device device2 = iterator2.next();
                  if(!TextUtils.equals(device2.ssid, device.ssid))
                    continue;
                  device.supported = true;
                  break;
                }
              }
              if((apDevice != null) && (TextUtils.equals(device.ssid, apDevice.ssid)))
              {
                device.online = apDevice.online;
                device.supported = true;
              }
            }
          }
          catch (Exception exception)
          {
          }
        }
      }
    }
    return ssidList;
  }

  /**
   * True when the reply has an ap_environment_ip value that neither contains "deny" nor equals
   * 0.0.0.0. getApEnvironment also calls this.
   */
  public final boolean hasApIp()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "get ap_environment_ip");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        if(FileUtils.isNullOrEmpty(value))
          ;
        else
        {
          int index = value.indexOf(" ap_environment_ip=");
          if(index >= 0)
          {
            value = value.substring(" ap_environment_ip=".length() + index);
            value = stripQuotes(value);
            result = ((value.indexOf("deny") < 0) && (!TextUtils.equals("0.0.0.0", value)));
          }
        }
      }
    }
    return result;
  }

  /**
   * True only when the stripped wan_pass_enabled value is exactly "1".
   */
  public final boolean isWanPassEnabled()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "get wan_pass_enabled");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        if(FileUtils.isNullOrEmpty(value))
          ;
        else
        {
          int index = value.indexOf(" wan_pass_enabled=");
          if(index >= 0)
          {
            value = value.substring(" wan_pass_enabled=".length() + index);
            result = TextUtils.equals(stripQuotes(value), "1");
          }
        }
      }
    }
    return result;
  }

  /**
   * Sends check_samba="1" and succeeds only on an exact ok reply.
   */
  public final boolean checkSamba()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "set check_samba=\"1\"");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        int index = value.indexOf(" check_samba ");
        if(index >= 0)
        {
          value = value.substring(" check_samba ".length() + index);
          result = TextUtils.equals(stripQuotes(value), "ok");
        }
      }
    }
    return result;
  }

  /**
   * Unlike the other set commands, it looks for " safe_remove_format=" with an equals sign and
   * accepts "ok" anywhere after it.
   */
  public final boolean safeRemoveFormat()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String command = sendCommand(socket, "set safe_remove_format=\"Internal-EXFAT\"");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(command))
      {
        int index = command.indexOf(" safe_remove_format=");
        if(index >= 0)
        {
          command = command.substring(" safe_remove_format=".length() + index);
          if((command != null) && (command.indexOf("ok") >= 0))
            result = true;
        }
      }
    }
    return result;
  }

  /**
   * True when "on" appears anywhere after the status key, so a longer value that contains "on"
   * also counts.
   */
  public final boolean isEthernetWanOn()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String command = sendCommand(socket, "get ethernet_wan_status");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(command))
      {
        int index = command.indexOf(" ethernet_wan_status=");
        if(index < 0)
          ;
        else
        {
          command = command.substring(" ethernet_wan_status=".length() + index);
          if((command != null) && (command.indexOf("on") >= 0))
            result = true;
        }
      }
    }
    return result;
  }

  /**
   * The ok check here ignores case, unlike the other set commands.
   */
  public final boolean reboot()
  {
    boolean result = false;
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      String value = sendCommand(socket, "set reboot=\"1\"");
      closeSocket(socket);
      if(!FileUtils.isNullOrEmpty(value))
      {
        int index = value.indexOf(" reboot ");
        if(index >= 0)
        {
          value = value.substring(" reboot ".length() + index);
          result = "ok".equalsIgnoreCase(stripQuotes(value));
        }
      }
    }
    return result;
  }

  /**
   * Sends the current wall-clock time of the fixed GMT+08:00 zone as system_time and reads no
   * reply. Formatting in GMT+08:00 and parsing back in the default zone makes the Date getters,
   * which use the default zone, return GMT+08:00 fields. For example, 02:30 UTC gives hour 10 and
   * minute 30. If parsing fails, the device's local time is used instead.
   */
  public final void syncSystemTime()
  {
    Socket socket = connectSocket(this.host);
    if(socket != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
      String localTimeStr = sdf.format(new Date());
      sdf.setTimeZone(TimeZone.getDefault());
      Date localDate = new Date();
      try
      {
        localDate = sdf.parse(localTimeStr);
      }
      catch (ParseException parseException)
      {
      }
      int month = 1 + localDate.getMonth();
      int day = localDate.getDate();
      int year = 1900 + localDate.getYear();
      int hour = localDate.getHours();
      int minute = localDate.getMinutes();
      // The order is MMDDhhmm followed by a four-digit year, so month 3, day 5, 10:30 gives
      // "03051030" then the year.
      String formatTime = String.format("%02d%02d%02d%02d%04d", month, day, hour, minute, year);
      String str = "set system_time=\"" + formatTime + "\"";
      String localIp = getLocalIp();
      str = "wi-drivec=" + localIp + " " + str;
      try
      {
        OutputStream outputStream = socket.getOutputStream();
        InputStream inputStream = socket.getInputStream();
        DataOutputStream bw = new DataOutputStream(outputStream);
        DataInputStream br = new DataInputStream(inputStream);
        bw.write(str.getBytes());
        bw.flush();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      closeSocket(socket);
    }
  }

  /**
   * Receives the message posted by receiveMulticast for connected and disconnected announcements.
   */
  public Handler handler = new MessageHandler(this);
  /**
   * getMultipleSsids reuses Device objects from here when the SSIDs match.
   */
  private DeviceList deviceList = new DeviceList();
  private List<Object> pending = new ArrayList<Object>();
  /**
   * Read and changed only while holding the instance lock.
   */
  private List<DiscoveryCallback> listeners = new ArrayList<DiscoveryCallback>();
  private boolean active = true;
  private Thread statusThread;
  private Thread listenerThread = new Thread(new ListenerTask(this));
}
