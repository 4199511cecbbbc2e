/*
 * Builds the controller for an RTZ32 device and registers it in the shared controller list,
 * replacing any controller registered under the same identifier.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.servers.Shared;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController {
    @Override
    public ControllerDevice addController(Device device) {
        ControllerDevice controller = null;
        try {
            RTZ32_Controller newController = (RTZ32_Controller) device;

            // Wrapped separately so a failed lookup does not block creating the new controller.
            try {
                Controller contr = (Controller) Shared.getDeviceController(device.getIdentifier());
                if (contr != null) {
                    Shared.lcontroller.remove(contr);
                }
            } catch (Exception ignored) {
            }

            // RTZ and RMZ, in any letter case, both get a Controller_RTZ32. Other types, a failed
            // cast or any exception return null.
            if (newController.getDeviceInformation().type.equalsIgnoreCase("RTZ")) {
                controller = new Controller_RTZ32(newController);
                Shared.lcontroller.add(controller);
                controller.start();
            } else if (newController.getDeviceInformation().type.equalsIgnoreCase("RMZ")) {
                controller = new Controller_RTZ32(newController);
                Shared.lcontroller.add(controller);
                controller.start();
            }

        } catch (Exception ignored) {

        }

        return controller;
    }

    @Override
    public void removeController(ControllerDevice controller) {

    }
}
