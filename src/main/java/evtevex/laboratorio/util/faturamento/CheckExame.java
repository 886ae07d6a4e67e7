package evtevex.laboratorio.util.faturamento;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;

import javax.swing.JCheckBox;

/**
 * Caixa que marca se o exame é faturado no editor de faturamento.
 */
class CheckExame extends JCheckBox {

	private DadosExameFaturamento exame = null;

	public CheckExame() {
		super();
	}

	public DadosExameFaturamento getExame() {
		return exame;
	}

	public void setExame(DadosExameFaturamento exame) {
		this.exame = exame;
	}
}
