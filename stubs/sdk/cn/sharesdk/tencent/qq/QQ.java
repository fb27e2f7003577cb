/*
 * Stand-in for ShareSDK's QQ platform: only its name, which the app passes to
 * ShareUtils.share and which ShareSDK.getPlatform(String) takes.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
