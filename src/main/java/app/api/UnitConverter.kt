package app.api

object UnitConverter {
    /** There are 1609.344 metres in a mile. */
    private const val METERS_PER_MILE = 1609.344
    /**
     * The factor is about 1/METERS_PER_MILE, so 1609.344 metres gives roughly 1.0 mile.
     */
    fun metersToMiles(meters: Double) = meters * 0.000621371192
    fun milesToMeters(miles: Double) = METERS_PER_MILE * miles
}
