/*
 * Lets an activity be asked to reapply its fullscreen system-bar state.
 */
package com.zennedex.therappylib.ui.activity;

public interface ImmersiveModeActivity {

  void restoreFullscreen();
}
