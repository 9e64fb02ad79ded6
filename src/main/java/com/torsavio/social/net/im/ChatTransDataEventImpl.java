/*
 * Receives payloads pushed by the MobileIMSDK client and turns them into local data, broadcasts
 * and notifications. onTransBuffer acts only while an account is logged in. Payloads from sender
 * 100000 go to noticeMsg, which stores a NoticeMsg, notifies and broadcasts according to the
 * notice type. Every other payload is parsed as a chat Message that needs its sender's
 * MessageUser: a cached one is used at once, otherwise getDataUser fetches it over HTTP and
 * finishes asynchronously. dealWithMsg then stores or forwards the message, broadcasts
 * CHAT_MESSAGE_DATA and calls showNotify; the DAO, account and message fields are overwritten on
 * each incoming payload.
 */
package com.torsavio.social.net.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.example.utils.AESUtils;
import com.example.utils.ActivityUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.NotifyHelper;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.db.NoticeMsgDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Conversation;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.entity.MessageUser;
import com.torsavio.social.model.entity.NoticeMsg;
import com.torsavio.social.model.viewtype.MessageTypeEntity;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.NoticeActivity;
import com.torsavio.social.view.activity.SplashActivity;
import com.ru.ec.tm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//自定义的数据接收事件处理类---------------------begin
public class ChatTransDataEventImpl implements ChatTransDataEvent {
    private static final String TAG = ChatTransDataEventImpl.class.getSimpleName();

    /**
     * Local broadcast action and extras sent after each chat message whose sender is known or
     * built as a fallback; the content extra carries the raw JSON payload, not the stored content.
     */
    public static final String CHAT_MESSAGE_DATA = "chat_message_data";
    public static final String CHAT_MESSAGE_DATA_USERID = "chat_message_data_userid";
    public static final String CHAT_MESSAGE_DATA_CONTENT = "chat_message_data_content";

    /**
     * Broadcast for video-chat messages, which are forwarded to listeners instead of being written
     * to MessageDao.
     */
    public static final String VIDEO_CHAT_MESSAGE = "video_chat_message";
    public static final String VIDEO_CHAT_MESSAGE_DATA = "video_chat_message_data";

    /**
     * NOTICE_MSG is broadcast for notice types 1 and 2, NOTICE_MSG_JYKF with the NoticeMsg extra
     * only for type 2.
     */
    public static final String NOTICE_MSG = "notice_msg";
    public static final String NOTICE_MSG_JYKF = "notice_msg_jykf";
    public static final String NOTICE_MSG_JYKF_USER_INFO = "notice_msg_jykf_user_info";

    /**
     * Context used for every DAO, broadcast and notification; IMClientManager passes in the one it
     * holds.
     */
    private Context context;
    private AccountDao accountDao;
    /**
     * Reloaded from AccountDao on each payload; noticeMsg reads it without a check, which holds
     * because onTransBuffer calls it only when this is non-null.
     */
    private Account currentAccount;
    private MessageDao dao;
    private Message message;
    private MessageUserDao messageUserDao;
    private List<Conversation> list;

    public ChatTransDataEventImpl(Context context) {
        this.context = context;
    }

