package biz.brarorex.pcng.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facts about this machine's network identity.
 */
public final class NetworkUtils {

  private static final Logger logger = LoggerFactory.getLogger(NetworkUtils.class);

  private NetworkUtils() {
  }

  /**
   * @return this machine's host name, or null if it cannot be found.
   */
  public static String getComputerName() {
    try {
      // The name comes from the local host lookup, so it depends on the machine's resolver setup.
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      logger.warn("Unable to get the computer name: {}", e.getMessage());
      // Callers must handle null here.
      return null;
    }
  }

  /**
   * @return the addresses of all network interfaces that are up, loopback left out.
   */
  public static List<String> getAllIpAddresses() {
    List<String> addresses = new ArrayList<>();
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        // Interfaces that are down are skipped, along with loopback, so a machine with no active
        // network gives an empty list.
        if (!ni.isUp() || ni.isLoopback()) {
          continue;
        }
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
          // IPv4 and IPv6 addresses are both added as text. IPv6 ones may carry a '%' scope
          // suffix, e.g. "fe80::1%2".
          addresses.add(address.getHostAddress());
        }
      }
    } catch (SocketException e) {
      // If listing fails partway, the addresses gathered so far are returned. The result is never
      // null.
      logger.warn("Unable to list the network interfaces: {}", e.getMessage());
    }
    return addresses;
  }

  /**
   * @return true if the text is an IPv6 address (a host name or IPv4 address has no ':').
   */
  public static boolean isIpV6Address(String address) {
    return address != null && address.indexOf(':') >= 0;
  }

  public static String getUserHomeDirectory() {
    return System.getProperty("user.home");
  }
}
