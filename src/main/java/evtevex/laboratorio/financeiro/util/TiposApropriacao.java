/*
 * Appropriation types, each with a numeric code, a display name returned by toString and an
 * optional parent that groups it. Counter receipts sit under RecebimentoBalcao, convention and
 * support billing under FaturamentoConvenioApoio, and taxes under ImpostosDiversos. Group heads
 * and standalone entries have no parent, and only the three billing entries set apropriaConvenio.
 * Codes are lookup keys, not positions, since the declaration order does not follow them.
 */
package evtevex.laboratorio.financeiro.util;

public enum TiposApropriacao {

	/**
	 * Nenhuma uses -1, a code no other entry has, together with an empty name.
	 */
	Nenhuma(-1, "", null),
	
	RecebimentoBalcao(0, "Recebimento no Balcão", null), 
	RecebimentoBalcaoDinheiro(1, "Dinheiro Balcão", RecebimentoBalcao),
	RecebimentoBalcaoCheque(2, "Cheque Balcão", RecebimentoBalcao),
	RecebimentoBalcaoChequePreDatado(32, "Cheque Pré-Datado Balcão", RecebimentoBalcao),
	RecebimentoBalcaoCortesia(4, "Cortesia Balcão", RecebimentoBalcao),
	RecebimentoBalcaoPromissoria(18, "Promissória Balcão", RecebimentoBalcao),
	RecebimentoBalcaoOutros(5, "Outros Balcão", RecebimentoBalcao),
	RecebimentoBalcaoCartaoDebito(30, "Cartão de Débito Balcão", RecebimentoBalcao),
	RecebimentoBalcaoCartaoCredito(31, "Cartão de Crédito Balcão", RecebimentoBalcao),
	RecebimentoBalcaoRepasse(33, "Repasse Balcão", RecebimentoBalcao),
	RecebimentoBalcaoBoleto(40, "Boleto Balcão", RecebimentoBalcao),
	RecebimentoBalcaoDebitoAutomatico(41, "Débito Automático Balcão", RecebimentoBalcao),
	RecebimentoBalcaoChequeCaucao(42, "Cheque Caução Balcão", RecebimentoBalcao),
	RecebimentoBalcaoDepositoBancario(43, "Depósito Bancário Balcão", RecebimentoBalcao),
	RecebimentoBalcaoPagamentoOnline(44, "Pagamento On-line Balcão", RecebimentoBalcao),
	RecebimentoBalcaoDescontoFolha(45, "Desconto em folha Balcão", RecebimentoBalcao),
	RecebimentoBalcaoTransferencia(46, "Transferência Bancária", RecebimentoBalcao),
	RecebimentoBalcaoPix(47, "Pix", RecebimentoBalcao),
	
	/**
	 * A parent must be declared above its children, because an enum constant cannot refer to one
	 * declared later.
	 */
	FaturamentoConvenioApoio(17, "Faturamento Convenios + Apoios", null, true), 
	FaturamentoConvenio(15, "Faturamento Convenios", FaturamentoConvenioApoio, true),
	FaturamentoApoio(16, "Faturamento Apoios", FaturamentoConvenioApoio, true),
	
	ImpostosDiversos(20, "Impostos Diversos", null),
	ImpostosINSS(21, "Inss", ImpostosDiversos), 
	ImpostosIRRF(22, "Irrf", ImpostosDiversos), 
	ImpostosPIS(23, "PIS", ImpostosDiversos),
	ImpostosCSLL(24, "Csll", ImpostosDiversos),
	ImpostosCOFINS(25, "Cofins", ImpostosDiversos), 
	ImpostosISS(26, "ISS", ImpostosDiversos),
	ImpostosIPI(27, "IPI", ImpostosDiversos),
	ImpostosICMS(28, "Icms", ImpostosDiversos),
	ImpostosISSRetido(34, "ISS Retido", ImpostosDiversos),
	ImpostosINSSRetido(35, "INSS Retido", ImpostosDiversos),
	ImpostosCOFINSRetido(36, "COFINS Retido", ImpostosDiversos), 
	ImpostosCSLLRetido(37, "CSLL Retido", ImpostosDiversos),
	ImpostosIRRFRetido(38, "IRRF Retido", ImpostosDiversos), 
	ImpostosPISRetido(39, "PIS Retido", ImpostosDiversos),
	
	EstornoBalcao(6, "Estorno de Balcão", null), 
	Juros(7, "Juros", null), 
	Multas(8, "Multas", null), 
	Acrescimos(9, "Acréscimos", null),
	Desconto(14, "Desconto", null),
	Taxa(10, "Taxa", null), 
	Frete(29, "Frete", null);
	
	private String nome;
	private int tipo;
	private TiposApropriacao pai;
	/**
	 * Defaults to false and is set to true only through the four-argument constructor.
	 */
	private boolean apropriaConvenio = false;

	private TiposApropriacao(int tipo, String nome, TiposApropriacao pai) {
		this(tipo, nome, pai, false);
	}
	
	private TiposApropriacao(int tipo, String nome, TiposApropriacao pai, boolean apropriaConvenio) {
		this.nome = nome;
		this.tipo = tipo;
		this.pai = pai;
		this.apropriaConvenio = apropriaConvenio;
	}
	
	public String toString() { 
		return nome;
	}

	public int getTipo() {
		return tipo;
	}

	public TiposApropriacao getPai() {
		return pai;
	}
	
	public boolean getApropriaConvenio() {
		return apropriaConvenio;
	}

	/**
	 * Returns values(), which gives a fresh array on each call, so changing it does not affect the
	 * enum.
	 */
	public static TiposApropriacao[] getTiposApropriacao() {
		return TiposApropriacao.values();
	}
	
	/**
	 * Searches every constant in turn by code: 32 gives RecebimentoBalcaoChequePreDatado, while an
	 * unused code such as 3 gives null. Each code appears once, so the first match is the only
	 * one.
	 */
	public static TiposApropriacao getTipoApropriacao(int tipo) {
		for (TiposApropriacao t : getTiposApropriacao()) {
			if (t.getTipo() == tipo) {
				return t;
			}
		}
		return null;
	}

}
