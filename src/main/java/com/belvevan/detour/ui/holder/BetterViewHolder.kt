/*
 * Base RecyclerView holder that subclasses fill from a view model via bind, with empty recycle,
 * attach and detach hooks they may override.
 */
package com.belvevan.detour.ui.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import com.belvevan.detour.ui.LifecycleListener
import com.belvevan.detour.ui.viewmodel.ViewModel

abstract class BetterViewHolder<in T: ViewModel<*>>(val view: View) : RecyclerView.ViewHolder(view), LifecycleListener {

    abstract fun bind(viewModel: T)

    open fun onViewRecycled() {}
    open fun onViewDetachedFromWindow() {}
    open fun onViewAttachedToWindow() {}

}
