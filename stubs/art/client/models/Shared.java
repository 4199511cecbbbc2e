// Stands in for the client program's shared state (art.client.models.Shared): only what the reports use.
package art.client.models;

import art.client.configuration.Configuration;

public class Shared {
	public static Configuration configuration;
}
