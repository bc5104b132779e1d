/*
 * Lists the two font families, Roboto and Montserrat.
 */
package app.font

enum class FontFamily {
  ROBOTO, MONTSERRAT
}
