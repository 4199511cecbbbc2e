/*
 * Encodes and decodes table 2, the transition times of each group: a count T, then T bytes per
 * group in the order of the group array. It only reads and writes the transitions of groups
 * already in the configuration, so table 1 has to be decoded first to supply them.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;

import java.io.ByteArrayOutputStream;

/**
 * Tabla 2, las transiciones: [T, y T valores por grupo, en el orden de los grupos]
 */
public class RTZ32_Configuration_Table_2 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_2(int number) {
		super(number);
	}

	@Override
	public byte[] serialize(RTZ32_Configuration configuration) throws Exception {
		// T is taken from the first group only, and an empty group list writes just a zero count.
		int transitions = (configuration.groups.length == 0) ? 0 : configuration.groups[0].transitions.length;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(transitions);
		for (RTZ32_Configuration_Group group : configuration.groups) {
			for (int i = 0; i < transitions; i++) {
				// Shorter groups are padded with zeros and longer ones are cut to T, which keeps
				// the fixed stride that decoding depends on.
				bos.write((i < group.transitions.length) ? group.transitions[i] : 0);
			}
		}
		return bos.toByteArray();
	}

	@Override
	public void deserialize(RTZ32_Configuration configuration, byte[] data) throws Exception {
		if (data.length == 0) {
			super.deserialize(configuration, data);
			return;
		}
		int transitions = data[0];
		// The loop stops at the last group whose full record fits. With T = 3 and 8 bytes, groups
		// 0 and 1 fit (1 + 2 × 3 = 7 ≤ 8), but group 2 would need 10 bytes, so it and any later
		// groups are left unchanged.
		for (int i = 0; i < configuration.groups.length && 1 + (i + 1) * transitions <= data.length; i++) {
			configuration.groups[i].transitions = new int[transitions];
			for (int j = 0; j < transitions; j++) {
				// The values for group i start at offset 1 + i × T.
				configuration.groups[i].transitions[j] = data[1 + i * transitions + j];
			}
		}
	}
}
