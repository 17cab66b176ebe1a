package es.galrobex.android.presentation.extensions

import java.util.ArrayList

/**
 * The range is inclusive and indexes past the end are skipped; a negative start throws.
 */
fun <T> List<T>.forEachRange(start: Int, end: Int, fn: (T) -> Unit) {

    for (i in start..end) {
        if (i < this.size) {
            fn(get(i))
        }
    }
}

fun <T> List<T>.forEachFrom(start: Int, fn: (T) -> Unit) {

    val nonExcludedIndex = this.size - 1

    // If start is past the last index, the loop does not run; a negative start throws.
    for (i in start..nonExcludedIndex) {
        fn(get(i))
    }
}

fun <T> List<T>.forEachFromIndexed(start: Int, fn: (Int, T) -> Unit) {

    val nonExcludedIndex = this.size - 1

    for (i in start..nonExcludedIndex) {
        fn(i, get(i))
    }
}

fun <T> List<T>.forEachRangeIndexed(start: Int, end: Int, fn: (Int, T) -> Unit) {

    for (i in start..end) {
        if (i < this.size) {
            fn(i, get(i))
        }
    }
}

fun <E> Collection<E>?.isNotNullOrEmpty(): Boolean = this != null && !this.isEmpty()

/**
 * Gets all the indexes that match with the predicate
 *
 * @param predicate [Boolean] predicate that needs to return true to add the index
 * @return [Iterable] the indexes that match the predicate
 */
inline fun <T> Iterable<T>.searchRepetitions(predicate: (T) -> Boolean): Iterable<Int> {
    // Indexes are collected in ascending order; an empty list means no item matched.
    val indexes = ArrayList<Int>()
    for ((index, item) in this.withIndex()) {
        if (predicate(item)) indexes.add(index)
    }
    return indexes
}

/**
 * Iterates the list from the last element to the first until the predicate matches.
 *
 * @param predicate [Boolean] predicate that needs to return true
 * @return [Integer] the index that matches with the predicate, in the opposite way. -1 if no value matched.
 */
inline fun <T> List<T>.findLastIndexOf(predicate: (T) -> Boolean): Int {
    // For an empty list lastIndex is -1, so the loop does not run and -1 is returned.
    val lastIndex = size - 1
    for (index in lastIndex.downTo(0)) if (predicate(get(index))) return index
    return -1
}
