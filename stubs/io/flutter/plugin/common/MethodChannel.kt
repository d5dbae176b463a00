// Stand-in for Flutter's platform channels (io.flutter.plugin.common): only what the plugins call.
// Values pass as they are; no codec encodes them.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

interface BinaryMessenger {
  /** Routes calls from the Dart side on [channel] to [handler]; null clears it. */
  fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

  /** Sends [call] on [channel] to the Dart side. */
  fun send(channel: String, call: MethodCall)
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

  fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments))

  fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  interface Result {
    fun success(result: Any?)

    fun notImplemented()
  }
}

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any?> {
  companion object {
    @JvmField val INSTANCE = StandardMessageCodec()
  }
}
