/*
 * Loads animal species and attaches their breeds. A bean lookup by code finds the single species
 * with that epc_codigo, then loadRacas fills its breed set through RacaDao. voToBean does the same
 * after the inherited conversion, so species beans produced here carry their breeds. VO lookups,
 * by code alone or by branch and code, return the species without breeds, and each lookup returns
 * null unless exactly one row matches.
 */
package evtevex.model.dao.cadastro.animal;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.animal.EspecieBean;
import evtevex.model.bean.cadastro.animal.RacaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class EspecieDao extends AbstractThreadDao {

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Filters on the species code only, with no branch condition, so a code present under two
        // branches matches two rows and gives null.
        String where = " where epc_codigo = " + StringUtil.textoDBEscape(codigo);

        Set especies = load(EspecieBean.class, where);

        if (null == especies || 0 == especies.size() || especies.size() > 1) {
            return null;
        }

        EspecieBean especie = (EspecieBean) especies.toArray()[0];

        // Breeds are loaded only after the species is known to be unique, because the breed query
        // needs its branch and code.
        loadRacas(especie);

        return especie;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        String where = " where epc_codigo = " + StringUtil.textoDBEscape(codigo);

        Set especies = loadVO(EspecieVO.class, where);

        if (null == especies || 0 == especies.size() || especies.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) especies.toArray()[0];
    }

    private void loadRacas(EspecieBean bean) throws ThreadDaoException {
        RacaDao dao = new RacaDao();

        // Branch and species codes come from the loaded bean, so its branch must be set; if
        // getFilial() returns null this line throws NullPointerException.
        String where = " where fil_codigo = " + bean.getFilial().getCodigo()
                + " and epc_codigo = " + bean.getCodigo();

        bean.setRacas(dao.load(RacaBean.class, where));
    }

    @Override
    public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
        // The parent conversion runs first so the bean has its branch and code before loadRacas
        // queries the breeds; classeBean must produce an EspecieBean or the cast throws
        // ClassCastException.
        AbstractThreadBean bean = super.voToBean(vo, classeBean);

        loadRacas((EspecieBean) bean);

        return bean;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial)
                + " and epc_codigo = " + StringUtil.textoDBEscape(codigo);

        Set especies = loadVO(EspecieVO.class, where);

        if (null == especies || 0 == especies.size() || especies.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) especies.toArray()[0];
    }
}
