/*
 * Binds a list of chat messages into RecyclerView rows, choosing one of ten layouts (text, image,
 * audio, video and video chat, each in a left and a right variant) by the holder's view type.
 * convert casts each item to Message, and bindMessageByType dispatches to one binder per type.
 * Right-side binders load ownerIconUrl into the sender avatar; left-side binders load
 * accountIconUrl into the receiver avatar. The constructor measures the screen once so that audio
 * bubbles can be sized by clip length. Right-side video rows pull a preview frame on an AsyncTask,
 * and these tasks share one MediaMetadataRetriever and the time and bitmap fields.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.manager.MediaPlayerManager;
import com.torsavio.social.model.datatype.MessageState;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.viewtype.MessageTypeEntity;
import com.torsavio.social.view.widget.GifTextView;
import com.ru.ec.tm.R;

import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MessageRecycleViewAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Used for every Glide request and for building the blur transformation.
     */
    private Context context;
    private Handler handler;
    /**
     * Avatar URL for left-side rows, taken from the constructor's url parameter and loaded into
     * item_message_receiver_icon.
     */
    private String accountIconUrl;
    /**
     * Avatar URL for right-side rows, loaded into item_message_sender_icon.
     */
    private String ownerIconUrl;

    /**
     * Fractions of the screen that bound row sizes: 0.60 gives the maximum width and height, and
     * 0.15 gives the minimum width.
     */
    private float THE_MAXIMUM_PERCENTAGE_OF_SCREEN = 0.60f;
    private float THE_MINMUM_PERCENTAGE_OF_SCREEN = 0.15f;
    /**
     * Pixel sizes computed once in the constructor from the fractions above; nothing reassigns
     * them afterwards.
     */
    private int mMinWidth;
    private int mMaxWidth;
    private int mMaxHeight;

    public MessageRecycleViewAdapter(Context context, List<Message> data,
                                     String url,
                                     String ownerIconUrl) {

        super(data);

        this.context = context;
        // Created on the thread that builds the adapter, so it posts to that thread's looper; the
        // same instance is handed to every GifTextView that gets bound.
        handler = new Handler();

        // Each view type is paired with its row layout here, and bindMessageByType switches on the
        // same constants, so a new type needs an entry in both places.
        addItemType(MessageTypeEntity.MESSAGE_TEXT_TYPE_LEFT, R.layout.item_text_message_left);
        addItemType(MessageTypeEntity.MESSAGE_TEXT_TYPE_RIGHT, R.layout.item_text_message_right);
        addItemType(MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT, R.layout.item_icon_message_left);
        addItemType(MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT, R.layout.item_icon_message_right);
        addItemType(MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT, R.layout.item_audio_message_left);
        addItemType(MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT, R.layout.item_audio_message_right);
        addItemType(MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT, R.layout.item_video_message_left);
        addItemType(MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT, R.layout.item_video_message_right);
        addItemType(MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT, R.layout.item_video_chat_message_left);
        addItemType(MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_RIGHT, R.layout.item_video_chat_message_right);

        WindowManager wmanager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wmanager.getDefaultDisplay().getMetrics(outMetrics);
        // Example: on a 1080 x 1920 screen, mMaxWidth is 648, mMaxHeight is 1152 and mMinWidth is
        // 162.
        mMaxWidth = (int) (outMetrics.widthPixels * THE_MAXIMUM_PERCENTAGE_OF_SCREEN);
        mMaxHeight = (int) (outMetrics.heightPixels * THE_MAXIMUM_PERCENTAGE_OF_SCREEN);
        mMinWidth = (int) (outMetrics.widthPixels * THE_MINMUM_PERCENTAGE_OF_SCREEN);

        this.ownerIconUrl = ownerIconUrl;
        this.accountIconUrl = url;

        // One retriever for the adapter's lifetime, reused by the frame tasks rather than created
        // for each row.
        mmr = new MediaMetadataRetriever();
    }

    /**
     * Written by the background frame tasks: time receives the duration string and bitmap the
     * extracted frame, and each later task overwrites them.
     */
    private String time;
    private MediaMetadataRetriever mmr;
    private Bitmap bitmap;
    /**
     * Assumes every item in the data list is a Message; any other type fails the cast.
     */
    @Override
    protected void convert(final BaseViewHolder holder, Object item) {

        final Message message = (Message) item;
        bindMessageByType(holder, message);

    }

    /**
     * Picks the binder from the holder's view type, not from the message. A type outside the ten
     * cases binds nothing, so a recycled row keeps its old content.
     */
    protected void bindMessageByType(final BaseViewHolder holder, final Message message) {
        switch (holder.getItemViewType()) {
            case MessageTypeEntity.MESSAGE_TEXT_TYPE_LEFT:
                receiverText(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_TEXT_TYPE_RIGHT:
                sendText(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT:
                receiverIcon(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT:
                sendIcon(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT:
                receiverAudio(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT:
                sendAudio(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT:
                receiverVideo(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT:
                sendVideo(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_LEFT:
                receiverVideoChat(holder, message);
                break;
            case MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_RIGHT:
                sendVideoChat(holder, message);
                break;
        }
    }

    /**
     * Binds a right-side text row: avatar, content text, and the send state shown through a
     * progress bar and a failure icon.
     */
    private void sendText(BaseViewHolder holder, Message message) {
        // thumbnail(0.5f) shows a half-resolution load first, and icon_fail covers the wait.
        // dontAnimate sets the result without a cross-fade. The avatar loads in the other binders
        // follow the same pattern.
        Glide.with(context).load(ownerIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .thumbnail(0.5f)
                .into((CircleImageView) holder.getView(R.id.item_message_sender_icon));
        ((GifTextView)(holder.getView(R.id.item_message_sender_tv_content)))
                .setSpanText(handler, message.getContent(), true);

        // Each of the three states sets both views, because a recycled holder may still show the
        // previous message's state; any other state value leaves them unchanged.
        if (message.getState() == MessageState.SENDING) { // 默认状态
            holder.getView(R.id.item_message_sender_pb_state).setVisibility(View.VISIBLE);
            holder.getView(R.id.item_message_sender_iv_faild).setVisibility(View.GONE);
        } else if (message.getState() == MessageState.SENT_SUCCESSFULLY) { // 成功状态
            holder.getView(R.id.item_message_sender_pb_state).setVisibility(View.GONE);
            holder.getView(R.id.item_message_sender_iv_faild).setVisibility(View.GONE);
        } else if (message.getState() == MessageState.SEND_FAILED) { // 失败状态
            holder.getView(R.id.item_message_sender_pb_state).setVisibility(View.GONE);
            holder.getView(R.id.item_message_sender_iv_faild).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a right-side video-chat row: avatar and content text only, with no state indicators.
     */
    private void sendVideoChat(BaseViewHolder holder, Message message) {
        Glide.with(context).load(ownerIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .thumbnail(0.5f)
                .into((CircleImageView) holder.getView(R.id.item_message_sender_icon));
        ((GifTextView)(holder.getView(R.id.item_message_sender_video_chat_content)))
                .setSpanText(handler, message.getContent(), true);
    }

    /**
     * Binds a left-side text row and reports taps on the avatar through the adapter's child-click
     * listener.
     */
    private void receiverText(BaseViewHolder holder, Message message) {
        Glide.with(context).load(accountIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .thumbnail(0.5f)
                .into((CircleImageView) holder.getView(R.id.item_message_receiver_icon));
        ((GifTextView)(holder.getView(R.id.item_message_receiver_tv_content)))
                .setSpanText(handler, message.getContent(), true);

        holder.addOnClickListener(R.id.item_message_receiver_icon);
    }

    private void receiverVideoChat(BaseViewHolder holder, Message message) {
        Glide.with(context).load(accountIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .thumbnail(0.5f)
                .into((CircleImageView) holder.getView(R.id.item_message_receiver_icon));
        ((GifTextView)(holder.getView(R.id.item_message_receiver_video_chat_content)))
                .setSpanText(handler, message.getContent(), true);

        holder.addOnClickListener(R.id.item_message_receiver_icon);
    }

    /**
     * The message content is handed to Glide as the image source, and the picture view is
     * registered for child clicks.
     */
    private void sendIcon(BaseViewHolder holder, Message message) {
        Glide.with(context).load(ownerIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .dontAnimate()
                .into((CircleImageView) holder.getView(R.id.item_message_sender_icon));

        ImageView imageView = (ImageView) holder.getView(R.id.chat_image_sender);
        Glide.with(context)
                .load(message.getContent())
                .thumbnail(0.5f)
                .placeholder(R.mipmap.icon_fail)
                .into(imageView);

        holder.addOnClickListener(R.id.chat_image_sender);
    }

    /**
     * Binds a left-side image row, blurring the picture when getIsDecode() is 1 and showing it
     * plainly for any other value.
     */
    private void receiverIcon(BaseViewHolder holder, Message message) {
        Glide.with(context).load(accountIconUrl)
                .thumbnail(0.5f)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .into((CircleImageView) holder.getView(R.id.item_message_receiver_icon));
        ImageView imageView = (ImageView) holder.getView(R.id.chat_image_receiver);

        // 未解锁的图片做模糊处理
        if (message.getIsDecode() == 1) {
            // BlurTransformation with radius 23 and sampling 5 scales the image down by a factor
            // of 5 and then blurs it with radius 23.
            Glide.with(context)
                    .load(message.getContent())
                    .placeholder(R.mipmap.icon_fail)
                    .thumbnail(0.5f)
                    .bitmapTransform(new BlurTransformation(context, 23, 5))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(message.getContent())
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.icon_fail)
                    .into(imageView);
        }

        // Both the picture and the avatar report taps through the child-click listener.
        holder.addOnClickListener(R.id.chat_image_receiver)
                .addOnClickListener(R.id.item_message_receiver_icon);
    }

    /**
     * Binds a left-side voice row: the bubble width grows with the clip length, and a tap plays
     * the clip while a frame animation runs.
     */
    private void receiverAudio(final BaseViewHolder holder, final Message message) {
        Glide.with(context).load(accountIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .dontAnimate()
                .into((CircleImageView) holder.getView(R.id.item_message_receiver_icon));
        // Width is mMinWidth plus mMaxWidth/60 for each second. With mMinWidth 162 and mMaxWidth
        // 648, a 10 s clip gives 162 + 10.8 * 10 = 270 px and a 60 s clip gives 810 px.
        holder.getView(R.id.id_receiver_lenght).getLayoutParams().width = (int) (mMinWidth + mMaxWidth / 60f * (message.getSecond()));
        // The listener is set directly on the view, replacing the one from the holder's previous
        // message, so a recycled bubble plays the message bound last.
        holder.getView(R.id.id_receiver_lenght).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background must be set to the animation drawable before getBackground() can
                // be cast to AnimationDrawable and started.
                holder.getView(R.id.id_receiver_anim).setBackgroundResource(R.drawable.play_anim_left);
                AnimationDrawable anim = (AnimationDrawable) holder.getView(R.id.id_receiver_anim).getBackground();
                anim.start();
                LogUtils.i(TAG, "播放的语音地址：" + message.getContent());
                // Playback goes through MediaPlayerManager with the content as the source; on
                // completion the static icon replaces the animated background.
                MediaPlayerManager.playSound(message.getContent(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        holder.getView(R.id.id_receiver_anim).setBackgroundResource(R.mipmap.icon_ylt);
                    }
                });
            }
        });
        // Duration label: a 12 second clip shows as 12″.
        holder.setText(R.id.id_receiver_time, message.getSecond() + "″");
        holder.addOnClickListener(R.id.item_message_receiver_icon);
    }

    /**
     * Right-side counterpart of receiverAudio, using the sender views, the right-facing animation
     * and icon_yrt as the resting icon.
     */
    private void sendAudio(final BaseViewHolder holder, final Message message) {
        Glide.with(context).load(ownerIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .dontAnimate()
                .into((CircleImageView) holder.getView(R.id.item_message_sender_icon));
        holder.getView(R.id.id_sender_lenght).getLayoutParams().width = (int) (mMinWidth + mMaxWidth / 60f * (message.getSecond()));
        holder.getView(R.id.id_sender_lenght).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getView(R.id.id_recoder_anim).setBackgroundResource(R.drawable.play_anim_right);
                AnimationDrawable anim = (AnimationDrawable) holder.getView(R.id.id_recoder_anim).getBackground();
                anim.start();

                MediaPlayerManager.playSound(message.getContent(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        holder.getView(R.id.id_recoder_anim).setBackgroundResource(R.mipmap.icon_yrt);
                    }
                });
            }
        });
        holder.setText(R.id.id_sender_time, message.getSecond() + "″");
        holder.addOnClickListener(R.id.id_sender_lenght);
    }

    /**
     * Binds a right-side video row; its preview frame comes from MyTask instead of Glide.
     */
    private void sendVideo(BaseViewHolder holder, Message message) {
        Glide.with(context).load(ownerIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.5f)
                .into((CircleImageView) holder.getView(R.id.item_message_sender_icon));

        LogUtils.i(TAG, "发送视频：" + message.getContent());
        // The String[] is passed as the varargs array itself, which is why doInBackground can cast
        // params to String[]. A task still running for the message this holder showed before is
        // cancelled, so its frame does not land on this message.
        MyTask lastTask = (MyTask) holder.itemView.getTag(R.id.chat_video);
        if (lastTask != null) {
            lastTask.cancel(false);
        }
        // The new task is stored on the item view so the next bind of this holder can find it and
        // cancel it.
        MyTask task = new MyTask(holder);
        holder.itemView.setTag(R.id.chat_video, task);
        // execute uses AsyncTask's default serial executor, so the frame tasks run one after
        // another and take turns with the shared mmr.
        task.execute(new String[]{message.getContent()});
        holder.addOnClickListener(R.id.chat_video);
    }

    /**
     * Binds a left-side video row through Glide, blurring when getIsDecode() is 2 (images blur at
     * 1) and loading plainly for any other value.
     */
    private void receiverVideo(BaseViewHolder holder, Message message) {
        Glide.with(context).load(accountIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .dontAnimate()
                .into((CircleImageView) holder.getView(R.id.item_message_receiver_icon));
        if (message.getIsDecode() == 2) {


            Glide.with(context).load(message.getContent())
                    .thumbnail(0.5f)
                    .bitmapTransform(new BlurTransformation(context, 23, 5))
                    .placeholder(R.mipmap.icon_fail)
                    .into((ImageView) holder.getView(R.id.chat_video));

        } else {
            Glide.with(context).load(message.getContent())
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.icon_fail)
                    .into((ImageView) holder.getView(R.id.chat_video));
        }
        // The avatar and the video both report taps through the child-click listener.
        holder.addOnClickListener(R.id.item_message_receiver_icon)
                .addOnClickListener(R.id.chat_video);


    }

    /**
     * Loads a preview frame for one holder. onPreExecute shows the placeholder and hides
     * item_message_sender_pb_success, doInBackground extracts the frame, and onPostExecute shows
     * the frame and reveals that view again.
     */
    private class MyTask extends AsyncTask {

        /**
         * The holder bound when the task was created; cancelling the task on rebind keeps its
         * result off a holder that now shows another message.
         */
        private BaseViewHolder baseViewHolder;

        @Override
        protected Object doInBackground(Object[] params) {
            // Forwards the URL array to loadVideoFrame, which reads only its first element.
            return loadVideoFrame((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, and only for a task that was not cancelled. result is null
            // when extraction failed, and it is passed on as is.
            showVideoFrame((Bitmap) result);
        }

        // 构造时传入显示结果的holder
        public MyTask(BaseViewHolder baseViewHolder) {
            this.baseViewHolder = baseViewHolder;
        }

        // 在后台进行图片处理
        protected Bitmap loadVideoFrame(String... params) {


            try {
                // The overload that takes a header map is the one that accepts a network URI; here
                // the map is empty.
                mmr.setDataSource(params[0], new HashMap());
                // Duration in milliseconds as a string, kept in the shared time field. The frame
                // request at 1 µs with OPTION_CLOSEST_SYNC returns the sync frame nearest the
                // start of the video.
                time = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // 获取视频的缩略图  单位微妙
                bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                // The video cannot be opened or read: no frame.
                bitmap = null;
            }

            // Returns the shared field as it was just set; the value read here is the one handed
            // to onPostExecute, even if a later task overwrites the field.
            return bitmap;
        }

        /**
         * Runs on the main thread before the background work starts, so the placeholder appears at
         * once.
         */
        @Override
        protected void onPreExecute() {
            // 执行前显示占位图
            baseViewHolder.setImageResource(R.id.chat_video, R.mipmap.icon_fail)
                    .setVisible(R.id.item_message_sender_pb_success, false);
        }

        /**
         * Called from onPostExecute on the main thread.
         */
        protected void showVideoFrame(Bitmap bitmap) {
            // 将结果显示到chat_video
            baseViewHolder.setImageBitmap(R.id.chat_video, bitmap)
                    .setVisible(R.id.item_message_sender_pb_success, true);
        }
    }

    /**
     * Same frame-loading flow as MyTask, except that the header map is created in onPreExecute and
     * item_message_sender_pb_success is never toggled.
     */
    private class MyRecyTask extends AsyncTask {

        private HashMap mMap;
        private BaseViewHolder baseViewHolder;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideoFrame((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showVideoFrame((Bitmap) result);
        }

        // 构造时传入显示结果的holder
        public MyRecyTask(BaseViewHolder baseViewHolder) {
            this.baseViewHolder = baseViewHolder;
        }

        // 在后台进行图片处理
        protected Bitmap loadVideoFrame(String... params) {


            try {
                // mMap is non-null here because onPreExecute runs before doInBackground.
                mmr.setDataSource(params[0], mMap);
                time = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // 获取视频的缩略图  单位微妙
                bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                // Any runtime failure while opening or reading the video yields no frame.
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            baseViewHolder.setImageResource(R.id.chat_video, R.mipmap.icon_fail);
            mMap = new HashMap();

        }

        protected void showVideoFrame(Bitmap bitmap) {
            // 将结果显示到chat_video
            baseViewHolder.setImageBitmap(R.id.chat_video, bitmap);
        }


    }

}
