// Stand-in for the gateway host's API (c5277_interfaces), which no registry serves.
package c5277_interfaces.instances;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

// The base of every device driver that the host loads.
public abstract class DeviceInstance {
	private final LogHandler logHandler;
	protected String version;
	protected Interface iface;
	protected HashMap<Integer, String> params;

	public DeviceInstance(LogHandler _log, DeviceStorage _storage, long _timeDelta) {
		logHandler = _log;
	}

	protected void log(String _text) {
		logHandler.log(_text);
	}

	protected void log(ELogType _type, Exception _ex) {
		logHandler.log(_type + ": " + _ex);
	}

	public abstract EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params);

	public abstract EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events);

	public abstract EProcResult exec(ECommandType _ect, int _channelNum, byte[] _param);

	public abstract EProcResult info(DeviceInfo _info, boolean _uidAddrerssing);
}
