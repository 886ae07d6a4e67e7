package evtevex.laboratorio.consultas.faturamento;

import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNota;
import evtevex.model.bean.financeiro.NotaFiscalBean;

/**
 * Holds a nota's status, which starts at STATUS_NONE, along with its bean and its
 * EstornoCancelamentoNota panel.
 */
public class NotaFiscal {
	
	/* Status de uma NF aberta */
	private final int STATUS_NF_ABERTA = 1;

	/* Nenhum status */
	private final int STATUS_NONE = 0;
	
	/* Status atual da NF */
	private int status = STATUS_NONE;

	private EstornoCancelamentoNota painelNota = null;
	
	private NotaFiscalBean notaFiscalBean = null;

}
