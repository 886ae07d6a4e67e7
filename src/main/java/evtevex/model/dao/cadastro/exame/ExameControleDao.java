/*
 * Selects one ExameControle row using a map of column names to values, returning it as an
 * ExameControleBean through load or as an ExameControleVO through loadVO. Both map lookups join
 * one equality test per entry with " and " under " where " and accept the loaded set only when it
 * contains exactly one element. The nuseqrec and nuser/nuseqrec overloads return null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameControleBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameControleVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameControleDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // For {nuseqrec=N} the clause becomes " where nuseqrec=<N>", the value shaped by
        // getValorParaBanco; more entries add further " and " terms.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(ExameControleBean.class, where);
        // Null is returned for no match and for more than one match, so callers must handle null
        // in both cases.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            // Only one element can exist here, so toArray()[0] is that element.
            return (ExameControleBean) aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        // Passes the where clause straight to loadVO, which gives the same text getBean builds in
        // its local variable.
        Set aux = this.loadVO(ExameControleVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameControleVO) aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadBean getBean(String nuseqrec) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String nuseqrec) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String nuser, String nuseqrec) throws ThreadDaoException {
        return null;
    }

}
