// Stand-in for the ShareSDK WeChat Moments platform (only its name is used; ShareSDK.getPlatform
// gives the platform).
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
