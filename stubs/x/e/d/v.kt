// Stands in for Gson's com.google.gson.JsonSyntaxException under its obfuscated name x.e.d.v (also
// spelled v_2 by the decompiler): the same class.
package x.e.d

typealias v = com.google.gson.JsonSyntaxException
typealias v_2 = com.google.gson.JsonSyntaxException
