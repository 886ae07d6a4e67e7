/*
 * Read-only dialog listing messages produced during an export, one per line between header and
 * footer banners. The cancel button is hidden, and the text stays empty until setRequisicoes
 * receives a non-empty list.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class JanelaRequisicoesErro extends AbstractDialogoOKCancelar {

	JTextArea textArea = new JTextArea();
	JScrollPane scroll = new JScrollPane(textArea);

	/**
	 * Any owner that is not a Frame is cast to Dialog.
	 */
	public static JanelaRequisicoesErro novaInstancia(final Window pai) {
		if (pai instanceof Frame) {
			return new JanelaRequisicoesErro((Frame) pai, "Mensagens ao exportar");
		} else {
			return new JanelaRequisicoesErro((Dialog) pai, "Mensagens ao exportar");
		}
	}

	public JanelaRequisicoesErro(Frame pai, String titulo) {
		super(pai, titulo);
		this.montaTela();
	}

	public JanelaRequisicoesErro(Dialog pai, String titulo) {
		super(pai, titulo);
		this.montaTela();
	}

	private void montaTela() {
		this.setSize(new Dimension(550, 400));
		JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		this.textArea.setEditable(false);
		this.getBotaoCancelar().setVisible(false);
	}

	public void setRequisicoes(ArrayList<String> requisicoes) {
		// A null or empty list leaves the current text unchanged. A list of "a" and "b" yields the
		// banner, a blank line, "a" and "b" on their own lines, a blank line and the closing rule.
		if ((requisicoes != null) && (requisicoes.size() > 0)) {
			StringBuilder buf = new StringBuilder();
			buf.append("--------------\n").append("LISTA DE ERROS\n").append("--------------\n\n");
			for (String s : requisicoes) {
				buf.append(s).append("\n");
			}
			buf.append("\n--------------");
			this.textArea.setText(buf.toString());
		}
	}
}
