package art.servers.rtzserver.controller.RTZ32;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.DeviceInformation;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.rtzserver.controller.Controller_RTZ32;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connection with an RTZ32 controller: connects, reads its frames into rtz32 and reconnects after a pause.
 */
public class RTZ32_Talker extends Thread {

	// Name to display as the initiator of a message.
	public String name = null;

	// Copy of the device filled by the reader (shares the device's realtime object).
	public RTZ32_Controller rtz32 = null;

	public RTZ32_Talker_Writer writer = null;
	public RTZ32_Talker_Listener listener = null;

	// Mutexes of the requests, released by the reader when the answer arrives.
	public Mutex mutex_PET_DETECTORES = new Mutex();
	public Mutex mutex_PET_PLAN_DESFASE = new Mutex();
	public Mutex mutex_ORD_GRABACION = new Mutex();
	public Mutex mutex_PET_ESTADO = new Mutex();
	public Mutex mutex_PET_VERSION = new Mutex();
	public Mutex mutex_ORD_TABLA = new Mutex();
	public Mutex mutex_PET_TABLA = new Mutex();
	public Mutex mutex_PET_CONTADORES = new Mutex();
	public Mutex mutex_PET_GRUPO = new Mutex();
	public Mutex mutex_PET_CAMBIO_FASE = new Mutex();
	public Mutex mutex_PET_ALARMAS = new Mutex();

	// One socket for data and control.
	Socket socket = null;

	private volatile boolean connected = false;

	private Controller_RTZ32 controller = null;

	public RTZ32_Talker(String name, RTZ32_Controller device, Controller_RTZ32 controller) {
		super(name + " (Talker)");
		this.name = name;
		this.controller = controller;
		rtz32 = (RTZ32_Controller) Serialization.clone(device);
		rtz32.realtime = device.realtime;
		writer = new RTZ32_Talker_Writer(this);
	}

	public boolean isConnected() {
		return connected;
	}

	// Stores the listener and starts the connection.
	public void setListener(RTZ32_Talker_Listener listener) {
		this.listener = listener;
		start();
	}

	@Override
	public void run() {
		// The listener hears once that the link is down, not after each retry.
		boolean offline = false;
		while (!isInterrupted() && !controller.exit) {
			try {
				DeviceInformation.Connection connection = rtz32.getDeviceInformation().connection;
				socket = new Socket();
				// Small frames go at once (the ACK is followed by the next request).
				socket.setTcpNoDelay(true);
				socket.connect(new InetSocketAddress(connection.address, connection.port), connection.readTimeout);
				RTZ32_Talker_Reader_Data reader = new RTZ32_Talker_Reader_Data(this, socket, socket);
				connected = true;
				offline = false;
				Shared.println(name, "Connected to " + connection.address + ":" + connection.port);
				rtz32.setAlarm("alarm_offline", false);
				listener.connected();
				while (!controller.exit) {
					try {
						// Always the current rtz32: the controller replaces it.
						reader.read(rtz32, controller);
					} catch (Exception e) {
						// End of stream (the reader reports it before a frame as "Received -1") or a socket
						// error ends the connection; a checksum error or an unexpected byte keeps it.
						if (e instanceof IOException || "STX was expected. Received -1".equals(e.getMessage())) {
							throw e;
						}
						Shared.println(name, e.toString());
					}
				}
			} catch (Exception e) {
				Shared.println(name, "Connection: " + e);
			}
			connected = false;
			try {
				socket.close();
			} catch (Exception e) {
			}
			if (!offline) {
				offline = true;
				listener.disconnected();
			}
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
