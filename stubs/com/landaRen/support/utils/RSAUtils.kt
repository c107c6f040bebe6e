/*
 * Stand-in for the maker's support library: RSAUtils, encryption with an X.509 public key given in
 * Base64 (line breaks allowed). Cipher "RSA" on Android is RSA/ECB/NoPadding, which this uses on
 * every JVM, so the same text and key always give the same Base64 ciphertext.
 */
package com.landaRen.support.utils

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

object RSAUtils {

    @JvmStatic
    fun encryptByPublicKey(data: String?, publicKey: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)))
        val cipher = Cipher.getInstance("RSA/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.orEmpty().toByteArray()))
    }
}
