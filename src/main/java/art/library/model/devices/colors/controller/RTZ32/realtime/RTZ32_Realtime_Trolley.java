package art.library.model.devices.colors.controller.RTZ32.realtime;

/**
 * Datos de tranvía
 */
public class RTZ32_Realtime_Trolley {
}
