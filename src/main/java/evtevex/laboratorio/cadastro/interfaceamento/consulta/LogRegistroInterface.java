/*
 * Immutable row for one log record: filial, interface code, log id and timestamp. The dialog's
 * table stores these objects directly, so toString gives the cell text, while getfilial and getId
 * key the DAO lookup of the record's communication text.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta;

import evtevex.util.Funcoes;

import java.util.Date;

public class LogRegistroInterface {
	private final Integer filial;
	private final Integer interfaceamento;
	private final Integer codigoLog;
	private final Date data;

	public LogRegistroInterface(Integer codigoFilial, Integer codInterfaceamento, Integer id, Date data) {
		this.filial = codigoFilial;
		this.interfaceamento = codInterfaceamento;
		this.codigoLog = id;
		this.data = data;
	}

	public Date getData() {
		return this.data;
	}

	public Integer getId() {
		return codigoLog;
	}

	/**
	 * Returns the same value as getFilial; the dialog calls this lowercase form.
	 */
	public Integer getfilial() {
		return this.filial;
	}
	
	public Integer getFilial() {
		return this.filial;
	}

	public Integer getInterfaceamento() {
		return this.interfaceamento;
	}

	public Integer getCodigoLog() {
		return this.codigoLog;
	}
	
	@Override
	public String toString() {
		// Shows the timestamp as day/month/year hour:minute in the record table.
		return Funcoes.formataData("dd/MM/yyyy HH:mm", data);
	}
}
