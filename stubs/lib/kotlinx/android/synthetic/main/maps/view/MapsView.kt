// Stand-in for the removed kotlinx.android.synthetic plugin: the views of layout maps as View extension properties.
package kotlinx.android.synthetic.main.maps.view

import android.view.View
import android.widget.TextView
import lorrinex.shuttle.services.R

val View.scanQR: View get() = findViewById(R.id.scanQR)
val View.refresh: View get() = findViewById(R.id.refresh)
val View.SOS: View get() = findViewById(R.id.SOS)
val View.details: TextView get() = findViewById(R.id.details)
