/*
 * Accesses ExameMaterialColetaTaxaBean and ExameMaterialColetaTaxaVO records through the inherited
 * loaders, either by a map of column/value pairs or by a raw where clause. Inserts, updates and
 * deletes are passed straight to the parent along with the filial. Lookups by code or by filial
 * and code return null. It offers the same map-keyed methods as the other DAOs without declaring
 * ThreadBeanDaoMultiplasChaves.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ExameMaterialColetaTaxaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameMaterialColetaTaxaDao extends AbstractThreadDao {

    public ExameMaterialColetaTaxaDao() {
        super();
    }

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) {
        return null;
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Builds ' where k1=<v1> and k2=<v2>' from the map, with values formatted by
        // getValorParaBanco; exactly one matching row is returned, otherwise null.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.load(ExameMaterialColetaTaxaBean.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (ExameMaterialColetaTaxaBean) aux.toArray()[0];
        } else {
            return null;
        }
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        // Uses the same filter as getBean(Map), read through loadVO into an
        // ExameMaterialColetaTaxaVO.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.loadVO(ExameMaterialColetaTaxaVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (ExameMaterialColetaTaxaVO) aux.toArray()[0];
        } else {
            return null;
        }
    }

    /**
     * The caller supplies the whole clause, starting with where as the map methods build it; all
     * matching beans are returned, not just one.
     */
    public Set load(String where) throws Exception {
        return this.load(ExameMaterialColetaTaxaBean.class, where);
    }

    /**
     * VO counterpart of load(String), returning all matching VOs.
     */
    public Set loadVO(String where) throws Exception {
        return this.loadVO(ExameMaterialColetaTaxaVO.class, where);
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigoColeta) throws ThreadDaoException {
        return null;
    }

    @Override
    public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
        // Only delegates to the parent; the filial argument is passed unchanged, as in insert and
        // update below.
        super.delete(bean, filial);
    }

    @Override
    public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
        super.insert(bean, filial);
    }

    @Override
    public void update(AbstractThreadBean bean, String filial) throws IllegalArgumentException, ThreadDaoException, IllegalAccessException {
        super.update(bean, filial);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
