/*
 * Lets an implementer supply the payer's data as a Registro.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.util.tabela.Registro;

public interface CaixaListener {
    public Registro getDadosPagador();
}
