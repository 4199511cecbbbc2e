/*
 * Reads one framed message at a time from the controller's data socket, checks it, and writes the
 * decoded values into the controller's status, alarms, configuration and realtime structures.
 * read() collects bytes from STX (2) to ETX (3), verifies the XOR checksum, and then passes the
 * payload to the one handler chosen by the message code. A checksum failure is answered with byte
 * 0x15 on the control socket and an exception. Each handler releases, in a finally block, the
 * write lock of the talker mutex that guards its request, so a waiting requester resumes even when
 * parsing fails. After a handler returns, read() acknowledges through the talker's writer and
 * tells the talker's listener that status or realtime data changed.
 */
package art.servers.rtzserver.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms_Flashing;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms_Normal;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_1;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_11_28;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_2;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_3;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_31;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_32;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_33;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_34;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_35;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_36;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_37;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_38_40;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_4;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_42;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_43;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_44;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_45;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_46;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_5;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_6;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_7;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_91;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_92;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_93;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_94;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_95;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_65;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_66;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_67;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_68;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_69;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_50;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_51;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_52;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_53_60;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_70;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_71;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_72;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_73;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_74;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_75;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_78;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_79;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_80;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_81;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_82_85;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Counters;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Detector;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Detectors;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Groups;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Groups;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Impulse_Phase;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Phase;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Trolley;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Card;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_General;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Group;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_GroupTrolley;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Plan;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Table;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.rtzserver.controller.Controller_RTZ32;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * One instance serves one connection. It reads only from the data socket and writes only the
 * retransmission byte to the control socket. Mutexes, the writer and the listener all come from
 * the shared talker. Each call of read() consumes exactly one frame, leaving the stream on the
 * byte after that frame's ETX, so the next call starts on the following frame.
 */
public class RTZ32_Talker_Reader_Data {

    /**
     * Structures and resources from the Talker object.
     */
    private RTZ32_Talker talker = null;

    /**
     * Communication streams.
     */
    private DataInputStream disData = null;
    /**
     * Control-socket stream used here only for the single 0x15 byte sent on a checksum error. The
     * acknowledgement after a good frame goes through talker.writer, not through this stream.
     */
    private DataOutputStream dosControl = null;

    /**
     * Name to display as the initiator of a message.
     */
    private String name = null;

    /**
     * Class constructor.
     *
     * @param talker Object type "RTZ32_Talker" which contains all data and communication resources.
     * @param socketData The socket for to receive data (command responses or real-time status)
     * @param socketControl The socket for sending control data
     * @throws Exception
     */
    public RTZ32_Talker_Reader_Data(RTZ32_Talker talker, Socket socketData, Socket socketControl) throws Exception {
        // The talker is kept for its mutexes, writer, listener and name. Nothing here is read from
        // it until a frame arrives.
        this.talker = talker;
        // Both streams are opened once and kept for the life of this reader. Socket.getInputStream
        // and getOutputStream throw IOException when a socket is closed or not connected, and the
        // constructor passes that on to its caller.
        disData = new DataInputStream(socketData.getInputStream());
        dosControl = new DataOutputStream(socketControl.getOutputStream());
        // The talker's name plus a suffix tags every log line written by this reader, so these
        // lines can be told apart from the rest of the same talker's output.
        name = this.talker.name + " (Reader data)";
    }

