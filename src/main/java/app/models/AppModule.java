/*
 * Carries the Context that AppComponent uses for preferences; it may be null here, unchecked.
 */
package app.models;

import android.content.Context;

public class AppModule
{
    public Context context;

    public AppModule(Context context)
    {
        this.context = context;
    }

}
