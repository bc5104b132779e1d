/*
 * Models the dashboard widgets and the deep links they open, and converts each of them to and from
 * two formats: a binary stream and Gson JSON. In the binary form every sealed subtype starts with
 * an int tag taken from the hash of its class name, followed by its fields in a fixed order. Enums
 * are written as their ordinal. Each type's reader reads back exactly what its writer emits, and
 * on failure puts the cursor back where it started. In JSON, objects carry a "tag" string, enums
 * are written by name, and Image is a plain object with no tag.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.constant
import app.binary.firstOf
import app.binary.nullReader
import app.binary.intReader
import app.binary.stringReader
import app.binary.size.BinaryWritable
import app.binary.size.concat
import app.binary.size.intWriter
import app.binary.size.stringWriter
import app.json.readers.firstNonNull
import app.json.writers.JsonWritable
import app.json.writers.jsonInt
import app.json.writers.jsonString
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Root of the widget hierarchy. Each subtype supplies writer() and writeJson() itself and keeps a
 * matching reader and jsonReader in its own companion, which this companion then combines.
 */
sealed class Dashboard: BinaryWritable, JsonWritable {

    /**
     * Adding a widget subtype means adding its reader and jsonReader to both lists below; a
     * subtype left out can still be written but is never read back.
     */
    companion object {

        // Each widget reader checks its own sealed id, so the first match wins
        val reader: ByteStreamReader<Dashboard> = firstOf(
            Banner.reader,
            Billboard.reader,
            FeatureBar.reader,
            Salutation.reader,
            Registration.reader,
            RewardStatus.reader,
            Carousel.reader
        )

        /**
         * Each candidate accepts only objects whose "tag" equals its own name, and the seven tags
         * differ, so at most one candidate can produce a non-null result for a given JSON value.
         */
        val jsonReader: JsonReader<Dashboard> = firstNonNull(
            Banner.jsonReader,
            Billboard.jsonReader,
            FeatureBar.jsonReader,
            Salutation.jsonReader,
            Registration.jsonReader,
            RewardStatus.jsonReader,
            Carousel.jsonReader
        )

    }

