// Stands in for the Kotlin runtime's kotlin.jvm.internal.Intrinsics under its obfuscated name b0.o.c.j
// (a = areEqual, d = checkNotNullExpressionValue, e = checkNotNullParameter).
package b0.o.c

import kotlin.jvm.internal.Intrinsics

object j {
    @JvmStatic fun a(first: Any?, second: Any?) = Intrinsics.areEqual(first, second)
    @JvmStatic fun d(value: Any?, expression: String) = Intrinsics.checkNotNullExpressionValue(value, expression)
    @JvmStatic fun e(value: Any?, paramName: String) = Intrinsics.checkNotNullParameter(value, paramName)
}
