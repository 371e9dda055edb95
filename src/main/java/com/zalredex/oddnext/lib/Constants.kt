/*
 * Holds shared constants: a date parse pattern, a volume step of 0.05, and comma-separated
 * relationship names for the main view, videos and collections.
 */
package com.zalredex.oddnext.lib

object Constants {

  const val DATE_PARSE = "EEE MMM dd HH:mm:ss z yyyy"
  const val VOLUME_INCREMENT = 0.05
  const val MAIN_VIEW_RELATIONSHIP_INCLUDE = "featured,main"
  const val MAIN_VIEW_RELATIONSHIP_FEATURED = "featured"
  const val MAIN_VIEW_RELATIONSHIP_MAIN = "main"
  const val VIDEO_RELATIONSHIP_INCLUDE = "related"
  const val COLLECTION_RELATIONSHIP_INCLUDE = "featured,entities"
}
