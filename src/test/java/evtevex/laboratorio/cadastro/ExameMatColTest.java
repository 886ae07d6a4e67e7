/*
 * Builds the material panel for exam GLI and reads its private itensExportar map, which pairs menu
 * items with section tags. The item labelled "Nefrodata ACD" must map to
 * ConfiguradorResultadoNefrodataACD.EXPORTAR_NEFRODATA.
 */
package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.laboratorio.exportacao.ConfiguradorResultadoNefrodataACD;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O botão Exportar dos modelos do material oferece o relacionamento do Nefrodata ACD, que a exportação Nefrodata lê
 * da seção exportarnefrodata do método.
 */
class ExameMatColTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    @SuppressWarnings("unchecked")
    void exportarOfereceONefrodata() throws Exception {
        BancoLocal.conectar();
        ExameMatCol painel = new ExameMatCol(null, "GLI", "GLICOSE");
        Field f = ExameMatCol.class.getDeclaredField("itensExportar");
        f.setAccessible(true);
        String tag = null;
        // If no item carries that label, tag stays null and the assertion fails; if several do,
        // the last one seen wins.
        for (Map.Entry<JMenuItem, String> item : ((Map<JMenuItem, String>) f.get(painel)).entrySet()) {
            if (item.getKey().getText().equals("Nefrodata ACD")) {
                tag = item.getValue();
            }
        }
        assertEquals(ConfiguradorResultadoNefrodataACD.EXPORTAR_NEFRODATA, tag);
    }
}
