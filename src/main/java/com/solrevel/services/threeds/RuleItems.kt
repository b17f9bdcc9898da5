package com.solrevel.services.threeds

class RuleItems {
    /** A lookup rule: the Enrolled values and PAResStatus values (null: any) it matches, and what follows. */
    class LookupRuleItem(
        private val enrolled: Set<String>,
        private val paresStatus: Set<String>?,
        private val actionCode: AuthenticateEnums.ActionCode
    ) {
        fun getActionCode(): AuthenticateEnums.ActionCode = actionCode

        fun matches(response: Responses.AuthLookupResponse): Boolean =
            response.enrolled in enrolled && (paresStatus == null || response.paresStatus in paresStatus)
    }

    /** An authenticate rule: the PAResStatus values it matches, and what follows. */
    class AuthenticateRuleItem(
        private val paresStatus: Set<String>,
        private val actionCode: AuthenticateEnums.ActionCode
    ) {
        fun getActionCode(): AuthenticateEnums.ActionCode = actionCode

        fun matches(response: Responses.AuthenticateResponse): Boolean = response.paresStatus in paresStatus
    }
}
