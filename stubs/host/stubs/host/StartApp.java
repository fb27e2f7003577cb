package stubs.host;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.activity.MainActivity;
import com.quabezo.park.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the phone (Robolectric) launches the launcher screen through MyApplication, with the
 * backend stand-in running, goes through the first-use guide as a user would and says what the main
 * screen shows. Run by `mvn -Pstart test` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone.boot();
		System.out.println("[phone] backend stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort"));
		Activity welcome = Phone.launch(WelcomeActivity.class);
		Activity guide = Phone.next(welcome);
		System.out.println("[phone] first start: " + guide.getClass().getSimpleName());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.img_advert);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Phone.settle();
		Phone.textView(pager, "立即体验").performClick();
		final MainActivity main = (MainActivity) Phone.next(guide);
		final TextView tvTemp = (TextView) main.findViewById(R.id.tvTemp);
		Phone.waitUntil("the weather", () -> tvTemp.getText().length() > 0);
		System.out.println("[phone] main screen:");
		System.out.println("  city:    " + text(main, R.id.tvCity));
		System.out.println("  weather: " + text(main, R.id.tvTemp) + " " + text(main, R.id.tvDescribe)
				+ ", air " + text(main, R.id.tvAirCondition));
		ViewPager banner = Phone.find(main.findViewById(R.id.advertBannerView), ViewPager.class);
		System.out.println("  banner:  " + banner.getAdapter().getCount() + " advert page(s)");
		System.out.println("  drawer:  " + text(main, R.id.tvName));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
