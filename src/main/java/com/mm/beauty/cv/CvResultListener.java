package com.mm.beauty.cv;

/**
 * Receives each frame's detection result before the frame is drawn.
 */
public interface CvResultListener {
    /**
     * The same object may reach several listeners, so a listener should not change it.
     */
    void applyCvResult(CvResult cvResult);
}
