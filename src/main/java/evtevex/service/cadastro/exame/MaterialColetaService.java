/*
 * Service for collected-material records, with MaterialColetaDao installed by the constructor.
 * Writes reach the DAO only for MaterialColetaBean instances. Single records are fetched by a map
 * of key columns or by code, and lists come only from loadVO(where). pesquisaVO opens the shared
 * search screen over this service, scoped to the default filial and sorted by code.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.TipoMaterialColeta;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.MaterialColetaBean;
import evtevex.model.dao.cadastro.exame.MaterialColetaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class MaterialColetaService extends AbstractThreadService {

    public MaterialColetaService() {
        this.dao = new MaterialColetaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof MaterialColetaBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof MaterialColetaBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof MaterialColetaBean) {
            this.dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            // Only when mostrarCadastro is set does the screen link to the register module for
            // collected material types.
            tela.setTelaCadastro(TipoMaterialColeta.getModuloAcesso(),"Cadastro de materiais coletados");
        }
        tela.adicionaCampo("codigo", "Código",1,"", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2,0);
        tela.setFiltroInicial("Descrição",2);
        // Unlike the other search screens here, the initial filter is on Descrição but the rows
        // are ordered by Código.
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        // Results are filtered to Variaveis.filialPadrao and the query runs as soon as the screen
        // opens; the chosen record is read after setVisible returns.
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // The key map is handed to the DAO unchanged; the keys it expects are defined by
        // MaterialColetaDao.
        return ((MaterialColetaDao)this.dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((MaterialColetaDao)this.dao).getVO(chaves);
    }

    /**
     * Bean loading by where clause returns null; loadVO(where) is the list query that reaches the
     * DAO.
     */
    @Override
    @Deprecated
    public Set load(String where) throws Exception { return null; }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(MaterialColetaVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }
}
