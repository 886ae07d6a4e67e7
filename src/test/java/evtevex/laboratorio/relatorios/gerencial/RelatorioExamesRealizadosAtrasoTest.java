/*
 * Builds one requisition whose only exam was promised for 2025-02-10 and typed on 2025-03-12 at
 * 10:00. It then builds the delayed-exams report screen, builds the requisitions variant after it,
 * and prints the first screen for March 2025. The preview in the screen's centre panel is read
 * through reflection, and its first page is turned into label texts. The test checks that the
 * title belongs to the exams model and that a delay text starting with 1m, 2d, 10:00 appears.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.gerencial.recepcao.RelatorioExamesRealizadosAtraso;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exames realizados em atraso: aberto depois o relatório de requisições, o de exames imprime os seus exames, e o
 * exame digitado um mês e dois dias depois da previsão sai na prévia do modelo gravado com esse atraso.
 */
class RelatorioExamesRealizadosAtrasoTest {

    /**
     * JUnit calls this after each test, whether it passes or fails, so BancoLocal.desfazer runs
     * even when an assertion throws.
     */
    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void exameAtrasadoMaisDeUmMes() throws Exception {
        // Every row inserted below uses fil_codigo 1, which matches this global default branch.
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into cidades (fil_codigo, cid_codigo, cid_nome) values (1, 9881, 'CIDADE TESTE')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, cid_codigo) values (1, 9881, 'IPE', 9881)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9881, 'MARIA TESTE')",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('TST98', 'TESTE', 1)",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9881', 'SP', 'DR TESTE')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 9881, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo) values (1, 'GLI98', 9881)",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, usr_codigo, req_data, req_excluida)"
                + " values (1, 9881, 9881, 9881, 'CRM', '9881', 'SP', 'TST98', '2025-02-05', false)",
            // prometido para 10/02 e digitado em 12/03 às 10h
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao, exr_dataentregaprev, exr_datadigita)"
                + " values (1, 9881, 'GLI98', 9881, false, 'D', '2025-02-10 00:00', '2025-03-12 10:00')");
        // Worked delay: one month from 2025-02-10 00:00 reaches 2025-03-10, two more days reach
        // 2025-03-12, and the 10 remaining hours give 1m, 2d, 10:00.
        RelatorioExamesRealizadosAtraso tela = new RelatorioExamesRealizadosAtraso(RelatorioExamesRealizadosAtraso.TIPO_REALIZADO_ATRASO);
        // Built only after the exams screen and then dropped; the title assertion below checks
        // that creating this requisitions variant leaves the first screen printing its own model.
        new RelatorioExamesRealizadosAtraso(RelatorioExamesRealizadosAtraso.TIPO_REALIZADO_ATRASO_REQUISICAO);
        // setFiltroData is declared in FrmRelPadrao, so it is looked up there and opened with
        // setAccessible before it is invoked on the subclass instance.
        Method data = FrmRelPadrao.class.getDeclaredMethod("setFiltroData", String.class, String.class);
        data.setAccessible(true);
        // The typed date 12/03/2025 lies in this range; the planned date and the requisition date
        // do not.
        data.invoke(tela, "filtroDataInicial", "01/03/2025");
        data.invoke(tela, "filtroDataFinal", "31/03/2025");
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // Exactly one component is expected in the centre panel, and it is read below as the
        // preview.
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Each item on page 0 is cast to Rotulo, so any other item type on that page would throw
        // ClassCastException.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // o título do modelo dos exames, não o das requisições
        assertEquals("Relatório de exames realizados em atraso", textos.get(0));
        // o campo do modelo corta o texto à sua largura
        assertTrue(textos.stream().anyMatch(texto -> texto.startsWith("1m, 2d, 10:00")), textos.toString());
    }
}
