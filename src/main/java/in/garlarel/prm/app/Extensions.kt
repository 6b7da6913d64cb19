/*
 * Small helpers for showing a short toast and for inflating a layout from a ViewGroup.
 */
package `in`.garlarel.prm.app

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

fun toast(message: String, context: Context) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * JvmName keeps the Java name apart from toast(String, Context) above, since both would compile to
 * the same static signature.
 */
@JvmName("toastString")
fun String.toast(context: Context) = toast(this, context)

/**
 * Passes this as the parent so layout params come from it, and attaches only when asked.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
