// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider of that name
// whose key store keeps RSA key pairs in memory, so the app's encrypted session
// (view/launcher/CryptoHelper) can be created and read back under Robolectric.
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * Keeps every generated key pair in one process-wide map keyed by alias. All Store and Generator
 * instances share this map, so a pair made through KeyPairGenerator can later be read through
 * KeyStore.getInstance("AndroidKeyStore").
 */
object FakeAndroidKeyStore {
    /**
     * synchronizedMap makes each single get, put and remove call synchronized across threads.
     */
    private val keys = Collections.synchronizedMap(mutableMapOf<String, KeyPair>())

    fun install() {
        // Adds the provider at most once per JVM; later calls find it already registered under
        // that name and do nothing.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeyStoreProvider())
    }

    class KeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore") {
        init {
            // Registers, by class name, the AndroidKeyStore key store type and RSA key-pair
            // generation, so JCA builds Store and Generator reflectively for requests served by
            // this provider.
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyPairGenerator.RSA", Generator::class.java.name)
        }
    }

    /**
     * Wraps only a public key: getEncoded returns the key's encoding and getPublicKey returns the
     * key, which is what callers reading a chain use.
     */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString() = "certificate of $key"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        /**
         * Each lookup returns null for an unknown alias, and the password is ignored.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.private
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            keys[alias]?.let { arrayOf<Certificate>(PublicKeyCertificate(it.public)) }
        override fun engineGetCertificate(alias: String): Certificate? = keys[alias]?.let { PublicKeyCertificate(it.public) }
        /**
         * The date returned is the time of this call, not the time the pair was generated.
         */
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.let { Date() }
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.PrivateKeyEntry(it.private, arrayOf<Certificate>(PublicKeyCertificate(it.public))) }
        /**
         * Keys enter the store only through Generator; importing a key or certificate throws.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so entries removed during the iteration do not disturb
         * it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            keys.entries.firstOrNull { it.value.public == cert.publicKey }?.key
        /**
         * KeyStore requires load before use, but both calls do nothing here, so keys last only as
         * long as the process.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /** Takes the alias from the KeyGenParameterSpec (or KeyPairGeneratorSpec) it is initialised with. */
    class Generator : KeyPairGeneratorSpi() {
        /**
         * Used when no spec supplies an alias.
         */
        private var alias = "key"

        /**
         * A plain key size is ignored; generateKeyPair always uses 2048 bits.
         */
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // If the spec has no getKeystoreAlias method or the call fails, the previous alias
            // stays.
            alias = runCatching { params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String }.getOrNull() ?: alias
        }

        /**
         * Pairs come from the JDK's SunRsaSign provider and are stored under the current alias,
         * replacing any earlier pair with that alias.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair()
                .also { keys[alias] = it }
    }
}
