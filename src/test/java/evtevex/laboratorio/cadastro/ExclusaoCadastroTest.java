/*
 * Inserts exam GLIX with a material, a sector and a price in table 901, plus exam UREX priced in
 * the same table, then deletes through SalvaDados and DBUtil.gravaAutoCopia. After GLIX is
 * deleted, its material, sector and price rows are gone while the UREX price stays. After table
 * 901 is deleted, none of its prices remain. One statement serves both deletions and is closed at
 * the end, and BancoLocal.desfazer undoes the data after the test.
 */
package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.sql.SalvaDados;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exclusão nos cadastros: Exame e Tabela de preço excluem só a linha principal (como as telas, por
 * DBUtil.gravaAutoCopia); os materiais (de onde uma tabela nova copia os exames), setores e preços do exame e os
 * preços da tabela vão com ela.
 */
class ExclusaoCadastroTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void excluirExameOuTabelaDePrecoLevaOsDetalhes() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLIX', 'GLICOSE')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo) values (1, 'GLIX', 1, 1)",
                "insert into examesetor (fil_codigo, exa_codigo, set_codigo) values (1, 'GLIX', 1)",
                "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 901, 'AMB')",
                "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor) values (1, 901, 'GLIX', 1, 12.5)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'UREX', 'UREIA')",
                "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor) values (1, 901, 'UREX', 1, 8)");

        Statement st = Conexao.getStatement();
        // Exame.excluir (sem cópia para outras filiais)
        SalvaDados salvar = new SalvaDados("exames", 1);
        // With automatic single quotes turned off, the string key must be passed already quoted,
        // as in 'GLIX'.
        salvar.setAdicionarAspasSimplesString(false);
        salvar.adicionaCampo("fil_codigo", 2, false, true, "1");
        salvar.adicionaCampo("exa_codigo", 0, false, true, "'GLIX'");
        DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", "");
        assertEquals(0, conta(st, "examematcoleta where exa_codigo = 'GLIX'") + conta(st, "examesetor where exa_codigo = 'GLIX'")
                + conta(st, "detalhetabelapreco where exa_codigo = 'GLIX'"));
        // UREX shares table 901 with GLIX, so its surviving price shows that deleting the exam
        // removed only the GLIX rows.
        assertEquals(1, conta(st, "detalhetabelapreco where exa_codigo = 'UREX'"));

        // TabelaPreco.excluir
        salvar = new SalvaDados("tabelaprecoexames", 1);
        salvar.adicionaCampo("fil_codigo", 2, false, true, "1");
        salvar.adicionaCampo("tpe_codigo", 2, false, true, "901");
        DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", "");
        // The count is by table code, so the UREX price that survived the first deletion must be
        // gone now as well.
        assertEquals(0, conta(st, "detalhetabelapreco where tpe_codigo = 901"));
        Conexao.fecharStatement(st);
    }

    /**
     * count(*) always yields one row, so next is not checked; the caller passes the table name and
     * its where clause as one string.
     */
    private static int conta(Statement st, String tabela) throws Exception {
        ResultSet rs = st.executeQuery("select count(*) from " + tabela);
        rs.next();
        return rs.getInt(1);
    }
}
