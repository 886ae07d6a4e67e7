/*
 * Saves an OrcamentoConvenioBean together with its exam beans. insert writes the parent through
 * the OrcamentoConvenioDao, then inserts each exam through OrcamentoConvenioExameService.
 * removeTodosConvenio deletes all entries of a budget by filial and budget code. Update and delete
 * do nothing, and the load and lookup methods return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.dao.recepcao.OrcamentoConvenioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class OrcamentoConvenioService extends AbstractThreadService {

    public OrcamentoConvenioService() {
        dao = new OrcamentoConvenioDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A null bean is ignored. A non-null bean of another type still reaches the DAO insert,
        // and the OrcamentoConvenioBean cast afterwards then throws ClassCastException.
        if (bean == null) {
            return;
        }

        // The parent row is written first. Each exam's orcamento is read from the bean only after
        // this call and copied onto every exam, so the child rows carry the parent's code.
        dao.insert(bean, filialPadrao);

        ArrayList<OrcamentoConvenioExameBean> exames = new ArrayList<OrcamentoConvenioExameBean>();

        exames = ((OrcamentoConvenioBean) bean).getExames();

        // getExames must not return null, and an empty list writes only the parent. Each exam uses
        // a new OrcamentoConvenioExameService with the same codigo, filialPadrao and filiais. A
        // failure stops the loop, leaving earlier exams already inserted.
        for (OrcamentoConvenioExameBean exame : exames) {
            exame.setOrcamento(((OrcamentoConvenioBean) bean).getOrcamento());
            new OrcamentoConvenioExameService().insert(exame, codigo, filialPadrao, filiais);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Forwards to the DAO's removeTodosConvenios with the filial and the budget code.
     */
    public void removeTodosConvenio(String filial, String codigoOrcamento) throws Exception {
        ((OrcamentoConvenioDao) dao).removeTodosConvenios(filial, codigoOrcamento);
    }
}
