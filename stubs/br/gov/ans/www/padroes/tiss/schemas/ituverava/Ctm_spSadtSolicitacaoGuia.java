// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

/**
 * Holds the fields of the request guide as plain get/set pairs, with indexed access to the
 * procedure array that, as in Axis output, throws when the array is null or too short; unlike
 * WSDL2Java beans it has no all-fields constructor, no field-wise equals/hashCode and no type
 * metadata.
 */
public class Ctm_spSadtSolicitacaoGuia {

	private Ct_guiaCabecalho cabecalhoSolicitacao;
	private String tipoEtapaAutorizacao;
	private Ct_beneficiarioDados dadosBeneficiario;
	private Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante;
	private String caraterAtendimento;
	private String dataSolicitacao;
	private String indicacaoClinica;
	private Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[] procedimentosSolicitados;
	private Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante;

	public Ctm_spSadtSolicitacaoGuia() {
	}

	public Ct_guiaCabecalho getCabecalhoSolicitacao() {
		return cabecalhoSolicitacao;
	}

	public void setCabecalhoSolicitacao(Ct_guiaCabecalho cabecalhoSolicitacao) {
		this.cabecalhoSolicitacao = cabecalhoSolicitacao;
	}

	public String getTipoEtapaAutorizacao() {
		return tipoEtapaAutorizacao;
	}

	public void setTipoEtapaAutorizacao(String tipoEtapaAutorizacao) {
		this.tipoEtapaAutorizacao = tipoEtapaAutorizacao;
	}

	public Ct_beneficiarioDados getDadosBeneficiario() {
		return dadosBeneficiario;
	}

	public void setDadosBeneficiario(Ct_beneficiarioDados dadosBeneficiario) {
		this.dadosBeneficiario = dadosBeneficiario;
	}

	public Ctm_spSadtSolicitacaoGuiaDadosSolicitante getDadosSolicitante() {
		return dadosSolicitante;
	}

	public void setDadosSolicitante(Ctm_spSadtSolicitacaoGuiaDadosSolicitante dadosSolicitante) {
		this.dadosSolicitante = dadosSolicitante;
	}

	public String getCaraterAtendimento() {
		return caraterAtendimento;
	}

	public void setCaraterAtendimento(String caraterAtendimento) {
		this.caraterAtendimento = caraterAtendimento;
	}

	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public String getIndicacaoClinica() {
		return indicacaoClinica;
	}

	public void setIndicacaoClinica(String indicacaoClinica) {
		this.indicacaoClinica = indicacaoClinica;
	}

	public Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[] getProcedimentosSolicitados() {
		return procedimentosSolicitados;
	}

	public void setProcedimentosSolicitados(Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados[] procedimentosSolicitados) {
		this.procedimentosSolicitados = procedimentosSolicitados;
	}

	public Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados getProcedimentosSolicitados(int i) {
		return this.procedimentosSolicitados[i];
	}

	public void setProcedimentosSolicitados(int i, Ctm_spSadtSolicitacaoGuiaProcedimentosSolicitados valor) {
		this.procedimentosSolicitados[i] = valor;
	}

	public Ctm_spSadtSolicitacaoGuiaDadosExecutante getDadosExecutante() {
		return dadosExecutante;
	}

	public void setDadosExecutante(Ctm_spSadtSolicitacaoGuiaDadosExecutante dadosExecutante) {
		this.dadosExecutante = dadosExecutante;
	}
}
