/*
 * Tracks one blocking loading dialog for the whole app in a shared field. Showing dismisses any
 * current dialog before making a new one, and hiding dismisses it and clears the field. Callers
 * can ask whether it is on screen. The please-wait path first hides the soft keyboard.
 */
package lorrinex.shuttle.services.services

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.inputmethod.InputMethodManager
import lorrinex.shuttle.services.R

object ProgressDialogFactory {

    var mProgressDialog: ProgressDialog? = null

    fun showPleaseWaitProgressDialog(context: Context) {
        // The cast throws ClassCastException when the context is not an Activity.
        hideSoftKeyboard(context as Activity)
        showProgressDialog(context)
    }

    fun showProgressDialog(context: Context) {
        hideProgressDialog()
        mProgressDialog = ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT)
        mProgressDialog!!.show()
        mProgressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The loading layout is set after show(), once the dialog has built its own content, so it
        // replaces that default content.
        mProgressDialog!!.setContentView(R.layout.loading)
        // Back press and outside taps won't close it, so it stays until hideProgressDialog runs.
        mProgressDialog!!.setCancelable(false)
    }

    fun hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
                mProgressDialog = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun dialogIsShowing(): Boolean {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                return true
            }
        }
        return false
    }

    fun hideSoftKeyboard(activity: Activity) {
        // The soft keyboard is hidden only when a view has focus, since that view supplies the
        // window token.
        if (activity.currentFocus != null) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }


}
