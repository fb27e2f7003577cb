/*
 * Holds one message with its title, content, time, type, an optional link and extra info. Its
 * fields are set one by one through setters.
 */
package com.quabezo.park.model;

/**
 * 消息
 */
public class Notice {
	private int id;
	private String title;
	private String content;
	private String time;
	private int typeId;
	private String typeName;
	/**
	 * The link and the extra info are plain strings, kept separate from the content text.
	 */
	private String url;
	private String info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
