/*
 * Lists the countries offered at registration as enum constants. Each carries an English display
 * name, two- and three-letter ISO codes, a string resource for the localized name, a postal-code
 * pattern built through lazyPattern, a dialing code and a flag string. getLocalizedName resolves
 * the resource against a Context.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.content.Context
import com.evrovia.eaglerewards.R
import java.util.regex.Pattern

enum class Country(
    val displayName: String,
    val isoAlpha2: String,
    val isoAlpha3: String,
    private val stringResId: Int,
    val postalPattern: Lazy<Pattern>,
    val dialingCode: Int,
    val flagEmoji: String
) {
    /**
     * Five digits with an optional hyphen and four more digits, so "12345" and "12345-6789" match.
     * Guam and Puerto Rico use the same pattern, and most entries share dialing code 1.
     */
    UNITED_STATES(
        "United States",
        "US",
        "USA",
        R.string.united_states,
        lazyPattern("""^[0-9]{5}(?:-[0-9]{4})?$"""),
        1,
        "\ud83c\uddfa\ud83c\uddf8"
    ),
    /**
     * The lookahead rejects any string containing D, F, I, O, Q or U, and the middle space is
     * optional, so both "K1A0B1" and "K1A 0B1" match.
     */
    CANADA(
        "Canada",
        "CA",
        "CAN",
        R.string.canada,
        lazyPattern("""^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$"""),
        1,
        "\ud83c\udde8\ud83c\udde6"
    ),
    /**
     * A pattern wrapped in a group followed by ? also matches an empty string, as here and for
     * Jamaica, Panama and Turks and Caicos.
     */
    BAHAMAS(
        "Bahamas",
        "BS",
        "BHS",
        R.string.bahamas,
        lazyPattern("""^([A-Z]-[0-9]{4})?$"""),
        1,
        "\ud83c\udde7\ud83c\uddf8"
    ),
    BERMUDA(
        "Bermuda",
        "BM",
        "BMU",
        R.string.bermuda,
        lazyPattern("""^[A-Z]{2} ([A-Z]{2}|[0-9]{2})$"""),
        1,
        "\ud83c\udde7\ud83c\uddf2"
    ),
    GUAM(
        "Guam",
        "GU",
        "GUM",
        R.string.guam,
        lazyPattern("^[0-9]{5}(?:-[0-9]{4})?\$"),
        1,
        "\ud83c\uddec\ud83c\uddfa"
    ),
    JAMAICA(
        "Jamaica",
        "JM",
        "JAM",
        R.string.jamaica,
        lazyPattern("^([A-Z]{5}[0-9]{2})?\$"),
        1,
        "\ud83c\uddef\ud83c\uddf2"
    ),
    MEXICO (
        "Mexico",
        "MX",
        "MEX",
        R.string.mexico,
        lazyPattern("^[0-9]{5}$"),
        52,
        "\ud83c\uddf2\ud83c\uddfd"
    ),
    PANAMA(
        "Panama",
        "PA",
        "PAN",
        R.string.panama,
        lazyPattern("^([0-9]{4})?$"),
        507,
        "\ud83c\uddf5\ud83c\udde6"
    ),
    PUERTO_RICO(
        "Puerto Rico",
        "PR",
        "PRI",
        R.string.puerto_rico,
        lazyPattern("^[0-9]{5}(?:-[0-9]{4})?\$"),
        1,
        "\ud83c\uddf5\ud83c\uddf7"
    ),
    TURKS_AND_CAICOS_ISLANDS(
        "Turks and Caicos Islands",
        "TC",
        "TCA",
        R.string.turks_and_caicos_islands,
        lazyPattern("^(TKCA 1ZZ)?\$"),
        1,
        "\ud83c\uddf9\ud83c\udde8"
    );

    fun getLocalizedName(context: Context) = context.getString(stringResId)
}
