package art.library.utils.common;

import java.util.StringTokenizer;

public class StringUtils {

	/**
	 * @return los enteros de un texto separado por el delimitador
	 */
	public static int[] obtenerTokensInt(String text, String delimiter) {
		StringTokenizer tokenizer = new StringTokenizer(text, delimiter);
		int[] result = new int[tokenizer.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt(tokenizer.nextToken().trim());
		}
		return result;
	}
}
