/*
 * Looks up a single invoice-exam-requisition record by a composite key given as a map from column
 * name to value, either as a bean through load or as a VO through loadVO. Each map entry becomes a
 * "column=value" condition, with the value rendered by getValorParaBanco, and the conditions are
 * joined with " and ". Only a unique match is returned; zero or several matches give null. The
 * single-code lookups and getVO(filial, codigo) always return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.FaturaExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.FaturaExameRequisicaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaturaExameRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @SuppressWarnings("unchecked")
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // Map keys are written as column names exactly as given; only the values go through
            // getValorParaBanco.
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        
        // For keys fil_codigo and fat_codigo this yields " where fil_codigo=X and fat_codigo=Y",
        // with X and Y as getValorParaBanco renders the values.
        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = load(FaturaExameRequisicaoBean.class, where);
        // Null, empty and multi-row results all return null, so a partial key that matches several
        // rows finds nothing.
        if (aux == null || (aux != null && aux.size() == 0)) {
            return null;
        } else if (aux.size() > 1) {
            return null;
        } else {
            return (FaturaExameRequisicaoBean) aux.toArray()[0];
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        
        String where = " where " + StringUtil.implode(wheres, " and ");

        // Built the same way as the bean lookup, but loaded as FaturaExameRequisicaoVO.
        Set aux = loadVO(FaturaExameRequisicaoVO.class, where);
        if (aux == null || (aux != null && aux.size() == 0)) {
            return null;
        } else if (aux.size() > 1) {
            return null;
        } else {
            return (FaturaExameRequisicaoVO) aux.toArray()[0];
        }
    };

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    };
}
