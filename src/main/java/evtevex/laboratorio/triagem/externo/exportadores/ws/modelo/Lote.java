/*
 * Holds a batch sent to the support server: a code and date fixed at construction, plus a list of
 * requests that starts empty and grows through addRequisicao.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lote enviado ao servidor de apoio com as suas requisições.
 */
public class Lote {

	private int codigo;
	private Date data;
	private String caixa;
	private List<Requisicao> requisicoes;

	public Lote(int codigo, Date data) {
		this.codigo = codigo;
		this.data = data;
		this.requisicoes = new ArrayList<>();
	}

	public int getCodigo() {
		return codigo;
	}

	public Date getData() {
		return data;
	}

	public String getCaixa() {
		return caixa;
	}

	/**
	 * Returns the list itself, so callers that add to it change the batch directly.
	 */
	public List<Requisicao> getRequisicoes() {
		return requisicoes;
	}

	public void addRequisicao(Requisicao requisicao) {
		requisicoes.add(requisicao);
	}
}
