/*
 * Feeds geraRegistroExame a one-row ResultSet made from a literal select, whose elm_formato holds
 * a layout with a dataalteracao tag, and checks that the exam record keeps that date under
 * TAG_DATA_ALTERACAO.
 */
package evtevex.laboratorio.exportacao.externo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Exame para exportação: o layout que traz a sua data de alteração a leva para o registro do exame.
 */
class ParserExportacaoAlvaroTest {

    @Test
    void dataDeAlteracaoDoLayoutVaiParaOExame() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        try {
            // The ::text casts give both columns a text type, like the layout and description
            // columns the parser reads.
            ResultSet rs = st.executeQuery("select '<dataalteracao>15/03/2024</dataalteracao>'::text as elm_formato, 'GLICOSE'::text as exa_descricao");
            // The cursor must be on the single row before the parser reads its columns.
            rs.next();
            Registro exame = ParserExportacaoAlvaro.geraRegistroExame("GLI", rs, false);
            // startsWith accepts a value that begins with 15/03/2024 and has more text after the
            // date.
            assertTrue(String.valueOf(exame.getValor(ParserExportacaoAlvaro.TAG_DATA_ALTERACAO)).startsWith("15/03/2024"));
        } finally {
            // The statement is closed even when the parser or the assertion throws.
            Conexao.fecharStatement(st);
        }
    }
}
