package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Ejecución de los comandos del controlador RTZ32
 */
public class Controller_RTZ32_Actions {

	/**
	 * Ejecuta cada comando presente en el hilo del llamante
	 * 
	 * @return una acción por comando ejecutado
	 */
	public static DeviceAction[] sendCommands(Controller_RTZ32 controller, InteropParameters parameters, RTZ32_ControllerCommands commands) throws Exception {
		
		String username = parameters.getParameterValue("username");
		String device = controller.getController().getIdentifier();
		List<DeviceAction> lactions = new ArrayList<>();
		
		// lectura de la configuración
		if (commands.configurationRead != null) {
			controller.configurationRead(username, commands.configurationRead.description, commands.configurationRead.update, commands.configurationRead.programsDescriptions);
			lactions.add(new DeviceAction(device, username, "configurationRead"));
		}
		
		// escritura de la configuración
		if (commands.configurationWrite != null) {
			controller.configurationWrite(username, commands.configurationWrite);
			lactions.add(new DeviceAction(device, username, "configurationWrite"));
		}
		
		// publicar cuanto antes el resultado
		controller.forceUpdate();
		
		return lactions.toArray(new DeviceAction[0]);
	}
}
