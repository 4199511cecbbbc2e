/*
 * Holds one interop request's query parameters and raw body text, returning single parameter
 * values by name and turning the body into an object of a type the caller picks, through the
 * shared JSON serializer.
 */
package art.library.interop;

import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;

import java.util.Map;

/**
 * Una petición del interop: parámetros de la consulta y cuerpo JSON
 */
public class InteropParameters {

	private Map<String, String> parameters;
	private String body;

	public InteropParameters(Map<String, String> parameters, String body) {
		this.parameters = parameters;
		this.body = body;
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	/**
	 * The body is parsed again on every call, and any parse or type failure comes out as
	 * SerializationException.
	 */
	public Object getBodyContentValue(Class<?> type) throws SerializationException {
		return Serialization.deserialize(body, type);
	}
}
