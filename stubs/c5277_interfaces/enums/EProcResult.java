// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces.enums;

public enum EProcResult {
	OK, UNSUPPORTED, FAILED
}
