/* Stand-in for the game-side framework's answer to the init config request, a ComboResponseCallback. */
package com.landaren.combo.common

abstract class ComboInitResponseCallback<T> : ComboResponseCallback<T>()
