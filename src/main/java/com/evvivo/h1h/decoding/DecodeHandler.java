/*
 * Decodes camera preview frames on the decode thread's looper. A DECODE message carries one frame
 * from CameraManager's one-shot callback. decode crops the frame to the framing rect, tries the
 * reader, and posts DECODE_SUCCEEDED or DECODE_FAILED to the activity's handler, which asks for
 * another frame after a failure. QUIT stops this looper.
 */
package com.evvivo.h1h.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.view.CaptureBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Runs on the decode thread: decodes each preview frame and reports the outcome to the
 * activity's handler.
 * 在解码线程中解码预览帧，并把结果交给界面的handler
 */
final class DecodeHandler extends Handler {
    private final CaptureBaseActivity activity;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureBaseActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        this.multiFormatReader = new MultiFormatReader();
        // The hints are set once here and reused by decodeWithState for every frame.
        this.multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                // arg1 and arg2 are the preview width and height that CameraManager put into the
                // message.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                // Quitting this looper ends the decode thread, which CaptureActivityHandler.quit
                // waits for with join.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the framing-rect part of one NV21 frame. Success carries the Result and a grey
     * thumbnail of the scanned area; failure asks for the next frame.
     */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Resetting in finally clears the reader's state after both a found code and a miss,
            // before the next frame arrives.
            multiFormatReader.reset();
        }
        Handler handler = activity.getHandler();
        if (rawResult != null) {
            Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail comes from the cropped source, so it shows only the framing-rect area,
            // at the size the source reports.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
