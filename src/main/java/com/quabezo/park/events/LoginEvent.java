package com.quabezo.park.events;

/**
* Description: 登录 
*/
public class LoginEvent {
}
