/*
 * Fixed set of operators, each with a unique numeric code from 1 to 11 and a display name that
 * toString returns. get turns a stored code back into a constant. Two flag methods pick out the
 * operators that need special handling when filling procedure requests or updating guias.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

public enum Operadoras {

	OPERADORA_UNIMED_ITAPEVA ("Unimed Itapeva", 1),
	OPERADORA_UNIMED_UBERABA ("Unimed Uberaba", 2),
	OPERADORA_UNIMED_JOACABA ("Unimed Joaçaba", 3),
	OPERADORA_UNIMED_VTRP ("Unimed VTRP", 4),
	OPERADORA_UNIMED_GUAXUPE ("Unimed Guaxupe", 5),
	OPERADORA_UNIMED_ITUVERAVA ("Unimed Ituverava", 6),
	OPERADORA_UNIMED_SGU_CARD ("SGU Card", 7),
	OPERADORA_UNIMED_CENTRO ("Unimed Centro", 8),
	OPERADORA_UNIMED_ASSIS ("Unimed Assis", 9),
	OPERADORA_UNIMED_BAIXA_MOGIANA ("Unimed Baixa Mogiana", 10),
	OPERADORA_IPSM ("IPSM", 11);

	private int 
	codigo = -1;

	private String 
	descricao = null;

	private Operadoras (String descricao, int codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}

	/**
	 * Linear search over values(). Example: get(11) returns the last constant, while get(12) or a
	 * null code returns null.
	 */
	public static Operadoras get(Integer codigo) {
		if (codigo == null) return null;

		Operadoras [] todos = Operadoras.values();
		for (int i = 0; i < todos.length; i++) {
			Operadoras aux = todos[i];
			if (aux.codigo == codigo.intValue()) {
				return aux;
			}
		}

		return null;
	}

	/**
	 * True for six of the eleven constants and false for the rest.
	 */
	public boolean preencheSolicitacaoProcedimentoCustomizada() {
		return this.equals(Operadoras.OPERADORA_UNIMED_ITAPEVA) || this.equals(Operadoras.OPERADORA_UNIMED_JOACABA)
				|| this.equals(Operadoras.OPERADORA_UNIMED_ITUVERAVA) || this.equals(Operadoras.OPERADORA_UNIMED_SGU_CARD)
				|| this.equals(Operadoras.OPERADORA_UNIMED_UBERABA) || this.equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA);	
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * True for only two constants, and both are also in the set above.
	 */
	public boolean naoAtualizaGuia() {
		return this.equals(Operadoras.OPERADORA_UNIMED_ITAPEVA) || this.equals(Operadoras.OPERADORA_UNIMED_ITUVERAVA);
	}
}
