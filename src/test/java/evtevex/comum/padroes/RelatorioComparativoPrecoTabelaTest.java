/*
 * Builds one priced exam in table 9761 and two outside labs, both with a price for the same exam
 * and material 1. It selects the table and both labs in the filters, prints, and collects the
 * labels on the preview's first page, reaching the report through reflection. Both lab names must
 * appear. desfaz undoes the inserts after each test.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.apoio.RelatorioComparativoPrecoTabela;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Comparativo de preços por tabela: dois laboratórios de apoio com preço para o mesmo exame e material saem os dois
 * na prévia do Imprimir.
 */
class RelatorioComparativoPrecoTabelaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void doisLaboratoriosDoMesmoExameSaemNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        // The two lab prices, 20 and 30, share exam GLI97 and material 1 and differ only by lab,
        // which is the case where one lab could hide the other.
        BancoLocal.executar("insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_tipocbhpm) values (1, 9761, 'TABELA TESTE', false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_proibido) values (1, 'GLI97', 'GLICOSE TESTE', false)",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_proibido) values (1, 'GLI97', 1, false)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) values (1, 9761, 'GLI97', 1, 12.5, false)",
            "insert into labexterno (fil_codigo, lae_codigo, lae_descricao) values (1, 9761, 'APOIO UM'), (1, 9762, 'APOIO DOIS')",
            "insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, ele_valorexame) values"
                + " (1, 'GLI97', 1, 9761, 20), (1, 'GLI97', 1, 9762, 30)");
        RelatorioComparativoPrecoTabela tela = new RelatorioComparativoPrecoTabela();
        tela.setSelecionadosFiltro("filtroTabelaPreco", 0, new String[] {"9761"});
        // Both labs are selected, so each one should produce its own entry.
        tela.setSelecionadosFiltro("filtroLabExterno", 0, new String[] {"9761", "9762"});
        tela.imprimirPressionado();

        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não montou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        // The report is a private field of the preview, read by reflection.
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // Both names are required on the first page; the labels are printed on failure.
        assertTrue(textos.contains("APOIO UM") && textos.contains("APOIO DOIS"), textos.toString());
    }
}
