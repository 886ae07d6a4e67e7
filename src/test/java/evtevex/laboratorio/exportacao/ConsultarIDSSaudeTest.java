/*
 * Checks that the ConsultarIDSSaude screen, with its "only failures" box checked, lists only the
 * log rows whose ids_falha is true. Two rows for request 77 are seeded, one succeeded and one
 * failed. The checkbox and the consult button are reached by reflection and clicked, and the table
 * must end up with a single row.
 */
package evtevex.laboratorio.exportacao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A consulta dos logs da integração IDS Saúde (menu Integração): com "Somente com falha" lista só os envios que
 * falharam (logids.ids_falha), do período informado.
 */
class ConsultarIDSSaudeTest {

    @AfterEach
    void desfazer() throws Exception {
        BancoLocal.desfazer();
    }

    /**
     * Reads a private field of ConsultarIDSSaude by reflection. The field is always looked up on
     * that class, whatever the owner's runtime type.
     */
    private static Object campo(Object dono, String nome) throws Exception {
        Field f = ConsultarIDSSaude.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(dono);
    }

    @Test
    void somenteComFalhaListaOsEnviosQueFalharam() throws Exception {
        BancoLocal.executar("insert into logids (ids_codigo, ids_datahora, ids_mensagem, ids_exportado, usr_codigo, fil_codigo, exa_codigo, mco_codigo, req_codigo, ids_falha)"
            + " values (1, current_timestamp, 'Resultado Importado', false, 'admin', 1, 'GLI', 1, 77, false),"
            + " (2, current_timestamp, 'Paciente sem CNS', false, 'admin', 1, 'URE', 1, 77, true)");
        ConsultarIDSSaude tela = new ConsultarIDSSaude();
        ((AbstractButton) campo(tela, "checkSomenteFalhas")).setSelected(true);
        ((AbstractButton) campo(tela, "buttonConsultar")).doClick();

        JTable tabela = (JTable) campo(tela, "table");
        assertEquals(1, tabela.getRowCount());
        // Column 8 of the table holds the log message, here the message of the failed row.
        assertEquals("Paciente sem CNS", tabela.getValueAt(0, 8));
    }
}
