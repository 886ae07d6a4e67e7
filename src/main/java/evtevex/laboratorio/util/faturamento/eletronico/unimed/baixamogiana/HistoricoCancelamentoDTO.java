/*
 * Declares a class with no members of its own.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

public class HistoricoCancelamentoDTO {

}
