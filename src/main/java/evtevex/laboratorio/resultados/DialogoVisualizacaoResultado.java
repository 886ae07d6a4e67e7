/*
 * Shows a single exam result read-only. iniciar hides Cancel and places an empty panel in the
 * centre. carregarLaudo then builds a Digitacao form from the result XML, sizes and centres the
 * dialog to fit it, and puts the form in that panel.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DialogoVisualizacaoResultado extends AbstractDialogoOKCancelar {


	private static final String DADOS_ASSINATURA = "X509SubjectName";
	private static final String EM_BRANCO = "EM BRANCO";
	private JPanel panelCentral = new JPanel(new BorderLayout());

	public DialogoVisualizacaoResultado(Dialog pai, String titulo) {
        super(pai, titulo);
        iniciar();
	}

	public DialogoVisualizacaoResultado(Frame pai, String titulo) {
        super(pai, titulo);
        iniciar();
	}

	public static DialogoVisualizacaoResultado novaInstancia(Object pai) {
		if (pai instanceof Frame)
			return new DialogoVisualizacaoResultado((Frame) pai, "Pergunta requisição");
		else
			return new DialogoVisualizacaoResultado((Dialog) pai, "Pergunta requisição");
	}

	/**
	 * Leaves the dialog size unset; carregarLaudo sets the size once the form's preferred size is
	 * known.
	 */
	private void iniciar() {
        setLocationRelativeTo(getParent());
        ScreenUtil.centralizar(this);
		getBotaoCancelar().setVisible(false);

		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new BorderLayout());

		panelCentro.add(panelCentral, BorderLayout.CENTER);

	}

	/**
	 * Hides every action control on the form so it can only be viewed.
	 */
	public void carregarLaudo(String xmlResposta) {
		Digitacao dig = new Digitacao();
		dig.carregarCampos(xmlResposta);
		dig.exibirBotaoFechar(false);
		dig.exibirBotaoImprimir(false);
		dig.exibirBotaoSalvar(false);
		dig.exibirBotaoSalvarParcial(false);
		dig.exibirCheckBoxImprimir(false);
		// Adds 100 pixels on each axis for the dialog frame and buttons; a 600x400 form gives a
		// 700x500 dialog.
		setSize(dig.getPreferredSize().width + 100, dig.getPreferredSize().height + 100);
        setLocationRelativeTo(getParent());
        ScreenUtil.centralizar(this);
		panelCentral.removeAll();
		// The form is added on a later event-queue pass, after the panel has been cleared.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panelCentral.add(dig, BorderLayout.CENTER);
				panelCentral.revalidate();
				panelCentral.repaint();
				panelCentral.setSize(dig.getPreferredSize());
			}
		});

	}

}
