// Stand-in for showhidepasswordedittext (not served): a plain EditText the layouts inflate; the app only reads its text.
package com.scottyab.showhidepasswordedittext

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

open class ShowHidePasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
