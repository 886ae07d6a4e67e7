/*
 * Runs three checks on insurers in branch 1. The first gives a new insurer a code from
 * ConvenioDao.getProximoCodigo, stores it with ConvenioService.insert and reads it back through
 * getVO and voToBean. The second makes an update through ConvenioDao and reads it back through
 * ImprimirTermoConsentimentoService. The third calls quantidadeRequisicaoPorDataFaturamento with
 * its flag on and off over one excluded requisition that still has an appointment. Rows inserted
 * by each test go to BancoLocal.desfazer after it, pass or fail.
 */
package evtevex.service.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.dao.cadastro.ConvenioDao;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.impressao.ImprimirTermoConsentimentoService;

import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Convênio novo como a tela o grava (ConvenioService.insert), com a tabela de preços e o usuário que o cadastrou, e lido
 * de volta como a tela o abre (voToBean); na alteração, a opção de imprimir o termo de consentimento marcada em Impressões
 * chega ao convênio que a impressão do termo lê.
 */
class ConvenioServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void convenioNovoGravaTabelaDePrecosEUsuario() throws Exception {
        // Price table 901 must exist before the insurer refers to it.
        BancoLocal.executar("insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch) values (1, 901, 'PARTICULAR', 1)");
        ConvenioService service = new ConvenioService();
        ConvenioBean bean = new ConvenioBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        bean.setFilial(filial);
        // The branch is set first because getProximoCodigo receives the whole bean.
        bean.setCodigo(new ConvenioDao().getProximoCodigo(bean));
        bean.setFantasia("UNIMED");
        bean.setRazaoSocial("UNIMED COOPERATIVA");
        TabelaPrecoExameVO tabela = new TabelaPrecoExameVO();
        tabela.setCodigo(901);
        bean.setTabelaPrecoExame(tabela);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("tentativa");
        bean.setUsuario(usuario);

        service.insert(bean, "1");

        // getVO takes the code as a string, hence toString on the generated code.
        ConvenioVO vo = (ConvenioVO) service.getVO("1", bean.getCodigo().toString());
        // voToBean rebuilds the bean the screen would open; the price table comes back as a nested
        // VO with code 901.
        ConvenioBean lido = (ConvenioBean) service.voToBean(vo, ConvenioBean.class);
        assertEquals("UNIMED", lido.getFantasia());
        assertEquals(901, lido.getTabelaPrecoExame().getCodigo());
    }

    @Test
    void alteracaoGravaImpressaoDoTermo() throws Exception {
        // Only branch, code and fantasy name are inserted; the update below sets the print-term
        // option on that existing row.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia) values (1, 97, 'SUS')");
        ConvenioBean bean = new ConvenioBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        bean.setFilial(filial);
        bean.setCodigo(97);
        bean.setImprimirTermoConsentimento(true);
        new ConvenioDao().update(bean, "1");

        Statement st = Conexao.getStatement();
        try {
            // "t" is the text the imprimeTermo column gives for true; the empty string is the
            // destination argument.
            assertEquals("t", new ImprimirTermoConsentimentoService().validarImpressaoPorConvenioEDestino("1", 97, "", st).getString("imprimeTermo"));
        } finally {
            // Closed in finally, so the statement is released even when the assertion fails.
            Conexao.fecharStatement(st);
        }
    }

    @Test
    void cotaComAgendamentoContaRequisicaoExcluidaAgendada() throws Exception {
        // Requisição excluída, mas com agendamento não cancelado: com a política de agendamento ela entra na cota
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo, con_codigo, req_excluida) values (1, 9001, 97, true)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9001, 'GLI', 1, false)",
            "insert into agendamento (fil_codigo, agd_codigo, req_codigo) values (1, 9001, 9001)");

        // The data is the same for both calls and only the fifth argument differs: true counts the
        // requisition through its appointment, giving 1, and false leaves it out, giving 0.
        assertEquals(1, new ConvenioService().quantidadeRequisicaoPorDataFaturamento(1, 97, "GLI", 1, true, null));
        assertEquals(0, new ConvenioService().quantidadeRequisicaoPorDataFaturamento(1, 97, "GLI", 1, false, null));
    }
}
