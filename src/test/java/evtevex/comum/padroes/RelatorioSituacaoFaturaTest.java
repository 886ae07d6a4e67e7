/*
 * Seeds a company, a patient of that company, a requisition and an invoice that reaches the
 * patient through faturarequisicao. It then opens the per-patient invoice screen and, after it, a
 * conferred-invoice screen. Printing the first screen must still list the patient. The first
 * preview page is read by reflection, and the @AfterEach rollback removes the seeded rows.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioSituacaoFatura;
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
 * Faturas por paciente: aberta a tela de faturas conferidas depois dela, a tela por paciente ainda imprime as faturas
 * da empresa escolhida.
 */
class RelatorioSituacaoFaturaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void porPacienteImprimeDepoisDeAbertaOutraTela() throws Exception {
        // Matches fil_codigo 1 of the seeded rows.
        Variaveis.filialPadrao = "1";
        // The chain is invoice 9751 → faturarequisicao → requisition 9751 → patient 9751 → company
        // 9751 (ent_codempresa). The company filter can only find the patient along this chain.
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_razaosocial, ent_fantasia) values (1, 9751, 'EMPRESA PACIENTE', 'EMPRESA PACIENTE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, ent_codempresa) values (1, 9751, 'PACIENTE DA EMPRESA', 9751)",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data, req_excluida) values (1, 9751, 9751, current_date, false)",
            "insert into fatura (fil_codigo, fat_codigo, fat_dtemis, fat_dtvenc, fat_totalexames, fat_totalmateriais, fat_percdesconto)"
                + " values (1, 9751, current_date, current_date, 100, 0, 0)",
            "insert into faturarequisicao (fil_codigo, fat_codigo, fil_kodigo, req_codigo) values (1, 9751, 1, 9751)");
        // This screen is the one printed; it is built first.
        RelatorioSituacaoFatura tela = new RelatorioSituacaoFatura(RelatorioSituacaoFatura.TIPO_FATURA_POR_PACIENTE);
        // Built after the first screen and discarded. Its construction must not change what the
        // per-patient screen prints.
        new RelatorioSituacaoFatura(RelatorioSituacaoFatura.TIPO_FATURA_CONFERIDA);
        // Puts company code 9751 in the company filter's selection at position 0.
        tela.setSelecionadosFiltro("filtroEmpresa", 0, new String[] {"9751"});
        // Prints through the Print path of the first screen, after the second one exists.
        tela.imprimirPressionado();

        // A count other than 1 means the preview was not added.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não foi gerado");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The patient's name shows only if the company filter still reached the invoice.
        assertTrue(textos.contains("PACIENTE DA EMPRESA"), textos.toString());
    }
}
