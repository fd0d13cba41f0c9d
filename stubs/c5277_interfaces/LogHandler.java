// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces;

// The host's log: prints each line to standard output.
public class LogHandler {
	public void log(String _text) {
		System.out.println(_text);
	}
}
