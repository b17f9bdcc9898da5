package com.solrevel.services.threeds

/** Cardinal's error number and description. */
class ErrorDetails(val code: Int, val description: String?)
