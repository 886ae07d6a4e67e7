/*
 * Drives the material reception screen as a user would. It first lets the constructor's queued
 * setup run on the event thread, then presses New, chooses Entrada, and types the sector and the
 * tube code. After typing, each field is left by firing its focus-lost listeners. It then presses
 * OK and Save and reads examerequisicaosetor back as text lines. Seeded rows are committed with
 * arquivaSQL before the screen opens, the branch and login statics become "1" and "ANA", and
 * ParametrosGerais is loaded for them. apaga restores both statics and deletes the rows dependents
 * first. The second test covers one exam requested on two materials.
 */
package evtevex.laboratorio.triagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recebimento no setor: o tubo de coleta de uma requisição recém-salva (exames sem situação) dá entrada na
 * bioquímica com os exames da requisição. A gravação arquiva a transação ela mesma: tudo é apagado no fim.
 */
class ReceberMaterialTest {

    private final String filial = Variaveis.filialPadrao;
    /**
     * Captured per test instance, like the branch, because both tests overwrite the static login.
     */
    private final String login = Variaveis.login;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        // anulaSQL runs before the deletes and again in finally, so the cleanup is bracketed
        // whether it succeeds or throws.
        Conexao.anulaSQL();
        try {
            // Deleted dependents first: sector entries, container links and exams before the
            // requisition, patient and cadastros they point to.
            BancoLocal.executar("delete from examerequisicaosetor where fil_codigo = 1 and req_codigo = 9501",
                "delete from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 9501",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9501",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9501",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9501",
                "delete from examesetor where fil_codigo = 1 and exa_codigo in ('R95', 'U95')",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo in ('R95', 'U95')",
                "delete from exames where fil_codigo = 1 and exa_codigo in ('R95', 'U95')",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 95",
                "delete from recipientes where fil_codigo = 1 and rec_codigo = 95",
                "delete from setores where fil_codigo = 1 and set_codigo = 95");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void tuboLidoDaEntradaNoSetorComOsExamesDaRequisicao() throws Exception {
        // Both exams default to material 95 and sector 95. Each requisition exam is linked to
        // container 95 with type 'C'.
        BancoLocal.executar("insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 95, 'BIOQUIMICA')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao, rec_tipo) values (1, 95, 'TUBO SECO', 'C')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 95, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'R95', 'GLICOSE'), (1, 'U95', 'UREIA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'R95', 95, true), (1, 'U95', 95, true)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'R95', 95, true), (1, 'U95', 95, true)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9501, 'ANA SETOR', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data) values (1, 9501, 9501, current_date)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9501, 'R95', 95, false), (1, 9501, 'U95', 95, false)",
            "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo, ere_tipo) "
                + "values (1, 9501, 'R95', 95, 95, 95, 'C'), (1, 9501, 'U95', 95, 95, 95, 'C')");
        // Committed before the screen opens, so the seeded rows are stored apart from whatever the
        // screen's save does.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        // Runs after the branch and login are set and must return true before the screen is built.
        assertTrue(ParametrosGerais.carregaParametros());

        ReceberMaterial tela = new ReceberMaterial();
        // a tela prepara o novo cadastro depois de montada (invokeLater): o usuário só digita depois disso
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        // Each ActionEvent names a screen button as its source and carries an empty command
        // string.
        tela.actionPerformed(new ActionEvent(tela.buttonNovo, 0, ""));
        tela.comboOperacao.setSelectedItem("Entrada");
        tela.textSetorEntSai.setText("95");
        // Lets the screen react to the sector as it does on leaving the field, before the tube
        // code is typed.
        sair(tela.textSetorEntSai);
        tela.textRequisicaoTubo.setText("010000950195");
        sair(tela.textRequisicaoTubo);
        // OK comes before Save, as the user would press them.
        tela.actionPerformed(new ActionEvent(tela.buttonOk, 0, ""));
        tela.actionPerformed(new ActionEvent(tela.buttonSalvar, 0, ""));

        // One line per exam, ordered by code: exam, sector 95, operation E, and user ANA from the
        // login set above.
        assertEquals(List.of("R95 95 E ANA", "U95 95 E ANA"), linhas("select exa_codigo, set_codigo, ert_operacao, usr_codigo from examerequisicaosetor "
            + "where fil_codigo = 1 and req_codigo = 9501 order by exa_codigo"));
    }

    @Test
    void mesmoExameComDoisMateriaisDaEntradaNosDois() throws Exception {
        // This test has its own try/finally because it adds material 96, which apaga does not
        // delete.
        try {
            BancoLocal.executar("insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 95, 'BIOQUIMICA')",
                "insert into recipientes (fil_codigo, rec_codigo, rec_descricao, rec_tipo) values (1, 95, 'TUBO SECO', 'C')",
                "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 95, 'SORO', 'SOR'), (1, 96, 'PLASMA', 'PLA')",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'R95', 'GLICOSE')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'R95', 95, true), (1, 'R95', 96, false)",
                "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9501, 'ANA SETOR', 'F')",
                "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data) values (1, 9501, 9501, current_date)",
                "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9501, 'R95', 95, false), (1, 9501, 'R95', 96, false)",
                "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo, ere_tipo) "
                    + "values (1, 9501, 'R95', 95, 95, 95, 'C'), (1, 9501, 'R95', 96, 95, 95, 'C')");
            Conexao.arquivaSQL();
            Variaveis.filialPadrao = "1";
            Variaveis.login = "ANA";
            assertTrue(ParametrosGerais.carregaParametros());

            ReceberMaterial tela = new ReceberMaterial();
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
            tela.actionPerformed(new ActionEvent(tela.buttonNovo, 0, ""));
            tela.comboOperacao.setSelectedItem("Entrada");
            tela.textSetorEntSai.setText("95");
            sair(tela.textSetorEntSai);
            tela.textRequisicaoTubo.setText("010000950195");
            sair(tela.textRequisicaoTubo);
            tela.actionPerformed(new ActionEvent(tela.buttonOk, 0, ""));
            tela.actionPerformed(new ActionEvent(tela.buttonSalvar, 0, ""));

            // Ordered by material: the same exam gets one entry for each of its two materials.
            assertEquals(List.of("R95 95", "R95 96"), linhas("select exa_codigo, mco_codigo from examerequisicaosetor "
                + "where fil_codigo = 1 and req_codigo = 9501 order by mco_codigo"));
        } finally {
            Conexao.anulaSQL();
            // Runs inside the test, before apaga, bracketed by the same anulaSQL and arquivaSQL
            // pair.
            BancoLocal.executar("delete from materialcoleta where fil_codigo = 1 and mco_codigo = 96");
            Conexao.arquivaSQL();
        }
    }

    // O usuário sai do campo (o que a tela faz ao perder o foco)
    private static void sair(java.awt.Component campo) {
        // Calls focusLost on every registered listener with a FOCUS_LOST event. The component
        // never actually holds focus, and focusGained is never called.
        for (FocusListener l : campo.getFocusListeners()) {
            l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Returns one string per row, with columns joined by single spaces in select order. A SQL null
     * appears as "null", since StringBuilder appends a null String that way. The statement is
     * closed in finally.
     */
    private static List<String> linhas(String sql) throws SQLException {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                linhas.add(linha.toString());
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return linhas;
    }
}
