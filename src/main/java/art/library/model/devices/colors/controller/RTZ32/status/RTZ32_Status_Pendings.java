package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Un forzado que espera a su momento
 */
public class RTZ32_Status_Pendings {

	public long timestamp;
	public RTZ32_Status_Forcings forcings;

	public boolean hasPendings() {
		return forcings != null;
	}

	/**
	 * Pasa el forzado al estado cuando llega su momento
	 */
	public void update(RTZ32_Status status) {
		if (forcings != null && System.currentTimeMillis() >= timestamp) {
			status.forcings = forcings;
			forcings = null;
		}
	}
}
