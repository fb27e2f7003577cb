/*
 * Stand-in for the Baidu Map SDK suggestion search (com.baidu.mapapi.search.sug.SuggestionSearch):
 * a search service over the places it holds (SuggestionPlaces). A request finds the places whose
 * name contains the keyword, in the asked city ("武汉" and "武汉市" are the same city; no city
 * means any), and hands them to the listener on the main thread; when none is found the result's
 * list is null, as the service reports "not found".
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
		listener = l;
	}

	/** Ends the search: results still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (option == null || option.keyword == null || option.keyword.trim().length() == 0) {
			return false;
		}
		String keyword = option.keyword.trim().toLowerCase();
		String city = cityName(option.city);
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (String[] p : SuggestionPlaces.PLACES) {
			if (p[0].toLowerCase().contains(keyword) && (city.length() == 0 || cityName(p[1]).equals(city))) {
				found.add(new SuggestionResult.SuggestionInfo(p[0], p[1], p[2], new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))));
			}
		}
		final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/** The city name without the trailing "市". */
	private static String cityName(String city) {
		if (city == null) {
			return "";
		}
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
