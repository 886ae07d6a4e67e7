/*
 * Creates branches 901 and 902 and two cities under 901, runs the branch copy from 901 to 902, and
 * checks that both cities appear under 902 and that the 902 city sequence ends at 41, the highest
 * copied code. The copy commits its own work, so the finally block deletes the rows, commits, and
 * then undoes.
 */
package evtevex.laboratorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import org.junit.jupiter.api.Test;

/**
 * Cópia dos cadastros da filial 901 para a 902, que o programa grava (arquivaSQL): o teste apaga o que gravou.
 */
class ExportaFilialEmNuvemTest {

    @Test
    void copiaOsCadastrosDaFilialEAcertaAsSequencias() throws Exception {
        // Prepares the sequence whose last_value is checked after the copy.
        BancoLocal.sequencia("cidades_902_sequence", "");
        BancoLocal.executar("insert into filiais_postocoleta (fil_codigo, fil_descricao) values (901, 'Origem'), (902, 'Nuvem')",
                "insert into cidades (fil_codigo, cid_codigo, cid_nome, cid_uf) values (901, 10, 'Maringá', 'PR'), (901, 41, 'Londrina', 'PR')");
        try {
            new ExportaFilialEmNuvem(901, 902, false);
            // Ordering string_agg by cid_codigo makes the result fixed: code 10 first, then code
            // 41, joined by ";".
            assertEquals("10 Maringá PR;41 Londrina PR", consultar("select string_agg(cid_codigo || ' ' || cid_nome || ' ' || cid_uf, ';' order by cid_codigo) from cidades where fil_codigo = 902"));
            assertEquals("41", consultar("select last_value from cidades_902_sequence"));
        } finally {
            // Resets session_replication_role to origin before deleting, so PostgreSQL triggers
            // and foreign-key checks fire normally for the cleanup deletes.
            BancoLocal.executar("set session_replication_role = origin", "delete from cidades where fil_codigo in (901, 902)", "delete from filiais_postocoleta where fil_codigo in (901, 902)");
            evtevex.comum.Conexao.arquivaSQL();
            BancoLocal.desfazer();
        }
    }

    private static String consultar(String sql) throws Exception {
        java.sql.Statement st = Conexao.getStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery(sql);
            // Returns the first column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            st.close();
        }
    }
}
