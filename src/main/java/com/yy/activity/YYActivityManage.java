package com.yy.activity;

/**
 * 由YYApplication统一管理的界面
 */
public interface YYActivityManage {

	/**
	 * 关闭界面。YYApplication在遍历列表时调用，实现不能在此同步地把自己移出列表。
	 */
	void close();
}
