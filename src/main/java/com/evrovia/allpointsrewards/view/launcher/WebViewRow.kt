/*
 * A list row whose whole content is one HTML string; as a data class, two rows with the same html
 * are equal and have the same key.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

/**
 * A row that shows [html] inline in a web view.
 */
data class WebViewRow(private val html: String) : ListRow() {

    override fun getItemKey(): Any = html

    override fun getLayoutRes(): Int = R.layout.web_view_row

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    /**
     * With a null base URL the page loads as about:blank, so relative links and images in the html
     * have nothing to resolve against.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as ViewHolder).webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val webView: WebView = view.findViewById(R.id.web_view)
    }
}
