// Stand-in for the camera add-on's CapturingModeSelector (not served): the host camera's mode
// menu, which can't be had here. It only tracks whether it is open.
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

    public CapturingModeSelector(Activity activity, ViewGroup container) {
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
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
