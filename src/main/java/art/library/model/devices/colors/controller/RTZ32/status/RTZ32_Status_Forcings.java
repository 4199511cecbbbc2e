package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Forzados del controlador
 */
public class RTZ32_Status_Forcings {
}
