package com.evrovia.allpointsrewards.model

import android.app.Activity
import com.evrovia.allpointsrewards.view.getStringById
import com.evrovia.allpointsrewards.view.launcher.ClickableWebItem
import com.evrovia.allpointsrewards.view.launcher.WebViewRow
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R

/**
 * Builds detail rows from moreInfo, falling back to finePrint when moreInfo is null or blank.
 */
interface DetailsRowInterface {
    val moreInfo: String?
    val finePrint: String?

    fun clickableWebItem(activity: Activity): List<ClickableWebItem> {
        val styleHtml = activity.getString(R.string.HTMLStyle)
        // A non-blank moreInfo wins alone, without the style header; fine print is only used when
        // moreInfo is blank or null.
        val webViewData = moreInfo?.nullIfBlank()?.convertHtmlHexColorToRgb() ?: run {
            // In the fallback, moreInfo may still be blank or null, so the template can contain
            // empty text or the word "null".
            finePrint?.nullIfBlank()?.let {
                """$styleHtml
                           ${moreInfo?.convertHtmlHexColorToRgb()}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${it.convertHtmlHexColorToRgb()}""".trimIndent()
            }
        }

        // Returns an empty list when both texts are blank, so no Details row is shown.
        return webViewData?.let {
            listOf(ClickableWebItem(
                R.drawable.ic_info,
                R.color.dark_icon,
                getStringById(R.string.details),
                "") {
                    // The click opens the already-built HTML in a web view with an empty title.
                    activity.startActivity(
                        WebViewActivity.createIntent(
                            htmlContent = webViewData,
                            title = ""
                        )
                    )
                })
        } ?: listOf()
    }

    /**
     * Same choice as clickableWebItem, but returns an inline row and prefixes the style when
     * moreInfo is used.
     */
    fun inlineWebItem(activity: Activity): List<WebViewRow> {
        val styleHtml = activity.getString(R.string.HTMLStyle)
        val webViewData = moreInfo?.nullIfBlank()?.let {
            buildString {
                // Skips the style line when the resource is empty, avoiding a leading blank line.
                if (styleHtml.isNotEmpty()) append("$styleHtml\n")
                append(it.convertHtmlHexColorToRgb())
            }
        } ?: run {
            finePrint?.nullIfBlank()?.let {
                """$styleHtml
                           ${moreInfo?.convertHtmlHexColorToRgb()}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${it.convertHtmlHexColorToRgb()}""".trimIndent()
            }
        }

        return webViewData?.let {
            listOf(WebViewRow(webViewData))
        } ?: listOf()
    }
}
