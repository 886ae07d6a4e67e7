/*
 * Read-only dialog that displays one image in a scroll pane, with only the OK button visible.
 */
package evtevex.laboratorio.recepcao.selecionarimagem;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DialogoImagem extends AbstractDialogoOKCancelar {

	public DialogoImagem(JDialog pai) {
		super(pai, "Visualizar imagem");

		setLocationRelativeTo(pai);
		setSize(480, 500);
		setLocationRelativeTo(pai);
		getBotaoCancelar().setVisible(false);
	}

	/**
	 * Sizes the panel to the image plus 4 px, which leaves room for the 2 px offset at which
	 * ImageComponent draws. The scroll pane takes over when the image is larger than the 480x500
	 * dialog.
	 */
	public void setImagem(Image imagem) {
		JPanel panelImagem = new JPanel(new BorderLayout());
		ImageComponent c = new ImageComponent(imagem);
		ImageIcon ic = new ImageIcon(imagem);
		panelImagem.setPreferredSize(new Dimension(ic.getIconWidth() + 4, ic.getIconHeight() + 4));
		panelImagem.setMinimumSize(panelImagem.getPreferredSize());
		panelImagem.setMaximumSize(panelImagem.getPreferredSize());
		panelImagem.add(c, BorderLayout.CENTER);

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(new JScrollPane(panelImagem), BorderLayout.CENTER);
	}
}
