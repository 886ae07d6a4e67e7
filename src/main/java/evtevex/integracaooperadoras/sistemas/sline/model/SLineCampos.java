/*
 * Names the XML elements of a result document and the maximum text length each allows, plus fixed
 * header and default values (version 1.0, ISO-8859-1 encoding, type RP, format PDF, operator O).
 * Elements marked -1 carry no length limit here.
 */
package evtevex.integracaooperadoras.sistemas.sline.model;

public enum SLineCampos {
	DADOSDOCUMENTO(-1, "DADOSDOCUMENTO"),
	TIPO(3, "TIPO"),
	FORMATO(5, "FORMATO"),
	TITULO(70, "TITULO"),
	DESTINO(1, "DESTINO"),
	COD_DOC(20, "COD_DOC"),
	CHAVE(20, "CHAVE"),
	SENHA_CHAVE(8, "SENHA_CHAVE"),
	DT_REALIZACAO(19, "DT_REALIZACAO"),
	OPER(-1, "OPER"),
	OPER_REGANS(6, "OPER_REGANS"),
	OPER_CARTEIRA(20, "OPER_CARTEIRA"),
	OPER_GUIA(-1, "OPER_GUIA"),
	COD_GUIA(20, "COD_GUIA"),
	OPER_EXAME(20, "OPER_EXAME"),
	EXAMES(-1, "EXAMES"),
	EXAME(-1, "EXAME"),
	NOME(50, "NOME"),
	PENDENTE(1, "PENDENTE");
	
	public static final String VERSAO_XML = "1.0";
	public static final String ENCODING_XML = "ISO-8859-1";
	public static final String TIPO_DOCUMENTO_PADRAO = "RP";
	public static final String FORMATO_DOCUMENTO_PADRAO = "PDF";
	public static final String OPERADORA_PADRAO = "O";
	
	private int tamanhoMaximo;
	private String tag;
	
	private SLineCampos(int tamanhoMaximo, String tag) {
		this.tamanhoMaximo = tamanhoMaximo;
		this.tag = tag;
	}
	
	public int getTamandoMaximo() {
		return this.tamanhoMaximo;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * Trims conteudo to the room left after espacoEmUso characters are taken: for TITULO (70) with
	 * 20 in use, a 60-character text is cut to its first 50, while shorter text is returned as is.
	 */
	public String getContudoTagTamanhoMaximo(int espacoEmUso, String conteudo) {
		int espacoDisponivel = this.tamanhoMaximo - espacoEmUso;
		if(conteudo.length() > espacoDisponivel) {
			conteudo = conteudo.substring(0, espacoDisponivel);
		}
		return conteudo;
	}
}
