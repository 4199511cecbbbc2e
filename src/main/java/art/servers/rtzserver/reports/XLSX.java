package art.servers.rtzserver.reports;

import art.servers.ServerException;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Base of the Excel reports: the language of its labels and the workbook being filled.
 */
public abstract class XLSX {
	public String language;
	public XSSFWorkbook workbook;

	/**
	 * The workbook's bytes in the given format (only xlsx). The workbook is closed either way.
	 */
	public byte[] saveAndClose(String format) throws Exception {
		try {
			if (!"xlsx".equalsIgnoreCase(format)) throw new ServerException("Format not supported: " + format);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			workbook.write(bos);
			return bos.toByteArray();
		} finally {
			workbook.close();
		}
	}
}
