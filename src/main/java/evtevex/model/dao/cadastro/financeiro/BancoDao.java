/*
 * Fetches one BancoVO by bank code, in the default filial from Variaveis.filialPadrao or in an
 * explicit one. Each lookup concatenates fil_codigo and bac_codigo into a where clause for the
 * inherited loadVO.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;

import java.util.Set;

public class BancoDao extends AbstractThreadDao {
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codBanco) throws ThreadDaoException {
        // bac_codigo is appended unquoted, so codBanco must be a numeric literal; for example, "1"
        // yields "and bac_codigo = 1".
        Set bancos = loadVO(BancoVO.class, " where fil_codigo = " + Variaveis.filialPadrao + " and bac_codigo = " + codBanco);

        //Verifica se existe um banco
        if (bancos == null || bancos.size() == 0 || bancos.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) bancos.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codFilial, String codBanco) throws ThreadDaoException {
        // Identical to the one-argument form except that the caller supplies the filial.
        Set bancos = loadVO(BancoVO.class, " where fil_codigo = " + codFilial + " and bac_codigo = " + codBanco);

        //Verifica se existe um banco
        if (bancos == null || bancos.size() == 0 || bancos.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) bancos.toArray()[0];
    }
}
