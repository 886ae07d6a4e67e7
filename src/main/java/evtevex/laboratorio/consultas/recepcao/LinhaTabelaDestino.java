/*
 * Holds one row of per-destination exam status, where the to-do and late counts are simply the
 * sizes of two string lists that callers grow one entry at a time.
 */
package evtevex.laboratorio.consultas.recepcao;

import java.util.ArrayList;

/** Informações atualizadas sobre o status de exame por destino. */
class LinhaTabelaDestino {

	private int filial;
	private String codigoDestino;
	private String descricaoDestino;
	/**
	 * Each add call appends, so a repeated exam is counted twice; the list starts empty, making
	 * both counts zero until something is added.
	 */
	private ArrayList<String> examesDestFazer;
	private ArrayList<String> examesDestAtrasados;

	public LinhaTabelaDestino(int filial, String codigoDestino) {
		this.filial = filial;
		this.codigoDestino = codigoDestino;
		this.examesDestFazer = new ArrayList<String>();
		this.examesDestAtrasados = new ArrayList<String>();
	}

	public void setDescricaoDestino(String descricaoDestino) {
		this.descricaoDestino = descricaoDestino;
	}

	public Integer getFilial() {
		return filial;
	}

	public String getCodigoDestino() {
		return codigoDestino;
	}
	
	public String getDescricaoDestino() {
		return descricaoDestino;
	}
	
	public Integer getAFazer() {
		return examesDestFazer.size();
	}
	
	public Integer getAtrasados() {
		return examesDestAtrasados.size();
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the count from getAFazer.
	 */
	public ArrayList<String> getExameDest() {
		return examesDestFazer;
	}
	
	public void setExameDest(String examesDest) {
		this.examesDestFazer.add(examesDest);
	}
	
	public ArrayList<String> getExamesDestAtrasados() {
		return examesDestAtrasados;
	}
	
	/**
	 * Appends to the late list, raising getAtrasados by one per call.
	 */
	public void setexamesDestAtrasados(String examesDest) {
		this.examesDestAtrasados.add(examesDest);
	}
}
