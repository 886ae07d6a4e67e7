/*
 * Exercises the lot-check support code against rows inserted without commit, and
 * BancoLocal.desfazer discards them after each test. The first test builds a partner lab's lot 95
 * with requisition 9501 and loads it the way the filter's OK does, checking the requisition list
 * it carries. The second marks a tube as sorted when only rec_codigo identifies it. The shared
 * default branch is set to "1" for loading and restored afterwards.
 */
package evtevex.laboratorio.triagem.apoio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesCarregaLoteUtil;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesUtil;
import evtevex.service.triagem.LoteFilialService;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Lote 95 do laboratório cliente (convênio 95) com a requisição 9501 e o seu tubo, como o servidor de apoio grava: o
 * OK do filtro da Conferência de Lotes carrega o lote com a requisição. Os códigos do lote vão como texto
 * (DescritorCodigoLote) contra colunas inteiras, o que o driver aceita com stringtype=unspecified.
 */
class ConferenciaDeLotesTest {

    /**
     * Kept so desfaz can restore the default branch that the first test overrides.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    @SuppressWarnings("unchecked")
    void loteDoClienteCarregaComASuaRequisicao() throws Exception {
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_labapoio) values (1, 95, 'LAB CLIENTE', 'LAB CLIENTE', true)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9501, 'ANA APOIO', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data) values (1, 9501, 9501, 95, current_date)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'A95', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 95, 'SORO', 'SOR')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 95, 'TUBO SECO')",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo) values (1, 9501, 'A95', 95)",
            "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo) values (1, 9501, 'A95', 95, 95)",
            "insert into loteapoio (fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (1, 9501, 95, 95, current_timestamp)",
            "insert into loteapoiorequisicao (fil_codigo, lot_id, req_codigo) values (1, 9501, 9501)");
        Variaveis.filialPadrao = "1";
        assertTrue(ParametrosGerais.carregaParametros());

        // Loads by lot code "95", matching lot_codigo rather than lot_id 9501. It passes empty
        // descriptor and text lists and an empty string.
        Registro lote = new ConferenciaDeLotesCarregaLoteUtil(new LoteFilialService(), false)
            .carregarLote("95", new ArrayList<DescritorCodigoEtiqueta>(), false, "", null, new ArrayList<String>());

        // The loaded lot is a Registro whose "requisicoes" value holds one Registro per
        // requisition in the lot.
        List<Registro> requisicoes = (List<Registro>) lote.getValor("requisicoes");
        // Counting a missing list as zero makes that case fail this assertion instead of throwing
        // on the next line.
        assertEquals(1, requisicoes == null ? 0 : requisicoes.size());
        assertEquals("9501 ANA APOIO", requisicoes.get(0).getString("req_codigo") + " " + requisicoes.get(0).getString("pac_nome"));
    }

    @Test
    void tuboSemCodigoAlternativoFicaTriado() throws Exception {
        // Como a requisição grava o tubo: sem rec_kodigo, o código da coleta é o rec_codigo
        BancoLocal.executar("insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo) values (1, 9501, 'A95', 95, 95)");
        // The three records carry only the keys the update is given: branch and requisition, exam
        // and material, and the collection code. That code is 95, equal to rec_codigo, since the
        // tube row has no rec_kodigo.
        Registro req = new Registro();
        req.setValor("fil_codigo", "1");
        req.setValor("req_codigo", "9501");
        Registro exa = new Registro();
        exa.setValor("exa_codigo", "A95");
        exa.setValor("mco_codigo", "95");
        Registro col = new Registro();
        col.setValor("cod_coleta", "95");

        ConferenciaDeLotesUtil.updateRequisicaoExameRecipienteTriagem(Conexao.getStatement(), req, exa, col);

        // The count comes back as text, so one sorted tube reads "1".
        assertEquals("1", BancoLocal.valor("select count(*) from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 9501 and err_datatriagem is not null"));
    }
}
