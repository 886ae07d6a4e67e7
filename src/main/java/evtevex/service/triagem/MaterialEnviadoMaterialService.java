/*
 * Service for the materials listed on a material shipment, backed by a MaterialEnviadoMaterialDao
 * that each method casts the inherited dao to. insert, update and delete pass any bean straight on
 * without a type check. Reads go through the two getBean overloads, while the inherited get,
 * getVO, load, loadVO and pesquisaVO are deprecated and return null. removerTodosMateriais clears
 * the material rows of a shipment, which MaterialEnviadoService.update calls before rewriting the
 * list.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.triagem.MaterialEnviadoMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

public class MaterialEnviadoMaterialService extends AbstractThreadService
{

    @SuppressWarnings("rawtypes")
    public MaterialEnviadoMaterialService()
    {
        super();
        // Every method below casts this field back to MaterialEnviadoMaterialDao, so replacing it
        // with another dao type would make each call throw ClassCastException.
        this.dao = new MaterialEnviadoMaterialDao();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoMaterialDao) this.dao).insert(bean, filialPadrao);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoMaterialDao) this.dao).update(bean, filialPadrao);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
    {
        ((MaterialEnviadoMaterialDao) this.dao).delete(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception
    {
        return null;
    }

    /**
     * Two-key lookup by shipment code and material code without a branch; the three-argument
     * overload adds the filial and declares Exception rather than ThreadDaoException.
     */
    public AbstractThreadBean getBean(String codigo, String codigoMaterial) throws ThreadDaoException
    {
        return ((MaterialEnviadoMaterialDao) this.dao).getBean(codigo, codigoMaterial);
    }

    public AbstractThreadBean getBean(String filial, String codigo, String codigoMaterial) throws Exception
    {
        return ((MaterialEnviadoMaterialDao) this.dao).getBean(filial, codigo, codigoMaterial);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception
    {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
    {
        return null;
    }

    /**
     * filialPadrao and the shipment code, given as text, are passed to the dao together to remove
     * every material line of that shipment.
     */
    public void removerTodosMateriais(String filialPadrao, String codigoMovimentoMaterial) throws SQLException
    {
        ((MaterialEnviadoMaterialDao) this.dao).removerTodosMateriais(filialPadrao, codigoMovimentoMaterial);
    }

}
