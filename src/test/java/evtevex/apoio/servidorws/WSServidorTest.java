/*
 * One test checks that the webservice server's own Conexao logs into the database as the user
 * named by the usuarioBanco system property. The other starts the server through HospedeiroWSApoio
 * and drives it with WSCliente as a client lab would: client and convênio checks, then patient,
 * lot, labels and result. Because the server works on its own connections, the filial 97 setup is
 * committed before the server runs. A finally block deletes every filial 97 row and commits, then
 * BancoLocal.desfazer drops the sequences created here.
 */
package evtevex.apoio.servidorws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.laboratorio.util.parsers.evtevex.ws.ImportacaoEvtevex;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Servidor webservice do apoio no seu hospedeiro (substitutos.HospedeiroWSApoio), chamado pelo WSCliente como o
 * laboratório cliente o chama. O servidor grava e arquiva pelas suas próprias conexões: o teste usa a filial 97 e
 * apaga no fim o que ela tiver.
 */
class WSServidorTest {

    /**
     * A conexão do servidor entra no banco com o usuário e a senha dos ajustes da JVM (usuarioBanco, senhaBanco),
     * não com um usuário fixo.
     */
    @Test
    void conexaoEntraComOUsuarioDoAjuste() throws Exception {
        // Set only for this test and cleared in finally, so later tests see no override.
        System.setProperty("usuarioBanco", "DB_USER");
        try {
            evtevex.apoio.servidorws.Conexao conexao = new evtevex.apoio.servidorws.Conexao("jdbc:postgresql://127.0.0.1/evtevex");
            assertEquals("DB_USER", conexao.getConnection().getMetaData().getUserName());
            conexao.shutdown();
        } finally {
            System.clearProperty("usuarioBanco");
        }
    }

