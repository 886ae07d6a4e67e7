/*
 * Looks up a single AcaoNaoConformidade record by code within Variaveis.filialPadrao, or by a map
 * of column names to values. Each lookup builds a where clause and hands it to the inherited load
 * together with the bean or VO class. A result comes back only when exactly one row matches; no
 * match and several matches both yield null.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.AcaoNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AcaoNaoConformidadeDao extends AbstractThreadDao {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // The filial comes from Variaveis.filialPadrao, not from the caller, so this method only
        // finds records of that default filial.
        String where = "where fil_codigo = "+Variaveis.filialPadrao+" and anc_codigo = " + getValorParaBanco(codigo);    
        Set acaoNaoConformidade = load(AcaoNaoConformidadeBean.class, where);
        // Null is returned both when nothing matches and when several rows match, so a caller
        // cannot tell the two cases apart.
        if (acaoNaoConformidade == null 
            || acaoNaoConformidade.size() == 0 
            || acaoNaoConformidade.size() > 1 ) {
            return null;
        }
        return (AcaoNaoConformidadeBean) acaoNaoConformidade.toArray()[0];
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        String where = "where fil_codigo = "+Variaveis.filialPadrao+" and anc_codigo = " + getValorParaBanco(codigo);
        Set acaoNaoConformidade = load(AcaoNaoConformidadeVO.class, where);
        if (acaoNaoConformidade == null 
            || acaoNaoConformidade.size() == 0 
            || acaoNaoConformidade.size() > 1 ) {
            return null;
        }
        return (AcaoNaoConformidadeVO) acaoNaoConformidade.toArray()[0];
    }
    
    public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
        ArrayList<String> wheres = new ArrayList<String>();
        // Each map entry becomes column=value, with the value formatted by getValorParaBanco, and
        // the entries are joined with and. The map needs at least one key, because the clause
        // always starts with where.
        for (String chave: chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        Set acaoNaoConformidade = load(AcaoNaoConformidadeBean.class, " where "+StringUtil.implode(wheres, " and "));
        if (acaoNaoConformidade == null 
            || acaoNaoConformidade.size() == 0 
            || acaoNaoConformidade.size() > 1 ) {
            return null;
        }
        return (AcaoNaoConformidadeBean) acaoNaoConformidade.toArray()[0];
        
    }
    public AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException { 
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave: chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        // Here the VO class is passed to load, as in getVO(String), and not to loadVO.
        Set acaoNaoConformidade = load(AcaoNaoConformidadeVO.class, " where "+StringUtil.implode(wheres, " and "));
        if (acaoNaoConformidade == null 
            || acaoNaoConformidade.size() == 0 
            || acaoNaoConformidade.size() > 1 ) {
            return null;
        }
        return (AcaoNaoConformidadeVO) acaoNaoConformidade.toArray()[0];
        
    }
        /**
         * Builds a two-key map so the lookup uses the caller's filial instead of filialPadrao.
         * HashMap order may put anc_codigo first, which does not change the ANDed result.
         */
        public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        Map<String,Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", filial);
        chaves.put("anc_codigo", codigo);
        
        return getVO(chaves);
    }
}
