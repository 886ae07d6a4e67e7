/*
 * Flattens a procedure-request outcome into one object: an error flag with its reason, the main
 * guide number, request date, authorization status, a note, the password data and a list of
 * per-exam results. Each field has an independent setter with no checks, so keeping the error flag
 * consistent with the other fields is up to the code that fills it.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.util.ArrayList;
import java.util.List;

public class RetornoSolicitaProcedimentoIpmsDTO {

	/**
	 * Starts false, so a DTO that is never marked reports no error, and motivoErro stays null in
	 * that case.
	 */
	private boolean existeErro;

	private String motivoErro;

	private String numeroGuiaPrincipal;

	private String dataSolicitacao;

	private String statusAutorizacao;

	private String observacao;

	private String senha;

	private String dataAutorizacao;

	private String dataValidadeSenha;

	/**
	 * Created empty and final with no setter, so it is never null; callers add exams through
	 * getExames, which returns this live list rather than a copy, so changes made through it
	 * change this object.
	 */
	private final List<RetornoSolicitaProcedimentoExameIpmsDTO> exames = new ArrayList<>();

	public List<RetornoSolicitaProcedimentoExameIpmsDTO> getExames() {
		return exames;
	}

	public String getNumeroGuiaPrincipal() {
		return numeroGuiaPrincipal;
	}

	public void setNumeroGuiaPrincipal(String numeroGuiaPrincipal) {
		this.numeroGuiaPrincipal = numeroGuiaPrincipal;
	}

	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public String getStatusAutorizacao() {
		return statusAutorizacao;
	}

	public void setStatusAutorizacao(String statusAutorizacao) {
		this.statusAutorizacao = statusAutorizacao;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(String dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	public String getDataValidadeSenha() {
		return dataValidadeSenha;
	}

	public void setDataValidadeSenha(String dataValidadeSenha) {
		this.dataValidadeSenha = dataValidadeSenha;
	}

	public boolean isExisteErro() {
		return existeErro;
	}

	public void setExisteErro(boolean existeErro) {
		this.existeErro = existeErro;
	}

	public String getMotivoErro() {
		return motivoErro;
	}

	public void setMotivoErro(String motivoErro) {
		this.motivoErro = motivoErro;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
