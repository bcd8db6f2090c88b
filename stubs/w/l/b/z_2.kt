// Stands in for androidx.fragment's pager adapters under their obfuscated names: the same classes
// (z_2 = FragmentStatePagerAdapter, w_2 = FragmentPagerAdapter).
package w.l.b

typealias z_2 = androidx.fragment.app.FragmentStatePagerAdapter
typealias w_2 = androidx.fragment.app.FragmentPagerAdapter
