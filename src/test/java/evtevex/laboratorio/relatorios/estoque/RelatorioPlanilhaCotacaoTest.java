/*
 * Seeds a quotation on branch 1 with one material and eight supplier entities, runs the screen's
 * print action, and reads the resulting preview by reflection. FrmRelPadrao's private panelCentro
 * must hold exactly one component, a PreVisualizacao. Its private relatorio field gives the
 * generated Relatorio, and the labels on that report's first page must include the material
 * description. BancoLocal.desfazer undoes the rows after the test.
 */
package evtevex.laboratorio.relatorios.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.estoque.cotacao.RelatorioPlanilhaCotacao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Planilha de cotação: o material cotado por oito fornecedores sai na prévia do Imprimir com os sete lugares de
 * fornecedor da planilha, sem que o oitavo derrube o relatório.
 */
class RelatorioPlanilhaCotacaoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void materialComOitoFornecedoresSaiNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        // generate_series is inclusive at both ends, so 9601 to 9608 gives 9608 - 9601 + 1 = 8
        // supplier codes for quotation 9601.
        BancoLocal.executar("insert into cotacao (fil_codigo, cot_codigo, usr_codigo, cot_datahora, cot_situacao) values (1, 9601, 'ANA', now(), 'S')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao) values (1, 9601, 'LUVA COTADA')",
            "insert into cotacaomaterial (fil_codigo, cot_codigo, mat_codigo, cma_quantidade) values (1, 9601, 9601, 10)",
            "insert into cotacaoentidade (fil_codigo, cot_codigo, ent_codigo) select 1, 9601, g from generate_series(9601, 9608) g");
        RelatorioPlanilhaCotacao tela = new RelatorioPlanilhaCotacao();
        // Runs on the test thread. The asserts read the panel right after this call returns, so
        // the preview must already be in place by then.
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // Checked before getComponent(0) below, so a missing preview fails with this message
        // instead of an index error.
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: o relatório não foi gerado");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            // Each item on page 0 is cast to Rotulo, so any other kind of item on the page makes
            // the test throw ClassCastException.
            textos.add(((Rotulo) item).getTexto());
        }
        // The collected labels are the failure message, so a failure shows what the page actually
        // held.
        assertTrue(textos.contains("LUVA COTADA"), textos.toString());
    }
}
