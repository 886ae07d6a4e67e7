/*
 * Carries the delivery details of a result: material and exam data, expected and actual delivery
 * timestamps, status, the delivering user's code, the recipient and notes. It has no persistence
 * annotations, and every field is just stored and returned.
 */
package evtevex.model.vo.recepcao;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;

import java.sql.Timestamp;

public class EntregaResultadoVO {
	
	private DadosMaterial dadosMaterial;
	private DadosExames dadosExames;
	/**
	 * java.sql.Timestamp keeps fractional seconds down to nanoseconds. Like any Date subtype it is
	 * mutable, and the getter returns the same instance it holds.
	 */
	private Timestamp exrdataentregaprev;
	private Timestamp exrdataentreguerst;
	private String exrsituacao;
	/**
	 * The user code is kept as a String, not an int or UsuarioVO.
	 */
	private String usrcodentrega;
	private String exrentrpara;
	private String exrobs;
	
	public DadosMaterial getDadosMaterial() {
		return dadosMaterial;
	}
	public void setDadosMaterial(DadosMaterial dadosMaterial) {
		this.dadosMaterial = dadosMaterial;
	}
	public DadosExames getDadosExames() {
		return dadosExames;
	}
	public void setDadosExames(DadosExames dadosExames) {
		this.dadosExames = dadosExames;
	}
	public Timestamp getExrdataentregaprev() {
		return exrdataentregaprev;
	}
	public void setExrdataentregaprev(Timestamp exrdataentregaprev) {
		this.exrdataentregaprev = exrdataentregaprev;
	}
	public Timestamp getExrdataentreguerst() {
		return exrdataentreguerst;
	}
	public void setExrdataentreguerst(Timestamp exrdataentreguerst) {
		this.exrdataentreguerst = exrdataentreguerst;
	}
	public String getExrsituacao() {
		return exrsituacao;
	}
	public void setExrsituacao(String exrsituacao) {
		this.exrsituacao = exrsituacao;
	}
	public String getUsrcodentrega() {
		return usrcodentrega;
	}
	public void setUsrcodentrega(String usrcodentrega) {
		this.usrcodentrega = usrcodentrega;
	}
	public String getExrentrpara() {
		return exrentrpara;
	}
	public void setExrentrpara(String exrentrpara) {
		this.exrentrpara = exrentrpara;
	}
	public String getExrobs() {
		return exrobs;
	}
	public void setExrobs(String exrobs) {
		this.exrobs = exrobs;
	}

}
