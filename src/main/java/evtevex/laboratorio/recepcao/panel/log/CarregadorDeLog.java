/*
 * Loads log entries for a branch and patient, optionally narrowed to one requisition.
 */
package evtevex.laboratorio.recepcao.panel.log;

public interface CarregadorDeLog {
	void carregarLog(String codigoFilial, String codigoPaciente);
	void carregarLogComReq(String codigoFilial, String codigoPaciente, String requisicao);
}
