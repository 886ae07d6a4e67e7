/*
 * Dialog that shows a terms text, set with setTermoAceite and read back with getTermoAceite,
 * beside an "Estou ciente" checkbox. Confirming is refused with a message until the box is ticked.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ApresentarTermoAceite extends AbstractDialogoOKCancelar {
	
	private JTextArea texto = new JTextArea();
	private JCheckBox check = new JCheckBox("Estou ciente");;
	
	public ApresentarTermoAceite(final Frame pai) {
		super(pai, "Termo de aceite");
		buttonOK.setText("Confirmar");
		texto.setEditable(false);
		texto.setLineWrap(true);
		texto.setWrapStyleWord(true);
		getPanelBotoesEsquerda().add(check);
		final JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(texto), BorderLayout.CENTER);
		setSize(730, 350);
		setLocationRelativeTo(pai);
	}
	
	@Override
	protected boolean acaoOk() {
		if (!check.isSelected()) {
			Funcoes.mensagem(this, "É necessário aceitar o termo para continuar", Funcoes.MENSAGEM_INFORMACAO);
			ok = false;
		}
		
		return ok;
	}
	
	public void setTermoAceite(final String termo) {
		texto.setText(termo);
	}
	
	public String getTermoAceite() {
		return texto.getText();
	}
}
