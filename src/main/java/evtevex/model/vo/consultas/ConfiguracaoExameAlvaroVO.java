/*
 * Holds the configuration of one exam for the Alvaro lab: branch, requisition, exam and material
 * codes, the matching external codes, support-lab codes, a PDF flag and a status. Identity comes
 * from six code fields shared by equals and hashCode, so instances can be used in sets and as map
 * keys. getCodigoEvtevex combines the branch and requisition numbers into a single code using
 * digit counts from ParametrosGerais.
 */
package evtevex.model.vo.consultas;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;

import java.util.Objects;

public class ConfiguracaoExameAlvaroVO {

	private Integer codFilial;
	private Integer codRequisicao;
	private String codExame;
	private String codMaterial;
	private String codExameDesm;
	private String codMaterialDesm;
	private String codReqApoio;
	private String codExmApoio;
	/**
	 * This is a primitive boolean, so it is false until set.
	 */
	private boolean resultadoEmPDF;
	private String situacaoExame;

	public ConfiguracaoExameAlvaroVO() {}

	public Integer getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(Integer codFilial) {
		this.codFilial = codFilial;
	}

	public Integer getCodRequisicao() {
		return codRequisicao;
	}

	public void setCodRequisicao(Integer codRequisicao) {
		this.codRequisicao = codRequisicao;
	}

	public String getCodExame() {
		return codExame;
	}

	public void setCodExame(String codExame) {
		this.codExame = codExame;
	}

	public String getCodMaterial() {
		return codMaterial;
	}

	public void setCodMaterial(String codMaterial) {
		this.codMaterial = codMaterial;
	}

	public String getCodExameDesm() {
		return codExameDesm;
	}

	public void setCodExameDesm(String codExameDesm) {
		this.codExameDesm = codExameDesm;
	}

	public String getCodMaterialDesm() {
		return codMaterialDesm;
	}

	public void setCodMaterialDesm(String codMaterialDesm) {
		this.codMaterialDesm = codMaterialDesm;
	}

	public String getCodReqApoio() {
		return codReqApoio;
	}

	public void setCodReqApoio(String codReqApoio) {
		this.codReqApoio = codReqApoio;
	}

	public String getCodExmApoio() {
		return codExmApoio;
	}

	public void setCodExmApoio(String codExmApoio) {
		this.codExmApoio = codExmApoio;
	}

	public boolean isResultadoEmPDF() {
		return resultadoEmPDF;
	}

	public void setResultadoEmPDF(boolean resultadoEmPDF) {
		this.resultadoEmPDF = resultadoEmPDF;
	}

	/**
	 * Joins two calls to Funcoes.preencheZero, each given a code and a digit count from
	 * ParametrosGerais, with the branch part first and the requisition part after. Both parts
	 * change if the configured digit counts change.
	 */
	public String getCodigoEvtevex() {
		return Funcoes.preencheZero(codFilial,ParametrosGerais.getDigitosTuboFilial())+
			Funcoes.preencheZero(codRequisicao,ParametrosGerais.getDigitosTuboRequisicao());
	}

	public String getSituacaoExame() {
		return situacaoExame;
	}

	public void setSituacaoExame(String situacaoExame) {
		this.situacaoExame = situacaoExame;
	}

	/**
	 * Uses exactly the six fields compared in equals. It leaves out codReqApoio, codExmApoio,
	 * resultadoEmPDF and situacaoExame, so objects differing only in those fields are equal and
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(codExame,codExameDesm,codFilial,codMaterial,codMaterialDesm,codRequisicao);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		ConfiguracaoExameAlvaroVO other = (ConfiguracaoExameAlvaroVO) obj;
		return Objects.equals(codExame,other.codExame) && Objects.equals(codExameDesm,other.codExameDesm) && Objects.equals(codFilial,other.codFilial)
			&& Objects.equals(codMaterial,other.codMaterial) && Objects.equals(codMaterialDesm,other.codMaterialDesm)
			&& Objects.equals(codRequisicao,other.codRequisicao);
	}

	/**
	 * String concatenation prints null fields as "null", so this never throws.
	 */
	@Override
	public String toString() {
		return codFilial+" - "+codExame+" - "+codMaterial;
	}

}
