/*
 * Callback interface with a single no-argument method, onBottom, for callers to implement.
 */
package com.draratra.driver95128.utils.LoopRollRecycleView;

public interface OnBottomListener {
    void onBottom();
}
