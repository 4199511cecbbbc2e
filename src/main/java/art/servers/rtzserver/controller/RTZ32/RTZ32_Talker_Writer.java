package art.servers.rtzserver.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

/**
 * Requests sent to the RTZ32 controller. Each request takes its mutex, sends its frame and waits at most
 * the read timeout for the reader to release the mutex with the answer.
 */
public class RTZ32_Talker_Writer {

	private RTZ32_Talker talker = null;

	// Name to display as the initiator of a message.
	private String name = null;

	public RTZ32_Talker_Writer(RTZ32_Talker talker) {
		this.talker = talker;
		name = talker.name + " (Writer)";
	}

	// Detectors request.
	public void CTRL_DET() throws Exception {
		request(talker.mutex_PET_DETECTORES, 51);
	}

	// Current plan and offset.
	public void PET_PLAN_DESFASE() throws Exception {
		request(talker.mutex_PET_PLAN_DESFASE, 54);
	}

	// General status.
	public void PET_ESTADO() throws Exception {
		request(talker.mutex_PET_ESTADO, 55);
	}

	// Date and time (the answer is not waited for).
	public void PET_FH() throws Exception {
		send(frame(56));
	}

	// Read a table.
	public void PET_TABLA(int number) throws Exception {
		request(talker.mutex_PET_TABLA, 60, (byte) number);
	}

	// Recording mode on or off; answered with the status.
	public void ORD_GRABACION(boolean value) throws Exception {
		request(talker.mutex_ORD_GRABACION, 61, (byte) (value ? 1 : 0));
	}

	// Write a table: its number, then its bytes.
	public void ORD_TABLA(RTZ32_Configuration_Table table, byte[] data) throws Exception {
		byte[] message = new byte[data.length + 1];
		message[0] = (byte) table.number;
		System.arraycopy(data, 0, message, 1, data.length);
		request(talker.mutex_ORD_TABLA, 62, message);
	}

	// Firmware version.
	public void PET_VERSION() throws Exception {
		request(talker.mutex_PET_VERSION, 63);
	}

	// Alarms of one type.
	public void PET_ALARMAS(int number) throws Exception {
		request(talker.mutex_PET_ALARMAS, 90, (byte) number);
	}

	// Acknowledge of a received frame: the single byte ACK, no frame.
	public void CTRL_ACK() throws Exception {
		send(new byte[] {0x06});
	}

	/**
	 * Sends a request and waits for the reader to release its mutex, at most the read timeout.
	 */
	private void request(Mutex mutex, int code, byte... data) throws Exception {
		mutex.lockWrite();
		try {
			send(frame(code, data));
			mutex.lockWrite(talker.rtz32.getDeviceInformation().connection.readTimeout);
		} finally {
			mutex.releaseWrite();
		}
	}

	/**
	 * STX, code, data, checksum, ETX. Every byte between STX and ETX has its 8th bit set; the checksum
	 * is the exclusive or of the 7-bit code and data.
	 */
	private byte[] frame(int code, byte... data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int checksum = code & 0x7F;
		bos.write(2);
		bos.write(checksum | 0x80);
		for (byte value : data) {
			checksum = checksum ^ (value & 0x7F);
			bos.write((value & 0x7F) | 0x80);
		}
		bos.write(checksum | 0x80);
		bos.write(3);
		return bos.toByteArray();
	}

	/**
	 * Writes to the socket, one writer at a time.
	 */
	private synchronized void send(byte[] bytes) throws Exception {
		if (!talker.isConnected()) {
			throw new Exception("Not connected");
		}
		Socket socket = talker.socket;
		String message = "> ";
		for (byte value : bytes) {
			message = message + String.format("%02X", (value & 0x7F)) + " ";
		}
		Shared.println(name, message);
		socket.getOutputStream().write(bytes);
		socket.getOutputStream().flush();
	}
}
