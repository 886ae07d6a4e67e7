/*
 * Loads RequisicaoRequisicaoBean and RequisicaoRequisicaoVO records through the inherited load and
 * loadVO, with a where clause built from a map of column names to values. Each pair becomes
 * column=value, with the value formatted by getValorParaBanco, and the pairs are joined with and.
 * Only a single matching record is returned; zero or several matches give null. The lookups by one
 * string, or by filial and code, are not backed by a query and always return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoRequisicaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        // Each key is written into the SQL unchanged as a column name, and every entry is kept
        // even when its value is null. The clause order is the map's iteration order; for example,
        // two keys a and b give where a=… and b=….
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoRequisicaoBean.class, where);

        // A multiple match is treated like no match, so callers must supply keys that pin down
        // exactly one linked request.
        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoRequisicaoBean)aux.toArray()[0];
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

        Set aux = this.loadVO(RequisicaoRequisicaoVO.class, where);

        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoRequisicaoVO)aux.toArray()[0];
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
