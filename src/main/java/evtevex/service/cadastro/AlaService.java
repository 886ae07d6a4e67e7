/*
 * Service for Ala records. Writes are forwarded to an AlaDao after a type check, as in the other
 * cadastro services, and beans or VOs are loaded by where clause. pesquisaVO opens a search screen
 * on code and description, filtered to the current default branch and sorted by code, and returns
 * the record the user chooses. retornaAlaHospital reaches a DAO query by branch and description
 * through a cast of the inherited dao field.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Ala;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.AlaBean;
import evtevex.model.dao.cadastro.AlaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AlaVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.Set;

public class AlaService extends AbstractThreadService {

    public AlaService() {
        dao = new AlaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Other bean types, and null, are ignored without error; codigo and filiais are not used.
        if (bean instanceof AlaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AlaBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AlaBean) {
            dao.delete(bean, filialPadrao);
        }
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
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(AlaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(AlaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Ala.getModuloAcesso(), "Cadastro de Ala");
        }
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // Results are sorted by the Código column, while Descrição is the initial filter field.
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // The filter is built from the global default branch, so only that branch's alas are
        // listed; the search runs as soon as the screen opens.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();

    }

    /**
     * Finds an ala by branch and description. Any SQLException from the DAO reaches the caller
     * unchanged.
     */
    public Registro retornaAlaHospital(String filial, String descricaoAla) throws SQLException {
        return ((AlaDao)dao).retornaAlaHospital(filial, descricaoAla);
    }

}
