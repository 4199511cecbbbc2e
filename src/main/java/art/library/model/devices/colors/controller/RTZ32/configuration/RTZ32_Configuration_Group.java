package art.library.model.devices.colors.controller.RTZ32.configuration;

/**
 * Grupo semafórico de la configuración
 */
public class RTZ32_Configuration_Group {

	public int number;
	public int type;
	// segundos de cada transición; la primera es el ámbar
	public int[] transitions = new int[0];

	public void setType(int type) {
		this.type = type;
	}
}
