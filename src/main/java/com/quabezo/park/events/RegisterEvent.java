package com.quabezo.park.events;

/**
* Description: 注册
*/
public class RegisterEvent {

	}
