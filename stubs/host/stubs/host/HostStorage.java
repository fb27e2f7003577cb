// Stand-in for the phone's SD card; see the class comment.
package stubs.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the phone's SD card (the host under Robolectric): external storage is mounted, as on
 * the devices the app is made for. Registered for every run in robolectric.properties.
 */
@Implements(Environment.class)
public class HostStorage extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
