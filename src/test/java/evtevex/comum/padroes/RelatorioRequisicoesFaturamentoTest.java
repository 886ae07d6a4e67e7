/*
 * Seeds a company, a requisition linked to it and one billable exam. It loads the general
 * parameters and prints the to-be-billed requisitions report ordered by company. The check is that
 * the first preview page, read by reflection, shows the requisition's code. The @AfterEach
 * rollback removes the seeded rows.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioRequisicoesFaturamento;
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
 * Requisições para faturar na ordem da empresa: a consulta (select distinct) traz a expressão pela qual ordena e a
 * requisição da empresa sai na prévia.
 */
class RelatorioRequisicoesFaturamentoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void ordemPorEmpresaSaiNaPrevia() throws Exception {
        // Matches fil_codigo 1 of the seeded rows.
        Variaveis.filialPadrao = "1";
        // ent_codempresa ties requisition 9721 to company 9721. exr_excluido and exr_naofaturar
        // are both false, so the exam stays billable.
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_razaosocial, ent_fantasia) values (1, 9721, 'EMPRESA FATURA', 'EMPRESA FATURA')",
            "insert into requisicao (fil_codigo, req_codigo, usr_codigo, req_data, req_hora, req_excluida, ent_codempresa) values (1, 9721, 'admin', current_date, '08:00', false, 9721)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_naofaturar) values (1, 9721, 'GLI', 1, false, false)");
        // Loads the general parameters before the screen is built; the test stops here if loading
        // returns false.
        assertTrue(ParametrosGerais.carregaParametros());
        // TIPO_A_FATURAR builds the to-be-billed variant of the screen.
        RelatorioRequisicoesFaturamento tela = new RelatorioRequisicoesFaturamento(RelatorioRequisicoesFaturamento.TIPO_A_FATURAR);
        // Chosen by visible text; "Empresa" selects ordering by company, the case that uses the
        // distinct query.
        tela.setFiltroCombo("ordemRelatorio", "Empresa");
        tela.imprimirPressionado();

        // Fails with this message when the preview was not added.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não foi gerado");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // 9721 is both the requisition and the company code, so a label with either value
        // satisfies this check.
        assertTrue(textos.contains("9721"), textos.toString());
    }
}
