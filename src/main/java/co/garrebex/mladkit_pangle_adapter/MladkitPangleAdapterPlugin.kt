/*
 * Sets up a method channel named mladkit_pangle_adapter on attach, with this plugin as its
 * handler, and clears that handler on detach. A getPlatformVersion call gets back "Android "
 * followed by the device's release version; calls to any other method are answered as not
 * implemented.
 */
package co.garrebex.mladkit_pangle_adapter

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MladkitPangleAdapterPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Assigned only in onAttachedToEngine, so detaching before attaching would throw.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mladkit_pangle_adapter")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
