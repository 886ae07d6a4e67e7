/*
 * Grants two access codes and seeds a collection point with commission 5 and production discount
 * 10. It also seeds a convenio, an exam, a request tied to that point with total 10, and its exam
 * row, then opens the detailed analytic collection screen. The checkbox in the
 * filtroComissaoColeta panel is ticked through the private componentes map of FrmRelPadrao before
 * print. The first-page labels of the preview must contain the point's description, and
 * BancoLocal.desfazer after each test drops the rows.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório analítico de coletas detalhado: com "Calcular comissão coleta" marcado, o desconto de produção da coleta
 * entra na soma do valor líquido e a coleta sai na prévia do Imprimir.
 */
class RelatorioAnaliticoColetasTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void comissaoDaColetaNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        // The codes are written as text and parsed to long; the leading zero does not change the
        // value passed to Acesso.addAcesso.
        Acesso.addAcesso(Long.parseLong("0880400302"));
        Acesso.addAcesso(Long.parseLong("0880400303"));
        // The request's col_codigo C98 is what links it to the collection point whose description
        // is asserted.
        BancoLocal.executar("insert into coletas (fil_codigo, col_codigo, col_descricao, col_comissao, col_descontoproducao) values (1, 'C98', 'POSTO CENTRO', 5, 10)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_percpgto) values (1, 9881, 'IPE SAUDE', 'IPE', 100)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, col_codigo, pac_codigo, req_data, req_excluida, req_desconto, req_acrescimo,"
                + " req_vlrdesconto, req_vlracrescimo, req_total) values (1, 9881, 9881, 'C98', 9881, current_date, false, 0, 0, 0, 0, 10)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao, exr_vlrchexame, exr_vlrch)"
                + " values (1, 9881, 'GLI98', 1, false, 'C', 20, 0.5)");
        RelatorioAnaliticoColetas tela = new RelatorioAnaliticoColetas(RelatorioAnaliticoColetas.TIPO_DETALHADO);
        Field componentes = FrmRelPadrao.class.getDeclaredField("componentes");
        componentes.setAccessible(true);
        // Every JCheckBox in the panel is ticked, however many there are; other components are
        // left alone.
        for (Component c : ((JPanel) ((Map<?, ?>) componentes.get(tela)).get("filtroComissaoColeta")).getComponents()) {
            if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(true);
            }
        }
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // One child in panelCentro means a preview was built; zero means print produced no
        // preview.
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
        assertTrue(textos.contains("POSTO CENTRO"), textos.toString());
    }
}
