/*
 * Shows a mixed set of feed items in a RecyclerView, drawing each one as a featured-resource
 * pager, a collection row with its own horizontal list, a collection header, or a single resource.
 * getItemViewType picks a view-type constant from the item's class. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it only when both the holder and the item have
 * the expected types. A collection row builds another OddRecyclerAdapter with isChildRecycler set
 * to true, so its items show as half-width tiles instead of full rows. Taps on resource tiles and
 * rows reach onClick through the item stored in the view's tag, and onClick forwards them to
 * OddRxBusClickHandler.
 */
package com.zalredex.oddnext.lib.ui

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zalredex.oddnext.R
import com.zalredex.oddnext.featuredresource.FeaturedResourceSliderAdapter
import com.zalredex.oddnext.lib.OddRxBusClickHandler
import com.zalredex.oddnext.lib.data.CollectionHeader
import com.zalredex.oddnext.lib.data.FeaturedResources
import com.zalredex.oddnext.lib.data.HydratedCollection
import com.zalredex.oddnext.lib.extensions.humanizedDuration

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResource

import timber.log.Timber

/**
 * The items set is read by position with elementAt, so row order is the set's iteration order, and
 * each lookup walks the set from its start. widthPixels is used only to size the tiles of child
 * adapters.
 */
class OddRecyclerAdapter(
    val context: Context,
    val items: Set<Any>,
    val fragmentManager: FragmentManager,
    val isChildRecycler: Boolean = false,
    val widthPixels: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Only the two resource layouts get the adapter as their click listener. A collection row
     * handles taps on its own view-all button during binding, and an unknown viewType throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View

        return when (viewType) {
            TYPE_ODD_RESOURCE -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.odd_resource_item, parent, false)
                // onClick depends on onBindViewHolder having stored the bound item in this view's
                // tag.
                v.setOnClickListener(this)
                OddResourceViewHolder(v)
            }
            TYPE_ODD_RESOURCE_SINGLE -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.odd_resource_single_item, parent, false)
                v.setOnClickListener(this)
                OddResourceSingleViewHolder(v)
            }
            TYPE_ODD_HYDRATED_COLLECTION -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.odd_hydrated_collection_item, parent, false)
                OddHydratedCollectionViewHolder(v)
            }
            TYPE_ODD_FEATURED_RESOURCES -> {
                v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.odd_featured_resources_item, parent, false)
                OddFeaturedResourcesViewHolder(v)
            }
            TYPE_ODD_COLLECTION_HEADER -> {
                v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.odd_collection_header, parent, false)
                OddCollectionHeaderViewHolder(v)
            }
            else -> throw RuntimeException("No viewType matches $viewType")
        }
    }

    override fun getItemCount() = items.size

    /**
     * Items that are not featured resources, collections or headers fall through to the resource
     * types. For example, an OddVideo gets type 0 (tile) inside a child adapter and type 1 (full
     * row) at the top level.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items.elementAt(position)

        return when (item) {
            is FeaturedResources -> TYPE_ODD_FEATURED_RESOURCES
            is HydratedCollection -> TYPE_ODD_HYDRATED_COLLECTION
            is CollectionHeader -> TYPE_ODD_COLLECTION_HEADER
            else -> {
                if (isChildRecycler) {
                    TYPE_ODD_RESOURCE
                } else {
                    TYPE_ODD_RESOURCE_SINGLE
                }
            }
        }
    }

    /**
     * Each branch needs a match on both the holder class and the item class. Any other pairing
     * reaches the final branch, which hides the row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.elementAt(position)

        when {
            holder is OddResourceViewHolder && item is OddResource -> {
                // OddCollection, OddPromotion and OddVideo are matched one by one because each
                // declares its own title. Any other OddResource gets an empty title.
                val title = when(item) {
                    is OddCollection -> item.title
                    is OddPromotion -> item.title
                    is OddVideo -> item.title
                    else -> ""
                }
                holder.title.text = title

                // The value is either an image URL or a drawable resource id, and Glide loads
                // both. A collection with no images gets placeholder_grayscale.
                val image = when(item) {
                    is OddCollection -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    is OddPromotion -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    is OddVideo -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    else -> R.drawable.placeholder_grayscale
                }
                Glide.with(holder.itemView.context)
                    .load(image)
                    .placeholder(R.drawable.placeholder_grayscale)
                    .error(R.drawable.placeholder_grayscale)
                    .into(holder.image)

                // The tag holds the bound item so that onClick can look up its type, title and
                // identifier.
                holder.itemView.tag = item

                // Child tiles take half of widthPixels, so a width of 1080 makes each tile 540
                // pixels wide.
                if (isChildRecycler) {
                    holder.itemView.layoutParams.width = widthPixels / 2
                }
            }
            holder is OddResourceSingleViewHolder && item is OddResource -> {
                // Every visibility is set in both cases because a recycled row keeps the state of
                // the item it showed before. A collection shows the list icon and a video shows
                // the play icon and its duration.
                holder.playIcon.visibility = if (item is OddVideo) View.VISIBLE else View.GONE
                holder.listIcon.visibility = if (item is OddCollection) View.VISIBLE else View.GONE
                holder.duration.visibility = if (item is OddVideo) View.VISIBLE else View.GONE
                holder.duration.text = if (item is OddVideo) item.humanizedDuration() else ""
                val title = when(item) {
                    is OddCollection -> item.title
                    is OddPromotion -> item.title
                    is OddVideo -> item.title
                    else -> ""
                }
                holder.title.text = title
                val description = when(item) {
                    is OddCollection -> item.description
                    is OddPromotion -> item.description
                    is OddVideo -> item.description
                    else -> ""
                }
                holder.description.text = description

                val image = when(item) {
                    is OddCollection -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    is OddPromotion -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    is OddVideo -> item.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    else -> R.drawable.placeholder_grayscale
                }
                Glide.with(holder.itemView.context)
                    .load(image)
                    .placeholder(R.drawable.placeholder_grayscale)
                    .error(R.drawable.placeholder_grayscale)
                    .into(holder.image)

                holder.itemView.tag = item
            }
            // Each bind creates a fresh child adapter, so a recycled row never shows the previous
            // collection's items.
            holder is OddHydratedCollectionViewHolder && item is HydratedCollection -> {
                holder.title.text = item.collection.title

                // A collection's featured items take priority, and its full entities list is used
                // only when no featured items exist.
                if (item.featured.isNotEmpty()) {
                    holder.recycler.adapter = OddRecyclerAdapter(
                        context, item.featured, fragmentManager, true, widthPixels)
                } else {
                    holder.recycler.adapter = OddRecyclerAdapter(
                        context, item.entities, fragmentManager, true, widthPixels)
                }
                // The layout manager makes the child list scroll horizontally.
                holder.recycler.setHasFixedSize(true)
                holder.recycler.layoutManager = LinearLayoutManager(holder.itemView.context,
                    LinearLayoutManager.HORIZONTAL, false)
                // The view-all button sends the whole collection, with its title, to the same
                // click handler that taps on single items use.
                holder.button.setOnClickListener {
                    OddRxBusClickHandler.onItemClick(
                        holder.itemView, item.collection, item.collection.title)
                }
            }
            holder is OddFeaturedResourcesViewHolder && item is FeaturedResources -> {
                // The second argument, true, keeps the tabs in sync when the pager's adapter
                // changes. This is why the tabs are linked before the new
                // FeaturedResourceSliderAdapter is assigned below.
                holder.tabs.setupWithViewPager(holder.pager, true)
                val adapter = FeaturedResourceSliderAdapter(
                    fragmentManager, item.resources)
                holder.pager.adapter = adapter
                // These two calls make the pager measure and draw again once the adapter has been
                // swapped.
                holder.pager.requestLayout()
                holder.pager.invalidate()
            }
            holder is OddCollectionHeaderViewHolder && item is CollectionHeader -> {
                val collection = item.collection
                // The image visibility is set in both branches because header holders can be
                // recycled between headers that show a thumbnail and headers that don't.
                if (item.showThumbnail) {
                    val imageUrl = collection.images.firstOrNull()?.url ?: R.drawable.placeholder_grayscale
                    holder.image.visibility = View.VISIBLE
                    Glide.with(holder.itemView.context)
                            .load(imageUrl)
                            .placeholder(R.drawable.placeholder_grayscale)
                            .error(R.drawable.placeholder_grayscale)
                            .into(holder.image)
                } else {
                    holder.image.visibility = View.GONE
                }
                holder.title.text = collection.title
                holder.description.visibility = View.VISIBLE
                holder.description.text = collection.description

                // The count is the number of included entities. A count of 1 picks the singular
                // plural form, and a count of 0 uses the separate empty-collection string.
                val itemCount = collection.getIncludedByRelationship(OddCollection.RELATIONSHIPS.ENTITIES).size
                if (itemCount > 0) {
                    holder.itemCount.text = holder.itemView.context.resources.getQuantityString(R.plurals.collection_item_count_text, itemCount, itemCount)
                } else {
                    holder.itemCount.text = holder.itemView.context.getString(R.string.collection_item_count_empty_text)
                }
            }
            else -> {
                // The mismatch is logged with both class names and the row is collapsed.
                Timber.w("onBindViewHolder hiding itemView for holder: ${holder.javaClass.simpleName}, item: ${item.javaClass.simpleName}")
                holder.itemView.visibility = View.GONE
            }
        }
    }

    /**
     * The title is taken from the item stored in the tag, and the app name is used when the tag
     * holds another type.
     */
    override fun onClick(v: View) {
        val title = when (v.tag) {
            is OddVideo -> (v.tag as OddVideo).title
            is OddCollection -> (v.tag as OddCollection).title
            is OddPromotion -> (v.tag as OddPromotion).title
            else -> context.getString(R.string.app_name)
        }

        // The cast requires the bound item to be an OddIdentifier, and only views inflated for
        // resource items register this listener.
        OddRxBusClickHandler.onItemClick(v, v.tag as OddIdentifier, title)
    }

    /**
     * Each holder looks up its child views once when it is created, and reuses them on every bind.
     */
    class OddResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.odd_resource_item_image)
        val title: TextView = itemView.findViewById(R.id.odd_resource_item_title)
    }

    class OddResourceSingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.odd_resource_single_item_image)
        val title: TextView = itemView.findViewById(R.id.odd_resource_single_item_title)
        val description: TextView = itemView.findViewById(R.id.odd_resource_single_item_description)
        val duration: TextView = itemView.findViewById(R.id.odd_resource_single_item_duration)
        val playIcon: ImageView = itemView.findViewById(R.id.odd_resource_single_item_play_icon)
        val listIcon: ImageView = itemView.findViewById(R.id.odd_resource_single_item_list_icon)
    }

    class OddHydratedCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.odd_hydrated_collection_item_title)
        val recycler: RecyclerView = itemView.findViewById(R.id.odd_hydrated_collection_item_recycler)
        val button: Button = itemView.findViewById(R.id.odd_hydrated_collection_item_view_all_button)
    }

    class OddFeaturedResourcesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up as CustomPager but exposed as a plain ViewPager, because binding
         * needs only adapter and layout calls.
         */
        val pager: ViewPager = itemView.findViewById<CustomPager>(R.id.odd_featured_resources_item_pager)
        val tabs: TabLayout = itemView.findViewById(R.id.odd_featured_resources_item_tabs)
    }

    class OddCollectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.odd_collection_header_image)
        val title: TextView = itemView.findViewById(R.id.odd_collection_header_title)
        val description: TextView = itemView.findViewById(R.id.odd_collection_header_description)
        val itemCount: TextView = itemView.findViewById(R.id.odd_collection_header_item_count)
    }

    /**
     * getItemViewType returns these ids and onCreateViewHolder switches on them. They must stay
     * distinct, or two layouts would share one recycling pool.
     */
    companion object {
        private const val TYPE_ODD_RESOURCE: Int = 0
        private const val TYPE_ODD_RESOURCE_SINGLE: Int = 1
        private const val TYPE_ODD_HYDRATED_COLLECTION: Int = 2
        private const val TYPE_ODD_FEATURED_RESOURCES: Int = 3
        private const val TYPE_ODD_COLLECTION_HEADER: Int = 4
    }
}