    /**
     * Entry point for every pushed payload; with no current account the payload is dropped. A chat
     * message is built with the peer as account and the logged-in user as owner, is timestamped on
     * arrival and starts unread.
     */
    @Override
    public void onTransBuffer(String fingerPrint, int userId, String message) {
        LogUtils.d(TAG, "【DEBUG_UI】收到来自用户" + userId + "的消息:" + message);

        if (accountDao == null) {
            accountDao = new AccountDao(context);
        }
        currentAccount = accountDao.getCurrentAccount();

        if (currentAccount != null) {
            // Sender id 100000 carries notices rather than chat messages; its payload is a JSON
            // object read field by field in noticeMsg.
            if (userId == 100000) {
                noticeMsg(userId, message, context);
            } else {
                // A chat payload is parsed by Gson into a Message; a malformed payload throws out
                // of this method and nothing is stored.
                Message received = new Gson().fromJson(message, Message.class);
                dao = new MessageDao(context);
                this.message = new Message();
                this.message.setAccount(String.valueOf(userId));
                this.message.setContent(received.getContent());
                this.message.setOwner(currentAccount.getAccount());
                this.message.setCreateTime(System.currentTimeMillis());
                this.message.setRead(false);
                this.message.setIsDecode(received.getIsDecode());
                this.message.setVideoUrl(received.getVideoUrl());
                this.message.setSecond(received.getSecond());
                // Maps the sender's numeric type to the receiving-side view type, for example 1
                // becomes MESSAGE_IMAGE_TYPE_LEFT; a type outside 0 to 4 leaves whatever type new
                // Message() set.
                switch (received.getType()) {
                    case 0:
                        this.message.setType(MessageTypeEntity.MESSAGE_TEXT_TYPE_LEFT);
                        break;
                    case 1:
                        this.message.setType(MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT);
                        break;
                    case 2:
                        this.message.setType(MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT);//语音类型，下载语音文件到本地
                        // For audio the payload content is a download URL: the file is saved under
                        // Social/record/ on external storage, named by AESUtils.encode of the URL
                        // plus .amr, and the stored message keeps that local path. The download is
                        // asynchronous, so the path is stored before the file is written.
                        String recordDir = Environment.getExternalStorageDirectory() + "/Social/record/";
                        String downToPath = recordDir + AESUtils.encode(received.getContent()) + ".amr";
                        LogUtils.i(TAG, "本地地址：" + downToPath);
                        downFile(context, received.getContent(), recordDir, AESUtils.encode(received.getContent()) + ".amr");
                        this.message.setContent(downToPath);
                        break;
                    case 3:
                        this.message.setType(MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT);
                        break;
                    case 4:
                        this.message.setType(MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT);//视频聊天消息
                        break;
                }

                // With a cached MessageUser the message is handled now; otherwise handling resumes
                // in getDataUser's HTTP callback, which gets this.message as an argument so that a
                // later payload overwriting the field does not change it.
                if (messageUserDao == null) {
                    messageUserDao = new MessageUserDao(context);
                }
                MessageUser messageUser = messageUserDao.selectMessageUser(String.valueOf(userId));
                if (messageUser == null) {
                    LogUtils.i(TAG, "本地缓存没有该用户数据，需要网络获取");
                    getDataUser(dao, messageUserDao, currentAccount.getAccount(), String.valueOf(userId), context, this.message, userId, message);
                } else {
                    MessageUser sender = messageUserDao.selectMessageUser(String.valueOf(userId));
                    dealWithMsg(dao, sender, context, userId, message, this.message);
                }
            }
        }
    }

    /**
     * Finishes a message once its sender is known. A video-chat message goes out as a
     * VIDEO_CHAT_MESSAGE broadcast with the message and the sender's name, account and icon, and
     * is not stored; any other type is written by MessageDao. Both paths then broadcast
     * CHAT_MESSAGE_DATA and raise a notification; a null sender does nothing.
     */
    private void dealWithMsg(MessageDao dao, MessageUser sender, Context context, int userId, String content, Message message) {
        if (sender != null) {
            //------------------------------------视频聊天--------------------------------------
            if (message.getType() == MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT) {
                Intent intent = new Intent();
                intent.setAction(VIDEO_CHAT_MESSAGE);
                LogUtils.i(TAG, "广播前的message:" + message.toString());
                intent.putExtra(VIDEO_CHAT_MESSAGE_DATA, message);
                intent.putExtra("video_chat_name", sender.getName());
                intent.putExtra("video_chat_account", sender.getAccount());
                intent.putExtra("video_chat_icon_url", sender.getIcon());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                //------------------------------------视频聊天--------------------------------------
                dao.addMessage(message);
            }
            //发送广播
            Intent intent = new Intent();
            intent.setAction(CHAT_MESSAGE_DATA);
            intent.putExtra(CHAT_MESSAGE_DATA_USERID, userId);
            intent.putExtra(CHAT_MESSAGE_DATA_CONTENT, content);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            LogUtils.i(TAG, "发送接收消息的广播");
            if (sender != null) {
                showNotify(sender.getName(), userId, sender.getIcon(), context);
            }
        }
    }

