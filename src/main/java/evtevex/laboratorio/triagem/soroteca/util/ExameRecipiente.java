package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.model.bean.triagem.RecipienteBean;

/**
 * Liga um exame do tubo ao recipiente pai (coleta) e ao recipiente filho (tubo).
 */
public class ExameRecipiente {

	private Exame exame;

	private RecipienteBean recipientePai;

	private RecipienteBean recipienteFilho;

	public ExameRecipiente(Exame exame, RecipienteBean recipientePai, RecipienteBean recipienteFilho) {
		this.exame = exame;
		this.recipientePai = recipientePai;
		this.recipienteFilho = recipienteFilho;
	}

	public Exame getExame() {
		return exame;
	}

	public RecipienteBean getRecipientePai() {
		return recipientePai;
	}

	public RecipienteBean getRecipienteFilho() {
		return recipienteFilho;
	}
}
