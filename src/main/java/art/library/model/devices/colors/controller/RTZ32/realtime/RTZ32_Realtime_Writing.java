package art.library.model.devices.colors.controller.RTZ32.realtime;

/**
 * Escritura de tablas: estado 1 escribiendo, 2 terminada, 3 error
 */
public class RTZ32_Realtime_Writing {

	public int status;
	public long timestamp;
	public float progress;
	public int table;
	public boolean tableWrittenCorrect;
}
