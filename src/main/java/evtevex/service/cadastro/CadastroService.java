/*
 * Chooses Convenio, Paciente or Entidade handling from the runtime type of the VO it is given. The
 * interactive pesquisaVO hands the call to one of three services built once in the constructor.
 * The overload that takes a branch and a code creates a new DAO on every call and fetches the VO
 * directly. Any other VO type, or null, yields null, and the write and load methods do nothing or
 * return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.ConvenioDao;
import evtevex.model.dao.cadastro.EntidadeDao;
import evtevex.model.dao.cadastro.PacienteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CadastroService extends AbstractThreadService {

    /**
     * These three services are created together in the constructor and kept for the object's
     * lifetime; only the interactive pesquisaVO uses them.
     */
    private ConvenioService convenioService;
    private EntidadeService entidadeService;
    private PacienteService pacienteService;

    public CadastroService() {
        convenioService = new ConvenioService();
        entidadeService = new EntidadeService();
        pacienteService = new PacienteService();
    }

    /**
     * delete, insert and update have empty bodies, so this service writes nothing.
     */
    @Override
    public void delete(evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public void insert(evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // A null bean fails every instanceof check and reaches the final branch, which returns
        // null.
        if(bean instanceof ConvenioVO) {
            return convenioService.pesquisaVO(owner, bean, titulo, mostrarCadastro);
        } else if(bean instanceof PacienteVO) {
            return pacienteService.pesquisaVO(owner, bean, titulo, mostrarCadastro);
        } else if(bean instanceof EntidadeVO) {
            return entidadeService.pesquisaVO(owner, bean, titulo, mostrarCadastro);
        } else {
            return null;
        }
    }

    /**
     * Fetches one VO by branch and code without opening any screen; a new DAO is created on each
     * call, and any ThreadDaoException from it reaches the caller.
     */
    public AbstractThreadVO pesquisaVO(AbstractThreadVO bean, String filial, String codigo) throws ThreadDaoException {
        if(bean instanceof ConvenioVO) {
            return new ConvenioDao().getVO(filial, codigo);
        } else if(bean instanceof PacienteVO) {
            return new PacienteDao().getVO(filial, codigo);
        } else if(bean instanceof EntidadeVO) {
            return new EntidadeDao().getVO(filial, codigo);
        } else {
            return null;
        }
    }

    @Override
    public void update(evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

}
