/*
 * Loads RequisicaoUsuarioBean and RequisicaoUsuarioVO records through the inherited load and
 * loadVO, filtering with a map whose keys are column names. Each entry becomes column=value, with
 * the value formatted by getValorParaBanco, and all entries are joined with and. An object is
 * returned only when exactly one record matches; none or several give null. The string-keyed
 * lookups run no query and always return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoUsuarioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoUsuarioVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoUsuarioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        // Keys go into the SQL text as they are, and entries with null values are not filtered
        // out. For example, keys req_codigo and usr_codigo give where req_codigo=… and
        // usr_codigo=….
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoUsuarioBean.class, where);

        // Zero and several matches both give null, so the keys have to identify one user link.
        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoUsuarioBean)aux.toArray()[0];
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

        Set aux = this.loadVO(RequisicaoUsuarioVO.class, where);

        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoUsuarioVO)aux.toArray()[0];
        }
    }

    /**
     * This lookup and the single-code getVO below carry no deprecation mark here, but like the
     * filial-plus-code lookup they run no query and return null.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }
    
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
