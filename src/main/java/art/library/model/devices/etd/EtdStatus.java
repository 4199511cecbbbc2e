package art.library.model.devices.etd;

import art.library.model.devices.etd.status.EtdStatusLane;

import java.util.List;

/**
 * Datos de tráfico de un periodo
 */
public class EtdStatus {

	public long measurementTimestamp;
	// segundos
	public int period;
	public int status;
	public List<EtdStatusLane> llane;
	public EtdStatusLane total;
}
