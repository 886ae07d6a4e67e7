package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.UnidadeSaudeDao;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Serviço da unidade de saúde
 */

public class UnidadeSaudeService extends AbstractThreadService{
    /**
     * Only the VO reads reach UnidadeSaudeDao; insert, update and delete do nothing.
     */
    public UnidadeSaudeService(){
        super();
        dao = new UnidadeSaudeDao();
    }

    /**
     * Não serve para nada
     * @param bean
     * @param codigo
     * @param filialPadrao
     * @param filiais
     * @throws Exception
     */
    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Não serve para nada
     * @param bean
     * @param codigo
     * @param filialPadrao
     * @param filiais
     * @throws Exception
     */
    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception{

    }

    /**
     * Não serve para nada
     * @param bean
     * @param codigo
     * @param filialPadrao
     * @param filiais
     * @throws Exception
     */
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception{

    }

    /**
     * Não serve para nada
     * @param codigo
     * @return
     * @throws Exception
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        // Always returns null; unit data is read through getVO.
        return null;
    }

    /**
     * Não serve para nada
     * @param filial
     * @param codigo
     * @return
     * @throws Exception
     */
    @Deprecated
    public AbstractThreadBean get(String filial, String codigo) throws Exception{
        // Always returns null, whatever filial and codigo are.
        return null;
    }

    @Override
    public Set load() throws Exception {
        // load(String) always returns null, so this also returns null.
        return load(null);
    }

    /**
     * Não serve para nada
     * @param where
     * @return
     * @throws Exception
     */
    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        // Always returns null; loadVO(String) is the one that reads data.
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((FilialDao) dao).getVO(codigo);
    }

    @Override
    public Set loadVO() throws Exception {
        // Calls loadVO(String) with a null where clause; UnidadeSaudeDao decides how null is
        // treated.
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(UnidadeSaudeVO.class, where);
    }

    /**
     * Não serve para nada
     * @param owner
     * @param bean
     * @param titulo
     * @param mostrarCadastro
     * @return
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // No search screen is opened and null is always returned, so callers must handle null.
        return null;
    }
}
