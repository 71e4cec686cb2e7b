/*
 * Receives a row's move between two adapter positions, or its removal.
 */
package com.branezo.geek.view.helper;

/**
 * 由 SimpleItemTouchHelperCallback 通知拖动换位和滑动删除的适配器
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
