/*
 * Drives an 8x8 LED dot matrix by bit-banging 16-bit register words over three GPIO pins taken
 * from the interface. init reads the pin numbers and opens the pins, then writes the setup
 * sequence and blanks all eight rows. exec turns text into row bitmaps, or changes brightness.
 * Every chip write goes through ledSetAll to ledSetNext, which clocks out an address byte then a
 * data byte. init must run before exec, since iface and the pin numbers are only set there.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EGPIOMode;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.Arrays;
import java.util.HashMap;

public class x0006x0004_unknown_led8x8_max7219 extends DeviceInstance {

	//Command registers
	private final static int MAX7219_CMD_NO_OP = 0x0; //no operation
	private final static int MAX7219_CMD_DECODE_MODE = 9; //Decode mode
	private final static int MAX7219_CMD_INTENSIVITY = 10; //Intensity
	private final static int MAX7219_CMD_SCAN_LIMIT = 11; //Scan-limit
	private final static int MAX7219_CMD_SHUTDOWN = 12; //Shutdown-mode
	private final static int MAX7219_CMD_TEST = 15; //Display-test
	
	//Parameters
	private final static int SHUTDOWN_MODE_SHUTDOWN = 0; //Power OFF
	private final static int SHUTDOWN_MODE_NORMAL_OP = 1; //Normal operation mode
	
	private final static int DECODE_MODE_NO_DECODE = 0; //No decode mode
	private final static int DECODE_MODE_DIG0 = 1; //Decode mode of digi0 only
	private final static int DECODE_MODE_DIG3_0 = 15; //Decode mode of digi0-3
	private final static int DECODE_MODE_DIG7_0 = 255;//Decode mode of all digis
	
	/**
	 * exec answers UNSUPPORTED for any command not listed here, before it checks the channel.
	 */
	private final static ECommandType[] SUPPORTED_CMDS = {
		ECommandType.SET_POWER,
		ECommandType.SET_VALUE,
		ECommandType.INC_POWER,
		ECommandType.DEC_POWER
	};

	/**
	 * ledSetAll sends each word once per chip, and lcdData holds 8 rows per chip.
	 */
	private final static int CHIP_MAX_QNT = 1; //Number of led dot matrices in chain
	
	/**
	 * Stays -1 until init parses the pin parameters.
	 */
	private int dataPinnum = -1;
	private int csPinnum = -1;
	private int clkPinnum = -1;
	
	/**
	 * One byte per row per chip, at index rowNum * CHIP_MAX_QNT + chipNum; bit 7 is the leftmost
	 * column.
	 */
	private byte[] lcdData = new byte[8 * CHIP_MAX_QNT]; //current over lcd

	/**
	 * Brightness level in the range 0-15; INC_POWER and DEC_POWER keep it inside that range.
	 */
	private int intensivity = 0;
	
	
	public x0006x0004_unknown_led8x8_max7219(LogHandler _log, DeviceStorage _storage, long _timeDelta) {
		super(_log, _storage, _timeDelta);
		version = "0.0.1";
	}
	
	@Override
	public EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params) {
		EProcResult result = EProcResult.OK;

		iface = _iface;
		params = _params;

		try {
			//Pins configuration
			dataPinnum = Integer.parseInt(_iface.getParams().get(0x1000000 | EParamType.GPIO_PIN.getId()));
			iface.gpioOpen(dataPinnum, EGPIOMode.OUT_GND);
			csPinnum = Integer.parseInt(_iface.getParams().get(0x2000000 | EParamType.GPIO_PIN.getId()));
			iface.gpioOpen(csPinnum, EGPIOMode.OUT_GND);
			clkPinnum = Integer.parseInt(_iface.getParams().get(0x3000000 | EParamType.GPIO_PIN.getId()));
			iface.gpioOpen(clkPinnum, EGPIOMode.OUT_GND);
			
			for (int pos = 0; pos < lcdData.length; pos++) {
				lcdData[pos] = ' ';
			}
			
			//HW configuration
			ledSetAll(MAX7219_CMD_SHUTDOWN, SHUTDOWN_MODE_SHUTDOWN); //Power OFF		
			ledSetAll(MAX7219_CMD_DECODE_MODE, DECODE_MODE_NO_DECODE); //Decoding OFF
			ledSetAll(MAX7219_CMD_SCAN_LIMIT, 8 - 1); //All 8 lines enabled
			ledSetAll(MAX7219_CMD_INTENSIVITY, intensivity); //Min brightness (0-15)
			ledSetAll(MAX7219_CMD_SHUTDOWN, SHUTDOWN_MODE_NORMAL_OP); //Power ON
			
			//Clear all lines (digit registers 1-8)
			ledSetAll(1, 0);
			ledSetAll(2, 0);
			ledSetAll(3, 0);
			ledSetAll(4, 0);
			ledSetAll(5, 0);
			ledSetAll(6, 0);
			ledSetAll(7, 0);
			ledSetAll(8, 0);
		} catch(Exception ex) {
			log(ELogType.ERR, ex);
			result = EProcResult.FAILED;
		}
		
		return result;
	}

	@Override
	public EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) {
		return EProcResult.OK; //Nothing to do here
	}

	@Override
	public EProcResult exec(ECommandType _ect, int _channelNum, byte[] _param) {
		if(!Arrays.asList(SUPPORTED_CMDS).contains(_ect)) {
			return EProcResult.UNSUPPORTED;
		}

		// Only channels 1 to 4 are accepted; any other channel gives UNSUPPORTED.
		if(1 > _channelNum || 4 < _channelNum) {
			return EProcResult.UNSUPPORTED;
		}
		
		try {
			switch(_ect) {
				case SET_VALUE:
					// Rows are split on newlines after removing carriage returns, chips within a
					// row on commas, and each character is one column.
					String[] rowParts = new String(_param, "UTF-8").replaceAll("\r", "").split("\n");

					//Inintialize new buffer
					for (int pos = 0; pos < lcdData.length; pos++) {
						lcdData[pos] = 0;
					}
					
					// Rows past 8 and chips past CHIP_MAX_QNT are ignored. Missing rows stay 0,
					// and a short row string leaves its remaining low bits at 0.
					for (int rowNum = 0; 8 > rowNum && rowParts.length > rowNum; rowNum++) {
						String[] chipParts = rowParts[rowNum].split(",");

						for (int chipNum = 0; CHIP_MAX_QNT > chipNum && chipParts.length > chipNum; chipNum++) {
							byte rowValue = 0x0;
							for (int columnNum = 0; 8 > columnNum && chipParts[chipNum].length() > columnNum; columnNum++) {
								if ('-' != chipParts[chipNum].charAt(columnNum)
									&& ' ' != chipParts[chipNum].charAt(columnNum)
									&& '0' != chipParts[chipNum].charAt(columnNum)
									&& '_' != chipParts[chipNum].charAt(columnNum)) {
									// '-', ' ', '0' and '_' leave a LED off, and any other
									// character lights it. For example, "1-1" sets bits 7 and 5,
									// giving 0xA0.
									rowValue |= (1 << (7 - columnNum));
								}
							}							
							lcdData[rowNum * CHIP_MAX_QNT + chipNum] = rowValue;
						}

					}
					
					// Row n of the buffer goes to digit register n+1, so rows 0-7 map to registers
					// 1-8.
					for(int rowNum = 0; 8 > rowNum; rowNum++) {
						for(int chipNum = 0; CHIP_MAX_QNT > chipNum; chipNum++) {
							ledSetNext((1 + rowNum), lcdData[rowNum * CHIP_MAX_QNT]);
						}
					}
					break;
				case SET_POWER:
					// Only the low nibble is kept, so 0x1F becomes 15. An empty _param throws;
					// this is logged and FAILED is returned.
					intensivity = _param[0] & 0x0F;
					ledSetAll(MAX7219_CMD_INTENSIVITY, intensivity);
					break;
				case INC_POWER:
					// Stops at 15, so a further INC_POWER sends nothing.
					if(15 > intensivity) {
						intensivity++;
						ledSetAll(MAX7219_CMD_INTENSIVITY, intensivity);
					}
					break;
				case DEC_POWER:
					// Stops at 0, so a further DEC_POWER sends nothing.
					if(0 < intensivity) {
						intensivity--;
						ledSetAll(MAX7219_CMD_INTENSIVITY, intensivity);
					}
					break;				
			}
		} catch(Exception ex) {
			log(ELogType.ERR, ex);
			return EProcResult.FAILED;
		}

		return EProcResult.OK;
	}
	
	/**
	 * Writes the same register word once for each chip in the chain.
	 */
	private void ledSetAll(int _highOctet, int _lowOctet) throws Exception {
		for(int chipNum = 0; CHIP_MAX_QNT > chipNum; chipNum++) {
			ledSetNext(_highOctet, _lowOctet);
		}
	}
	
	/**
	 * Chip select goes low, and 16 bits are clocked out MSB first, each set while the clock is low
	 * and followed by a clock pulse. Chip select then goes high again. With 18 one-millisecond
	 * sleeps, each word takes at least 18 ms, so a full SET_VALUE takes at least 144 ms.
	 */
	private void ledSetNext(int _highOctet, int _lowOctet) throws Exception {
		log("#:" + Utils.Byte2Hex(_highOctet) + Utils.Byte2Hex(_lowOctet));
		iface.gpioSet(csPinnum, false);
		iface.gpioSet(clkPinnum, false);
		iface.flush();
		Thread.sleep(1);
		for(int bitnum = 7; bitnum >= 0; bitnum--) {
			iface.gpioSet(dataPinnum, 0 != ((_highOctet >> bitnum) & 1));
			iface.gpioSet(clkPinnum, true);
			iface.flush();
			Thread.sleep(1);
			iface.gpioSet(clkPinnum, false);
			iface.flush();
		}
		for(int bitnum = 7; bitnum >= 0; bitnum--) {
			iface.gpioSet(dataPinnum, 0 != ((_lowOctet >> bitnum) & 1));
			iface.gpioSet(clkPinnum, true);
			iface.flush();
			Thread.sleep(1);
			iface.gpioSet(clkPinnum, false);
			iface.flush();
		}
		iface.gpioSet(csPinnum, true);
		iface.flush();
		Thread.sleep(1);
	}
	
	/**
	 * Returns UNSUPPORTED and leaves _info untouched.
	 */
	public EProcResult info(DeviceInfo _info, boolean _uidAddrerssing) {
		return EProcResult.UNSUPPORTED; //Nothing to read back from this chip
	}

	

}