    /**
     * Server error codes are only logged; no state changes.
     */
    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        LogUtils.d(TAG, "【DEBUG_UI】收到服务端错误消息，errorCode=" + errorCode + ", errorMsg=" + errorMessage);
    }

    //*******************************************网络请求用户信息**************************************
    public void getDataUser(MessageDao dao, MessageUserDao messageUserDao, String ownerId, String otherId, Context context, Message message, int userId, String content) {
        // Asks the server for the sender's name and icon: a JSON body with ownerId and otherId
        // passed through AESUtils.encode. If building the JSON fails, no request is made, no
        // callback runs and the message is dropped.
        try {
            JSONObject json = new JSONObject();
            json.put("ownerId", ownerId);
            json.put("otherId", otherId);
            LogUtils.i(TAG, "请求获取用户头像信息：" + json.toString());

            OkGo.post(HttpURL.HTTP_GET_USER_DATA).tag(context).upJson(AESUtils.encode(json.toString())).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        // The decoded reply must hold iconUrl and name as strings and account as
                        // any value; a missing key or a value of the wrong type lands in the catch
                        // below.
                        String decode = AESUtils.decode(s);
                        LogUtils.i(TAG, "请求获取用户头像信息：" + decode);
                        MessageUser messageUser = new MessageUser();
                        JSONObject json = new JSONObject(decode);
                        String iconUrl = (String) json.get("iconUrl");
                        String name = (String) json.get("name");
                        String account = json.get("account").toString();
                        messageUser.setIcon(iconUrl);
                        messageUser.setName(name);
                        messageUser.setAccount(account);
                        // A newly fetched sender starts with send count 0 and is cached, so later
                        // messages from it find it in onTransBuffer and skip this request.
                        messageUser.setSendCount("0");
                        messageUserDao.addMessageUsert(messageUser);

                        dealWithMsg(dao, messageUser, context, userId, content, message);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that fails to parse still delivers the message, under a sender
                        // built from the account id alone.
                        dealWithMsg(dao, unknownUser(otherId), context, userId, content, message);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A network or HTTP error also falls back to the account-only sender, so the
                    // message is still stored and announced.
                    dealWithMsg(dao, unknownUser(otherId), context, userId, content, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sender as far as it is known without its user info: its account, also shown as its name.
     * It is not cached, so the conversation list fetches the real name and icon later.
     */
    private static MessageUser unknownUser(String account) {
        MessageUser messageUser = new MessageUser();
        messageUser.setAccount(account);
        messageUser.setName(account);
        return messageUser;
    }

    /**
     * Downloads the URL into path/fileName through OkGo's FileCallback, tagged with the context;
     * only success is logged and progress is ignored.
     */
    private void downFile(Context context, String mDownloadUrl, String path, String fileName) {
        OkGo.get(mDownloadUrl).tag(context).execute(new FileCallback(path, fileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                LogUtils.i(TAG, "下载成功");
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    public void showNotify(String accountName, int otherAccount, String iconUrl, Context context) {
        Intent it;
        PendingIntent pd;
        // While the app is running, a tap opens MessageActivity straight on this sender's chat;
        // otherwise it goes through SplashActivity with CLEAR_TOP and no chat extras.
        if (ActivityUtils.isRunningApp(context, context.getPackageName())) {
            it = new Intent(context, MessageActivity.class);
            it.putExtra("account_name", accountName);
            it.putExtra("user_account", String.valueOf(otherAccount));
            it.putExtra("user_icon", iconUrl);

        } else {
            it = new Intent(context, SplashActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The sender id is the request code, so each sender gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT puts these extras into one that already exists.
        pd = PendingIntent.getActivity(context, otherAccount, it, PendingIntent.FLAG_UPDATE_CURRENT);
        LogUtils.i(TAG, "通知栏显示");
        NotifyHelper.with(context)
                .autoCancel(true)
                .when(System.currentTimeMillis())
                .defaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .title(R.string.app_name)
                .message("您收到了来自" + accountName + "的新消息")
                .identifier(otherAccount)
                .ticker(context.getString(R.string.app_name) + ":您有1条新消息")
                .flags(Notification.FLAG_AUTO_CANCEL)
                .largeIcon(R.mipmap.ic_launcher)
                .smallIcon(R.mipmap.icon_logo16)
                .click(pd)
                .show();
    }

    /**
     * Same routing as showNotify, but the running-app target is NoticeActivity with no extras;
     * noticeMsg passes the notice sender id, so all notices share one request code and identifier.
     */
    public void showNoticeNotify(int mId, Context context) {
        Intent it;
        PendingIntent pd;
        if (ActivityUtils.isRunningApp(context, context.getPackageName())) {
            it = new Intent(context, NoticeActivity.class);
        } else {
            it = new Intent(context, SplashActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        pd = PendingIntent.getActivity(context, mId, it, PendingIntent.FLAG_UPDATE_CURRENT);
        LogUtils.i(TAG, "通知栏显示");
        NotifyHelper.with(context)
                .autoCancel(true)
                .when(System.currentTimeMillis())
                .defaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .title(R.string.app_name)
                .message("您收到了新的通知信息")
                .identifier(mId)
                .ticker("您收到了新的通知信息")
                .flags(Notification.FLAG_AUTO_CANCEL)
                .largeIcon(R.mipmap.ic_launcher)
                .smallIcon(R.mipmap.icon_logo16)
                .click(pd)
                .show();
    }

    /**
     * Turns a notice payload into a NoticeMsg owned by the current account, stores it, notifies,
     * then broadcasts according to type. A missing key, a non-integer type or a non-string isVip
     * or sex throws into the final catch, and then nothing is stored or broadcast.
     */
    private void noticeMsg(int userId, String message, Context context) {
        try {
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The arrival time formatted as yyyy-MM-dd HH:mm:ss splits at the space into the date
            // part for setDate and the clock part for setTime.
            String[] dates = simpleDateFormat.format(time).split(" ");
            JSONObject messageJson = new JSONObject(message);
            Integer type = (Integer) messageJson.get("type");
            NoticeMsg noticeMsg = new NoticeMsg();
            noticeMsg.setType(type);
            noticeMsg.setDate(dates[0]);
            noticeMsg.setTime(dates[1]);
            noticeMsg.setCreateTime(time);
            // String.valueOf turns a JSON null into the text null instead of failing.
            noticeMsg.setContent(String.valueOf(messageJson.get("content")));
            noticeMsg.setIconUrl(String.valueOf(messageJson.get("iconUrl")));
            noticeMsg.setAccount(String.valueOf(messageJson.get("account")));
            noticeMsg.setName(String.valueOf(messageJson.get("name")));
            noticeMsg.setLevel(String.valueOf(messageJson.get("level")));
            // An empty isVip or sex string becomes 0; otherwise the string is parsed, so "1" gives
            // 1 and a non-numeric string throws.
            noticeMsg.setIsVip(String.valueOf(messageJson.get("isVip")).isEmpty() ? 0 : Integer.valueOf((String) messageJson.get("isVip")));
            noticeMsg.setSex(String.valueOf(messageJson.get("sex")).isEmpty() ? 0 : Integer.valueOf((String) messageJson.get("sex")));
            noticeMsg.setUnRead(true);
            noticeMsg.setOwnerUser(currentAccount.getAccount());
            noticeMsg.setOtherUser(String.valueOf(userId));
            noticeMsg.setFriend(String.valueOf(messageJson.get("friend")));

            NoticeMsgDao noticeMsgDao = new NoticeMsgDao(context);
            noticeMsgDao.addNoticeMsg(noticeMsg);
            // The notification is raised for every notice type, before any broadcast.
            showNoticeNotify(userId, context);
            // Type 1 only signals NOTICE_MSG; type 2 also sends NOTICE_MSG_JYKF carrying the
            // stored NoticeMsg; any other type is stored and notified with no broadcast.
            if (type == 1) {
                //发送广播
                Intent intent = new Intent();
                intent.setAction(NOTICE_MSG);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (type == 2) {
                //发送广播
                Intent intent = new Intent();
                intent.setAction(NOTICE_MSG);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // A fresh Intent is built because the second broadcast has its own action and
                // carries an extra the first one lacks.
                intent = new Intent();
                intent.setAction(NOTICE_MSG_JYKF);
                intent.putExtra(NOTICE_MSG_JYKF_USER_INFO, noticeMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
//自定义的数据接收事件处理类---------------------ended
