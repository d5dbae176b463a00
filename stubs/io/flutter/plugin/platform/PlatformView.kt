// Stand-in for Flutter's platform views (io.flutter.plugin.platform): only what the plugins call.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.MessageCodec

interface PlatformView {
  fun getView(): View

  fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any?>) {
  abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

interface PlatformViewRegistry {
  fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}
