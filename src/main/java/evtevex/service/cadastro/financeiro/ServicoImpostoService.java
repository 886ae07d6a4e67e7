/*
 * Delegates insert, update and delete of ServicoImpostoBean records to ServicoImpostoDao after a
 * type check, always scoped to filialPadrao. Listing goes through the DAO's loadVO, and
 * getImpostosServico fetches the entries for a set of key columns. The single-key get, getVO, the
 * no-argument loads and pesquisaVO all return null.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ServicoImpostoBean;
import evtevex.model.dao.cadastro.financeiro.ServicoImpostoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.ServicoImpostoVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ServicoImpostoService extends AbstractThreadService {

    public ServicoImpostoService() {
        // The load methods and getImpostosServico cast this dao back to ServicoImpostoDao, so it
        // must stay that type.
        dao = new ServicoImpostoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoImpostoBean)) {
            throw new Exception("Tipo inválido");
        }
        // The filiais argument is ignored; only filialPadrao is passed to the DAO.
        dao.insert(bean, filialPadrao);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoImpostoBean)) {
            throw new Exception("Tipo inválido");
        }
        dao.update(bean, filialPadrao);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ServicoImpostoBean)) {
            throw new Exception("Tipo inválido");
        }
        dao.delete(bean, filialPadrao);
    }

    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Both load(where) and loadVO(where) call the DAO's loadVO and differ only in the class
        // they pass: the bean class here, the VO class below.
        return ((ServicoImpostoDao) dao).loadVO(ServicoImpostoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return ((ServicoImpostoDao) dao).loadVO(ServicoImpostoVO.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * The map keys are column names. ServicoService passes fil_codigo and svc_codigo to get one
     * service's tax entries.
     */
    public ArrayList<ServicoImpostoBean> getImpostosServico(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ServicoImpostoDao) this.dao).getImpostosServico(chaves);
    }

}
