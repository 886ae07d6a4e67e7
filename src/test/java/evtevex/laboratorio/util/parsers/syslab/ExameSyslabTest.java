package evtevex.laboratorio.util.parsers.syslab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Exames Syslab lidos de um ResultSet: o conjunto guarda um exame por código.
 */
class ExameSyslabTest {

    @Test
    void getExamesGuardaUmExamePorCodigo() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        try {
            // dois materiais do mesmo exame do Syslab
            assertEquals(1, ExameSyslab.getExames(st.executeQuery("select 'GLI' exa_codigo, m mco_codigo, 'SYS' lae_codigo,"
                + " '<codigoExame>GLI</codigoExame><material>SORO</material>' ele_xmllabexterno from (values ('1'), ('2')) v(m)")).size());
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
