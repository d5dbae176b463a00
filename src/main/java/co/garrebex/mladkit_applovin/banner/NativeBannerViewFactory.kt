package co.garrebex.mladkit_applovin.banner

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Creates a banner view from the creation arguments, a map with "adId" and "hexColor". */
class NativeBannerViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    val params = args as Map<*, *>
    return NativeBannerView(context, params["adId"] as String, params["hexColor"] as String)
  }
}
