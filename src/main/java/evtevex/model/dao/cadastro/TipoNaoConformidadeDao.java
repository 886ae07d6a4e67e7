/*
 * Reads non-conformity type records either by branch and code, with both values escaped into the
 * where clause, or by a map of column keys. A lookup by code alone reuses the branch-and-code path
 * with Variaveis.filialPadrao as the branch. Every lookup returns null unless exactly one row
 * matches, and the bean lookup by a single code returns null for any input.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.TipoNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TipoNaoConformidadeDao extends AbstractThreadDao {

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Filters on both fil_codigo and tcf_codigo; each value passes through
        // StringUtil.textoDBEscape before it is concatenated into the clause.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial)
                + " and tcf_codigo = "
                + StringUtil.textoDBEscape(codigo);

        Set origens = loadVO(TipoNaoConformidadeVO.class, where);

        // A missing row and a repeated branch/code pair both return null.
        if (null == origens || 0 == origens.size() || origens.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) origens.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Delegates with the default branch from Variaveis.filialPadrao, so the result depends on
        // that shared value at call time.
        return getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Builds one condition per map entry, using the key verbatim as the column and formatting the
     * value with getValorParaBanco, joins them with " and ", then returns the sole matching bean
     * or null.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = load(TipoNaoConformidadeBean.class, where);

        if (null == aux || 0 == aux.size() || aux.size() > 1) {
            return null;
        }

        return (TipoNaoConformidadeBean) aux.toArray()[0];
    }
    /**
     * Same clause construction as getBean(Map), loading VOs instead; zero or several matches
     * return null.
     */
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = loadVO(TipoNaoConformidadeVO.class, where);

        if (null == aux || 0 == aux.size() || aux.size() > 1) {
            return null;
        }

        return (TipoNaoConformidadeVO) aux.toArray()[0];
    }

}
