/*
 * Shows a web page inside this app's screen, taking its address and header title from shared
 * companion fields that callers must set before the fragment's view is created. A please-wait
 * dialog is shown when loading starts and is closed by the WebView client when the page finishes
 * or fails, or when the fragment is destroyed. Every link stays inside the same WebView, and the
 * Back key switches to the Home1 fragment through BaseActivity.
 */
package lorrinex.shuttle.services.fragment

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.services.ProgressDialogFactory

/**
 * Fragment that loads the url and displays it inside a WebView.
 */

@Suppress("DEPRECATION")
class WebviewFragment: Fragment() {

    /**
     * Holds the inflated layout so the key listener and WebView setup can reach it after
     * inflation.
     */
    var rootView: View? = null
    /**
     * These values are shared by every instance, so whichever URL and title were set last are used
     * by the next fragment created.
     */
    companion object {
        var loadUrl : String = ""
        var title : String = ""
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.webview_frg, container, false)
        MainActivity.headerTitle_.text = title
        // The root view must be focusable and focused to receive key events such as Back.
        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down half of a Back press goes home, so a single press does not
                // switch fragments twice. Returning false still passes the event on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // BaseActivity.fragmentCalling shows whatever BaseActivity.fragment holds, so
                    // the fragment has to be set before the call.
                    BaseActivity.fragment = Home1()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)
                }
                return false
            }
        })
        // Closed again by MyWebViewClient or onDestroy.
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity!!)
        rootView!!.findViewById<WebView>(R.id.mywebview).getSettings().setJavaScriptEnabled(true)
        val myWebView: WebView = rootView!!.findViewById(R.id.mywebview)

        myWebView.webViewClient = MyWebViewClient(activity!!)
        // An empty loadUrl still starts a load, so the dialog depends on a later finish or error
        // callback.
        myWebView.loadUrl(loadUrl)
        return rootView
    }

    /**
     * Closes the dialog in case the page never reported finishing or failing.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProgressDialogFactory.hideProgressDialog()
    }

    /**
     * Keeps navigation in the WebView rather than handing links to another app.
     */
    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        /**
         * Both overrides reload the target in the same view and return true, marking the
         * navigation as handled here.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            view?.loadUrl(request?.url.toString())
            return true
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            Log.i("_____loadURL", url)
            ProgressDialogFactory.hideProgressDialog()
        }

        /**
         * Reports the failure as a short toast on the owning activity.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            ProgressDialogFactory.hideProgressDialog()
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }
}
