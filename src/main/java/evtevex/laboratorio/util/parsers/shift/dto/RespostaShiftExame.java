/*
 * Holds one exam result with its release date, time and responsible person, its material
 * description and its list of result entries. Setting codigoLISOrigem also fills exaCodigo and
 * mcoCodigo when the code carries both parts joined by a pipe. toString renders the exam as
 * "descricao - descMaterial".
 */
package evtevex.laboratorio.util.parsers.shift.dto;

import java.util.List;

public class RespostaShiftExame{
	
	private String codigoApoio;
	private String codigoLISOrigem;
	private String descricao;
	private String descMaterial;
	private String versao;
	private String liberacaoData;
	private String liberacaoHora;
	private String liberacaoNomeResponsavel;
	private String exaCodigo;
	private String mcoCodigo;
	private String xmlLabExterno;
	
	private String resutadoPDF;
	private List<RespostaShiftResultado> resultados;

	public String getCodigoApoio() {
		return codigoApoio;
	}

	public void setCodigoApoio(String codigoApoio) {
		this.codigoApoio = codigoApoio;
	}

	public String getCodigoLISOrigem() {
		return codigoLISOrigem;
	}

	/**
	 * Splits on a pipe, which is escaped because split takes a regex where a bare | is
	 * alternation: "123|45" gives exaCodigo "123" and mcoCodigo "45", and in "1|2|3" the third
	 * part is ignored. Without a pipe, exaCodigo and mcoCodigo keep whatever they held before.
	 */
	public void setCodigoLISOrigem(String codigoLISOrigem) {
		this.codigoLISOrigem = codigoLISOrigem;
		if(codigoLISOrigem.contains("|")) {
			String[] exameMaterial = codigoLISOrigem.split("\\|");
			this.exaCodigo = exameMaterial[0];
			this.mcoCodigo = exameMaterial[1];
		}
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public List<RespostaShiftResultado> getResultados() {
		return resultados;
	}

	public void setResultados(List<RespostaShiftResultado> resultados) {
		this.resultados = resultados;
	}

	public String getExaCodigo() {
		return exaCodigo;
	}

	/**
	 * Overwrites the value derived in setCodigoLISOrigem, so the setter called last wins.
	 */
	public void setExaCodigo(String exaCodigo) {
		this.exaCodigo = exaCodigo;
	}

	public String getMcoCodigo() {
		return mcoCodigo;
	}

	public void setMcoCodigo(String mcoCodigo) {
		this.mcoCodigo = mcoCodigo;
	}

	public String getXmlLabExterno() {
		return xmlLabExterno;
	}

	public void setXmlLabExterno(String xmlLabExterno) {
		this.xmlLabExterno = xmlLabExterno;
	}

	public String getDescMaterial() {
		return descMaterial;
	}

	public void setDescMaterial(String descMaterial) {
		this.descMaterial = descMaterial;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getLiberacaoData() {
		return liberacaoData;
	}

	public void setLiberacaoData(String liberacaoData) {
		this.liberacaoData = liberacaoData;
	}

	public String getLiberacaoHora() {
		return liberacaoHora;
	}

	public void setLiberacaoHora(String liberacaoHora) {
		this.liberacaoHora = liberacaoHora;
	}

	public String getLiberacaoNomeResponsavel() {
		return liberacaoNomeResponsavel;
	}

	public void setLiberacaoNomeResponsavel(String liberacaoNomeResponsavel) {
		this.liberacaoNomeResponsavel = liberacaoNomeResponsavel;
	}

	public String getResutadoPDF() {
		return resutadoPDF;
	}

	public void setResutadoPDF(String resultadoPDF) {
		this.resutadoPDF = resultadoPDF;
	}
	
	@Override
	public String toString() {		
		// For descricao "Glicose" and descMaterial "Soro" this yields "Glicose - Soro".
		return this.descricao.concat(" - ").concat(this.descMaterial);
	}
	
	
}
