// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces.interfaces;

import c5277_interfaces.enums.EGPIOMode;

import java.util.HashMap;

// The host's GPIO port, standing in for the hardware: it keeps each pin's level.
public class Interface {
	private final HashMap<Integer, String> params;
	private final HashMap<Integer, Boolean> levels = new HashMap<>();

	public Interface(HashMap<Integer, String> _params) {
		params = _params;
	}

	public HashMap<Integer, String> getParams() {
		return params;
	}

	public void gpioOpen(int _pinnum, EGPIOMode _mode) {
		levels.put(_pinnum, false); //OUT_GND: output, low
	}

	public void gpioSet(int _pinnum, boolean _level) {
		levels.put(_pinnum, _level);
	}

	public void flush() {
		//No hardware behind it: the levels are already kept
	}
}
