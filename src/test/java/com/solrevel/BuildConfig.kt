package com.solrevel

/** The host app's BuildConfig, as the module reads it. */
object BuildConfig {
  @JvmField
  var CARDINAL_ENVIRONMENT = "staging"
}
