/*
 * Creates the accumulated-by-user screen for request dates, then a second instance for delivery
 * dates that is never used, and prints from the first. The first label on page 0 must still be
 * that screen's own title, and the labels must include the name of the user who opened the seeded
 * request. So building the second instance must not change what the first prints.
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

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório acumulado por usuário: com a janela de entrega aberta depois, a janela por data de requisição imprime o
 * seu próprio relatório, com o usuário que abriu a requisição.
 */
class RelatorioAcumuladoUsuarioTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void janelaDeRequisicaoImprimeOSeuRelatorioComAJanelaDeEntregaAberta() throws Exception {
        Variaveis.filialPadrao = "1";
        // usr_codabertura ties the request to user ANA98, whose name is the text the test looks
        // for.
        BancoLocal.executar("insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('ANA98', 'ANA SOUZA', 1)",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_hora, usr_codabertura, req_excluida) values (1, 9881, current_date, '08:00', 'ANA98', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9881, 'GLI98', 1, false)");
        // TIPO_DATA_REQUISICAO is passed to build the request-date screen, the one that is
        // printed.
        RelatorioAcumuladoUsuario tela = new RelatorioAcumuladoUsuario(RelatorioAcumuladoUsuario.TIPO_DATA_REQUISICAO);
        // Kept in no variable, since only the side effects of its constructor matter here.
        new RelatorioAcumuladoUsuario(RelatorioAcumuladoUsuario.TIPO_DATA_ENTREGA);
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            if (item instanceof Rotulo) {
                textos.add(((Rotulo) item).getTexto());
            }
        }
        // textos keeps page order, so index 0 is the first label printed.
        assertEquals("Relatório acumulado por usuário", textos.get(0), textos.toString());
        assertTrue(textos.contains("ANA SOUZA"), textos.toString());
    }
}
