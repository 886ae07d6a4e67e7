/*
 * Holds the header of an entry invoice read from XML: series, number, issue date-time, tax id, IPI
 * and freight, a note, a flag for the totals tag, and the item list. Fields are filled through
 * setters while the XML is read. Items are added straight to the list that getItens returns, since
 * the list has no setter.
 */
package evtevex.laboratorio.estoque.pedido;

import java.util.ArrayList;
import java.util.List;

/**
 * Dados da NF-e de entrada lidos do XML, nomeados pelas tags. IPI e frete ausentes valem zero.
 */
public class NotaFiscalEntradaDTO {

	private String serie;
	private String nNF;
	private String dhEmi;
	private String cnpj;
	/**
	 * Both amounts start at zero, so an invoice without them still yields a number; the setters
	 * still accept null.
	 */
	private Double valorIPI = 0d;
	private Double valorFrete = 0d;
	private String observacao;
	private boolean existeTagTotal;

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getnNF() {
		return nNF;
	}

	public void setnNF(String nNF) {
		this.nNF = nNF;
	}

	public String getDhEmi() {
		return dhEmi;
	}

	public void setDhEmi(String dhEmi) {
		this.dhEmi = dhEmi;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Double getValorIPI() {
		return valorIPI;
	}

	public void setValorIPI(Double valorIPI) {
		this.valorIPI = valorIPI;
	}

	public Double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(Double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public boolean isExisteTagTotal() {
		return existeTagTotal;
	}

	public void setExisteTagTotal(boolean existeTagTotal) {
		this.existeTagTotal = existeTagTotal;
	}

	private List<ItemNotaFiscalEntradaDTO> itens = new ArrayList<ItemNotaFiscalEntradaDTO>();

	public List<ItemNotaFiscalEntradaDTO> getItens() {
		return itens;
	}
}
