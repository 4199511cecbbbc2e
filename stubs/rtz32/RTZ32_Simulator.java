/*
 * Stand-in for an RTZ32 traffic-light controller (a device), not a rebuild of it: a plain simulator that
 * listens on 127.0.0.1:<port>, speaks the RTZ32 line protocol on each connection and prints
 * each frame it gets and sends (hex, 7-bit values). Its answers come from a properties state file that is
 * read again at each request, so it can be edited while it runs; the tables (tabla.N) are loaded once.
 *
 *   java -cp target/classes rtz32.RTZ32_Simulator <port> <state file>
 */
package rtz32;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class RTZ32_Simulator {

	// state file
	private static File file = null;

	// tables in memory: loaded from tabla.N, replaced by ORD_TABLA
	private static Map<Integer, byte[]> tables = new HashMap<>();

	// recording state set by ORD_GRABACION (1 on, 0 off)
	private static int recording = 0;

	// corromper: the frame with a wrong checksum was already sent
	private static boolean corrupted = false;

	public static void main(String[] args) throws Exception {
		file = new File(args[1]);
		Properties state = state();
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith("tabla.")) {
				tables.put(Integer.parseInt(key.substring(6)), bytes(state.getProperty(key)));
			}
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		println("RTZ32 simulator on 127.0.0.1:" + args[0] + ", tables " + new TreeSet<>(tables.keySet()));
		while (true) {
			new RTZ32_Simulator(server.accept());
		}
	}

	//------------------------------------------------------------------------
	// ONE CONNECTION

	private Socket socket = null;
	private OutputStream os = null;
	private String name = null;

	// last frame sent, sent again on NAK
	private byte[] last = null;

	private RTZ32_Simulator(Socket socket) throws Exception {
		this.socket = socket;
		os = socket.getOutputStream();
		name = "[" + socket.getPort() + "]";
		println(name + " connected");
		new Thread(this::read).start();
		new Thread(this::tick).start();
	}

	// Reads the frames of the connection and answers them.
	private void read() {
		try (Socket s = socket) {
			InputStream is = new BufferedInputStream(socket.getInputStream());
			int value;
			while ((value = is.read()) >= 0) {
				if (value == 0x06) {
					continue;
				}
				if (value == 0x15) {
					println(name + " < NAK");
					if (last != null) {
						write(last, "again");
					}
					continue;
				}
				if (value != 0x02) {
					println(name + " < ignored " + String.format("%02X", value));
					continue;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((value = is.read()) != 0x03) {
					if (value < 0) {
						return;
					}
					bos.write(value & 0x7F);
				}
				byte[] frame = bos.toByteArray();
				println(name + " < 02 " + hex(frame) + "03");
				int checksum = 0;
				for (int i = 0; i < frame.length - 1; i++) {
					checksum = checksum ^ frame[i];
				}
				if (frame.length < 2 || checksum != frame[frame.length - 1]) {
					write(new byte[] {0x15}, "NAK, wrong checksum");
					continue;
				}
				answer(frame[0], Arrays.copyOfRange(frame, 1, frame.length - 1));
			}
		} catch (Exception e) {
			println(name + " " + e);
		} finally {
			println(name + " closed");
		}
	}

	// The answer to a request, from the state file and the tables.
	private void answer(int code, byte[] data) throws Exception {
		Properties state = state();
		switch (code) {
			case 51:
				send(51, bytes(state.getProperty("detectores")));
				break;
			case 54:
				send(54, new byte[] {(byte) integer(state, "plan"), (byte) integer(state, "desfase")});
				break;
			case 61:
				recording = data[0] == 1 ? 1 : 0;
				// ORD_GRABACION is answered with the status
			case 55:
				byte[] estado = Arrays.copyOf(bytes(state.getProperty("estado")), 6);
				estado[0] = (byte) ((estado[0] & 0x7C) | recording);
				send(55, estado);
				break;
			case 56:
				LocalDateTime now = LocalDateTime.now();
				send(56, new byte[] {(byte) (now.getYear() - 2000), (byte) now.getMonthValue(), (byte) now.getDayOfMonth(),
					(byte) now.getHour(), (byte) now.getMinute(), (byte) now.getSecond()});
				break;
			case 60:
				byte[] table;
				synchronized (tables) {
					table = tables.getOrDefault((int) data[0], new byte[0]);
				}
				send(60, join(data[0], table));
				break;
			case 62:
				if (Arrays.stream(integers(state.getProperty("rechazar"))).anyMatch(number -> number == data[0])) {
					send(62, new byte[] {1});
				} else {
					synchronized (tables) {
						tables.put((int) data[0], Arrays.copyOfRange(data, 1, data.length));
					}
					send(62, new byte[] {0});
				}
				break;
			case 63:
				send(63, new byte[] {(byte) integer(state, "version")});
				break;
			case 90:
				send(90, join(data[0], bytes(state.getProperty("alarmas." + data[0]))));
				break;
			default:
				println(name + " unknown code " + code);
				break;
		}
	}

	// Once a second: 80 with the colours and the counters; at each phase change, 84.
	private void tick() {
		try {
			while (!socket.isClosed()) {
				Thread.sleep(1000 - System.currentTimeMillis() % 1000);
				Properties state = state();
				int cycle = (int) (System.currentTimeMillis() / 1000 % Math.max(1, integer(state, "ciclo")));
				// bit 7 of the cycle counter in bit 6, of the real cycle counter in bit 5
				byte high = (byte) (((cycle >> 7) & 0x01) << 6 | ((cycle >> 7) & 0x01) << 5);
				byte[] groups = Arrays.copyOf(bytes(state.getProperty("grupos")), 35);
				groups[32] = (byte) (cycle & 0x7F);
				groups[33] = (byte) (cycle & 0x7F);
				groups[34] = high;
				send(80, groups);
				int[] phases = integers(state.getProperty("fases"));
				for (int i = 0; i < phases.length; i++) {
					if (phases[i] == cycle) {
						send(84, new byte[] {(byte) (i & 0x07), high, (byte) (cycle & 0x7F), (byte) (cycle & 0x7F)});
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// STX, code, data, checksum, ETX; 8th bit set between STX and ETX.
	private void send(int code, byte[] data) throws Exception {
		byte[] frame = new byte[data.length + 4];
		int checksum = code & 0x7F;
		frame[0] = 0x02;
		frame[1] = (byte) (checksum | 0x80);
		for (int i = 0; i < data.length; i++) {
			checksum = checksum ^ (data[i] & 0x7F);
			frame[i + 2] = (byte) (data[i] | 0x80);
		}
		frame[frame.length - 2] = (byte) (checksum | 0x80);
		frame[frame.length - 1] = 0x03;
		synchronized (this) {
			last = frame;
			// corromper=true: one frame goes with a wrong checksum (the server must answer NAK)
			if (Boolean.parseBoolean(state().getProperty("corromper", "false").trim())) {
				if (!corrupted) {
					corrupted = true;
					byte[] wrong = frame.clone();
					wrong[wrong.length - 2] = (byte) (wrong[wrong.length - 2] ^ 0x01);
					write(wrong, "wrong checksum");
					return;
				}
			} else {
				corrupted = false;
			}
			write(frame, "");
		}
	}

	private synchronized void write(byte[] bytes, String note) throws Exception {
		os.write(bytes);
		os.flush();
		println(name + " > " + hex(bytes) + note);
	}

	//------------------------------------------------------------------------
	// STATE FILE

	private static Properties state() throws Exception {
		Properties properties = new Properties();
		try (InputStream is = new FileInputStream(file)) {
			properties.load(is);
		}
		return properties;
	}

	// Comma or space separated values, as bytes.
	private static byte[] bytes(String text) {
		int[] values = integers(text);
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	private static int[] integers(String text) {
		if (text == null || text.isBlank()) {
			return new int[0];
		}
		return Arrays.stream(text.trim().split("[,\\s]+")).mapToInt(Integer::parseInt).toArray();
	}

	private static int integer(Properties state, String key) {
		return Integer.parseInt(state.getProperty(key, "0").trim());
	}

	private static byte[] join(byte first, byte[] rest) {
		byte[] result = new byte[rest.length + 1];
		result[0] = first;
		System.arraycopy(rest, 0, result, 1, rest.length);
		return result;
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte value : bytes) {
			text.append(String.format("%02X ", value & 0x7F));
		}
		return text.toString();
	}

	private static void println(String text) {
		System.out.println(LocalTime.now() + " " + text);
	}
}
