package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.MedicamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Respons&aacute;vel por acessar dados na tabela medicamento
 */
public class MedicamentoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Each map entry becomes one column=value condition, joined with and. A bean is returned only
     * for a single matching row.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // The key is written into the SQL unchanged as the column name. Only the value goes
            // through getValorParaBanco.
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = load(MedicamentoBean.class, where);
        // An empty result and a result with duplicates both return null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (MedicamentoBean) aux.toArray()[0];
        }
    }
    
    /**
     * Same filter as getBean(Map), loaded as MedicamentoVO, with the same single-row rule.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = loadVO(MedicamentoVO.class, where);
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (MedicamentoVO) aux.toArray()[0];
        }
    }

    /** 
     * Esse metodo nao é mais utilizado.
     * Use o metodo {@link MedicamentoDao#getBean(java.util.Map)}
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Esse metodo nao é mais utilizado. Use o metodo {@link MedicamentoDao#getBean(java.util.Map) }
        return null;
    }

    /** 
     * Esse metodo nao é mais utilizado.
     * Use o metodo {@link MedicamentoDao#getVO(java.util.Map)}
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Esse metodo nao é mais utilizado. Use o metodo {@link MedicamentoDao#getVO(java.util.Map) }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

}
