/* Stand-in for the game-side framework's presenter of its common alerts: a plain interface presenter. */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenter

class CommonPresenter(interfaceId: String) : BaseInterfacePresenter(interfaceId)
