/*
 * Receives the IM SDK's delivery reports and only logs them: the number of lost messages, and the
 * fingerprint of each message confirmed as received. The Context argument is not kept.
 */
package com.torsavio.social.net.im;

import android.content.Context;

import com.torsavio.social.config.LogUtils;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

/**
 * 消息送达质量报告：只记录丢失和已送达的消息。
 */
public class MessageQoSEventImpl implements MessageQoSEvent {

    private static final String TAG = MessageQoSEventImpl.class.getSimpleName();

    public MessageQoSEventImpl(Context context) {
    }

    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages) {
        LogUtils.i(TAG, "有" + lostMessages.size() + "条消息未能送达");
    }

    @Override
    public void messagesBeReceived(String theFingerPrint) {
        // A null fingerprint produces no log line.
        if (theFingerPrint != null) {
            LogUtils.i(TAG, "消息已送达，指纹码：" + theFingerPrint);
        }
    }
}
