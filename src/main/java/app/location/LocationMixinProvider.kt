/*
 * Lets a type expose its LocationMixin through one read-only property.
 */
package app.location

interface LocationMixinProvider {
    val locationMixin: LocationMixin
}
