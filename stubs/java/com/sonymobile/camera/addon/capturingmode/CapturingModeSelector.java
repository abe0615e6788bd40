// Stand-in for the camera add-on's CapturingModeSelector (not served): the host camera's mode
// menu, which can't be had here. It tracks whether it is open and hands the user's pick (select)
// or leaving the camera (finishMode) to the listeners, as the host's menu would.
package com.sonymobile.camera.addon.capturingmode;

import android.app.Activity;
import android.view.ViewGroup;

public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private boolean opened = false;

    private OnModeSelectListener selectListener;

    private OnModeFinishListener finishListener;

    public CapturingModeSelector(Activity activity, ViewGroup container) {
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        selectListener = listener;
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
        finishListener = listener;
    }

    /** The host's part: the user picks a mode in the open menu. */
    public void select(String modeName) {
        if (opened && selectListener != null) {
            selectListener.onModeSelect(modeName);
        }
    }

    /** The host's part: the user leaves the camera from the menu. */
    public void finishMode() {
        if (opened && finishListener != null) {
            finishListener.onModeFinish();
        }
    }

    public void open(String modeName) {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void release() {
        opened = false;
    }
}
