package art.library.utils.resources;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Resources {

	/**
	 * @return el recurso del classpath copiado a un fichero temporal, o un fichero que no existe
	 */
	public static File getResourceFile(String path) {
		try (InputStream is = Resources.class.getResourceAsStream("/" + path)) {
			if (is != null) {
				File file = File.createTempFile("resource", new File(path).getName());
				file.deleteOnExit();
				Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return file;
			}
		} catch (Exception ex) {
		}
		return new File(path + ".missing");
	}
}
