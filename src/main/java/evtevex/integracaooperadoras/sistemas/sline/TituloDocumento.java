/*
 * Fixed set of document-title layouts, each pairing the label shown to users with the value stored
 * in a configuration tag. The two lookups turn either form back into a constant, and toString
 * returns the label so lists display it.
 */
package evtevex.integracaooperadoras.sistemas.sline;

public enum TituloDocumento {
	NOMEPACIENTE_DATANASCIMENTO("Nome Paciente e Data Nascimento","nomePacienteDataNasc"),
	NOMEPACIENTE("Nome Paciente","nomePaciente"),
	IDENTIFICACAO_NOMEPACIENTE("Identificação e Nome Paciente", "identificacaoNomePaciente"),
	NOMEPACIENTE_IDENTIFICACAO("Nome Paciente e Identificação", "nomePacienteIdentificacao"),
	NOMEPACIENTE_DATANASCIMENTO_IDENTIFICACAO("Nome Paciente, Data de Nascimento e Identificação", "nomePacienteDataNascIdent");
	
	private String descricao;
	private String conteudoTag;
	
	private TituloDocumento(String descricao,String conteudoTag) {
		this.descricao = descricao;
		this.conteudoTag = conteudoTag;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public String getConteudoTag() {
		return conteudoTag;
	}
	
	/**
	 * Scans the constants linearly with a case-insensitive match; returns null when nothing
	 * matches, including for a null argument.
	 */
	public static TituloDocumento valueOfDescricao(String descricao) {
		for (TituloDocumento t : TituloDocumento.values()) {
			if (t.descricao.equalsIgnoreCase(descricao)) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup on the tag value, e.g. "NOMEPACIENTEDATANASC" gives NOMEPACIENTE_DATANASCIMENTO.
	 */
	public static TituloDocumento valueOfConteudoTag(String conteudoTag) {
		for (TituloDocumento t : TituloDocumento.values()) {
			if (t.conteudoTag.equalsIgnoreCase(conteudoTag)) {
				return t;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return descricao;
	}
}
