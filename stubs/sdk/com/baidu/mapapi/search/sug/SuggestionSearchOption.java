/*
 * Stand-in for the Baidu Map SDK suggestion-search request
 * (com.baidu.mapapi.search.sug.SuggestionSearchOption): the typed keyword and the city to look in.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String keyword;
	String city;

	public SuggestionSearchOption() {
	}

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
