/*
 * Stand-in for the Baidu Location SDK callback (com.baidu.location.BDLocationListener).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
