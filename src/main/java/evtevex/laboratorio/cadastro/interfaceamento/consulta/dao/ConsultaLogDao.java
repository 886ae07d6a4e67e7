/*
 * Declares the read operations for interface log entries: listing one branch's entries for one
 * interface within a date range, and fetching the communication data of a single entry. Both
 * report failures as ConsultaLogException.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta.dao;

import evtevex.laboratorio.cadastro.interfaceamento.consulta.ConsultaLogException;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogComunicacaoInterface;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogRegistroInterface;

import java.util.Date;
import java.util.List;

public interface ConsultaLogDao {

    List<LogRegistroInterface> buscarRegistros(Integer codigoFilial, Integer codigoInterface, Date inicio, Date fim) throws ConsultaLogException;

    LogComunicacaoInterface buscarDadosComunicacao(Integer filial, Integer codigoLog) throws ConsultaLogException;

}
