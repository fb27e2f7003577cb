/*
 * Stand-in for the Baidu Map SDK suggestion-search callback
 * (com.baidu.mapapi.search.sug.OnGetSuggestionResultListener).
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
