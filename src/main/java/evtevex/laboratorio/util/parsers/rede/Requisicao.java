/*
 * Holds the data of one request: the branch, code and patient given to the constructor cannot be
 * changed afterwards, while client id, agreement and destination codes are set later and stay null
 * until then. The exam list starts empty and getExames returns the list itself, so callers add
 * exams through it; setExames replaces it with the caller's list.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.laboratorio.util.parsers.sf.resultado.Paciente;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

class Requisicao {
	private Integer codigoFilial;
	private Integer codigo;
	private BigInteger idCliente;
	private List<Exame> exames = new ArrayList<Exame>();
	private Paciente paciente;
	private Integer codigoConvenio;
	private String codigoDestino;
	
	
	public Integer getCodigoConvenio() {
		return codigoConvenio;
	}

	public void setCodigoConvenio(Integer codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}

	public String getCodigoDestino() {
		return codigoDestino;
	}

	public void setCodigoDestino(String codigoDestino) {
		this.codigoDestino = codigoDestino;
	}

	public Requisicao(Integer codigoFilial, Integer codigo, Paciente paciente) {
		this.codigoFilial 	= codigoFilial;
		this.codigo 		= codigo;
		this.paciente 		= paciente;
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public BigInteger getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(BigInteger idCliente) {
		this.idCliente = idCliente;
	}

	public Integer getCodigoFilial() {
		return codigoFilial;
	}
	
	public Integer getCodigo() {
		return codigo;
	}
	public List<Exame> getExames() {
		return exames;
	}

	public void setExames(List<Exame> exames) {
		this.exames = exames;
	}

}
