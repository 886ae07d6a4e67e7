/*
 * Reads health unit records as VOs by branch and code, and uses Variaveis.filialPadrao as the
 * branch when only a code is given. Bean access and the insert, update and delete overrides are
 * deprecated and either return null or do nothing, so this class serves lookups only.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class UnidadeSaudeDao extends AbstractThreadDao {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) {
        return null;
    }

    @Deprecated
    public AbstractThreadBean getBean(String filial, String codigo) {
       return null; 
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // Both values are escaped with StringUtil.textoDBEscape and matched on fil_codigo and
        // uns_codigo; the lookup returns null unless exactly one unit matches.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and uns_codigo = " + StringUtil.textoDBEscape(codigo);

        Set unidades = loadVO(UnidadeSaudeVO.class, where);

        if (null == unidades || 0 == unidades.size() || unidades.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) unidades.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Deprecated no-op, like insert and update below: calling it changes nothing and reports no
     * error.
     */
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, String filial) {}

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, String filial) {}

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, String filial) {}

}
