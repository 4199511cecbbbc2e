/*
 * Builds XLSX reports for an RTZ32 controller program and embeds an image of the program's
 * distribution diagram in them. Each generate method locates a template on disk, falling back to a
 * resource, and opens it into the inherited workbook field. It then writes header cells from the
 * device and program and builds the client configuration panels so their diagram components exist.
 * getImage paints those diagrams into a PNG, which is anchored on the first sheet before formulas
 * are recalculated and saveAndClose produces the bytes. Both methods overwrite the static client
 * configuration's language and message list on every call.
 */
package art.servers.rtzserver.reports;

import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration_Programs;
import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration_Programs_Program;
import art.client.GUI.components.devices.window.colors.rtz.configuration.components.Diagram_Distribution_Bars;
import art.client.GUI.components.devices.window.colors.rtz.configuration.components.Diagram_Distribution_Impulses;
import art.client.configuration.Configuration;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.rtzserver.Shared;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JWindow;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Report_CCT_Juzgados extends XLSX {
	/**
	 * Stores the language, which selects the template file and the message lookups.
	 */
	public Report_CCT_Juzgados(String language) throws Exception {
		this.language = language;
	}
	public byte[] generateCCT(String format,RTZ32_Report_Information reportInformation,RTZ32_Controller device) throws ServerException {
		byte[] data=null;
        try {
        	// The pattern is passed through Shared.getMessage as a key for this language, and
        	// whatever comes back is used as the date pattern.
        	SimpleDateFormat sdfh = new SimpleDateFormat(Shared.getMessage(this.language, "dd/MM/yyyy HH:mm:ss"));

			// For example, language "es" resolves to
			// data/<application>/templates/template_CCT.es.xlsx.
			String filename="data/"+Shared.getApplicationName() + "/templates/template_CCT."+this.language+".xlsx";
			File file=new File(filename);
			// If neither the disk file nor the resource exists, the ServerException is rethrown
			// unchanged by the first catch below rather than wrapped.
			if (file.exists()==false) file=Resources.getResourceFile(filename);
			if (file.exists()==false) throw new ServerException("Template not found");

			workbook=new XSSFWorkbook(new FileInputStream(file));
           	XSSFSheet sheet=workbook.getSheetAt(0);

           	// Row and cell indexes are zero-based, so these writes fill B3 to B7; POI returns null
           	// for a row absent from the template, which surfaces as a wrapped ServerException.
           	sheet.getRow(2).getCell(1).setCellValue(device.getDeviceInformation().name);
           	sheet.getRow(3).getCell(1).setCellValue(device.getDeviceInformation().location);
           	sheet.getRow(4).getCell(1).setCellValue(reportInformation.program.program);
           	sheet.getRow(5).getCell(1).setCellValue(reportInformation.program.description);
           	sheet.getRow(6).getCell(1).setCellValue(sdfh.format(reportInformation.program.creation));

		    // Failures while building or embedding the image are only logged, so the report is
		    // still saved, just without a picture.
		    try {
				// The client panels read the static configuration, so its language and messages
				// must be set before the panels are constructed.
				if (art.client.models.Shared.configuration==null) {
					art.client.models.Shared.configuration=new Configuration();
				}
				art.client.models.Shared.configuration.general.language=this.language;
				art.client.models.Shared.configuration.lmessage=reportInformation.messages;

				RTZ32_PanelConfiguration_Programs panelConfiguration_Programs=new RTZ32_PanelConfiguration_Programs(reportInformation.program.configuration);
				// The cast relies on the panel selected after construction being a single-program
				// panel.
				RTZ32_PanelConfiguration_Programs_Program panelConfiguration_Programs_Program=(RTZ32_PanelConfiguration_Programs_Program)panelConfiguration_Programs.panelSelected;

				// The program panel and its distribution are reloaded and then reevaluated before
				// the diagram fields are read.
				panelConfiguration_Programs_Program.reload();
				panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reload();
				panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reevaluate();

				Diagram_Distribution_Bars diagram=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Bars;
				// Setting the size here makes diagram.getWidth() and getHeight() return 1920 and
				// 1080, which become the image size passed to getImage.
				diagram.setSize(new Dimension(1920,1080));

				Diagram_Distribution_Impulses diagram_impulses=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Impulses;
				diagram_impulses.setSize(new Dimension(1920,1080));

				FlatSplitPane splitPane=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.flatSplitPane1;

				diagram.revalidate();

				// The final 1000 is a pause in milliseconds that getImage waits after showing its
				// window and before painting.
				BufferedImage image=getImage(diagram,diagram_impulses,splitPane,diagram.getWidth(),diagram.getHeight(),1000);

	            ByteArrayOutputStream bos=new ByteArrayOutputStream();
        		ImageIO.write(image,"png",bos);
             	byte [] dataImage=bos.toByteArray();
             	bos.close();

             	image.flush();
             	image=null;
             	bos=null;

             	XSSFDrawing drawing=sheet.createDrawingPatriarch();
	            // Adds the picture only if PNG encoding produced any bytes.
	            if (dataImage.length>0) {
		           	// The anchor spans columns 0 to 25 and rows 10 to 90, zero-based, with no cell
		           	// offsets, and moves and resizes with those cells.
		           	XSSFClientAnchor anchor=new XSSFClientAnchor(0,0,0,0,0,10,25,90);
		           	anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
		           	drawing.createPicture(anchor,workbook.addPicture(dataImage,workbook.PICTURE_TYPE_PNG));
	            }
	        } catch (Exception e) {
	        	Shared.printstack("Reports",e);
	        }

           	// Forcing recalculation and evaluating every formula makes cached results match the
           	// values just written.
           	workbook.setForceFormulaRecalculation(true);
           	XSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);

           	data=saveAndClose(format);
		} catch (ServerException e) {
			throw e;
        } catch (Exception e) {
        	throw new ServerException(e);
        }
		return data;
	}
	/**
	 * Follows the same steps as generateCCT, but fills only three header cells, uses no date
	 * format and anchors the image two rows higher.
	 */
	public byte[] generateJuzgados(String format,RTZ32_Report_Information reportInformation,RTZ32_Controller device) throws ServerException {
		byte[] data=null;
        try {
			String filename="data/"+Shared.getApplicationName() + "/templates/template_Juzgados."+this.language+".xlsx";
			File file=new File(filename);
			if (file.exists()==false) file=Resources.getResourceFile(filename);
			if (file.exists()==false) throw new ServerException("Template not found");

			workbook=new XSSFWorkbook(new FileInputStream(file));
           	XSSFSheet sheet=workbook.getSheetAt(0);

           	sheet.getRow(2).getCell(1).setCellValue(device.getDeviceInformation().name);
           	sheet.getRow(3).getCell(1).setCellValue(device.getDeviceInformation().location);
           	sheet.getRow(4).getCell(1).setCellValue(reportInformation.program.program);

			try {
				if (art.client.models.Shared.configuration==null) {
					art.client.models.Shared.configuration=new Configuration();
				}
				art.client.models.Shared.configuration.general.language=this.language;
				art.client.models.Shared.configuration.lmessage=reportInformation.messages;

				RTZ32_PanelConfiguration_Programs panelConfiguration_Programs=new RTZ32_PanelConfiguration_Programs(reportInformation.program.configuration);
				RTZ32_PanelConfiguration_Programs_Program panelConfiguration_Programs_Program=(RTZ32_PanelConfiguration_Programs_Program)panelConfiguration_Programs.panelSelected;

				panelConfiguration_Programs_Program.reload();
				panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reload();
				panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reevaluate();

				Diagram_Distribution_Bars diagram=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Bars;
				diagram.setSize(new Dimension(1920,1080));

				Diagram_Distribution_Impulses diagram_impulses=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Impulses;
				diagram_impulses.setSize(new Dimension(1920,1080));

				FlatSplitPane splitPane=panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.flatSplitPane1;

				diagram.revalidate();

				BufferedImage image=getImage(diagram,diagram_impulses,splitPane,diagram.getWidth(),diagram.getHeight(),1000);

	            ByteArrayOutputStream bos=new ByteArrayOutputStream();
        		ImageIO.write(image,"png",bos);
             	byte [] dataImage=bos.toByteArray();
             	bos.close();

             	image.flush();
             	image=null;
             	bos=null;

             	XSSFDrawing drawing=sheet.createDrawingPatriarch();
	            if (dataImage.length>0) {
		           	// Spans rows 8 to 88, the same 80-row height as the CCT report.
		           	XSSFClientAnchor anchor=new XSSFClientAnchor(0,0,0,0,0,8,25,88);
		           	anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
		           	drawing.createPicture(anchor,workbook.addPicture(dataImage,workbook.PICTURE_TYPE_PNG));
	            }
	        } catch (Exception e) {
	        	Shared.printstack("Reports",e);
	        }

           	workbook.setForceFormulaRecalculation(true);
           	XSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);

           	data=saveAndClose(format);
		} catch (ServerException e) {
			throw e;
        } catch (Exception e) {
        	throw new ServerException(e);
        }
		return data;
	}
	/**
	 * Reparents the two diagrams and a header into a fresh layout inside an undecorated window,
	 * shows it, waits for sleep milliseconds when positive, and paints the layout into an ARGB
	 * image of the given size.
	 */
	private BufferedImage getImage(Diagram_Distribution_Bars componentDiagram,Diagram_Distribution_Impulses componentImpulses,FlatSplitPane splitPane,int width,int height,int sleep) {
		BufferedImage image=null;
		JWindow window=new JWindow();
		try {
			FlatPanel mainPanel=new FlatPanel();

			FlatPanel panelCenter=new FlatPanel();
			panelCenter.setLayout(new BorderLayout());
			panelCenter.add(componentDiagram,BorderLayout.CENTER);
			panelCenter.setRaisedBorder(0,0,0,1);

			FlatPanel panelWest=new FlatPanel();

			FlatPanel panelSpacing=new FlatPanel();
			panelSpacing.setPreferredSize(new Dimension(0,0));

			// Takes the first child of the split pane's right component as the header; adding it
			// to panelWest below removes it from that original parent.
			Component headerComponent=((JComponent)splitPane.getRightComponent()).getComponents()[0];
			// Keeps the header's preferred width and adds 6 pixels to its preferred height.
			headerComponent.setPreferredSize(new Dimension(headerComponent.getPreferredSize().width,headerComponent.getPreferredSize().height+6));

			panelWest.setLayout(new BorderLayout());
			panelWest.add(headerComponent,BorderLayout.NORTH);
			panelWest.add(componentImpulses,BorderLayout.CENTER);
			// The side column is a fifth of the image width, for example 384 pixels for a width of
			// 1920.
			panelWest.setPreferredSize(new Dimension((int)(width*0.20f),1080));
			panelWest.setRaisedBorder(0,1,0,0);

			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(panelCenter,BorderLayout.CENTER);
			mainPanel.add(panelWest,BorderLayout.EAST);

			// Sizes the impulses diagram to the height calculated by the bars diagram's group
			// header.
			componentImpulses.forceCalculatedHeight(componentDiagram.diagram_Distribution_Bars_Header_Groups.getCalculatedHeight());

			window.setContentPane(mainPanel);
			window.setSize(new Dimension(width,height));
			// Placing the window far off-screen lets it be realized and laid out without appearing
			// on a display.
			window.setLocation(-99999,-99999);

			image=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);

			// Showing the window realizes the components so that the revalidate and repaint calls
			// lay them out before painting.
			window.setVisible(true);

			mainPanel.revalidate();
			mainPanel.repaint();

			if (sleep>0) {
				try {
					Thread.sleep(sleep);
				} catch (Exception ex) {}
			}

			// Paints the panel tree directly into the image's graphics instead of capturing the
			// screen.
			mainPanel.paint(image.getGraphics());
		} finally {
			window.setVisible(false);
			window.dispose();
		}
		return image;
	}
}
