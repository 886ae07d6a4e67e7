package evtevex.integracao.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Integração entre filiais: o comando registrado no log da filial 2 vai em arquivo pelo Cliente2 ao Servidor2 (TCP 4446),
 * que o aplica no banco da matriz. Os dois lados usam o banco local, com conexões próprias que arquivam: o teste
 * apaga no fim o que gravou.
 */
class Servidor2Test {

    @Test
    void comandoDaFilialChegaNaMatriz() throws Exception {
        BancoLocal.conectar();
        File dirMatriz = Files.createTempDirectory("matriz").toFile();
        String dirFilial = Files.createTempDirectory("filial").toFile().getPath() + File.separator;
        Thread servidor = new Thread(() -> Servidor2.main(new String[]{"-ip", "127.0.0.1", "-path", dirMatriz.getPath()}));
        servidor.setDaemon(true);
        servidor.start();

        Statement st = ConexaoTemporaria.getStatement();
        try {
            st.execute("insert into filiais_postocoleta (fil_codigo, fil_descricao, fil_integrar) values (92, 'Filial teste', true)");
            st.execute("insert into logoffline (fil_codigo, fil_coddestino, off_operacao, off_codigo) values (92, 92, "
                    + "'insert into requisicao (fil_codigo, req_codigo, req_guia) values (92, 501, ''guia da filial'')', 1)");
            ConexaoTemporaria.arquivaSQL();

            // o arquivo da filial, como a exportação automática o gera
            Registro[] registros = IntegracaoUtil.getLogParaEnviar(st, "92", null, 380);
            String xml = IntegracaoUtil.xmlParaEnviar(st, 92, 1, registros[0].getInt("off_codigo"), IntegracaoUtil.registroParaTexto(registros, null, null), null);
            String arquivo = "F" + Funcoes.preencheZero("92", 3) + Funcoes.preencheZero(1, 8) + ".thw";
            assertTrue(StringUtil.escreverArquivoTexto(dirFilial + arquivo, xml));
            ArrayList<String> arquivos = new ArrayList<String>();
            arquivos.add(arquivo);
            Thread.sleep(2000);

            Variaveis.estacaoFilialIntegracao = 92; // a filial de integração da estação
            Cliente2 cliente = new Cliente2("92", new ExportacaoMonitor());
            assertTrue(cliente.integrar("127.0.0.1:4446", dirFilial, arquivos), cliente.getMensagemRetorno());

            ResultSet rs = st.executeQuery("select req_guia from requisicao where fil_codigo = 92 and req_codigo = 501");
            assertTrue(rs.next());
            assertEquals("guia da filial", rs.getString(1));
            assertTrue(new File(dirMatriz, Servidor2.IMPORTADOS + File.separator + "F09200000001.thi").exists());
        } finally {
            Variaveis.estacaoFilialIntegracao = -1;
            st.execute("delete from requisicao where fil_codigo = 92");
            st.execute("delete from logoffline where fil_coddestino = 92");
            st.execute("delete from filiais_postocoleta where fil_codigo = 92");
            st.getConnection().commit(); // a conexão deste statement, que o Cliente2 pode ter trocado
            ConexaoTemporaria.fecharStatement(st);
            Conexao.shutdown(); // o Servidor2 fecha a conexão da Conexao ao iniciar: a próxima abre outra
        }
    }
}
