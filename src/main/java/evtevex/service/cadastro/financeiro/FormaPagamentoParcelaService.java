/*
 * Stores and finds the instalment rows of a payment method through a FormaPagamentoParcelaDao.
 * insert, update and delete reject any bean that is not a FormaPagamentoParcelaBean and then pass
 * the bean and filial to the DAO. In each of them the codigo and filiais arguments are ignored.
 * FormaPagamentoService calls these methods for every instalment it writes or removes. The search
 * window lists code and description for the default branch.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.dao.cadastro.financeiro.FormaPagamentoParcelaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FormaPagamentoParcelaService extends AbstractThreadService {

    public FormaPagamentoParcelaService() {
        dao = new FormaPagamentoParcelaDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // Type check comes first so the DAO never receives a foreign bean; the same guard appears
        // in insert and update.
        if (!(bean instanceof FormaPagamentoParcelaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Key lookup by code alone, with no branch argument.
        return dao.getBean(codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof FormaPagamentoParcelaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // Unlike the header services, no code is set on the bean here; whatever key the bean
        // already holds is written.
        dao.insert(bean, filial);
    }

    @Override
    public Set load() throws Exception {
        // Null where clause, meaning the DAO receives no extra filter text from this service.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(FormaPagamentoParcelaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(FormaPagamentoParcelaBean.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        // Columns are bound by property name: code and description.
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // Limits the listing to rows whose fil_codigo equals Variaveis.filialPadrao.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof FormaPagamentoParcelaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        dao.update(bean, filial);
    }
}
