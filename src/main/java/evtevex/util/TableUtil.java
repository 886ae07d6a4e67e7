package evtevex.util;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Funções de apoio às tabelas
 */
public class TableUtil {

    private TableUtil() {
    }

    /**
     * Seleciona a linha e a torna visível
     */
    public static void selecionarLinha(JTable tabela, int linha) {
        if (linha < 0 || linha >= tabela.getRowCount()) {
            return;
        }
        tabela.setRowSelectionInterval(linha, linha);
        scrollToVisible(tabela, linha);
    }

    /**
     * Rola a tabela o mínimo necessário para a linha ficar visível
     */
    public static void scrollToVisible(JTable tabela, int linha) {
        if (linha < 0 || linha >= tabela.getRowCount()) {
            return;
        }
        tabela.scrollRectToVisible(tabela.getCellRect(linha, 0, true));
    }

    /**
     * Rola a tabela deixando a linha no centro da área visível
     */
    public static void scrollToCenter(JTable tabela, int linha) {
        if (linha < 0 || linha >= tabela.getRowCount()) {
            return;
        }
        if (!(tabela.getParent() instanceof JViewport)) {
            scrollToVisible(tabela, linha);
            return;
        }
        JViewport viewport = (JViewport) tabela.getParent();
        Rectangle celula = tabela.getCellRect(linha, 0, true);
        Rectangle visivel = viewport.getViewRect();
        // desloca a célula para o meio da área visível
        celula.setLocation(celula.x, celula.y - (visivel.height - celula.height) / 2);
        int maximoY = Math.max(0, tabela.getHeight() - visivel.height);
        int y = Math.max(0, Math.min(celula.y, maximoY));
        viewport.setViewPosition(new java.awt.Point(visivel.x, y));
    }
}
