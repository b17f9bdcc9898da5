/*
 * Holds the three outcomes that the 3DS validation rules can assign.
 */
package com.solrevel.services.threeds

class AuthenticateEnums {
    enum class ActionCode { Proceed, Challenge, Error }
}
