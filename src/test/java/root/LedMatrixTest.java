/*
 * Runs the x0006x0004_unknown_led8x8_max7219 device against a fake GPIO port and checks the 16-bit
 * words it clocks out on three pins. Chip decodes each gpioSet call into bits and stores one hex
 * word per frame. sent() asserts that a call returned OK, then takes and clears the stored words,
 * so each check sees only what that one call sent. Every test runs init() before its checks.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LedMatrixTest {
	/**
	 * Chip's constructor puts these pin numbers under the keys 0x1000000, 0x2000000 and 0x3000000,
	 * each OR'd with the GPIO_PIN id.
	 */
	private static final int DATA = 1, CS = 2, CLK = 3;

	// Reads the words off the pins: the data level at each rising clock edge while CS is low,
	// and a word when CS rises.
	private static class Chip extends Interface {
		/**
		 * Each finished word as four upper-case hex digits; for example, register 0x0A with value
		 * 0x0F is stored as "0A0F".
		 */
		final List<String> words = new ArrayList<>();
		private boolean data, cs, clk;
		/**
		 * Bits accumulate here, first bit highest; only the last 16 survive the mask when the word
		 * is stored.
		 */
		private int word;

		Chip() {
			super(new HashMap<>());
			getParams().put(0x1000000 | EParamType.GPIO_PIN.getId(), "" + DATA);
			getParams().put(0x2000000 | EParamType.GPIO_PIN.getId(), "" + CS);
			getParams().put(0x3000000 | EParamType.GPIO_PIN.getId(), "" + CLK);
		}

		@Override
		public void gpioSet(int _pinnum, boolean _level) {
			if (DATA == _pinnum) data = _level;
			// Tests the old clk before the next line updates it, so only a low-to-high edge adds a
			// bit. Bits are taken only while CS is low. For example, word 0x000A with data high
			// becomes 0x0015.
			if (CLK == _pinnum && _level && !clk && !cs) word = (word << 1) | (data ? 1 : 0);
			if (CLK == _pinnum) clk = _level;
			// A rising CS ends the frame, found the same way against the old cs. Resetting word
			// means the next frame starts from zero.
			if (CS == _pinnum && _level && !cs) {
				words.add(String.format("%04X", word & 0xFFFF));
				word = 0;
			}
			if (CS == _pinnum) cs = _level;
		}
	}

	private final List<String> logLines = new ArrayList<>();
	private final Chip chip = new Chip();
	/**
	 * Log lines are captured so a test can check the error text.
	 */
	private final DeviceInstance device = new x0006x0004_unknown_led8x8_max7219(new LogHandler() {
		@Override
		public void log(String _text) {
			logLines.add(_text);
		}
	}, new DeviceStorage(), 0);

	private List<String> sent(EProcResult _result) {
		assertEquals(EProcResult.OK, _result);
		List<String> words = new ArrayList<>(chip.words);
		chip.words.clear();
		return words;
	}

	private List<String> init() {
		return sent(device.init(new Instance(), chip, new HashMap<>()));
	}

	private List<String> exec(ECommandType _ect, byte... _param) {
		return sent(device.exec(_ect, 1, _param));
	}

	/**
	 * Builds the expected eight-row frame, with registers 01 to 08 and "00" for each missing row;
	 * rows("A0") gives "01A0", then "0200" through "0800".
	 */
	private static List<String> rows(String... _values) {
		List<String> words = new ArrayList<>();
		for (int row = 0; 8 > row; row++) {
			words.add(String.format("%02X%s", row + 1, row < _values.length ? _values[row] : "00"));
		}
		return words;
	}

	@Test
	void initConfiguresTheChipAndClearsAllRows() {
		// These five setup words are expected in this order, followed by eight blank rows.
		List<String> expected = new ArrayList<>(List.of("0C00", "0900", "0B07", "0A00", "0C01"));
		expected.addAll(rows());
		assertEquals(expected, init());

		// Removing the clock pin's key must make init fail.
		chip.getParams().remove(0x3000000 | EParamType.GPIO_PIN.getId());
		assertEquals(EProcResult.FAILED, device.init(new Instance(), chip, new HashMap<>()));
	}

	@Test
	void setValueDrawsThePatternRowByRow() {
		init();
		// Rows are taken first bit highest: "1-1" gives 10100000 = A0. "- 0_1xyz" gives 00001111 =
		// 0F, so '-', ' ', '0' and '_' are dark and '1', 'x', 'y' and 'z' are lit. The ninth '1'
		// of the third row is dropped, which gives FF.
		byte[] text = "1-1\r\n- 0_1xyz\r\n111111111".getBytes(StandardCharsets.UTF_8);
		assertEquals(rows("A0", "0F", "FF"), exec(ECommandType.SET_VALUE, text));
		// Nine lines are sent, but only eight rows come out.
		text = "1\n".repeat(9).getBytes(StandardCharsets.UTF_8);
		assertEquals(rows("80", "80", "80", "80", "80", "80", "80", "80"), exec(ECommandType.SET_VALUE, text));
	}

	@Test
	void brightnessKeepsTheLowNibbleAndStopsAtItsLimits() {
		init();
		// 0x1F keeps only its low nibble, 0F. INC at 0F and DEC at 00 send nothing.
		assertEquals(List.of("0A0F"), exec(ECommandType.SET_POWER, (byte) 0x1F));
		assertEquals(List.of(), exec(ECommandType.INC_POWER));
		assertEquals(List.of("0A0E"), exec(ECommandType.DEC_POWER));
		assertEquals(List.of("0A00"), exec(ECommandType.SET_POWER, (byte) 0));
		assertEquals(List.of(), exec(ECommandType.DEC_POWER));
		assertEquals(List.of("0A01"), exec(ECommandType.INC_POWER));

		logLines.clear();
		// An empty parameter must fail and log a line starting with "ERR".
		assertEquals(EProcResult.FAILED, device.exec(ECommandType.SET_POWER, 1, new byte[0]));
		assertTrue(logLines.get(0).startsWith("ERR"), logLines.toString());
	}

	@Test
	void refusesOtherChannelsAndInfo() {
		init();
		// Channels 0 and 5 are refused, unlike channel 1, which exec() uses.
		assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.SET_POWER, 0, new byte[] {1}));
		assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.INC_POWER, 5, new byte[0]));
		// The words are read directly because sent() would assert OK.
		assertEquals(List.of(), chip.words);
		assertEquals(EProcResult.UNSUPPORTED, device.info(new DeviceInfo(), false));
	}
}
