/*
 * Encodes table 1 from the configuration's group list and decodes it back, one byte per value:
 * first the count, then each group's type in order. Decoding rebuilds the group array by number,
 * from 1 to N.
 */
package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;

import java.io.ByteArrayOutputStream;

/**
 * Tabla 1, los grupos: [N, tipo del grupo 1 .. tipo del grupo N]
 */
public class RTZ32_Configuration_Table_1 extends RTZ32_Configuration_Table {

	public RTZ32_Configuration_Table_1(int number) {
		super(number);
	}

	@Override
	public byte[] serialize(RTZ32_Configuration configuration) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Both the count and the types are written as single bytes, and
		// ByteArrayOutputStream.write keeps only the low 8 bits, so each value has to fit in a
		// byte.
		bos.write(configuration.groups.length);
		for (RTZ32_Configuration_Group group : configuration.groups) {
			bos.write(group.type);
		}
		return bos.toByteArray();
	}

	@Override
	public void deserialize(RTZ32_Configuration configuration, byte[] data) throws Exception {
		// An empty table has no count byte, so it is only stored raw and the groups are left as
		// they were.
		if (data.length == 0) {
			super.deserialize(configuration, data);
			return;
		}
		// un grupo que ya existía conserva sus transiciones
		RTZ32_Configuration_Group[] groups = new RTZ32_Configuration_Group[data[0]];
		// Input must hold 1 + N bytes. For example, [2, 5, 7] gives groups 1 and 2 with types 5
		// and 7.
		for (int i = 0; i < groups.length; i++) {
			// Groups are looked up by number i + 1, so the new array is ordered by number even if
			// the old one was not. Any group numbered above N is dropped.
			groups[i] = configuration.getGroup(i + 1);
			if (groups[i] == null) {
				groups[i] = new RTZ32_Configuration_Group();
				groups[i].number = i + 1;
			}
			groups[i].type = data[i + 1];
		}
		// The array is swapped in only after the loop, so a failure partway through keeps the old
		// array, although groups already reached may carry their new types.
		configuration.groups = groups;
	}
}
