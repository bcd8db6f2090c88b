/*
 * Map presenter base; construction only calls getApplicationContext and keeps no state.
 */
package app.forms;

import android.content.Context;

public class BaseMapPresenter
{
    public BaseMapPresenter(Context context)
    {
        super();
        context.getApplicationContext();
    }

}
