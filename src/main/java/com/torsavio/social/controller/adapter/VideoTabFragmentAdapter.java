/*
 * Shows a list of VideoData rows in one of two layouts, chosen by item type 1 or 2, and loads each
 * item's icon URL into the row's video image with Glide. An inner AsyncTask can instead pull a
 * frame from a video source: it sets a placeholder on the UI thread, reads the source through a
 * MediaMetadataRetriever shared by the whole adapter, stores the duration and frame in adapter
 * fields, and then puts the frame into the holder's image view.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.model.entity.VideoData;
import com.ru.ec.tm.R;

import java.util.HashMap;
import java.util.List;

public class VideoTabFragmentAdapter extends BaseMultiItemQuickAdapter<VideoData,BaseViewHolder>{
    private Context context;
    /**
     * A single retriever held for the adapter's lifetime; every task uses this same instance.
     */
    private MediaMetadataRetriever mmr;
    private Bitmap bitmap;
    private String time;
    public VideoTabFragmentAdapter(List<VideoData> data , Context context) {
        super(data);
        this.context = context;
        // The item's type value picks the layout: 1 uses the encryption layout and 2 the
        // no-encryption layout. Both layouts need an imageview_video view.
        addItemType(1,R.layout.item_recyclerview_video_tab_fragment_encryption);
        addItemType(2,R.layout.item_recyclerview_video_tab_fragment_no_encryption);
        mmr= new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoData item) {
      loadVideoIcon(helper,item);
    }

    /**
     * 加载视频缩略图
     */
    protected void loadVideoIcon(BaseViewHolder helper, VideoData item) {
        // Both types load the same view the same way; a row of any other type gets no image.
        switch (helper.getItemViewType()){
            case 1:
                Glide.with(context).load(item.getIconUrl()).placeholder(R.mipmap.icon_fail).into(((ImageView)helper.getView(R.id.imageview_video)));
                break;
            case 2:
                Glide.with(context).load(item.getIconUrl()).placeholder(R.mipmap.icon_fail).into(((ImageView)helper.getView(R.id.imageview_video)));
                break;
        }
    }

    /**
     * 异步线程用来加载视频的缩略是图
     */
    private class MyTask extends AsyncTask<String, Void, Bitmap>{

        private BaseViewHolder baseViewHolder;

        public MyTask(BaseViewHolder baseViewHolder){
            this.baseViewHolder = baseViewHolder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return extractFirstFrame(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showFrame(bitmap);

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the row shows the fail icon
            // while the frame is being read.
            baseViewHolder.setImageResource(R.id.imageview_video,R.mipmap.icon_fail);
        }


        /**
         * 提取视频的第一帧图片
         */
        protected  Bitmap extractFirstFrame(String... params){

            if(mmr!=null){

                try {
                    // A failure here is only logged, and the method still goes on to read duration
                    // and frame from the retriever.
                    mmr.setDataSource(params[0], new HashMap<String, String>());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i(TAG,"视频获取第一帧图片异常");
                }

                // The duration is stored in the adapter field time, which is shared by all tasks.
                time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // The time is given in microseconds, so this asks for the sync frame closest to
                // the very start of the video.
                bitmap=mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }

            // If the retriever is null, this returns whatever the bitmap field holds from an
            // earlier call.
            return bitmap;
        }

        /*
         *用于展示第一帧图片
        */
        protected void showFrame(Bitmap bitmap) {
            baseViewHolder.setImageBitmap(R.id.imageview_video,bitmap);
        }
    }


}
