package com.draratra.driver95128.utils;

/**
 * A general result callback; what the results are is agreed between caller and callee (the
 * permission requests pass a Boolean first).
 */
public interface Callback {
    /**
     * Results are untyped, so a wrong cast by the receiver fails only at runtime.
     */
    void onResult(Object... results);
}
