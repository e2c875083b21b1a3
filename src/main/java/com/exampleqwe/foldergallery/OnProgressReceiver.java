/*
 * Contract through which a screen follows video creation; the two progress values are percentages
 * that end at 100.
 */
package com.exampleqwe.foldergallery;

/**
 * Receives the progress of CreateVideoService: image frames, then video frames, then the path of
 * the finished video.
 */
public interface OnProgressReceiver {
    void onImageProgressFrameUpdate(float progress);

    void onVideoProgressFrameUpdate(float progress);

    void onProgressFinish(String path);
}
