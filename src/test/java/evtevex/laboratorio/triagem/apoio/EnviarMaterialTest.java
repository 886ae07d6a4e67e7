/*
 * Drives the material-sending screen the way a user would. It starts a new shipment, fills the
 * partner insurer and the material by leaving each field, adds 20 units and sends them. The screen
 * reads the origin cell from the station parameter celulaEstoque and the destination from the
 * insurer's cel_codigo. The test then checks the shipment rows, the stock exit and entry, and that
 * the delivery receipt reaches its headless-failing notice. Since the screen commits, apaga
 * deletes every row and restores the login, branch and cell parameter it changed.
 */
package evtevex.laboratorio.triagem.apoio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.ImprimirReciboMaterialEnviado;

import java.awt.Component;
import java.awt.HeadlessException;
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
 * Envio de material ao laboratório apoiado (convênio 97, com a sua célula de estoque 98): 20 tubos saem da célula
 * 97 da estação. A tela grava e arquiva antes de perguntar pela impressão: tudo é apagado no fim.
 */
class EnviarMaterialTest {

    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;
    /**
     * The station's stock cell may be unset; apaga stores an empty string in that case, because
     * the original value was null.
     */
    private final String celula = ParametrosLocais.getParametro("celulaEstoque");

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        ParametrosLocais.setParametro("celulaEstoque", celula == null ? "" : celula);
        Conexao.anulaSQL();
        try {
            // usr_codestoque is cleared first, because the setup wrote it into the branch's
            // existing row, which must stay. Item tables such as lanctoestoque,
            // transfestoquematerial and materialenviadomaterial go before their headers, and the
            // material, unit and cells go last.
            BancoLocal.executar("update filiais_postocoleta set usr_codestoque = null where fil_codigo = 1",
                "delete from lanctoestoque where fil_codigo = 1 and mat_codigo = 97",
                "delete from transfestoquematerial where fil_codigo = 1 and mat_codigo = 97",
                "delete from transfestoque where fil_codigo = 1 and cel_codorigem = 97",
                "delete from materialenviadomaterial where fil_codigo = 1 and mat_codigo = 97",
                "delete from materialenviado where fil_codigo = 1 and con_codigo = 97",
                "delete from convenios where fil_codigo = 1 and con_codigo = 97",
                "delete from saldoestoquecelula where fil_codigo = 1 and mat_codigo = 97",
                "delete from saldoestoque where fil_codigo = 1 and mat_codigo = 97",
                "delete from material where fil_codigo = 1 and mat_codigo = 97",
                "delete from unidademedida where fil_codigo = 1 and unm_codigo = 'UN97'",
                "delete from celulaestoque where fil_codigo = 1 and cel_codigo in (97, 98)");
            // Committed because the screen committed the shipment; the finally drops the deletes
            // if any of them fails.
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void materialEnviadoSaiDaCelulaDaEstacaoParaADoLaboratorioApoiado() throws Exception {
        // Cell 97 and the overall balance start at 100, dated the day before, so the 20-unit exit
        // has stock to draw from.
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 97, 'ALMOXARIFADO'), (1, 98, 'LAB CLIENTE')",
            "insert into unidademedida (fil_codigo, unm_codigo, unm_descricao) values (1, 'UN97', 'UNIDADE')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, mat_inativo, unm_codigo) values (1, 97, 'TUBO SECO', false, 'UN97')",
            "insert into saldoestoquecelula (fil_codigo, mat_codigo, cel_codigo, ces_data, ces_saldo) values (1, 97, 97, current_date - 1, 100)",
            "insert into saldoestoque (fil_codigo, mat_codigo, sde_data, sde_saldo) values (1, 97, current_date - 1, 100)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_labapoio, cel_codigo, lay_codigo) values (1, 97, 'LAB CLIENTE', 'LAB CLIENTE', true, 98, 97)",
            // o responsável de estoque da filial, sem o qual o lançamento com saldo é recusado
            "update filiais_postocoleta set usr_codestoque = 'ANA' where fil_codigo = 1");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        assertTrue(ParametrosGerais.carregaParametros());
        // The station's cell 97 is the shipment origin, and cell 98 is the partner lab's
        // destination.
        ParametrosLocais.setParametro("celulaEstoque", "97");

        EnviarMaterial tela = new EnviarMaterial();
        // buttonNovo must come first so that the fields and the item list are ready for a new
        // shipment.
        tela.actionPerformed(new ActionEvent(tela.buttonNovo, 0, ""));
        tela.textCodigoConvenio.setText("97");
        // Leaving the insurer field is what loads the insurer and its cell 98; typing alone does
        // not.
        sair(tela.textCodigoConvenio);
        tela.textCodigoMaterial.setText("97");
        sair(tela.textCodigoMaterial);
        tela.textQuantidadeMaterial.setText("20");
        // Adds the 20 units of material 97 as an item before sending.
        tela.actionPerformed(new ActionEvent(tela.buttonOKMaterial, 0, ""));
        // Gravado, a tela pergunta se imprime as etiquetas e o recibo (sem tela, a pergunta vai ao registro de erros)
        tela.actionPerformed(new ActionEvent(tela.buttonEnviar, 0, ""));

        // One shipment to cell 98 with 20 of material 97; the numeric quantity reads back as
        // "20.0".
        assertEquals(List.of("98 97 20.0"), linhas("select a.cel_coddestino, b.mat_codigo, b.mem_quantidade from materialenviado a join materialenviadomaterial b "
            + "on a.fil_codigo = b.fil_codigo and a.men_codigo = b.men_codigo where a.fil_codigo = 1 and a.con_codigo = 97"));
        // A single transfer yields two entries: an S of 20 at origin 97 and an E of 20 at
        // destination 98.
        assertEquals(List.of("97 S 20.0", "98 E 20.0"), linhas("select cel_codigo, lce_tipo, lce_quantidade from lanctoestoque where fil_codigo = 1 and mat_codigo = 97 order by cel_codigo"));
        // O recibo de entrega lê o envio gravado e, sem modelo no layout 97, chega ao aviso (que sem tela não abre)
        String envio = linhas("select men_codigo from materialenviado where fil_codigo = 1 and con_codigo = 97").get(0);
        // Test runs have no display, so the notice raised for layout 97 having no receipt model
        // fails with HeadlessException.
        assertThrows(HeadlessException.class, () -> ImprimirReciboMaterialEnviado.imprimir("1", envio, "97"));
    }

    // O usuário sai do campo (o que a tela faz ao perder o foco)
    private static void sair(Component campo) {
        // Calls each registered focus listener directly, because no window holds focus during the
        // test and setText alone fires no focus event.
        for (FocusListener l : campo.getFocusListeners()) {
            l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Same row-to-text helper as in the other screen tests: columns are joined by spaces, nulls
     * become "null" and the statement is closed in finally.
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
