/*
 * Holds one change-log record as plain strings: descriptive data for a branch, metadata for the
 * logged change (table, operation, user, timestamp, column), the old and new values, and a key.
 * Most accessors just read or write their field. The value setters turn null or the text "null"
 * into an empty string. setColunaAlteradaField copies the current colunaAlterada when it is given
 * nothing, so setColunaAlterada must be called before it for that fallback to work.
 */
package evtevex.laboratorio.configuracao.log;

public class LogRegistroMudanca 
{
	
	/**
	 * Descriptive data for the branch the change belongs to, kept as text and not validated here.
	 */
	private String codigoFilial;
	private String descricaoFilial;
	private String cnpjFilial;
	private String enderecoFilial;
	private String complementoFilial;
	private String cepFilial;
	private String CNESFilial;
	private String foneFilial;
	private String faxFilial;
	private String razaoSocialFilial;
	private String codigoCidadeFilial;
	private String descricaoCidadeFilial;
	private String estadoCidadeFilial;
	private String codigoBairroFilial;
	private String descricaoBairroFilial;
	
	/**
	 * Metadata of the logged change, all stored as text; dataHoraAlteracao keeps the timestamp in
	 * whatever text form the caller supplies.
	 */
	private String codigoLogTabela;
	private String dataHoraAlteracao;
	private String usuarioAlteracao;
	private String tabelaAlterada;
	private String tipoOperacao;
	private String colunaAlterada;
	
	/**
	 * Until the matching setter is called these are null; after it they are never null, only empty
	 * or the given text.
	 */
	private String valorAnterior;
	private String valorNovo;
	/**
	 * Alternate name for the changed column; when left empty it takes the value of colunaAlterada.
	 */
	private String colunaAlteradaField;
	
	private String chave;
	


	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getChave() {
		return chave;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getDescricaoFilial() {
		return descricaoFilial;
	}

	public void setDescricaoFilial(String descricaoFilial) {
		this.descricaoFilial = descricaoFilial;
	}

	public String getCnpjFilial() {
		return cnpjFilial;
	}

	public void setCnpjFilial(String cnpjFilial) {
		this.cnpjFilial = cnpjFilial;
	}

	public String getEnderecoFilial() {
		return enderecoFilial;
	}

	public void setEnderecoFilial(String enderecoFilial) {
		this.enderecoFilial = enderecoFilial;
	}

	public String getComplementoFilial() {
		return complementoFilial;
	}

	public void setComplementoFilial(String complementoFilial) {
		this.complementoFilial = complementoFilial;
	}

	public String getCepFilial() {
		return cepFilial;
	}

	public void setCepFilial(String cepFilial) {
		this.cepFilial = cepFilial;
	}

	public String getCNESFilial() {
		return CNESFilial;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this.
	 */
	public void setCNESFilial(String cNESFilial) {
		CNESFilial = cNESFilial;
	}

	public String getFoneFilial() {
		return foneFilial;
	}

	public void setFoneFilial(String foneFilial) {
		this.foneFilial = foneFilial;
	}

	public String getFaxFilial() {
		return faxFilial;
	}

	public void setFaxFilial(String faxFilial) {
		this.faxFilial = faxFilial;
	}

	public String getRazaoSocialFilial() {
		return razaoSocialFilial;
	}

	public void setRazaoSocialFilial(String razaoSocialFilial) {
		this.razaoSocialFilial = razaoSocialFilial;
	}

	public String getCodigoCidadeFilial() {
		return codigoCidadeFilial;
	}

	public void setCodigoCidadeFilial(String codigoCidadeFilial) {
		this.codigoCidadeFilial = codigoCidadeFilial;
	}

	public String getDescricaoCidadeFilial() {
		return descricaoCidadeFilial;
	}

	public void setDescricaoCidadeFilial(String descricaoCidadeFilial) {
		this.descricaoCidadeFilial = descricaoCidadeFilial;
	}

	public String getEstadoCidadeFilial() {
		return estadoCidadeFilial;
	}

	public void setEstadoCidadeFilial(String estadoCidadeFilial) {
		this.estadoCidadeFilial = estadoCidadeFilial;
	}

	public String getCodigoBairroFilial() {
		return codigoBairroFilial;
	}

	public void setCodigoBairroFilial(String codigoBairroFilial) {
		this.codigoBairroFilial = codigoBairroFilial;
	}

	public String getDescricaoBairroFilial() {
		return descricaoBairroFilial;
	}

	public void setDescricaoBairroFilial(String descricaoBairroFilial) {
		this.descricaoBairroFilial = descricaoBairroFilial;
	}

	public String getCodigoLogTabela() {
		return codigoLogTabela;
	}

	public void setCodigoLogTabela(String codigoLogTabela) {
		this.codigoLogTabela = codigoLogTabela;
	}

	public String getDataHoraAlteracao() {
		return dataHoraAlteracao;
	}

	public void setDataHoraAlteracao(String dataHoraAlteracao) {
		this.dataHoraAlteracao = dataHoraAlteracao;
	}

	public String getUsuarioAlteracao() {
		return usuarioAlteracao;
	}

	public void setUsuarioAlteracao(String usuarioAlteracao) {
		this.usuarioAlteracao = usuarioAlteracao;
	}

	public String getTabelaAlterada() {
		return tabelaAlterada;
	}

	public void setTabelaAlterada(String tabelaAlterada) {
		this.tabelaAlterada = tabelaAlterada;
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public String getColunaAlterada() {
		return colunaAlterada;
	}

	public void setColunaAlterada(String colunaAlterada) {
		this.colunaAlterada = colunaAlterada;
	}

	public String getValorAnterior() {
		return valorAnterior;
	}

	/**
	 * Null and any case of the text "null" ("null", "NULL", "Null") are stored as ""; anything
	 * else, including "", is stored unchanged. A real value spelled "null" therefore cannot be
	 * kept.
	 */
	public void setValorAnterior(String valorAnterior) {
		if ((valorAnterior == null) || (valorAnterior != null && valorAnterior.equalsIgnoreCase("null")))
			this.valorAnterior = "";
		else
			this.valorAnterior = valorAnterior;
	}

	public String getValorNovo() {
		return valorNovo;
	}

	/**
	 * Same normalisation as setValorAnterior: null or "null" in any case becomes "", for example
	 * "NULL" gives "" and "42" gives "42".
	 */
	public void setValorNovo(String valorNovo) {
		if ((valorNovo == null) || (valorNovo != null && valorNovo.equalsIgnoreCase("null")))
			this.valorNovo = "";
		else 
		this.valorNovo = valorNovo;
	}
	
	/**
	 * The fallback reads colunaAlterada at the moment of the call, with no later link. With
	 * colunaAlterada = "nome", passing null or "" stores "nome". If colunaAlterada is still null,
	 * this field becomes null. A later setColunaAlterada call does not update it.
	 */
	public void setColunaAlteradaField(String colunaAlteradaField) {
		
		if ((colunaAlteradaField == null) || colunaAlteradaField.isEmpty())
			this.colunaAlteradaField = colunaAlterada;
		else 
		this.colunaAlteradaField = colunaAlteradaField;
	}

	public String getColunaAlteradaField() {
		return colunaAlteradaField;
	}

}
