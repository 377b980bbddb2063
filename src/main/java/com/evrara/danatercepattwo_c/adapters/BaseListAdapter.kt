/*
 * Base RecyclerView adapter: the holder is a bare wrapper around the inflated row, and each
 * subclass only maps one item onto that row in bind.
 */
package com.evrara.danatercepattwo_c.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * One row of itemLayoutId per item. setData keeps the very list it is given, so a caller may hand
 * back the list it passed to the constructor.
 */
abstract class BaseListAdapter<T>(
    private val context: Context,
    private var list: List<T>,
    private val itemLayoutId: Int
) : RecyclerView.Adapter<BaseListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setData(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Counts whatever list is held now, so the count follows setData at once.
     */
    override fun getItemCount(): Int = list.size

    /**
     * attachToRoot is false because RecyclerView adds the row itself; parent is still passed so
     * the row gets its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.itemView, list[position])

    abstract fun bind(view: View, item: T)
}
