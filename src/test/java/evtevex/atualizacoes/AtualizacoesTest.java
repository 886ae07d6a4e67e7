package evtevex.atualizacoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Ferramentas de atualização do banco, pelo main com -ip do banco local. Elas gravam (arquivaSQL): cada teste apaga
 * o que gravou.
 */
class AtualizacoesTest {

    /**
     * Holds the real standard input so limpar can put it back; otherwise later tests would read
     * from a byte stream that an earlier tool already used up.
     */
    private final InputStream entrada = System.in;

    @AfterEach
    void limpar() throws Exception {
        System.setIn(entrada);
        // These ranges cover every row the tests insert: exams and recipients of requisitions 9001
        // to 9002, requisitions 9001 to 9003, and CRM like '900_', where '_' matches exactly one
        // character, so 9001 and 9002. Child rows are deleted before requisicao.
        BancoLocal.executar("delete from examerequisicao where req_codigo between 9001 and 9002", "delete from examerequisicaorecipiente where req_codigo between 9001 and 9002",
                "delete from medico where med_crm like '900_'", "delete from requisicao where req_codigo between 9001 and 9003");
        // Archives the deletions, so the cleanup persists just as the tools' own writes do.
        Conexao.arquivaSQL();
    }

    @Test
    void banco29_10_2008MarcaOsRecipientesSemTipoComoColeta() throws Exception {
        // Three rows cover a null type, an empty string and an existing 'T'; only the first two
        // should be turned into 'C'.
        BancoLocal.executar("insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, ere_tipo) values "
                + "(1, 9001, 'GLI', 1, 5, null), (1, 9001, 'HEM', 2, 6, ''), (1, 9002, 'GLI', 1, 5, 'T')");
        Banco29_10_2008.main(new String[] {"-ip", "127.0.0.1"});
        // Ordered by requisition and then exam, the expected "GLI C;HEM C;GLI T" means both rows
        // of 9001 now read C and 9002 keeps T. string_agg skips null inputs, so a type still null
        // would drop out of the string instead of matching.
        assertEquals("GLI C;HEM C;GLI T", consultar("select string_agg(exa_codigo || ' ' || ere_tipo, ';' order by req_codigo, exa_codigo) from examerequisicaorecipiente where req_codigo between 9001 and 9002"));
    }

    @Test
    void banco19_11_2008RecriaOColetorDaRecoletaSemPerderOsValores() throws Exception {
        BancoLocal.executar("insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codrecoleta) values (1, 9001, 'GLI', 1, 'ana'), (1, 9002, 'HEM', 2, null)");
        // Four "S" answers, each on its own line, are read by the tool from standard input as its
        // confirmations.
        System.setIn(new ByteArrayInputStream("S\nS\nS\nS\n".getBytes()));
        try {
            Banco19_11_2008.main(new String[] {"-ip", "127.0.0.1"});
            // The recreated column must have the type varchar(20), read from the catalog with
            // format_type.
            assertEquals("character varying(20)", consultar("select format_type(atttypid, atttypmod) from pg_attribute where attrelid = 'examerequisicao'::regclass and attname = 'usr_codrecoleta'"));
            // The temporary column must be gone; attisdropped excludes dropped columns that
            // pg_attribute still lists.
            assertEquals("0", consultar("select count(*) from pg_attribute where attrelid = 'examerequisicao'::regclass and attname = 'usr_codrecoletatemp' and not attisdropped"));
            // 9001 keeps 'ana' and 9002 stays null, shown as '-' by coalesce; without coalesce the
            // null row would vanish from string_agg and the check could not see it.
            assertEquals("GLI ana;HEM -", consultar("select string_agg(exa_codigo || ' ' || coalesce(usr_codrecoleta, '-'), ';' order by req_codigo) from examerequisicao where req_codigo between 9001 and 9002"));
        } finally {
            // a ferramenta apaga a coluna temporária do esquema
            BancoLocal.executar("alter table examerequisicao add column if not exists usr_codrecoletatemp text");
        }
    }

    @Test
    void banco19_11_2008NaoPerdeOsValoresAlemDasCemPrimeirasLinhas() throws Exception {
        // 120 rows with exams 'E1'..'E120' and users 'u1'..'u120', so each row's expected value
        // follows from its own exam code, and there are more rows than the first hundred.
        BancoLocal.executar("insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codrecoleta) select 1, 9001, 'E' || g, 1, 'u' || g from generate_series(1, 120) g");
        System.setIn(new ByteArrayInputStream("S\nS\nS\nS\n".getBytes()));
        try {
            Banco19_11_2008.main(new String[] {"-ip", "127.0.0.1"});
            // Counts rows whose user is 'u' plus the exam code without its first letter, for
            // example 'E37' must still hold 'u37'; all 120 must match.
            assertEquals("120", consultar("select count(*) from examerequisicao where req_codigo = 9001 and usr_codrecoleta = 'u' || substr(exa_codigo, 2)"));
        } finally {
            // Restores the column the tool drops, even when the assertion above failed.
            BancoLocal.executar("alter table examerequisicao add column if not exists usr_codrecoletatemp text");
        }
    }

    @Test
    void senhaWebGeraSenhaSoParaQuemNaoTem() throws Exception {
        // Doctor 9001 has no password and 9002 already has 'antiga'. Requisition 9001 is active
        // with '', 9002 is excluded with null, and 9003 is active with 'antiga'.
        BancoLocal.executar("insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_senhaweb) values (1, 'CRM', '9001', 'PR', null), (1, 'CRM', '9002', 'PR', 'antiga')",
                "insert into requisicao (fil_codigo, req_codigo, req_excluida, req_senhaweb) values (1, 9001, false, ''), (1, 9002, true, null), (1, 9003, false, 'antiga')");
        // Answer "1" at the tool's prompt; after this run only the doctors are checked.
        System.setIn(new ByteArrayInputStream("1\n".getBytes()));
        SenhaWeb.main(new String[] {"-ip", "127.0.0.1"});
        // The generated password must be at least six word characters long.
        assertTrue(consultar("select med_senhaweb from medico where med_crm = '9001'").matches("\\w{6,}"));
        assertEquals("antiga", consultar("select med_senhaweb from medico where med_crm = '9002'"));
        // A second run with answer "3" needs a fresh stream, because the first run consumed its
        // input.
        System.setIn(new ByteArrayInputStream("3\n".getBytes()));
        // The expected "9001 nova;9002 -;9003 antiga" means the empty password was replaced and
        // the existing one was kept.
        SenhaWeb.main(new String[] {"-ip", "127.0.0.1"});
        // requisição excluída fica sem senha
        assertEquals("9001 nova;9002 -;9003 antiga", consultar("select string_agg(req_codigo || ' ' || case when req_senhaweb = 'antiga' then 'antiga' when req_senhaweb <> '' then 'nova' else '-' end, ';' order by req_codigo) "
                + "from requisicao where req_codigo between 9001 and 9003"));
    }

    /**
     * Returns the first column of the first row as text, or null when the query returns no row.
     * The Statement is closed in finally even if the query throws, and closing it also closes its
     * ResultSet under JDBC.
     */
    private static String consultar(String sql) throws Exception {
        java.sql.Statement st = Conexao.getStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            st.close();
        }
    }
}
