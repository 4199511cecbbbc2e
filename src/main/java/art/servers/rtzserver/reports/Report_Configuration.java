/*
 * Builds a one-sheet Excel report for one program of a controller's configuration and returns its
 * bytes. generate parses the report's program identifier to pick the program. It writes four label
 * and value rows, then a header and one row per configured group with that group's transitions and
 * the program's green start and end. It ends with the inherited saveAndClose, which writes and
 * closes the workbook. Every label goes through the message lookup for the language given to the
 * constructor.
 */
package art.servers.rtzserver.reports;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.servers.rtzserver.Shared;

import java.text.SimpleDateFormat;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A program's configuration in one sheet built in code: the program's data, then a row per group.
 */
public class Report_Configuration extends XLSX {
	public Report_Configuration(String language) {
		this.language = language;
	}

	public byte[] generate(String format, RTZ32_Report_Information reportInformation) throws Exception {
		// Even the date pattern goes through the message lookup, so each language can supply its
		// own format.
		SimpleDateFormat sdfh = new SimpleDateFormat(Shared.getMessage(this.language, "dd/MM/yyyy HH:mm:ss"));
		RTZ32_Configuration configuration = reportInformation.program.configuration.rtz32;
		RTZ32_Configuration_Program program = configuration.getProgram(Integer.parseInt(reportInformation.program.program));

		// A new workbook is stored in the inherited field on each call, because saveAndClose
		// writes and closes whatever that field holds.
		workbook = new XSSFWorkbook();
		XSSFSheet sheet = workbook.createSheet(Shared.getMessage(this.language, "Program configuration"));
		sheet.createRow(0).createCell(0).setCellValue(Shared.getMessage(this.language, "Program configuration"));
		setRow(sheet, 2, "Program", reportInformation.program.program);
		setRow(sheet, 3, "Description", reportInformation.program.description);
		setRow(sheet, 4, "Date", sdfh.format(reportInformation.program.creation));
		setRow(sheet, 5, "Cycle", program.cycle);

		// Header and one row per group
		String[] header = {"Group", "Type", "Transitions", "Green start", "Green end"};
		XSSFRow row = sheet.createRow(7);
		for (int i = 0; i < header.length; i++) row.createCell(i).setCellValue(Shared.getMessage(this.language, header[i]));
		int index = 8;
		for (RTZ32_Configuration_Group group : configuration.groups) {
			String transitions = "";
			// Transitions are joined with single spaces, so {4, 2, 1} becomes "4 2 1"; a group
			// without transitions gets an empty cell.
			for (int transition : group.transitions) transitions = transitions + (transitions.isEmpty() ? "" : " ") + transition;
			row = sheet.createRow(index++);
			row.createCell(0).setCellValue(group.number);
			row.createCell(1).setCellValue(group.type);
			row.createCell(2).setCellValue(transitions);
			// Group numbers start at 1 while the arrays start at 0: group 1 reads index 0.
			row.createCell(3).setCellValue(program.greenStart[group.number - 1]);
			row.createCell(4).setCellValue(program.greenEnd[group.number - 1]);
		}
		for (int i = 0; i < header.length; i++) sheet.autoSizeColumn(i);

		return saveAndClose(format);
	}

	/**
	 * An Integer becomes a numeric cell; any other value is cast to String, so a value of another
	 * type fails here.
	 */
	private void setRow(XSSFSheet sheet, int index, String label, Object value) {
		XSSFRow row = sheet.createRow(index);
		row.createCell(0).setCellValue(Shared.getMessage(this.language, label));
		if (value instanceof Integer) row.createCell(1).setCellValue((Integer) value);
		else row.createCell(1).setCellValue((String) value);
	}
}
