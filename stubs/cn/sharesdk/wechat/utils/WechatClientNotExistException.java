// Stand-in for ShareSDK (not served by any registry): the WeChat client app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
