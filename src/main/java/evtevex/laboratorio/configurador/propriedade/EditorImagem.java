/*
 * Edits an image property that is held as an ImageIcon and exchanged as a Base64 string. The
 * button loads a chosen image file into the icon, and setValor decodes Base64 into it. getValor
 * encodes the icon back through ImagemUtils.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.apache.commons.codec.binary.Base64;

public class EditorImagem extends Editor {
    private JLabel label = new JLabel();
    private JButton button = new JButton("...");
    private ImageIcon imagem = null;

    public EditorImagem() {
        add(label, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                // The chooser's filter offers only files with these image extensions.
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
                if (fc.showOpenDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
                    byte[] img = ImagemUtils.carregarImagem(fc.getSelectedFile().getPath());
    				imagem = new ImageIcon(img);
    				label.setText("Imagem");
    				fireChangeListener();
                }
            }
        });
    }

	@Override
	public void setValor(Object valor) {
		// Only a non-empty String is decoded; null, other types or "" clear the image, which makes
		// getValor return "".
		if (valor instanceof String && ((String)valor).length() > 0) {
			try {
				imagem = new ImageIcon(new Base64().decode((String)valor));
                label.setText("Imagem");
			} catch(Exception e) {
    			// If decoding or building the icon throws, the error is shown through ErrorLogger
    			// and the previous image is kept.
    			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EditorImagem: 54");
			}
		}
		else
			imagem = null;
	}

	@Override
	public Object getValor() {
		return imagem != null ? ImagemUtils.converterImagemParaBase64(imagem.getImage()) : "";
	}

	@Override
	public Object getValorUsuario() {
		// Checks imagem rather than the label, so a cleared image reads as empty text.
		return imagem == null ? "" : label.getText();
	}
}
