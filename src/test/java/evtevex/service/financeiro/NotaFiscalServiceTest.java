package evtevex.service.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.faturamento.integracao.enotas.IntegracaoEnotasDao;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;

import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Nota fiscal regravada (a emissão grava a nota antes e depois de enviá-la): a parcela alterada vira um título novo
 * e a antiga fica substituída; a parcela sem alteração e os títulos da NFS-e autorizada ficam como estão. A parcela
 * sem fornecedor recebe o da nota; a nota de entrada reaberta traz as suas parcelas, e a alterada é substituída.
 */
class NotaFiscalServiceTest {

    private final String filial = Variaveis.filialPadrao;
    private final NotaFiscalService service = new NotaFiscalService();
    private final NotaFiscalBean nota = new NotaFiscalBean();
    private final ReceberPagarBean parcela = new ReceberPagarBean();

    @BeforeEach
    void nota() throws Exception {
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_fantasia, ent_tipo) values (1, 9301, 'TOMADOR TESTE', 'C')");
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        FilialVO fil = new FilialVO();
        fil.setCodigo(1);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        EntidadeVO tomador = new EntidadeVO();
        tomador.setCodigo(9301);
        nota.setFilial(fil);
        nota.setSerie(new SeriesVO());
        nota.getSerie().setCodigo("1");
        nota.setUsuario(usuario);
        nota.setEntidade(tomador);
        nota.setTipoCadastro("E");
        nota.setTipo("S");
        nota.setSituacao("P");
        nota.setDataHora(new Date());
        nota.setDataEmissao(new Date());
        nota.setValor(72d);
        parcela.setFilial(fil);
        parcela.setTipo("R");
        parcela.setOrigem("N");
        parcela.setSituacao("P");
        parcela.setParcela(1);
        parcela.setValor(72d);
        parcela.setDataVencimento(new Date());
        parcela.setUsuario(usuario);
        parcela.setDataHora(new Date());
        HashSet<ReceberPagarBean> parcelas = new HashSet<ReceberPagarBean>();
        parcelas.add(parcela);
        nota.setParcelas(parcelas);
    }

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void notaRegravadaMantemUmTituloPorParcela() throws Exception {
        parcela.setEntidade(nota.getEntidade());
        parcela.setTipoCadastro("E");
        service.insert(nota, null, "1", null);

        // emitida, a nota volta com número e a parcela com o documento; gravada de novo, e mais uma vez
        nota.setNumero(15L);
        parcela.setNumeroDocumento("15");
        service.update(nota, nota.getCodigo(), "1", null);
        service.update(nota, nota.getCodigo(), "1", null);

        assertEquals("R , P 15", titulos());
    }

    @Test
    void nfseAutorizadaFicaComOTituloAberto() throws Exception {
        parcela.setEntidade(nota.getEntidade());
        parcela.setTipoCadastro("E");
        service.insert(nota, null, "1", null);
        // antes de enviar, a nota vai de novo com os dados da tela
        service.update(nota, nota.getCodigo(), "1", null);
        new IntegracaoEnotasDao().atualizarReceberPagar(nota);
        // autorizada, a tela grava a nota com o número na parcela
        nota.setSituacao("A");
        nota.setNumero(1L);
        parcela.setNumeroDocumento("1");
        service.update(nota, nota.getCodigo(), "1", null);

        assertEquals("A ", titulos());
    }

    @Test
    void tituloDaNotaDeEntradaTemOFornecedorDaNota() throws Exception {
        nota.setTipo("E");
        nota.setTipoCadastro("F");
        nota.setSituacao("A");
        nota.setNumero(777L);
        // a tela grava a nota com a forma de pagamento das parcelas
        BancoLocal.executar("insert into formapagto (fil_codigo, fpg_codigo, fpg_descricao) values (1, 9301, 'BOLETO')");
        nota.setFormaPagamento(new FormaPagamentoVO());
        nota.getFormaPagamento().setCodigo(9301);
        parcela.setTipo("P");
        parcela.setSituacao("A");
        // a tela entrega a parcela com a origem padrão do bean
        parcela.setOrigem("M");
        service.insert(nota, null, "1", null);

        assertEquals("9301 F", BancoLocal.valor("select ent_codigo || ' ' || rpg_tipocadastro from receberpagar where fil_codigo = 1 and nfi_codigo = " + nota.getCodigo()));
        // reaberta para edição, a nota traz a sua parcela
        assertEquals(1, ((NotaFiscalBean) service.get("1", String.valueOf(nota.getCodigo()))).getParcelas().size());
        // com outro vencimento (a série vem da tela só com o código), o título novo substitui o antigo
        parcela.setDataVencimento(new Date(parcela.getDataVencimento().getTime() + 6 * 86400000L));
        service.update(nota, nota.getCodigo(), "1", null);
        assertEquals("R , A ", titulos());
    }

    private String titulos() throws Exception {
        return BancoLocal.valor("select string_agg(rpg_situacao || ' ' || coalesce(rpg_numerodocumento, ''), ', ' order by rpg_codigo)"
            + " from receberpagar where fil_codigo = 1 and nfi_codigo = " + nota.getCodigo());
    }
}
