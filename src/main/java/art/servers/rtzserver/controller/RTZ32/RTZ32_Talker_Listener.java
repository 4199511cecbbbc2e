package art.servers.rtzserver.controller.RTZ32;

/**
 * Events of the talker, received by its controller.
 */
public interface RTZ32_Talker_Listener {

	// The connection with the controller was made.
	void connected();

	// The connection with the controller ended.
	void disconnected();

	// Realtime data (groups, counters, phase, detectors) was received.
	void realtimeUpdate();

	// Status data (status, alarms, plan, version, date) was received.
	void statusUpdate();
}
