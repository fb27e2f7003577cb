package com.quabezo.park.events;

/**
* Description: 更新密码
*/
public class PwdUpdateEvent {

	}
