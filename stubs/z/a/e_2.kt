// Stands in for RxJava 2's io.reactivex.Observable under its obfuscated name z.a.e_2: the same class.
package z.a

typealias e_2<T> = io.reactivex.Observable<T>
