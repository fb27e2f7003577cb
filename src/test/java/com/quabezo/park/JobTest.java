package com.quabezo.park;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabezo.park.activity.LoginActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Phone;

/** Base of the job tests: the phone booted with the backend stand-in, and what a user does on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void bootPhone() {
		Phone.boot();
	}

	/** The screens of this test no longer on the event bus. */
	@After
	public void offTheBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Logs in through the login screen, as a user does before a gated job. */
	protected static void login(String user, String pwd) {
		LoginActivity a = Phone.launch(LoginActivity.class);
		type(a, R.id.etUserName, user);
		type(a, R.id.etUserPwd, pwd);
		click(a, R.id.btnLogin);
		Phone.waitUntil("login", a::isFinishing);
	}

	/** The answer to ask arrives, but is handled only within then, whose own requests the backend holds until it ends. */
	protected static void lateAnswer(Runnable ask, Runnable then) {
		synchronized (Phone.server) {
			ask.run();
		}
		long end = System.currentTimeMillis() + 15000;
		while (answering() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		synchronized (Phone.server) {
			then.run();
		}
	}

	/** Whether a request is still waiting for its answer (the HTTP client posts each answer, then its thread ends). */
	protected static boolean answering() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("xutils-http"));
	}

	/** Restarts the server from the seed data as edited (it reads the park.seed file on reset). */
	protected static void seed(Consumer<JsonObject> edit) throws Exception {
		JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		edit.accept(s);
		Path p = Files.createTempFile("seed", ".json");
		Files.write(p, s.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("park.seed", p.toString());
		try {
			Phone.server.reset();
		} finally {
			System.clearProperty("park.seed");
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HappyParkingConfig", Context.MODE_PRIVATE);
	}

	/** A finger dragged dy pixels down (up when negative) over the view, in small moves. */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 20 : v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Phone.settle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(String text) {
		Phone.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
