/*
 * Modal Swing dialog that asks for the reversal reason sent to SoftLab. novaInstancia builds it
 * and blocks on setVisible until Ok or Cancelar hides it. The caller then reads getCancelado and,
 * when it is false, getDescricaoMotivo.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Pede ao usuário o motivo do estorno enviado ao SoftLab.
 */
@SuppressWarnings("serial")
public class SolicitarMotivoEstornoSoftLab extends JDialog {

	private final JTextArea areaMotivo = new JTextArea(4, 40);

	/**
	 * Starts true, so closing the window by its frame counts as cancelling; only an accepted Ok
	 * sets it to false.
	 */
	private boolean cancelado = true;

	private SolicitarMotivoEstornoSoftLab(Frame owner) {
		// The true flag makes the dialog modal, which is what lets novaInstancia block until the
		// user answers.
		super(owner, "Motivo do estorno", true);
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(new JLabel("Informe o motivo do estorno:"), BorderLayout.NORTH);
		areaMotivo.setLineWrap(true);
		areaMotivo.setWrapStyleWord(true);
		panel.add(new JScrollPane(areaMotivo), BorderLayout.CENTER);

		JPanel panelBotoes = new JPanel();
		JButton botaoOk = new JButton("Ok");
		JButton botaoCancelar = new JButton("Cancelar");
		botaoOk.addActionListener(e -> {
			// An empty reason keeps the dialog open with a warning, so Ok never finishes while
			// textoVazio reports empty text.
			if (Funcoes.textoVazio(areaMotivo.getText())) {
				Funcoes.mensagem(this, "Informe o motivo do estorno.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			cancelado = false;
			setVisible(false);
		});
		botaoCancelar.addActionListener(e -> {
			// Set explicitly because the same dialog could have been shown again after an earlier
			// Ok.
			cancelado = true;
			setVisible(false);
		});
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		panel.add(panelBotoes, BorderLayout.SOUTH);

		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Exibe a janela (modal) e retorna depois que o usuário a fecha.
	 */
	public static SolicitarMotivoEstornoSoftLab novaInstancia(Frame owner) {
		SolicitarMotivoEstornoSoftLab dialogo = new SolicitarMotivoEstornoSoftLab(owner);
		// Returns only after the dialog is hidden, because it is modal.
		dialogo.setVisible(true);
		return dialogo;
	}

	public boolean getCancelado() {
		return cancelado;
	}

	public String getDescricaoMotivo() {
		// Trimmed, so surrounding spaces and line breaks typed in the area are not sent.
		return areaMotivo.getText().trim();
	}
}
