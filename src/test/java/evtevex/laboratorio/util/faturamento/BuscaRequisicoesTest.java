package evtevex.laboratorio.util.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * As requisições do mês de um convênio viram as linhas da fatura (tela Faturamento de exames), uma por requisição
 * com o total dos seus exames, e a linha do total geral.
 */
class BuscaRequisicoesTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void duasRequisicoesDoConvenioNoPeriodoViramDuasLinhasEOTotal() throws Exception {
        // a ordem do comprovante, como a configuração geral grava
        BancoLocal.executar("update parametros set par_ordemcomprovante = 'C'",
            "insert into setores (fil_codigo, set_codigo, set_descricao, set_sigla) values (1, 92, 'BIOQUIMICA', 'BIO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 92, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'GLI', 'GLICOSE', 'A'), (1, 'URE', 'UREIA', 'A')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 92, 'AUTOMATIZADO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo) values (1, 'GLI', 92, true, 92), (1, 'URE', 92, true, 92)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'GLI', 92, true), (1, 'URE', 92, true)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm) values (1, 92, 'TABELA', 1, false)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) values (1, 92, 'GLI', 92, 10, false), (1, 92, 'URE', 92, 8, false)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_tpcalcfatu, con_cobrexame, con_proibido) "
                + "values (1, 9201, 'UNIMED', 'UNIMED', 92, 1, 'M', 'T', false, false)",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9201', 'PR', 'MEDICO TESTE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc, con_codigo) values (1, 9201, 'MARIA TESTE', 'F', '1980-05-10', 9201)",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, req_data, req_hora, req_datarequisicao, req_dtfatura, req_horafatura, req_guia, req_excluida) "
                + "values (1, 9201, 9201, 9201, 'CRM', '9201', 'PR', '2024-03-04', '08:00', '2024-03-04', '2024-03-04', '08:00', '7001', false), "
                + "(1, 9202, 9201, 9201, 'CRM', '9201', 'PR', '2024-03-20', '09:00', '2024-03-20', '2024-03-20', '09:00', '7002', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_naofaturar, exr_vlrexame, exr_vlrch, exr_vlrmaterial, exr_data, exr_guia, req_excluida) "
                + "values (1, 9201, 'GLI', 92, 'A', false, false, 10, 10, 0, '2024-03-04 08:00', '7001', false), (1, 9201, 'URE', 92, 'A', false, false, 8, 8, 0, '2024-03-04 08:00', '7001', false), "
                + "(1, 9202, 'GLI', 92, 'A', false, false, 10, 10, 0, '2024-03-20 09:00', '7002', false)");
        Variaveis.filialPadrao = "1";
        ParametrosGerais.carregaParametros();

        JPanel panel = new JPanel();
        BuscaRequisicoes busca = new BuscaRequisicoes(null, panel, new JButton(), true, false, false);
        busca.setFiltroConvenio("9201");
        busca.setDataInicio("01/03/2024");
        busca.setDataFim("31/03/2024");
        busca.setHoraInicio("");
        busca.setHoraFim("");
        busca.start();
        busca.join();
        SwingUtilities.invokeAndWait(() -> { });

        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panel);
        assertNotNull(linhas);
        assertEquals(3, linhas.getRowCount());
        DadosFaturamento primeira = (DadosFaturamento) linhas.getValueAt(0, 0);
        DadosFaturamento segunda = (DadosFaturamento) linhas.getValueAt(1, 0);
        assertEquals(9201, primeira.getRequisicao());
        assertEquals(18d, primeira.getValorTotalExames().doubleValue());
        assertEquals(9202, segunda.getRequisicao());
        assertEquals(10d, segunda.getValorTotalExames().doubleValue());
        assertTrue(linhas.getValueAt(2, 0) instanceof DadosTotalGeral);
    }
}
