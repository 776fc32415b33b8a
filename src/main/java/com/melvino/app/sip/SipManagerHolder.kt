package com.melvino.app.sip

/**
 * One SIP stack per process: every AppViewModel shares it, so a recreated view model finds the
 * account and any call already set up.
 */
object SipManagerHolder {
    /**
     * Built once per process and never replaced; tests reset it by unregistering.
     */
    val manager: SipManager = PjsipSipManager()
}
