// Stand-in for the phone the app runs on (Robolectric is the host); see the class comment.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.ParkServer;

/**
 * Stand-in for the phone that the app runs on (Robolectric is the host): it runs the backend
 * stand-in and points the app's .example hosts at it through the JVM's proxy settings, grants the
 * permissions that a user would, puts the device at a place (location service and geocoder), starts
 * screens as the system does and lets time pass until the screen shows what a person waits for.
 */
public final class Phone {
	public static ParkServer server;

	private Phone() {
	}

	/** The backend running (fresh seed state), the proxy pointed at it, the device in Wuhan. */
	public static void boot() {
		if (server == null) {
			server = new ParkServer();
			int port = server.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("http.nonProxyHosts", "");
		}
		server.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		setLocation(30.5928, 114.3055, "武汉市", "武昌区", "湖北省武汉市武昌区中南路");
	}

	/** Puts the device at a place: the fix that the location service gives and its address. */
	public static void setLocation(double lat, double lng, String city, String district, String street) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setSubLocality(district);
		a.setAddressLine(0, street);
		HostGeocoder.place = a;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Opens the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		settle();
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		if (r == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
					r.intent.getComponent().getClassName());
			return launch(cls, r.intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result of a finished screen back to the one that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	/** Lets the main thread run what is due now. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass (network on real time, the main thread on the looper's clock) until cond holds. */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first view under root of the given class. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T t = find(((ViewGroup) root).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The first view under root whose text is the given one, as a person finds a button. */
	public static TextView textView(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = textView(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
