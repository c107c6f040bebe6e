package com.landaRen.sdk.platform.module.login

/** A handler of the account list's elements, and the presenter whose list it changes. */
interface RegisterElementsHandler {
    val presenter: AccountListLoginPresenter
}
