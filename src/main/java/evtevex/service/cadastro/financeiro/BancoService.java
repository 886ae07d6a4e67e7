/*
 * Connects BancoBean maintenance to a BancoDao built in the constructor. The overridden write
 * methods forward the bean and filialPadrao to that DAO. The two where-clause queries return sets,
 * one from the static AbstractThreadDao.load by BancoBean.class and one from the DAO's loadVO by
 * BancoVO.class.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.BancoBean;
import evtevex.model.dao.cadastro.financeiro.BancoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class BancoService extends AbstractThreadService {

    public BancoService() {
        // Every dao call in this class reaches this BancoDao instance, so the field must be set
        // before any write or loadVO.
        dao = new BancoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Only a BancoBean reaches the DAO; other beans fall through with no write and no error.
        if (bean instanceof BancoBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof BancoBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof BancoBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(BancoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // Unlike load, this path uses the instance DAO and asks for BancoVO objects.
        return dao.loadVO(BancoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(java.lang.Object owner, AbstractThreadVO vo, java.lang.String nomeAmigavel, boolean separarDados) {
        return null;
    }

    public AbstractThreadBean get(java.lang.String wheres) throws java.lang.Exception {
        return null;
    }

    public AbstractThreadBean getVO(java.lang.String wheres) throws java.lang.Exception {
        return null;
    }

    public java.util.Set load() throws java.lang.Exception {
        return null;
    }

    public java.util.Set loadVO() throws java.lang.Exception {
        return null;
    }

}
