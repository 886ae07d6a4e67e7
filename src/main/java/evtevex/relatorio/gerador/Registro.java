/*
 * Read-only view of one table row, with values looked up by column name.
 */
package evtevex.relatorio.gerador;

import java.util.List;

public interface Registro {
    List<String> getColunas();

    boolean contemColuna(String coluna);

    Object getValor(String coluna);

    int tamanho();

    int posicaoAtual();
}
