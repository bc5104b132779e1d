/*
 * Builds an invite-a-friend email. shareApp appends HTML lines linking the Android and iOS
 * download URLs to a localized body that has the app name filled in. sendHtmlEmail then turns that
 * HTML into styled text and starts an ACTION_SEND activity with the subject.
 */
package app.prefs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import com.evrovia.eaglerewards.R

class ShareHelper {
    fun shareApp(context: Context) {
        val downloadUriAndroid = context.getString(R.string.android_app_download_url)
        val downloadUriIos = context.getString(R.string.ios_app_download_url)
        val subject: String = context.getString(R.string.invite_a_friend_subject)
        val htmlMessage: String =
            context.getString(R.string.invite_friend_body, context.getString(R.string.app_name))
            .plus(
               "<br/>${context.getString(R.string.get_the_android_app)}"
                    .plus("<br/><a href=\"$downloadUriAndroid\">$downloadUriAndroid</a>")
                    .plus("<br/>${context.getString(R.string.get_the_iphone_app)}")
                    .plus("<br/><a href=\"$downloadUriIos\">$downloadUriIos</a>")
            )
        sendHtmlEmail(context, subject, htmlMessage)
    }

    private fun sendHtmlEmail(context: Context, subject: String?, emailBody: String?) {
        val emailIntent = Intent(Intent.ACTION_SEND).setType("text/html")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_EMAIL, "")

        // The flags overload of Html.fromHtml exists from API 24 (N). Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                Html.fromHtml(emailBody, Html.FROM_HTML_MODE_LEGACY)
            )
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody))
        }
        // No chooser is used. If no activity accepts a text/html send, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(emailIntent)
    }
}
