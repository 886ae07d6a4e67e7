/*
 * Seeds a sector, a container, material, an exam tied to that material and sector, and a
 * refrigerator with shelf A. Shelf 93 on it has 5 rows and 10 columns. It also seeds a patient, a
 * requisition and the collection tube recorded for its exam, and commits all of it. The test loads
 * the shelf through EstanteService, checks that an unknown tube code yields no exams, loads the
 * real tube, places it at row 0, column 2 and saves it with TuboDao.gravarTubo. Discarding the
 * shelf must then stamp a discard time on both the tube row and the shelf. Rows are committed, so
 * apaga deletes them explicitly, children first, and commits.
 */
package evtevex.laboratorio.triagem.soroteca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.soroteca.util.Posicao;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.service.cadastro.triagem.EstanteService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Soroteca: o tubo de coleta lido é guardado na estante da geladeira (como a tela de soroteca grava) e o descarte
 * da estante descarta os seus tubos. A gravação arquiva a transação ela mesma: tudo é apagado no fim.
 */
class SorotecaTest {

    /**
     * Captured before the test sets the branch to 1, so apaga can restore it.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            // Order matters: soroteca and container rows go before examerequisicao, which goes
            // before requisicao and paciente; shelves go before shelf positions and refrigerators,
            // and exam links go before exams, materials, containers and sectors.
            BancoLocal.executar("delete from examerequisicaosoroteca where fil_codigo = 1 and req_codigo = 9301",
                "delete from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 9301",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9301",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9301",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9301",
                "delete from estantes where fil_codigo = 1 and ett_codigo = 93",
                "delete from geladeirasprateleiras where fil_codigo = 1 and gel_codigo = 93",
                "delete from geladeiras where fil_codigo = 1 and gel_codigo = 93",
                "delete from examesetor where fil_codigo = 1 and exa_codigo = 'S93'",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo = 'S93'",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'S93'",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 93",
                "delete from recipientes where fil_codigo = 1 and rec_codigo = 93",
                "delete from setores where fil_codigo = 1 and set_codigo = 93");
            // Commits the deletes; finally calls anulaSQL whether or not a delete threw.
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void tuboGuardadoNaEstanteEDescartadoComEla() throws Exception {
        // The shelf's 5 rows and 10 columns bound the position used below, and the container row
        // carries the same container code 93 as the tube row.
        BancoLocal.executar("insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 93, 'BIOQUIMICA')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao, rec_tipo) values (1, 93, 'TUBO SECO', 'C')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'S93', 'GLICOSE')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'S93', 93, true)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'S93', 93, true)",
            "insert into geladeiras (fil_codigo, gel_codigo, gel_descricao, set_codigo) values (1, 93, 'SOROTECA', 93)",
            "insert into geladeirasprateleiras (fil_codigo, gpa_codigo, gel_codigo) values (1, 'A', 93)",
            "insert into estantes (fil_codigo, ett_codigo, ett_identificador, gel_codigo, gpa_codigo, ett_linhas, ett_colunas) values (1, 93, 'EST-93', 93, 'A', 5, 10)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9301, 'ANA SOROTECA', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data) values (1, 9301, 9301, current_date)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9301, 'S93', 93, false)",
            // O tubo de coleta que a etiqueta de coleta gravou
            "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo, ere_tipo) values (1, 9301, 'S93', 93, 93, 93, 'C')");
        // Committed here, so these rows must be removed by apaga rather than undone.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        // Parameters are loaded after the branch is set, so they are read for branch 1.
        assertTrue(ParametrosGerais.carregaParametros());

        // get returns a general type that is cast to EstanteBean; the shelf is looked up by branch
        // "1" and code "93".
        EstanteBean estante = (EstanteBean) new EstanteService().get("1", "93");
        // Um tubo que a requisição não tem não é encontrado
        Tubo outro = TuboDao.carregaTubo("010000930199", false);
        // Accepts any of three outcomes: no tube, no exam list, or an empty list.
        assertTrue(outro == null || outro.getExames() == null || outro.getExames().isEmpty());
        // This code is expected to resolve, and tubo is used without a null check, so a failed
        // lookup fails the test with an exception.
        Tubo tubo = TuboDao.carregaTubo("010000930193", false);
        tubo.setEstante(estante);
        // Row 0, column 2 lies inside the 5-by-10 shelf and reappears as "0 2" in the expected
        // row.
        tubo.setPosicaoSoroteca(new Posicao(0, 2));
        // The inserido flag is set before gravarTubo is called.
        tubo.inserido = true;
        TuboDao.gravarTubo(tubo, estante);
        // linhas joins the columns with spaces; the last column is a boolean that the driver
        // returns as "f" because no discard time is set yet.
        assertEquals(List.of("S93 93 0 2 f"), linhas("select exa_codigo, ett_codigo, eso_linhasoroteca, eso_colunasoroteca, eso_datahoradescarte is not null "
            + "from examerequisicaosoroteca where fil_codigo = 1 and req_codigo = 9301"));

        // Discards shelf 93 for branch "1", passing an empty string as the last argument.
        new EstanteService().descartarEstante(estante, "1", "");
        // Commits the discard, since the query that follows reads through a separate statement.
        Conexao.arquivaSQL();
        // The join reads both timestamps in one row, so "t t" shows that the tube and its shelf
        // were both discarded.
        assertEquals(List.of("t t"), linhas("select a.eso_datahoradescarte is not null, b.ett_datadescarte is not null from examerequisicaosoroteca a "
            + "join estantes b on a.fil_codigo = b.fil_codigo and a.ett_codigo = b.ett_codigo where a.fil_codigo = 1 and a.req_codigo = 9301"));
    }

    /**
     * Runs the query and renders each result row as its column values, read with getString and
     * separated by single spaces. A SQL NULL becomes the text "null", because StringBuilder.append
     * prints a null String that way.
     */
    private static List<String> linhas(String sql) throws SQLException {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                // JDBC columns are 1-based; the separator is added only from the second column on.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                linhas.add(linha.toString());
            }
        } finally {
            // The statement is closed even when the query throws, which also closes its result
            // set.
            Conexao.fecharStatement(st);
        }
        return linhas;
    }
}
