package com.quabezo.park.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

/**
 * 支付宝分享入口类
 * <br>com.quabezo.park.apshare.ShareEntryActivity
 */
public class ShareEntryActivity extends AlipayHandlerActivity{
	
}
