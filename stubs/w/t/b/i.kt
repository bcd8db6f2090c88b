// Stands in for androidx.recyclerview classes under obfuscated names: the same classes
// (i = DividerItemDecoration, c = DefaultItemAnimator).
package w.t.b

typealias i = androidx.recyclerview.widget.DividerItemDecoration
typealias c = androidx.recyclerview.widget.DefaultItemAnimator
