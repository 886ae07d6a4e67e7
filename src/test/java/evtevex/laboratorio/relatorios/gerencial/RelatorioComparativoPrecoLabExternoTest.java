/*
 * Seeds a price table, a convenio that uses it, an exam with one collection material, and the
 * convenio's price 12 for that exam and material. It also seeds an external lab and the lab's
 * price 7 for the same pair. The convenio and lab filters are filled through FrmRelPadrao's
 * private setSelecionadosFiltro. The branch filter stays empty, so the default branch, set to 1,
 * applies. After print, the preview's first-page labels must hold the exam and lab descriptions.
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
 * Comparativo de preço com o laboratório externo: sem filial escolhida vale a filial padrão, e o exame da tabela do
 * convênio com o preço do laboratório externo sai na prévia do Imprimir.
 */
class RelatorioComparativoPrecoLabExternoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void semFilialUsaAPadraoENaoDerrubaAConsulta() throws Exception {
        Variaveis.filialPadrao = "1";
        // The two price rows meet on exam GLI98 and material 9881. detalhetabelapreco carries the
        // convenio's tpe_codigo 9881, and examematcoletalabexterno carries lae_codigo 9881.
        BancoLocal.executar("insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 9881, 'AMB')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo) values (1, 9881, 'IPE SAUDE', 'IPE', 9881)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao) values (1, 9881, 'SORO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo) values (1, 'GLI98', 9881)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor) values (1, 9881, 'GLI98', 9881, 12)",
            "insert into labexterno (fil_codigo, lae_codigo, lae_descricao) values (1, 9881, 'LAB APOIO')",
            "insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, ele_valorexame) values (1, 'GLI98', 9881, 9881, 7)");
        RelatorioComparativoPrecoLabExterno tela = new RelatorioComparativoPrecoLabExterno();
        // Found by its exact parameter types; a change to the signature makes getDeclaredMethod
        // throw NoSuchMethodException.
        Method selecionar = FrmRelPadrao.class.getDeclaredMethod("setSelecionadosFiltro", String.class, int.class, String[].class);
        selecionar.setAccessible(true);
        // The arguments are the filter name, an int passed as 0, and the codes to select.
        selecionar.invoke(tela, "filtroConvenio", 0, new String[] {"9881"});
        selecionar.invoke(tela, "filtroLabExterno", 0, new String[] {"9881"});
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            if (item instanceof Rotulo) {
                textos.add(((Rotulo) item).getTexto());
            }
        }
        // Both descriptions must appear, so the comparison row drew on the exam and on the
        // external lab.
        assertTrue(textos.contains("GLICOSE") && textos.contains("LAB APOIO"), textos.toString());
    }
}
