/*
 * Manages the shelves (prateleiras) of a geladeira. Each write method first requires a
 * GeladeiraPrateleiraBean, then passes the bean and filial to the GeladeiraPrateleiraDao set up in
 * the constructor. The read methods pass GeladeiraPrateleiraBean.class to the same dao. A delete
 * goes through only when the dao agrees, based on the filial, the geladeira code and the shelf
 * code. GeladeiraService calls this class for each shelf when it saves or removes a geladeira.
 */
package evtevex.service.cadastro.triagem;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.dao.cadastro.triagem.GeladeiraPrateleiraDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Prateleiras das geladeiras usadas para armazenamento dos tubos recebidos durante a triagem
 */
public class GeladeiraPrateleiraService extends AbstractThreadService {

    public GeladeiraPrateleiraService() {
        // This sets the inherited dao field. delete casts it back to GeladeiraPrateleiraDao, so it
        // must stay that type.
        dao = new GeladeiraPrateleiraDao();
    }

    @Override
    public void delete(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraPrateleiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        final var gelPrat = (GeladeiraPrateleiraBean)bean;
        final var dao = (GeladeiraPrateleiraDao) this.dao;

        // The geladeira code is read from the shelf's own geladeira reference, so both that
        // reference and its code must be set before delete is called.
        if (dao.podeRemoverPrateleira(filial, gelPrat.getGeladeira().getCodigo().toString(), gelPrat.getCodigo())) {
            this.dao.delete(bean, filial);
        } else {
            // When the dao refuses, nothing is deleted and the caller gets this message as the
            // exception text.
            throw new Exception("Não é possível remover a prateleira.\nHá estantes/pacotes com tubos na mesma.");
        }
    }
    
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    @Override
    public void insert(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraPrateleiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        try {
            dao.insert(bean, filial);
        } catch (final ThreadDaoException e) {
            // A DAO failure is rethrown as a plain Exception that carries only its message and not
            // the original cause. Callers therefore see the same exception type as for the type
            // check above.
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public Set load() throws Exception {
        // load() and loadVO() both delegate with a null where clause, so only the one-argument
        // overloads talk to the dao.
        return load(null);
    }

    @Override
    public Set load(final String where) throws Exception {
        return dao.load(GeladeiraPrateleiraBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(final String where) throws Exception {
        return dao.loadVO(GeladeiraPrateleiraBean.class, where);
    }
    
    @Override
    public AbstractThreadVO pesquisaVO(final Object owner, final AbstractThreadVO bean, final String titulo, final boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // The search is limited to the default filial held in Variaveis, not to any filial the
        // caller passes elsewhere.
        tela.setFiltro( "fil_codigo = " + Variaveis.filialPadrao );
        tela.setService(this);
        tela.setVisible(true);

        // The result is whatever record the form holds as selected once setVisible returns.
        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraPrateleiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        dao.update(bean, filial);
    }

}
