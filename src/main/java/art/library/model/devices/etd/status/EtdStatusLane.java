package art.library.model.devices.etd.status;

/**
 * Datos de tráfico de un carril
 */
public class EtdStatusLane {

	public int number;
	public int status;
	public int correctMeasurements;
	public int totalMeasurements;
	public int counting;
	public float occupancy;
	public int[] lengths;
	public int[] speeds;
}
