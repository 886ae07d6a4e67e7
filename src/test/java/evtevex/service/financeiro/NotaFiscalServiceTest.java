package evtevex.service.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Nota fiscal de saída regravada (a emissão grava a nota antes e depois de enviá-la): a parcela alterada vira um
 * título novo e a antiga fica substituída; a nota segue com um só título a receber por parcela.
 */
class NotaFiscalServiceTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void notaRegravadaMantemUmTituloPorParcela() throws Exception {
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_fantasia, ent_tipo) values (1, 9301, 'TOMADOR TESTE', 'C')");
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        FilialVO fil = new FilialVO();
        fil.setCodigo(1);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        EntidadeVO tomador = new EntidadeVO();
        tomador.setCodigo(9301);
        SeriesVO serie = new SeriesVO();
        serie.setCodigo("1");
        NotaFiscalBean nota = new NotaFiscalBean();
        nota.setFilial(fil);
        nota.setSerie(serie);
        nota.setUsuario(usuario);
        nota.setEntidade(tomador);
        nota.setTipoCadastro("E");
        nota.setTipo("S");
        nota.setSituacao("P");
        nota.setDataHora(new Date());
        nota.setDataEmissao(new Date());
        nota.setValor(72d);
        ReceberPagarBean parcela = new ReceberPagarBean();
        parcela.setFilial(fil);
        parcela.setTipo("R");
        parcela.setOrigem("N");
        parcela.setSituacao("P");
        parcela.setParcela(1);
        parcela.setValor(72d);
        parcela.setDataVencimento(new Date());
        parcela.setEntidade(tomador);
        parcela.setTipoCadastro("E");
        parcela.setUsuario(usuario);
        parcela.setDataHora(new Date());
        HashSet<ReceberPagarBean> parcelas = new HashSet<ReceberPagarBean>();
        parcelas.add(parcela);
        nota.setParcelas(parcelas);
        NotaFiscalService service = new NotaFiscalService();
        service.insert(nota, null, "1", null);

        // emitida, a nota volta com número e a parcela com o documento; gravada de novo, e mais uma vez
        nota.setNumero(15L);
        parcela.setNumeroDocumento("15");
        service.update(nota, nota.getCodigo(), "1", null);
        service.update(nota, nota.getCodigo(), "1", null);

        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery("select string_agg(rpg_situacao || ' ' || rpg_numerodocumento, ', ') from receberpagar"
            + " where fil_codigo = 1 and rpg_situacao <> 'R' and nfi_codigo = " + nota.getCodigo());
        rs.next();
        assertEquals("P 15", rs.getString(1));
        Conexao.fecharStatement(st);
    }
}
