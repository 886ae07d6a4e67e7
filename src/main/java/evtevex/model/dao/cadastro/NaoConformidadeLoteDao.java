/*
 * Looks up the rows that tie a non-conformity to material lots, either by a map of column filters
 * or by code. The single-result lookups require exactly one match, while getVOs returns every
 * matching row.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.NaoConformidadeLoteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NaoConformidadeLoteDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Each map entry becomes a key=value clause, with the value formatted by
        // getValorParaBanco, and the clauses are joined with and. No row or several rows give
        // null.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(NaoConformidadeLoteBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (NaoConformidadeLoteBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(NaoConformidadeLoteVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (NaoConformidadeLoteVO) aux.toArray()[0];
    }

    /**
     * This returns null for any code, so beans are reached only through the map overload.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // The filter combines the default branch from Variaveis with the escaped code, and exactly
        // one match is required.
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and nac_codigo = " + StringUtil.textoDBEscape(codigo);
        Set naoConformidadeLote = loadVO(NaoConformidadeLoteVO.class, where);

        if (naoConformidadeLote == null || naoConformidadeLote.size() == 0 || naoConformidadeLote.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) naoConformidadeLote.toArray()[0];
    }

    /**
     * This returns every matching row as a new list in the set's iteration order. When nothing
     * matches it returns null, not an empty list, so callers must check for null before calling
     * addAll.
     */
    public Collection<? extends NaoConformidadeLoteVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException{
        List<String> wheres = new ArrayList<String>();
        for(String chave : chaves.keySet()){
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(NaoConformidadeLoteVO.class, " where " + StringUtil.implode(wheres, " and "));
        if(aux == null || aux.size() == 0){
            return null;
        }
        return new ArrayList<>(aux);
    }

    /**
     * This returns null for any branch and code.
     */
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

}
