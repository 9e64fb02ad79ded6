package com.torsavio.customizeview.cardslideview;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one card of a CardViewPager.
 */
public interface CardHandler<T> {

    View onBind(Context context, T data, int position);
}
