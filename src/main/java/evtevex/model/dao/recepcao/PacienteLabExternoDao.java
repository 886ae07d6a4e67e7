/*
 * Looks up one paciente lab externo row from a map of column/value pairs, returning a
 * PacienteLabExternoBean from getBean or a PacienteLabExternoVO from getVO. Each map entry becomes
 * a column=value term, with values formatted by getValorParaBanco, joined with and into one where
 * clause. A result comes back only when exactly one row matches; the code-based lookups return
 * null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.PacienteLabExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.PacienteLabExternoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PacienteLabExternoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        String where;
        //gerar o where
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // A two-entry map yields two terms joined by and, in the map's key iteration order.
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = load(PacienteLabExternoBean.class, where);
        // size() != 0 and size() <= 1 together require a single row; otherwise null.
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (PacienteLabExternoBean) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        String where;
        //gerar o where
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        where = " where " + StringUtil.implode(wheres, " and ");
        // Reads through loadVO with the same where clause.
        Set aux = loadVO(PacienteLabExternoVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (PacienteLabExternoVO) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Returns null for any code.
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
