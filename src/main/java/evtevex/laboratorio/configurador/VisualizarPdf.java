/*
 * Shows the first page of a Base64-encoded PDF as an image inside an 800x600 dialog with a single
 * close button. novaInstancia picks the constructor that matches the parent window type. Each
 * constructor calls montaTela, which places the button at the bottom and then calls carregaPdf to
 * decode, render and add the page in a scroll pane at the centre. If the PDF cannot be read, the
 * error is shown through ErrorLogger and the dialog is still built with only the button.
 */
package evtevex.laboratorio.configurador;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.codec.binary.Base64;

class VisualizarPdf extends JDialog implements ActionListener {

	private JPanel pnlCenter = new JPanel();
	
	/**
	 * The field initializer runs before either constructor body, so the button already exists when
	 * montaTela adds it; passing this registers actionPerformed as its listener.
	 */
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);


	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
	 * result before using it.
	 */
	public static VisualizarPdf novaInstancia(Object pai, String mascaraPdf) {
		if (pai instanceof Frame) {
			return new VisualizarPdf((Frame)pai, mascaraPdf);
		} else if (pai instanceof Dialog) {
			return new VisualizarPdf((Dialog)pai, mascaraPdf);
		} else {
			return null;
		}
	}

	private VisualizarPdf(Frame pai, String mascaraPdf) {
		super(pai);
		montaTela(mascaraPdf);
		ScreenUtil.centralizar(getParent());
	}

	private VisualizarPdf(Dialog pai, String mascaraPdf) {
		super(pai);
		montaTela(mascaraPdf);
		ScreenUtil.centralizar(getParent());
	}
	
	/**
	 *  Monta a tela com o PDF.
	 *  
	 *  @param mascara - Máscara do PDF
	 */
	private void montaTela(String mascara) {		
		setPreferredSize(new Dimension(800,600));
		setSize(new Dimension(800, 600));
		setLayout(new BorderLayout());

		setResizable(false);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3 ,3));
		add(panel, BorderLayout.SOUTH);
		panel.add(buttonFechar);
		
		// An IOException from decoding or rendering is caught here, so construction finishes even
		// without the page image.
		try {
			carregaPdf(mascara);
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar o PDF", e.getStackTrace());
		}
		ScreenUtil.centralizar(this);
	}

	/**
	 * Adiciona à janela a primeira página do PDF como imagem.
	 * 
	 * @param mascara - PDF codificado em Base64
	 * @throws IOException - Caso não consiga ler o PDF
	 */
	private void carregaPdf(String mascara) throws IOException {
		ByteArrayInputStream bai = new ByteArrayInputStream(Base64.decodeBase64(mascara));
		PDDocument pdf = PDDocument.load(bai);
		PDFRenderer pdfRenderer = new PDFRenderer(pdf);
		// Renders page index 0 at 300 DPI, so an A4 page (8.27 x 11.69 in) comes out at about 2481
		// x 3508 pixels, far larger than the window; this is why the label is wrapped in a scroll
		// pane.
		BufferedImage image = pdfRenderer.renderImageWithDPI(0, 300, ImageType.RGB);
		JLabel labelAux = new JLabel(new ImageIcon(image));
		JPanel pnl = new JPanel();
		pnl.add(labelAux);
		JScrollPane scroll = new JScrollPane(pnl);
		scroll.getVerticalScrollBar();
		add(scroll, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Only the close button is wired to this listener; disposing releases the dialog.
		if (o == buttonFechar) {
			dispose();
		}		
	}
	
}
