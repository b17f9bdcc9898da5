/*
 * Lets tests load the module as a React Native host would and gives them a Promise that records
 * how it was settled. loadModule builds the bridge context, resumes an activity on it and picks
 * the module out of SolreVelPackage by name; RecordingPromise funnels every resolve and reject
 * overload into one list of code and value pairs.
 */
package com.solrevel

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.robolectric.Robolectric

/** The React Native host's part: a context with a resumed activity, and the module taken from the package by its name. */
fun loadModule(context: Context): SolreVelModule {
  val reactContext = ReactApplicationContext(context)
  // Resumes the host with an activity built through Robolectric's full setup, so the context has a
  // current activity.
  reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
  // single throws unless exactly one module is named SolreVel.
  return SolreVelPackage().createNativeModules(reactContext).single { it.name == "SolreVel" } as SolreVelModule
}

/** The JavaScript side's promise: prints and keeps every outcome, its code null when resolved. */
class RecordingPromise : Promise {
  val outcomes = mutableListOf<Pair<String?, String?>>()

  private fun settle(code: String?, value: String?) {
    println(if (code == null) "resolved: $value" else "rejected $code: $value")
    outcomes.add(code to value)
  }

  override fun resolve(value: Any?) = settle(null, value.toString())
  override fun reject(code: String?, message: String?) = settle(code, message)
  override fun reject(code: String?, throwable: Throwable?) = settle(code, throwable?.message)
  override fun reject(code: String?, message: String?, throwable: Throwable?) = settle(code, message)
  /**
   * Overloads without a code record an empty string, so they stay distinct from a resolve, whose
   * code is null.
   */
  override fun reject(throwable: Throwable) = settle("", throwable.message)
  override fun reject(throwable: Throwable, userInfo: WritableMap) = settle("", throwable.message)
  override fun reject(code: String, userInfo: WritableMap) = settle(code, null)
  override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = settle(code, throwable?.message)
  override fun reject(code: String?, message: String?, userInfo: WritableMap) = settle(code, message)
  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = settle(code, message)
  override fun reject(message: String) = settle("", message)
}
