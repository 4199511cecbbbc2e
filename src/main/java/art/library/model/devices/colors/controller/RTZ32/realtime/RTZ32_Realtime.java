package art.library.model.devices.colors.controller.RTZ32.realtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Datos en tiempo real del controlador RTZ32
 */
public class RTZ32_Realtime {

	// impulsos que se guardan de cada clase
	private static final int MAXIMUM_IMPULSES = 120;

	// estado de grabación del controlador (-1 desconocido)
	public int recording;
	public RTZ32_Realtime_Reading reading;
	public RTZ32_Realtime_Writing writing;
	public RTZ32_Realtime_Counters counters;
	public RTZ32_Realtime_Groups groups;
	public RTZ32_Realtime_Phase phase;
	public RTZ32_Realtime_Trolley trolley;
	public RTZ32_Realtime_Detectors detectors;
	public List<RTZ32_Realtime_Impulse_Groups> impulsesGroups = new ArrayList<>();
	public List<RTZ32_Realtime_Impulse_Phase> impulsesPhase = new ArrayList<>();

	public synchronized void addImpulse(RTZ32_Realtime_Impulse_Groups impulse) {
		impulsesGroups = addImpulse(impulsesGroups, impulse);
	}

	public synchronized void addImpulse(RTZ32_Realtime_Impulse_Phase impulse) {
		impulsesPhase = addImpulse(impulsesPhase, impulse);
	}

	// una lista nueva, para no cambiar la que se pueda estar leyendo
	private static <T> List<T> addImpulse(List<T> limpulse, T impulse) {
		List<T> result = new ArrayList<>(limpulse.subList(Math.max(0, limpulse.size() - MAXIMUM_IMPULSES + 1), limpulse.size()));
		result.add(impulse);
		return result;
	}
}
