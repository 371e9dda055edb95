package io.lanlerix.device.model.common

/**
 * The kinds of content the server knows. The names are those of the server's "type" fields in
 * upper case, so valueOf of a stored name gives the type back.
 */
enum class OddResourceType {
    CONFIG,
    VIEW,
    COLLECTION,
    VIDEO,
    PROMOTION,
    SEARCH
}
