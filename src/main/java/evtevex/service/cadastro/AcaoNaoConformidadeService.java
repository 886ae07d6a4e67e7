/*
 * Service layer for AcaoNaoConformidade records. Each write checks that the bean is an
 * AcaoNaoConformidadeBean and then forwards it, with the default branch, to an
 * AcaoNaoConformidadeDao kept in the inherited dao field. Reads go either through the static
 * AbstractThreadDao.load, given a class and a where clause, or through the DAO's key-map lookups,
 * which need a cast because the field is declared with the base type. pesquisaVO builds a search
 * screen limited to the current default branch, shows it and returns the row the user picks.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.AcaoNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.AcaoNaoConformidadeBean;
import evtevex.model.dao.cadastro.AcaoNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class AcaoNaoConformidadeService extends AbstractThreadService {

    public AcaoNaoConformidadeService() {
        // Sets the inherited dao field; every cast to AcaoNaoConformidadeDao in this class relies
        // on this assignment.
        dao = new AcaoNaoConformidadeDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Only insert checks for null before the type check, so a null gets its own message here;
        // in update and delete a null fails instanceof and gets the invalid-type message.
        if (bean == null) {
            throw new Exception("Bean null");
        }
        if (bean instanceof AcaoNaoConformidadeBean) {
            ((AcaoNaoConformidadeBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filialPadrao);
        } else {
            throw new Exception("Tipo recebido é inválido.");
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AcaoNaoConformidadeBean) {
            dao.update(bean, filialPadrao);
        } else {
            throw new Exception("Tipo recebido é inválido.");
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AcaoNaoConformidadeBean) {
            dao.delete(bean, filialPadrao);
        } else {
            throw new Exception("Tipo recebido é inválido.");
        }
    }

    /**
     * This overload takes no codigo or filiais but does the same type check and DAO call as the
     * four-argument delete.
     */
    public void delete(AbstractThreadBean bean, String filialPadrao) throws Exception {
        if (bean instanceof AcaoNaoConformidadeBean) {
            dao.delete(bean, filialPadrao);
        } else {
            throw new Exception("Tipo recebido é inválido.");
        }
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return ((AcaoNaoConformidadeDao) dao).getBean(codigo);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return ((AcaoNaoConformidadeDao) dao).getVO(codigo);
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Builds beans through the static loader and passes the where clause through unchanged.
        return AbstractThreadDao.load(AcaoNaoConformidadeBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return AbstractThreadDao.load(AcaoNaoConformidadeVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(AcaoNaoConformidade.getModuloAcesso(), "Cadastro de Ação de Não Conformidade");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 0);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // The filter is concatenated from the global default branch, so only that branch's records
        // appear; with setExecutarAoAbrir(true) the search runs as soon as the screen opens.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        tela.setExecutarAoAbrir(true);
        // The screen is shown only after its fields, filters and service are set, and the selected
        // record is read right after this call.
        tela.setVisible(true);
        return tela.getRegistroSelecionado();

    }

    /**
     * These lookups take a map of key values and rely on the constructor having stored an
     * AcaoNaoConformidadeDao.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((AcaoNaoConformidadeDao) dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((AcaoNaoConformidadeDao) dao).getVO(chaves);
    }

}
