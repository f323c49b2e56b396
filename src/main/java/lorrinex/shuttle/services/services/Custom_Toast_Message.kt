/*
 * Shows a short toast centred on screen, enlarges its text to 16sp when the toast still exposes a
 * view, and schedules a cancel through a Handler on the calling thread's looper.
 */
package lorrinex.shuttle.services.services

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

class Custom_Toast_Message {
    fun toastMessage(c : Context , str : String){
        val toast = Toast.makeText(c,str,Toast.LENGTH_SHORT)
        // Zero x and y offsets keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER,0,0)
        // Since Android 11 a text toast has no view to restyle
        val toastLayout = toast.view as LinearLayout?
        val toastTV = toastLayout?.getChildAt(0) as TextView?
        toastTV?.textSize = 16f
        toast.show()
        Handler().postDelayed(
            { toast.cancel() }, 100000
        )
    }

    companion object {
        private const val LENGTH_SHORT = 2000
    }
}
