/*
 * Shows an image attachment in a scrollable dialog whose only button is relabelled "Fechar".
 * setImagem sizes a panel to the image's own dimensions and places it in a scroll pane. Images
 * larger than the 400x500 window can therefore be scrolled.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.selecionarimagem.ImageComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DialogoImagem extends AbstractDialogoOKCancelar {

	public DialogoImagem(JDialog pai) { 
		super(pai, "Visualizar anexo"); 
		setSize(400, 500);
		// The Cancel button is hidden and OK relabelled, so the dialog has a single close action.
		getBotaoCancelar().setVisible(false);
		getBotaoOK().setText("Fechar");
		setLocationRelativeTo(pai);
	}
	
	public void setImagem(Image imagem) {
		JPanel panelImagem = new JPanel(new BorderLayout());
		ImageComponent c = new ImageComponent(imagem);
		ImageIcon ic = new ImageIcon(imagem);
		// The panel is fixed at the image size plus 4 pixels each way, e.g. a 600x300 image gives
		// 604x304, so the scroll pane scrolls whenever that is larger than its viewport.
		panelImagem.setPreferredSize(new Dimension(ic.getIconWidth() + 4, ic.getIconHeight() + 4));
		panelImagem.setMinimumSize(panelImagem.getPreferredSize());
		panelImagem.setMaximumSize(panelImagem.getPreferredSize());

		panelImagem.add(c, BorderLayout.CENTER);
		
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(new JScrollPane(panelImagem), BorderLayout.CENTER);
	}

	
}
