package com.brimenia.setregistry.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera: shows its preview on a surface, hands preview frames (NV21) to a
 * detector on a background thread, takes pictures and zooms.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private static final String TAG = "CameraSource";

    private final Context mContext;
    private final Detector<?> mDetector;
    private final Object mCameraLock = new Object();
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30f;
    private String mFocusMode;
    private String mFlashMode;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    // frame rotation in quarter turns, as Frame expects
    private int mRotation;
    private FrameProcessor mProcessor;
    private Thread mProcessingThread;

    /**
     * Called when the picture is taken.
     */
    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * Receives the JPEG data of a taken picture.
     */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Builds a camera source for a detector.
     */
    public static class Builder {
        private final CameraSource mSource;

        /**
         * Creates a builder whose camera source feeds its frames to the detector.
         */
        public Builder(Context context, Detector<?> detector) {
            mSource = new CameraSource(context, detector);
        }

        /**
         * Sets the camera to use, a Camera.CameraInfo.CAMERA_FACING_* value.
         */
        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        /**
         * Sets the wanted preview size; the closest supported size is used.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        /**
         * Sets the wanted preview frame rate; the closest supported range is used.
         */
        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        /**
         * Sets a Camera.Parameters focus mode, or null to keep the camera's default.
         */
        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        /**
         * Sets a Camera.Parameters flash mode, or null to keep the camera's default.
         */
        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        /**
         * Returns the configured camera source.
         */
        public CameraSource build() {
            return mSource;
        }
    }

    /**
     * Opens the camera, starts its preview on the holder's surface and starts feeding the detector.
     * Does nothing if already started.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return;
            }
            mCamera = openCamera();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            FrameProcessor processor = new FrameProcessor(mPreviewSize.width, mPreviewSize.height, mRotation);
            mCamera.setPreviewCallback((data, camera) -> processor.setNextFrame(data));
            mProcessor = processor;
            mProcessingThread = new Thread(processor);
            mProcessingThread.start();
        }
    }

    /**
     * Stops the preview and frame processing and closes the camera; start may be called again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mProcessor != null) {
                mProcessor.stop();
                try {
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Interrupted while waiting for the frame thread", e);
                }
                mProcessor = null;
                mProcessingThread = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector.
     */
    public void release() {
        synchronized (mCameraLock) {
            stop();
            mDetector.release();
        }
    }

    /**
     * Returns the preview size in use, or null before the first start.
     */
    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Takes a picture; the preview is restarted before the JPEG data is passed on.
     */
    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            mCamera.takePicture(shutter::onShutter, null, (data, camera) -> {
                synchronized (mCameraLock) {
                    if (mCamera != null) {
                        mCamera.startPreview();
                    }
                }
                jpeg.onPictureTaken(data);
            });
        }
    }

    /**
     * Changes the zoom by the pinch scale factor (above 1 zooms in), within the supported range.
     */
    public void doZoom(float scale) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            if (!params.isZoomSupported()) {
                return;
            }
            int max = params.getMaxZoom();
            int zoom = params.getZoom() + Math.round((scale - 1f) * max);
            params.setZoom(Math.max(0, Math.min(max, zoom)));
            mCamera.setParameters(params);
        }
    }

    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
                break;
            }
        }
        // without a listed camera, open() gives the default back camera (or null)
        Camera camera = id == -1 ? Camera.open() : Camera.open(id);
        if (camera == null) {
            throw new IOException("No camera found");
        }
        Camera.Parameters params = camera.getParameters();

        mPreviewSize = params.getPreviewSize();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            int best = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
                if (diff < best) {
                    best = diff;
                    mPreviewSize = size;
                }
            }
        }
        params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges != null) {
            // ranges are in frames per 1000 seconds
            int fps = (int) (mRequestedFps * 1000f);
            int best = Integer.MAX_VALUE;
            for (int[] range : ranges) {
                int diff = Math.abs(fps - range[0]) + Math.abs(fps - range[1]);
                if (diff < best) {
                    best = diff;
                    params.setPreviewFpsRange(range[0], range[1]);
                }
            }
        }
        params.setPreviewFormat(ImageFormat.NV21);

        if (isSupported(mFocusMode, params.getSupportedFocusModes())) {
            params.setFocusMode(mFocusMode);
        }
        if (isSupported(mFlashMode, params.getSupportedFlashModes())) {
            params.setFlashMode(mFlashMode);
        }

        int degrees = 90 * ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // front camera preview is mirrored
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        camera.setParameters(params);
        return camera;
    }

    private static boolean isSupported(String mode, List<String> supported) {
        if (mode == null) {
            return false;
        }
        if (supported == null || !supported.contains(mode)) {
            Log.w(TAG, "Camera mode not supported: " + mode);
            return false;
        }
        return true;
    }

    /**
     * Passes the newest preview frame to the detector; frames arriving while one is processed
     * replace each other, so only the latest is used.
     */
    private class FrameProcessor implements Runnable {
        private final Object mLock = new Object();
        private final int mWidth;
        private final int mHeight;
        private final int mFrameRotation;
        private boolean mActive = true;
        private byte[] mPending;

        FrameProcessor(int width, int height, int rotation) {
            mWidth = width;
            mHeight = height;
            mFrameRotation = rotation;
        }

        void setNextFrame(byte[] data) {
            synchronized (mLock) {
                mPending = data;
                mLock.notifyAll();
            }
        }

        void stop() {
            synchronized (mLock) {
                mActive = false;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            int id = 0;
            while (true) {
                byte[] data;
                synchronized (mLock) {
                    while (mActive && mPending == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!mActive) {
                        return;
                    }
                    data = mPending;
                    mPending = null;
                }
                try {
                    mDetector.receiveFrame(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mWidth, mHeight, ImageFormat.NV21)
                            .setId(id++)
                            .setTimestampMillis(SystemClock.elapsedRealtime())
                            .setRotation(mFrameRotation)
                            .build());
                } catch (RuntimeException e) {
                    Log.e(TAG, "Detector failed on a frame", e);
                }
            }
        }
    }
}
