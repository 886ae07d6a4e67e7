/*
 * A clickable label that shows a batch code. Hovering turns it blue with a hand cursor, and a
 * click makes the owning DigitacaoConferencia reload its screen for that branch and code.
 */
package evtevex.laboratorio.resultados;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

class AcaoMultiGuiaDigitacao extends JLabel implements MouseListener {
	private int codigo;
	private String codigoFilial;
	private int tipo;
	
	private DigitacaoConferencia digitacaoConferencia;
	
	/**
	 * The label registers itself as its own mouse listener, and setOpaque(true) makes it paint its
	 * background.
	 */
	public AcaoMultiGuiaDigitacao(String filial, int codigo, int tipo, DigitacaoConferencia digitacaoConferencia) {
		super(String.valueOf(codigo));
		this.codigoFilial = filial;
		this.codigo = codigo;
		this.tipo = tipo;
		this.digitacaoConferencia = digitacaoConferencia;
		
		addMouseListener(this);
		setOpaque(true);
	}
	
	/**
	 * The order matters: setNaoAvisarMultiguia is called and the screen is cleared before the new
	 * batch data loads. The last two load arguments are left null.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		digitacaoConferencia.setNaoAvisarMultiguia();
		digitacaoConferencia.limparTela();
		digitacaoConferencia.carregarDadosConferenciaDigitacaoLote(codigoFilial, String.valueOf(codigo), null, null);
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
		setCursor(Cursor.getPredefinedCursor( java.awt.Cursor.HAND_CURSOR ));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setForeground(Color.BLACK);
		setCursor(Cursor.getDefaultCursor());
	}

}
