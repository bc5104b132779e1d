/*
 * Adds Parcel helpers that write and read nullable boxed values and arrays. A leading count of -1
 * marks a null array, and a 0 or 1 flag before each element marks a null entry, so every reader
 * must run in the same order as its matching writer.
 */
package com.evrovia.allpointsrewards.view

import android.os.Parcel
import android.os.Parcelable

fun Parcel.writeNullableDouble(double: Double?) {
    writeValue(double)
}

fun Parcel.readNullableDouble(): Double? {
    return readValue(Double::class.javaPrimitiveType?.classLoader) as Double?
}

fun Parcel.writeNullableInteger(integer: Int?) {
    writeValue(integer)
}

fun Parcel.readNullableInteger(): Int? {
    return readValue(Int::class.javaPrimitiveType?.classLoader) as Int?
}

fun Parcel.writeNullableBoolean(boolean: Boolean?) {
    writeValue(boolean)
}

fun Parcel.readNullableBoolean(): Boolean? {
    return readValue(Boolean::class.javaPrimitiveType?.classLoader) as Boolean?
}

fun Parcel.writeParcelable(parcelable: Parcelable?) {
    writeParcelable(parcelable, 0)
}

fun <T> Parcel.writeObjectArray(array: Array<T>?) {
    // A null array writes only -1, and a two-element array writes 2 followed by both values.
    writeInt(array?.size ?: -1)
    array?.forEach { writeValue(it) }
}

fun <T : Parcelable> Parcel.writeParcelableArray(array: Array<out T?>?, flags: Int = 0) {
    writeInt(array?.size ?: -1)
    array?.forEach {
        // For example, [a, null] writes 2, then 1 and a's fields, then 0.
        writeInt(if (it == null) 0 else 1)
        it?.writeToParcel(this, flags)
    }
}

fun <T : Parcelable> Parcel.readParcelableArray(creator: Parcelable.Creator<T>): Array<T?>? {
    val size = readInt()
    // A negative count is the -1 written for a null array.
    if (size < 0) return null

    val array = creator.newArray(size)
    for (index in 0 until size) {
        array[index] = if (readInt() != 0) creator.createFromParcel(this) else null
    }
    return array
}
