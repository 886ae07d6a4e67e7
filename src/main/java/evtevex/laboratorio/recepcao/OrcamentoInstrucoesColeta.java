/*
 * A dialog that shows the collection instructions of one exam-material pair, titled with the exam
 * code and the material abbreviation and description. The instructions are run through Resultado
 * and loaded into a Digitacao panel. The OK button, relabeled Imprimir, sets isOK and hides the
 * dialog, so a caller reads isOk after the dialog closes to know whether printing was asked for.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OrcamentoInstrucoesColeta extends AbstractDialogoOKCancelar {

	private JTextArea text = new JTextArea(new TTextAreaDocument(1500), "", 30, 5);
	private JScrollPane scroll = new JScrollPane(this.text);
	private boolean isOK = false;
	private ExameMatColetaVO exame;
	private Digitacao digitacao = new Digitacao();

	/**
	 * Returns null when the window is neither a Frame nor a Dialog, so callers must check the
	 * result.
	 */
	public static OrcamentoInstrucoesColeta novaInstancia(Window pai, ExameMatColetaVO exame) {
		if (pai instanceof Frame)
			return new OrcamentoInstrucoesColeta((Frame)pai, exame);

		if (pai instanceof Dialog)
			return new OrcamentoInstrucoesColeta((Dialog)pai, exame);

		return null;
	}

	public OrcamentoInstrucoesColeta(Dialog pai, ExameMatColetaVO exame) {
		// The title is built before anything else, so exame, its exam and its material must all be
		// non-null.
		super(pai, "Instruções de coleta - ".concat(exame.getExame().getCodigo()).concat(" - ")
				.concat(exame.getMaterial().getAbreviatura()).concat(" ").concat(exame.getMaterial().getDescricao()));

		this.exame = exame;
		montaTela(exame.getInstrucoesColeta());
	}

	public OrcamentoInstrucoesColeta(Frame pai, ExameMatColetaVO exame) {
		super(pai, "Instruções de coleta - ".concat(exame.getExame().getCodigo()).concat(" - ")
				.concat(exame.getMaterial().getAbreviatura()).concat(" ").concat(exame.getMaterial().getDescricao()));

		this.exame = exame;
		montaTela(exame.getInstrucoesColeta());
	}

	private void montaTela(String instrucoes) {
		this.getBotaoOK().setText("Imprimir");
		this.getBotaoCancelar().setText("Fechar");

		JPanel panelCentral = this.getPanelCentral();
		panelCentral.setLayout(new BorderLayout());

		ScreenUtil.centralizar(this);
		panelCentral.add(this.digitacao);

		this.getBotaoOK().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isOK = true;
				setVisible(false);
			}
		});

		// The instructions text is converted by Resultado before Digitacao loads it into its
		// fields.
		this.digitacao.carregarCampos(new Resultado(instrucoes).getResultado());
		// pack sizes the dialog to the loaded Digitacao content, and the window is centered on its
		// parent only after that, so the final position matches the final size.
		pack();
		setLocationRelativeTo(this.getParent());
	}

	public boolean isOk() {
		return this.isOK;
	}
}
