/*
 * The side a ZSwipeItem slides open from; the order must match the attribute values.
 */
package com.branezo.geek.view.swipe;

/**
 * ZSwipeItem 从哪一边拖出底层布局（与属性 drag_edge 的枚举同序）
 */
public enum DragEdge {
    Left, Right, Top, Bottom
}
