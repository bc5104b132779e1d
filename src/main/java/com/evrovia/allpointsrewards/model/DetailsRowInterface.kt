/*
 * Builds detail rows from an implementer's moreInfo or finePrint HTML: clickableWebItem gives a
 * tappable Details item that opens the HTML in WebViewActivity, and inlineWebItem gives a
 * WebViewRow that shows it in place. Both prefer moreInfo when it is not blank, otherwise wrap
 * finePrint under a Fine Print heading, and return an empty list when neither has text.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import com.evrovia.allpointsrewards.view.getStringFormatted
import com.evrovia.allpointsrewards.view.launcher.ClickableWebItem
import com.evrovia.allpointsrewards.view.launcher.WebViewRow
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R

/**
 * Implementers supply only moreInfo and finePrint; the default methods use the Activity for the
 * style resource and, in clickableWebItem, for launching.
 */
interface DetailsRowInterface {
    val moreInfo: String?
    val finePrint: String?

    fun clickableWebItem(activity: Activity): List<ClickableWebItem> {
        val styleHtml = activity.getString(R.string.HTMLStyle)
        // Unlike inlineWebItem, the moreInfo branch here leaves out styleHtml, so only the
        // fine-print page carries the style string.
        val webViewData = moreInfo?.nullIfBlank()?.let { convertHtmlHexColorToRgb(it) } ?: run {
            // In the fallback, moreInfo may still be blank or null, so the template can contain
            // empty text in its place.
            finePrint?.nullIfBlank()?.let {
                """$styleHtml
                           ${moreInfo?.let { convertHtmlHexColorToRgb(it) } ?: ""}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${convertHtmlHexColorToRgb(it)}""".trimIndent()
            }
        }

        // Example: with moreInfo blank and finePrint null, webViewData stays null, so an empty
        // list is returned and no Details row appears.
        return webViewData?.let {
            listOf(ClickableWebItem(
                R.drawable.ic_info,
                R.color.dark_icon,
                getStringFormatted(R.string.details),
                "") {
                    // The click handler captures the local webViewData, so the page opened is the
                    // HTML built when the list was made.
                    activity.startActivity(
                        WebViewActivity.createHtmlIntent(
                            baseUrl = null,
                            data = webViewData,
                            title = ""
                        )
                    )
                })
        } ?: listOf()
    }

    fun inlineWebItem(activity: Activity): List<WebViewRow> {
        val styleHtml = activity.getString(R.string.HTMLStyle)
        // Example: moreInfo "<p style='color:#FF0000'>" becomes the style string, a newline, then
        // the paragraph with rgb(255,0,0).
        val webViewData = moreInfo?.nullIfBlank()?.let {
            buildString {
                if (styleHtml.isNotEmpty()) append("$styleHtml\n")
                append(convertHtmlHexColorToRgb(it))
            }
        } ?: run {
            finePrint?.nullIfBlank()?.let {
                """$styleHtml
                           ${moreInfo?.let { convertHtmlHexColorToRgb(it) } ?: ""}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${convertHtmlHexColorToRgb(it)}""".trimIndent()
            }
        }

        return webViewData?.let {
            listOf(WebViewRow(webViewData))
        } ?: listOf()
    }
}

/**
 * Writes each #RRGGBB colour as rgb(r,g,b), since a '#' in HTML given to WebView.loadData ends the
 * data there.
 */
fun convertHtmlHexColorToRgb(html: String): String =
    Regex("#([0-9a-fA-F]{2})([0-9a-fA-F]{2})([0-9a-fA-F]{2})\\b").replace(html) { match ->
        match.groupValues.drop(1).joinToString(",", "rgb(", ")") { it.toInt(16).toString() }
    }
