package com.quabezo.park.events;

/**
* Description: 退出 
*/
public class LogoutEvent {
}
