package com.evvivo.h1h.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

/**
 * The code formats the scanner reads, in three groups: product codes (ISBN books are EAN-13),
 * other one-dimensional codes, and QR codes.
 * 扫描支持的码制：商品条码、其他一维码、二维码
 */
final class DecodeFormats {
    static final List<BarcodeFormat> PART_ONE_FORMATS = Arrays.asList(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
    static final List<BarcodeFormat> PART_TWO_FORMATS = Arrays.asList(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    static final List<BarcodeFormat> PART_THREE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);

    private DecodeFormats() {
    }
}
