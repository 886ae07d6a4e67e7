/*
 * Seeds a patient, a doctor, a collection place, a destination, an agreement with its price table,
 * and an exam with its material and price, then commits them. It then drives the reception screen
 * to build and save a requisition for that patient, agreement, doctor and exam. Saving ends in a
 * HeadlessException because no display exists; the test expects that and still reads the new
 * requisition code from the screen. It then creates lot 89 by hand around that requisition and
 * checks that the lot report returns one row carrying the doctor's name. Because the rows are
 * committed, the after-each step deletes each one explicitly and commits the deletes.
 */
package evtevex.laboratorio.triagem.filial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.relatorios.triagem.filial.RelatorioLoteEnviadoFilial;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.util.ModeloGridTable;

import java.awt.HeadlessException;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório do lote enviado à filial: a requisição feita na recepção guarda o médico pelas suas três chaves
 * (conselho, CRM e UF), que o relatório junta. A recepção arquiva a gravação: tudo é apagado no fim.
 */
class RelatorioLoteFilialTest {

    /**
     * Both globals are captured before the test changes them and are restored in apaga.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        // anulaSQL is called before the deletes and again in finally, around the single commit.
        Conexao.anulaSQL();
        try {
            // Children are deleted before their parents: the lot links come before the lot, and
            // examerequisicao and requisicaolog come before requisicao. The requisition number is
            // assigned by the screen, so it is found through patient 8901 rather than by a fixed
            // code.
            BancoLocal.executar("delete from lotefilialexamerequisicao where fil_codigo = 1 and lfi_codigo = 89",
                "delete from lotefilialrequisicao where fil_codigo = 1 and lfi_codigo = 89",
                "delete from lotefilial where fil_codigo = 1 and lfi_codigo = 89",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo in (select req_codigo from requisicao where fil_codigo = 1 and pac_codigo = 8901)",
                "delete from requisicaolog where fil_codigo = 1 and req_codigo in (select req_codigo from requisicao where fil_codigo = 1 and pac_codigo = 8901)",
                "delete from requisicao where fil_codigo = 1 and pac_codigo = 8901",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 8901",
                "delete from medico where fil_codigo = 1 and med_crm = '8901'",
                "delete from convenios where fil_codigo = 1 and con_codigo = 8901",
                "delete from coletas where fil_codigo = 1 and col_codigo = 'C89'",
                "delete from destino where fil_codigo = 1 and des_codigo = 'D89'",
                "delete from detalhetabelapreco where fil_codigo = 1 and tpe_codigo = 89",
                "delete from tabelaprecoexames where fil_codigo = 1 and tpe_codigo = 89",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 89",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 89",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'L89'");
            // Commits the deletes; if a delete throws, the finally block still calls anulaSQL.
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void requisicaoDaRecepcaoSaiNoRelatorioDoLoteComOMedico() throws Exception {
        // Agreement 8901 points at price table 89, collection place C89 and destination D89, and
        // exam L89 has default material 89 with a price of 10 in that table, so every key the
        // screen looks up exists.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 8901, 'ANA LOTE', 'F')",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '8901', 'PR', 'MEDICO LOTE')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, 'C89', 'POSTO LOTE')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'D89', 'BALCAO LOTE')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_tpcalcch, con_valorch, tpe_codigo, col_codigo, des_codigo) "
                + "values (1, 8901, 'PARTICULAR', 'PARTICULAR', 'V', 1, 89, 'C89', 'D89')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 89, 'TABELA LOTE')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'L89', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 89, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'L89', 89, true)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor) values (1, 89, 'L89', 89, 10)");
        // Committed here, which is why cleanup cannot rely on undoing and deletes the rows itself.
        Conexao.arquivaSQL();
        // Branch 1 matches every seeded row, and login ANA matches the lot's usr_codenviou.
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";

        Requisicao tela = new Requisicao("C");
        tela.novo();
        tela.setPacienteOrcamento("8901");
        tela.setConvenioOrcamento("8901");
        // The doctor is given only by conselho, CRM and UF, the same three keys as the seeded
        // medico row, so the report can join back to its name.
        MedicoVO medico = new MedicoVO();
        medico.setConselho("CRM");
        medico.setCrm("8901");
        medico.setUf("PR");
        tela.setMedico(medico);
        tela.getTxtCodExame().setText("L89");
        tela.adicionarExamePreAgendamento();
        // Salva, a tela avisa numa janela, que aqui (sem tela) não abre
        assertThrows(HeadlessException.class, tela::salvar);
        // This code is concatenated directly into the lot inserts below.
        String requisicao = tela.getRetornoParaPesquisa();
        // Lot 89 and its link rows are inserted in parent-to-child order, using the same exam and
        // material that the screen saved.
        BancoLocal.executar("insert into lotefilial (fil_codigo, lfi_codigo, lfi_datahora, usr_codenviou) values (1, 89, current_timestamp, 'ANA')",
            "insert into lotefilialrequisicao (fil_codigo, lfi_codigo, req_codigo) values (1, 89, " + requisicao + ")",
            "insert into lotefilialexamerequisicao (fil_codigo, lfi_codigo, req_codigo, exa_codigo, mco_codigo) values (1, 89, " + requisicao + ", 'L89', 89)");

        Statement st = Conexao.getStatement();
        try {
            // The report is filtered by the lot code passed as a one-element array.
            ModeloGridTable modelo = new RelatorioLoteEnviadoFilial().getModeloDados(st, new String[] { "89" });
            assertEquals(1, modelo.getRowCount());
            // The column is found by name through findColumn, so the assertion does not depend on
            // column order.
            assertEquals("MEDICO LOTE", modelo.getValueAt(0, modelo.findColumn("nomeMedico")));
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
