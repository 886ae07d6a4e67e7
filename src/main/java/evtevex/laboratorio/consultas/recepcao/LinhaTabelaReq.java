/*
 * Holds one row per requisition, with exams added one by one and two dates that only move forward,
 * so feeding the same row with each of the requisition's items leaves the latest expected delivery
 * and collection dates. ReqTableCellRenderer reads the delivery date and the urgent flag to color
 * the row.
 */
package evtevex.laboratorio.consultas.recepcao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LinhaTabelaReq {
	
	private int filial;
	private long requisicao;
	private int codigoSetor;
	private String descricaoSetor;
	private Date dataEntregaPrev;
	private String paciente;
	private List<String> exames;
	private String descricaoDestino;
	private Date dataColeta;
	/**
	 * Defaults to false until setUrgente is called.
	 */
	private boolean urgente;

	public LinhaTabelaReq(int filial, long req, int codigoSetor) {
		this.filial = filial;
		requisicao = req;
		exames = new ArrayList<String>();
		this.codigoSetor = codigoSetor;
	}
	
	public void setDataEntregaPrev(Date dataEntregaPrev) {
		// Keeps the later of the held date and the new one: holding 10/03 and receiving 08/03
		// keeps 10/03. The first call, with nothing held, takes any value.
		if(this.dataEntregaPrev == null || this.dataEntregaPrev.compareTo(dataEntregaPrev) < 0) {
			this.dataEntregaPrev = dataEntregaPrev;
		}
	}
	
	public void setDataColeta(Date dataColeta) {
		// Same rule as the delivery date: an earlier collection date never replaces a later one.
		if(this.dataColeta == null || this.dataColeta.compareTo(dataColeta) < 0) {
			this.dataColeta = dataColeta;
		}
	}

	public void setDescricaoSetor(String descricaoSetor) {
		this.descricaoSetor = descricaoSetor;
	}
	
	public void setPaciente(String paciente) {
		this.paciente = paciente;
	}
	
	public void setDescricaoDestino(String descricaoDestino) {
		this.descricaoDestino = descricaoDestino;
	}

	/**
	 * Appends without checking, so a repeated exam appears twice in the list.
	 */
	public void addExame(String exame) {
		exames.add(exame);
	}
	
	public Integer getFilial() {
		return filial;
	}

	public Long getRequisicao() {
		return requisicao;
	}
	
	public Date getDataEntregaPrev() {
		return dataEntregaPrev;
	}
	
	public Date getDataColeta() {
		return dataColeta;
	}
	
	public String getPaciente() {
		return paciente;
	}
	
	/**
	 * Returns the live list; the renderer joins it with ", " for display.
	 */
	public List<String> getExames() {
		return exames;
	}

	public Integer getCodigoSetor() {
		return codigoSetor;
	}

	public String getDescricaoSetor() {
		return descricaoSetor;
	}

	public String getDescricaoDestino() {
		return descricaoDestino;
	}
	
	public boolean isUrgente() {
		return urgente;
	}
	
	public void setUrgente(boolean urgente) {
		this.urgente = urgente;
	}
}
