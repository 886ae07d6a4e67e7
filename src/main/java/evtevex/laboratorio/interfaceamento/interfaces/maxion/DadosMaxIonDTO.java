/*
 * Carries one MaxIon result as returned by the results screen. It holds the tube identity parts,
 * the exam code, the material, the patient name, an alternative value used in the exam lookup, and
 * the result values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;

public class DadosMaxIonDTO {
	
	private Integer codFilial;
	private Integer codRequisicao;
	private Integer codRecipiente;
	private String codExame;
	private Integer codMaterial;
	private String nomePaciente;
	private String alternativo;
	/**
	 * Starts as a new ResultMaxIon, so the getter returns non-null unless null is set explicitly.
	 */
	private ResultMaxIon resultadoMaxIon = new ResultMaxIon();

	/**
	 * Builds the tube label by concatenating branch, requisition and tube, each run through
	 * Funcoes.preencheZero with its configured digit count. InterfaceListener.parse decodes this
	 * label to override the separate fields.
	 */
	public String getEtiqueta() {
		return Funcoes.preencheZero(this.codFilial, ParametrosGerais.getDigitosTuboFilial())
				+ Funcoes.preencheZero(this.codRequisicao, ParametrosGerais.getDigitosTuboRequisicao())
				+ Funcoes.preencheZero(this.codRecipiente, ParametrosGerais.getDigitosTuboTubo());
	}
	
	public String getAlternativo() {
		return alternativo;
	}

	public void setAlternativo(String alternativo) {
		this.alternativo = alternativo;
	}

	public ResultMaxIon getResultadoMaxIon() {
		return resultadoMaxIon;
	}

	public void setResultadoMaxIon(ResultMaxIon resultadoMaxIon) {
		this.resultadoMaxIon = resultadoMaxIon;
	}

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
	
	public Integer getCodRecipiente() {
		return codRecipiente;
	}
	
	public void setCodRecipiente(Integer codRecipiente) {
		this.codRecipiente = codRecipiente;
	}
	
	public String getCodExame() {
		return codExame;
	}
	
	public void setCodExame(String codExame) {
		this.codExame = codExame;
	}
	
	public Integer getCodMaterial() {
		return codMaterial;
	}
	
	public void setCodMaterial(Integer codMaterial) {
		this.codMaterial = codMaterial;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}
}
