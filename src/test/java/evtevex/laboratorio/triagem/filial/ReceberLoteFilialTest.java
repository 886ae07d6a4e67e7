/*
 * Inserts a doctor, a patient, a requisition, an exam with a default material, an exam-requisition
 * row with a transport exit date, and branch lot 94, which links that requisition and exam. It
 * then loads the general parameters for branch 1. It types the lot code into the screen's private
 * text field through reflection and calls carregarLote. The test passes when requisition 9401 is
 * found at row 0 of the screen. The default branch is captured when the test instance is built and
 * restored after each test, and the database work is then undone.
 */
package evtevex.laboratorio.triagem.filial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recebimento na filial de um lote de transporte como a criação de lote grava (lote 94 da filial 1 com a glicose
 * da requisição 9401, ainda sem situação de chegada): o código do lote lido carrega a requisição e o exame a receber.
 */
class ReceberLoteFilialTest {

    /**
     * Captured before the test overwrites Variaveis.filialPadrao, so desfaz can put the original
     * value back.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void loteLidoCarregaARequisicaoComOExameEnviado() throws Exception {
        // Rows are inserted parents first; the three lot rows reuse the same branch, requisition,
        // exam code and material as the examerequisicao row, so they refer to the same exam.
        BancoLocal.executar("insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9401', 'PR', 'MEDICO LOTE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9401, 'ANA FILIAL', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data, med_conselho, med_crm, med_uf) values (1, 9401, 9401, current_date, 'CRM', '9401', 'PR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'F94', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 94, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'F94', 94, true)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao, exr_datatransportesaida) "
                + "values (1, 9401, 'F94', 94, false, 'N', current_date)",
            "insert into lotefilial (fil_codigo, lfi_codigo, lfi_datahora, usr_codenviou) values (1, 94, current_timestamp, 'ANA')",
            "insert into lotefilialrequisicao (fil_codigo, lfi_codigo, req_codigo) values (1, 94, 9401)",
            "insert into lotefilialexamerequisicao (fil_codigo, lfi_codigo, req_codigo, exa_codigo, mco_codigo) values (1, 94, 9401, 'F94', 94)");
        // Set before carregaParametros so the parameters are read for branch 1.
        Variaveis.filialPadrao = "1";
        assertTrue(ParametrosGerais.carregaParametros());

        ReceberLoteFilial tela = new ReceberLoteFilial();
        // textLote is private, so the test reaches it only through reflection with setAccessible.
        Field lote = ReceberLoteFilial.class.getDeclaredField("textLote");
        lote.setAccessible(true);
        // Filial 01 e lote 94, como a etiqueta do lote traz
        ((TTextField) lote.get(tela)).setText("010000094");
        tela.carregarLote();

        // Row index 0 means the loaded requisition is the first line on the screen.
        assertEquals(0, tela.pegaLinhaRequisicao("9401"));
    }
}
