/*
 * Reads and writes materials for the stock module, on top of a MaterialDao kept in the inherited
 * dao field, and cascades each save to the material's technical-sheet children, asset numbers,
 * lots, lot-to-entry links and alternative materials. Insert and update first write the material
 * row, then clear and rewrite its child records; most child work runs only when the target branch
 * equals Variaveis.filialPadrao. The get and getTodos methods differ only in the flags they pass
 * to MaterialDao.getBean. The gerarMaterialLoteLanc* helpers build lot-to-entry links for other
 * callers' stock entries, and the remaining methods keep material-user links in step with a given
 * list.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Material;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.dao.cadastro.material.FichaTecnicaDao;
import evtevex.model.dao.estoque.MaterialDao;
import evtevex.model.dao.estoque.MaterialLoteLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Every DAO-backed method casts the inherited dao field to MaterialDao, so the constructor must
 * set it before any of them runs.
 */
public class MaterialService extends AbstractThreadService {

    /**
     * Lot services and the lot-entry DAO are built once per service instance; insert reuses these
     * fields, while update builds its own MaterialLoteService.
     */
    private MaterialLoteService matLoteService;
    private MaterialLoteLanctoEstoqueService matLoteLanctoEstoqueService;
    private MaterialLoteLanctoEstoqueDao materialLoteLanctoEstoqueDao;

    /**
     * Sets the inherited dao to a MaterialDao, which every delegating method below relies on, then
     * creates the lot helpers.
     */
    public MaterialService() {
        dao = new MaterialDao();
        matLoteService = new MaterialLoteService();
        matLoteLanctoEstoqueService = new MaterialLoteLanctoEstoqueService();
        materialLoteLanctoEstoqueDao = new MaterialLoteLanctoEstoqueDao();
    }

    @Deprecated
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Uses the same getBean arguments as getBean(String, String) below, but always reads from the
     * global default branch, passes false as the third argument and loads both lot and alternative
     * data.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {

        // Nunca utilizar este método, utilizar o getTodos ou getAtivo
        return ((MaterialDao) dao).getBean(Variaveis.filialPadrao, codigo, false, null, null, true, true);

    }

