/*
 * The panel fills a grid with the emoji codes and one delete entry, and shows each entry's image.
 * EmotionUtils.getCodes supplies the codes in table order. Adapter items are plain strings, so the
 * click listener from GlobalOnItemClickManagerUtils works from a code or the DELETE marker and not
 * from an image. The grid is rebuilt each time the fragment creates its view.
 */
package com.torsavio.social.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ru.ec.tm.R;
import com.torsavio.social.controller.manager.GlobalOnItemClickManagerUtils;
import com.torsavio.social.view.utils.EmotionUtils;

import java.util.List;

/**
 * 表情面板：MessageActivity 底部 ViewPager 的第一页。
 * Every emoji of EmotionUtils, then a delete cell. A tap hands the cell's item (the emoji code,
 * or EmotionUtils.DELETE) to GlobalOnItemClickManagerUtils, which edits the chat input box.
 */
public class ChatEmotionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_chat_emotion, container, false);
        GridView gridView = rootview.findViewById(R.id.chat_emotion_grid);
        List<String> items = EmotionUtils.getCodes();
        // getCodes returns a new ArrayList on every call, so appending DELETE changes only this
        // list and not the shared table. With the 12 codes the grid has 13 cells, and the delete
        // cell is at position 12.
        items.add(EmotionUtils.DELETE);
        gridView.setAdapter(new EmotionAdapter(items));
        // Taps are handled by the listener that GlobalOnItemClickManagerUtils gives for the host
        // activity. This fragment only supplies the cells.
        gridView.setOnItemClickListener(
                GlobalOnItemClickManagerUtils.getInstance(getActivity()).getOnItemClickListener());
        return rootview;
    }

    /**
     * Being static, the adapter holds no reference to the fragment, only to the list it is given.
     */
    private static class EmotionAdapter extends BaseAdapter {
        private final List<String> items;

        EmotionAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is. The cast holds only while the item layout's root
            // is an ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_emotion, parent, false);
            }
            String item = items.get(position);
            // DELETE is compared first because it is not a key of the emoji table, so getImageRes
            // would give 0 for it.
            if (EmotionUtils.DELETE.equals(item)) {
                imageView.setImageResource(R.drawable.emotion_delete);
            } else {
                imageView.setImageResource(EmotionUtils.getImageRes(item));
            }
            return imageView;
        }
    }
}
