/*
 * Loads situation records either by an arbitrary map of column-to-value keys or by a code in the
 * default branch. Every lookup returns a result only when exactly one row matches, and null
 * otherwise. The two-argument getVO always returns null, so branch-specific lookups go through the
 * map form.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.SituacaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SituacaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{
    
    /**
     * Turns each map entry into a column=value condition, with the value formatted by the
     * inherited getValorParaBanco. The conditions are joined with " and " in the map's key
     * iteration order. Keys are inserted as column names exactly as given.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave:chaves.keySet()){
	    wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));
	}
	Set aux = load(SituacaoBean.class, " where "+StringUtil.implode(wheres, " and "));
	if (aux != null && aux.size() != 0 && aux.size() <= 1) {
	    return (SituacaoBean) aux.toArray()[0];
	} else {
	    return null;
	}	
    }
    
    /**
     * Same condition building as getBean(Map), but loads a SituacaoVO through loadVO.
     */
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave:chaves.keySet()){
	    wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));
	}
	Set aux = loadVO(SituacaoVO.class, " where "+StringUtil.implode(wheres, " and "));
	if (aux != null && aux.size() != 0 && aux.size() <= 1) {
	    return (SituacaoVO) aux.toArray()[0];
	} else {
	    return null;
	}	
    }    

    /**
     * Restricts the lookup to Variaveis.filialPadrao. The code goes through numero, so non-numeric
     * text throws NumberFormatException.
     */
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	Set situacao = load(SituacaoBean.class, " where fil_codigo = "+Variaveis.filialPadrao+" and sit_codigo = "+numero(codigo));
	if (situacao != null && situacao.size() != 0 && situacao.size() <= 1) {
	    return (SituacaoBean) situacao.toArray()[0];
	} else {
	    return null;
	}
    }

    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	Set situacao = loadVO(SituacaoVO.class, " where fil_codigo = "+Variaveis.filialPadrao+" and sit_codigo = "+numero(codigo));
	if (situacao != null && situacao.size() != 0 && situacao.size() <= 1) {
	    return (AbstractThreadVO) situacao.toArray()[0];
	} else {
	    return null;
	}
    }

    /**
     * Always returns null, whatever the arguments are.
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	return null;
    }

    /**
     * Null becomes the SQL text null, and other values are trimmed and reparsed as a long, so " 12
     * " becomes "12".
     */
    private static String numero(String valor) {
	if (valor == null) {
	    return "null";
	}
	return String.valueOf(Long.parseLong(valor.trim()));
    }
}
