/*
 * Dialog that takes a Base64 string holding a PDF, decodes it with PDFBox and shows only its first
 * page as a 300 DPI image in a scroll pane, with a Fechar button below. novaInstancia picks the
 * Frame or the Dialog constructor from the owner's type. Both constructors build the window
 * through montaTela, which loads the page and shows the dialog before the constructor returns.
 */
package evtevex.comum.informacao.util;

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

public class VisualizarPdf extends JDialog implements ActionListener {
    
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",'F',this);
    /**
     * Returns null when pai is neither a Frame nor a Dialog, so callers must check the result.
     */
    public static VisualizarPdf novaInstancia(Object pai, String mascaraPdf) {
        if (pai instanceof Frame) return new VisualizarPdf((Frame) pai, mascaraPdf);
        else if (pai instanceof Dialog) return new VisualizarPdf((Dialog) pai, mascaraPdf);
        return null;
    }
    
    private VisualizarPdf(Frame pai,String mascaraPdf) {
        super(pai);
        montaTela(mascaraPdf);
        ScreenUtil.centralizar(getParent());
    }
    private VisualizarPdf(Dialog pai, String mascaraPdf) {
        super(pai);
        montaTela(mascaraPdf);
        ScreenUtil.centralizar(getParent());
    }
    private void montaTela(String mascara) {
        // Fixed 700 by 500 window with resizing off; pages larger than that are reached through
        // the scroll bars.
        setPreferredSize(new Dimension(700, 500)); 
        setSize(new Dimension(700, 500)); 
        setLayout(new BorderLayout());
        setResizable(false);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
        panel.add(buttonFechar);
        add(panel, BorderLayout.SOUTH);
        try {
            carregaPdf(mascara);
        }catch (IOException e){
            ErrorLogger.mostraMensagem(this,"Erro ao carregar o pdf",e.getStackTrace());
        }
        ScreenUtil.centralizar(this);
    }

    // decodifica o pdf em base64 e exibe a primeira página como imagem
    private void carregaPdf(String mascara) throws IOException {
        
        PDDocument pdf = PDDocument.load(new ByteArrayInputStream(Base64.decodeBase64(mascara)));
        PDFRenderer pdfRenderer = new PDFRenderer(pdf);
        // Page index 0 is the first page; at 300 DPI an A4 page renders at about 2480 by 3508
        // pixels.
        BufferedImage image = pdfRenderer.renderImageWithDPI(0, 300, ImageType.RGB);
        
        JLabel labelAux = new JLabel(new ImageIcon(image));
        JPanel pnl = new JPanel();
        pnl.add(labelAux);
        JScrollPane scroll = new JScrollPane(pnl);
        scroll.getVerticalScrollBar();
        add(scroll, BorderLayout.CENTER);
        // The dialog becomes visible here, during construction, so novaInstancia returns a window
        // that is already showing.
        setVisible(true);
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Any event source other than the Fechar button is ignored.
        if (o == buttonFechar)
            this.dispose();
    }
}
