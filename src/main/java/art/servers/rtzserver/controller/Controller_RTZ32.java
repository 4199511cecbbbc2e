package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerAlarms;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerRealtime;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerStatus;
import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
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
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Reading;
import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime_Writing;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Forcings;
import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status_Pendings;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.common.StringUtils;
import art.library.utils.common.TimeUtils;
import art.library.utils.synchro.Mutex;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker;
import art.servers.rtzserver.controller.RTZ32.RTZ32_Talker_Listener;
import art.servers.rtzserver.reports.Report_CCT_Juzgados;
import art.servers.rtzserver.reports.Report_Configuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controlador RTZ32
 */
public class Controller_RTZ32 extends Controller {
	
	//------------------------------------------------------------------------
	// NOMBRE INTERNO DEL CONTROLADOR
	
	public String name = null;
	
	//------------------------------------------------------------------------
	// CONSTRUCTORES
		
	/**
	 * Constructor completo
	 * 
	 * @param controller controlador asociado a este driver
	 */
	public Controller_RTZ32(RTZ32_Controller controller) {
		
		super(controller);
		
		device_rtz32 = controller;
				
		// establecer el nombre del proceso
		name = Shared.getMessage("Controller") + " " + device_rtz32.getDeviceInformation().name;
		setName(name);
		
		// crear elementos si hacen falta
		if (device_rtz32.status == null ||
	 		device_rtz32.getDeviceStatus().rtz32 == null) {
			device_rtz32.status = new RTZ32_ControllerStatus();
			device_rtz32.getDeviceStatus().rtz32 = new RTZ32_Status();
		}
		if (device_rtz32.alarms == null ||
	 		device_rtz32.getDeviceAlarms().rtz32 == null) {
			device_rtz32.alarms = new RTZ32_ControllerAlarms();
			device_rtz32.getDeviceAlarms().rtz32 = new RTZ32_Alarms();
			
			// forzar una alarma de offline inicial
			device_rtz32.setAlarm("alarm_offline", System.currentTimeMillis());
		}
		if (device_rtz32.realtime == null ||
	 		device_rtz32.getDeviceRealtime().rtz32 == null) {
			device_rtz32.realtime = new RTZ32_ControllerRealtime();
			device_rtz32.getDeviceRealtime().rtz32 = new RTZ32_Realtime();
		}
		// The new configuration object leaves rtz32 null. update() uses that null to start the
		// first table download.
		if (device_rtz32.configuration == null ||
	 		device_rtz32.getDeviceConfiguration().rtz32 == null) {
			device_rtz32.configuration = new RTZ32_ControllerConfiguration();
		}
		// forcings and pendings are checked separately, since a status loaded from the model may
		// lack them even when rtz32 exists.
		if (device_rtz32.getDeviceStatus().rtz32.forcings == null) {
			device_rtz32.getDeviceStatus().rtz32.forcings = new RTZ32_Status_Forcings();
		}
		if (device_rtz32.getDeviceStatus().rtz32.pendings == null) {
			device_rtz32.getDeviceStatus().rtz32.pendings = new RTZ32_Status_Pendings();
		}
		
		// crear el talker
		talker = new RTZ32_Talker(name, device_rtz32, this);
		
		// establecer un listener para recibir eventos del talker
		talker.setListener(new RTZ32_Talker_Listener() {
			
			@Override
			public void connected() {
				// trazas solo para dispositivos con número inferior o igual a 9003
				if (device_rtz32.getDeviceInformation().number <= 9003)
					Shared.println(name, "1.Listener connected");
				// After a connection change, the current talker state is published and the main
				// loop is asked to poll on its next pass, within about a second.
				Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
				
				// forzar que se ejecute un polling antes de acabar
				forceUpdate = true;
				
				if (device_rtz32.getDeviceInformation().number <= 9003)
					Shared.println(name, "2.Listener connected");
			}
			
			@Override
			public void disconnected() {
				// The offline alarm is raised on the talker copy, since that copy is what gets
				// published to the model.
				talker.rtz32.setAlarm("alarm_offline", true);
				Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
				
				// forzar que se ejecute un polling antes de acabar
				forceUpdate = true;
			}
			
			@Override
			public void realtimeUpdate() {
				
				// actualizar el momento de la actualización realtime
				long timestamp = System.currentTimeMillis();
				// Only the realtime timestamp is touched here; no model update is pushed.
				device_rtz32.getDeviceRealtime().lastTimestampUpdate = timestamp;
			}
			
			@Override
			public void statusUpdate() {
				// Publishing is skipped while update() or a table transfer holds the flags. During
				// those, talker.rtz32 is being filled piece by piece, and the holder pushes a
				// single model update when it finishes. The flag test happens before mutexUpdate
				// is taken, so a listener call never waits behind a table transfer.
				if (updatingStatus == false && readingTables == false) {
					if (device_rtz32.getDeviceInformation().number <= 9003)
						Shared.println(name, "1.Listener status update");
					mutexUpdate.lockWrite();
					try {
						if (device_rtz32.getDeviceInformation().number <= 9003)
							Shared.println(name, "2.Listener status update");
						Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
						
						if (device_rtz32.getDeviceInformation().number <= 9003)
							Shared.println(name, "3.Listener status update");
					} finally {
						mutexUpdate.releaseWrite();
					}
					
					if (device_rtz32.getDeviceInformation().number <= 9003)
						Shared.println(name, "4.Listener status update");
				}
			}
	
			public void configurationUpdate() {
				if (device_rtz32.getDeviceInformation().number <= 9003)
					Shared.println(name, "1.Listener configuration update");
				// Same rule as statusUpdate: no model push while updatingStatus or readingTables
				// is set. Only the outer traces run in that case.
				if (updatingStatus == false && readingTables == false) {
					mutexUpdate.lockWrite();
					try {
						if (device_rtz32.getDeviceInformation().number <= 9003)
							Shared.println(name, "2.Listener configuration update");
						Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
						
						if (device_rtz32.getDeviceInformation().number <= 9003)
							Shared.println(name, "3.Listener configuration update");
					} finally {
						mutexUpdate.releaseWrite();
					}
				}
				if (device_rtz32.getDeviceInformation().number <= 9003)
					Shared.println(name, "4.Listener configuration update");
			}
		});
	}
	
