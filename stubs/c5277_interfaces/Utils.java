// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces;

public class Utils {
	// Two upper-case hex digits of the low octet: (byte) 0xA0 gives "A0".
	public static String Byte2Hex(int _value) {
		return String.format("%02X", _value & 0xFF);
	}
}
