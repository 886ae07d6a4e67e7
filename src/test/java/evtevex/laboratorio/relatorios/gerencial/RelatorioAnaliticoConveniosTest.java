/*
 * Two tests share the same seed: a convenio paying 100 percent, an exam, a request dated today
 * with zero discounts and additions, and one exam row. The first test prints and reads, by
 * reflection, the Rotulo texts on page 0 of the preview's Relatorio. It checks the trade name and
 * the value placed just before the convenio code. The second test deletes the stored layout under
 * getModuloAcesso, disables the print button by hand and checks that imprimirPressionado enables
 * it again when no layout exists. BancoLocal.desfazer after each test removes the seeded rows.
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório acumulado por convênios: os exames do convênio somados pela consulta do relatório, com o valor líquido
 * arredondado pelo modo dos parâmetros (round de três argumentos no banco), saem na prévia do Imprimir.
 */
class RelatorioAnaliticoConveniosTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void convenioComSeusExamesNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_percpgto) values (1, 9881, 'IPE SAUDE', 'IPE', 100)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida, req_desconto, req_acrescimo, req_vlrdesconto, req_vlracrescimo)"
                + " values (1, 9881, 9881, current_date, false, 0, 0, 0, 0)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao, exr_vlrchexame, exr_vlrch)"
                + " values (1, 9881, 'GLI98', 1, false, 'C', 20, 0.5)");
        RelatorioAnaliticoConvenios tela = new RelatorioAnaliticoConvenios();
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // Without the preview, the later lookup of component 0 would fail, so this assertion gives
        // the clearer message.
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            // The cast has no check, so the stored layout must put only Rotulo items on page 0.
            textos.add(((Rotulo) item).getTexto());
        }
        // The trade name must appear. The value expected below, 10.0, matches exr_vlrchexame 20
        // times exr_vlrch 0.5, with every discount and addition at zero.
        assertTrue(textos.contains("IPE SAUDE"), textos.toString());
        // o valor líquido (valorTotalExameComDesconto) vem antes do código do convênio
        assertEquals("10.0", textos.get(textos.indexOf("9881") - 1), textos.toString());
    }

    @Test
    void semModeloGravadoOImprimirVoltaHabilitado() throws Exception {
        Variaveis.filialPadrao = "1";
        // The delete runs in the same batch as the inserts, so the after-each BancoLocal.desfazer
        // is what must bring the layout row back.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_percpgto) values (1, 9881, 'IPE SAUDE', 'IPE', 100)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida, req_desconto, req_acrescimo, req_vlrdesconto, req_vlracrescimo)"
                + " values (1, 9881, 9881, current_date, false, 0, 0, 0, 0)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao, exr_vlrchexame, exr_vlrch)"
                + " values (1, 9881, 'GLI98', 1, false, 'C', 20, 0.5)",
            "delete from relatoriosistema where rel_codigo = " + RelatorioAnaliticoConvenios.getModuloAcesso());
        RelatorioAnaliticoConvenios tela = new RelatorioAnaliticoConvenios();
        Field botao = FrmRelPadrao.class.getDeclaredField("buttonImprimir");
        botao.setAccessible(true);
        // buttonImprimir is private to FrmRelPadrao and is read by reflection.
        JButton imprimir = (JButton) botao.get(tela);
        // o Imprimir se desliga ao ser pressionado, antes de imprimirPressionado
        imprimir.setEnabled(false);
        tela.imprimirPressionado();

        // Passes only if imprimirPressionado enables the button again on the path where no layout
        // exists.
        assertTrue(imprimir.isEnabled());
    }
}
