/*
 * Adapts a list of view models to a RecyclerView, with each model choosing its view type through
 * the shared typesFactory. That type is inflated directly as a layout resource, and typesFactory
 * builds the matching holder, which is kept in viewHolders until onDestroy. Binding passes the
 * model at a position to its holder, and attach, detach and recycle events are forwarded to the
 * holder.
 */
package com.belvevan.detour.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belvevan.detour.extensions.compareLists
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.ui.viewmodel.ViewModel

/**
 * An adapter that lets users render their RecyclerView items
 * without concerning themselves with some of the boilerplate.
 */

open class GenericAdapter<in T: TypesFactory>(val typesFactory: @UnsafeVariance T) : RecyclerView.Adapter<BetterViewHolder<*>>() {
    private var items = mutableListOf<ViewModel<T>>()

    /**
     * Every created holder is added here and the list is cleared in onDestroy, so onDestroy can
     * also reach holders the RecyclerView no longer shows.
     */
    protected val viewHolders = mutableListOf<BetterViewHolder<*>>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The returned value also serves as the layout resource inflated in onCreateViewHolder.
        return items[position].viewType(typesFactory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BetterViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the view itself.
        val rootView = inflater.inflate(viewType, parent, false)
        return typesFactory.holder(viewType, rootView).apply {
            viewHolders.add(this)
        }
    }

    override fun onBindViewHolder(holder: BetterViewHolder<*>, position: Int) {
        @Suppress("UNCHECKED_CAST")
        (holder as? BetterViewHolder<ViewModel<T>>)?.bind(items[position])
    }

    override fun onViewRecycled(holder: BetterViewHolder<*>) {
        holder.onViewRecycled()
    }

    override fun onViewDetachedFromWindow(holder: BetterViewHolder<*>) {
        holder.onViewDetachedFromWindow()
    }

    override fun onViewAttachedToWindow(holder: BetterViewHolder<*>) {
        holder.onViewAttachedToWindow()
    }

    fun onDestroy() {
        viewHolders.forEach {
            it.onDestroy()
        }
        viewHolders.clear()
    }

    fun remove(position: Int) {
        // The model is told of its removal first; an out-of-range position throws before the list
        // changes.
        items[position].removedFromAdapter()
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Replaces the items within this adapter with a new set of items.
     * If the new list is identical to the existing list, then nothing
     * is done.
     */
    fun setViewModels(viewModels: List<ViewModel<@UnsafeVariance T>>) {
        // A result of 0 from compareLists means the lists are equal, so nothing is rebound;
        // otherwise the references are copied into items and the whole list is redrawn.
        if (compareLists(items, viewModels) != 0) {
            items.clear()
            items.addAll(viewModels)
            notifyDataSetChanged()
        }
    }
}
