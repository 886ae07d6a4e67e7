package evtevex.util;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Funções de apoio às janelas de diálogo
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Centraliza a janela sobre a janela pai (ou na tela) e a exibe
     *
     * @param janela janela a exibir
     * @param modal se a janela bloqueia as demais enquanto aberta
     * @param ajustarTamanho se o tamanho é ajustado aos componentes (pack)
     */
    public static void centerAndShow(Window janela, boolean modal, boolean ajustarTamanho) {
        if (ajustarTamanho) {
            janela.pack();
        }
        if (janela instanceof Dialog) {
            ((Dialog) janela).setModal(modal);
        }
        janela.setLocationRelativeTo(janela.getOwner());
        janela.setVisible(true);
    }
}
