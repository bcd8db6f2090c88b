// Stands in for Retrofit 2's retrofit2.http annotations under their obfuscated names: the same
// annotations, so Retrofit reads them (o = POST, d = FieldMap, e_2 = FormUrlEncoded, c = Field).
package g0.i0

typealias o = retrofit2.http.POST
typealias d = retrofit2.http.FieldMap
typealias e_2 = retrofit2.http.FormUrlEncoded
typealias c = retrofit2.http.Field
