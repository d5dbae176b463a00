// Stand-in for the Flutter engine that hosts the plugins: it attaches them, plays the Dart side of
// their channels and creates their platform views. Values pass as they are, with no codec.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) : BinaryMessenger, PlatformViewRegistry {
  /** What a call from Dart gets back when no value comes. */
  enum class Unanswered { NOT_IMPLEMENTED, NO_REPLY }

  /** A call that a plugin sent to the Dart side. */
  data class DartCall(val channel: String, val method: String, val arguments: Any?)

  private val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, this, this)
  private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
  private val factories = HashMap<String, PlatformViewFactory>()

  /** Every call that the plugins sent to Dart, in order. */
  val sentToDart = mutableListOf<DartCall>()

  fun attach(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)

  fun detach(plugin: FlutterPlugin) = plugin.onDetachedFromEngine(binding)

  /** Calls [method] on [channel] as the Dart side would and returns the reply. */
  fun call(channel: String, method: String, arguments: Any? = null): Any? {
    var reply: Any? = Unanswered.NO_REPLY
    handlers[channel]?.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result }

      override fun notImplemented() { reply = Unanswered.NOT_IMPLEMENTED }
    })
    return reply
  }

  fun createView(viewType: String, context: Context, viewId: Int, args: Any?): PlatformView =
    factories.getValue(viewType).create(context, viewId, args)

  override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }

  override fun send(channel: String, call: MethodCall) {
    sentToDart += DartCall(channel, call.method, call.arguments)
  }

  override fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
    factories.put(viewTypeId, factory) == null
}
