/*
 * How a ZSwipeItem reveals its back layer; the order must match the attribute values.
 */
package com.branezo.geek.view.swipe;

/**
 * ZSwipeItem 底层布局的显示方式（与属性 show_mode 的枚举同序）：
 * LayDown 底层不动、被上层让出；PullOut 底层随上层一起被拉出
 */
public enum ShowMode {
    LayDown, PullOut
}
