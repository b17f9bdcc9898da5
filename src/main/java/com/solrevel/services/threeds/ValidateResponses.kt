package com.solrevel.services.threeds

import com.solrevel.services.threeds.AuthenticateEnums.ActionCode

class ValidateResponses {
    /** Judges a lookup by 3-D Secure's Enrolled and PAResStatus values: the first rule that matches, or null. */
    class ValidateLookupResponse {
        private val rules = listOf(
            RuleItems.LookupRuleItem(setOf("Y"), setOf("Y", "A", "U"), ActionCode.Proceed),
            RuleItems.LookupRuleItem(setOf("Y"), setOf("C"), ActionCode.Challenge),
            RuleItems.LookupRuleItem(setOf("Y"), setOf("N", "R"), ActionCode.Error),
            // not enrolled, unavailable or bypassed
            RuleItems.LookupRuleItem(setOf("N", "U", "B"), null, ActionCode.Proceed)
        )

        fun isValid(response: Responses.AuthLookupResponse): RuleItems.LookupRuleItem? =
            rules.firstOrNull { it.matches(response) }
    }

    /** Judges an authenticate answer by its PAResStatus: the first rule that matches, or null. */
    class ValidateAuthenticateResponse {
        private val rules = listOf(
            RuleItems.AuthenticateRuleItem(setOf("Y", "A"), ActionCode.Proceed),
            RuleItems.AuthenticateRuleItem(setOf("N", "R", "U"), ActionCode.Error)
        )

        fun isValid(response: Responses.AuthenticateResponse): RuleItems.AuthenticateRuleItem? =
            rules.firstOrNull { it.matches(response) }
    }
}
