package com.beltevia.mlwg3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.discovery.DriveClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

/**
 * The README's start command (not a test of the suite: surefire picks it only with -Dtest=StartApp).
 * Starts the app as Android does (the manifest's WiApplication, then MainActivity built and set up),
 * under Robolectric, with the phone on Wi-Fi at 127.0.0.1 and the
 * drive stand-in running (stubs/with-drive); runs the main looper until discovery and the home
 * page's load have finished; opens the File Explorer section as a tap would; prints what the home
 * screen shows and saves the window as a PNG (target/home-screen.png, or -Dstart.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WiApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Puts the phone on Wi-Fi with the address 127.0.0.1 (the setting that points the app here). */
    static void phoneOnWifi() throws Exception {
        // Robolectric creates the application before the test method runs, so these settings reach
        // only what reads Wi-Fi from MainActivity's setup onward.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (and its clock) until cond holds or timeoutMs of real time pass. */
    static boolean idleUntil(java.util.concurrent.Callable<Boolean> cond, long timeoutMs) throws Exception {
        // Each pass advances the simulated clock by 100 ms and runs what falls due, then sleeps 50
        // ms of real time so background threads can progress. With 30000 ms that is at most about
        // 600 passes, and the simulated clock may drift ahead of or behind real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (cond.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Discovery has run and the visible page has finished loading (the refresh icon stopped). */
    static boolean settled(MainActivity a) {
        View refresh = a.findViewById(R.id.status_iv_refresh);
        return !DriveClient.getInstance().isPolling() && refresh.getAnimation() == null;
    }

    static void dump(View v, StringBuilder out, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, because the return
        // comes before the recursion.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            Drawable d = ((ImageView) v).getDrawable();
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            out.append(indent).append('[').append(v.getResources().getResourceEntryName(v.getId()))
                    .append(res > 0 ? ": " + v.getResources().getResourceEntryName(res) : "").append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), out, indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Must come before the activity is built, so its setup already sees the phone on Wi-Fi.
        phoneOnWifi();
        // setup() runs create, start, resume and makes the window visible, which gives the decor
        // view the size the PNG uses below.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean ok = idleUntil(() -> settled(activity), 30000);
        // The splash shows SplashView.SHOW_TIME ms of the app's clock; let it end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SplashView.SHOW_TIME));
        // The click runs the row's listener as a tap would; the 500 ms idle lets work it posts to
        // the main looper run before the dump.
        activity.findViewById(R.id.rl_file_explorer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        dump(decor, out, "");
        System.out.println("=== Home screen" + (ok ? "" : " (discovery did not finish within 30 s)") + " ===");
        System.out.print(out);

        // The qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), i.e. 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Made absolute so getParentFile is never null, even for a bare name such as shot.png; a
        // relative path resolves against the working directory.
        File png = new File(System.getProperty("start.png", "target/home-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("=== Window saved to " + png + " ===");
    }
}