    @Test
    void recebePacienteELoteDevolveEtiquetasEResultado() throws Exception {
        // Created through BancoLocal.sequencia, which records each one so desfazer drops them in
        // reverse order; the options are empty.
        for (String s : new String[] { "paciente", "requisicao", "loteapoio" }) {
            BancoLocal.sequencia(s + "_97_sequence", "");
        }
        BancoLocal.executar("insert into filiais_postocoleta (fil_codigo, fil_apoio) values (97, true)",
                "insert into destino (fil_codigo, des_codigo) values (97, 'T97')",
                "insert into layout (fil_codigo, lay_codigo, lay_tipoetqapoio, lay_etqapoio) values (97, 1, 'T', '[nomePaciente] [codigosExames]')",
                "insert into tabelaprecoexames (fil_codigo, tpe_codigo) values (97, 1)",
                "insert into convenios (fil_codigo, con_codigo, con_labapoio, tpe_codigo, con_tpcalcch, con_valorch, des_codigo, lay_codigo) values (97, 7, true, 1, 'M', 1, 'T97', 1)",
                "insert into metodologia (fil_codigo, met_codigo) values (97, 1)",
                "insert into materialcoleta (fil_codigo, mco_codigo) values (97, 1)",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (97, 'GLI', 'GLICOSE', 'A')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo) values (97, 'GLI', 1, 1)",
                "insert into setores (fil_codigo, set_codigo) values (97, 1)",
                "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_printetqcoleta) values (97, 'GLI', 1, true)",
                "insert into recipientes (fil_codigo, rec_codigo) values (97, 1)",
                "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (97, 'GLI', 1, 1, 1)");
        // The inserts ran in Conexao's open transaction; committing makes them visible to the
        // server's own connections.
        Conexao.arquivaSQL();
        try {
            substitutos.HospedeiroWSApoio.main(new String[] { "48095", "127.0.0.1" });
            WSCliente ws = new WSCliente("127.0.0.1", 48095);
            // sem o código de cliente gravado (par_cliente), o cliente não é validado; o convênio sim
            assertFalse(ImportacaoEvtevex.validaCliente(ws, "97", "123"));
            assertTrue(ImportacaoEvtevex.validaConvenio(ws, "97", "7"));
            // as filiais do apoio: um texto que encriptar não fez não é o código do cliente, também sem par_cliente;
            // o que o servidor dá (getCodigoCliente) é
            ParametroSet codigo = new ParametroSet();
            codigo.setString("codigoCliente", "K".repeat(100));
            // A code of 100 K characters is refused with RemoteException, while the value the
            // server returns from getCodigoCliente is accepted and lists filial 97 first.
            assertThrows(RemoteException.class, () -> ws.executaAcao("getFiliais", codigo));
            codigo.setString("codigoCliente", ws.executaAcao("getCodigoCliente").getString("codigoCliente"));
            assertEquals(97, ws.executaAcao("getFiliais", codigo).getListParam("filiais").get(0).getInt("codigo"));
            // Built from filial 97 and convênio 7, the ones inserted above; every later call sends
            // this key.
            String chave = new Apoiado(97, "C", 7).getChave();

            ParametroSet param = new ParametroSet();
            param.setString("chave", chave);
            param.setList("exames", List.of("GLI"));
            param.setBoolean("enviaLayout", false);
            assertEquals("GLI", ws.executaAcao("getExames", param).getListParam("exames").get(0).getString("codigo"));

            ParametroSet paciente = new ParametroSet();
            paciente.setLong("codigo", 55L);
            paciente.setString("nome", "ANA LIMA");
            paciente.setBoolean("vip", false);
            paciente.setBoolean("malaDireta", false);
            paciente.setInt("numeroFilhos", 0);
            paciente.setInt("idade", 30);
            param = new ParametroSet();
            param.setString("chave", chave);
            param.setParametroSet("paciente", paciente);
            // The server's patient code returned here goes back as codigoPacienteServidor in the
            // requisition.
            long codigoPaciente = ws.executaAcao("enviarPaciente", param).getLong("codigo");

            ParametroSet exame = new ParametroSet();
            exame.setString("codigoExame", "GLI");
            exame.setInt("codigoMaterial", 1);
            exame.setInt("metodo", 1);
            ParametroSet requisicao = new ParametroSet();
            requisicao.setLong("codigoRequisicao", 300L);
            requisicao.setDate("data", new Date());
            requisicao.setString("hora", "10:00");
            requisicao.setLong("codigoPacienteServidor", codigoPaciente);
            requisicao.setInt("idade", 30);
            requisicao.setBoolean("gestante", false);
            requisicao.setBoolean("dumNaoInformado", false);
            requisicao.setBoolean("neonato", false);
            requisicao.setListParam("exames", List.of(exame));
            ParametroSet lote = new ParametroSet();
            lote.setInt("codigo", 12);
            lote.setDate("data", new Date());
            lote.setListParam("requisicoes", List.of(requisicao));
            param = new ParametroSet();
            param.setString("chave", chave);
            param.setParametroSet("lote", lote);
            param.setBoolean("apoio", false);
            // With enviarEtiquetaApoio true, each returned requisition carries its label; filial
            // 97's layout prints patient name then exam codes, giving ANA LIMA GLI.
            param.setBoolean("enviarEtiquetaApoio", true);
            ParametroSet enviada = ws.executaAcao("enviarLote", param).getListParam("requisicoes").get(0);
            assertEquals(300L, enviada.getLong("codigo"));
            assertTrue(enviada.getString("etiqueta").contains("ANA LIMA GLI"), enviada.toString());

            param = new ParametroSet();
            param.setString("chave", chave);
            param.setInt("lote", 12);
            assertTrue(ws.executaAcao("getEtiquetas", param).getList("etiquetas").get(0).contains("ANA LIMA GLI"));

            // o resultado assinado no apoio
            BancoLocal.executar("update examerequisicao set exr_resultado = '92 mg/dL', exr_situacao = 'L', exr_datadigita = current_timestamp,"
                    + " exr_dataassina = current_timestamp where fil_codigo = 97");
            // The result update is committed too, or the server's connections would not see it.
            Conexao.arquivaSQL();
            param = new ParametroSet();
            param.setString("chave", chave);
            // codigoServidor, not the client's 300, identifies the requisition on the server; this
            // service returns the result as plain text.
            param.setLong("requisicao", enviada.getLong("codigoServidor"));
            param.setString("exame", "GLI");
            param.setInt("material", 1);
            assertEquals("92 mg/dL", ws.executaAcao("getResultadoExame", param).getString("resultado"));
        } finally {
            BancoLocal.executar("do $$ declare t text; begin for t in select c.table_name from information_schema.columns c"
                    + " join information_schema.tables b on b.table_name = c.table_name and b.table_schema = c.table_schema"
                    + " where c.table_schema = 'public' and c.column_name = 'fil_codigo' and b.table_type = 'BASE TABLE'"
                    + " loop execute format('delete from %I where fil_codigo = 97', t); end loop; end $$");
            // Committed before desfazer, whose first step rolls back the open transaction and
            // would otherwise undo these deletes.
            Conexao.arquivaSQL();
            BancoLocal.desfazer();
        }
    }
}
