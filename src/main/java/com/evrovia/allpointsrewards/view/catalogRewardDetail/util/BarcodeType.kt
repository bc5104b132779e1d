package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import com.google.zxing.BarcodeFormat

/**
 * The barcode kinds the backend sends, by name (any case); PLU is shown as text, so it has no format.
 */
enum class BarcodeType(val format: BarcodeFormat?) {
    UPC(BarcodeFormat.UPC_A),
    EAN13(BarcodeFormat.EAN_13),
    GS1(BarcodeFormat.CODE_128),
    GTIN13(BarcodeFormat.EAN_13),
    CODE128(BarcodeFormat.CODE_128),
    PDF417(BarcodeFormat.PDF_417),
    /**
     * Its null format makes BarcodeBitmapTask fail into onError, so PLU must be shown some other
     * way.
     */
    PLU(null),
    QR(BarcodeFormat.QR_CODE);

    companion object {
        /** Null for a missing or unknown type. */
        fun fromType(type: String?): BarcodeType? = values().find { it.name.equals(type, ignoreCase = true) }
    }
}
