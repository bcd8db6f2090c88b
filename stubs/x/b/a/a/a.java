/*
 * Forwards each static call unchanged to GeneratedOutlineSupport's method of the same name.
 */
package x.b.a.a;

import com.android.tools.r8.GeneratedOutlineSupport;

import io.reactivex.Observable;

import java.util.Map;

/** Stands in for the obfuscated name of R8's outline class, com.android.tools.r8.GeneratedOutlineSupport. */
public final class a
{
    public static Map<String, String> p(String wsCode) { return GeneratedOutlineSupport.p(wsCode); }

    public static <T> Observable<T> m(Observable<T> observable, String message) { return GeneratedOutlineSupport.m(observable, message); }

    public static void C(Throwable error, String name, String prefix, Throwable cause, String tag)
    {
        GeneratedOutlineSupport.C(error, name, prefix, cause, tag);
    }
}
