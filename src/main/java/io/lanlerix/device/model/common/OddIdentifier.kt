package io.lanlerix.device.model.common

/**
 * Names one resource of the server. Two identifiers, or resources, with the same id and type are
 * equal.
 */
open class OddIdentifier(val id: String, val type: OddResourceType) {

    override fun equals(other: Any?) = other is OddIdentifier && other.id == id && other.type == type

    override fun hashCode() = 31 * id.hashCode() + type.hashCode()
}
