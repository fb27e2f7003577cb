/*
 * Stand-in for ShareSDK's Alipay platform: only its name, which the app passes to
 * ShareUtils.share and which ShareSDK.getPlatform(String) takes.
 */
package cn.sharesdk.alipay.friends;

public class Alipay {

	public static final String NAME = "Alipay";
}
