/*
 * Binds one catalog Product into a row view: a code-and-price line, the name, a thumbnail, and a
 * button that hands the product back to the caller's click callback. The views are looked up once
 * in the constructor and reused on every bind call.
 */
package com.talvatro.pricereader.ui

import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.Product
import java.text.NumberFormat
import java.util.Locale

internal class CatalogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textCodePrice: TextView = view.findViewById(R.id.textCodePrice)
        private val textDescription: TextView = view.findViewById(R.id.textDescription)
        private val buttonView: Button = view.findViewById(R.id.buttonView)
        private val imageThumb: ImageView = view.findViewById(R.id.imageThumb)

        fun bind(item: Product, onClick: (Product) -> Unit) {
            // If formatting with the Mexican Spanish currency format throws anything, the text
            // falls back to "$ " followed by the raw price.
            val priceStr = try {
                NumberFormat.getCurrencyInstance(Locale("es", "MX")).format(item.price)
            } catch (e: Throwable) {
                "$ ${item.price}"
            }
            textCodePrice.text = "${item.code}  •  ${priceStr}"
            textDescription.text = item.name
            // Mostrar miniatura local si existe, sino placeholder
            val path = item.photoPath
            // The thumbnail comes from the local file only when that file decodes to a bitmap.
            // Otherwise it shows placeholder when a photo URL exists, and placeholder_no_image
            // when the URL is null or empty.
            if (!path.isNullOrEmpty()) {
                val bmp = BitmapFactory.decodeFile(path)
                if (bmp != null) imageThumb.setImageBitmap(bmp) else {
                    val url = item.photoUrl
                    if (!url.isNullOrEmpty()) imageThumb.setImageResource(R.drawable.placeholder) else imageThumb.setImageResource(R.drawable.placeholder_no_image)
                }
            } else {
                val url = item.photoUrl
                if (!url.isNullOrEmpty()) imageThumb.setImageResource(R.drawable.placeholder) else imageThumb.setImageResource(R.drawable.placeholder_no_image)
            }
            buttonView.setOnClickListener { onClick(item) }
        }
    }
