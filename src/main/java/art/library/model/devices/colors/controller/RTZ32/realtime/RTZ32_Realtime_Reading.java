/*
 * Tracks a table read: status code, timestamp, progress, the table being read and the
 * configuration obtained from it.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;

/**
 * Lectura de tablas: estado 1 leyendo, 2 terminada, 3 error
 */
public class RTZ32_Realtime_Reading {

	public int status;
	public long timestamp;
	public float progress;
	public int table;
	public RTZ32_Configuration configuration;
}
