// Stands in for the client program's configuration: the language and the messages of its panels.
package art.client.configuration;

import java.util.List;

public class Configuration {
	public General general;
	public List<String> lmessage;

	public Configuration() {
		general = new General();
	}

	public static class General {
		public String language;
	}
}
