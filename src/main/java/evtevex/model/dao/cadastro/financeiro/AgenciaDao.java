/*
 * Looks up a single AgenciaVO by agency code, either in the filial from Variaveis.filialPadrao or
 * in a filial the caller names. Both lookups build a where clause and hand it to the inherited
 * loadVO.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class AgenciaDao extends AbstractThreadDao {
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codAgencia) throws ThreadDaoException {
        // The agency code is passed through StringUtil.textoDB and wrapped in quotes because
        // age_codigo is compared as text. The filial value is concatenated unquoted.
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and age_codigo = '" + StringUtil.textoDB(codAgencia) + "'";
        Set aux = loadVO(AgenciaVO.class, where);

        // Only an exact single match counts: no rows and two or more rows both give null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codFilial, String codAgencia) throws ThreadDaoException {
        // Same lookup as the one-argument form, but fil_codigo comes from the caller instead of
        // Variaveis.filialPadrao.
        String where = " where fil_codigo = " + codFilial + " and age_codigo = '" + StringUtil.textoDB(codAgencia) + "'";
        Set aux = loadVO(AgenciaVO.class, where);

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) aux.toArray()[0];
    }
}
