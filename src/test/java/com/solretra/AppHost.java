package com.solretra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solretra.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does Android's part for the tests and the start example: the device stand-ins, the stand-in
 * server, starting the activities that the app asks for, and running the main looper.
 */
public final class AppHost {

	public static final String DEVICE_ID = "356938035643809";

	private AppHost() {
	}

	/** Starts the stand-in server and sets the device stand-ins. */
	public static void up() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted so that reading the device ID does not fail.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// Every data source reports a 600000 ms duration and a 200 ms preparation delay, so any
		// stream URL can be set and prepared.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 200));
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		// Work that background threads post to the main looper runs only when the looper is idled
		// here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, or fails after the time given. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		// Each pass idles the looper first, because background threads keep posting work in
		// between passes.
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds at the last
			// pass still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep lets the app's background threads make progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and waiting continues until the condition holds
				// or the time runs out.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Builds an activity for the intent, as Android would start it, and takes it to resumed. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name its component. An implicit intent fails here.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup takes the activity through create, start, resume and visible, as a launch
			// would.
			Activity act = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return act;
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + intent.getComponent(), e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return cls.cast(start(new Intent(RuntimeEnvironment.getApplication(), cls)));
	}

	/** Waits for the next intent that the app starts. */
	public static Intent nextStarted(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so each started intent comes back
		// only once.
		waitFor("a started activity", millis, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the next activity that the app asks for. */
	public static Activity follow(long millis) {
		return start(nextStarted(millis));
	}

	/** Starts the activity of each tab, in tab order. */
	public static List<Activity> tabs(TabActivity host) {
		List<Activity> acts = new ArrayList<>();
		for (Intent intent : tabIntents(host)) {
			acts.add(start(intent));
		}
		return acts;
	}

	/** The intent of each tab, in tab order; Robolectric's TabHost keeps the specs and starts none. */
	public static List<Intent> tabIntents(TabActivity host) {
		List<Intent> intents = new ArrayList<>();
		for (TabHost.TabSpec spec : specs(host)) {
			intents.add(shadowOf(spec).getContentAsIntent());
		}
		return intents;
	}

	/** The labels of a tab screen's tabs. */
	public static List<String> tabLabels(TabActivity host) {
		List<String> labels = new ArrayList<>();
		for (TabHost.TabSpec spec : specs(host)) {
			labels.add(shadowOf(spec).getIndicatorLabel());
		}
		return labels;
	}

	private static List<TabHost.TabSpec> specs(TabActivity host) {
		// Reads the shadow's private "tabSpecs" field, which this relies on by name.
		return ReflectionHelpers.getField(shadowOf(host.getTabHost()), "tabSpecs");
	}

	/** Every text that a view shows, lists aside. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views are skipped. Lists are skipped too, because screen reports them row by row.
		if (view == null || view.getVisibility() != View.VISIBLE || view instanceof ListView) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The rows of a list, as the adapter gives them. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView builds a fresh row view for each index.
			View row = list.getAdapter().getView(i, null, list);
			out.add(String.join(" | ", texts(row)));
		}
		return out;
	}

	/** What a screen shows: its activity, its texts, its list rows and its tab labels. */
	public static String screen(Activity act) {
		StringBuilder sb = new StringBuilder("== " + act.getClass().getSimpleName() + " ==\n");
		View root = act.getWindow().getDecorView();
		for (String t : texts(root)) {
			sb.append("  ").append(t).append('\n');
		}
		ListView list = findList(root);
		if (list != null && list.getAdapter() != null) {
			for (String r : rows(list)) {
				sb.append("  - ").append(r).append('\n');
			}
		}
		if (act instanceof TabActivity) {
			sb.append("  tabs: ").append(String.join(", ", tabLabels((TabActivity) act))).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Returns the first ListView found depth-first, or null if there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
