// Stand-in for the Cardinal Mobile SDK's challenge screen styling (see Cardinal.kt); nothing is customised.
package com.cardinalcommerce.shared.userinterfaces

class UiCustomization
