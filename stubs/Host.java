// Stand-in for the gateway host that loads the driver: it plays the host's part and no more.
// Reads one command a line, "COMMAND CHANNEL [ARG...]", hands it to exec and prints the result.
import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;
import root.x0006x0004_unknown_led8x8_max7219;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class Host {
	public static void main(String[] _args) throws Exception {
		HashMap<Integer, String> pins = new HashMap<>();
		pins.put(0x1000000 | EParamType.GPIO_PIN.getId(), "17"); //data
		pins.put(0x2000000 | EParamType.GPIO_PIN.getId(), "27"); //CS
		pins.put(0x3000000 | EParamType.GPIO_PIN.getId(), "22"); //clock
		DeviceInstance device = new x0006x0004_unknown_led8x8_max7219(new LogHandler(), new DeviceStorage(), 0);
		System.out.println("init: " + device.init(new Instance(), new Interface(pins), new HashMap<>()));
		System.out.println("info: " + device.info(new DeviceInfo(), false));
		System.out.println("inquire: " + device.inquire(new HashMap<>(), new HashMap<>()));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; null != (line = in.readLine());) {
			String[] parts = line.trim().split("\\s+");
			if (2 > parts.length) continue;
			ECommandType ect = ECommandType.valueOf(parts[0]);
			String[] args = Arrays.copyOfRange(parts, 2, parts.length);
			byte[] param = new byte[args.length];
			if (ECommandType.SET_VALUE == ect) {
				param = String.join("\n", args).getBytes(StandardCharsets.UTF_8);
			} else {
				for (int pos = 0; pos < args.length; pos++) {
					param[pos] = (byte) Integer.parseInt(args[pos]);
				}
			}
			System.out.println(ect + ": " + device.exec(ect, Integer.parseInt(parts[1]), param));
		}
	}
}
