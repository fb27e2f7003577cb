// Stand-in for the phone's geocoding service; see the class comment.
package stubs.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoding service (the host under Robolectric): it answers
 * Geocoder.getFromLocation with the place that the host was last put at (Phone.setLocation).
 * Registered for every run in robolectric.properties.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	static Address place;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> list = new ArrayList<>();
		if (place != null) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			a.setLocality(place.getLocality());
			a.setSubLocality(place.getSubLocality());
			a.setAddressLine(0, place.getAddressLine(0));
			list.add(a);
		}
		return list;
	}
}
