/*
 * Seeds a requisition whose doctor (CRM 99999, SP) has no cadastro row, with one GLI exam, and
 * runs ExamesPorMedico.consultarGrafico for branch 1. The test passes when a tabbed pane with at
 * least one tab appears anywhere in the screen, which abas finds by walking the component tree.
 * The branch setting is restored after the test.
 */
package evtevex.laboratorio.consultas.graficos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Requisição cujo médico não tem cadastro na filial: o gráfico sai com a barra do médico pelo código.
 */
class ExamesPorMedicoTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void medicoSemCadastroNaoImpedeOGrafico() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        // No doctor row is inserted, so the requisition refers to a doctor that is missing from
        // the branch.
        BancoLocal.executar(
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida, med_conselho, med_crm, med_uf) "
                + "values (1, 990001, current_date, false, 'CRM', '99999', 'SP')",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_excluido) values (1, 990001, 'GLI', false)");
        ExamesPorMedico tela = new ExamesPorMedico();
        tela.consultarGrafico();
        // Any tab at all is accepted; the chart contents are not checked.
        assertTrue(abas(tela) > 0);
    }

    private static int abas(Container c) {
        // Depth-first search that returns the first tabbed pane with tabs.
        for (Component filho : c.getComponents()) {
            if (filho instanceof JTabbedPane && ((JTabbedPane) filho).getTabCount() > 0) {
                return ((JTabbedPane) filho).getTabCount();
            }
            // A JTabbedPane with no tabs is still a Container, so the search continues inside it.
            if (filho instanceof Container) {
                int n = abas((Container) filho);
                if (n > 0) {
                    return n;
                }
            }
        }
        // 0 means no tabbed pane with tabs was found in this subtree.
        return 0;
    }
}
