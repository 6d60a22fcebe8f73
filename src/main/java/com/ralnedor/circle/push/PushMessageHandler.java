/*
 * Umeng message handler with default behaviour; PushManager installs it on the agent.
 */
package com.ralnedor.circle.push;

import com.umeng.message.UmengMessageHandler;

public class PushMessageHandler extends UmengMessageHandler {
}
