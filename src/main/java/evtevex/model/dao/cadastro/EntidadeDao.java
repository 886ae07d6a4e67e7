/*
 * Reads entidade rows through the inherited load and loadVO, filtered either by filial and code
 * (optionally by type) or by an arbitrary map of columns. Single-code lookups fill in
 * Variaveis.filialPadrao and delegate to the filial-plus-code versions. Single-object lookups
 * return a result only when exactly one row matches. The three-argument loadVO returns the whole
 * matching set.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {


    public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
        // Both filial and code pass through textoDBEscape; zero or several matching rows give
        // null.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial)
                + " and ent_codigo = " + StringUtil.textoDBEscape(codigo);
        Set entidades = this.load(EntidadeBean.class, where);
        if (entidades != null && entidades.size() != 0 && entidades.size() <= 1) {
            return (EntidadeBean) entidades.toArray()[0];
        } else {
            return null;
        }
    }

    public AbstractThreadBean getBean(String filial, String codigo, String tipo) throws ThreadDaoException {
        // Single quotes in tipo are doubled by hand because it sits inside a literal, so "a'b"
        // becomes 'a''b'; a null tipo becomes the text null in the SQL.
        String tipoEscapado = tipo == null ? null : tipo.replace("'", "''");
        // The database upper-cases the given type before comparing, so tipo "m" matches a stored
        // ent_tipo of "M".
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ent_codigo = "
                + StringUtil.textoDBEscape(codigo) + " and ent_tipo = upper('" + tipoEscapado + "') ";
        Set entidades = this.load(EntidadeBean.class, where);
        if (entidades != null && entidades.size() != 0 && entidades.size() <= 1) {
            return (EntidadeBean) entidades.toArray()[0];
        } else {
            return null;
        }
    }

    public AbstractThreadVO getVO(String filial, String codigo, String tipo) throws ThreadDaoException {
        String tipoEscapado = tipo == null ? null : tipo.replace("'", "''");
        // Uses the same filter as the three-argument getBean, read as an EntidadeVO.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and ent_codigo = "
                + StringUtil.textoDBEscape(codigo) + " and ent_tipo = upper('" + tipoEscapado + "') ";
        Set entidades = this.loadVO(EntidadeVO.class, where);
        if (entidades != null && entidades.size() != 0 && entidades.size() <= 1) {
            return (EntidadeVO) entidades.toArray()[0];
        } else {
            return null;
        }
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Uses Variaveis.filialPadrao as the filial, so the result depends on that shared setting.
        return this.getBean(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Mirrors getBean(filial, codigo), but through loadVO.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial)
                + " and ent_codigo = " + StringUtil.textoDBEscape(codigo);
        Set entidades = this.loadVO(EntidadeVO.class, where);
        if (entidades != null && entidades.size() != 0 && entidades.size() <= 1) {
            return (AbstractThreadVO) entidades.toArray()[0];
        } else {
            return null;
        }
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Falls back to the default filial, just as getBean(String) does.
        return this.getVO(Variaveis.filialPadrao, codigo);
    }



    public Set loadVO(Class cls, String filial, String tipo) throws ThreadDaoException {
        // Returns every matching row of the given class rather than a single object; the class is
        // passed straight to loadVO and not checked against EntidadeVO.
        StringBuilder where = new StringBuilder(" where fil_codigo = ").append(StringUtil.textoDBEscape(filial));

        where.append(" and ent_tipo = '").append(tipo == null ? null : tipo.replace("'", "''")).append("'");
        return super.loadVO(cls, where.toString());
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Keys are column names used as given; values are rendered by getValorParaBanco.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.load(EntidadeBean.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (EntidadeBean) aux.toArray()[0];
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
        // Exactly one row yields an EntidadeVO; no row or several rows yield null.
        Set aux = this.loadVO(EntidadeVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (EntidadeVO) aux.toArray()[0];
        } else {
            return null;
        }
    }
}
