package com.evvivo.h1h.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.view.CaptureBaseActivity;
import com.evvivo.h1h.view.custom.ViewfinderCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 * 扫描界面的消息处理：启动解码线程、预览、自动对焦，解码成功后交给界面
 */
public final class CaptureActivityHandler extends Handler {
    static final int DECODE = 1;
    static final int QUIT = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int AUTO_FOCUS = 5;

    private final CaptureBaseActivity activity;
    private final DecodeThread decodeThread;
    // true while frames are being decoded; false after a success or quit()
    private boolean decoding;

    public CaptureActivityHandler(CaptureBaseActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderCallback(activity.getViewfinderView()));
        decodeThread.start();
        decoding = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again at each interval while still decoding
                if (decoding) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                decoding = false;
                Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // No code in that frame: decode the next one
                if (decoding) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; results still queued are dropped.
     */
    public void quit() {
        decoding = false;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
