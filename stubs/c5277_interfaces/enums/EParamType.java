// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces.enums;

public enum EParamType {
	GPIO_PIN(1);

	private final int id;

	EParamType(int _id) {
		id = _id;
	}

	public int getId() {
		return id;
	}
}
