/*
 * Finds non-conformity origin records, either by branch and code or by a map of column filters,
 * and returns a bean or VO only when exactly one row matches.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.OrigemNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class extends AbstractThreadDao without the multiple-key interface, yet it offers the same
 * map-based overloads as public methods.
 */
public class OrigemNaoConformidadeDao extends AbstractThreadDao {

    /**
     * This returns null for any code, so beans are reached only through the map overload.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Both values are escaped with textoDBEscape before they enter the SQL text. No row or
        // several rows give null.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and onc_codigo = " + StringUtil.textoDBEscape(codigo);
        Set origens = loadVO(OrigemNaoConformidadeVO.class, where);
        if (origens == null || origens.size() == 0 || origens.size() > 1) {
            return null;
        }
        return (AbstractThreadVO) origens.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // This fills in the default branch from Variaveis, so it only finds origins of that
        // branch.
        return this.getVO(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
        // Each entry becomes a key=value clause, with the value formatted by getValorParaBanco and
        // the key used as given. The clauses are joined with and.
        List<String> wheres = new ArrayList<String>();
        for(String chave : chaves.keySet()){
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(OrigemNaoConformidadeBean.class, " where " + StringUtil.implode(wheres, " and "));
        if(aux == null || aux.size() == 0 || aux.size() > 1){
            return null;
        }
        return (OrigemNaoConformidadeBean) aux.toArray()[0];
    }

    public   AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException{
        List<String> wheres = new ArrayList<String>();
        for(String chave : chaves.keySet()){
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(OrigemNaoConformidadeVO.class, " where " + StringUtil.implode(wheres, " and "));
        if(aux == null || aux.size() == 0 || aux.size() > 1){
            return null;
        }
        return (OrigemNaoConformidadeVO) aux.toArray()[0];
    }

}
