/*
 * Runnable that calls showNotification with no image when PushPayload has a null or empty image
 * URL, otherwise loads that URL through Picasso into the service's image target.
 */
package app.push.loader

import br.com.renvavex.plataformamobc.services.push.MyFirebaseMessagingService
import com.squareup.picasso.Picasso

class ImageLoadRunnable(val service: MyFirebaseMessagingService) : Runnable
{
    override fun run()
    {
        val link = PushPayload.imageUrl

        if (link.isNullOrEmpty())
        {
            MyFirebaseMessagingService.showNotification(service, null, false)
        }
        else {

            Picasso.get()
                .load(link)
                .into(service.imageTarget)
        }
    }
}
