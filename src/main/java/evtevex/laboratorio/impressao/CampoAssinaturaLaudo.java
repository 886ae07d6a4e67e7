/*
 * Lists the signature options for a report, each pairing a display label (also returned by
 * toString) with an XML identifier and the names of the fields to fill. The combined typing +
 * review option joins both field names with "+" in its identifier and lists both as separate
 * fields.
 */
package evtevex.laboratorio.impressao;

public enum CampoAssinaturaLaudo {
	NENHUMA("Sem assinatura", "", ""),
	USUARIO_LOGADO("Usuário logado", "assinaturaUsuario", "assinaturaUsuario"),
	USUARIO_DIGITACAO("Usuário digitação", "assinaturaUsuarioDigitacao", "assinaturaUsuarioDigitacao"),
	USUARIO_CONFERENCIA("Usuário conferência", "assinaturaUsuarioConferencia", "assinaturaUsuarioConferencia"),
	USUARIO_DIGITACAO_CONFERENCIA("Digitação + Conferência", "assinaturaUsuarioDigitacao+assinaturaUsuarioConferencia", "assinaturaUsuarioDigitacao", "assinaturaUsuarioConferencia"),
	RESPONSAVEL_TECNICO_DIGITAL("Responsável Técnico (Ass. Digital)", "rt"),
	RESPONSAVEL_TECNICO_SUBSTITUTO_DIGITAL("Resp. Téc. Substituto (Ass.Digital)", "rtsub");
	
	private String descricao;
	private String idParaXML;
	/**
	 * Keeps the varargs array exactly as passed, so the two technical-responsible options, which
	 * pass no fields, hold an empty array of length zero.
	 */
	private String[] campos;
	
	private CampoAssinaturaLaudo(String descricao, String idParaXML, String... campos) {
		this.descricao = descricao;
		this.idParaXML = idParaXML;
		this.campos = campos;
	}	
		
	@Override
	public String toString() {
		return descricao;
	}

	public String getDescricao() {
		return descricao;
	}	
	
	public String[] getCampos() {
		return campos;
	}

	public String getIdParaXML() {
		return idParaXML;
	}	
}
