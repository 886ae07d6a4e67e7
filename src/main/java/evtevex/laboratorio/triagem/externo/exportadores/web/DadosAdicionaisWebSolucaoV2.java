/*
 * Adds nothing to DadosAdicionaisWebAlvaro, so it behaves as that class does.
 */
package evtevex.laboratorio.triagem.externo.exportadores.web;

public class DadosAdicionaisWebSolucaoV2 extends DadosAdicionaisWebAlvaro {

}
