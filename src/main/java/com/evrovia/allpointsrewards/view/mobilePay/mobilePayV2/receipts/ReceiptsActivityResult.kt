/*
 * Result codes that ReceiptsActivity reports, stored as enum ordinals.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

enum class ReceiptsActivityResult {
    OnBackPressed
}
