/*
 * Lets a preference accept a lifecycle listener and reload its stored value.
 */
package com.zennedex.therappylib.ui.view.preferences;

public interface ValueSetter {
    void setListener(PreferenceLifecycleListener listener);
    void setValue();
}
