/*
 * Binds each DynamicsData item into one list row: an avatar loaded by Glide into a circular view,
 * the name and content text, a status label picked from an integer, and up to five picture slots
 * whose visibility follows how many picture URLs the item carries. convert is the adapter's
 * per-row hook and hands straight to fillItem, which does all the work using the Context kept from
 * the constructor. Rows are reused between items, so fillItem sets visibility explicitly on every
 * bind rather than relying on what the previous item left behind.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.social.model.entity.DynamicsData;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicsAdapter extends BaseQuickAdapter<DynamicsData,BaseViewHolder> {
    /**
     * Context passed to every Glide.with call in fillItem, so image loads are tied to that
     * context's lifecycle.
     */
    private Context context;
    /**
     * The layout resource must contain every view id that fillItem looks up, including the five
     * picture slots and the picture container.
     */
    public UserDynamicsAdapter(int layoutResId, List<DynamicsData> data,Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicsData item) {
        fillItem(helper,item);
    }

    /**
     * Kept separate from convert so a subclass can override the row filling while convert stays
     * the library entry point.
     */
    protected void fillItem(BaseViewHolder helper, DynamicsData item) {
        // The placeholder shows until the avatar arrives, thumbnail(0.5f) first loads a half-size
        // version, and dontAnimate stops Glide from fading the result in.
        Glide.with(context).load(item.getIcon()).placeholder(R.mipmap.icon_fail)
                .thumbnail( 0.5f ).dontAnimate()
                .into(((CircleImageView)helper.getView(R.id.civ_icon)));
        helper.setText(R.id.textview_name,item.getName())
                .setText(R.id.textview_content,item.getContent());
        // Only 0 and 1 set a label; any other value leaves the label with whatever text it already
        // had.
        switch (item.getIsSuccess()){
            case 0:
                helper.setText(R.id.textview_is_success,"不成功");
                break;
            case 1:
                helper.setText(R.id.textview_is_success,"约成功");
                break;
        }

        ArrayList<String> list = item.getList();
        // Shown first so a reused row that earlier held an item with no pictures becomes visible
        // again; case 0 then hides it for the current item.
        helper.setVisible(R.id.linearlayout, true);
        // The list size picks how many slots are shown and filled, in order. For example, 3 URLs
        // show and load slots 1 to 3 and hide slots 4 and 5. A size above 5 matches no case, so
        // the container stays visible and the slots keep their previous state.
        switch (list.size()){
            case 0:
                helper.setVisible(R.id.linearlayout,false);
                break;
            case 1:
                helper.setVisible(R.id.iamgeView1, true)
                        .setVisible(R.id.imageView2, false)
                        .setVisible(R.id.imageView3, false)
                        .setVisible(R.id.imageView4, false)
                        .setVisible(R.id.imageView5, false);
                Glide.with(context).load(list.get(0)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.iamgeView1));
                break;
            case 2:
                helper.setVisible(R.id.iamgeView1, true)
                        .setVisible(R.id.imageView2, true)
                        .setVisible(R.id.imageView3, false)
                        .setVisible(R.id.imageView4, false)
                        .setVisible(R.id.imageView5, false);
                Glide.with(context).load(list.get(0)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.iamgeView1));
                Glide.with(context).load(list.get(1)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView2));
                break;
            case 3:
                helper.setVisible(R.id.iamgeView1, true)
                        .setVisible(R.id.imageView2, true)
                        .setVisible(R.id.imageView3, true)
                        .setVisible(R.id.imageView4, false)
                        .setVisible(R.id.imageView5, false);
                Glide.with(context).load(list.get(0)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.iamgeView1));
                Glide.with(context).load(list.get(1)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView2));
                Glide.with(context).load(list.get(2)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView3));
                break;
            case 4:
                helper.setVisible(R.id.iamgeView1, true)
                        .setVisible(R.id.imageView2, true)
                        .setVisible(R.id.imageView3, true)
                        .setVisible(R.id.imageView4, true)
                        .setVisible(R.id.imageView5, false);
                Glide.with(context).load(list.get(0)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.iamgeView1));
                Glide.with(context).load(list.get(1)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView2));
                Glide.with(context).load(list.get(2)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView3));
                Glide.with(context).load(list.get(3)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView4));
                break;
            case 5:
                helper.setVisible(R.id.iamgeView1, true)
                        .setVisible(R.id.imageView2, true)
                        .setVisible(R.id.imageView3, true)
                        .setVisible(R.id.imageView4, true)
                        .setVisible(R.id.imageView5, true);
                Glide.with(context).load(list.get(0)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.iamgeView1));
                Glide.with(context).load(list.get(1)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView2));
                Glide.with(context).load(list.get(2)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView3));
                Glide.with(context).load(list.get(3)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView4));
                Glide.with(context).load(list.get(4)).placeholder(R.mipmap.icon_fail)
                        .thumbnail( 0.5f ).dontAnimate()
                        .into((ImageView) helper.getView(R.id.imageView5));
                break;
        }

}
}
