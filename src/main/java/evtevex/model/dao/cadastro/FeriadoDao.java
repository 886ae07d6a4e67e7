/*
 * Loads a single FeriadoBean or FeriadoVO matching every column/value pair in a map, via the
 * inherited load and loadVO. Lookups by code or by filial and code return null, so holidays are
 * found only through a key map.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FeriadoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe de acesso a objetos de Feriado
 */
public class FeriadoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    public FeriadoDao() {
        super();

    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Each entry becomes column=value, with the value formatted by getValorParaBanco; a null
        // map throws NullPointerException.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.load(FeriadoBean.class, where);
        // A result is returned only for exactly one row; no match and several matches both give
        // null.
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (FeriadoBean) aux.toArray()[0];
        } else {
            return null;
        }
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        // Uses the same where clause as getBean(Map), loaded as FeriadoVO objects and narrowed to
        // a single match the same way.
        Set aux = this.loadVO(FeriadoVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (FeriadoVO) aux.toArray()[0];
        } else {
            return null;
        }
    }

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
