// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces.enums;

public enum ECommandType {
	SET_POWER, SET_VALUE, INC_POWER, DEC_POWER
}
