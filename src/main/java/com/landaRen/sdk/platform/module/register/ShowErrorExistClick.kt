/*
 * For the "email already exists" dialog raised by a registration error, button 1 starts account
 * login with a null argument.
 */
package com.landaRen.sdk.platform.module.register

import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.module.login.LoginManager

object ShowErrorExistClick : TwoBottomBtnDialog.OnClick {
    override fun onClick(which: Int) {
        if (which == 1){
            LoginManager.getInstance().accountLogin(null)
        }
    }

}
