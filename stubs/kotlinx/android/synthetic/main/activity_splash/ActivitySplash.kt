// Stand-in for the view accessors that Kotlin Android Extensions generates for layout activity_splash
// (that Gradle plugin can't run under Maven): each property is a findViewById of its id.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.cynerix.victory_android.R
import com.cynerix.victory_android.utils.giftEffectView.MxSplashVideoView

/**
 * Uncached; the plugin caches views per activity.
 */
val Activity.mxVideoView: MxSplashVideoView get() = findViewById<MxSplashVideoView>(R.id.mxVideoView)!!
val Activity.loadingImageView: ImageView get() = findViewById<ImageView>(R.id.loadingImageView)!!
val Activity.percentageText: TextView get() = findViewById<TextView>(R.id.percentageText)!!
