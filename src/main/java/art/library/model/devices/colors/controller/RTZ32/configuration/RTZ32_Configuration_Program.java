package art.library.model.devices.colors.controller.RTZ32.configuration;

/**
 * Programa (reparto) de la configuración; tiempos en segundos por grupo
 */
public class RTZ32_Configuration_Program {

	public int number;
	public String description;
	public long recordingTimestamp;
	public int cycle;
	public int[] greenStart = new int[0];
	public int[] greenEnd = new int[0];
}
