/*
 * A label showing a request code; a click opens InfoRequisicao for its filial and code with search
 * turned off, owned by the window that holds the label. Hovering turns the text blue with a hand
 * cursor, and leaving restores black text and the default cursor.
 */
package evtevex.comum.informacao;

import evtevex.laboratorio.GlassPaneMensagem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Rótulo com o código de uma requisição. Ao ser clicado, abre a requisição.
 */
class AcaoMultiGuia extends JLabel implements MouseListener {

	private int codigo;
	private String codigoFilial;

	public AcaoMultiGuia(String filial, int codigo) {
		super(String.valueOf(codigo));
		this.codigoFilial = filial;
		this.codigo = codigo;

		addMouseListener(this);
		setOpaque(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		GlassPaneMensagem glassPane = (GlassPaneMensagem) getRootPane()
				.getGlassPane();

		InfoRequisicao info;

		// Any top-level ancestor that is not a JFrame is cast to Dialog, so the label must sit
		// inside a frame or a dialog.
		if (getTopLevelAncestor() instanceof JFrame) {
			info = new InfoRequisicao((Frame) getTopLevelAncestor(),
					glassPane);
		} else {
			info = new InfoRequisicao((Dialog) getTopLevelAncestor(),
					glassPane);
		}

		info.setRequisicao(this.codigoFilial, this.codigo);
		info.setHabilitarBusca(false);
		info.setVisible(true);

		// Puts back the glass pane taken before opening, once setVisible returns.
		getRootPane().setGlassPane(glassPane);
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setForeground(Color.BLACK);
		setCursor(Cursor.getDefaultCursor());
	}
}
