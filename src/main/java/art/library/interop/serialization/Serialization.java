/*
 * Turns objects into JSON text and back with one shared mapper that sees public fields only, and
 * makes deep copies by writing an object out and reading it back. The two conversions wrap any
 * failure in the checked SerializationException, while clone reports failures unchecked.
 */
package art.library.interop.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Serialización JSON por campos públicos
 */
public class Serialization {

	/**
	 * Auto-detection is first turned off for every accessor and then turned back on for public
	 * fields only, so getters, setters and private fields are ignored. Unknown JSON properties are
	 * skipped when reading, and an object with no public fields is written as {} instead of
	 * failing.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
		.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
		.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
		.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static String serialize(Object object) throws SerializationException {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception ex) {
			// Every failure, checked or unchecked, is wrapped, so callers deal with a single
			// checked type.
			throw new SerializationException(ex);
		}
	}

	public static <T> T deserialize(String json, Class<T> type) throws SerializationException {
		try {
			return mapper.readValue(json, type);
		} catch (Exception ex) {
			throw new SerializationException(ex);
		}
	}

	/**
	 * Copia profunda a través de JSON, de la misma clase
	 */
	public static Object clone(Object object) {
		try {
			// The copy is read back as the object's runtime class, so a subclass keeps its type.
			// Any failure, including a null argument failing at getClass, comes out as
			// IllegalStateException.
			return mapper.readValue(mapper.writeValueAsBytes(object), object.getClass());
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
