/*
 * Stand-in for the account servers' state: the accounts, their tokens, the captchas sent to phones
 * and emails, and one-time tickets, in memory. The account API, passport and TapTap routes share it.
 */
package standin

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object Accounts {

    class Account(val uid: Long, var name: String, var password: String, var phone: String, var email: String) {
        /** Extra state that routes keep per account (real name, bound TapTap id, ...). */
        val extra = ConcurrentHashMap<String, String>()

        /** The phone as the servers hand it out: the first three digits, six asterisks and the last two. */
        val maskedPhone: String get() = if (phone.length < 5) phone else phone.take(3) + "******" + phone.takeLast(2)
    }

    private val random = SecureRandom()
    private val nextUid = AtomicLong(100000)
    private val accounts = ConcurrentHashMap<Long, Account>()
    private val tokens = ConcurrentHashMap<String, Long>()
    private val captchas = ConcurrentHashMap<String, String>()
    private val tickets = ConcurrentHashMap<String, Long>()
    private val actionTickets = ConcurrentHashMap<String, Long>()

    /** Creates an account; password may be empty (a phone registered by captcha has none). */
    fun register(name: String = "", password: String = "", phone: String = "", email: String = ""): Account =
        Account(nextUid.incrementAndGet(), name, password, phone, email).also { accounts[it.uid] = it }

    fun byUid(uid: Long): Account? = accounts[uid]

    /** Finds an account by its name, phone or email. */
    fun find(login: String): Account? =
        if (login.isEmpty()) null else accounts.values.firstOrNull { login == it.name || login == it.phone || login == it.email }

    fun issueToken(account: Account): String = newCode(32).also { tokens[it] = account.uid }

    fun byToken(token: String?): Account? = token?.let { tokens[it] }?.let { accounts[it] }

    fun revokeToken(token: String) {
        tokens.remove(token)
    }

    /** Makes a six-digit captcha for a phone or email and keeps it until it is used. */
    fun sendCaptcha(target: String): String =
        (100000 + random.nextInt(900000)).toString().also { captchas[target] = it }

    /** The captcha last sent to a phone or email: what the example or a test reads off "the device". */
    fun lastCaptcha(target: String): String? = captchas[target]

    /** True once for the right captcha; a used captcha is gone. */
    fun useCaptcha(target: String, code: String): Boolean = captchas.remove(target, code)

    fun issueTicket(account: Account): String = newCode(24).also { tickets[it] = account.uid }

    /** The ticket's account, once; a used ticket is gone. */
    fun useTicket(ticket: String?): Account? = ticket?.let { tickets.remove(it) }?.let { accounts[it] }

    /** An action ticket's account: it stays good for every step of its action until endAction. */
    fun actionTicketAccount(ticket: String): Account? =
        actionTickets[ticket]?.let { accounts[it] } ?: useTicket(ticket)?.also { actionTickets[ticket] = it.uid }

    fun endAction(ticket: String) {
        actionTickets.remove(ticket)
    }

    private fun newCode(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        return (1..length).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }
}
