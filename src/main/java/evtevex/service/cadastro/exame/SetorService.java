/*
 * Routes create, read, update and delete calls for setor records to a SetorDao built in the
 * constructor, and rejects any bean that is not a SetorBean before writing. Several methods cast
 * the inherited dao field to SetorDao to reach lookups by filial, the setores of an exam and the
 * setor-user links. pesquisaVO builds a search dialog limited to Variaveis.filialPadrao and
 * returns the chosen row. The setor-user methods keep links in step with a list:
 * inserirSetorUsuario adds a link only when none is found, and removeUsuarios deletes stored links
 * that are absent from the list.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.model.dao.cadastro.exame.SetorDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.SetorUsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SetorService extends AbstractThreadService {

    /**
     * The casts to SetorDao in later methods depend on this assignment; any other dao type would
     * make them throw ClassCastException.
     */
    public SetorService() {
        this.dao = new SetorDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // Only the type is checked; codigo and filiais are ignored and only filial reaches the
        // dao.
        if (!(bean instanceof SetorBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        dao.delete(bean, filial);
    }
    
    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Returns null for every input; the two-argument overload below is the one that queries,
        // by filial and code.
        return null;

    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((SetorDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((SetorDao) dao).getVO(filial, codigo);
    }

    @Deprecated
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof SetorBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        // A code of zero or less counts as failure and stops the insert before anything is
        // written.
        Integer i = dao.getProximoCodigo(bean);

        if (i <= 0) {
            throw new Exception("Não foi possível gerar o código para a tabela setor");
        }

        ((SetorBean) bean).setCodigo(i);

        // The bean now carries the generated code, so the caller's codigo argument is never used.
        dao.insert(bean, filial);

    }

    @Override
    public Set load() throws Exception {
        // The no-argument loaders pass a null where clause to their overloads; how null is handled
        // is left to the dao.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(SetorBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(SetorVO.class, where);
    }

    /**
     * Unlike the inherited loadVO, this returns a single SetorVO and declares SQLException instead
     * of Exception.
     */
    public SetorVO loadVO(String filial, String codigoSetor) throws SQLException {
        return ((SetorDao) dao).loadVO(filial, codigoSetor);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof SetorBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        dao.update(bean, filial);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Columns, initial filter, sort column and filial filter are all set before setVisible,
        // and the selected record is read only after setVisible returns.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Setor.getModuloAcesso(), "Cadastro de Setores");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("sigla", "Sigla", 0, "", 2, 75);

        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");

        // Rows are limited to the filial held in Variaveis.filialPadrao when the dialog is built,
        // not to any filial passed by the caller.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);

        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public ArrayList<SetorBean> getSetoresExame(String codigoFilial, String codigoExame)
            throws ThreadDaoException {
        return ((SetorDao) dao).getSetoresExame(codigoFilial, codigoExame);
    }

    public List<SetorUsuarioVO> buscaUsuarioSetor(String filialPadrao, String codigoSetor) throws SQLException {
        SetorUsuarioVO setorUsuarioVO = new SetorUsuarioVO();
        // Both strings must be decimal integers; null or non-numeric text makes Integer.valueOf
        // throw NumberFormatException before the dao is called.
        setorUsuarioVO.setCodigoFilial(Integer.valueOf(filialPadrao));
        setorUsuarioVO.setCodigoSetor(Integer.valueOf(codigoSetor));
        return ((SetorDao) dao).buscaUsuarioSetor(setorUsuarioVO);
    }
    
    public void inserirSetorUsuario(SetorUsuarioVO setorUsuarioVO) throws SQLException {
        // The same VO is used as the search filter, so any row returned for it blocks the insert
        // and repeated calls add nothing more.
        List<SetorUsuarioVO> listaUsuarios = ((SetorDao) dao).buscaUsuarioSetor(setorUsuarioVO);
        if (listaUsuarios.isEmpty()) {
            ((SetorDao) dao).inserirSetorUsuario(setorUsuarioVO);
        }
    }
    
    // Apaga do banco os usuários do setor que não constam mais na lista recebida
    public void removeUsuarios(List<SetorUsuarioVO> listaUsuarios, SetorUsuarioVO setorUsuario)
            throws SQLException {
        // Every stored link is compared with every list item. Example: stored users 5 and 7 with a
        // list holding only 7 deletes 5 and keeps 7; an empty list deletes every row the lookup
        // returned.
        List<SetorUsuarioVO> listaBanco = ((SetorDao) dao).buscaUsuarioSetor(setorUsuario);
        for (SetorUsuarioVO setorUsuarioVO : listaBanco) {
            boolean encontrado = false;
            for (SetorUsuarioVO matUsuarioVO : listaUsuarios) {
                // The loop does not stop at a match; the flag only needs one hit to keep the
                // stored link.
                if(validarSetorCadastrado(setorUsuarioVO, matUsuarioVO)){
                    encontrado = true;
                }
            }
            if (!encontrado) {
                ((SetorDao) dao).deletar(setorUsuarioVO);
            }
        }
    }
    
    private boolean validarSetorCadastrado(SetorUsuarioVO setorUsuarioVO,
            SetorUsuarioVO setUsuarioVO) {
        // List items with no user code never match, so they cannot protect a stored link; a match
        // also needs the same setor code, compared with ==, and equal user codes.
        return setUsuarioVO.getCodigoUsuario() != null
                && (setUsuarioVO.getCodigoSetor() == setorUsuarioVO.getCodigoSetor())
                && setUsuarioVO.getCodigoUsuario().equals(setorUsuarioVO.getCodigoUsuario());
    }
}
