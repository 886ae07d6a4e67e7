/*
 * Seeds, in branch 2 while the default branch is 1, an insurer, two exams and three requisitions
 * that each request GLI98, one of which also requests UREIA. The percentage report screen is set
 * to branch 2 and to that insurer through the inherited filter setter, then printed. The first
 * preview page is read as label texts. The test expects both percentages, with GLI98's request
 * count placed just before its percentage.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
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
 * Percentual de exames solicitados por convênio: numa filial escolhida que não é a padrão, o modelo gravado do
 * relatório sai na prévia com o percentual de cada exame e as requisições do convênio nessa filial.
 */
class RelatorioPercentualExamesConvenioTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void percentualERequisicoesNaFilialEscolhida() throws Exception {
        // The default branch is 1, while every row inserted below uses fil_codigo 2.
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia) values (2, 9851, 'IPE')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (2, 'GLI98', 'GLICOSE'), (2, 'URE98', 'UREIA')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida) values"
                + " (2, 9851, 9851, current_date, false), (2, 9852, 9851, current_date, false), (2, 9853, 9851, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_excluido) values"
                + " (2, 9851, 'GLI98', false), (2, 9852, 'GLI98', false), (2, 9853, 'GLI98', false), (2, 9851, 'URE98', false)");
        RelatorioPercentualExamesConvenio tela = new RelatorioPercentualExamesConvenio(RelatorioPercentualExamesConvenio.TIPO_SOLICITADOS);
        Method filtro = FrmRelPadrao.class.getDeclaredMethod("setSelecionadosFiltro", String.class, int.class, String[].class);
        filtro.setAccessible(true);
        // Branch 2 and insurer 9851 are the only selections made.
        filtro.invoke(tela, "filtroFilial", 0, new String[] {"2"});
        filtro.invoke(tela, "filtroConvenio", 0, new String[] {"9851"});
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Worked percentages: there are four exam rows in total; GLI98 appears 3 times, so 3 of 4
        // is 75.0, and URE98 once, so 1 of 4 is 25.0.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // no modelo, quantidadeRequisicoes vem logo antes de percentualExames
        assertTrue(textos.contains("75.0") && textos.contains("25.0"), textos.toString());
        // GLI98 is requested in 3 requisitions, so the label just before the first 75.0 must read
        // 3.
        assertEquals("3", textos.get(textos.indexOf("75.0") - 1), textos.toString());
    }
}
