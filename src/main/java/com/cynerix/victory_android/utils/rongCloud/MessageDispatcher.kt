/*
 * Single shared object exposing dispatch for an optional context and text.
 */
package com.cynerix.victory_android.utils.rongCloud

import android.content.Context

object MessageDispatcher {
    fun dispatch(ctx: Context?, content: String) {
    }
}