	//------------------------------------------------------------------------
	// MÉTODOS GENERALES
	
	/**
	 * @return devuelve el controller
	 */
	public RTZ32_Controller getController() {
		return device_rtz32;
	}
	
	/**
	 * Método de ejecución del hilo
	 */
	@Override
	public void run() {
		
		// sacar un mensaje por consola de que estamos en marcha
		Shared.traceInformation(name, "Starting");
		
		// tarea periodica, parada al acabar el hilo
		Timer timer = null;
		try {
			
			// actualizar cosas intermitentemente
			if (Shared.isServerEnabled()) {
				update();
			}
	
			// calcular el tiempo hasta que sea momento de hacer el primer polling
			long delay = 0;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// polling is in seconds. The first timer run is placed one polling period after the
			// value TimeUtils.thisperiod returns. A negative delay or a polling of 0 makes Timer
			// throw IllegalArgumentException, which the outer catch turns into the end of the
			// thread.
			long ts = TimeUtils.thisperiod(device_rtz32.getDeviceInformation().polling) + (device_rtz32.getDeviceInformation().polling) * 1000L;
			delay = ts - calendar.getTimeInMillis();
			
			// tarea periodica para consultar el estado del controlador
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				
				public void run() {
									
					try {
						
						if (talker.isConnected()) {
							
							// preguntar por los datos del controlador
							talker.writer.CTRL_DET();
							
						} else {
							
							// añadir un dato de ETD vacío para que esté marcado el paso del tiempo
							EtdStatus etdStatus = createEtdStatus();
							addEtdStatus(etdStatus);
						}
						
					} catch (Exception ex) {
						
					}
				}
				
			}, delay, device_rtz32.getDeviceInformation().polling * 1000);
			
