/*
 * An image of a resource, known only by its url attribute.
 */
package io.lanlerix.device.model

class OddImage(val url: String)
