/*
 * Drives the receiving screen for material that a committed shipment took from cell 93 to cell 94,
 * where two labelled tubes and an entry of 2 sit. The first label is read and marked reusable, the
 * second is read unmarked, and saving with destination 93 records both returns. The assertions
 * check the labels' return flags and the stock entries dated today. Since saving commits, apaga
 * deletes every row touched, including the link tables the screen fills.
 */
package evtevex.laboratorio.triagem.apoio;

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
 * Recebimento do material enviado ao laboratório apoiado (célula 94): a etiqueta reutilizada volta por transferência
 * à célula 93, a inutilizada sai por lançamento manual. A tela arquiva a gravação: tudo é apagado no fim.
 */
class ReceberMaterialEnviadoTest {

    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        Conexao.anulaSQL();
        try {
            // The link tables are deleted through subqueries on lanctoestoque before those entries
            // go. estoquemanual is deleted before estoquemanualmaterial, because its subquery
            // finds the headers through that table.
            BancoLocal.executar("update filiais_postocoleta set usr_codestoque = null where fil_codigo = 1",
                "delete from estoquemanuallanctoestoque where fil_codigo = 1 and lce_codigo in (select lce_codigo from lanctoestoque where fil_codigo = 1 and mat_codigo = 93)",
                "delete from transfestoquelanctoestoque where fil_codigo = 1 and lce_codigo in (select lce_codigo from lanctoestoque where fil_codigo = 1 and mat_codigo = 93)",
                "delete from lanctoestoque where fil_codigo = 1 and mat_codigo = 93",
                "delete from estoquemanual where fil_codigo = 1 and etm_codigo in (select etm_codigo from estoquemanualmaterial where fil_codigo = 1 and mat_codigo = 93)",
                "delete from estoquemanualmaterial where fil_codigo = 1 and mat_codigo = 93",
                "delete from transfestoque where fil_codigo = 1 and cel_codorigem = 94",
                "delete from transfestoquematerial where fil_codigo = 1 and mat_codigo = 93",
                "delete from materialidentificado where fil_codigo = 1 and men_codigo = 93",
                "delete from materialenviado where fil_codigo = 1 and men_codigo = 93",
                "delete from saldoestoquecelula where fil_codigo = 1 and mat_codigo = 93",
                "delete from saldoestoque where fil_codigo = 1 and mat_codigo = 93",
                "delete from material where fil_codigo = 1 and mat_codigo = 93",
                "delete from unidademedida where fil_codigo = 1 and unm_codigo = 'UN93'",
                "delete from celulaestoque where fil_codigo = 1 and cel_codigo in (93, 94)");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void etiquetaReutilizadaVoltaACelulaEAInutilizadaSaiDoEstoque() throws Exception {
        // Entry E of 2 at cell 94 with conciliation dated the day before. The final query filters
        // it out by date, so only what the screen writes today is summed.
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 93, 'ALMOXARIFADO'), (1, 94, 'LAB CLIENTE')",
            "insert into unidademedida (fil_codigo, unm_codigo, unm_descricao) values (1, 'UN93', 'UNIDADE')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, mat_inativo, unm_codigo) values (1, 93, 'TUBO SECO', false, 'UN93')",
            // os dois tubos que o envio levou à célula do apoiado, com as suas etiquetas
            "insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_quantidade, lce_tipo, lce_situacao, lce_conciliacao) "
                + "values (1, nextval('lanctoestoque_1_sequence'), 94, 93, current_date - 1, 2, 'E', 'O', current_date - 1)",
            "insert into materialenviado (fil_codigo, men_codigo, men_datahora, cel_codorigem, cel_coddestino) values (1, 93, current_date - 1, 93, 94)",
            "insert into materialidentificado (fil_codigo, cel_codigo, mat_codigo, mid_codigo, mid_dataenvio, men_codigo) "
                + "values (1, 94, 93, 9301, current_date - 1, 93), (1, 94, 93, 9302, current_date - 1, 93)",
            "update filiais_postocoleta set usr_codestoque = 'ANA' where fil_codigo = 1");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        assertTrue(ParametrosGerais.carregaParametros());

        ReceberMaterialEnviado tela = new ReceberMaterialEnviado();
        // novo prepares an empty receipt before any label is read.
        tela.novo();
        ler(tela, "01009400009301");
        // Only the first label is marked reusable. The expected rows show the second as unusable,
        // so the mark applies to the label read just before it.
        tela.checkReutilizavel.setSelected(true);
        tela.actionPerformed(new ActionEvent(tela.buttonOk, 0, ""));
        ler(tela, "01009400009302");
        tela.actionPerformed(new ActionEvent(tela.buttonOk, 0, ""));
        // Cell 93 is where the reusable tube goes back to by transfer.
        tela.textCelulaDestino.setText("93");
        tela.salvar();

        // 9301 returns reusable (f) and 9302 unusable (t), both with ANA as the returning user
        // from Variaveis.login.
        assertEquals(List.of("9301 f ANA", "9302 t ANA"), linhas("select mid_codigo, mid_inutilizado, usr_codretorno from materialidentificado "
            + "where fil_codigo = 1 and men_codigo = 93 and mid_dataretorno is not null order by mid_codigo"));
        // Cell 94 loses 2 in total: one unit by the transfer back and one by the manual exit for
        // the unusable tube. Only the reused unit enters 93, so the sums are 1.0 and 2.0.
        assertEquals(List.of("93 E 1.0", "94 S 2.0"), linhas("select cel_codigo, lce_tipo, sum(lce_quantidade) from lanctoestoque "
            + "where fil_codigo = 1 and mat_codigo = 93 and lce_conciliacao >= current_date group by 1, 2 order by 1"));
    }

    // A etiqueta lida: o usuário sai do campo
    private static void ler(ReceberMaterialEnviado tela, String etiqueta) {
        // Fills the label field and fires its focus-lost listeners, which is how the screen looks
        // up the label.
        tela.textEtiqueta.setText(etiqueta);
        for (FocusListener l : tela.textEtiqueta.getFocusListeners()) {
            l.focusLost(new FocusEvent(tela.textEtiqueta, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Same helper as in the other tests: each row's columns are joined by spaces, a null becomes
     * "null" and the statement is always closed.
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
