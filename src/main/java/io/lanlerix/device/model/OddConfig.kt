package io.lanlerix.device.model

/**
 * The app's configuration: views maps a role, such as "homepage", to a view id.
 */
class OddConfig(val views: Map<String, String>)
