/*
 * Reads one history record of the exam registry through the load and loadVO methods inherited from
 * AbstractThreadDao, building each SQL where clause as text. Records can be looked up by a map of
 * column names to values, by code within the default filial, or by an explicit filial and code.
 * existeMnemonicoRepetido reuses the map lookup to find a mnemonic already used by another record
 * of the same filial. Each query-based lookup returns null unless exactly one row matches.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoricoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        // Each key is used verbatim as a column name, and its value is formatted by
        // getValorParaBanco. The pairs are joined with " and ", so a map holding fil_codigo and
        // his_mnemonico yields two conditions, in HashMap order.
        for (String chave: chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(HistoricoBean.class, " where " + StringUtil.implode(wheres, " and "));
        // Zero rows and several rows both give null, so a caller cannot tell a missing record from
        // an ambiguous key; two matches, for example, return null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (HistoricoBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave: chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(HistoricoVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (HistoricoVO) aux.toArray()[0];
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Always returns null; no query is run for a bare code here.
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

        // The default filial from Variaveis is concatenated without quotes, while the code is
        // quoted after escaparAspas. A code O'X is sent as 'O''X', and a null code becomes the
        // text null between the quotes.
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and his_codigo = '" + escaparAspas(codigo) + "'";
        Set historicos = loadVO(HistoricoVO.class, where);
        if (historicos == null || historicos.size() == 0 || historicos.size() > 1) {
            return null;
        }
        return (AbstractThreadVO) historicos.toArray()[0];
    }

    // Verdadeiro se outro histórico da filial já usa o mesmo mnemônico
    public boolean existeMnemonicoRepetido(FilialVO filial, String codigoHistorico, String mnemonico) throws ThreadDaoException {
        Map<String, Object> hash = new HashMap<>();
        hash.put("fil_codigo", filial.getCodigo());
        // textoDB from StringUtil prepares the mnemonic before getBean passes it through
        // getValorParaBanco.
        hash.put("his_mnemonico", StringUtil.textoDB(mnemonico));
        HistoricoBean h = (HistoricoBean) getBean(hash);
        // A match whose code equals codigoHistorico, ignoring case, is the record being edited and
        // is not counted; with codigoHistorico "abc" and a stored code "ABC" the result is false.
        // When two or more rows share the mnemonic, getBean gives null and the result is also
        // false.
        return h != null && !h.getCodigo().toString().equalsIgnoreCase(codigoHistorico);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Unlike the single-argument overload, this one quotes and escapes the filial the same way
        // as the code.
        String where = " where fil_codigo = '" + escaparAspas(filial) + "' and his_codigo = '" + escaparAspas(codigo) + "'";
        Set historicos = loadVO(HistoricoVO.class, where);
        if (historicos == null || historicos.size() == 0 || historicos.size() > 1) {
            return null;
        }
        return (AbstractThreadVO) historicos.toArray()[0];
    }

    // Duplica aspas simples para uso dentro de literal SQL
    private static String escaparAspas(String valor) {
        // Null is passed back as is instead of raising an exception.
        return valor == null ? null : valor.replace("'", "''");
    }
}
