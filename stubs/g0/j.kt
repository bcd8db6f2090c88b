// Stands in for Retrofit 2's retrofit2.HttpException under its obfuscated name g0.j: the same class.
package g0

typealias j = retrofit2.HttpException
