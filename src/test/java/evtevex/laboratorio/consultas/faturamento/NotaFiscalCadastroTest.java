/*
 * Sends Enter to every key listener of the empty cadastro code field of NotaFiscalCadastro. It
 * then checks that the trade-name label stays empty and that the load button stays disabled. The
 * private fields are read by reflection.
 */
package evtevex.laboratorio.consultas.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import evtevex.BancoLocal;
import evtevex.util.TTextField;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Enter no código do cadastro ainda vazio: nada é escolhido, o "Carregar" segue desabilitado.
 */
class NotaFiscalCadastroTest {

    @Test
    void enterComCodigoVazioNaoEscolheCadastro() throws Exception {
        BancoLocal.conectar();
        NotaFiscalCadastro tela = new NotaFiscalCadastro();
        TTextField codigo = (TTextField) campo(tela, "textCodigoCadastro");
        // The field is still empty when Enter is sent, which is the case under test.
        for (KeyListener l : codigo.getKeyListeners()) {
            // The event goes straight to each listener, without focus or a visible window.
            l.keyPressed(new KeyEvent(codigo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
        // An empty label shows that no cadastro was chosen.
        assertEquals("", ((JLabel) campo(tela, "labelFantasiaCadastro")).getText());
        assertFalse(((JButton) campo(tela, "buttonCarregarCadastro")).isEnabled());
    }

    private static Object campo(Object tela, String nome) throws Exception {
        // Only fields declared in NotaFiscalCadastro itself are found.
        Field f = NotaFiscalCadastro.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }
}
