/*
 * Stand-in for ShareSDK's WechatMoments platform: only its name, which the app passes to
 * ShareUtils.share and which ShareSDK.getPlatform(String) takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
