package art.servers.rtzserver;

/**
 * Estado compartido del servidor RTZ
 */
public class Shared extends art.servers.Shared {
}
