// Stand-in for the Umeng push SDK (not served by any registry): the handler of arriving messages (the stand-in's
// messages go straight to the click handler).
package com.umeng.message;

public class UmengMessageHandler {
}
