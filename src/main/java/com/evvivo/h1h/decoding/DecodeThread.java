package com.evvivo.h1h.decoding;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.h1h.view.CaptureBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 * 该线程完成图片解码的重任
 */
final class DecodeThread extends Thread {
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    private final CaptureBaseActivity activity;
    private final Hashtable<DecodeHintType, Object> decodeHints;
    private Handler handler;
    private final CountDownLatch readyLatch;

    DecodeThread(CaptureBaseActivity activity,
                 Vector<BarcodeFormat> decodeFormats,
                 String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        // The latch is counted down once in run(), after the handler is assigned. getHandler()
        // waits on it, so callers get the handler only once it exists on this thread.
        this.readyLatch = new CountDownLatch(1);
        /**
         * This map stores the decode hints
         **/
        this.decodeHints = new Hashtable<DecodeHintType, Object>(3);
        /**
         * If there is no selection of the type of two-dimensional pattern to scan the code,
         * we will choose all supported pattern evaluation
         * 如果没有选择需要扫描的二维码类型，则指定有的类型进行扫描
         */
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // A null or empty format list falls back to the three DecodeFormats groups combined,
            // in that order.
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormats.PART_ONE_FORMATS);
            decodeFormats.addAll(DecodeFormats.PART_TWO_FORMATS);
            decodeFormats.addAll(DecodeFormats.PART_THREE_FORMATS);
        }
        // At this point decodeFormats is never null or empty.
        this.decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            this.decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        this.decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Waits until the thread has created its Handler and returns it
     * 等待并返回解码线程的handler
     */
    Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare() must come before creating the handler so it binds to this thread's looper.
        // countDown() follows the assignment, so waiters see the field set. loop() then blocks
        // until the looper quits.
        Looper.prepare();
        handler = new DecodeHandler(activity, decodeHints);
        readyLatch.countDown();
        Looper.loop();
    }
}
