package com.torvinor.module.passport.platform

/**
 * Listens for the passport's A/B-test answer; registered through the passport module.
 */
interface IPassportABTestResponseListener
