package com.gensee.videoparam;

/**
 * The room's video core as seen by the local camera capture: it remembers the chosen camera and
 * takes the captured frames for the soft encoder.
 */
public interface IVideoCoreInterface {

    void saveCameraId(int cameraId);

    /**
     * One captured frame, YV12 (NV21 when GenseeConfig.isTV). rotate is VideoParam.rotate.
     */
    void onVideoCaptureData(byte[] data, int width, int height, int rotate);
}
