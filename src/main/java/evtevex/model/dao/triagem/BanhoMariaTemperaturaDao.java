/*
 * Loads BanhoMariaTemperatura beans and VOs through the inherited load, filtering by a map of
 * column names to values. The map turns into an "and"-joined condition. Single lookups accept
 * exactly one match, and the list lookups return every match. Lookups by a single code, and by
 * branch and code, are not supported and return null.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.BanhoMariaTemperaturaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.BanhoMariaTemperaturaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Banho-maria 
 * TODO 
 * Não tratar mais o novo registro como temperatura. 
 * Alterar a classe para uma de manutenção do lote. Renomear classe e criar a tabela
 * As outras classes que utilizam esta farão a devida alteração
 * Incluir as filiais na tabela e nas outras tabelas
 */
public class BanhoMariaTemperaturaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    /**
     * Kept only to satisfy the parent contract; a lookup by a single code always yields null.
     */
    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {    	
        return null;
    }
    
    /**
     * Same as the bean variant: no lookup by single code, always null.
     */
    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Each entry becomes "column = value" using the value's string form as is, e.g.
        // {fil_codigo=1, bmt_lote=7} gives "fil_codigo = 1 and bmt_lote = 7"; text values must
        // arrive already quoted, and order follows the map's iteration.
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + " = " + chaves.get(chave));
        Set banhoMariaTemperatura = load(BanhoMariaTemperaturaBean.class, StringUtil.implode(wheres, " and "));
        // Null both when nothing matches and when the keys match more than one row, so the keys
        // must identify a single record.
        if (banhoMariaTemperatura == null || banhoMariaTemperatura.size() == 0 ||
                banhoMariaTemperatura.size() > 1)
            return null;
        else
            return (BanhoMariaTemperaturaBean) banhoMariaTemperatura.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + " = " + chaves.get(chave));
        // Same condition as getBean, loaded as the VO class through load rather than loadVO.
        Set banhoMariaTemperatura = load(BanhoMariaTemperaturaVO.class, StringUtil.implode(wheres, " and "));
        if (banhoMariaTemperatura == null || banhoMariaTemperatura.size() == 0 ||
                banhoMariaTemperatura.size() > 1)
            return null;
        else
            return (BanhoMariaTemperaturaVO) banhoMariaTemperatura.toArray()[0];
    }

    /**
     * Branch-and-code lookup is not supported here and always returns null.
     */
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
    
    public ArrayList<BanhoMariaTemperaturaBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
    	ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + " = " + chaves.get(chave));
        Set banhoMariaTemperatura = load(BanhoMariaTemperaturaBean.class, StringUtil.implode(wheres, " and "));
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null before iterating.
        if (banhoMariaTemperatura == null || banhoMariaTemperatura.size() == 0 )
            return null;
        else
           return (ArrayList<BanhoMariaTemperaturaBean>)new ArrayList(banhoMariaTemperatura);
    }
    
    public ArrayList<BanhoMariaTemperaturaVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + " = " + chaves.get(chave));
        Set banhoMariaTemperatura = load(BanhoMariaTemperaturaVO.class, StringUtil.implode(wheres, " and "));
        // Same null-for-no-match rule as getBeans, for VOs.
        if (banhoMariaTemperatura == null || banhoMariaTemperatura.size() == 0 )
            return null;
        else
           return (ArrayList<BanhoMariaTemperaturaVO>)new ArrayList(banhoMariaTemperatura);
    }
}
