/*
 * Loads RequisicaoMedicamentoBean and RequisicaoMedicamentoVO records through the inherited load
 * and loadVO, filtering by a map of column names to values. Each entry becomes column=value, with
 * the value formatted by getValorParaBanco, and the entries are joined with and. A result is
 * returned only when exactly one record matches; an empty or multiple result gives null. The
 * overloads taking a single code, or a filial and a code, run no query and always return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoMedicamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoMedicamentoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoMedicamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        // Keys are placed into the SQL as written, and entries with null values are included as
        // well. The order of the clauses follows the map's iteration; for example, fil_codigo and
        // req_codigo give where fil_codigo=… and req_codigo=….
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoMedicamentoBean.class, where);

        // Null here covers both "not found" and "more than one medication row", so the keys must
        // be enough to single out one record.
        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoMedicamentoBean)aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.loadVO(RequisicaoMedicamentoVO.class, where);

        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoMedicamentoVO)aux.toArray()[0];
        }
    }

    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
