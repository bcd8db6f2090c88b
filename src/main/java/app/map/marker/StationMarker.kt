/*
 * Builds a map pin bitmap for a bike station with a short text label drawn on top.
 * createStationMarker picks the pin artwork from the selected flag, the station status and the
 * children's-station flag, and loads it through loadMarkerBitmap. It then redraws the pin
 * semi-transparent onto a new bitmap and centres the label, with sizes in pixels from dpToPx.
 */
package app.map.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import app.model.BikeStation
import br.com.renvavex.mobfacil.R

/**
 * Copies the decoded resource into a mutable ARGB_8888 bitmap, which createStationMarker only
 * draws onto another bitmap.
 */
internal fun loadMarkerBitmap(context: Context, resId: Int): Bitmap {
    return BitmapFactory.decodeResource(context.resources, resId)
        .copy(Bitmap.Config.ARGB_8888, true)
}

internal fun createStationMarker(
    context: Context,
    station: BikeStation,
    text: String,
    selected: Boolean
): Bitmap {

    val mContext = context
    val SDK_INT = Build.VERSION.SDK_INT
    val typeface = Typeface.create("Helvetica", Typeface.BOLD)
    val paint = Paint().apply {
        style = Paint.Style.FILL
        this.typeface = typeface
        textAlign = Paint.Align.CENTER
        textSize = context.dpToPx(14).toFloat()
    }

    when {
        station.stationStatus == "FULL" -> {
            when {
                SDK_INT >= Build.VERSION_CODES.M -> {
                    paint.color = mContext.getColor(R.color.colorPrimary)
                }
                else -> {
                    paint.color = mContext.resources.getColor(R.color.colorPrimary)
                }
            }
        }
        station.stationStatus == "EMPTY" -> {
            when {
                SDK_INT >= Build.VERSION_CODES.M -> {
                    paint.color = mContext.getColor(R.color.colorPrimary)
                }
                else -> {
                    paint.color = mContext.resources.getColor(R.color.colorPrimary)
                }
            }
        }
        else -> {
            paint.color = Color.WHITE
        }
    }

    // Status picks the pin family: FULL, EMPTY, NORMAL, or offline for anything else. Selected
    // picks the selected artwork, and childrensStation == true picks the mini variant, so null
    // counts as false.
    val markerBitmap =
        if (selected) {
            when {
                station.stationStatus == "FULL" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_full_station_selected_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_full_station_selected)

                }
                station.stationStatus == "EMPTY" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_empty_station_selected_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_empty_station_selected)
                }
                station.stationStatus == "NORMAL" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_normal_station_selected_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_normal_station_selected)

                }
                else -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_offline_station_selected_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_offline_station_selected)
                }
            }
        } else {
            when {
                station.stationStatus == "FULL" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_full_station_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_full_station)

                }
                station.stationStatus == "EMPTY" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_empty_station_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_empty_station)
                }
                station.stationStatus == "NORMAL" -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_normal_station_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_normal_station)

                }
                else -> {
                    if (station.childrensStation == true) loadMarkerBitmap(context, R.drawable.map_pin_offline_station_mini)
                    else loadMarkerBitmap(context, R.drawable.map_pin_offline_station)
                }
            }
        }

    val resultBitmap = Bitmap.createBitmap(
        markerBitmap.width,
        markerBitmap.height,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(resultBitmap).also {
        // Clears the new bitmap to transparent, then draws the pin at alpha 180 of 255 so it shows
        // partly see-through under the label.
        it.drawARGB(0, 0, 0, 0)
        it.drawBitmap(markerBitmap, 0f, 0f, Paint().also { it.alpha = 180 })
    }

    //Obtem os limites do texto
    val bounds = Rect()
    // The label is measured once at 14 dp. If it comes within 4 px of the bitmap width, the size
    // drops to 7 dp without measuring again. Example: width 100 px and text 97 px gives 97 >= 96,
    // so the text shrinks.
    paint.getTextBounds(text, 0, text.length, bounds)
    Canvas(resultBitmap).apply {
            if (bounds.width() >= canvas.width - 4) {
                paint.textSize = context.dpToPx(7).toFloat()
            }
            val x = (this.width / 2) - 2
            // Ascent is negative, so this moves the baseline down to centre the glyphs vertically.
            // Example: height 120, ascent -26 and descent 7 give 60 + 9.5 = 69.5, truncated to 69.
            val y = ((this.height / 2) - ((paint.descent() + paint.ascent()) / 2)).toInt()
            // Children's pins get the label 20 px below centre and all others 15 px above, in raw
            // pixels, not dp.
            if (station.childrensStation ?: false) {
                drawText(text, x.toFloat(), (y+20).toFloat(), paint)
            } else {
                drawText(text, x.toFloat(), (y-15).toFloat(), paint)
            }
    }

    return resultBitmap
}

internal fun Context.dpToPx(dp: Int): Int {
    // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 7 dp at
    // density 1.5 gives 10.5 + 0.5 = 11.
    val px = dp * (resources.displayMetrics.density) + 0.5f
    return px.toInt()
}
