/*
 * Fills a two-row table model and checks that gerarEtiquetas turns the bracketed template into one
 * newline-terminated label per row. Each label resolves plain columns, a se() condition and a
 * numero() mask against that row's values.
 */
package evtevex.util.impressao.termica;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Etiqueta termica: cada linha da tabela preenche as expressoes entre colchetes do modelo.
 */
class ImpressaoTermicaTest {

    private Locale anterior;

    /**
     * The pt_BR default locale makes numero() print a comma decimal (2 * 12.5 gives 25,00), and
     * the previous locale is restored after each test.
     */
    @BeforeEach
    void localeBrasil() {
        anterior = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @AfterEach
    void restauraLocale() {
        Locale.setDefault(anterior);
    }

    @Test
    void geraUmaEtiquetaPorLinhaComAsExpressoesResolvidas() {
        DefaultTableModel tabela = new DefaultTableModel(new Object[]{"exame", "qtde", "preco"}, 0);
        tabela.addRow(new Object[]{"GLICOSE", 2L, 12.5});
        tabela.addRow(new Object[]{"UREIA", 1L, 8.0});

        ImpressaoTermica impressao = new ImpressaoTermica();
        impressao.setDados(tabela);
        String etiquetas = impressao.gerarEtiquetas(
            "[exame] [qtde] [se(qtde > 1; \"tubos\"; \"tubo\")] R$ [numero(qtde * preco; \"0,00\")]");

        assertEquals("GLICOSE 2 tubos R$ 25,00\nUREIA 1 tubo R$ 8,00\n", etiquetas);
    }
}
