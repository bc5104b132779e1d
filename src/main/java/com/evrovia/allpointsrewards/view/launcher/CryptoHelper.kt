/*
 * Loads or creates an RSA key pair under the alias "crypto_key" in the Android Keystore on a
 * background AsyncTask, then uses it to decrypt a Base64 JSON blob from preferences into
 * SecuredData (login id, guid, email, password). If no usable blob exists, it discards what is
 * stored and moves any legacy plain-text login values into a newly encrypted blob. The task's
 * CryptoHolder carries the session and the encrypt cipher, and encryptAndStore reuses that cipher
 * for later saves. removeCryptoPreferences and encryptAndStore read the application's CryptoStore,
 * whose lateinit sharedPreferences must already be assigned.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evrovia.allpointsrewards.view.logException

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import java.util.GregorianCalendar

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal

private const val CRYPTO_PREFERENCES = "crypto_preferences"

internal fun cryptoPreferences(): CryptoStore =
    AllPointRewardsApplication.instance.cryptoStore

/**
 * Assigns the preferences before starting the task, because the background work and its helpers
 * read them through the store.
 */
fun ListDataSource.initCrypto(sharedPreferences: SharedPreferences) {
    cryptoStore.sharedPreferences = sharedPreferences
    val asyncCrypto = object : AsyncTask<Unit, Unit, CryptoHolder>() {
        @SuppressLint("NewApi")
        override fun doInBackground(vararg params: Unit): CryptoHolder {
            // If the alias is absent, getCertificate returns null and reading publicKey throws,
            // which sends control to the generation branch.
            val keyPair: KeyPair = try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                KeyPair(
                    keyStore.getCertificate("crypto_key").publicKey,
                    (keyStore.getEntry("crypto_key", null) as KeyStore.PrivateKeyEntry).privateKey
                )
            } catch (e: Exception) {
                // Before API 23 the older KeyPairGeneratorSpec is used, with a self-signed
                // certificate valid from now for 100 years.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val generated = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                    val context = AllPointRewardsApplication.instance
                    val parameterSpec = KeyPairGeneratorSpec.Builder(context)
                        .setAlias("crypto_key")
                        .setSubject(X500Principal("CN=crypto_key"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(GregorianCalendar().time)
                        .setEndDate(GregorianCalendar().apply { add(Calendar.YEAR, 100) }.time)
                        .build()

                    generated.initialize(parameterSpec)
                    // Generating under the alias stores the pair in the Keystore, so the next
                    // launch loads it in the try branch instead.
                    generated.generateKeyPair()
                } else {
                    // The key is limited to OAEP padding and SHA-256/SHA-512 digests, so the
                    // cipher below must use a digest from that list.
                    val parameterSpec = KeyGenParameterSpec.Builder(
                        "crypto_key",
                        KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
                    ).apply {
                        setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    }.build()
                    val generated = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"
                    )
                    generated.initialize(parameterSpec)
                    generated.generateKeyPair()
                }
            }

            // Padding is chosen by the same SDK check as the decrypt cipher, so a blob can be read
            // back only when both use the same branch.
            val encryptCipher = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
                    init(Cipher.ENCRYPT_MODE, keyPair.public)
                }
            } else {
                Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
                    init(
                        Cipher.ENCRYPT_MODE,
                        keyPair.public,
                        OAEPParameterSpec(
                            "SHA-256",
                            "MGF1",
                            MGF1ParameterSpec.SHA1,
                            PSource.PSpecified.DEFAULT
                        )
                    )
                }
            }

            // Ends as the decoded session, null for a decryptable but malformed blob, or whatever
            // the migration in the catch produces.
            val sessionManager: SecuredData? = try {
                // The !! makes a missing preference throw, which routes it to the catch branch
                // without logging.
                val data = cryptoStore
                    .sharedPreferences
                    .getString(CRYPTO_PREFERENCES, null)!!

                val bytes = Base64.decode(data, Base64.DEFAULT)!!

                // Must use the same padding and OAEP parameters as the encrypt cipher, including
                // SHA-1 for MGF1, or decryption fails.
                val decryptCipher = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
                        init(Cipher.DECRYPT_MODE, keyPair.private)
                    }
                } else {
                    Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
                        init(
                            Cipher.DECRYPT_MODE,
                            keyPair.private,
                            OAEPParameterSpec(
                                "SHA-256",
                                "MGF1",
                                MGF1ParameterSpec.SHA1,
                                PSource.PSpecified.DEFAULT
                            )
                        )
                    }
                }

                // The whole blob is decrypted in one doFinal call, so it must have been written as
                // a single RSA block.
                val jsonString = decryptCipher
                    .doFinal(bytes)!!
                    .toString(Charsets.UTF_8)

                // parseSecuredData returns null instead of throwing, so a malformed blob reaches
                // here as a null session and is not removed.
                parseSecuredData(JsonParser().parse(jsonString)!!)
            } catch (cryptoError: Exception) {
                // A missing stored string (NullPointerException) is not logged; all others are,
                // and the stored blob is then discarded.
                if (cryptoError !is NullPointerException) logException(cryptoError)
                removeCryptoPreferences()

                // Moves legacy plain login values into the encrypted storage.
                val loggedInUserId = takeStoredValue("loggedin_userkey")
                val loggedInUserGuid = takeStoredValue("loggedin_user_guid")
                val email = takeStoredValue("loggedin_email_id")
                val password = takeStoredValue("loggedin_password")

                if (
                    loggedInUserId == null ||
                    loggedInUserGuid == null ||
                    email == null ||
                    password == null
                ) null else SecuredData(
                    LoginSession(loggedInUserId),
                    AuthSession(loggedInUserGuid),
                    EmailCredential(email),
                    LoginPassword(password)
                ).also { encryptAndStore(encryptCipher, it) }
            }

            // The encrypt cipher is returned even when no session exists, so a later login can
            // still be saved.
            return CryptoHolder(sessionManager, encryptCipher)
        }

        /** Reads a value from the login preferences and removes it there. */
        private fun takeStoredValue(key: String) = AllPointRewardsApplication.instance
            .loginSharedPreferences
            .getString(key, null)
            ?.also {
                // The removal is written asynchronously through apply().
                AllPointRewardsApplication.instance
                    .loginSharedPreferences
                    .edit()
                    .remove(key)
                    .apply()
            }
    }
    // execute returns the task itself, so callers can later wait for the CryptoHolder with get().
    cryptoStore.access = asyncCrypto.execute()
}

