/*
 * Prints the accumulated report by checker, detailed by date, after inserting a user, a
 * requisition dated today and three exams, two of them checked now by that user. It then looks on
 * the preview's first page for the user's name and the count 2. The access for the detailed type
 * is granted before the screen is built. desfaz clears the granted accesses and undoes the
 * inserts, so neither carries into other tests.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoConferente;
import evtevex.laboratorio.relatorios.gerencial.RelatorioAcumuladoDigitador;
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
 * Acumulado por conferente, detalhado por data: conta os exames pelo usuário e pela data da conferência
 * (usr_codassina, exr_dataassina), como a conferência automática grava e a impressão dos resultados lê.
 */
class RelatorioAcumuladoConferenteTest {

    @AfterEach
    void desfaz() throws Exception {
        // Accesses granted through Acesso outlast the test unless they are cleared here.
        Acesso.clearAcesso();
        BancoLocal.desfazer();
    }

    @Test
    void detalhadoPorDataContaOsExamesConferidosDoConferente() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('conferente9', 'CLARA CONFERE', 1)");
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data) values (1, 97901, 1, current_date)");
        // Only GLI and URE have usr_codassina and exr_dataassina set; COL has nulls and must not
        // be counted, so the expected total is 2, not 3.
        BancoLocal.executar("insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, usr_codassina, exr_dataassina)"
            + " values (1, 97901, 'GLI', 1, false, 'conferente9', now()), (1, 97901, 'URE', 1, false, 'conferente9', now()),"
            + " (1, 97901, 'COL', 1, false, null, null)");
        // Grants the module code of the detailed type, while the screen is built with the
        // non-detailed type and detail by date is switched on through its filter.
        Acesso.addAcesso(RelatorioAcumuladoConferente.getModuloAcesso(RelatorioAcumuladoDigitador.TIPO_DETALHAR));
        RelatorioAcumuladoConferente tela = new RelatorioAcumuladoConferente(RelatorioAcumuladoDigitador.TIPO_NAO_DETALHAR);
        tela.setFiltroCheck("filtroDetalharData", true);
        tela.imprimirPressionado();

        // Exactly one component in the center panel means the preview was built.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não montou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The conferente's name, taken from usr_nome, must appear among the labels.
        int nome = textos.indexOf("CLARA CONFERE");
        assertTrue(nome >= 0, textos.toString());
        assertTrue(textos.contains("2"), textos.toString());
    }
}
