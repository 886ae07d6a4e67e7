package evtevex.util.tabela;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Ordenação de uma tabela com uma linha selecionada, mantendo a seleção (como o recarregamento das abas do
 * interfaceamento pede): a mesma linha continua selecionada na sua nova posição.
 */
class ModeloTabelaTest {

    @Test
    void ordenarMantendoSelecaoSelecionaAMesmaLinha() {
        TabelaModelada tabela = new TabelaModelada(new String[] { "Nome", "Idade" });
        tabela.setData(new ArrayList<Object[]>(List.of(new Object[] { "Carlos", 30 }, new Object[] { "Ana", 10 },
            new Object[] { "Bruno", 20 })));
        tabela.selectRow(1);
        tabela.sortRowsByColumn(1, true);
        assertEquals("Ana", tabela.getValueAt(0, 0));
        assertEquals(0, tabela.getSelectedRow());
    }
}