internal fun removeCryptoPreferences() = cryptoPreferences()
    .sharedPreferences
    .edit()
    .remove(CRYPTO_PREFERENCES)
    .apply()

/**
 * Serializes, encrypts with the cipher passed in, Base64-encodes and saves; doFinal leaves the
 * cipher ready for the next call, and any failure is only logged, with nothing written.
 */
internal fun encryptAndStore(cipher: Cipher, securedData: SecuredData) {
    try {
        val jsonString = serializeSecuredData(securedData).toString()
            .toByteArray(Charsets.UTF_8)
        val data = Base64.encodeToString(cipher.doFinal(jsonString), Base64.DEFAULT)

        cryptoPreferences()
            .sharedPreferences
            .edit()
            .putString(CRYPTO_PREFERENCES, data)
            .apply()
    } catch (e: Exception) {
        logException(e)
    }
}

/**
 * A non-object element, or any missing or non-primitive field, yields null instead of an
 * exception.
 */
private val parseSecuredData: (JsonElement) -> SecuredData? = { jsonElement ->
    try {
        val obj = jsonElement.asJsonObject
        SecuredData(
            LoginSession(obj.getAsJsonPrimitive("id").asString),
            AuthSession(obj.getAsJsonPrimitive("guid").asString),
            EmailCredential(obj.getAsJsonPrimitive("email").asString),
            LoginPassword(obj.getAsJsonPrimitive("password").asString)
        )
    } catch (e: Exception) {
        null
    }
}

/**
 * The property names must match the ones parseSecuredData reads, or a saved session cannot be
 * loaded back.
 */
private val serializeSecuredData: (SecuredData) -> JsonObject = { securedData ->
    JsonObject().apply {
        addProperty("id", securedData.loginId.string)
        addProperty("guid", securedData.loginGuid.string)
        addProperty("email", securedData.loginEmail.string)
        addProperty("password", securedData.loginPassword.string)
    }
}

/** The loaded session and the cipher that later saves reuse. */
class CryptoHolder(var securedData: SecuredData?, val encryptCipher: Cipher)
