package com.landaRen.sdk.platform.module.register.view

import com.landaRen.sdk.platform.common.view.SimpleLayout

/** Hears an input's text as it changes (SimpleLayout.setInputFilter). */
abstract class InputListener : SimpleLayout.InputListener
