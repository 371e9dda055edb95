package io.lanlerix.device.model.common

/**
 * A resource with its relationships, each an ordered list of identifiers, and the related resources
 * that the response included.
 */
abstract class OddResource(id: String, type: OddResourceType) : OddIdentifier(id, type) {

    internal val relationships = mutableMapOf<String, List<OddIdentifier>>()
    internal val included = mutableMapOf<OddIdentifier, OddResource>()

    fun getIdentifiersByRelationship(relationship: String): List<OddIdentifier> =
            relationships[relationship].orEmpty()

    /**
     * The included resources of the relationship in its order; related resources that the response
     * did not include are left out.
     */
    fun getIncludedByRelationship(relationship: String): Set<OddResource> =
            getIdentifiersByRelationship(relationship).mapNotNullTo(linkedSetOf()) { included[it] }
}
