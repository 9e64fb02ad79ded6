// Plain stand-in for the yixia camera recorder (not served by Maven Central): it opens no camera
// and shows no preview; it keeps which camera is chosen, and a "recording" is a small placeholder
// file standing for the video.
//
// API:
//   new MediaRecorderNative()
//   void setSurfaceHolder(SurfaceHolder holder)  the preview surface (nothing is drawn on it)
//   void prepare()                               gets the recorder ready (nothing to do here)
//   void startPreview()                          nothing to do here
//   void switchCamera(int cameraFacing)          Camera.CameraInfo.CAMERA_FACING_BACK (0) / _FRONT (1)
//   void switchCamera()                          toggles front / back
//   void startRecord(String outputPath)          starts recording into outputPath
//   String stopRecord()                          ends the recording, writes the file and returns
//                                                its path; null when nothing was being recorded
//   void release()                               ends any recording (as stopRecord)
package com.yixia.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class MediaRecorderBase {

    private static final String TAG = "MediaRecorder";

    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String outputPath;

    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    public void prepare() {
    }

    public void startPreview() {
    }

    public void switchCamera(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void switchCamera() {
        switchCamera(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void startRecord(String outputPath) {
        this.outputPath = outputPath;
    }

    public String stopRecord() {
        if (outputPath == null) {
            return null;
        }
        String path = outputPath;
        outputPath = null;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("placeholder video, camera " + cameraFacing + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            return null;
        }
        return path;
    }

    public void release() {
        stopRecord();
    }
}
