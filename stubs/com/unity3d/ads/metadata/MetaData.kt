// Stand-in for Unity Ads' MetaData: commit() writes the entries set on it, as text, into the
// application's SharedPreferences file FILE, where they can be read back.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
  private val entries = LinkedHashMap<String, Any?>()

  operator fun set(key: String, value: Any?) { entries[key] = value }

  fun commit() {
    val editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
    entries.forEach { (key, value) -> editor.putString(key, value.toString()) }
    editor.commit()
  }

  companion object {
    const val FILE = "unityads-metadata"
  }
}
