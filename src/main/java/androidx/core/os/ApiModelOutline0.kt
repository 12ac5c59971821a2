/*
 * Top-level helpers that build platform window-insets, insets-animation bounds and content-info
 * objects, read a dialog's back-invoked dispatcher, or cast untyped values to platform callback
 * interfaces; each wraps a single constructor, property read or cast.
 */
package androidx.core.os

import android.content.ClipData
import android.graphics.Insets
import android.os.OutcomeReceiver
import android.view.ContentInfo
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.animation.Interpolator
import android.window.OnBackInvokedCallback
import androidx.activity.ComponentDialog

fun createWindowInsetsAnimation(typeMask: Int, interpolator: Interpolator?, durationMillis: Long): WindowInsetsAnimation {
    return WindowInsetsAnimation(typeMask, interpolator, durationMillis)
}

fun noOp() = Unit

/**
 * A null receiver stays null, and a non-null value of any other type throws ClassCastException.
 */
fun Any?.toOutcomeReceiver() = this as OutcomeReceiver<*, *>?

fun noOpSecond() = Unit

/**
 * Same nullable cast rule as above, here for back-invoked callbacks.
 */
fun Any?.toOnBackInvokedCallback() = this as OnBackInvokedCallback?

fun createContentInfoBuilder(data: ClipData, flags: Int) = ContentInfo.Builder(data, flags)

fun createWindowInsetsBuilderFrom(insets: WindowInsets) = WindowInsets.Builder(insets)

fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog) = componentDialog.onBackInvokedDispatcher

fun createInsetsBounds(lower: Insets, upper: Insets) = WindowInsetsAnimation.Bounds(lower, upper)

fun createContentInfoBuilderFrom(contentInfo: ContentInfo) = ContentInfo.Builder(contentInfo)

fun createWindowInsetsBuilder() = WindowInsets.Builder()
