/*
 * Loads RequisicaoLabExternoBean and RequisicaoLabExternoVO records through the inherited load and
 * loadVO, using a where clause built from a map of column names to values. Each map entry becomes
 * column=value, with the value formatted by getValorParaBanco, and the entries are joined with
 * and. A lookup yields an object only when exactly one record matches; no match or several matches
 * give null. The lookups by a single string, or by filial plus code, run no query and always
 * return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoLabExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoLabExternoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoLabExternoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        // Map keys go into the SQL text unchanged, so they must be column names. The clauses
        // follow the map's iteration order; for example, keys fil_codigo and req_codigo give where
        // fil_codigo=… and req_codigo=….
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoLabExternoBean.class, where);

        // Several matches count as a miss too, so the keys passed in have to identify a single
        // row.
        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoLabExternoBean)aux.toArray()[0];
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

        Set aux = this.loadVO(RequisicaoLabExternoVO.class, where);

        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoLabExternoVO)aux.toArray()[0];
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
