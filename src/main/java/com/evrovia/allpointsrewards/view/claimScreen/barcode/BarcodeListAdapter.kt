/*
 * Feeds a RecyclerView with claim barcode entries and picks one of two row layouts for each item
 * from its type string. getItemViewType maps the type through BarcodeType.fromType to an ordinal.
 * onCreateViewHolder turns that ordinal back into a BarcodeType to choose an image row or a PLU
 * text row. onBindViewHolder repeats the same mapping, so its casts match the holder that was
 * created. Image rows start a BarcodeBitmapTask that draws into the row's ImageView, while PLU
 * rows show only text.
 */
package com.evrovia.allpointsrewards.view.claimScreen.barcode

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.ClaimBarcodeItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeBitmapTask
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.eaglerewards.R

class BarcodeListAdapter(context: Context, private val items: Array<ClaimBarcodeItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the views of barcode_list_item: the drawn barcode, a message shown when drawing fails,
     * and the number and description text.
     */
    class BarcodeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val barcodeImage: ImageView = itemView.findViewById(R.id.barcode)
        val noBarcodeMessage: TextView = itemView.findViewById(R.id.noBarcodeMessage)
        val barcodeNumber: TextView = itemView.findViewById(R.id.barcodeNumber)
        val barcodeDescription: TextView = itemView.findViewById(R.id.barcodeDescription)
    }

    /**
     * Looks up the same barcodeNumber and barcodeDescription ids, but inside plu_list_item.
     */
    class PluViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val numberText: TextView = itemView.findViewById(R.id.barcodeNumber)
        val descriptionText: TextView = itemView.findViewById(R.id.barcodeDescription)
    }

    override fun getItemViewType(position: Int): Int {
        // A null list, a position past the end, or a type that fromType cannot map all yield -1,
        // which onCreateViewHolder does not handle.
        return BarcodeType.fromType(items?.getOrNull(position)?.type)?.ordinal ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (BarcodeType.values().getOrNull(viewType)) {
            BarcodeType.UPC, BarcodeType.EAN13, BarcodeType.GS1, BarcodeType.GTIN13, BarcodeType.CODE128, BarcodeType.PDF417, BarcodeType.QR -> BarcodeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.barcode_list_item, parent, false)
            )
            BarcodeType.PLU -> PluViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.plu_list_item, parent, false)
            )
            // Reached for view type -1, because getOrNull(-1) returns null, so an item with an
            // unmapped type throws when its row is created.
            null -> throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.let { it[position] }
        item?.let {
            val type = BarcodeType.fromType(it.type)
            when (type) {
                BarcodeType.UPC, BarcodeType.EAN13, BarcodeType.GS1, BarcodeType.GTIN13, BarcodeType.CODE128, BarcodeType.PDF417, BarcodeType.QR -> {
                    // The cast holds because getItemViewType returned this same type for the
                    // position, so a BarcodeViewHolder was created for it.
                    holder as BarcodeViewHolder
                    // Both visibilities are reset on every bind, since a recycled holder may still
                    // show the error state that an earlier item's onError set.
                    holder.noBarcodeMessage.visibility = View.GONE
                    holder.barcodeNumber.visibility = View.VISIBLE
                    BarcodeBitmapTask(
                        holder.barcodeImage,
                        Color.BLACK,
                        type,
                        it.value ?: "",
                        // If the barcode can't be drawn, show a faint placeholder and the no-barcode message
                        onError = {
                            BarcodeBitmapTask(
                                holder.barcodeImage,
                                Color.parseColor("#0D000000"),
                                type,
                                "0000000000000",
                                onError = null
                            ).execute()
                            holder.noBarcodeMessage.visibility = View.VISIBLE
                            holder.barcodeNumber.visibility = View.GONE
                        }).execute()
                    // The number text is set even when drawing fails; onError then hides it by
                    // making barcodeNumber GONE.
                    holder.barcodeNumber.text = it.humanReadableValue ?: it.value
                    holder.barcodeDescription.text = it.description
                }
                BarcodeType.PLU -> {
                    holder as PluViewHolder
                    holder.descriptionText.text = it.description
                    // plu_string formats the raw value, and PLU rows draw no image at all.
                    holder.numberText.text =
                        holder.itemView.context.getString(R.string.plu_string, it.value)
                }
                null -> Unit
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
