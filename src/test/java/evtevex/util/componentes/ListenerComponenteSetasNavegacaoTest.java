package evtevex.util.componentes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Campo de texto com a navegação pelas setas (como o tempo do auto envio): Backspace apaga o último dígito.
 */
class ListenerComponenteSetasNavegacaoTest {

    @Test
    void backspaceApagaNoCampoComNavegacaoPelasSetas() {
        Campo campo = new Campo();
        campo.addKeyListener(new ListenerComponenteSetasNavegacao());
        campo.setText("120");
        campo.setCaretPosition(3);

        campo.tecla(KeyEvent.VK_BACK_SPACE);

        assertEquals("12", campo.getText());
    }

    private static class Campo extends JTextField {
        void tecla(int codigo) {
            processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED));
        }
    }
}
