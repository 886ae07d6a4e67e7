package evtevex.integracao.servidor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Integração de dados pela API da matriz (substituto ApiIntegracaoMatriz nesta máquina): o comando registrado no log da
 * filial 93 é enviado pela linha ExportaIntegracao2 da estação, e a matriz (filial 94), ao pedir, o recebe e aplica no
 * seu banco. O código do cliente é dado à linha na memória, como ela o guarda depois da verificação do programa; o
 * par_cliente do banco não é tocado. As duas estações usam o banco local e arquivam: o teste apaga no fim o que gravou.
 */
class ExportaIntegracao2Test {

    private static final String CODIGO_CLIENTE = "cliente-teste";

    @Test
    void comandoDaFilialChegaAMatrizPelaApi() throws Exception {
        BancoLocal.conectar();
        substitutos.ApiIntegracaoMatriz.main(new String[] { "8188", new IntegracaoAplicativoService().encript(CODIGO_CLIENTE) });
        Statement st = ConexaoTemporaria.getStatement();
        try {
            st.execute("update parametros set par_ipintegracao = 'http://127.0.0.1:8188', par_tipointegracao = 'F'");
            st.execute("insert into filiais_postocoleta (fil_codigo, fil_descricao, fil_integrar) values (93, 'Filial', true), (94, 'Matriz', true)");
            st.execute("insert into metodologia (fil_codigo, met_codigo, met_descricao) values (94, 93, 'DA MATRIZ')");
            st.execute("insert into logoffline (fil_codigo, fil_coddestino, off_operacao, off_codigo) values (93, 93, "
                + "'update metodologia set met_descricao = ''DA FILIAL'' where fil_codigo = 94 and met_codigo = 93', 1)");
            ConexaoTemporaria.arquivaSQL();
            ParametrosGerais.carregaParametros();
            Variaveis.estacaoTempoIntegracao = 300; // est_tempointegrar, lido quando a linha é carregada

            Variaveis.estacaoFilialIntegracao = 93;
            integrar("select off_exportado from logoffline where fil_coddestino = 93");
            Variaveis.estacaoFilialIntegracao = 94;
            integrar("select met_descricao = 'DA FILIAL' from metodologia where fil_codigo = 94 and met_codigo = 93");

            ResultSet rs = Conexao.getStatement().executeQuery("select fil_logintegracaorecebido from filiais_postocoleta where fil_codigo = 94");
            assertTrue(rs.next());
            // o último log recebido, que a matriz manda na próxima pergunta
            assertTrue(rs.getString(1).contains("<sequencia>1</sequencia>"), rs.getString(1));
        } finally {
            Variaveis.estacaoFilialIntegracao = -1;
            st.execute("update parametros set par_ipintegracao = null, par_tipointegracao = 'N'");
            st.execute("delete from metodologia where fil_codigo = 94");
            st.execute("delete from logoffline where fil_coddestino in (93, 94)");
            st.execute("delete from filiais_postocoleta where fil_codigo in (93, 94)");
            ConexaoTemporaria.arquivaSQL();
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    /**
     * Roda a linha da estação (a filial de Variaveis.estacaoFilialIntegracao) até a consulta dar verdadeiro.
     */
    private void integrar(String consulta) throws Exception {
        ExportaIntegracao2 linha = new ExportaIntegracao2();
        Field codigo = ExportaIntegracao2.class.getDeclaredField("parCliente");
        codigo.setAccessible(true);
        codigo.set(linha, CODIGO_CLIENTE);
        linha.start();
        boolean integrou = false;
        for (int i = 0; i < 100 && !integrou; i++) {
            Thread.sleep(200);
            ResultSet rs = Conexao.getStatement().executeQuery(consulta);
            integrou = rs.next() && rs.getBoolean(1);
        }
        linha.parar();
        linha.join();
        assertTrue(integrou, consulta);
    }
}
