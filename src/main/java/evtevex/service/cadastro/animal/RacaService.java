/*
 * Handles single-row writes and reads for the race register through the RacaDao set in the
 * constructor. Each write method rejects a bean that is not a RacaBean before calling the dao.
 * Insert also sets the code from its codigo argument first. EspecieService creates one of these to
 * write the races of a species, and pesquisaVO opens a search form over this service for the
 * default branch.
 */
package evtevex.service.cadastro.animal;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.animal.RacaBean;
import evtevex.model.dao.cadastro.animal.RacaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RacaService extends AbstractThreadService {

    public RacaService() {
        dao = new RacaDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof RacaBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            dao.delete(bean, filial);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof RacaBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            // codigo must be an Integer or null. Otherwise the cast throws a ClassCastException
            // that escapes, because the catch handles only ThreadDaoException.
            try {
                ((RacaBean) bean).setCodigo((Integer) codigo);
                dao.insert(bean, filial);
            } catch (ThreadDaoException e) {
                // The ThreadDaoException is rethrown as a plain Exception that carries only its
                // message, so the original cause and stack trace are not kept.
                throw new Exception(e.getMessage());
            }
        }
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        // Beans are loaded through the static AbstractThreadDao.load keyed by RacaBean.class.
        return AbstractThreadDao.load(RacaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(RacaBean.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(Especie.getModuloAcesso(), "Cadastro de Espécies");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("identificador", "Identificador", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // Rows are limited to the default branch by appending Variaveis.filialPadrao to the filter
        // text.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        // This is the one setting that differs from the species search form:
        // setExecutarAoAbrir(false) is called before the form is shown.
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof RacaBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            dao.update(bean, filial);
        }
    }
}