    /**
     * Binary layout: sealed-id int, id string, then the Image fields (url string, width int,
     * height int).
     */
    data class Banner(
        val id: String,
        val image: Image
    ): Dashboard() {

        companion object {

            /**
             * String.hashCode of the fully qualified class name, so the value changes if the class
             * or its package is renamed, and data written before such a change would no longer
             * match this reader.
             */
            private val sealedId = Banner::class.java.name.hashCode()

            // Rewinds the cursor when the record can't be read completely
            val reader: ByteStreamReader<Banner> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    // Fields are read in the order writer() emits them; changing the order in one
                    // place without the other breaks round-tripping.
                    String.stringReader()(input, cursor)?.let { id ->
                        Image.reader(input, cursor)?.let { image ->
                            Banner(id, image)
                        }
                    }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            /**
             * A non-object, or an object with a missing or different "tag", gives null; so does a
             * missing id or an image that Image.jsonReader rejects.
             */
            val jsonReader: JsonReader<Banner> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Banner" }?.let { obj ->
                    val id = obj.get("id")?.asString
                    // Image is a nested object without a tag, so any object with url, width and
                    // height is accepted here.
                    val image = obj.get("image")?.let(Image.jsonReader)
                    if (id != null && image != null) Banner(id, image) else null
                }
            }

        }

        /**
         * The sealed id goes first, so the combined Dashboard reader can tell which subtype
         * follows.
         */
        override fun writer() = intWriter(sealedId)
                .concat(id.stringWriter())
                .concat(image.writer())

        /**
         * The key names here must match the ones jsonReader looks up, and "tag" must equal the
         * string jsonReader compares against.
         */
        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "Banner".jsonString())
            add("id", id.jsonString())
            add("image", image.writeJson())
        }

    }

    /**
     * Same layout as Banner, with a DeepLink record appended after the image; the DeepLink carries
     * its own sealed id.
     */
    data class Billboard(
        val id: String,
        val image: Image,
        val deepLink: DeepLink
    ): Dashboard() {

        companion object {

            private val sealedId = Billboard::class.java.name.hashCode()

            /**
             * All three fields must read successfully. If, for example, the sealed id, id and
             * image all read but the deep link does not, the whole Billboard fails and the cursor
             * goes back to before the sealed id.
             */
            val reader: ByteStreamReader<Billboard> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    String.stringReader()(input, cursor)?.let { id ->
                        Image.reader(input, cursor)?.let { image ->
                            DeepLink.reader(input, cursor)?.let { deepLink ->
                                Billboard(id, image, deepLink)
                            }
                        }
                    }
                }?: run {
                    // Restores the offset taken before the sealed id, so the bytes already
                    // consumed by the id, the string or the image are un-read as well.
                    cursor.offset = offset
                    null
                }
            }

            /**
             * Every field is looked up before the null check, so one missing key is enough to
             * reject the object.
             */
            val jsonReader: JsonReader<Billboard> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Billboard" }?.let { obj ->
                    val id = obj.get("id")?.asString
                    val image = obj.get("image")?.let(Image.jsonReader)
                    // The deep link must itself be a tagged object that one of the DeepLink JSON
                    // readers accepts.
                    val deepLink = obj.get("deepLink")?.let(DeepLink.jsonReader)
                    if (id != null && image != null && deepLink != null) Billboard(id, image, deepLink) else null
                }
            }

        }

        override fun writer() = intWriter(sealedId)
                .concat(id.stringWriter())
                .concat(image.writer())
                .concat(deepLink.writer())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "Billboard".jsonString())
            add("id", id.jsonString())
            add("image", image.writeJson())
            add("deepLink", deepLink.writeJson())
        }

    }

    /**
     * The smallest widget: a sealed id followed by a single id string.
     */
    data class FeatureBar(
        val id: String
    ): Dashboard() {

        companion object {

            private val sealedId = FeatureBar::class.java.name.hashCode()

            val reader: ByteStreamReader<FeatureBar> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    String.stringReader()(input, cursor)?.let { id -> FeatureBar(id) }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            /**
             * An object whose "id" key is missing gives null rather than a FeatureBar.
             */
            val jsonReader: JsonReader<FeatureBar> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "FeatureBar" }?.let { obj ->
                    obj.get("id")?.asString?.let { id -> FeatureBar(id) }
                }
            }

        }

        override fun writer() = intWriter(sealedId).concat(id.stringWriter())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "FeatureBar".jsonString())
            add("id", id.jsonString())
        }

    }

    /**
     * Binary layout: sealed id, id string, then the Form ordinal as an int.
     */
    data class Salutation(
        val id: String,
        val form: Form
    ): Dashboard() {

        companion object {

            private val sealedId = Salutation::class.java.name.hashCode()

            val reader: ByteStreamReader<Salutation> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    String.stringReader()(input, cursor)?.let { id ->
                        Form.reader(input, cursor)?.let { form ->
                            Salutation(id, form)
                        }
                    }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            val jsonReader: JsonReader<Salutation> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Salutation" }?.let { obj ->
                    val id = obj.get("id")?.asString
                    val form = obj.get("form")?.let(Form.jsonReader)
                    // Both id and a recognised form name are required.
                    if (id != null && form != null) Salutation(id, form) else null
                }
            }

        }

        override fun writer() = intWriter(sealedId)
                .concat(id.stringWriter())
                .concat(form.writer())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "Salutation".jsonString())
            add("id", id.jsonString())
            add("form", form.writeJson())
        }

        /**
         * Binary form is the ordinal and JSON form is the name. The writeJson override on each
         * constant returns a string equal to the constant's name, which is what jsonReader
         * matches.
         */
        enum class Form: BinaryWritable, JsonWritable {
            SimpleGreeting {
                override fun writeJson(): JsonElement = JsonPrimitive("SimpleGreeting")
            };

            /**
             * SimpleGreeting is ordinal 0. Inserting or reordering constants changes what stored
             * ordinals decode to.
             */
            override fun writer() = intWriter(ordinal)

            companion object {

                // An unknown ordinal falls through to the null reader
                val reader: ByteStreamReader<Form> = { input, cursor ->
                    val offset = cursor.offset

                    Int.intReader()(input, cursor)?.let { ordinal ->
                        (values().getOrNull(ordinal)?.constant() ?: nullReader)(input, cursor)
                    }?: run {
                        // Runs whenever the chain yields null, whether the int itself could not be
                        // read or the reader chosen for the ordinal returned null.
                        cursor.offset = offset
                        null
                    }
                }

                // Matching is exact and case-sensitive on the enum name, so "SimpleGreeting" is
                // accepted and "simplegreeting" is not. A non-primitive value gives null.
                val jsonReader: JsonReader<Form> = { json ->
                    (json as? JsonPrimitive)?.asString?.let { name -> values().firstOrNull { it.name == name } }
                }

            }

        }

    }

    /**
     * Same shape as FeatureBar but with its own sealed id and JSON tag, so the two are never
     * confused with each other.
     */
    data class Registration(
        val id: String
    ): Dashboard() {

        companion object {

            private val sealedId = Registration::class.java.name.hashCode()

            val reader: ByteStreamReader<Registration> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    // If the id string cannot be read, the cursor is restored below, including the
                    // four bytes of the sealed id.
                    String.stringReader()(input, cursor)?.let { id -> Registration(id) }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            val jsonReader: JsonReader<Registration> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Registration" }?.let { obj ->
                    obj.get("id")?.asString?.let { id -> Registration(id) }
                }
            }

        }

        override fun writer() = intWriter(sealedId).concat(id.stringWriter())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "Registration".jsonString())
            add("id", id.jsonString())
        }

    }

    /**
     * Binary layout: sealed id, id string, Type ordinal, rewardId string. The two strings are told
     * apart only by their position.
     */
    data class RewardStatus(
        val id: String,
        val type: Type,
        val rewardId: String
    ): Dashboard() {

        companion object {

            private val sealedId = RewardStatus::class.java.name.hashCode()

            /**
             * Example: bytes holding the sealed id, id "a", ordinal 1 and rewardId "r" decode to
             * RewardStatus("a", Total, "r"). An ordinal of 2 makes Type.reader fail, and the whole
             * record then rewinds.
             */
            val reader: ByteStreamReader<RewardStatus> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    String.stringReader()(input, cursor)?.let { id ->
                        Type.reader(input, cursor)?.let { type ->
                            String.stringReader()(input, cursor)?.let { rewardId ->
                                RewardStatus(id, type, rewardId)
                            }
                        }
                    }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            /**
             * type must be the JSON string "Progress" or "Total". Any other value, or a missing
             * key, rejects the object.
             */
            val jsonReader: JsonReader<RewardStatus> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "RewardStatus" }?.let { obj ->
                    val id = obj.get("id")?.asString
                    val type = obj.get("type")?.let(Type.jsonReader)
                    val rewardId = obj.get("rewardId")?.asString
                    if (id != null && type != null && rewardId != null) RewardStatus(id, type, rewardId) else null
                }
            }

        }

        override fun writer() = intWriter(sealedId)
                .concat(id.stringWriter())
                .concat(type.writer())
                .concat(rewardId.stringWriter())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "RewardStatus".jsonString())
            add("id", id.jsonString())
            add("type", type.writeJson())
            add("rewardId", rewardId.jsonString())
        }

        /**
         * Progress encodes as 0 and Total as 1; the order of the constants is part of the binary
         * format.
         */
        enum class Type: BinaryWritable, JsonWritable {
            Progress {
                override fun writeJson(): JsonElement = JsonPrimitive("Progress")
            },
            Total {
                override fun writeJson(): JsonElement = JsonPrimitive("Total")
            };

            override fun writer() = intWriter(ordinal)

            companion object {

                // values().getOrNull keeps an out-of-range or negative ordinal from throwing; it
                // picks nullReader instead of a constant's reader.
                val reader: ByteStreamReader<Type> = { input, cursor ->
                    val offset = cursor.offset

                    Int.intReader()(input, cursor)?.let { ordinal ->
                        (values().getOrNull(ordinal)?.constant() ?: nullReader)(input, cursor)
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                // Looks the name up linearly across values(), which is cheap with only two
                // constants.
                val jsonReader: JsonReader<Type> = { json ->
                    (json as? JsonPrimitive)?.asString?.let { name -> values().firstOrNull { it.name == name } }
                }

            }

        }

    }

    /**
     * Binary layout: sealed id, id string, Content ordinal.
     */
    data class Carousel(
        val id: String,
        val content: Content
    ): Dashboard() {

        companion object {

            private val sealedId = Carousel::class.java.name.hashCode()

            val reader: ByteStreamReader<Carousel> = { input, cursor ->
                val offset = cursor.offset

                readSealedId(sealedId)(input, cursor)?.let {
                    String.stringReader()(input, cursor)?.let { id ->
                        Content.reader(input, cursor)?.let { content ->
                            Carousel(id, content)
                        }
                    }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            val jsonReader: JsonReader<Carousel> = { json ->
                (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Carousel" }?.let { obj ->
                    val id = obj.get("id")?.asString
                    val content = obj.get("content")?.let(Content.jsonReader)
                    if (id != null && content != null) Carousel(id, content) else null
                }
            }

        }

        /**
         * Same byte order that reader consumes: sealed id, id, content.
         */
        override fun writer() = intWriter(sealedId).concat(id.stringWriter()).concat(content.writer())

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", "Carousel".jsonString())
            add("id", id.jsonString())
            add("content", content.writeJson())
        }

        /**
         * A single constant, so 0 is currently the only ordinal the reader accepts.
         */
        enum class Content: BinaryWritable, JsonWritable {
            FeaturedDeals {
                // Emits the constant's name as a JSON string, which jsonReader looks up through
                // values().
                override fun writeJson(): JsonElement = "FeaturedDeals".jsonString()
            };

            override fun writer() = intWriter(ordinal)

            companion object {

                val reader: ByteStreamReader<Content> = { input, cursor ->
                    val offset = cursor.offset

                    Int.intReader()(input, cursor)?.let { ordinal ->
                        (values().getOrNull(ordinal)?.constant() ?: nullReader)(input, cursor)
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                val jsonReader: JsonReader<Content> = { json ->
                    (json as? JsonPrimitive)?.asString?.let { name -> values().firstOrNull { it.name == name } }
                }

            }

        }

    }

    /**
     * A value type nested inside widgets rather than a Dashboard subtype. It has no sealed id in
     * binary and no "tag" in JSON, and is only read where a containing record expects it.
     */
    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    ): BinaryWritable, JsonWritable {

        companion object {

            /**
             * Reads url, width and height back to back. A failure at any of them restores the
             * offset taken at the start of the image, not at the start of the enclosing widget;
             * the enclosing reader does its own rewind.
             */
            val reader: ByteStreamReader<Image> = { input, cursor ->
                val offset = cursor.offset

                String.stringReader()(input, cursor)?.let { url ->
                    Int.intReader()(input, cursor)?.let { width ->
                        Int.intReader()(input, cursor)?.let { height ->
                            Image(url, width, height)
                        }
                    }
                }?: run {
                    cursor.offset = offset
                    null
                }
            }

            /**
             * Only the three keys are checked. Extra keys are ignored, and url must be a JSON
             * primitive for asString to give a value.
             */
            val jsonReader: JsonReader<Image> = { json ->
                (json as? JsonObject)?.let { obj ->
                    val url = obj.get("url")?.asString
                    val width = obj.get("width")?.asInt
                    val height = obj.get("height")?.asInt
                    if (url != null && width != null && height != null) Image(url, width, height) else null
                }
            }

        }

        /**
         * The layout is positional with no tag: url string, then the width and height ints.
         */
        override fun writer() = url.stringWriter().concat(intWriter(width)).concat(intWriter(height))

        /**
         * Width and height are written as JSON numbers through jsonInt, which is the form the
         * reader's asInt expects.
         */
        override fun writeJson(): JsonElement = JsonObject().apply {
            add("url", url.jsonString())
            add("width", jsonInt(width))
            add("height", jsonInt(height))
        }

    }

    /**
     * Target of a Billboard. Each subtype is either a singleton with only a sealed id, or a data
     * class with a single payload field after its sealed id.
     */
    sealed class DeepLink: BinaryWritable, JsonWritable {

        companion object {

            /**
             * A new DeepLink subtype must be listed here and in jsonReader, or it can be written
             * but never decoded.
             */
            val reader: ByteStreamReader<DeepLink> = firstOf(
                None.reader,
                Deal.reader,
                Reward.reader,
                CatalogReward.reader,
                Place.reader,
                Web.reader,
                Profile.reader,
                MobilePay.reader,
                CheckIn.reader,
                MobileID.reader,
                Card.reader,
                CardsList.reader
            )

            /**
             * A getter, so a new combined reader is built every time jsonReader is read; each of
             * the JSON readers inside it accepts only its own tag.
             */
            val jsonReader: JsonReader<DeepLink>
                get() = firstNonNull(
                    None.jsonReader,
                    Deal.jsonReader,
                    Reward.jsonReader,
                    CatalogReward.jsonReader,
                    Place.jsonReader,
                    Web.jsonReader,
                    Profile.jsonReader,
                    MobilePay.jsonReader,
                    CheckIn.jsonReader,
                    MobileID.jsonReader,
                    Card.jsonReader,
                    CardsList.jsonReader
                )

        }

        /**
         * A singleton with no payload: the binary form is the sealed id alone, and the JSON form
         * is an object holding only the tag.
         */
        object None: DeepLink() {

            private val sealedId = None::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "None".jsonString())
            }

            /**
             * Builds the sealed-id reader on each access and maps a successful read to the
             * singleton itself.
             */
            val reader: ByteStreamReader<None>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { None } }
                }

            /**
             * Accepts any object whose tag is "None", whatever other keys it has.
             */
            val jsonReader: JsonReader<None>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "None" }?.let { None }
                }

        }

        /**
         * Binary layout: sealed id followed by the id string.
         */
        data class Deal(val id: String): DeepLink() {

            companion object {

                private val sealedId = Deal::class.java.name.hashCode()

                /**
                 * Restores the offset taken before the sealed id if the id string cannot be read,
                 * so the next reader tried starts from the same bytes.
                 */
                val reader: ByteStreamReader<Deal> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        String.stringReader()(input, cursor)?.let { id -> Deal(id) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                val jsonReader: JsonReader<Deal> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Deal" }?.let { obj ->
                        obj.get("id")?.asString?.let { id -> Deal(id) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(id.stringWriter())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Deal".jsonString())
                add("id", id.jsonString())
            }

        }

        /**
         * Same shape as Deal; only the sealed id and the JSON tag distinguish the two.
         */
        data class Reward(val id: String): DeepLink() {

            companion object {

                private val sealedId = Reward::class.java.name.hashCode()

                val reader: ByteStreamReader<Reward> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        String.stringReader()(input, cursor)?.let { id -> Reward(id) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                val jsonReader: JsonReader<Reward> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Reward" }?.let { obj ->
                        obj.get("id")?.asString?.let { id -> Reward(id) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(id.stringWriter())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Reward".jsonString())
                add("id", id.jsonString())
            }

        }

        /**
         * Same single-id layout as Deal and Reward, with its own sealed id and tag.
         */
        data class CatalogReward(val id: String): DeepLink() {

            companion object {

                private val sealedId = CatalogReward::class.java.name.hashCode()

                val reader: ByteStreamReader<CatalogReward> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        String.stringReader()(input, cursor)?.let { id -> CatalogReward(id) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                val jsonReader: JsonReader<CatalogReward> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "CatalogReward" }?.let { obj ->
                        obj.get("id")?.asString?.let { id -> CatalogReward(id) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(id.stringWriter())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "CatalogReward".jsonString())
                add("id", id.jsonString())
            }

        }

        /**
         * Another single-id link; its payload string is read and written exactly as Deal's is.
         */
        data class Place(val id: String): DeepLink() {

            companion object {

                private val sealedId = Place::class.java.name.hashCode()

                val reader: ByteStreamReader<Place> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        String.stringReader()(input, cursor)?.let { id -> Place(id) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                val jsonReader: JsonReader<Place> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Place" }?.let { obj ->
                        obj.get("id")?.asString?.let { id -> Place(id) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(id.stringWriter())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Place".jsonString())
                add("id", id.jsonString())
            }

        }

        /**
         * Its payload is stored under the JSON key "url" rather than "id", and binary follows the
         * same sealed-id-then-string layout.
         */
        data class Web(val url: String): DeepLink() {

            companion object {

                private val sealedId = Web::class.java.name.hashCode()

                val reader: ByteStreamReader<Web> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        String.stringReader()(input, cursor)?.let { url -> Web(url) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                /**
                 * An object tagged "Web" with no "url" key gives null.
                 */
                val jsonReader: JsonReader<Web> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Web" }?.let { obj ->
                        obj.get("url")?.asString?.let { url -> Web(url) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(url.stringWriter())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Web".jsonString())
                add("url", url.jsonString())
            }

        }

        /**
         * A payload-free singleton like None, told apart only by its own sealed id and tag.
         */
        object Profile: DeepLink() {

            private val sealedId = Profile::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Profile".jsonString())
            }

            val reader: ByteStreamReader<Profile>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { Profile } }
                }

            val jsonReader: JsonReader<Profile>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Profile" }?.let { Profile }
                }

        }

        /**
         * A payload-free singleton; writer emits only the sealed id.
         */
        object MobilePay: DeepLink() {

            private val sealedId = MobilePay::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "MobilePay".jsonString())
            }

            val reader: ByteStreamReader<MobilePay>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { MobilePay } }
                }

            val jsonReader: JsonReader<MobilePay>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "MobilePay" }?.let { MobilePay }
                }

        }

        /**
         * Binary layout: sealed id, then the CardType ordinal as an int. In JSON the card type is
         * stored under the key "type".
         */
        data class Card(val cardType: CardType): DeepLink() {

            companion object {

                private val sealedId = Card::class.java.name.hashCode()

                /**
                 * Fails and rewinds if the ordinal does not name a CardType, as well as when the
                 * sealed id does not match.
                 */
                val reader: ByteStreamReader<Card> = { input, cursor ->
                    val offset = cursor.offset

                    readSealedId(sealedId)(input, cursor)?.let {
                        CardType.reader(input, cursor)?.let { cardType -> Card(cardType) }
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                /**
                 * Reads "type", not "cardType", matching the key used in writeJson below.
                 */
                val jsonReader: JsonReader<Card> = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "Card" }?.let { obj ->
                        obj.get("type")?.let(CardType.jsonReader)?.let { cardType -> Card(cardType) }
                    }
                }

            }

            override fun writer() = intWriter(sealedId).concat(cardType.writer())

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "Card".jsonString())
                add("type", cardType.writeJson())
            }

        }

        /**
         * A payload-free singleton, encoded in binary as its sealed id only.
         */
        object CheckIn: DeepLink() {

            private val sealedId = CheckIn::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "CheckIn".jsonString())
            }

            val reader: ByteStreamReader<CheckIn>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { CheckIn } }
                }

            val jsonReader: JsonReader<CheckIn>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "CheckIn" }?.let { CheckIn }
                }

        }

        /**
         * A payload-free singleton; its JSON object holds just the "MobileID" tag.
         */
        object MobileID: DeepLink() {

            private val sealedId = MobileID::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "MobileID".jsonString())
            }

            val reader: ByteStreamReader<MobileID>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { MobileID } }
                }

            val jsonReader: JsonReader<MobileID>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "MobileID" }?.let { MobileID }
                }

        }

        /**
         * A payload-free singleton that is last in both combined DeepLink readers.
         */
        object CardsList: DeepLink() {

            private val sealedId = CardsList::class.java.name.hashCode()

            override fun writer() = intWriter(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", "CardsList".jsonString())
            }

            val reader: ByteStreamReader<CardsList>
                get() {
                    val sealedIdReader = readSealedId(sealedId)
                    return { input, cursor -> sealedIdReader(input, cursor)?.let { CardsList } }
                }

            val jsonReader: JsonReader<CardsList>
                get() = { json ->
                    (json as? JsonObject)?.takeIf { it.get("tag")?.asString == "CardsList" }?.let { CardsList }
                }

        }

        /**
         * ZiplinePaymentCard encodes as 0, RewardsCard as 1 and RewardsTag as 2. The JSON form is
         * the name, so renaming a constant changes its JSON form and reordering changes its binary
         * form.
         */
        enum class CardType: BinaryWritable, JsonWritable {
            ZiplinePaymentCard {
                override fun writeJson(): JsonElement = JsonPrimitive("ZiplinePaymentCard")
            },
            RewardsCard {
                override fun writeJson(): JsonElement = JsonPrimitive("RewardsCard")
            },
            RewardsTag {
                override fun writeJson(): JsonElement = JsonPrimitive("RewardsTag")
            };

            override fun writer() = intWriter(ordinal)

            companion object {

                // For example, ordinal 2 decodes to RewardsTag, while 3 or any negative value
                // picks nullReader and the cursor is rewound to before the int.
                val reader: ByteStreamReader<CardType> = { input, cursor ->
                    val offset = cursor.offset

                    Int.intReader()(input, cursor)?.let { ordinal ->
                        (values().getOrNull(ordinal)?.constant() ?: nullReader)(input, cursor)
                    }?: run {
                        cursor.offset = offset
                        null
                    }
                }

                // A name that matches none of the three constants, or a value that is not a
                // primitive, gives null, which in turn makes Card.jsonReader return null.
                val jsonReader: JsonReader<CardType> = { json ->
                    (json as? JsonPrimitive)?.asString?.let { name -> values().firstOrNull { it.name == name } }
                }

            }

        }

    }
}
