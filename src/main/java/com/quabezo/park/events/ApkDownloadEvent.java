package com.quabezo.park.events;

/**
* Description: 安装包下载状态。status：0 开始，1 下载中，2 完成，3 失败，4 取消；percent 为已下载的百分比
*/
public class ApkDownloadEvent {
	private final int status;
	private final int percent;

	public ApkDownloadEvent(int status, int percent) {
		this.status = status;
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public int getPercent() {
		return percent;
	}
}
