/*
 * Seeds one nonconformity with a sector critique and one corrective action. It opens the
 * nonconformity print screen filtered to that record, turns per-sector critique on, and prints.
 * The preview is taken from the screen's centre panel through reflection, and every label on every
 * page is collected. The test expects the critique text and the action's code.
 */
package evtevex.laboratorio.relatorios.qualidade;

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
 * Impressão da não conformidade com "Considerar critica por setor": a consulta de fora lê pelos nomes todos os campos
 * da tela, e a não conformidade sai na prévia com os códigos das suas ações.
 */
class ImprimirNaoConformidadeTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void criticaPorSetorSaiNaPreviaComAsAcoes() throws Exception {
        Variaveis.filialPadrao = "1";
        // The nonconformity and the sector share code 9701, while the action has 9755, the only
        // inserted value that points to the action alone.
        BancoLocal.executar("insert into naoconformidade (fil_codigo, nac_codigo, nac_data, nac_datahora, nac_registro, nac_situacao)"
                + " values (1, 9701, current_date, now(), 'TUBO SEM ETIQUETA', 'A')",
            "insert into setores (fil_codigo, set_codigo, set_descricao, set_sigla) values (1, 9701, 'BIOQUIMICA', 'BIO')",
            "insert into setoresnaoconformidade (fil_codigo, nac_codigo, set_codigo, sna_codigo, sna_critica, sna_tipo)"
                + " values (1, 9701, 9701, 1, 'REVER A TRIAGEM', 'R')",
            "insert into acoesnaoconformidade (fil_codigo, nac_codigo, anc_codigo, acn_analise, acn_datahora, usr_codigo, acn_descricaoacao)"
                + " values (1, 9701, 9755, 'FEITO', now(), 'ANA', 'RECOLETA')");
        ImprimirNaoConformidade tela = new ImprimirNaoConformidade();
        Method comPesquisa = FrmRelPadrao.class.getDeclaredMethod("setFiltroComPesquisa", String.class, String.class);
        comPesquisa.setAccessible(true);
        // Filters by the nonconformity code, passed as text.
        comPesquisa.invoke(tela, "filtroNcf", "9701");
        Method check = FrmRelPadrao.class.getDeclaredMethod("setFiltroCheck", String.class, boolean.class);
        check.setAccessible(true);
        // Turns on the per-sector critique option, the case under test.
        check.invoke(tela, "filtroSetorCritica", true);
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Every page is read, not only page 0, and items other than Rotulo are skipped instead of
        // cast, so other item types do not throw.
        for (int pagina = 0; pagina < relatorio.getQuantidadePaginas(); pagina++) {
            for (ItemImpressao item : relatorio.getItensDaPagina(pagina)) {
                if (item instanceof Rotulo) {
                    textos.add(((Rotulo) item).getTexto());
                }
            }
        }
        // The text inserted as sna_critica of the sector row.
        assertTrue(textos.contains("REVER A TRIAGEM"), textos.toString());
        // o código da ação (codigoAcaoNaoConformidade), não o da não conformidade
        assertTrue(textos.contains("9755"), textos.toString());
    }
}
