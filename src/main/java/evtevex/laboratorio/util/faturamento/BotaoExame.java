package evtevex.laboratorio.util.faturamento;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;

import javax.swing.JButton;

/**
 * Botão "+"/"-" que expande ou recolhe os materiais de um exame no editor de faturamento.
 */
class BotaoExame extends JButton {

	private DadosExameFaturamento exame = null;

	public BotaoExame(String texto) {
		super(texto);
	}

	public DadosExameFaturamento getExame() {
		return exame;
	}

	public void setExame(DadosExameFaturamento exame) {
		this.exame = exame;
	}
}
