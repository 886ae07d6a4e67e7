/*
 * Registers one ModeloResultSet as the JTable model and as a mouse listener on its header, moves
 * Idade to the front of the view and clicks at x=10. The test expects sorting by model column 1
 * (idade) rather than view index 0, so Bruno, age 10, comes first.
 */
package evtevex.util.tabela;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/**
 * Clique no cabeçalho de uma tabela cujas colunas o usuário arrastou: ordena pelo campo da coluna clicada.
 */
class ModeloResultSetTest {

    @Test
    void cliqueNoCabecalhoDepoisDeArrastarOrdenaPelaColunaClicada() {
        ModeloResultSet modelo = new ModeloResultSet("Nome", "nome", "Idade", "idade");
        modelo.addRegistro(registro("Ana", 30));
        modelo.addRegistro(registro("Bruno", 10));
        modelo.addRegistro(registro("Carlos", 20));
        modelo.setOrdenarColunas(true);
        JTable tabela = new JTable(modelo);
        JTableHeader cabecalho = tabela.getTableHeader();
        cabecalho.addMouseListener(modelo);
        // The header needs a size for the click to land on a column; with two columns of the
        // default 75-pixel width, x=10 falls in the first view column.
        cabecalho.setSize(150, 20);
        // "Idade" arrastada para a primeira posição
        tabela.moveColumn(1, 0);
        cabecalho.dispatchEvent(new MouseEvent(cabecalho, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, modelo.getColunaOrdenada());
        assertEquals("Bruno", modelo.getValueAt(0, 0));
    }

    private static Registro registro(String nome, int idade) {
        Registro r = new Registro();
        r.setValor("nome", nome);
        r.setValor("idade", idade);
        return r;
    }
}
