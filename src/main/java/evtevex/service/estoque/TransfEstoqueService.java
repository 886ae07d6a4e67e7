/*
 * Records stock transfers between two stock cells and searches for them. insert stores the
 * transfer header through TransfEstoqueDao. For each material it then writes the material row, an
 * "S" entry on the origin cell created in situation "O", and an "E" entry on the destination cell
 * left in situation "A", linking each entry to the transfer; lots are handled when the material
 * asks for them. conciliaTransferencia later turns the non-"S" entries held on the bean into "O".
 * The two search dialogs tell transfers apart by those entry situations within
 * Variaveis.filialPadrao.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.dao.estoque.TransfEstoqueDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;
import evtevex.service.AbstractThreadService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

public class TransfEstoqueService extends AbstractThreadService {

    /**
     * Scale of four decimal places used together with ROUND when insert multiplies unit value by
     * quantity.
     */
    private final int CASAS_MAIOR = 4;
    /**
     * Rounding mode read from the general parameters once, when the service is created.
     */
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    public TransfEstoqueService() {
        super();
        // The inherited dao field is set to a TransfEstoqueDao here, and every other method casts
        // it back to that type.
        this.dao = new TransfEstoqueDao();
    }

    /**
     * Does nothing, so transfers are never removed through this service.
     */
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        /*
         * Esta classe não implementa este método.
         */
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Uses the default branch from Variaveis and passes false for trazerEstornados.
        return get(Variaveis.filialPadrao, codigo, false);
    }

    public AbstractThreadBean get(String filial, String codigo, boolean trazerEstornados) throws Exception {
        // The flag is handed to the DAO unchanged, and the DAO decides how it filters.
        return ((TransfEstoqueDao) dao).getBean(filial, codigo, trazerEstornados);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        // Uses the default branch from Variaveis.
        return getVO(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((TransfEstoqueDao) dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        TransfEstoqueBean beanEstoque = (TransfEstoqueBean) bean;

        // The code must be an Integer or the cast throws ClassCastException. The header is
        // inserted before any material so the material and link rows can refer to it.
        beanEstoque.setCodigo((Integer) codigo);
        ((TransfEstoqueDao) dao).insert(beanEstoque, filialPadrao);
        /*
         * insere a lista de Materiais
         */
        ArrayList<TransfEstoqueMaterialBean> materiais = beanEstoque.getMateriais();
        // With a null or empty list only the header is stored and the bean's entry list is left as
        // it was; the requisition step below still runs.
        if (materiais != null && materiais.size() > 0) {
            // These services are created once and reused for every material in the loop.
            TransfEstoqueMaterialService serviceMaterial = new TransfEstoqueMaterialService();
            LancamentoEstoqueService serviceLancto = new LancamentoEstoqueService();
            TransfEstoqueLanctoEstoqueService serviceEstoqueLancto = new TransfEstoqueLanctoEstoqueService();
            LancamentoEstoqueBean lanctoBean;
            TransfEstoqueLanctoEstoqueBean estoqueLanctoBean;
            // Collects both entries of every material in order, S then E, so a transfer with 3
            // materials ends with 6 entries passed to setLancamentos.
            ArrayList<LancamentoEstoqueBean> listaLanctos = new ArrayList<LancamentoEstoqueBean>();

            for (int i = 0; i < materiais.size(); i++) {
                TransfEstoqueMaterialBean materialBean = materiais.get(i);
                // Each material points to the header as a VO, which already carries the code set
                // above.
                materialBean.setTransfEstoque((TransfEstoqueVO) beanEstoque.toVO());
                serviceMaterial.insert(materialBean, null, filialPadrao, filiais);
                /*
                 * Para cada Material é criado um par de lançamento com tipo = S e tipo = E
                 * ie uma saida da celula de origem e uma entrada na celula de destino
                 *
                 * Lançamento para redução do estoque da celula atual
                 */
                lanctoBean = new LancamentoEstoqueBean();
                lanctoBean.setCelulaEstoque(beanEstoque.getCelulaOrigem());

                // The outgoing entry is reconciled at creation: its conciliation date and user are
                // the transfer's own date and user, and its situation is "O", so the
                // not-reconciled search never matches it.
                lanctoBean.setDataConciliacao(beanEstoque.getDataHora());
                lanctoBean.setDataHora(beanEstoque.getDataHora());
                lanctoBean.setFilial(materialBean.getFilial());
                lanctoBean.setMaterial(materialBean.getMaterial());
                lanctoBean.setQuantidade(materialBean.getQuantidade());
                lanctoBean.setSituacao("O");
                // Both entries of a material carry tipoOrigem "T".
                lanctoBean.setTipoOrigem("T");
                lanctoBean.setUsuario(beanEstoque.getUsuario());
                lanctoBean.setUsuarioConciliacao(beanEstoque.getUsuario());

                lanctoBean.setTipo("S");
                listaLanctos.add(lanctoBean);

                // Unit value times quantity at four decimals, with a missing unit value counted as
                // zero: 2.5 and 3 become 2.5000 and 3.0000, giving 7.5000. A null quantity makes
                // toString throw NullPointerException.
                BigDecimal valorTotal = new BigDecimal(materialBean.getMaterial().getValorUnit() == null ? "0" : materialBean.getMaterial().getValorUnit().toString()).setScale(CASAS_MAIOR, ROUND);
                valorTotal = valorTotal.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(CASAS_MAIOR, ROUND));
                valorTotal = valorTotal.setScale(CASAS_MAIOR, ROUND);

                // Saved with mode 0, while conciliaTransferencia saves the incoming entries with
                // mode 1.
                serviceLancto.gravaAutoCopiaSemCommit(lanctoBean, 0, filialPadrao, true, null);
                // lotes do material
                if (materialBean.getMaterial().getSolicitarLote()) {
                    // Only lots that are not removed, are not entry lots and are flagged for
                    // change produce lot records on the outgoing entry.
                    for (MaterialLoteBean materialLoteBean : lanctoBean.getMaterial().getLotes()) {
                        if (!materialLoteBean.getRemovido() && !materialLoteBean.isLoteEntrada() && materialLoteBean.getAlterar()) {
                            new MaterialService().gerarMaterialLoteLancEstoqueAlteradoTransferencia(materialLoteBean.getMaterial().getFilial(), (LancamentoEstoqueVO) lanctoBean.toVO(), materialLoteBean);
                        }
                    }
                }
                lanctoBean.getCodigo();

                // The link row is built only after the entry has been saved, and it joins the
                // transfer to the outgoing entry.
                estoqueLanctoBean = new TransfEstoqueLanctoEstoqueBean();

                estoqueLanctoBean.setFilial(materialBean.getFilial());
                estoqueLanctoBean.setTransfEstoque((TransfEstoqueVO) beanEstoque.toVO());
                estoqueLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO) lanctoBean.toVO());
                serviceEstoqueLancto.insert(estoqueLanctoBean, null, filialPadrao, filiais);

                /*
                 * insere um lançamento para a celula de destino
                 */
                lanctoBean = new LancamentoEstoqueBean();
                // Second entry of the pair, on the destination cell, with the same material,
                // quantity and date.
                lanctoBean.setCelulaEstoque(beanEstoque.getCelulaDestino());
                // Left unreconciled, with no conciliation date or user and situation "A". This is
                // the state pesquisaTransfEstoqueNaoConciliadaVO finds and conciliaTransferencia
                // later changes to "O".
                lanctoBean.setDataConciliacao(null);
                lanctoBean.setDataHora(beanEstoque.getDataHora());
                lanctoBean.setFilial(materialBean.getFilial());
                lanctoBean.setMaterial(materialBean.getMaterial());
                lanctoBean.setQuantidade(materialBean.getQuantidade());
                lanctoBean.setSituacao("A");
                lanctoBean.setTipoOrigem("T");
                lanctoBean.setUsuario(beanEstoque.getUsuario());
                lanctoBean.setUsuarioConciliacao(null);
                lanctoBean.setTipo("E");
                listaLanctos.add(lanctoBean);

                serviceLancto.gravaAutoCopiaSemCommit(lanctoBean, 0, filialPadrao, true, null);
                // Only non-removed entry lots produce lot records here, the complement of the
                // isLoteEntrada test used for the outgoing entry.
                if (materialBean.getMaterial().getSolicitarLote()) {
                    for (MaterialLoteBean materialLoteBean : lanctoBean.getMaterial().getLotes()) {
                        if (!materialLoteBean.getRemovido() && materialLoteBean.isLoteEntrada()) {
                            new MaterialService().gerarMaterialLoteLancEstoque(materialLoteBean.getMaterial().getFilial(), (LancamentoEstoqueVO) lanctoBean.toVO(), materialLoteBean);
                        }
                    }
                }

                // Links the incoming entry to the transfer in the same way as the outgoing one.
                estoqueLanctoBean = new TransfEstoqueLanctoEstoqueBean();
                estoqueLanctoBean.setFilial(materialBean.getFilial());
                estoqueLanctoBean.setTransfEstoque((TransfEstoqueVO) beanEstoque.toVO());
                estoqueLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO) lanctoBean.toVO());
                serviceEstoqueLancto.insert(estoqueLanctoBean, null, filialPadrao, filiais);
            }

            // Keeps the generated entries on the bean so conciliaTransferencia can reconcile them
            // from the same object.
            beanEstoque.setLancamentos(listaLanctos);
        }

        /*
         * caso a transferência tenha vindo por uma requisição de estoque
         * a requisição é marcada com a situação "O".
         */
        RequisicaoEstoqueVO reqVo = beanEstoque.getRequisicao();
        // The requisition is reloaded by branch and code taken from the VO, and both must be
        // non-null or toString throws. If it is no longer found nothing changes; otherwise its
        // situation becomes "O".
        if (reqVo != null) {
            RequisicaoEstoqueService reqService = new RequisicaoEstoqueService();
            RequisicaoEstoqueBean reqBean = (RequisicaoEstoqueBean) reqService.get(reqVo.getFilial().getCodigo().toString(), reqVo.getCodigo().toString());
            if (reqBean != null) {
                reqBean.setSituacao("O");
                reqService.update(reqBean, null, filialPadrao, filiais);
            }
        }
    }

    /**
     * Reconciles the entries already on the bean. A null bean is ignored, a null list throws, and
     * an empty list does nothing.
     */
    public void conciliaTransferencia(TransfEstoqueBean bean) throws Exception {
        if (bean == null) {
            return;
        }

        ArrayList<LancamentoEstoqueBean> lanctos = null;
        lanctos = bean.getLancamentos();

        if (lanctos == null) {
            throw new Exception("Nenhum lançamento localizado.");
        }

        UsuarioVO usuario = new UsuarioVO();
        // Only the code is set on this user object, and the same instance is shared by every entry
        // in the call.
        usuario.setCodigo(Variaveis.login);
        for (int i = 0; i < lanctos.size(); i++) {
            LancamentoEstoqueBean lancto = lanctos.get(i);
            // Every type other than "S", in any letter case, is reconciled. A null type throws
            // NullPointerException.
            if (!lancto.getTipo().equalsIgnoreCase("S")) {
                lancto.setDataConciliacao(new Date());
                lancto.setUsuarioConciliacao(usuario);
                lancto.setSituacao("O");
                // Each entry is saved with mode 1 in the default branch, using a new
                // LancamentoEstoqueService each time.
                new LancamentoEstoqueService().gravaAutoCopiaSemCommit(lancto, 1, Variaveis.filialPadrao, true, null);
            }

        }
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        // Returns null and runs no query; the overload with a where clause does the work.
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // Goes through the DAO's loadVO but asks for TransfEstoqueBean objects, while loadVO below
        // asks for TransfEstoqueVO objects.
        return ((TransfEstoqueDao) dao).loadVO(TransfEstoqueBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        // Returns null and runs no query.
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return ((TransfEstoqueDao) dao).loadVO(TransfEstoqueVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Opens a search over transfers of the default branch whose tra_origem is 'T', ordered by
        // code, that waits for the user before querying, and returns the chosen record.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("usuario", "Usuário", 0, "", 2, 0);
        tela.adicionaCampo("datahora", "Data/hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 100);

        tela.setFiltroInicial("codigo", 2);
        StringBuilder filtro = new StringBuilder();
        // The branch is written into the filter without quotes.
        filtro.append("fil_codigo = ").append(Variaveis.filialPadrao).append(" and ");
        filtro.append("tra_origem = '").append("T").append("'");
        tela.setFiltro(filtro.toString());

        tela.setColunaOrdenacao("Código");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Lists transfers that have at least one linked entry in situation "A". distinct collapses the
     * rows that one transfer gets from its several entries. Returns the selected row, or null when
     * no dialog is created or nothing is chosen.
     */
    public Hashtable pesquisaTransfEstoqueNaoConciliadaVO(Object owner, boolean trazerEstornadas) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando Transferências de Estoque não conferidas");
        if (p != null) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select distinct tra.tra_codigo as tra_codigo, ");
            buf.append("                 tra.usr_codigo as usr_codigo, ");
            buf.append("                 tra.tra_datahora as tra_datahora, ");
            buf.append("                 celori.cel_descricao as cel_descricaoori, ");
            buf.append("                 celdest.cel_descricao as cel_descricaodest, ");
            buf.append("                 ree.ree_codigo as ree_codigo, ");
            buf.append("                 ree.ree_observacao as ree_observacao ");

            buf.append("   from transfestoque tra ");
            buf.append("   join transfestoquelanctoestoque tel on (tra.fil_codigo = tel.fil_codigo and tra.tra_codigo = tel.tra_codigo) ");
            buf.append("   join lanctoestoque lce on (tel.fil_codigo = lce.fil_codigo and tel.lce_codigo = lce.lce_codigo and lce.lce_situacao = UPPER('").append("A").append("')) ");
            // Both cell joins are inner, so a transfer whose origin or destination cell is absent
            // in the same branch is not listed.
            buf.append("   join celulaestoque celori on (tra.cel_codorigem = celori.cel_codigo and tra.fil_codigo = celori.fil_codigo) ");
            buf.append("   join celulaestoque celdest on (tra.cel_coddestino = celdest.cel_codigo and tra.fil_codigo = celdest.fil_codigo) ");
            // The left join keeps transfers that have no requisition, and they show empty
            // requisition columns.
            buf.append("   left join requisicaoestoque ree on (tra.fil_codigo = ree.fil_codigo and tra.ree_codigo = ree.ree_codigo) ");
            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("tra.tra_codigo", "Cód.", 1, "", 3, 35);
            p.adicionaCampo("tra.usr_codigo", "Usuário", 0, "", 2, 0);
            p.adicionaCampo("tra.tra_datahora", "Data/Hora", 4, "", 3, 75);
            p.adicionaCampo("celori.cel_descricao", "Cél. Origem", 0, "", 3, 0);
            p.adicionaCampo("celdest.cel_descricao", "Cél. Destino", 0, "", 3, 0);
            p.adicionaCampo("ree.ree_codigo", "Req.", 1, "", 3, 40);
            p.adicionaCampo("ree.ree_observacao", "Observação Req.", 0, "", 2, 0);

            p.setFiltroInicial("Código", 3);

            String filtro;
            filtro = "tra.fil_codigo = " + Variaveis.filialPadrao;
            // Unless trazerEstornadas is true, transfers with a cancellation date are left out.
            if (!trazerEstornadas) {
                filtro += " and tra.tra_datacancelamento IS NULL ";
            }
            p.setFiltro(filtro);

            p.setOrdem("Cód.");
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Lists transfers with at least one linked "E" entry in situation "O". That condition is a
     * correlated count in the filter rather than a join, so entry rows do not multiply the result.
     * Returns the selected row or null.
     */
    public Hashtable pesquisaTransfEstoqueConciliadaVO(Object owner, boolean trazerEstornadas) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando Transferências de Estoque conferidas");
        if (p != null) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select distinct tra.tra_codigo as tra_codigo, ");
            buf.append("        tra.usr_codigo as usr_codigo, ");
            buf.append("        tra.tra_datahora as tra_datahora, ");
            buf.append("        celori.cel_descricao as cel_descricaoori, ");
            buf.append("        celdest.cel_descricao as cel_descricaodest, ");
            buf.append("        ree.ree_codigo as ree_codigo, ");
            buf.append("        ree.ree_observacao as ree_observacao ");
            buf.append("   from transfestoque tra ");
            buf.append("   join celulaestoque celori on (tra.cel_codorigem = celori.cel_codigo and tra.fil_codigo = celori.fil_codigo) ");
            buf.append("   join celulaestoque celdest on (tra.cel_coddestino = celdest.cel_codigo and tra.fil_codigo = celdest.fil_codigo) ");
            buf.append("   left join requisicaoestoque ree on (tra.fil_codigo = ree.fil_codigo and tra.ree_codigo = ree.ree_codigo) ");
            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("tra.tra_codigo", "Cód.", 1, "", 3, 35);
            p.adicionaCampo("tra.usr_codigo", "Usuário", 0, "", 2, 0);
            p.adicionaCampo("tra.tra_datahora", "Data/Hora", 4, "", 3, 75);
            p.adicionaCampo("celori.cel_descricao", "Cél. Origem", 0, "", 3, 0);
            p.adicionaCampo("celdest.cel_descricao", "Cél. Destino", 0, "", 3, 0);
            p.adicionaCampo("ree.ree_codigo", "Req.", 1, "", 3, 40);
            p.adicionaCampo("ree.ree_observacao", "Observação Req.", 0, "", 2, 0);

            p.setFiltroInicial("Código", 3);

            StringBuilder buf2 = new StringBuilder();
            buf2.append("     tra.fil_codigo = ").append(Variaveis.filialPadrao);
            buf2.append(" and (select count(1) ");
            buf2.append("        from transfestoquelanctoestoque b ");
            buf2.append("        join lanctoestoque c on (b.fil_codigo = c.fil_codigo and b.lce_codigo = c.lce_codigo and c.lce_situacao = UPPER('").append("O").append("') and c.lce_tipo = UPPER('").append("E").append("')) ");
            buf2.append("       where b.fil_codigo = tra.fil_codigo ");
            buf2.append("         and b.tra_codigo = tra.tra_codigo ");
            buf2.append("     ) > 0 ");
            // Same exclusion of transfers with a cancellation date as in the not-reconciled
            // search.
            if (!trazerEstornadas) {
                buf2.append(" and tra.tra_datacancelamento IS NULL ");
            }
            p.setFiltro(buf2.toString());

            p.setOrdem("Cód.");
            // Only this search sets setExecutarAoAbrir(false); the not-reconciled one leaves it
            // unset.
            p.setExecutarAoAbrir(false);
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Only the header is updated, and its materials, entries and requisition stay unchanged.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((TransfEstoqueDao) dao).update(bean, filialPadrao);
    }
}
