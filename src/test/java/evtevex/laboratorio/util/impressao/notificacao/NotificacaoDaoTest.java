/*
 * Checks that the requisition query for exam notification reads the branch's state from the
 * branch's city and the patient's state from the patient's city. The first returned row carries
 * both values.
 */
package evtevex.laboratorio.util.impressao.notificacao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Dados da requisição para a notificação do exame: a filial 1 fica em Curitiba (PR) e o paciente mora em
 * Joinville (SC).
 */
class NotificacaoDaoTest {

    @AfterEach
    void desfaz() throws SQLException {
        // Runs after each test so the rows inserted below do not stay for other tests.
        BancoLocal.desfazer();
    }

    @Test
    void estadoDoPacienteVemDaCidadeDoPaciente() throws SQLException {
        // Curitiba (10, PR) is set on branch 1 and Joinville (20, SC) on patient 5. A query that
        // read both states from the same city would give equal values and fail one of the two
        // assertions.
        BancoLocal.executar(
            "insert into cidades (fil_codigo, cid_codigo, cid_nome, cid_uf) values (1, 10, 'Curitiba', 'PR'), (1, 20, 'Joinville', 'SC')",
            "insert into bairro (fil_codigo, bai_codigo, bai_descricao) values (1, '1', 'Centro')",
            "update filiais_postocoleta set cid_codigo = 10, bai_codigo = '1' where fil_codigo = 1",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, cid_codigo) values (1, 5, 'Paciente', 20)",
            "insert into convenios (fil_codigo, con_codigo) values (1, 1)",
            "insert into exames (fil_codigo, exa_codigo) values (1, 'DEN')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_excluida) values (1, 30, 5, 1, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo) values (1, 30, 'DEN', 1)");

        Statement st = Conexao.getStatement();
        try {
            List<Registro> registros = new NotificacaoDao().getRequisicao("1", "30", "DEN", 1, st);
            assertEquals("PR", registros.get(0).getString("estadocidadefilial"));
            assertEquals("SC", registros.get(0).getString("estadocidadepaciente"));
        } finally {
            // Closed in finally so the shared connection's statement is released even when an
            // assertion fails.
            Conexao.fecharStatement(st);
        }
    }
}
