// Stand-in for the removed kotlinx.android.synthetic plugin: the views of layout fragment_available as View extension properties.
package kotlinx.android.synthetic.main.fragment_available.view

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import lorrinex.shuttle.services.R

val View.selectDate: TextView get() = findViewById(R.id.selectDate)
val View.swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
val View.routeRequest: View get() = findViewById(R.id.routeRequest)
