/*
 * Handles medical specialties: writes and where-filtered loads go to an EspecialidadeDao, and a
 * search window lists the default filial's specialties. Insert, update and delete reach the DAO
 * only when the bean is also an EspecialidadeVO; any other bean is ignored without an error. The
 * unfiltered loads and the code-based get methods return null.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.EspecialidadeBean;
import evtevex.model.dao.cadastro.medico.EspecialidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EspecialidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class EspecialidadeService extends AbstractThreadService {

    public EspecialidadeService() {
        dao = new EspecialidadeDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof EspecialidadeVO) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof EspecialidadeVO) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof EspecialidadeVO) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(EspecialidadeBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // The filtered loadVO calls dao.load with the VO class rather than dao.loadVO.
        return dao.load(EspecialidadeVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            // The registration shortcut reuses the access module reported by
            // Cid10.getModuloAcesso().
            tela.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de especialidades");
        }

        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // The initial filter is on Descrição while rows are ordered by Código, and the window is
        // set to run its query when it opens.
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * The single-code lookups and the no-argument loads are deprecated stubs that return null, so
     * callers need load(String) or loadVO(String).
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

}