    /**
     * Read and process data from the data socket (Answers to commands and immediate state).
     * @param rtz32
     * @param controllerRtz32
     * @throws Exception
     */
    public void read(RTZ32_Controller rtz32, Controller_RTZ32 controllerRtz32) throws Exception {
        int value = 0;
        byte[] response;
        int CRC1, CRC2, i;
        String message;
        ByteArrayOutputStream bos;

        // Waiting for start of data, which must be a byte with the value 2
        Shared.println(name, "Waiting data STX");
        // disData.read() blocks until a byte arrives and returns -1 at end of stream. A -1 also
        // fails this test and is reported as "Received -1". Any byte other than 2, including stray
        // bytes between frames, aborts the call with an exception instead of skipping ahead to the
        // next STX.
        if ((value=disData.read()) != 2) {
            throw new Exception("STX was expected. Received " + value);
        } else {
            // Since the byte with value 2 was received, the rest of the sent message is loaded into the buffer.
            // All bytes of the input stream are read in a loop until the end of data (0x03) is read.
            bos = new ByteArrayOutputStream(0x2000);
            // STX is stored in the buffer so that response keeps the full layout STX, code, data,
            // checksum, ETX. The index arithmetic below depends on that layout: the code is at 1
            // and the checksum at length-2.
            bos.write(2);
            // Loading data
            Shared.println(name, "Waiting data ETX");
            // The loop stops at the first byte equal to 3, so no byte inside a frame can carry
            // that value. A -1 from a closed stream is caught before it is stored, because
            // ByteArrayOutputStream.write(int) would keep only its low eight bits and store 0xFF.
            while ((value = disData.read()) != 3) {
                if (value < 0) {
                    throw new EOFException("ETX was expected. End of stream reached");
                }
                bos.write(value);
            }
            // ETX is appended by hand because the loop condition consumed it without storing it.
            bos.write(3);

            // Get all bytes assigned to the buffer and store them in the array "byte[] response".
            bos.close();
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns the whole frame, STX and ETX included.
            response = bos.toByteArray();

            // Log the received message in hexadecimal.
            message = "< ";
            for (i = 0; i < response.length; i++) {
                // The log shows each byte with its top bit cleared. It therefore matches the 7-bit
                // values used for the checksum and for decoding, not the raw bytes received.
                message = message+String.format("%02X", (response[i] & 0x7F))+" ";
            }
            Shared.println(name, message);

            // A frame holds at least STX, code, checksum and ETX.
            if (response.length < 4) {
                // Without this check, a frame of just STX and ETX (length 2), or STX, one byte and
                // ETX (length 3), would give a negative size to the data array below and fail with
                // NegativeArraySizeException.
                throw new Exception("Frame too short. Received " + response.length + " bytes");
            }

            // The checksum of the message is the exclusive or of the message bytes
            // between the starting character and the checksum character (both excluded).
            CRC1 = response[response.length - 2] & 0x7F;
            CRC2 = 0;
            // The loop runs from index 1 to length-3, covering the code byte and every data byte,
            // and masks them in place. Later reads of response[1] and of the copied data therefore
            // see only values 0..127, and no byte decodes as negative.
            for (i = 1; i < response.length-2; i++) {
                // Only the 7 least significant bits of each byte are used.
                response[i] = (byte) (response[i] & 0x7F);
                CRC2 = CRC2 ^ response[i];
            }

            // data is copied only after the masking loop, so it inherits the 7-bit values. If the
            // copy ran before the loop, the handlers would receive signed raw bytes and every
            // shift-and-add decoding would change.
            byte[] data = new byte[response.length-4];
            // The copy leaves out STX, the code, the checksum and ETX, so data is four bytes
            // shorter than the frame. For a frame with no payload it has length zero.
            System.arraycopy(response, 2, data, 0, response.length-4);

            // The checksum of the message is verified. If it is correct, the response is analyzed. If not, a
            // retransmission is requested and an exception is thrown.
            if (CRC1 != CRC2) {
                // The entire received message is rejected. A "Send again" is sent to the controller.
                dosControl.write(0x15);
                // After a checksum error no handler runs and no acknowledgement is sent. The 0x15
                // written just before is the only reply, and the exception ends this read() call
                // with the frame discarded.
                throw new Exception("Checksum error");
            } else {
                // The response is processed according to its code.
                switch (response[1] & 0x7F) {
                    // The masked code byte selects the handler. Codes 31 and 79 share the counters
                    // handler, and 80 and 82 share the groups handler. Code 60 is not logged here
                    // because RES_TABLA logs it together with the table number. An unknown code is
                    // only logged, and is still acknowledged below.
                    case 31:
                        Shared.println(name, "< RES_CONTADORES");
                        RES_CONTADORES(rtz32, data);
                        break;
                    case 51:
                        Shared.println(name, "< RES_DETECTORES");
                        // The detector handler is the only one that also receives the controller
                        // object, because it builds and stores an ETD status through it.
                        RES_DETECTORES(rtz32, data, controllerRtz32);
                        break;
                    case 54:
                        Shared.println(name, "< RES_PLAN");
                        RES_PLAN(rtz32, data);
                        break;
                    case 55:
                        Shared.println(name, "< RES_ESTADO");
                        RES_ESTADO(rtz32, data);
                        break;
                    case 56:
                        Shared.println(name, "< RES_FH");
                        RES_FH(rtz32, data);
                        break;
                    case 60:
                        RES_TABLA(rtz32, data);
                        break;
                    case 62:
                        Shared.println(name, "< RES_SEND_TABLA: "+rtz32);
                        // The whole controller object is logged with this code, which appends its
                        // string form to the line.
                        RES_SEND_TABLA(rtz32, data);
                        break;
                    case 63:
                        Shared.println(name, "< RES_VERSION");
                        RES_VERSION(rtz32, data);
                        break;
                    case 79:
                        Shared.println(name, "< RES_CONTADORES");
                        RES_CONTADORES(rtz32, data);
                        break;
                    case 80:
                        Shared.println(name, "< RES_GRUPOS");
                        RES_GRUPOS(rtz32, data);
                        break;
                    case 82:
                        Shared.println(name, "< RES_TIEMPO_REAL");
                        RES_GRUPOS(rtz32, data);
                        break;
                    case 84:
                        Shared.println(name, "< RES_CAMBIO_FASE");
                        RES_CAMBIO_FASE(rtz32, data);
                        break;
                    case 90:
                        Shared.println(name, "< RES_ALARMAS");
                        RES_ALARMAS(rtz32, data);
                        break;
                    default:
                        // No handler runs for an unknown code, so no request mutex is released by
                        // this frame.
                        Shared.println(name, Shared.getMessage("< Unknown")+" "+String.format("%02X", (response[1] & 0x7F)));
                        break;
                }
                // The received data is acknowledged to the controller.
                talker.writer.CTRL_ACK();
                // The listeners are notified of the data that may have changed with the response.
                switch (response[1] & 0x7F) {
                    // The acknowledgement comes after the handler and before the notification. If
                    // a handler throws, neither the acknowledgement nor the listener call happens
                    // and the exception leaves read(). Codes 56, 63, 54, 55 and 90 report a status
                    // change; codes 31, 79, 80, 51, 82 and 84 report a realtime change. Codes 60
                    // and 62 and unknown codes fall to the default branch and notify nobody.
                    case 56: // RES_FH
                        talker.listener.statusUpdate();
                        break;
                    case 63: // RES_VERSION
                        talker.listener.statusUpdate();
                        break;
                    case 31: // RES_CONTADORES
                        talker.listener.realtimeUpdate();
                        break;
                    case 79: // RES_CONTADORES
                        talker.listener.realtimeUpdate();
                        break;
                    case 80: // RES_GRUPOS
                        talker.listener.realtimeUpdate();
                        break;
                    case 51: // RES_DETECTORES
                        talker.listener.realtimeUpdate();
                        break;
                    case 54: // RES_PLAN
                        talker.listener.statusUpdate();
                        break;
                    case 55: // RES_ESTADO
                        talker.listener.statusUpdate();
                        break;
                    case 90: // RES_ALARMAS
                        talker.listener.statusUpdate();
                        break;
                    case 82: // RES_TIEMPO_REAL
                        talker.listener.realtimeUpdate();
                        break;
                    case 84: // RES_CAMBIO_FASE
                        talker.listener.realtimeUpdate();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * It processes the answer to the detectors request "CMD_DETECTORES" and creates the ETD status.
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_DETECTORES(RTZ32_Controller rtz32, byte[] data, Controller_RTZ32 controllerRtz32) throws Exception {
        RTZ32_Realtime_Detector detector;
        RTZ32_Realtime realtime;
        EtdStatus etdStatus;
        EtdStatusLane laneStatus;

        // The try block covers the whole parse, so the detectors mutex is released on any failure.
        // That includes an odd-length payload, where the last pair reads past the end of the array
        // and throws ArrayIndexOutOfBoundsException.
        try {
            // The ETD status is obtained before parsing. Lanes already in its list are overwritten
            // by position below, and lanes past its size are appended.
            etdStatus = controllerRtz32.createEtdStatus();

            realtime = getRealtime(rtz32);
            // An empty payload sets the detector list to null rather than to an empty list. The
            // ETD status is still stored below, holding whatever lanes it came with.
            if (data.length == 0) {
                // No detector is configured.
                realtime.detectors = null;
            } else {
                realtime.detectors = new RTZ32_Realtime_Detectors();
                // The detector list is rebuilt from scratch on each response, so a detector that
                // is absent from the new payload does not keep an old value.
                realtime.detectors.lastTimestampUpdate = System.currentTimeMillis();
                realtime.detectors.detectors = new ArrayList<>();
                // Each detector takes two bytes.
                for (int i = 0; i < data.length; i += 2) {
                    detector = new RTZ32_Realtime_Detector();
                    // Detector numbers are 1-based and come from the pair index: bytes 0-1 are
                    // detector 1 and bytes 4-5 are detector 3. Because the bytes are 7-bit, the
                    // pair 01 2C gives intensity 256 + 44 = 300.
                    detector.number = i / 2 + 1;
                    detector.intensity = (((data[i] & 0xFF) << 8) + data[i + 1]);
                    // The same two-byte value divided by ten, so the pair 01 2C gives 30.0.
                    detector.occupancy = (double) (((data[i] & 0xFF) << 8) + data[i + 1]) / 10;
                    realtime.detectors.detectors.add(detector);

                    // ETD state.
                    // Each detector is assigned to one lane.
                    if (etdStatus.llane.size() >= detector.number) {
                        laneStatus = etdStatus.llane.get(detector.number-1);
                        laneStatus.number = detector.number;
                        laneStatus.status = 1;
                        laneStatus.correctMeasurements = 1;
                        laneStatus.totalMeasurements = 1;
                        laneStatus.counting = detector.intensity;
                        // The division runs in floating point, so a period of zero yields Infinity
                        // or NaN rather than throwing an exception.
                        laneStatus.occupancy = (float) detector.occupancy / etdStatus.period;
                        laneStatus.lengths = new int[1];
                        laneStatus.lengths[0] = detector.intensity;
                        laneStatus.speeds = new int[1];
                        laneStatus.speeds[0] = detector.intensity;

                    } else {
                        laneStatus = new EtdStatusLane();
                        laneStatus.number = detector.number;
                        laneStatus.status = 1;
                        laneStatus.correctMeasurements = 1;
                        laneStatus.totalMeasurements = 1;
                        laneStatus.counting = detector.intensity;
                        laneStatus.occupancy = (float) detector.occupancy / etdStatus.period;
                        laneStatus.lengths = new int[1];
                        laneStatus.lengths[0] = detector.intensity;
                        laneStatus.speeds = new int[1];
                        laneStatus.speeds[0] = detector.intensity;

                        etdStatus.llane.add(laneStatus);
                    }
                }
            }

            // The ETD status is handed to the controller only after every detector is processed.
            // An exception above skips this call but not the mutex release in finally.
            controllerRtz32.addEtdStatus(etdStatus);

        } finally {
            releaseWrite(talker.mutex_PET_DETECTORES);
        }
    }

    /**
     * Process the answer to the order "CMD_PLAN" when it is a response to a request of the current plan
     * and its offset.
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_PLAN(RTZ32_Controller rtz32, byte[] data) throws Exception {
        RTZ32_Status status;
        try {
            // Byte0: plan number, Byte1: offset.
            status = getStatus(rtz32);
            // The plan object is created on the first response and then reused, so later responses
            // overwrite its fields in place.
            if (status.plan == null) {
                status.plan = new RTZ32_Status_Plan();
            }
            // Both values are single 7-bit bytes, so plan number and offset range from 0 to 127. A
            // payload shorter than two bytes throws here, and the finally block still releases the
            // mutex.
            status.plan.number = data[0];
            status.plan.offset = data[1];

        } finally {
            releaseWrite(talker.mutex_PET_PLAN_DESFASE);
        }
    }

    /**
     * Process the answer to the command "CMD_ESTADO_GENERAL".
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_ESTADO(RTZ32_Controller rtz32, byte[] data) throws Exception {
        RTZ32_Status status;
        RTZ32_Realtime realtimeRTZ;
        RTZ32_Alarms alarms;
        long timestamp;

        // One timestamp is taken before parsing, so every alarm that becomes active in this
        // response gets the same onset time.
        timestamp = System.currentTimeMillis();
        try {
            status = getStatus(rtz32);
            alarms = getAlarms(rtz32);
            realtimeRTZ = getRealtime(rtz32);
            // Missing sections are created before any bit is decoded, so none of the assignments
            // below meets a null section. Byte 5 is the highest one read, so a payload shorter
            // than six bytes throws an index error.
            if (status.general == null) {
                status.general = new RTZ32_Status_General();
            }
            if (alarms.flashing == null) {
                alarms.flashing = new RTZ32_Alarms_Flashing();
            }
            if (alarms.normal == null) {
                alarms.normal = new RTZ32_Alarms_Normal();
            }
            if (realtimeRTZ.trolley == null) {
                realtimeRTZ.trolley = new RTZ32_Realtime_Trolley();
            }

            // Byte0, bits 0-1: recording state.
            if ((data[0] & 0x03) != realtimeRTZ.recording) {
                // Bits 0-1 give a recording value from 0 to 3. The field is written only when it
                // differs, which leaves the same result as an unconditional assignment.
                realtimeRTZ.recording = data[0] & 0x03;
            }
            // Byte0, bits 2-3: controller state.
            if ((data[0] & 0x04) > 0) {
                // Bit 2 takes precedence: when it is set, bit 3 is ignored. Example data[0] =
                // 0x28: bit 2 clear and bit 3 set give state 3, bit 5 set gives control 2, bits
                // 0-1 give recording 0, and bit 4 clear means no emergency.
                status.general.state = 1;
            } else {
                if ((data[0] & 0x08) == 0) {
                    status.general.state = 2;
                } else {
                    status.general.state = 3;
                }
            }
            // Byte0, bit 4: Emergency
            status.general.emergency = (data[0] & 0x10) > 0;
            // Byte0, bit 5: control mode
            if ((data[0] & 0x20) > 0) {
                status.general.control = 2;
            } else {
                status.general.control = 1;
            }

            // Byte1 bits 0-1: Type of synchronism.
            status.general.synchronismType = data[1] & 0x03;
            // Byte1 bit 2: Semiactuated
            status.general.semiactuated = (data[1] & 0x04) > 0;
            // Byte1 bit 3: Actuated
            status.general.actuated = (data[1] & 0x08) > 0;
            // Byte1 bit 4: Slave
            status.general.slave = (data[1] & 0x10) > 0;
            // Byte1 bit 5: Master
            status.general.master = (data[1] & 0x20) > 0;
            // BYTE 1 bit 6: Microregulated
            status.general.microregulated = (data[1] & 0x40) > 0;

            // Byte5 bit 0: Tmax exceeded in some phase
            status.general.tmaxfases = (data[5] & 0x01) > 0;
            // Byte5 bit 1: Saturation
            status.general.saturation = (data[5] & 0x02) > 0;
            // Byte5 bit 2: Trolley algorithm
            status.general.trolleyAlgorithm = (data[5] & 0x04) > 0;
            // Byte5 bit 3: Message failure
            status.general.messageFailure = (data[5] & 0x08) > 0;
            // Byte5 bits 2-3: Number of trolley requests
            status.general.trolleyDemands = (data[5] >> 2) & 0x03;

            // Flashing mode.
            switch(data[2] & 0x03) {
                // Bits 0-1 of byte 2 select the flashing source. The selected source keeps its
                // onset time through getTimestamp and the other two are zeroed, so after this
                // switch at most one of key, computer and timetable is non-zero. The default
                // branch cannot be reached, because a two-bit value is always 0..3.
                case 0: {
                    alarms.flashing.alarm_inputs_key = 0;
                    alarms.flashing.alarm_inputs_computer = 0;
                    alarms.flashing.alarm_inputs_timetable = 0;
                    status.general.flashing = 0;
                    break;
                }
                case 1: {
                    alarms.flashing.alarm_inputs_key = getTimestamp(alarms.flashing.alarm_inputs_key, timestamp, true);
                    alarms.flashing.alarm_inputs_computer = 0;
                    alarms.flashing.alarm_inputs_timetable = 0;
                    status.general.flashing = 1;
                    break;
                }
                case 2: {
                    alarms.flashing.alarm_inputs_key = 0;
                    alarms.flashing.alarm_inputs_computer = getTimestamp(alarms.flashing.alarm_inputs_computer, timestamp, true);
                    alarms.flashing.alarm_inputs_timetable = 0;
                    status.general.flashing = 2;
                    break;
                }
                case 3: {
                    alarms.flashing.alarm_inputs_key = 0;
                    alarms.flashing.alarm_inputs_computer = 0;
                    alarms.flashing.alarm_inputs_timetable = getTimestamp(alarms.flashing.alarm_inputs_timetable, timestamp, true);
                    status.general.flashing = 3;
                    break;
                }
                default:
                    break;
            }

            // Alarms flashing mode.
            alarms.flashing.alarm_incompatibility = getTimestamp(alarms.flashing.alarm_incompatibility, timestamp, (data[2] & 0x04) > 0);
            alarms.flashing.alarm_outputs = getTimestamp(alarms.flashing.alarm_outputs, timestamp, (data[2] & 0x08) > 0);
            alarms.flashing.alarm_lamp_red = getTimestamp(alarms.flashing.alarm_lamp_red, timestamp, (data[2] & 0x10) > 0);
            alarms.flashing.alarm_table_checksum = getTimestamp(alarms.flashing.alarm_table_checksum, timestamp, (data[2] & 0x20) > 0);
            alarms.flashing.alarm_bus_I2C = getTimestamp(alarms.flashing.alarm_bus_I2C, timestamp, (data[2] & 0x40) > 0);

            alarms.flashing.alarm_program = getTimestamp(alarms.flashing.alarm_program, timestamp, (data[3] & 0x04) > 0);
            alarms.flashing.alarm_cycle_error = getTimestamp(alarms.flashing.alarm_cycle_error, timestamp, (data[3] & 0x08) > 0);
            alarms.flashing.alarm_incompatibilities_unprotected = getTimestamp(alarms.flashing.alarm_incompatibilities_unprotected, timestamp, (data[3] & 0x10) > 0);
            alarms.flashing.alarm_watchdog = getTimestamp(alarms.flashing.alarm_watchdog, timestamp, (data[3] & 0x20) > 0);

            // Byte4: normal alarms.
            alarms.normal.alarm_lamp_green = getTimestamp(alarms.normal.alarm_lamp_green, timestamp, (data[4] & 0x01) > 0);
            alarms.normal.alarm_lamp_yellow = getTimestamp(alarms.normal.alarm_lamp_yellow, timestamp, (data[4] & 0x02) > 0);
            alarms.normal.alarm_lamp_red = getTimestamp(alarms.normal.alarm_lamp_red, timestamp, (data[4] & 0x04) > 0);
            alarms.normal.alarm_incompatibilities_unprotected = getTimestamp(alarms.normal.alarm_incompatibilities_unprotected, timestamp, (data[4] & 0x08) > 0);
            alarms.normal.alarm_synchronism = getTimestamp(alarms.normal.alarm_synchronism, timestamp, (data[4] & 0x10) > 0);
            alarms.normal.alarm_synchronized = getTimestamp(alarms.normal.alarm_synchronized, timestamp, (data[4] & 0x20) > 0);
            alarms.normal.alarm_correlation = getTimestamp(alarms.normal.alarm_correlation, timestamp, (data[4] & 0x40) > 0);

            // Synchronism status, associated with the synchronized alarm.
            if (alarms.normal.alarm_synchronized > 0) {
                // synchronismState is derived from the alarm just computed, so this test must stay
                // after the byte-4 decoding. Placed before it, it would use the previous
                // response's value.
                status.general.synchronismState = 2;
            } else {
                status.general.synchronismState = 1;
            }

            // Flashing status associated with alarms.
            if ((alarms.flashing.alarm_incompatibility > 0) ||
                    (alarms.flashing.alarm_outputs > 0) ||
                    (alarms.flashing.alarm_lamp_red > 0) ||
                    (alarms.flashing.alarm_table_checksum > 0) ||
                    (alarms.flashing.alarm_bus_I2C > 0) ||
                    (alarms.flashing.alarm_program > 0) ||
                    (alarms.flashing.alarm_cycle_error > 0) ||
                    (alarms.flashing.alarm_incompatibilities_unprotected > 0) ||
                    (alarms.flashing.alarm_watchdog > 0)) {
                // Any active flashing alarm replaces the mode taken from byte 2 with 4, which is
                // why this test must follow the switch. The per-source timestamps set in that
                // switch are kept as they are.
                status.general.flashing = 4;
            }

        } finally {
            // This one response releases both the recording order and the state request, since it
            // carries the recording bits as well as the general state.
            releaseWrite(talker.mutex_ORD_GRABACION);
            releaseWrite(talker.mutex_PET_ESTADO);
        }
    }

    /**
     * Process the response to the command "ORD_FH"
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_FH(RTZ32_Controller rtz32, byte[] data) throws Exception {
        // Nothing to process.
    }

    /**
     * Process the answer to the request to return the firmware version.
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_VERSION(RTZ32_Controller rtz32, byte[] data) throws Exception {
        RTZ32_Configuration configuration;
        try {
            // This does not create a configuration. When the configuration is missing or invalid,
            // the version byte is dropped, unlike the handlers that go through getConfiguration.
            configuration = rtz32.getDeviceConfiguration().rtz32;
            if ((configuration != null) && configuration.isValid()) {
                // The version is one 7-bit byte, so it ranges from 0 to 127.
                configuration.firmwareVersion = data[0];
            }

        } finally {
            releaseWrite(talker.mutex_PET_VERSION);
        }
    }

    /**
     * Process the answer to the order "CMD_ALMACENA_TABLA", which is the order to prepare the controller to store
     * the next data that is received in the specified table.
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_SEND_TABLA(RTZ32_Controller rtz32, byte[] data) throws Exception {
        try {
            // Only a zero status byte counts as success; any other value from 1 to 127 is treated
            // as a write error. The flag is set before the finally block releases the table-order
            // mutex, so a thread resumed by that release can read the outcome.
            if (data[0] == 0) {
                // Table writing was successful.
                rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect = true;
                Shared.println(name, "< RES_SEND_TABLA "+rtz32.getDeviceRealtime().rtz32.writing.table+" Ok");
            } else {
                // There was an error writing the table.
                rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect = false;
                Shared.println(name, "< RES_SEND_TABLA "+rtz32.getDeviceRealtime().rtz32.writing.table+" Error");
            }
        } finally {
            releaseWrite(talker.mutex_ORD_TABLA);
        }
    }

    /**
     * It processes the response to the command "CMD_EXP_TABLA" that is the order to extract a table from the controller.
     * The response is the table including its code. This information must be stored in the field of that particular table.
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_TABLA(RTZ32_Controller rtz32, byte[] data) throws Exception {
        RTZ32_Status status;
        RTZ32_Configuration configuration;
        int tableNumber;
        byte[] tabledata;
        RTZ32_Configuration_Table table;

        try {
            // getConfiguration creates the configuration when it is missing, so deserialize below
            // always has a target to fill.
            status = getStatus(rtz32);
            configuration = getConfiguration(rtz32);
            table = null;

            // The table number is the first payload byte, 0..127 after masking. An empty payload
            // fails here with an index error, and the table mutex is still released.
            tableNumber = data[0];

            Shared.println(name, "< RES_TABLA "+tableNumber);

            // The number selects the class that knows the table's layout. The ranges 11-28, 38-40,
            // 53-60 and 82-85 each share one class, which is given the number to tell its tables
            // apart. A number with no case, such as 8 or 41, falls back to the base table class,
            // so table is never null after the switch.
            switch (tableNumber) {
                case 1: {
                    table = new RTZ32_Configuration_Table_1(tableNumber);
                    break;
                }
                case 2: {
                    table = new RTZ32_Configuration_Table_2(tableNumber);
                    break;
                }
                case 3: {
                    table = new RTZ32_Configuration_Table_3(tableNumber);
                    break;
                }
                case 4: {
                    table = new RTZ32_Configuration_Table_4(tableNumber);
                    break;
                }
                case 5: {
                    table = new RTZ32_Configuration_Table_5(tableNumber);
                    break;
                }
                case 6: {
                    table = new RTZ32_Configuration_Table_6(tableNumber);
                    break;
                }
                case 7: {
                    table = new RTZ32_Configuration_Table_7(tableNumber);
                    break;
                }
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    table = new RTZ32_Configuration_Table_11_28(tableNumber);
                    break;
                }
                case 31: {
                    table = new RTZ32_Configuration_Table_31(tableNumber);
                    break;
                }
                case 32: {
                    table = new RTZ32_Configuration_Table_32(tableNumber);
                    break;
                }
                case 33: {
                    table = new RTZ32_Configuration_Table_33(tableNumber);
                    break;
                }
                case 34: {
                    table = new RTZ32_Configuration_Table_34(tableNumber);
                    break;
                }
                case 35: {
                    table = new RTZ32_Configuration_Table_35(tableNumber);
                    break;
                }
                case 36: {
                    table = new RTZ32_Configuration_Table_36(tableNumber);
                    break;
                }
                case 37: {
                    table = new RTZ32_Configuration_Table_37(tableNumber);
                    break;
                }
                case 38:
                case 39:
                case 40: {
                    table = new RTZ32_Configuration_Table_38_40(tableNumber);
                    break;
                }
                case 42: {
                    table = new RTZ32_Configuration_Table_42(tableNumber);
                    break;
                }
                case 43: {
                    table = new RTZ32_Configuration_Table_43(tableNumber);
                    break;
                }
                case 44: {
                    table = new RTZ32_Configuration_Table_44(tableNumber);
                    break;
                }
                case 45: {
                    table = new RTZ32_Configuration_Table_45(tableNumber);
                    break;
                }
                case 46: {
                    table = new RTZ32_Configuration_Table_46(tableNumber);
                    break;
                }
                case 50: {
                    table = new RTZ32_Configuration_Table_50(tableNumber);
                    break;
                }
                case 51: {
                    table = new RTZ32_Configuration_Table_51(tableNumber);
                    break;
                }
                case 52: {
                    table = new RTZ32_Configuration_Table_52(tableNumber);
                    break;
                }
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60: {
                    table = new RTZ32_Configuration_Table_53_60(tableNumber);
                    break;
                }
                case 65: {
                    table = new RTZ32_Configuration_Table_65(tableNumber);
                    break;
                }
                case 66: {
                    table = new RTZ32_Configuration_Table_66(tableNumber);
                    break;
                }
                case 67: {
                    table = new RTZ32_Configuration_Table_67(tableNumber);
                    break;
                }
                case 68: {
                    table = new RTZ32_Configuration_Table_68(tableNumber);
                    break;
                }
                case 69: {
                    table = new RTZ32_Configuration_Table_69(tableNumber);
                    break;
                }
                case 70: {
                    table = new RTZ32_Configuration_Table_70(tableNumber);
                    break;
                }
                case 71: {
                    table = new RTZ32_Configuration_Table_71(tableNumber);
                    break;
                }
                case 72: {
                    table = new RTZ32_Configuration_Table_72(tableNumber);
                    break;
                }
                case 73: {
                    table = new RTZ32_Configuration_Table_73(tableNumber);
                    break;
                }
                case 74: {
                    table = new RTZ32_Configuration_Table_74(tableNumber);
                    break;
                }
                case 75: {
                    table = new RTZ32_Configuration_Table_75(tableNumber);
                    break;
                }
                case 78: {
                    table = new RTZ32_Configuration_Table_78(tableNumber);
                    break;
                }
                case 79: {
                    table = new RTZ32_Configuration_Table_79(tableNumber);
                    break;
                }
                case 80: {
                    table = new RTZ32_Configuration_Table_80(tableNumber);
                    break;
                }
                case 81: {
                    table = new RTZ32_Configuration_Table_81(tableNumber);
                    break;
                }
                case 82:
                case 83:
                case 84:
                case 85: {
                    table = new RTZ32_Configuration_Table_82_85(tableNumber);
                    break;
                }
                case 91: {
                    table = new RTZ32_Configuration_Table_91(tableNumber);
                    break;
                }
                case 92: {
                    table = new RTZ32_Configuration_Table_92(tableNumber);
                    break;
                }
                case 93: {
                    table = new RTZ32_Configuration_Table_93(tableNumber);
                    break;
                }
                case 94: {
                    table = new RTZ32_Configuration_Table_94(tableNumber);
                    break;
                }
                case 95: {
                    table = new RTZ32_Configuration_Table_95(tableNumber);
                    break;
                }
                default: {
                    table = new RTZ32_Configuration_Table(tableNumber);
                    break;
                }
            }

            // Table number (it is data[0])
            table.number = tableNumber;

            // The rest of the table data is the table itself.
            tabledata = new byte[data.length-1];
            // Example payload 05 0A 0B gives table 5 with tabledata 0A 0B. A payload that holds
            // only the number gives an empty tabledata array.
            System.arraycopy(data, 1, tabledata, 0, data.length-1);

            // Deserializes the table according to the concrete table class.
            table.deserialize(configuration, tabledata);

            // The reception time of the table is recorded in the status.
            status.tables.put(tableNumber, new RTZ32_Status_Table(tableNumber, System.currentTimeMillis()));

        } finally {
            // This runs on success and failure alike. A table that throws in deserialize skips the
            // reception record but still frees the table request.
            releaseWrite(talker.mutex_PET_TABLA);
        }
    }

    /**
     * Process the answer to the order "CMD_CONTADORES".
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_CONTADORES(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp;
        RTZ32_Realtime realtime;

        // One timestamp marks the counters update. Creating the counters object lazily keeps the
        // same instance across responses.
        timestamp = System.currentTimeMillis();
        try {
            realtime = getRealtime(rtz32);

            // Counters.
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }
            realtime.counters.lastTimestampUpdate = timestamp;
            // Each counter is two 7-bit bytes, high byte first. Example bytes 01 05 03 7F give
            // cycle = 256 + 5 = 261 and cycleReal = 3·256 + 127 = 895. At least four bytes are
            // needed, or an index error is thrown and the mutex is still released.
            realtime.counters.cycle = ((data[0] & 0xFF) << 8) + data[1];
            realtime.counters.cycleReal = ((data[2] & 0xFF) << 8) + data[3];

        } finally {
            releaseWrite(talker.mutex_PET_CONTADORES);
        }
    }

    /**
     * Process the answer to the comman "CMD_GRUPOS".
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    public void RES_GRUPOS(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp;
        RTZ32_Realtime realtime;
        int color;
        RTZ32_Realtime_Impulse_Groups impulse;

        timestamp = System.currentTimeMillis();
        try {
            realtime = getRealtime(rtz32);
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }
            if (realtime.groups == null) {
                realtime.groups = new RTZ32_Realtime_Groups();
            }
            // The variable "impulse" is created and initialized and then added to the list of this type of impulse.
            // Some of the data making up the impulse goes directly to the fields of the
            // "RTZ32_Realtime" class.
            impulse = new RTZ32_Realtime_Impulse_Groups();
            // The impulse time is rounded down to the whole second, so 1234567 ms becomes 1234000.
            // groups.lastTimestampUpdate below keeps the exact millisecond.
            impulse.timestamp = Math.floorDiv(timestamp, 1000L) * 1000L;

            if (data.length == 1) {
                // The global color of the groups is indicated without details.
                color = 255;
                // Only 31, 47, 63 and 79 are passed through unchanged. Any other single byte is
                // stored as 255 for every group and for the impulse.
                switch (data[0]) {
                    case 31:
                        color = 31;
                        break;
                    case 47:
                        color = 47;
                        break;
                    case 63:
                        color = 63;
                        break;
                    case 79:
                        color = 79;
                        break;
                }

                // Same color for all groups
                for (int i = 0; i < RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++) {
                    realtime.groups.colors[i] = color;
                    impulse.colors[i] = color;
                }
            } else {
                // The color of each group is known individually.
                for (int i = 0; i<RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; i++) {
                    // This branch reads the first MAXIMUM_NUMBER_GROUPS bytes, one per group. A
                    // payload longer than one byte but shorter than that fails with an index
                    // error. Because the bytes are 7-bit, stored colours range from 0 to 127.
                    realtime.groups.colors[i] = data[i];
                    impulse.colors[i] = data[i];
                }
                // With three more bytes the counters are also present.
                if (data.length == RTZ32_Constants.MAXIMUM_NUMBER_GROUPS + 3) {
                    // Counters.
                    if (realtime.counters == null) {
                        realtime.counters = new RTZ32_Realtime_Counters();
                    }
                    realtime.counters.lastTimestampUpdate = timestamp;
                    // The low seven bits of each counter come from bytes 32 and 33, and bits 6 and
                    // 5 of byte 34 add 128 to cycle and cycleReal. Example: byte 32 = 0x10 and
                    // byte 34 = 0x40 give cycle 128 + 16 = 144, so each counter ranges from 0 to
                    // 255.
                    realtime.counters.cycle = ((data[34] >> 6) & 0x01) * 128 + (data[32] & 0x7F);
                    realtime.counters.cycleReal = ((data[34] >> 5) & 0x01) * 128 + (data[33] & 0x7F);

                    // The counters pass from the status to the impulse.
                    impulse.cycle = realtime.counters.cycle;
                    impulse.cycleReal = realtime.counters.cycleReal;
                }
            }

            // The impulse is added even when no counters came with the response. In that case its
            // cycle fields keep their initial values.
            realtime.addImpulse(impulse);
            realtime.groups.lastTimestampUpdate = timestamp;

        } finally {
            releaseWrite(talker.mutex_PET_GRUPO);
        }
    }

    /**
     * Process the response to the command "CMD_CAMBIO_FASE".
     * <p>
     * Updates the current phase and counters and records the phase change as an impulse.
     *
     * @param rtz32 Communication data structure and controller data.
     * @param data Response received.
     */
    private void RES_CAMBIO_FASE(RTZ32_Controller rtz32, byte[] data) throws Exception {
        long timestamp;
        RTZ32_Realtime realtime;
        RTZ32_Realtime_Impulse_Phase impulse;

        timestamp = System.currentTimeMillis();
        try {
            realtime = getRealtime(rtz32);
            if (realtime.phase == null) {
                realtime.phase = new RTZ32_Realtime_Phase();
            }
            if (realtime.counters == null) {
                realtime.counters = new RTZ32_Realtime_Counters();
            }

            // The three low bits give a phase number from 1 to 8. Example data[0] = 0x1A: the low
            // bits 010 give phase 3, bits 3 and 4 set make variable and waitAlgorithm true, and
            // bits 5 and 6 clear make cancellation and correlation false.
            realtime.phase.phaseNumber = (data[0] & 0x07) + 1;
            realtime.phase.variable = ((data[0] >> 3) & 0x01) > 0;
            realtime.phase.waitAlgorithm = ((data[0] >> 4) & 0x01) > 0;
            realtime.phase.cancellation = ((data[0] >> 5) & 0x01) > 0;
            realtime.phase.correlation = ((data[0] >> 6) & 0x01) > 0;
            // Bits 0-1 of byte 1 give phaseType 0..3 and bit 2 gives retractable. Bits 5 and 6 of
            // the same byte serve the counters below.
            realtime.phase.phaseType = data[1] & 0x03;
            realtime.phase.retractable = ((data[1] >> 2) & 0x01) > 0;
            realtime.phase.lastTimestampUpdate = timestamp;

            realtime.counters.lastTimestampUpdate = timestamp;
            // Each counter takes seven bits from its own byte, plus 128 from a flag in byte 1.
            // Example byte 1 = 0x20 and byte 3 = 5 give cycleReal 133. Bytes 0 to 3 are read, so a
            // shorter payload throws, and the mutex is still released.
            realtime.counters.cycleReal = ((data[1] >> 5) & 0x01) * 128 + (data[3] & 0x7F);
            realtime.counters.cycle = ((data[1] >> 6) & 0x01) * 128 + (data[2] & 0x7F);

            // Phase change.
            impulse = new RTZ32_Realtime_Impulse_Phase();

            // Rounded down to the whole second in the same way as the group impulses, so both
            // kinds of impulse share one time grid.
            impulse.timestamp = Math.floorDiv(timestamp, 1000L) * 1000L;

            // The impulse copies the values decoded just above, so it must be built after the
            // phase and counter updates. Built earlier, it would record the previous phase.
            impulse.cycle = realtime.counters.cycle;
            impulse.cycleReal = realtime.counters.cycleReal;
            impulse.phaseNumber = realtime.phase.phaseNumber;
            impulse.variable = realtime.phase.variable;
            impulse.waitAlgorithm = realtime.phase.waitAlgorithm;
            impulse.cancellation = realtime.phase.cancellation;
            impulse.correlation = realtime.phase.correlation;
            impulse.phaseType = realtime.phase.phaseType;
            impulse.retractable = realtime.phase.retractable;

            realtime.addImpulse(impulse);

        } finally {
            releaseWrite(talker.mutex_PET_CAMBIO_FASE);
        }
    }

    /**
     * Process the response to the command "CMD_ALARMAS".
     *
     * @param rtz32
     * @param data
     */
    private void RES_ALARMAS(RTZ32_Controller rtz32, byte[] data) throws Exception {
        RTZ32_Status status;
        RTZ32_Alarms alarms;
        RTZ32_Configuration configuration;
        long alarm_checksum_table;
        int i;
        long alarm_icompatibility_green;
        long alarm_icompatibility_not_red;
        long alarm_damage_group;
        long alarm_inout_card;
        long alarm_flashing_red_lamp;
        long alarm_blown_green_lamp;
        long alarm_blown_yellow_lamp;
        long alarm_blown_red_lamp;
        long alarm_blown_TW_lamp;
        long timestamp;

        try {
            // One timestamp for the whole response, used for every flag and summary alarm set
            // below.
            timestamp = System.currentTimeMillis();

            status = getStatus(rtz32);
            alarms = getAlarms(rtz32);
            configuration = getConfiguration(rtz32);

            if ((configuration != null) && configuration.isValid()) {
                if (configuration.groups != null) {
                    // One status group for each configured group.
                    if (status.groups.size() != configuration.groups.length) {
                        status.groups.clear();
                        for (RTZ32_Configuration_Group configurationGroup : configuration.groups) {
                            status.groups.add(new RTZ32_Status_Group(configurationGroup.number));
                        }
                    }
                }
            }

            // Trolley groups.
            if (status.trolleys.size() != 4) {
                for (int number=1; number<=4; number++) {
                    status.trolleys.add(new RTZ32_Status_GroupTrolley(number));
                }
            }
            // Cards.
            if (status.cards.size() != 16) {
                for (int number=1; number<=16; number++) {
                    status.cards.add(new RTZ32_Status_Card(number));
                }
            }

            Shared.println(name, "< RES_ALARMAS " + data[0]);
            // Byte 0 selects the alarm kind. Each case reads a fixed number of following bytes, so
            // a shorter payload throws an index error, and the alarms mutex is still released. Any
            // kind without a case changes nothing.
            switch (data[0]) {
                case 1: { // Table checksum
                    // The summary alarm is set to this response's time when any scanned bit is
                    // set, and to 0 otherwise. Unlike the state alarms decoded with getTimestamp,
                    // it does not keep the first onset.
                    alarm_checksum_table = 0;
                    for (i = 1; i < 15; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_checksum_table = timestamp;
                        }
                        // Each of bytes 1 to 14 holds seven flags, numbered bit + 1 + 7·(i-1).
                        // Byte 3 bit 0x04 is entry 3 + 14 = 17, and the whole range covers entries
                        // 1 to 98.
                        status.setInout(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setInout(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setInout(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setInout(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setInout(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setInout(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setInout(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_checksum_table = alarm_checksum_table;
                    break;
                }
                case 2: { // Green incompatibility
                    alarm_icompatibility_green = 0;
                    for (i = 1; i < 9; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_icompatibility_green = timestamp;
                        }
                        // Four flags per byte over bytes 1 to 8, numbered bit + 1 + 4·(i-1). Byte
                        // 2 bit 0x08 is group 4 + 4 = 8, and the range covers groups 1 to 32.
                        status.setIncompatibilityGreen(1 + 4 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setIncompatibilityGreen(2 + 4 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setIncompatibilityGreen(3 + 4 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setIncompatibilityGreen(4 + 4 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                    }
                    alarms.alarm_icompatibility_green = alarm_icompatibility_green;
                    break;
                }
                case 3: { // Not red incompatibility
                    alarm_icompatibility_not_red = 0;
                    for (i = 1; i < 9; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_icompatibility_not_red = timestamp;
                        }
                        // Same four-per-byte numbering as the green case, covering groups 1 to 32
                        // over bytes 1 to 8.
                        status.setIncompatibilityNoRed(1 + 4 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setIncompatibilityNoRed(2 + 4 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setIncompatibilityNoRed(3 + 4 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setIncompatibilityNoRed(4 + 4 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                    }
                    alarms.alarm_icompatibility_not_red = alarm_icompatibility_not_red;
                    break;
                }
                case 4: { // Group damage
                    alarm_damage_group = 0;
                    // Bytes 1 to 32 are scanned with the seven-per-byte numbering, so this kind
                    // needs 33 payload bytes.
                    for (i = 1; i < 33; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_damage_group = timestamp;
                        }
                        status.setInout(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setInout(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setInout(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setInout(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setInout(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setInout(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setInout(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_damage_group = alarm_damage_group;
                    break;
                }
                case 5: { // Inout card
                    alarm_inout_card = 0;
                    for (i = 1; i < 3; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_inout_card = timestamp;
                        }
                        // Bits 1, 3 and 5 indicate damage in green, yellow and red.
                        // This data is stored not only in the alarms structure but also in the status.
                        boolean green = (data[i] & 0x02) > 0;
                        boolean yellow = ((data[i] >> 2) & 0x02) > 0;
                        boolean red = ((data[i] >> 4) & 0x02) > 0;
                        status.setDamageGroup(i, green, yellow, red, timestamp);
                    }
                    alarms.alarm_inout_card = alarm_inout_card;
                    break;
                }
                case 6: {  // Flashing red lamp
                    alarm_flashing_red_lamp = 0;
                    for (i = 1; i < 5; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_flashing_red_lamp = timestamp;
                        }
                        // Bytes 1 to 4 with seven flags each cover lamps 1 to 28. Byte 4 bit 0x40
                        // is lamp 7 + 21 = 28.
                        status.setFlashingRedLamp(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setFlashingRedLamp(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setFlashingRedLamp(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setFlashingRedLamp(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setFlashingRedLamp(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setFlashingRedLamp(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setFlashingRedLamp(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_flashing_red_lamp = alarm_flashing_red_lamp;
                    break;
                }
                case 7: { // Blown green lamp
                    alarm_blown_green_lamp = 0;
                    for (i = 1; i<5; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_blown_green_lamp = timestamp;
                        }
                        // Same seven-per-byte numbering over bytes 1 to 4, giving green lamp
                        // entries 1 to 28.
                        status.setBlownGreen(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setBlownGreen(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setBlownGreen(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setBlownGreen(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setBlownGreen(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setBlownGreen(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setBlownGreen(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_blown_green_lamp = alarm_blown_green_lamp;
                    break;
                }
                case 8: { // Blown yellow lamp
                    alarm_blown_yellow_lamp = 0;
                    for (i = 1; i < 5; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_blown_yellow_lamp = timestamp;
                        }
                        // Yellow lamps use the same numbering, entries 1 to 28.
                        status.setBlownYellow(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setBlownYellow(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setBlownYellow(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setBlownYellow(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setBlownYellow(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setBlownYellow(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setBlownYellow(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_blown_yellow_lamp = alarm_blown_yellow_lamp;
                    break;
                }
                case 9: { // Blown red lamp
                    alarm_blown_red_lamp = 0;
                    for (i = 1; i < 5; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_blown_red_lamp = timestamp;
                        }
                        // Red lamps use the same numbering, entries 1 to 28.
                        status.setBlownRed(1 + 7 * (i - 1), (data[i] & 0x01) > 0, timestamp);
                        status.setBlownRed(2 + 7 * (i - 1), (data[i] & 0x02) > 0, timestamp);
                        status.setBlownRed(3 + 7 * (i - 1), (data[i] & 0x04) > 0, timestamp);
                        status.setBlownRed(4 + 7 * (i - 1), (data[i] & 0x08) > 0, timestamp);
                        status.setBlownRed(5 + 7 * (i - 1), (data[i] & 0x10) > 0, timestamp);
                        status.setBlownRed(6 + 7 * (i - 1), (data[i] & 0x20) > 0, timestamp);
                        status.setBlownRed(7 + 7 * (i - 1), (data[i] & 0x40) > 0, timestamp);
                    }
                    alarms.alarm_blown_red_lamp = alarm_blown_red_lamp;
                    break;
                }
                case 10: { // Blown trolley lamp
                    alarm_blown_TW_lamp = 0;
                    for (i = 1; i < 5; i++) {
                        // If some of the bits sent are active, the alarm is assumed active.
                        if ((data[i] & 0x7F) > 0) {
                            alarm_blown_TW_lamp = timestamp;
                        }
                        // Each of bytes 1 to 4 describes one trolley group by its byte index. Bits
                        // 0-2 go to the group and bits 3-5 to its opposite side, so byte 2 = 0x09
                        // sets the first flag of group 2 and the first flag of its opposite side.
                        status.setBlownTrolley(i, (data[i] & 0x01) > 0, (data[i] & 0x02) > 0, (data[i] & 0x04) > 0, timestamp);
                        status.setBlownTrolleyOpposite(i, (data[i] & 0x08) > 0, (data[i] & 0x10) > 0, (data[i] & 0x20) > 0, timestamp);
                    }
                    alarms.alarm_blown_TW_lamp = alarm_blown_TW_lamp;
                    break;
                }
                case 15: { // Automatic resend: nothing to process.
                    break;
                }
                default:
                    break;
            }
        } finally {
            releaseWrite(talker.mutex_PET_ALARMAS);
        }
    }

    /**
     * Returns 0 if the value is false; otherwise the earliest non-zero of "ant" and "at".
     *
     * @param ant
     * @param at
     * @param value
     * @return
     */
    private long getTimestamp(long ant, long at, boolean value) {
        // Worked values: an inactive bit gives 0. An active bit with ant = 0 and at = 5000 gives
        // 5000. With ant = 1000 and at = 5000 it gives 1000, so the stored onset never moves later
        // while the alarm stays active.
        if (!value) {
            return 0;
        } else {
            if (ant == 0) {
                return at;
            }
            return Math.min(ant, at);
        }
    }

    /**
     * Releases access to the pollers of data structures in asynchronous responses.
     *
     * @param mutex Token to access an asynchronous request structure.
     */
    private void releaseWrite(Mutex mutex) {
        // A null mutex is ignored, and the write lock is released only while it is held. A
        // response that arrives without a pending request, or a second response to one request,
        // therefore never calls releaseWrite on an unlocked mutex.
        if (mutex != null) {
            if (mutex.isWriteLocked()) {
                mutex.releaseWrite();
            }
        }
    }

    /**
     * Unlike getConfiguration, this creates nothing. A missing device status makes the caller fail
     * with NullPointerException inside its try block, and its finally block still releases the
     * mutex.
     */
    private RTZ32_Status getStatus(RTZ32_Controller rtz32) {
        return rtz32.getDeviceStatus().rtz32;
    }

    /**
     * Same rule as getStatus: the alarms structure must already exist.
     */
    private RTZ32_Alarms getAlarms(RTZ32_Controller rtz32) {
        return rtz32.getDeviceAlarms().rtz32;
    }

    private RTZ32_Configuration getConfiguration(RTZ32_Controller rtz32) {
        // A reference to the configuration data is obtained, and if it does not exist, it is created with basic data.
        if (rtz32.getDeviceConfiguration() == null) {
            rtz32.configuration = new RTZ32_ControllerConfiguration();
        }
        if (rtz32.getDeviceConfiguration().rtz32 == null) {
            // Creates an empty configuration, so table deserialisation can fill it even before any
            // configuration was loaded.
            rtz32.getDeviceConfiguration().rtz32 = new RTZ32_Configuration();
        }
        return rtz32.getDeviceConfiguration().rtz32;
    }

    private RTZ32_Realtime getRealtime(RTZ32_Controller rtz32) {
        // Same rule as getStatus: the realtime structure must already exist for every handler that
        // uses it.
        return rtz32.getDeviceRealtime().rtz32;
    }
}