			// bucle principal
			long timestamp1 = System.currentTimeMillis();
			while (!isInterrupted() && !exit) {
		    	
				// comprobar si es momento de la siguiente recogida de datos
				long timestamp2 = timestamp1 + device_rtz32.getDeviceInformation().polling * 1000;
				// The next poll time advances by exactly one period from the previous target, not
				// from now. After a long stall, missed polls run one per loop pass until the
				// target catches up. A forced poll also moves the next scheduled poll one period
				// further.
				if (System.currentTimeMillis() > timestamp2 || forceUpdate) {

					// consultar el estado del controlador
					try {
						forceUpdate = false;
						// actualizar cosas de manera periódica
						if (Shared.isServerEnabled()) {
							update();
						}
					} catch (Exception ex) {
					}

					// establecer el nuevo momento para ejecutar el polling
					timestamp1 += device_rtz32.getDeviceInformation().polling * 1000;
				}
				
				// descansar un poco
				sleep(1000);
				
				// comprobar si se ha borrado el dispositivo
				if (Shared.model.existsDevice(device_rtz32.getIdentifier()) == false) {
					Shared.println(name, Shared.getMessage("Device no longer exists"));
					Shared.traceInformation(name, "Device no longer exists");
					// The loop ends once the device is gone from the model.
					exit = true;
				}
			}
		} catch (Exception ex) {
		}
		if (timer != null) {
			timer.cancel();
		}
		
		// sacar un mensaje por consola de que estamos acabando
		Shared.traceInformation(name, "Finishing");
	}
	
	//------------------------------------------------------------------------
	// MÉTODOS DE EXPORTACIÓN DE DESCRIPCIONES
	
	/**
	 * Generar el informe de configuración en el formato indicado.
	 * 
	 * @throws ServerException .
	 * @return el informe generado
	 */
	public byte[] printConfiguration(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {

		byte[] data = null ;

		try {

			Report_Configuration report = new Report_Configuration(language);
			data = report.generate(format, reportInformation);

		} catch (ServerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ServerException(ex);
		}

		return data;
	}
	
	/**
	 * Generar el informe CCT del controlador en el formato indicado.
	 * 
	 * @throws ServerException .
	 * @return el informe generado
	 */
	public byte[] printCCT(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {

		byte[] data = null ;

		try {

			Report_CCT_Juzgados report = new Report_CCT_Juzgados(language);
			data = report.generateCCT(format,reportInformation,device_rtz32);
			
		} catch (ServerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ServerException(ex);
		}

		return data;
	}

	/**
	 * Generar el informe de juzgados del controlador en el formato indicado.
	 * 
	 * @throws ServerException .
	 * @return el informe generado
	 */
	public byte[] printJuzgados(RTZ32_Report_Information reportInformation, String format, String language) throws ServerException {

		byte[] data = null ;

		try {

			Report_CCT_Juzgados report = new Report_CCT_Juzgados(language);
			data = report.generateJuzgados(format,reportInformation,device_rtz32);
			
		} catch (ServerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ServerException(ex);
		}

		return data;
	}

	//------------------------------------------------------------------------
	// MÉTODOS DE COMANDOS
	
	/**
	 * Método para el envío de comandos al controlador
	 * 
	 * @param parameters los parámetros de entrada de la llamada
	 * @return las acciones a realizar a partir de esos comandos
	 * @exception ServerException .
	 * @throws SerializationException .
	 */
	@Override
	public DeviceAction[] sendCommands(InteropParameters parameters) throws ServerException, SerializationException, Exception {
		
		// cargar el objeto serializado
		RTZ32_ControllerCommands commands = (RTZ32_ControllerCommands) parameters.getBodyContentValue(RTZ32_ControllerCommands.class);

		// Command handling is delegated to Controller_RTZ32_Actions, which receives this
		// controller along with the decoded commands.
		return Controller_RTZ32_Actions.sendCommands(this, parameters, commands);
	}
	
	//------------------------------------------------------------------------
	// MÉTODOS PARA LA CACHÉ DE DATOS DE TRÁFICO DE LAS MEDIDAS
	
	/**
	 * Añadir un nuevo dato de tráfico a la caché interna.
	 * 
	 * @param etdStatus dato de medida de tráfico.
	 */
	public synchronized void addEtdStatus(EtdStatus etdStatus) {
		
		ltrafficData.add(etdStatus);
		
		// The oldest entry is dropped once the list reaches 1440. After each add the cache holds
		// at most 1439 entries.
		if (ltrafficData.size() >= 1440) {
			ltrafficData.remove(0);
		}
	}

	/**
	 * Recuperar los datos de tráfico desde un timestamp incluido.
	 * 
	 * @param timestamp momento desde el que recoger datos de tráfico
	 * @return datos de tráfico entre ese momento y el momento actual
	 */
	public synchronized List<EtdStatus> getTrafficData(long timestamp) {
		
		// crear una lista para dejar el resultado
		List<EtdStatus> lresult = new ArrayList<>();
		
		// recorrer la memoria interna y pasar los datos posteriores al momento indicado
		try {
			// The timestamp bound is inclusive.
			for (EtdStatus etdStatus : ltrafficData) {
				if (etdStatus.measurementTimestamp >= timestamp) {
					lresult.add(etdStatus);
				}
			}
		} catch (Exception ex) {
			// ha habido alguna excepción
		}
		
		// devolver el resultado
		return lresult;
	}
	
	/**
	 * Crear un nuevo estado de tráfico vacío.
	 * 
	 * @return objeto de estado de tráfico vacío.
	 */
	public EtdStatus createEtdStatus() {
		EtdStatus etdStatus = new EtdStatus();
		// The placeholder covers one polling period. It has status 7, no lanes and an empty total.
		etdStatus.period = device_rtz32.getDeviceInformation().polling;
		etdStatus.measurementTimestamp = TimeUtils.thisperiod(device_rtz32.getDeviceInformation().polling);
		etdStatus.status = 7;
		etdStatus.llane = new ArrayList<>();
		etdStatus.total = new EtdStatusLane();
		return etdStatus;
	}
	
	//------------------------------------------------------------------------
	// OBJETOS INTERNOS
	
	// controlador asociado a este driver
	protected RTZ32_Controller device_rtz32 = null;
	
	// caché de datos de tráfico
	private List<EtdStatus> ltrafficData = new ArrayList<>();

	//------------------------------------------------------------------------
	// OBJETOS INTERNOS
	
	// objeto de comunicación con el controlador
	protected RTZ32_Talker talker = null;
	
	// sincronización
	protected Mutex mutexUpdate = new Mutex();
	
	//------------------------------------------------------------------------
	// FLAGS

	// flag para forzar polling inmediato
	private boolean forceUpdate = false;
	
	// controlan que estamos actualizando variables
	private boolean updatingStatus = false;
	
	// controla que estamos leyendo tablas
	private boolean readingTables = false;
	
	//------------------------------------------------------------------------
	// OBJETOS PARA MANTENER ESTADOS EN EL ENVÍO DE COMANDOS

	// objetos realtime
	protected Boolean realtime_junction = null;
	protected Boolean realtime_groups = null;
	protected Boolean realtime_phases = null;
	
	//------------------------------------------------------------------------
	// MÉTODOS INTERNOS GENERALES
	
	/**
	 * Metodo para lanzar manualmente el polling del proceso.
	 */
	public void forceUpdate() {
		forceUpdate = true;
	}
	
	/**
	 * Método para actualizar periódicamente datos del controlador.
	 */
	protected void update() throws Exception {
		
		// obtener el objeto controlador
		RTZ32_Controller rtz32 = getController();
		
		try {
		
			// ejecutar la lectura de tablas si no las tenemos
			if (talker.isConnected()) {
				// A null rtz32 configuration is the trigger for a full table download. The
				// constructor leaves it null on a new configuration object, so the first connected
				// poll reads all tables. The read is retried on every cycle while it stays null.
				if (rtz32.getDeviceConfiguration().rtz32 == null) {
					
					// ejecutar la lectura de las tablas de configuración
					configurationRead(Shared.getApplicationName(), Shared.getMessage("System initialization"), true, new ArrayList<String>());
				}
			}
			
		} catch (Exception ex) {
		}
		
		// bloquear el mutex
		mutexUpdate.lockWrite();
		
		// activar el flag de que estamos actualizando variables
		updatingStatus = true;
		try {
			if (talker.isConnected()) {
				
				// recoger el estado y datos físicos del controlador
				talker.writer.PET_ESTADO();
				
				// recoger las alarmas
				talker.writer.PET_ALARMAS(1);
				talker.writer.PET_ALARMAS(2);
				talker.writer.PET_ALARMAS(3);
				talker.writer.PET_ALARMAS(4);
				talker.writer.PET_ALARMAS(5);
				talker.writer.PET_ALARMAS(6);
				talker.writer.PET_ALARMAS(7);
				talker.writer.PET_ALARMAS(8);
				talker.writer.PET_ALARMAS(9);
				talker.writer.PET_ALARMAS(10);
				talker.writer.PET_ALARMAS(15);
				
				// pedir el plan de desfase activo
				talker.writer.PET_PLAN_DESFASE();
				
				// pedir la fecha y hora del equipo
				talker.writer.PET_FH();
				
				// pedir la versión del programa del equipo
				talker.writer.PET_VERSION();
				
				// comprobar si hay pendientes para ejecutar
				RTZ32_Status_Pendings pendings = talker.rtz32.getDeviceStatus().rtz32.pendings;
				// Pending items are applied in both branches, so they progress even while the
				// controller is offline. They are applied before the model update so that update
				// carries their result.
				if (pendings != null && pendings.hasPendings()) {
					pendings.update(talker.rtz32.getDeviceStatus().rtz32);
				}
				
				// actualizar los datos de esta toma de datos en el controlador asociado a este driver
				Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
				
			} else {
				
				// comprobar si hay pendientes para ejecutar
				RTZ32_Status_Pendings pendings = talker.rtz32.getDeviceStatus().rtz32.pendings;
				if (pendings != null && pendings.hasPendings()) {
					pendings.update(talker.rtz32.getDeviceStatus().rtz32);
				}
				
				// actualizar los datos en el controlador asociado a este driver
				Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));				
			}
			
		} catch (Exception ex) {
			
		} finally {
			
			// desactivar el flag de que estamos actualizando variables
			updatingStatus = false;
			
			// soltar el mutex
			mutexUpdate.releaseWrite();
		}		
	}

	/**
	 * Método para ajustar la configuración interna.
	 * 
	 * @param program programa con tipos de grupo a actualizar en el programa.
	 * @param program0 programa 0 editado que establece transiciones para todos los programas.
	 */
	public void adjustConfiguration(RTZ32_Information_Program program, RTZ32_Information_Program program0) throws ServerException {
		
		try {
			
			// preparar los grupos con los mismos tipos que el programa de entrada
			for (RTZ32_Configuration_Group group: program.configuration.rtz32.groups) {
				// Group types are copied from the input program into program0 by group number, and
				// program0 is then stored. A failure reaches the caller.
				program0.configuration.rtz32.getGroup(group.number).setType(group.type);
			}
			
			// almacenar este programa en la base de datos
			Controller_RTZ32_Database.addProgram(program0);
			
		} catch (Exception ex) {
			throw new ServerException(ex);
		}
	}

	/**
	 * Método para ajustar la configuración de todos los programas.
	 * 
	 * @param program0 programa 0 que establece transiciones al resto de programas.
	 */
	public void adjustConfigurationPrograms(RTZ32_Information_Program program0) throws ServerException {
		
		try {
			
			// recorrer los programas y ajustar transiciones
			for (int i = 1; i <= RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS; i++) {
				try {
					
					// obtener el programa actual
					RTZ32_Information_Program programI = Controller_RTZ32_Database.getProgram(device_rtz32.getIdentifier(), "" + i);

					// copiar en los grupos las transiciones del programa 0
					programI.configuration.rtz32.getProgram(i);
					program0.configuration.rtz32.getProgram(i);
					for (int j = 1; j <= RTZ32_Constants.MAXIMUM_NUMBER_GROUPS; j++) {
						try {
							// Group j is at index j - 1. A failure on one group only skips that
							// group, and a failure on a whole program only skips that program.
							programI.configuration.rtz32.groups[j - 1].transitions = program0.configuration.rtz32.groups[j - 1].transitions;
						} catch (Exception ex) {
							
						}
					}

					// actualizar este programa modificado en la base de datos
					Controller_RTZ32_Database.addProgram(programI);
					
				} catch (Exception ex) {
					
				}
			}
			
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Leer las tablas de configuración.
	 * 
	 * @param username usuario que ha lanzado la lectura de tablas.
	 * @param description descripción a asociar al hacer la lectura de tablas.
	 * @param update indica si se debe guardar en base de datos y actualizar datos de configuración al final.
	 * @param programsDescriptions descripciones asignadas a los programas al leerlos.
	 * @throws ServerException .
	 */
	public void configurationRead(String username, String description, boolean update, List<String> programsDescriptions) throws ServerException {
		
		// no permitir la llamada si se están leyendo tablas ahora
		if (device_rtz32.getDeviceRealtime().rtz32.reading != null &&
			device_rtz32.getDeviceRealtime().rtz32.reading.status == 1) {
			throw new ServerException(Shared.getMessage("Already reading tables"));
		}
		
		// no permitir la llamada si se están escribiendo tablas ahora
		if (device_rtz32.getDeviceRealtime().rtz32.writing != null &&
			device_rtz32.getDeviceRealtime().rtz32.writing.status == 1) {
			throw new ServerException(Shared.getMessage("Controller is writing tables"));
		}
		
		// crear el objeto para indicar que se están leyendo tablas
		if (device_rtz32.getDeviceRealtime().rtz32.reading == null) {
			device_rtz32.getDeviceRealtime().rtz32.reading = new RTZ32_Realtime_Reading();
		}
		device_rtz32.getDeviceRealtime().rtz32.reading.status = 1;
		device_rtz32.getDeviceRealtime().rtz32.reading.timestamp = System.currentTimeMillis();
		device_rtz32.getDeviceRealtime().rtz32.reading.progress = 0;
		device_rtz32.getDeviceRealtime().rtz32.reading.table = 0;
		device_rtz32.getDeviceRealtime().rtz32.reading.configuration = null;
		
		// actualizar el momento de la actualización realtime
		device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
		
		// bloquear el mutex indicando que estamos leyendo las tablas
		long millis = System.currentTimeMillis();
		// The lock waits at most 45000 ms. Elapsed time is what decides the timeout here. On
		// timeout the method returns without throwing, reading.status is left at 3, and
		// readingTables is never set, so callers must check the status to see the failure.
		mutexUpdate.lockWrite(45000L);
		if (System.currentTimeMillis() - millis >= 45000L) {
			Shared.println(name, "LOCK READ TIMEOUT");
			
			device_rtz32.getDeviceRealtime().rtz32.reading.status = 3;
			
			// liberar mutex que hemos bloqueado
			mutexUpdate.releaseWrite();
			
			// salir del método
			return;
		}
		
		try {
			
			// activar el flag de que estamos leyendo tablas
			readingTables = true;
			
			// leer todas las tablas que soporte posibles
			for (int i = 1; i <= 7; i++) {
				PET_TABLA(i);
			}
			for (int i = 11; i <= 28; i++) {
				PET_TABLA(i);
			}
			for (int i = 31; i <= 40; i++) {
				PET_TABLA(i);
			}
			for (int i = 42; i <= 46; i++) {
				PET_TABLA(i);
			}
			for (int i = 50; i <= 60; i++) {
				PET_TABLA(i);
			}
			for (int i = 65; i <= 75; i++) {
				PET_TABLA(i);
			}
			for (int i = 78; i <= 85; i++) {
				PET_TABLA(i);
			}
			for (int i = 91; i <= 95; i++) {
				PET_TABLA(i);
			}
			
			// a partir de aquí debe estar correcto el objeto de configuración
			talker.rtz32.getDeviceConfiguration().rtz32.valid = true;
			Shared.println(name, Shared.getMessage("Tables downloaded") + "!!!!!!!!!!!!!!!!!!");
			
			// generar el timestamp de la recogida de tablas
			long recordingTimestamp = System.currentTimeMillis();
			
			// guardar esta descarga de configuración
			if (update) {
				
				// establecer la descripción y el momento de la descarga
				talker.rtz32.getDeviceConfiguration().rtz32.description = description;
				talker.rtz32.getDeviceConfiguration().rtz32.recordingTimestamp = recordingTimestamp;
				// Descriptions are matched by index: programsDescriptions.get(i) goes to
				// programs[i], which is program i + 1. A shorter list or a null entry falls back
				// to the general description. Example: ["A", null] gives program 1 "A" and every
				// other program the general description. Null programs are left alone.
				for (int i = 0; i < talker.rtz32.getDeviceConfiguration().rtz32.programs.length; i++) {
					if (talker.rtz32.getDeviceConfiguration().rtz32.programs[i] != null) {
						if (programsDescriptions.size() > i && programsDescriptions.get(i) != null) {
							talker.rtz32.getDeviceConfiguration().rtz32.programs[i].description = programsDescriptions.get(i);
						} else {
							talker.rtz32.getDeviceConfiguration().rtz32.programs[i].description = description;
						}
						talker.rtz32.getDeviceConfiguration().rtz32.programs[i].recordingTimestamp = recordingTimestamp;
					}
				}
				
				// guardar en el controlador esta información
				Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));
			
				// generar un nuevo objeto del tipo RTZ32_Persistent_Configuration con la nueva configuración
				RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
				configuration.device = device_rtz32.getIdentifier();
				configuration.datetime = new Date();
				configuration.username = username;
				configuration.action = Shared.getMessage("Tables downloading");
				configuration.operation = Shared.getMessage("All");
				configuration.distribution = Shared.getMessage("All");
				configuration.description = description;
				configuration.configuration = talker.rtz32.getDeviceConfiguration(); 
				
				// guardar este registro en la base de datos
				Controller_RTZ32_Database.addConfiguration(configuration);
								
			} else {
				
				// actualizar con los datos descargados los datos realtime
				device_rtz32.getDeviceRealtime().rtz32.reading.configuration = talker.rtz32.getDeviceConfiguration().rtz32;
				
				// actualizar el controlador del talker para futuros envíos de comandos
				talker.rtz32 = (RTZ32_Controller) Serialization.clone(device_rtz32);
				talker.rtz32.realtime = device_rtz32.realtime;
			}
						
			// indicar que hemos terminado la recogida de tablas
			device_rtz32.getDeviceRealtime().rtz32.reading.status = 2;
			device_rtz32.getDeviceRealtime().rtz32.reading.table = 0;
						
		} catch (Exception ex) {
			
			device_rtz32.getDeviceRealtime().rtz32.reading.status = 3;
			device_rtz32.getDeviceRealtime().rtz32.reading.configuration = null;
			
			// Any failure while reading tables ends with status 3 and no partial configuration in
			// realtime. Only the exception message is passed on to the caller.
			throw new ServerException(ex.getMessage());
			
		} finally {
			
			// actualizar el momento de la actualización realtime
			device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());

			// indicar que no estamos leyendo tablas del controlador
			readingTables = false;

			// liberar el mutex indicando que hemos terminado de leer las tablas
			mutexUpdate.releaseWrite();
		}
	}
	
	/**
	 * Método para ejecutar el polling de una tabla ejecutando además llamadas para actualizar timestamp
	 * y avanzar progreso de la lectura.
	 * 
	 * @param number número de tabla que se desea leer.
	 * @throws Exception .
	 */
	private void PET_TABLA(int number) throws Exception {
		
		// indicar la tabla actual que estamos leyendo
		device_rtz32.getDeviceRealtime().rtz32.reading.table = number;
		
		// tomar el tiempo inicial
		long timestamp1 = System.currentTimeMillis();
		
		// enviar la orden de recoger la tabla
		talker.writer.PET_TABLA(number);
		
		// tomar el tiempo final
		long timestamp2 = System.currentTimeMillis();
		
		// comprobar si la ejecución es lenta, lo que podría indicar un timeout
		if (timestamp2 - timestamp1 > talker.rtz32.getDeviceInformation().connection.readTimeout) {
			throw new Exception("Timeout");
		}
		
		// calcular el progreso añadiendo a lo que ya estaba la parte que se leyó
		device_rtz32.getDeviceRealtime().rtz32.reading.progress = device_rtz32.getDeviceRealtime().rtz32.reading.progress + 1.35F;
		
		// actualizar el momento de la actualización realtime
		device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
	}
	
	/**
	 * Método para escribir la configuración en el controlador.
	 * 
	 * @param username usuario que ejecuta el envío de tablas.
	 * @param command comando de envío por protocolo.
	 * @throws ServerException .
	 */
	public void configurationWrite(String username, RTZ32_Commands_Configuration_Write command) throws ServerException {
		
		// no permitir la llamada si se están escribiendo tablas ahora
		if (device_rtz32.getDeviceRealtime().rtz32.writing != null &&
			device_rtz32.getDeviceRealtime().rtz32.writing.status == 1) {
			throw new ServerException("Already writing tables");
		}
		
		// no permitir la llamada si se están leyendo tablas ahora
		if (device_rtz32.getDeviceRealtime().rtz32.reading != null &&
			device_rtz32.getDeviceRealtime().rtz32.reading.status == 1) {
			throw new ServerException("Conntroller is reading tables");
		}
		
		// crear el objeto para indicar que se están enviando tablas
		if (device_rtz32.getDeviceRealtime().rtz32.writing == null) {
			device_rtz32.getDeviceRealtime().rtz32.writing = new RTZ32_Realtime_Writing();
		}
		device_rtz32.getDeviceRealtime().rtz32.writing.timestamp = System.currentTimeMillis();
		device_rtz32.getDeviceRealtime().rtz32.writing.status = 1;
		device_rtz32.getDeviceRealtime().rtz32.writing.progress = 0;
		device_rtz32.getDeviceRealtime().rtz32.writing.table = 0;
		
		// actualizar el momento de la actualización realtime
		device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
		
		// bloquear el mutex indicando que estamos escribiendo las tablas
		long millis = System.currentTimeMillis();
		// The write lock waits at most 45000 ms. On timeout the method returns without throwing
		// and writing.status is left at 3.
		mutexUpdate.lockWrite(45000L);
		if (System.currentTimeMillis() - millis >= 45000L) {
			Shared.println(name, "LOCK WRITE TIMEOUT");
			
			device_rtz32.getDeviceRealtime().rtz32.writing.status = 3;
			
			// liberar mutex que hemos bloqueado
			mutexUpdate.releaseWrite();
			
			// salir del método
			return;
		}
		
		// indicar que estamos escribiendo tablas del controlador
		updatingStatus = true;
		
		try {
			
			Shared.println(name, "############################################# CLONING");
			
			// copiar el controlador para poder hacer el envío de tablas
			talker.rtz32 = (RTZ32_Controller) Serialization.clone(device_rtz32);
			// The talker copy is cloned from the model device but then shares the same realtime
			// object with device_rtz32. Table number, progress, status and tableWrittenCorrect
			// written through either reference are therefore seen through both. Removing this line
			// would split the write state in two.
			talker.rtz32.realtime = device_rtz32.realtime;
			
			Shared.println(name, "############################################# CLONED");
			
			// generar un nuevo objeto del tipo RTZ32_Persistent_Configuration con la nueva configuración
			RTZ32_Persistent_Configuration configuration = new RTZ32_Persistent_Configuration();
			configuration.device = device_rtz32.getIdentifier();
			configuration.datetime = new Date();
			configuration.username = username;
			configuration.action = "Uploaded tables";
			if (command.operationTables) {
				configuration.operation = "All";
			} else {
				configuration.operation = "None";
			}
			if (command.distributionTables) {
				if (command.programs != null && command.programs.size() != 0) {
					configuration.distribution = command.getProgramsTables();
				} else {
					configuration.distribution = "All";
				}
			} else {
				configuration.distribution = "None";
			}
			
			// poner el modo grabación activado
			SEND_GRABACION(true);
			
			// The array stays empty when no program table is sent. With distribution "None", the
			// program update and work-copy deletion loops below then do nothing.
			int[] programsTables = new int[0];
			
			// grabar todas las tablas que corresponda
			if (command.operationTables) {

				// enviar las tablas de funcionamiento (siempre se envían todas)
				for (int i = 1; i <= 7; i++) {
					SEND_TABLA(i, command.configuration);
				}
				
				if (configuration.distribution.equalsIgnoreCase("All")) {
					
					// enviar todos los programas
					programsTables = new int[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
					for (int i = 11; i <= 28; i++) {
						programsTables[i - 11] = i;
						SEND_TABLA(i, command.configuration);	
					}
					
					// configurar la acción para añadir al log
					configuration.action = "Enviadas tablas de reparto y de funcionamiento";
					
				} else if (configuration.distribution.equalsIgnoreCase("None")) {
					
					// configurar la acción para añadir al log
					configuration.action = "Enviadas tablas de funcionamiento";					
					
				} else {
					
					// configurar la acción para añadir al log
					configuration.action = "Enviadas tablas de repartos (";
					
					// enviar las tablas que correspondan
					programsTables = StringUtils.obtenerTokensInt(configuration.distribution, ",");
					for (int i = 0; i < programsTables.length; i++) {
						SEND_TABLA(programsTables[i], command.configuration);
						
						// añadir el número de programa que acabamos de enviar para el log
						configuration.action += (programsTables[i] - 10) + "";
						if (i < programsTables.length - 1) {
							configuration.action += ",";
						}
					}
					
					// terminar de configurar la acción para añadir al log
					configuration.action += ") y tablas de funcionamiento";
				}
				
				// enviar las tablas auxiliares de funcionamiento
				for (int i = 31; i <= 40; i++) {
					// With operationTables set, every writable auxiliary table is sent: 31-40,
					// 42-46, 50-60, 65-75, 78-85 and 95. Tables 91-94 are read in
					// configurationRead but never written here. With all 18 program tables, 71
					// tables are sent, and 71 × 1.41 = 100.11 progress.
					SEND_TABLA(i, command.configuration);
				}
				for (int i = 42; i <= 46; i++) {
					SEND_TABLA(i, command.configuration);
				}
				for (int i = 50; i <= 60; i++) {
					SEND_TABLA(i, command.configuration);
				}
				for (int i = 65; i <= 75; i++) {
					SEND_TABLA(i, command.configuration);
				}
				for (int i = 78; i <= 85; i++) {
					SEND_TABLA(i, command.configuration);
				}
				SEND_TABLA(95, command.configuration);
				
			} else {
				
				if (configuration.distribution.equalsIgnoreCase("All")) {
					
					// enviar las tablas de funcionamiento y todos los programas
					for (int i = 1; i <= 7; i++) {
						SEND_TABLA(i, command.configuration);
					}
					programsTables = new int[RTZ32_Constants.MAXIMUM_NUMBER_PROGRAMS];
					for (int i = 11; i <= 28; i++) {
						programsTables[i - 11] = i;
						SEND_TABLA(i, command.configuration);					
					}

					// enviar las tablas auxiliares de funcionamiento
					for (int i = 35; i <= 37; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 42; i <= 45; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 72; i <= 73; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 78; i <= 79; i++) {
						SEND_TABLA(i, command.configuration);
					}
					SEND_TABLA(80, command.configuration);
					for (int i = 82; i <= 85; i++) {
						SEND_TABLA(i, command.configuration);
					}
					SEND_TABLA(95, command.configuration);
					
					// configurar la acción para añadir al log
					configuration.action = "Enviadas tablas de todos los repartos";
					
				} else if (configuration.distribution.equalsIgnoreCase("None")) {
					
					// ningún otro envío
					
				} else {
					
					// enviar las tablas de funcionamiento
					for (int i = 1; i <= 7; i++) {
						SEND_TABLA(i, command.configuration);
					}
					
					// configurar la acción para añadir al log
					configuration.action = "Enviadas tablas de repartos (";
					
					// enviar las tablas que correspondan
					programsTables = StringUtils.obtenerTokensInt(configuration.distribution, ",");
					for (int i = 0; i < programsTables.length; i++) {
						SEND_TABLA(programsTables[i], command.configuration);
						
						// añadir el número de programa que acabamos de enviar para el log
						configuration.action += (programsTables[i] - 10) + "";
						if (i < programsTables.length - 1) {
							configuration.action += ",";
						}
					}
					
					// enviar las tablas auxiliares de funcionamiento
					for (int i = 35; i <= 37; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 42; i <= 45; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 72; i <= 73; i++) {
						SEND_TABLA(i, command.configuration);
					}
					for (int i = 78; i <= 79; i++) {
						SEND_TABLA(i, command.configuration);
					}
					SEND_TABLA(80, command.configuration);
					for (int i = 82; i <= 85; i++) {
						SEND_TABLA(i, command.configuration);
					}
					SEND_TABLA(95, command.configuration);
					
					// terminar de configurar la acción para añadir al log
					configuration.action += ")";
				}
			}
			
			// desactivar el modo grabación
			SEND_GRABACION(false);
			
			long recordingTimestamp = System.currentTimeMillis();

			// establecer la descripción de la configuración enviada
			configuration.description = command.description;
			// A missing description is stored as "?".
			if (configuration.description == null) {
				configuration.description = "?";
			}

			// establecer los programas enviados y el momento de la grabación
			for (int i = 0; i < programsTables.length; i++) {
				
				// actualizar el programa asociado a esa tabla con el de la configuración enviada
				int programNumber = programsTables[i] - 10;
				talker.rtz32.getDeviceConfiguration().rtz32.getProgram(programNumber);
				// Program number is table number minus 10, and the array index is one less again.
				// Example: table 13 is program 3, stored at programs[2].
				talker.rtz32.getDeviceConfiguration().rtz32.programs[programNumber - 1] = command.configuration.programs[programNumber - 1];
				talker.rtz32.getDeviceConfiguration().rtz32.programs[programNumber - 1].recordingTimestamp = recordingTimestamp;
			}
			
			// actualizar descripción y momento
			talker.rtz32.getDeviceConfiguration().rtz32.description = configuration.description;
			talker.rtz32.getDeviceConfiguration().rtz32.recordingTimestamp = recordingTimestamp;

			// guardar en el controlador esta configuración
			Shared.model.updateDevice(device_rtz32, (Device) Serialization.clone(talker.rtz32));

			// guardar en la persistencia el nuevo registro con la información subida al controlador
			configuration.configuration = talker.rtz32.getDeviceConfiguration();
			Controller_RTZ32_Database.addConfiguration(configuration);

			// borrar esos programas copia de trabajo de la base de datos
			for (int i = 0; i < programsTables.length; i++) {
				Shared.println(name, "Deleting work copy program: " + (programsTables[i] - 10));
				boolean result = Controller_RTZ32_Database.deleteProgram(device_rtz32.getIdentifier(), "" + (programsTables[i] - 10));
				Shared.println(name, "Deleted work copy program: " + (programsTables[i] - 10) + ", " + result);
			}
			
			// si no hemos entrado por el catch vamos a indicar que hemos terminado de escribir las tablas
			device_rtz32.getDeviceRealtime().rtz32.writing.status = 2;
			device_rtz32.getDeviceRealtime().rtz32.writing.table = 0;
			
		} catch (Exception ex) {

			Shared.printstack(name, ex);
			
			try {
				// poner el modo grabación desactivado
				SEND_GRABACION(false);
			} catch (Exception ex2) {
			}
			
			// indicar que ha ocurrido un error al enviar las tablas
			device_rtz32.getDeviceRealtime().rtz32.writing.status = 3;
			
		} finally {
			
			// actualizar el momento de la actualización realtime
			device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());

			// indicar que no estamos escribiendo tablas del controlador
			updatingStatus = false;

			// liberar el mutex indicando que hemos terminado de escribir las tablas
			mutexUpdate.releaseWrite();
		}
	}
	
	/**
	 * Método para el envío del comando de configuración de grabación.
	 * 
	 * @param value valor de la configuración a asignar.
	 * @throws Exception .
	 */
	private void SEND_GRABACION(boolean value) throws Exception {
		
		// marcar el estado de grabación como desconocido
		device_rtz32.getDeviceRealtime().rtz32.recording = -1;
		
		// tomar el tiempo inicial
		long timestamp1 = System.currentTimeMillis();
		
		// enviar la orden de grabación
		talker.writer.ORD_GRABACION(value);
		
		// tomar el tiempo final
		long timestamp2 = System.currentTimeMillis();
		
		// comprobar si la ejecución es lenta, lo que podría indicar un timeout
		if (timestamp2 - timestamp1 > talker.rtz32.getDeviceInformation().connection.readTimeout) {
			throw new Exception("Timeout");
		}
		
		// actualizar el momento de la actualización realtime
		device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
	}
	
	/**
	 * Método para ejecutar el envío de configuración de una tabla al controlador, ejecutando además llamadas
	 * para actualizar timestamp y avanzar progreso del envío de tablas.
	 * 
	 * @param tableNumber número de tabla que se desea enviar.
	 * @param configuration configuración de donde cargar las tablas a enviar.
	 * @throws Exception .
	 */
	private void SEND_TABLA(int tableNumber, RTZ32_Configuration configuration) throws Exception {
		
		// indicar la tabla actual que estamos enviando
		device_rtz32.getDeviceRealtime().rtz32.writing.table = tableNumber;
		
		// tomar el tiempo inicial
		long timestamp1 = System.currentTimeMillis();
		
		// obtener el objeto de la tabla a enviar
		RTZ32_Configuration_Table table = getTable(tableNumber);
		if (table != null) {
			
			// obtener el vector de bytes a enviar
			byte[] data = table.serialize(configuration);
			
			// enviar la tabla
			talker.writer.ORD_TABLA(table, data);
		}
		
		// tomar el tiempo final
		long timestamp2 = System.currentTimeMillis();
		
		// comprobar si la ejecución es lenta, lo que podría indicar un timeout
		if (timestamp2 - timestamp1 > talker.rtz32.getDeviceInformation().connection.readTimeout) {
			throw new Exception("Timeout");
		}
		
		// si no lo hemos enviado correctamente lanzar la excepción para que se pare el envío
		if (device_rtz32.getDeviceRealtime().rtz32.writing.tableWrittenCorrect == false) {
			throw new Exception("Error writing table");
		}
		
		// indicar el progreso
		device_rtz32.getDeviceRealtime().rtz32.writing.progress = device_rtz32.getDeviceRealtime().rtz32.writing.progress + 1.41F;
		
		// actualizar el momento de la actualización realtime
		device_rtz32.getDeviceRealtime().setLastTimestampUpdate(System.currentTimeMillis());
	}
	
	/**
	 * Obtener el objeto a leer o escribir para su tratamiento como byte[].
	 * 
	 * @param tableNumber número de tabla que se desea cargar.
	 * @return el objeto que hay que leer o escribir.
	 */
	private RTZ32_Configuration_Table getTable(int tableNumber) {
		
		RTZ32_Configuration_Table table = null;
		
		// Ranges are tested before the switch because several table numbers share one class.
		// Numbers without their own class fall back to the base RTZ32_Configuration_Table.
		if (tableNumber >= 11 && tableNumber <= 28) {
			table = new RTZ32_Configuration_Table_11_28(tableNumber);
		} else if (tableNumber >= 38 && tableNumber <= 40) {
			table = new RTZ32_Configuration_Table_38_40(tableNumber);
		} else if (tableNumber >= 53 && tableNumber <= 60) {
			table = new RTZ32_Configuration_Table_53_60(tableNumber);
		} else if (tableNumber >= 82 && tableNumber <= 85) {
			table = new RTZ32_Configuration_Table_82_85(tableNumber);
		} else {
			switch (tableNumber) {
				case 1: table = new RTZ32_Configuration_Table_1(tableNumber);	break;
				case 2: table = new RTZ32_Configuration_Table_2(tableNumber);	break;
				case 3: table = new RTZ32_Configuration_Table_3(tableNumber);	break;
				case 4: table = new RTZ32_Configuration_Table_4(tableNumber);	break;
				case 5: table = new RTZ32_Configuration_Table_5(tableNumber);	break;
				case 6: table = new RTZ32_Configuration_Table_6(tableNumber);	break;
				case 7: table = new RTZ32_Configuration_Table_7(tableNumber);	break;

				case 31: table = new RTZ32_Configuration_Table_31(tableNumber); break;
				case 32: table = new RTZ32_Configuration_Table_32(tableNumber); break;
				case 33: table = new RTZ32_Configuration_Table_33(tableNumber); break;
				case 34: table = new RTZ32_Configuration_Table_34(tableNumber); break;
				case 35: table = new RTZ32_Configuration_Table_35(tableNumber); break;
				case 36: table = new RTZ32_Configuration_Table_36(tableNumber); break;
				case 37: table = new RTZ32_Configuration_Table_37(tableNumber); break;

				case 42: table = new RTZ32_Configuration_Table_42(tableNumber); break;
				case 43: table = new RTZ32_Configuration_Table_43(tableNumber); break;
				case 44: table = new RTZ32_Configuration_Table_44(tableNumber); break;
				case 45: table = new RTZ32_Configuration_Table_45(tableNumber); break;
				case 46: table = new RTZ32_Configuration_Table_46(tableNumber); break;

				case 50: table = new RTZ32_Configuration_Table_50(tableNumber); break;
				case 51: table = new RTZ32_Configuration_Table_51(tableNumber); break;
				case 52: table = new RTZ32_Configuration_Table_52(tableNumber); break;

				case 65: table = new RTZ32_Configuration_Table_65(tableNumber); break;
				case 66: table = new RTZ32_Configuration_Table_66(tableNumber); break;
				case 67: table = new RTZ32_Configuration_Table_67(tableNumber); break;
				case 68: table = new RTZ32_Configuration_Table_68(tableNumber); break;
				case 69: table = new RTZ32_Configuration_Table_69(tableNumber); break;
				case 70: table = new RTZ32_Configuration_Table_70(tableNumber); break;
				case 71: table = new RTZ32_Configuration_Table_71(tableNumber); break;
				case 72: table = new RTZ32_Configuration_Table_72(tableNumber); break;
				case 73: table = new RTZ32_Configuration_Table_73(tableNumber); break;
				case 74: table = new RTZ32_Configuration_Table_74(tableNumber); break;
				case 75: table = new RTZ32_Configuration_Table_75(tableNumber); break;

				case 78: table = new RTZ32_Configuration_Table_78(tableNumber); break;
				case 79: table = new RTZ32_Configuration_Table_79(tableNumber); break;
				case 80: table = new RTZ32_Configuration_Table_80(tableNumber); break;
				case 81: table = new RTZ32_Configuration_Table_81(tableNumber); break;

				case 91: table = new RTZ32_Configuration_Table_91(tableNumber); break;
				case 92: table = new RTZ32_Configuration_Table_92(tableNumber); break;
				case 93: table = new RTZ32_Configuration_Table_93(tableNumber); break;
				case 94: table = new RTZ32_Configuration_Table_94(tableNumber); break;
				case 95: table = new RTZ32_Configuration_Table_95(tableNumber); break;

				default: table = new RTZ32_Configuration_Table(tableNumber); break;
			}
		}
		
		return table;
	}
}
