/*
 * Maps each family and weight to a font provider query string. The regular entries give only the
 * family name, and the others add weight 500, 600 or 700.
 */
package app.font

enum class FontQuery(val query: String) {
  MONTSERRAT_REGULAR("Montserrat"),
  MONTSERRAT_MEDIUM("name=Montserrat&weight=500"),
  MONTSERRAT_SEMI_BOLD("name=Montserrat&weight=600"),
  MONTSERRAT_BOLD("name=Montserrat&weight=700"),

  ROBOTO_REGULAR("Roboto"),
  ROBOTO_MEDIUM("name=Roboto&weight=500"),
  ROBOTO_SEMI_BOLD("name=Roboto&weight=600"),
  ROBOTO_BOLD("name=Roboto&weight=700")
}