    /**
     * Passes true as the third getBean argument, where the getTodos variants pass false; lot and
     * alternative data are always loaded. The nota and pedido arguments are handed to the DAO as
     * given and may be null.
     */
    public AbstractThreadBean getAtivo(String filial, String codigo, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, true, notaEntradaLote, pedidoLote, true, true);

    }

    /**
     * Like the four-argument getAtivo, but the caller chooses whether lot data and alternative
     * data are loaded; the trailing true goes to the eight-argument getBean.
     */
    public AbstractThreadBean getAtivo(String filial, String codigo, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean carregarDadosLotes, boolean carregarDadosAlternativos) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, true, notaEntradaLote, pedidoLote, carregarDadosLotes, carregarDadosAlternativos, true);

    }

    /**
     * Fullest getAtivo form: every flag, including whether consumed lots are loaded, comes from
     * the caller.
     */
    public AbstractThreadBean getAtivo(String filial, String codigo, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean carregarDadosLotes, boolean carregarDadosAlternativos, boolean carregarLotesConsumidos) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, true, notaEntradaLote, pedidoLote, carregarDadosLotes, carregarDadosAlternativos, carregarLotesConsumidos);

    }

    /**
     * Calls getBean with the third argument false and no nota or pedido, loading lots and
     * alternatives; only the consumed-lots flag is up to the caller.
     */
    public AbstractThreadBean getTodos(String filial, String codigo, boolean carregarLotesConsumidos) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, false, null, null, true, true, carregarLotesConsumidos);

    }

    /**
     * Same as getTodos(filial, codigo, boolean) but with caller-supplied nota and pedido, and
     * through the seven-argument getBean that takes no consumed-lots flag.
     */
    public AbstractThreadBean getTodos(String filial, String codigo, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, false, notaEntradaLote, pedidoLote, true, true);

    }

    /**
     * Differs from the matching getTodos only in passing false for lot loading, so the returned
     * bean comes back without lot data.
     */
    public AbstractThreadBean getTodosSemLote(String filial, String codigo, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote) throws Exception {

        return ((MaterialDao) dao).getBean(filial, codigo, false, notaEntradaLote, pedidoLote, false, true);

    }

    /**
     * Delegates to getBeanPorAlternativo, which is looked up by the given material code rather
     * than through the material bean.
     */
    public ArrayList<MaterialAlternativoBean> getTodosMateriaisAlternativo(String filial, String codigo) throws Exception {

        return ((MaterialDao) dao).getBeanPorAlternativo(filial, codigo);

    }

    /**
     * Reads from the global default branch with false as the third getVO argument, the same call
     * getTodosVO makes for a given branch.
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {

        // Nunca utilizar este método, utilizar o getTodosVO ou getAtivoVO
        return ((MaterialDao) dao).getVO(Variaveis.filialPadrao, codigo, false);

    }

    /**
     * Declared to return AbstractThreadBean but passes through what MaterialDao.getVO returns;
     * true as the third argument, against false in getTodosVO.
     */
    public AbstractThreadBean getAtivoVO(String filial, String codigo) throws Exception {

        return ((MaterialDao) dao).getVO(filial, codigo, true);

    }

    public AbstractThreadBean getTodosVO(String filial, String codigo) throws Exception {

        return ((MaterialDao) dao).getVO(filial, codigo, false);

    }

    /**
     * Saves a new material and its dependants in a fixed order: material row, technical-sheet
     * children, asset numbers, an opening stock entry, lots with their entry links, then
     * alternatives. Anything that is not a MaterialBean is ignored without error. Everything after
     * the technical sheet runs only when filialPadrao equals the global default branch.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean != null && bean instanceof MaterialBean) {

            ArrayList<String> listaFiliais = new ArrayList<String>();
            listaFiliais.add(filialPadrao);
            String[] codigos = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[]{};
            for (int i = 0; i < codigos.length; i++) {
                if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i])) {
                    listaFiliais.add(codigos[i]);
                }
            }

            FichaTecnicaDao daoFicha = new FichaTecnicaDao();
            MaterialBean material = (MaterialBean) bean;
            // The codigo argument must be an Integer, since it is cast directly; any other type
            // fails here before anything is written.
            material.setCodigo((Integer) codigo);

            // Turns the technical-sheet flag on when composition children exist, but never turns
            // it off; update, by contrast, sets it both ways.
            if (material.getMateriaisComposicao() != null && material.getMateriaisComposicao().size() > 0) {
                material.setFichaTecnica(true);
            }
            FilialVO filial = new FilialVO();
            // filialPadrao must be a numeric string; the parsed value becomes the material's
            // branch and is reused for the stock entry below.
            filial.setCodigo(Integer.parseInt(filialPadrao));
            material.setFilial(filial);
            // The material row is written before any child so children can reference its code.
            dao.insert(material, filialPadrao);

            // Existing composition children are removed before the loop below reinserts the
            // current list, so the stored sheet ends up matching the bean.
            daoFicha.removerMateriaisFilhos(filialPadrao, String.valueOf(material.getCodigo()));

            if (material.getFichaTecnica() != null && material.getFichaTecnica()) {
                ArrayList<FichaTecnicaBean> materiais = material.getMateriaisComposicao();
                for (int j = 0; j < materiais.size(); j++) {
                    daoFicha.insert(materiais.get(j), filialPadrao);
                }

            }

            // Branches are compared as integers, so "01" and "1" count as the same branch here;
            // update's technical-sheet step compares the strings instead and would treat them as
            // different.
            if (Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                MaterialPatrimonioService servicePatrimonio = new MaterialPatrimonioService();
                servicePatrimonio.removerPatrimoniosMaterial(filialPadrao, material.getCodigo().toString());

                if (material.getPatrimonios() != null) {
                    for (int j = 0; j < material.getPatrimonios().size(); j++) {
                        MaterialPatrimonioBean patrimonio = material.getPatrimonios().get(j);
                        patrimonio.setFilial(material.getFilial());
                        patrimonio.setMaterial((MaterialVO) material.toVO());
                        // The lookup filter is built by string concatenation, with only the asset
                        // text passed through textoDBEscape; an existing match is updated,
                        // otherwise the asset is inserted.
                        Set setPatrimonio = servicePatrimonio.load(" where fil_codigo = " + filialPadrao + " and mat_codigo = " + material.getCodigo() + " and mtp_patrimonio = " + StringUtil.textoDBEscape(patrimonio.getPatrimonio()));
                        if (setPatrimonio != null && setPatrimonio.size() > 0) {
                            servicePatrimonio.update(patrimonio, null, filialPadrao, null);
                        } else {
                            servicePatrimonio.insert(patrimonio, null, filialPadrao, null);
                        }

                    }
                }

            }

            // The logged-in user is recorded both as the author and as the reconciling user of the
            // opening stock entry.
            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);
            LancamentoEstoqueVO lanctoVO = null;

            if (Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                // An opening stock entry is created only for a positive last-purchase quantity:
                // with quantity 10, unit value 2.5 and total 25, the entry carries 10, 2.5 and 25
                // on the default stock cell.
                if (material.getQuantidadeUltimaCompra() != null && material.getQuantidadeUltimaCompra() > 0) {
                    CelulaEstoqueBean celulaPadrao = new CelulaEstoqueService().getCelulaPadrao(Variaveis.filialPadrao);
                    LancamentoEstoqueBean lancto = new LancamentoEstoqueBean();
                    // A missing default cell aborts the insert with an exception after the
                    // material row and its children were already written in this call.
                    if (celulaPadrao == null) {
                        throw new Exception("Célula de estoque padrão não definida, ou, nenhuma célula de estoque definida.");
                    }
                    lancto.setCelulaEstoque((CelulaEstoqueVO) celulaPadrao.toVO());
                    lancto.setDataConciliacao(material.getDataUltimaCompra());
                    lancto.setDataHora(new Date());
                    lancto.setFilial(filial);
                    lancto.setMaterial((MaterialVO) material.toVO());
                    lancto.setQuantidade(material.getQuantidadeUltimaCompra());
                    lancto.setSituacao("O");
                    lancto.setTipo("E");
                    lancto.setTipoOrigem("I");
                    lancto.setUsuario(usuario);
                    lancto.setUsuarioConciliacao(usuario);
                    lancto.setValorUnitario(material.getValorUltimaCompra());
                    lancto.setValorTotal(material.getValorTotalUltimaCompra());
                    // The material is handed along with the entry, and lanctoVO is taken only
                    // after this call so lot links below point at the entry as it stands after
                    // being recorded.
                    new LancamentoEstoqueService().gravaAutoCopiaSemCommit(lancto, 0, filialPadrao, true, material);
                    lanctoVO = (LancamentoEstoqueVO) lancto.toVO();
                }

            }

            // Lots are written only for the default branch; each lot gets a link to the opening
            // entry built in the block above.
            if (material.getLotes() != null && Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                ArrayList<MaterialLoteBean> lotes = material.getLotes();

                for (int i = 0; i < lotes.size(); i++) {

                    MaterialLoteBean aux = lotes.get(i);

                    // Skips only lots that have no code and are flagged removed, i.e. lots added
                    // and dropped before ever being stored; every other lot continues.
                    if (aux.getCodigo() != null || !aux.getRemovido()) {

                        aux.setMaterial((MaterialVO) material.toVO());
                        MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
                        materialLoteLanctoEstoque.setFilial(aux.getFilial());
                        materialLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) aux.toVO());
                        materialLoteLanctoEstoque.setLancamento(lanctoVO);

                        // For an entry of type "S" the link quantity is the change in consumption,
                        // e.g. consumed 7 against originally 4 gives |7 - 4| = 3; for any other
                        // type it is the lot's whole quantity.
                        if (lanctoVO.getTipo().equalsIgnoreCase("S")) {
                            materialLoteLanctoEstoque.setQuantidade(Math.abs(aux.getQuantidadeConsumida() - aux.getQuantidadeConsumidaOriginal()));
                        } else {
                            materialLoteLanctoEstoque.setQuantidade(aux.getQuantidade());
                        }

                        // Insert wins over alter, and alter over removal.
                        // Removed lots get no lot-entry link here.
                        if (aux.getInserir()) {

                            // The lot is saved before its link so the link is stored after the lot
                            // record exists.
                            matLoteService.gravaAutoCopiaSemCommit(aux, INSERT, filialPadrao, null);
                            matLoteLanctoEstoqueService.insert(materialLoteLanctoEstoque, null, filialPadrao, null);

                        } else if (aux.getAlterar()) {

                            matLoteService.gravaAutoCopiaSemCommit(aux, UPDATE, filialPadrao, null);
                            matLoteLanctoEstoqueService.insert(materialLoteLanctoEstoque, null, filialPadrao, null);

                        } else if (aux.getRemovido()) {

                            // A removed lot with a code is deleted and, unlike the two branches
                            // above, no link is inserted.
                            matLoteService.gravaAutoCopiaSemCommit(aux, DELETE, filialPadrao, null);

                        }
                    }

                }

            }

            // Each alternative is tied to this material and inserted with its own code as the key,
            // so every alternative must already carry a non-null code.
            if (material.getMateriaisAlternativos() != null && Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                MaterialAlternativoService matAlternativoService = new MaterialAlternativoService();
                ArrayList<MaterialAlternativoBean> alternativos = material.getMateriaisAlternativos();

                for (int i = 0; i < alternativos.size(); i++) {
                    MaterialAlternativoBean alt = alternativos.get(i);
                    alt.setMaterial((MaterialVO) material.toVO());
                    matAlternativoService.insert(alt, alt.getCodigo().toString(), filialPadrao, null);
                }

            }

        }

    }

    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    /**
     * The where text is passed straight to the shared static loader for MaterialBean, so callers
     * must build a valid filter fragment themselves.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(MaterialBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    /**
     * Same as load(String) but returns MaterialVO rows through the instance DAO.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(MaterialVO.class, where);
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Opens the material search window for the default branch, leaving out inactive materials, and
     * returns the row selected once setVisible returns.
     */
    public AbstractThreadVO pesquisaAtivosVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        // When requested, the search window gets a link to the material registration screen under
        // the Material module's access key.
        if (mostrarCadastro) {
            tela.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de Materiais");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("imobilizado", "Imobilizado?", 5, "", 3, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and not mat_inativo ");
        // The query does not run on open, so the user starts from the initial filter on the
        // description column.
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * @param owner
     * @param bean
     * @param titulo
     * @param mostrarCadastro
     * @return <strong>MaterialVO</strong>
     */
    public AbstractThreadVO pesquisaTodosVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        // Same window and columns as pesquisaAtivosVO, but the filter keeps inactive materials
        // too; only the branch is restricted.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de Materiais");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("imobilizado", "Imobilizado?", 5, "", 3, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * @param owner
     * @param bean
     * @param titulo
     * @param mostrarCadastro
     * @return <strong>MaterialVO</strong>
     *         Materiais imobilizados e com patrimonio
     */
    public AbstractThreadVO pesquisaMaterialImobilizadoComPatrimonioVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        // Shows only code and description and restricts results to materials that are both flagged
        // as fixed assets and set to ask for an asset number.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(Material.getModuloAcesso(), "Cadastro de Materiais");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and mat_imobilizado = true and mat_solicitarpatrimonio = true ");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * Rewrites an existing material and its dependants in the same order as insert, but creates no
     * stock entry and no lot links, and replaces alternatives only when the bean asks for it.
     * Anything that is not a MaterialBean is ignored.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean != null && bean instanceof MaterialBean) {

            FichaTecnicaDao daoFicha = new FichaTecnicaDao();

            MaterialBean material = (MaterialBean) bean;

            // The technical-sheet flag is recomputed from scratch, so a material whose composition
            // list became empty or null is saved with the flag off.
            if (material.getMateriaisComposicao() != null && material.getMateriaisComposicao().size() > 0) {
                material.setFichaTecnica(true);
            } else {
                material.setFichaTecnica(false);
            }

            dao.update(material, filialPadrao);

            // Children are cleared on every branch, but the loop below reinserts them only when
            // filialPadrao matches the default branch as a string, so on another branch the sheet
            // is left empty.
            daoFicha.removerMateriaisFilhos(filialPadrao, String.valueOf(material.getCodigo()));
            if (material.getFichaTecnica() != null && material.getFichaTecnica() && filialPadrao.equalsIgnoreCase(Variaveis.filialPadrao)) {
                ArrayList<FichaTecnicaBean> materiais = material.getMateriaisComposicao();

                if (materiais != null) {
                    for (int j = 0; j < materiais.size(); j++) {
                        daoFicha.insert(materiais.get(j), filialPadrao);
                    }
                }

            }

            // Asset numbers are reconciled only on the default branch, compared as integers as in
            // insert.
            if (Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {
                MaterialPatrimonioService servicePatrimonio = new MaterialPatrimonioService();
                servicePatrimonio.removerPatrimoniosMaterial(filialPadrao, material.getCodigo().toString());

                if (material.getPatrimonios() != null) {
                    for (int j = 0; j < material.getPatrimonios().size(); j++) {
                        MaterialPatrimonioBean patrimonio = material.getPatrimonios().get(j);
                        patrimonio.setFilial(material.getFilial());
                        patrimonio.setMaterial((MaterialVO) material.toVO());
                        Set setPatrimonio = servicePatrimonio.load(" where fil_codigo = " + filialPadrao + " and mat_codigo = " + material.getCodigo() + " and mtp_patrimonio = " + StringUtil.textoDBEscape(patrimonio.getPatrimonio()));
                        //Se mudou Patrimonio
                        if (setPatrimonio != null && setPatrimonio.size() > 0) {
                            // An asset that already exists is written only when it reports changed
                            // fields, so untouched assets cost no update.
                            if (patrimonio.getCamposAlterados().size() > 0) {
                                servicePatrimonio.update(patrimonio, null, filialPadrao, null);
                            }
                        } else {
                            servicePatrimonio.insert(patrimonio, null, filialPadrao, null);
                        }

                    }
                }

            }

            // Lots follow the same insert, alter and remove precedence as insert, including the
            // skip for unsaved removed lots, but no lot-entry links are written here.
            if (material.getLotes() != null && Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                // This local service shadows the matLoteService field for the rest of the method.
                MaterialLoteService matLoteService = new MaterialLoteService();
                ArrayList<MaterialLoteBean> lotes = material.getLotes();

                for (int i = 0; i < lotes.size(); i++) {

                    MaterialLoteBean aux = lotes.get(i);

                    if (aux.getCodigo() != null || !aux.getRemovido()) {

                        if (aux.getInserir()) {

                            matLoteService.gravaAutoCopiaSemCommit(aux, INSERT, filialPadrao, null);

                        } else if (aux.getAlterar()) {

                            matLoteService.gravaAutoCopiaSemCommit(aux, UPDATE, filialPadrao, null);

                        } else if (aux.getRemovido()) {

                            matLoteService.gravaAutoCopiaSemCommit(aux, DELETE, filialPadrao, null);

                        }
                    }

                }

            }

            // Alternatives are replaced only when the bean's update flag is set and the branch is
            // the default one; otherwise stored alternatives stay as they are.
            if (((MaterialBean) bean).getAtualizarAlternativos() && Integer.parseInt(filialPadrao) == Integer.parseInt(Variaveis.filialPadrao)) {

                MaterialAlternativoService matAlternativoService = new MaterialAlternativoService();
                // All stored alternatives are removed first, so the list on the bean becomes the
                // full new set, and a null list leaves the material with none.
                matAlternativoService.removerTodosAlternativos(filialPadrao, material.getCodigo().toString());

                if (material.getMateriaisAlternativos() != null) {

                    ArrayList<MaterialAlternativoBean> alternativos = material.getMateriaisAlternativos();

                    for (int i = 0; i < alternativos.size(); i++) {
                        MaterialAlternativoBean alt = alternativos.get(i);
                        // Unlike insert, each alternative gets the material's branch before it is
                        // saved.
                        alt.setFilial(material.getFilial());
                        alt.setMaterial((MaterialVO) material.toVO());
                        matAlternativoService.insert(alt, alt.getCodigo().toString(), filialPadrao, null);
                    }

                }

            }

        }

    }

    /**
     * Retorna último fornecedor em que o material foi comprado
     *
     * @param filial
     * @param codigoMaterial
     * @return Entidade do fornecedor
     */
    public EntidadeVO getUltimoFornecedorCompra(String filial, String codigoMaterial) throws Exception {
        // Pure delegation to the DAO for the given branch and material code.
        return ((MaterialDao) dao).getUltimoFornecedorCompra(filial, codigoMaterial);

    }

    /**
     * Retorna o material
     *
     * @param filial - Filial
     * @param codigo - Codigo do material
     */
    public MaterialBean getBean(String filial, String codigo) throws Exception {
        // Same lookup as get(String) but for the given branch, cast to MaterialBean; the cast
        // fails if the DAO returns another bean type.
        return (MaterialBean) ((MaterialDao) dao).getBean(filial, codigo, false, null, null, true, true);
    }

    /**
     * Only for lots that already have a code: builds one link between the lot and the given entry
     * and replaces the lot's set of entry links with it. Nothing is written to the database here.
     */
    public void gerarMaterialLoteLancEstoqueBaixa(FilialVO filialVO, LancamentoEstoqueVO lancamentoEstoqueVO, MaterialLoteBean lote) {

        if (lote.getCodigo() != null) {

            MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
            matLoteLanctoEstoque.setFilial(filialVO);
            matLoteLanctoEstoque.setInserir(true);
            matLoteLanctoEstoque.setLancamento(lancamentoEstoqueVO);
            matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) lote.toVO());

            // Same quantity rule as in insert: with type "S", consumed 12 against originally 9
            // gives 3; any other type uses the whole lot quantity.
            if (lancamentoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
                matLoteLanctoEstoque.setQuantidade(Math.abs(lote.getQuantidadeConsumida() - lote.getQuantidadeConsumidaOriginal()));
            } else {
                matLoteLanctoEstoque.setQuantidade(lote.getQuantidade());
            }

            HashSet<MaterialLoteLanctoEstoqueBean> lancamentos = new HashSet<MaterialLoteLanctoEstoqueBean>();
            lancamentos.add(matLoteLanctoEstoque);

            // Any links the lot held before are discarded, not merged.
            lote.setLancamentosEstoque(lancamentos);

        }

    }

    /**
     * Gera o materialLoteLanctoEstoque ao inserir novo lote.
     */

    public void gerarMaterialLoteLancEstoque(FilialVO filialVO, LancamentoEstoqueVO lancamentoEstoqueVO, MaterialLoteBean lote) {

        // The counterpart of the method above for lots without a code: the link is attached to the
        // lot for a later save; lots with a code are left untouched.
        if (lote.getCodigo() == null) {
            MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
            matLoteLanctoEstoque.setFilial(filialVO);
            matLoteLanctoEstoque.setInserir(true);
            matLoteLanctoEstoque.setLancamento(lancamentoEstoqueVO);
            matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) lote.toVO());

            if (lancamentoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
                matLoteLanctoEstoque.setQuantidade(Math.abs(lote.getQuantidadeConsumida() - lote.getQuantidadeConsumidaOriginal()));
            } else {
                matLoteLanctoEstoque.setQuantidade(lote.getQuantidade());
            }

            HashSet<MaterialLoteLanctoEstoqueBean> lancamentos = new HashSet<MaterialLoteLanctoEstoqueBean>();
            lancamentos.add(matLoteLanctoEstoque);

            lote.setLancamentosEstoque(lancamentos);
        }
    }

    /**
     * Gera o materialLoteLanctoEstoque ao alterar lote.
     */
    public void gerarMaterialLoteLancEstoqueKit(FilialVO filialVO, LancamentoEstoqueVO lancamentoEstoqueVO, MaterialLoteBean lote) {

        // Selects the lot by its alter flag rather than by its code; otherwise it builds and
        // attaches the link exactly like the two methods above.
        if (lote.getAlterar()) {
            MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
            matLoteLanctoEstoque.setFilial(filialVO);
            matLoteLanctoEstoque.setInserir(true);
            matLoteLanctoEstoque.setLancamento(lancamentoEstoqueVO);
            matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) lote.toVO());

            if (lancamentoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
                matLoteLanctoEstoque.setQuantidade(Math.abs(lote.getQuantidadeConsumida() - lote.getQuantidadeConsumidaOriginal()));
            } else {
                matLoteLanctoEstoque.setQuantidade(lote.getQuantidade());
            }

            HashSet<MaterialLoteLanctoEstoqueBean> lancamentos = new HashSet<MaterialLoteLanctoEstoqueBean>();
            lancamentos.add(matLoteLanctoEstoque);
            lote.setLancamentosEstoque(lancamentos);
        }
    }

    /**
     * Gera o materialLoteLanctoEstoque ao alterar lote.
     *
     * @throws Exception
     */
    public void gerarMaterialLoteLancEstoqueAlterado(FilialVO filialVO, LancamentoEstoqueVO lancamentoEstoqueVO, MaterialLoteBean lote) throws Exception {

        // A stored lot gets its link written right away through the DAO; a lot without a code
        // falls through to gerarMaterialLoteLancEstoque, which only attaches the link to the lot.
        if (lote.getCodigo() != null) {

            MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
            matLoteLanctoEstoque.setFilial(filialVO);
            matLoteLanctoEstoque.setInserir(true);
            matLoteLanctoEstoque.setLancamento(lancamentoEstoqueVO);
            matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) lote.toVO());

            if (lancamentoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
                matLoteLanctoEstoque.setQuantidade(Math.abs(lote.getQuantidadeConsumida() - lote.getQuantidadeConsumidaOriginal()));
            } else {
                matLoteLanctoEstoque.setQuantidade(lote.getQuantidade());
            }

            // The insert uses the global default branch, not the branch carried by filialVO.
            materialLoteLanctoEstoqueDao.insert(matLoteLanctoEstoque, Variaveis.filialPadrao);
        } else {

            gerarMaterialLoteLancEstoque(filialVO, lancamentoEstoqueVO, lote);
        }
    }

    /**
     * Gera o materialLoteLanctoEstoque ao transferir lote.
     */
    public void gerarMaterialLoteLancEstoqueAlteradoTransferencia(FilialVO filialVO, LancamentoEstoqueVO lancamentoEstoqueVO, MaterialLoteBean lote) throws Exception {

        // Like gerarMaterialLoteLancEstoqueAlterado for stored lots, but a lot without a code gets
        // no link at all.
        if (lote.getCodigo() != null) {

            MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
            matLoteLanctoEstoque.setFilial(filialVO);
            matLoteLanctoEstoque.setInserir(true);
            matLoteLanctoEstoque.setLancamento(lancamentoEstoqueVO);
            matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) lote.toVO());

            if (lancamentoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
                matLoteLanctoEstoque.setQuantidade(Math.abs(lote.getQuantidadeConsumida() - lote.getQuantidadeConsumidaOriginal()));
            } else {
                matLoteLanctoEstoque.setQuantidade(lote.getQuantidade());
            }

            materialLoteLanctoEstoqueDao.insert(matLoteLanctoEstoque, Variaveis.filialPadrao);
        }
    }

    @SuppressWarnings("unchecked")
    public void atualizarDadoUltimaCompra(HashMap<String, Object> params) throws Exception {
        // Reads the material from the branch in params, including inactive ones, through a fresh
        // MaterialService; params must hold "filial" and "codigoMaterial", or toString fails.
        MaterialBean auxMaterial = (MaterialBean) new MaterialService().getTodos(params.get("filial").toString(), params.get("codigoMaterial").toString(), null, null);
        auxMaterial.setDataUltimaCompra((Date) params.get("dataHora"));
        auxMaterial.setValorUltimaCompra((Double) params.get("valoUnitario"));
        auxMaterial.setQuantidadeUltimaCompra((Double) params.get("quantidade"));
        // The same "dataHora" value is stored both as the last purchase date and as the last
        // delivery date.
        auxMaterial.setDataUltimaEntrega((Date) params.get("dataHora"));
        auxMaterial.setCalculoRateioFreteUltimaCompra((Double) params.get("rateioFrete"));
        // The order and Cen codes change only when their keys are present; otherwise the loaded
        // values are kept.
        if (params.containsKey("codigoPedido")) {
            auxMaterial.setCodigoUltimaCompraPed((Integer) params.get("codigoPedido"));
        }
        if (params.containsKey("codigoUltimaCompraCen")) {
            auxMaterial.setCodigoUltimaCompraCen((Integer) params.get("codigoUltimaCompraCen"));
        }

        // The save always targets the global default branch, even when params named another branch
        // for the read.
        update(auxMaterial, null, Variaveis.filialPadrao, null);
    }

    /**
     * Static helper on a new MaterialDao each call; a null material is ignored.
     */
    public static void carregarLotesMaterial(MaterialBean material, boolean carregaLotesConsumidos) throws ThreadDaoException {
        if (material != null) {
            new MaterialDao().carregarDadosLotes(material, null, null, carregaLotesConsumidos);
        }
    }

    /**
     * Bean overload without a flag: consumed lots are not loaded.
     */
    public static void carregarLotesMaterial(MaterialBean material) throws ThreadDaoException {
        if (material != null) {
            new MaterialDao().carregarDadosLotes(material, null, null, false);
        }
    }

    /**
     * VO overload always loads consumed lots, the opposite default of the bean overload above.
     */
    public static void carregarLotesMaterial(MaterialVO material) throws ThreadDaoException {
        if (material != null) {
            new MaterialDao().carregarDadosLotes(material, null, null, true);
        }
    }

    public void carregarDadosLotesNotaEntrada(MaterialVO material, NotaFiscalVO notaEntradaLote) throws ThreadDaoException {
        ((MaterialDao) dao).carregarDadosLotesNotaEntrada(material, notaEntradaLote);
    }

    /**
     * Inseri material x usuário
     *
     * @param materialUsuarioVO
     * @throws SQLException
     */
    public void inserirMaterialUsuario(MaterialUsuarioVO materialUsuarioVO) throws SQLException {
        // Inserts only when the DAO lookup with the same VO finds nothing, so repeating the call
        // with the same data adds no duplicate.
        List<MaterialUsuarioVO> listaUsuarios = ((MaterialDao) dao).buscaUsuarioMaterial(materialUsuarioVO);
        if (listaUsuarios.isEmpty()) {
            ((MaterialDao) dao).inserirMaterialUsuario(materialUsuarioVO);
        }
    }

    /**
     * Busca usuário de um material x usuário
     *
     * @param filialPadrao
     * @param codigoMaterial
     * @return lista de usuários do material
     * @throws SQLException
     */
    public List<MaterialUsuarioVO> buscaUsuarioMaterial(String filialPadrao, String codigoMaterial) throws SQLException {
        MaterialUsuarioVO materialUsuarioVO = new MaterialUsuarioVO();
        // Both codes must be numeric strings; Integer.valueOf throws on anything else.
        materialUsuarioVO.setCodigoFilial(Integer.valueOf(filialPadrao));
        materialUsuarioVO.setCodigoMaterial(Integer.valueOf(codigoMaterial));
        return ((MaterialDao) dao).buscaUsuarioMaterial(materialUsuarioVO);
    }

    /**
     * Busca material de um material x usuário
     *
     * @param filialPadrao
     * @param codigoUsuario
     * @return lista de materiais do usuário
     * @throws SQLException
     */
    public List<MaterialUsuarioVO> buscaMaterialUsuario(String filialPadrao, String codigoUsuario) throws SQLException {
        MaterialUsuarioVO materialUsuarioVO = new MaterialUsuarioVO();
        materialUsuarioVO.setCodigoFilial(Integer.valueOf(filialPadrao));
        // Filters by user instead of by material, but goes through the same DAO lookup as
        // buscaUsuarioMaterial.
        materialUsuarioVO.setCodigoUsuario(codigoUsuario);
        List<MaterialUsuarioVO> listaUsuarios = ((MaterialDao) dao).buscaUsuarioMaterial(materialUsuarioVO);
        return listaUsuarios;
    }

    /**
     * Busca material x usuário
     *
     * @param filialPadrao
     * @param codigoMaterial
     * @return lista de materiais
     * @throws SQLException
     */
    public List<MaterialVO> buscaMaterial(String filialPadrao, String codigoMaterial) throws SQLException {
        MaterialUsuarioVO materialUsuarioVO = new MaterialUsuarioVO();
        materialUsuarioVO.setCodigoFilial(Integer.valueOf(filialPadrao));
        materialUsuarioVO.setCodigoMaterial(Integer.valueOf(codigoMaterial));
        return ((MaterialDao) dao).buscaMaterial(materialUsuarioVO);
    }

    /**
     * Remove os registros de material x usuário gravados que não estão na lista informada
     *
     * @param listaUsuarios
     * @param materialUsuario
     * @throws SQLException
     */
    public void removeUsuarios(List<MaterialUsuarioVO> listaUsuarios, MaterialUsuarioVO materialUsuario) throws SQLException {
        // Deletes each stored row that matches no entry of listaUsuarios; an empty list therefore
        // deletes every row the lookup returns.
        List<MaterialUsuarioVO> listaBanco = ((MaterialDao) dao).buscaUsuarioMaterial(materialUsuario);
        for (MaterialUsuarioVO materialUsuarioVO : listaBanco) {
            boolean encontrado = false;
            for (MaterialUsuarioVO matUsuarioVO : listaUsuarios) {
                // The inner loop keeps scanning after a match; encontrado only needs to become
                // true once.
                if (validarMaterialCadastrado(materialUsuarioVO, matUsuarioVO)) {
                    encontrado = true;
                }
            }
            if (!encontrado) {
                ((MaterialDao) dao).deletar(materialUsuarioVO);
            }
        }
    }

    /**
     * Valida se o usuário possui material já cadastrado
     *
     * @param materialUsuarioVO
     * @param matUsuarioVO
     * @return Boolean
     */
    private boolean validarMaterialCadastrado(MaterialUsuarioVO materialUsuarioVO, MaterialUsuarioVO matUsuarioVO) {
        // A list entry matches a stored row when its user code is non-null and material, user and
        // type are equal; the material comparison uses Objects.equals, so two null material codes
        // also match.
        return matUsuarioVO.getCodigoUsuario() != null
                && Objects.equals(matUsuarioVO.getCodigoMaterial(), materialUsuarioVO.getCodigoMaterial())
                && matUsuarioVO.getCodigoUsuario().equals(materialUsuarioVO.getCodigoUsuario())
                && matUsuarioVO.getTipoMaterialUsuario().equals(materialUsuarioVO.getTipoMaterialUsuario());
    }

    /**
     * Método que altera o código da NFI de um material.
     *
     * @param codigoFilial
     * @param codigoMaterial
     * @throws Exception
     */
    public void alteraCodigoNFI(Integer codigoFilial, Integer codigoMaterial) throws Exception {
        // Runs only when the stock-movement parameter is "N"; for any other value the call does
        // nothing.
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
            MaterialBean materialBean = (MaterialBean) ((MaterialDao) dao).getBeanNFI(codigoFilial, codigoMaterial);
            // When getBeanNFI finds nothing, the material is reloaded, its freight share is set to
            // 0 and its NFI code cleared; a bean returned by the DAO is saved as returned.
            if (Funcoes.objectIsNull(materialBean)) {
                materialBean = getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial));
                materialBean.setCalculoRateioFreteUltimaCompra(0d);
                materialBean.setCodigoUltimaCompraNfi(null);
            }
            // The save goes through update, so the technical sheet, assets, lots and alternatives
            // of this material are rewritten along with the row.
            update(materialBean, null, String.valueOf(codigoFilial), null);
        }
    }

    /**
     * Método que altera o código do pedido de um material.
     *
     * @param codigoFilial
     * @param codigoMaterial
     * @throws Exception
     */
    public void alteraCodigoPED(Integer codigoFilial, Integer codigoMaterial) throws Exception {
        // Same flow as alteraCodigoNFI, gated on parameter value "P" and clearing the order code
        // when getBeanPED returns nothing.
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P")) {
            MaterialBean materialBean = (MaterialBean) ((MaterialDao) dao).getBeanPED(codigoFilial, codigoMaterial);
            if (Funcoes.objectIsNull(materialBean)) {
                materialBean = getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial));
                materialBean.setCalculoRateioFreteUltimaCompra(0d);
                materialBean.setCodigoUltimaCompraPed(null);
            }
            update(materialBean, null, String.valueOf(codigoFilial), null);
        }
    }

    /**
     * Método que altera o código da conferência de um material.
     *
     * @param codigoFilial
     * @param codigoMaterial
     * @throws Exception
     */
    public void alteraCodigoConf(Integer codigoFilial, Integer codigoMaterial, Integer nota, Integer pedido) throws Exception {
        // Same flow again, gated on "C"; the note and order numbers are passed to getBeanConf, and
        // the Cen code is cleared when it returns nothing.
        if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) {
            MaterialBean materialBean = (MaterialBean) ((MaterialDao) dao).getBeanConf(codigoFilial, codigoMaterial, nota, pedido);
            if (Funcoes.objectIsNull(materialBean)) {
                materialBean = getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial));
                materialBean.setCalculoRateioFreteUltimaCompra(0d);
                materialBean.setCodigoUltimaCompraCen(null);
            }
            update(materialBean, null, String.valueOf(codigoFilial), null);
        }
    }

}
