/*
 * Shows a two-row dialog that shares a deal, reward or place by email or on Facebook. Picking
 * Email downloads imageUrl on an AsyncTask, saves it through SocialShareHelper and opens a send
 * chooser whose text is built from the header, the detail, a mode-specific description and string
 * resources. Picking Facebook shares imageUrl as a link, logging in first when no access token
 * exists; both the login result and the share result are routed through the supplied
 * callbackManager. The header, detail and retailer link live in companion fields, so every
 * instance shares them and the latest dialog overwrites them.
 */
package app.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.evrovia.allpointsrewards.model.ShareItItem
import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R
import app.share.SocialShareHelper
import java.io.File
import java.net.URL
import java.net.URLConnection

/**
 * shareMode picks the email subject (0 or 2) and the description (0, 2 or 3). Any other value
 * leaves both null.
 */
class ShareItDialog(private var activity: Activity,
                    private var imageUrl: String?,
                    detail: String?,
                    header: String?,
                    private var shareMode: Int,
                    private var callbackManager: CallbackManager) :
        Dialog(activity), AdapterView.OnItemClickListener {
        /**
         * Only the secondary constructor sets these three. They become the campaignId, journeyId
         * and userId of every acknowledgement, and stay null with the primary constructor.
         */
        private var shareType: String? = null
        private var shareLink: String? = null
        private var shareFooter: String? = null
        private var shareItems: ArrayList<ShareItItem>? = null
        private var listView: ListView? = null
        /**
         * ImageDownloadTask writes this on its background thread, and onPostExecute reads it on
         * the main thread.
         */
        private var bitmap: Bitmap? = null
        private var progressDialog: ProgressDialog? = null
        private var loginManager: LoginManager? = null
        private var subject: String? = null
        private var androidDownloadUrl: String? = null
        private var iosDownloadUrl: String? = null
        private var viaString: String? = null
        private var emailDescription: String? = null
        private var appName: String? = null

        /**
         * Only a successful post shows a toast and sends a "FaceBook" acknowledgement. Cancel and
         * error do nothing.
         */
        private val shareCallback = object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                Toast.makeText(context, context.getString(R.string.facebook_message_posted), Toast.LENGTH_LONG).show()
                SocialShareHelper(context).sendAcknowledgement("FaceBook", shareType, shareLink, shareFooter)
            }

            override fun onCancel() {

            }

            override fun onError(error: FacebookException) {

            }
        }

        constructor(
            activity: Activity,
            imageUrl: String?,
            detail: String?,
            header: String?,
            shareMode: Int,
            callbackManager: CallbackManager,
            shareType: String,
            shareLink: String?,
            shareFooter: String?
        ) : this(activity, imageUrl, detail, header, shareMode, callbackManager) {
            this.shareType = shareType
            this.shareLink = shareLink
            this.shareFooter = shareFooter
        }

        /**
         * These writes go to companion fields, so creating another dialog replaces this one's
         * header and detail.
         */
        init {
            shareDetail = detail
            shareHeader = header
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.share_it_dialog_view)
            // Lifts every thread-policy check on the calling thread, and the change outlives this
            // dialog.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

            // This must run before setupShareItems, which sets the adapter on listView and would
            // otherwise find it null.
            bindListView()

            androidDownloadUrl = context.getString(R.string.android_app_download_url)
            iosDownloadUrl = context.getString(R.string.ios_app_download_url)
            retailerLink = context.getString(R.string.retailer_link)
            appName = context.getString(R.string.app_name)
            viaString = context.getString(R.string.via_string, getAppString(R.string.app_name))

            setupShareItems()
            // No manifest merge adds the SDK's init provider, so it is started here, before its first use.
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(context.applicationContext)
            // loginAndShare relies on this callback, so onCreate must have run first. A successful
            // login stores the token and goes straight on to shareOnFacebook.
            loginManager = LoginManager.getInstance()
            loginManager?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    loginResult.accessToken.token

                    AccessToken.setCurrentAccessToken(loginResult.accessToken)
                    shareOnFacebook()
                }

                override fun onCancel() {

                }

                override fun onError(exception: FacebookException?) {
                    exception?.message.toString()
                }
            })
        }

        /**
         * Positions follow the row order in setupShareItems: 0 is Email and 1 is Facebook. The
         * dialog is dismissed in both cases while the download or the Facebook flow carries on.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            when (position) {
                0 -> {
                    // Mode 3 or any other value leaves subject null.
                    if (shareMode == 0) {
                        subject = context.getString(R.string.check_out_this_deal)
                    } else if (shareMode == 2) {
                        subject = context.getString(R.string.my_reward)
                    }
                    loadImage()
                    // The Email acknowledgement is sent as soon as the row is tapped, before the
                    // chooser even opens.
                    SocialShareHelper(context).sendAcknowledgement("Email", shareType, shareLink, shareFooter)
                }
                1 -> loginAndShare()
            }
            dismiss()
        }

        private fun shareOnFacebook() {
            val shareDialog = ShareDialog(activity)
            shareDialog.registerCallback(callbackManager, shareCallback)
            val canShare = ShareDialog.canShow(ShareLinkContent::class.java)
            // Shares imageUrl as a link. A null imageUrl leaves the content URL unset.
            val shareLinkContent = ShareLinkContent.Builder().setContentUrl(imageUrl?.let { Uri.parse(it) }).build()

            // When the share dialog cannot show link content, the user gets only an error toast.
            if (canShare) {
                shareDialog.show(shareLinkContent)
            } else {
                Toast.makeText(context, R.string.error_colon_unable_to_share, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Layout: the header, then a newline and the detail (each skipped when null), a blank
         * line, the description, a blank line, the via line and retailer link, a blank line, then
         * the Android and iPhone labels, each followed by its download url.
         */
        private fun buildShareText(): String? {
            val builder = StringBuilder()
            shareHeader?.let { builder.append(it) }
            shareDetail?.let { builder.append('\n').append(it) }
            builder.append("\n\n").append(buildEmailDescription()).append("\n\n").append(viaString).append('\n').append(retailerLink).append("\n\n").append(context.getString(R.string.get_the_android_app)).append('\n').append(androidDownloadUrl).append('\n').append(context.getString(R.string.get_the_iphone_app)).append('\n').append(iosDownloadUrl)
            return builder.toString()
        }

        /**
         * Modes 0 and 2 share one text and mode 3 uses the place text. Other modes return whatever
         * emailDescription already holds, which is null at first.
         */
        private fun buildEmailDescription(): String? {
            when (shareMode) {
                0, 2 -> emailDescription = context.getString(R.string.offer_share_email_description, appName, getAppString(R.string.app_name))

                3 -> emailDescription = context.getString(R.string.place_share_email_description, getAppString(R.string.app_name))
            }
            return emailDescription
        }

        private fun bindListView() {
            listView = findViewById(R.id.listview)
            listView?.onItemClickListener = this@ShareItDialog
        }

        /**
         * With a saved token the share runs at once. Otherwise the login result reaches the
         * callback registered in onCreate, which then calls shareOnFacebook.
         */
        private fun loginAndShare() {
            if (AccessToken.getCurrentAccessToken() != null) {
                shareOnFacebook()
            } else {
                loginManager?.logInWithPublishPermissions(activity, null)
            }
        }

        private fun loadImage() {
            // With no imageUrl, the chooser is shown at once with text only.
            imageUrl?.let { ImageDownloadTask(it).execute() }
            if (imageUrl == null) shareFile(null)
        }

        /**
         * Failures while building or showing the progress dialog are only logged, so the download
         * still runs.
         */
        private fun showProgress() {
            try {
                progressDialog = ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT)
                progressDialog?.let {
                    it.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT)
                    it.setMessage(context.getString(R.string.loading_with_ellipsis))
                    it.setCancelable(false)
                    it.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun hideProgress() {
            try {
                // Does nothing when showProgress failed and left progressDialog null.
                if (progressDialog != null && progressDialog?.isShowing!!) {
                    progressDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Reordering these rows would remap the positions that onItemClick handles.
         */
        private fun setupShareItems() {
            shareItems = ArrayList()
            shareItems?.add(ShareItItem(R.drawable.email_icon, context.getString(R.string.email)))
            shareItems?.add(ShareItItem(R.drawable.facebook_icon, context.getString(R.string.facebook)))
            val adapter = ShareAdapter()
            listView?.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        private inner class ShareAdapter : BaseAdapter() {
            /**
             * The size comes from shareItems, so the list stays empty until setupShareItems runs.
             */
            override fun getCount(): Int = shareItems?.size ?: 0

            /**
             * Returns null for every row, because getView reads shareItems directly.
             */
            override fun getItem(position: Int): Any? = null

            override fun getItemId(position: Int): Long = position.toLong()

            @SuppressLint("InflateParams")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled row view when the list supplies one.
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.shareit_item, parent, false)
                val title = view.findViewById<TextView>(R.id.textView1)
                val icon = view.findViewById<ImageView>(R.id.imageView1)
                title?.text = shareItems?.get(position)?.shareOnText
                shareItems?.get(position)?.let { icon?.setImageResource(it.resId) }
                return view
            }
        }

        /**
         * A new task is created for each email share. requestUrl is the imageUrl at that moment,
         * while onPostExecute names the saved file after the imageUrl field.
         */
        private inner class ImageDownloadTask(private val requestUrl: String) : AsyncTask<Any?, Any?, Any?>() {

            override fun onPreExecute() {
                showProgress()
                super.onPreExecute()
            }

            /**
             * Any failure is swallowed and leaves bitmap unchanged, which is null on a first
             * attempt.
             */
            override fun doInBackground(vararg objects: Any?): Any? {
                try {
                    val url = URL(requestUrl)
                    val connection: URLConnection = url.openConnection()
                    bitmap = BitmapFactory.decodeStream(connection.inputStream)
                } catch (e: Exception) {

                }
                return null
            }

            /**
             * Runs on the main thread after the download. It hides the progress dialog and passes
             * the saved file, or null when saving failed, to shareFile.
             */
            override fun onPostExecute(result: Any?) {
                hideProgress()
                val shareHelper = SocialShareHelper(context)
                shareFile(shareHelper.saveBitmap(imageUrl, bitmap))
            }
        }

        /**
         * Always sends text/plain with the subject and the built text. The image is attached as
         * EXTRA_STREAM only when a content uri could be made.
         */
        private fun shareFile(file: File?) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                var contentUri: Uri? = null
                file?.let {
                    try {
                        // The authority is the package name plus ".provider". A failure is logged
                        // and leaves contentUri null, so the share carries text only.
                        contentUri = FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provider", it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText())
                contentUri?.let { intent.putExtra(Intent.EXTRA_STREAM, it) }
                // The chooser starts from the dialog's context. Any exception in this method is
                // only logged, and then no chooser appears.
                context.startActivity(Intent.createChooser(intent, AllPointRewardsApplication.instance.resources?.getString(R.string.share_with_friend_with_exclamation)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        companion object {
            /**
             * buildShareText reads these only when the chooser opens, so a dialog created in
             * between would change the text.
             */
            private var shareDetail: String? = null
            private var shareHeader: String? = null
            private var retailerLink: String? = null
        }
    }
