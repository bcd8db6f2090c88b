package app.forms

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/**
 * Any exception, such as a SocketException from the interface lookup, falls through to the empty
 * result.
 */
object IpAddressFinder {
    /**
     * Get the first non-loopback IPv4 address of the network interfaces
     *
     * @return String IP address or empty string if not found
     */
    fun getLocalIpAddress(): String {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            for (networkInterface in Collections.list(networkInterfaces)) {
                val ipAddresses = networkInterface.inetAddresses
                if (ipAddresses != null) {
                    // Returns from the first interface, in enumeration order, that has a
                    // non-loopback IPv4 address. Interfaces with only IPv6 addresses are skipped.
                    for (ipAddress in Collections.list(ipAddresses)) {
                        // Filter for IPv4 addresses that are not localhost
                        if (!ipAddress.isLoopbackAddress && ipAddress is Inet4Address) {
                            return ipAddress.hostAddress
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Falls back to an empty address
        }
        return ""
    }
}
