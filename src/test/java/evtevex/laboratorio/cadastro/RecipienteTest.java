/*
 * Exercises the recipient screen through its private Swing fields and buttons, reached by
 * reflection through campo. One test checks what maxValorTubo returns when the recipientes table
 * is empty and then when it holds one row. The other adds a material, puts the first grid row into
 * edit with a space key, calls novo and adds a second material. adicionaMaterial fills the code,
 * description and quantity fields before clicking the confirm button, so the grid changes only
 * through the screen's own handler.
 */
package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.util.ModeloGridTable;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recipiente novo: a validação compara os dígitos do tubo com o próximo código de recipiente; o primeiro recipiente
 * (tabela vazia) fica com o código da tela.
 */
class RecipienteTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void primeiroRecipienteNaoDependeDeMaxNulo() throws Exception {
        BancoLocal.executar("delete from recipientes");
        Recipiente tela = new Recipiente();
        // The table was emptied on the line above, so this checks that an empty table yields the
        // empty string and does not fail.
        assertEquals("", tela.maxValorTubo());

        BancoLocal.executar("insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 41, 'TUBO')");
        // With a single row whose rec_codigo is 41, the expected result is 42, one past the stored
        // code.
        assertEquals("42", tela.maxValorTubo());
    }

    @Test
    void materialDepoisDeNovoComLinhaEmEdicaoEntraNaGrade() throws Exception {
        BancoLocal.conectar();
        Recipiente tela = new Recipiente();
        tela.novo();
        adicionaMaterial(tela, "7", "SERINGA");
        JTable tabela = (JTable) campo(tela, "tableMat");
        // Row 0 must be selected before the key is sent, so the space key acts on the material
        // just added.
        tabela.setRowSelectionInterval(0, 0);
        for (KeyListener l : tabela.getKeyListeners()) {
            // The event is handed straight to every key listener of the table, so no window or
            // focus is needed.
            l.keyPressed(new KeyEvent(tabela, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
        }
        // novo runs while that row is still in edit, and the assertions below expect only material
        // "8" in the grid.
        tela.novo();
        adicionaMaterial(tela, "8", "AGULHA");
        ModeloGridTable modelo = (ModeloGridTable) campo(tela, "modeloMat");
        assertEquals(1, modelo.getRowCount());
        assertEquals("8", modelo.getValueAt(0, 0));
    }

    /**
     * The quantity "1,500" uses a comma as the decimal separator.
     */
    private static void adicionaMaterial(Recipiente tela, String codigo, String descricao) throws Exception {
        ((JTextField) campo(tela, "txtCodMat")).setText(codigo);
        ((JTextField) campo(tela, "txtDescMat")).setText(descricao);
        ((JTextField) campo(tela, "txtQtdeMat")).setText("1,500");
        ((JButton) campo(tela, "bOKMat")).doClick();
    }

    private static Object campo(Recipiente tela, String nome) throws Exception {
        // getDeclaredField finds only fields declared in Recipiente itself, not inherited ones.
        Field f = Recipiente.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }
}
