/*
 * Encodes and decodes tables 11 to 28, each holding one program, whose number is the table number
 * minus 10. Each value takes two 7-bit bytes through the base helpers, so a table is 2 + 4 ×
 * groups bytes long.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;

import java.io.ByteArrayOutputStream;

/**
 * Tablas 11 a 28, el programa (número - 10): [ciclo, y por grupo inicio y fin de verde], dos bytes cada valor
 */
public class RTZ32_Configuration_Table_11_28 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_11_28(int number) {
		super(number);
	}

	@Override
	public byte[] serialize(RTZ32_Configuration configuration) throws Exception {
		// Table 11 maps to index 0, the same slot getProgram uses for program 1. A null array or
		// an empty slot falls back to the raw bytes stored for this table, or to none.
		RTZ32_Configuration_Program program = (configuration.programs == null) ? null : configuration.programs[number - 11];
		if (program == null) {
			return super.serialize(configuration);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// For example, a cycle of 200 is written as the bytes 1 and 72 (200 / 128 and 200 % 128).
		putValue(bos, program.cycle);
		// One start/end pair is written per entry of greenStart, so greenEnd has to be at least as
		// long.
		for (int i = 0; i < program.greenStart.length; i++) {
			putValue(bos, program.greenStart[i]);
			putValue(bos, program.greenEnd[i]);
		}
		return bos.toByteArray();
	}

	@Override
	public void deserialize(RTZ32_Configuration configuration, byte[] data) throws Exception {
		if (data.length == 0) {
			super.deserialize(configuration, data);
			return;
		}
		// getProgram creates the program when it is missing, so decoding always has a program to
		// fill.
		RTZ32_Configuration_Program program = configuration.getProgram(number - 10);
		program.cycle = getValue(data, 0);
		// The group count comes from the length: 10 bytes give (10 - 2) / 4 = 2 groups, and a
		// trailing partial record is ignored.
		program.greenStart = new int[(data.length - 2) / 4];
		program.greenEnd = new int[program.greenStart.length];
		for (int i = 0; i < program.greenStart.length; i++) {
			// Group i starts at offset 2 + 4i, with its end value at 4 + 4i. For i = 1 that means
			// bytes 6-7 for the start and 8-9 for the end.
			program.greenStart[i] = getValue(data, 2 + i * 4);
			program.greenEnd[i] = getValue(data, 4 + i * 4);
		}
	}
}
