// Replacement for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (not served by Maven Central):
// an item whose view type BaseMultiItemQuickAdapter reads.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
