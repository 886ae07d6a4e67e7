// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Sadt {

	private CabecalhoSolicitacao cabecalhoSolicitacao;
	private String numeroGuiaPrincipal;
	private Beneficiario dadosBeneficiario;
	private Solicitante dadosSolicitante;
	private String caraterAtendimento;
	private String dataSolicitacao;
	private String indicacaoClinica;
	private Procedimentos[] procedimentosSolicitados;
	private Executante dadosExecutante;
	private String observacao;

	public Sadt() {
	}

	public Sadt(CabecalhoSolicitacao cabecalhoSolicitacao, String numeroGuiaPrincipal, Beneficiario dadosBeneficiario, Solicitante dadosSolicitante, String caraterAtendimento, String dataSolicitacao, String indicacaoClinica, Procedimentos[] procedimentosSolicitados, Executante dadosExecutante, String observacao) {
		this.cabecalhoSolicitacao = cabecalhoSolicitacao;
		this.numeroGuiaPrincipal = numeroGuiaPrincipal;
		this.dadosBeneficiario = dadosBeneficiario;
		this.dadosSolicitante = dadosSolicitante;
		this.caraterAtendimento = caraterAtendimento;
		this.dataSolicitacao = dataSolicitacao;
		this.indicacaoClinica = indicacaoClinica;
		this.procedimentosSolicitados = procedimentosSolicitados;
		this.dadosExecutante = dadosExecutante;
		this.observacao = observacao;
	}

	public CabecalhoSolicitacao getCabecalhoSolicitacao() {
		return cabecalhoSolicitacao;
	}

	public void setCabecalhoSolicitacao(CabecalhoSolicitacao cabecalhoSolicitacao) {
		this.cabecalhoSolicitacao = cabecalhoSolicitacao;
	}

	public String getNumeroGuiaPrincipal() {
		return numeroGuiaPrincipal;
	}

	public void setNumeroGuiaPrincipal(String numeroGuiaPrincipal) {
		this.numeroGuiaPrincipal = numeroGuiaPrincipal;
	}

	public Beneficiario getDadosBeneficiario() {
		return dadosBeneficiario;
	}

	public void setDadosBeneficiario(Beneficiario dadosBeneficiario) {
		this.dadosBeneficiario = dadosBeneficiario;
	}

	public Solicitante getDadosSolicitante() {
		return dadosSolicitante;
	}

	public void setDadosSolicitante(Solicitante dadosSolicitante) {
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

	public Procedimentos[] getProcedimentosSolicitados() {
		return procedimentosSolicitados;
	}

	public void setProcedimentosSolicitados(Procedimentos[] procedimentosSolicitados) {
		this.procedimentosSolicitados = procedimentosSolicitados;
	}

	public Executante getDadosExecutante() {
		return dadosExecutante;
	}

	public void setDadosExecutante(Executante dadosExecutante) {
		this.dadosExecutante = dadosExecutante;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
