/*
 * Lets a row change its look while dragged, then restore it.
 */
package com.branezo.geek.view.helper;

/**
 * 被拖动的条目在拖动开始（onItemSelected）和结束（onItemClear）时得到通知
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
