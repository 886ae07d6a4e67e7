/*
 * Declares Importacao as a FrmPadrao subclass with no members of its own.
 */
package evtevex.laboratorio.exportacao.filial.exames;

import evtevex.comum.padroes.FrmPadrao;

public class Importacao extends FrmPadrao {

}
