/*
 * Builds a minimal price chain for one exam: a price table, an insurer that uses it, the exam with
 * material 1, a table price of 12.5 and a price of 20 at an outside lab. It selects insurer and
 * lab 9701 in the filters, prints, and reads the labels on the preview's first page, which it gets
 * from a private field by reflection. desfaz undoes the inserts after each test.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.apoio.RelatorioComparativoPrecoConvenio;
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
 * Comparativo de preço do convênio com o laboratório externo: um exame sem limite de idade (tipo de idade em branco)
 * num convênio sem tipo de logradouro sai na prévia do Imprimir.
 */
class RelatorioComparativoPrecoConvenioTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void exameSemTipoDeIdadeSaiNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        // The exam and insurer inserts leave out the age type and the street type, which is the
        // case under test; every row uses filial 1, which matches filialPadrao.
        BancoLocal.executar("insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 9701, 'TABELA TESTE')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo) values (1, 9701, 'CONVENIO TESTE', 'CONVENIO', 9701)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_proibido) values (1, 'GLI97', 'GLICOSE TESTE', false)",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_proibido) values (1, 'GLI97', 1, false)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) values (1, 9701, 'GLI97', 1, 12.5, false)",
            "insert into labexterno (fil_codigo, lae_codigo, lae_descricao) values (1, 9701, 'APOIO TESTE')",
            "insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, ele_valorexame) values (1, 'GLI97', 1, 9701, 20)");
        RelatorioComparativoPrecoConvenio tela = new RelatorioComparativoPrecoConvenio();
        // Filters take their selection as code strings, here the insurer inserted above.
        tela.setSelecionadosFiltro("filtroConvenio", 0, new String[] {"9701"});
        tela.setSelecionadosFiltro("filtroLabExterno", 0, new String[] {"9701"});
        tela.imprimirPressionado();

        // A single component in the center panel is the preview; with none, printing produced
        // nothing.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não montou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Every item on page 0 must be a Rotulo, or the cast throws.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The exam description must appear among the labels.
        assertTrue(textos.contains("GLICOSE TESTE"), textos.toString());
    }
}
