/*
 * Records entry conferences tied to a pedido or a nota fiscal, and cancels them. Insert saves the
 * conference header first. Then, for a linked pedido and a linked nota fiscal, it writes an S-type
 * stock entry for each item flagged estoqueAlterado. Then, for every received material, it saves
 * the material row, an E-type stock entry with a BigDecimal-computed total, the link row between
 * conference and stock entry, and the material's last-purchase data with a freight share.
 * estornaConferencia updates the header, calls MaterialService.alteraCodigoConf per material,
 * stamps each linked stock entry with the conference's cancellation date and user, and removes its
 * lots. Both read the current filial and user from the shared Variaveis state.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.estoque.ConferenciaEntradaDao;
import evtevex.model.dao.estoque.ConferenciaEntradaMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.financeiro.NotaFiscalService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class ConferenciaEntradaService extends AbstractThreadService {
    
    /**
     * Used only by estornaConferencia, to remove the lots of each cancelled stock entry.
     */
    private MaterialLoteService materialLoteService = new MaterialLoteService();
    /**
     * Scale, in decimal places, for the stock entry total computed in insert.
     */
    private static final int CASAS_MAIOR = 4;
    /**
     * Read once when the class loads, so a later change to the parameter is not seen by this
     * class.
     */
    private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    
    public ConferenciaEntradaService () {
        dao = new ConferenciaEntradaDao();
    }
    
    /**
     * Returns false for a null bean and true once every material has been processed; a failure in
     * the DAO or in a called service propagates as an exception and stops the loop.
     */
    public boolean estornaConferencia(ConferenciaEntradaBean bean) throws Exception {
        if (bean == null) {
            return false;
        }
        ConferenciaEntradaBean confBean = bean;
        // The header is updated first with whatever cancellation date and user the caller set on
        // the bean; the same two values are copied onto each linked stock entry below.
        dao.update(confBean, Variaveis.filialPadrao);
        ConferenciaEntradaMaterialBean material;
        LancamentoEstoqueService serviceLancto = new LancamentoEstoqueService();
        
        for (int i = 0; i < confBean.getMateriais().size(); ++i) {
            material = confBean.getMateriais().get(i);
            
            // A missing nota fiscal or pedido is passed on as code 0.
            Integer codigoNota = confBean.getNotaFiscal() != null? confBean.getNotaFiscal().getCodigo() : 0;
            Integer codigoPedido = confBean.getPedido() != null? confBean.getPedido().getCodigo() : 0;
            
            new MaterialService().alteraCodigoConf(Integer.valueOf( Variaveis.filialPadrao ), material.getMaterial().getCodigo(), codigoNota, codigoPedido);
            ConferenciaEntradaLanctoEstoqueService conferenciaLanctoService = new ConferenciaEntradaLanctoEstoqueService();
            // Finds the link through the conference and material codes, taking the first link
            // whose stock entry is for this material.
            ConferenciaEntradaLanctoEstoqueBean beanLancto = conferenciaLanctoService.getConferenciaEntradaLanctoEstoque(material.getFilial().getCodigo().toString(), material.getConferenciaEntrada().getCodigo().toString(), material.getMaterial().getCodigo().toString());
            // Materials with no link, or with a link that has no stock entry, are skipped.
            if (beanLancto != null && beanLancto.getLancamentoEstoque() != null) {
                LancamentoEstoqueBean aux = serviceLancto.get(beanLancto.getLancamentoEstoque().getFilial().getCodigo().toString(), beanLancto.getLancamentoEstoque().getCodigo().toString());
                if (aux != null) {
                    aux.setDataHoraCancelamento(confBean.getDataHoraCancelamento());
                    aux.setUsuarioCancelamento(confBean.getUsuarioCancelamento());
                    // Saved with mode 1, whereas insert saves new entries with mode 0.
                    serviceLancto.gravaAutoCopiaSemCommit(aux, 1, Variaveis.filialPadrao, true, null);
                    // Lots are removed for this stock entry under the current filial, with the
                    // current time as the date.
                    materialLoteService.removerLoteLancamentoEstoque(Variaveis.filialPadrao, aux.getCodigo().toString(), new Date());
                }
            }
        }
        return true;
    }
    
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }
    
    /**
     * Uses the session's default filial; the two-argument overload takes it explicitly.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return ((ConferenciaEntradaDao) dao).getBean(Variaveis.filialPadrao, codigo);
    }
    
    public AbstractThreadBean get( String filial, String codigo ) throws Exception{
        return ((ConferenciaEntradaDao)dao).getBean( filial, codigo );
    }
    
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return ((ConferenciaEntradaDao) dao).getVO(Variaveis.filialPadrao, codigo);
    }
    
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((ConferenciaEntradaDao) dao).getVO(filial, codigo);
    }
    
    /**
     * @param bean Contém os dados da ConferenciaEntrada a ser gravada
     * @param codigo Contém o código da conferência de entrada.
     * @param filialPadrao Contém a filial atual.
     * @param filiais Filiais repassadas à gravação dos vínculos entre a conferência e os lançamentos de estoque.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A null bean is a no-op; nothing is written.
        if (bean == null) {
            return;
        }
        ConferenciaEntradaBean confBean = (ConferenciaEntradaBean) bean;
        // codigo must be an Integer or null, or the cast throws ClassCastException before anything
        // is saved.
        confBean.setCodigo((Integer)codigo);
        
        // The header is written before any material, stock entry or link row that refers to it
        // through confBean.toVO().
        dao.insert(confBean, filialPadrao);
        
        
        // Freight is taken from the pedido and then from the nota fiscal, so when both are linked
        // the nota fiscal's value is the one used; with neither it stays 0.
        Double valorFrete = 0D;
        
        
        ConferenciaEntradaMaterialDao daoMaterial = new ConferenciaEntradaMaterialDao();
        LancamentoEstoqueService serviceLancto = new LancamentoEstoqueService();
        ConferenciaEntradaLanctoEstoqueService serviceConferenciaLancto = new ConferenciaEntradaLanctoEstoqueService();
        
        if (confBean.getPedido() != null) {
            // The pedido is reloaded through PedidoService, so its materials and freight come from
            // that service rather than from the reference held by the conference.
            PedidoBean pedido = (PedidoBean)new PedidoService().get(confBean.getPedido().getCodigo().toString());
            valorFrete = pedido.getValorFrete();
            
            for (int i = 0; i < pedido.getMateriais().size(); ++i) {
                PedidoMaterialBean beanPedMat = pedido.getMateriais().get(i);
                // Only items whose estoqueAlterado is true get an S-type entry; null counts as
                // false.
                if (beanPedMat.getEstoqueAlterado() != null && beanPedMat.getEstoqueAlterado()) {
                    
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);
                    
                    LancamentoEstoqueBean lanctoEstoque = new LancamentoEstoqueBean();
                    // The default stock cell of the filialPadrao argument is used, while the
                    // entry's filial is Variaveis.filialPadrao; the nota fiscal branch uses
                    // Variaveis.filialPadrao for both.
                    lanctoEstoque.setCelulaEstoque( new CelulaEstoqueService().getCelulaPadraoVO(filialPadrao) );
                    lanctoEstoque.setDataConciliacao(new Date());
                    lanctoEstoque.setDataHora(new Date());
                    lanctoEstoque.setFilial(filial);
                    lanctoEstoque.setMaterial((MaterialVO)beanPedMat.getMaterial().toVO());
                    lanctoEstoque.setQuantidade(beanPedMat.getQuantidade());
                    lanctoEstoque.setSituacao("O");
                    lanctoEstoque.setTipo("S");
                    lanctoEstoque.setTipoOrigem("C");
                    lanctoEstoque.setUsuario(usuario);
                    lanctoEstoque.setUsuarioConciliacao(usuario);
                    // Unlike the nota fiscal branch, the unit and total values are copied from the
                    // pedido item.
                    lanctoEstoque.setValorUnitario( beanPedMat.getValorUnitario() );
                    lanctoEstoque.setValorTotal( beanPedMat.getValorTotal() );
                    serviceLancto.gravaAutoCopiaSemCommit(lanctoEstoque, 0, filialPadrao, true, null);
                }
            }
        }
        if (confBean.getNotaFiscal() != null) {
            NotaFiscalVO notaVO = confBean.getNotaFiscal();
            // Reloaded under the nota fiscal's own filial, which may differ from the current one.
            NotaFiscalBean nota = (NotaFiscalBean)new NotaFiscalService().get(notaVO.getFilial().getCodigo().toString(), notaVO.getCodigo().toString());
            valorFrete = nota.getValorFrete();
            
            for (int i = 0; i < nota.getMateriais().size(); ++i) {
                NotaFiscalMaterialBean material = nota.getMateriais().get(i);
                
                if (material.getEstoqueAlterado() != null && material.getEstoqueAlterado()) {
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);
                    
                    LancamentoEstoqueBean lanctoEstoque = new LancamentoEstoqueBean();
                    lanctoEstoque.setCelulaEstoque( new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao) );
                    lanctoEstoque.setDataConciliacao(new Date());
                    lanctoEstoque.setDataHora(new Date());
                    lanctoEstoque.setFilial(filial);
                    lanctoEstoque.setMaterial(material.getMaterial());
                    lanctoEstoque.setQuantidade(material.getQuantidade());
                    lanctoEstoque.setSituacao("O");
                    lanctoEstoque.setTipo("S");
                    lanctoEstoque.setTipoOrigem("C");
                    lanctoEstoque.setUsuario(usuario);
                    lanctoEstoque.setUsuarioConciliacao(usuario);
                    serviceLancto.gravaAutoCopiaSemCommit(lanctoEstoque, 0, Variaveis.filialPadrao, true, null);
                }
            }
        }
        
        // Summed before the loop so every material gets the same freight divisor. Example: freight
        // 30 over received quantities 10 and 20 gives 30 / 30 = 1.0 per unit for both.
        Double quantidade = 0D;        
        for (ConferenciaEntradaMaterialBean material : confBean.getMateriais()) {
            quantidade += material.getQuantidadeRecebida();
        }                        
        for (int i = 0; i < confBean.getMateriais().size(); ++i) {
            ConferenciaEntradaMaterialBean material = confBean.getMateriais().get(i);
            // Each material row is attached to the header just inserted before it is saved.
            material.setConferenciaEntrada((ConferenciaEntradaVO)confBean.toVO());
            // Saved under the conference's own filial, whereas the stock entry below uses
            // Variaveis.filialPadrao.
            daoMaterial.insert(material, String.valueOf(confBean.getFilial().getCodigo()));
            
            LancamentoEstoqueBean lanctoEstoqueBean = new LancamentoEstoqueBean();
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            
            lanctoEstoqueBean.setFilial(filial);
            lanctoEstoqueBean.setCelulaEstoque(material.getCelulaEstoque());
            // Dated with the conference's date and time, not the current time used for the S-type
            // entries above.
            lanctoEstoqueBean.setDataConciliacao(confBean.getDataHora());
            lanctoEstoqueBean.setDataHora(confBean.getDataHora());
            lanctoEstoqueBean.setMaterial(material.getMaterial());
            lanctoEstoqueBean.setQuantidade(material.getQuantidadeRecebida());
            lanctoEstoqueBean.setSituacao("O");
            lanctoEstoqueBean.setTipo("E");
            lanctoEstoqueBean.setTipoOrigem("C");
            lanctoEstoqueBean.setUsuario(confBean.getUsuario());
            lanctoEstoqueBean.setUsuarioConciliacao(confBean.getUsuario());
            
            lanctoEstoqueBean.setValorUnitario(material.getValorUnitario());
            // The price and the quantity come from their decimal text. Both
            // are scaled to 4 places before multiplying, and the product, which has 8 places, is
            // scaled back to 4. Example: 2.5 × 3 gives 7.50000000, stored as 7.5000.
            BigDecimal valorTotal = new BigDecimal(material.getValorUnitario().toString()).setScale(CASAS_MAIOR, ROUND).multiply(BigDecimal.valueOf(material.getQuantidadeRecebida().doubleValue()).setScale(CASAS_MAIOR, ROUND));
            valorTotal = valorTotal.setScale(CASAS_MAIOR, ROUND);
            
            // The scaled BigDecimal is turned back into a double for the bean.
            lanctoEstoqueBean.setValorTotal(valorTotal.doubleValue());
            serviceLancto.gravaAutoCopiaSemCommit(lanctoEstoqueBean, 0, filialPadrao, true, null);
            
            
            // Built after the stock entry is saved, from that entry's VO, so the link points at
            // the entry just written.
            ConferenciaEntradaLanctoEstoqueBean conferenciaLanctoBean = new ConferenciaEntradaLanctoEstoqueBean();
            conferenciaLanctoBean.setConferenciaEntrada((ConferenciaEntradaVO)confBean.toVO());
            conferenciaLanctoBean.setFilial(confBean.getFilial());
            conferenciaLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO)lanctoEstoqueBean.toVO());
            
            // codigo is null here; ConferenciaEntradaLanctoEstoqueService.insert ignores it.
            serviceConferenciaLancto.insert(conferenciaLanctoBean, null, filialPadrao, filiais);
            
            HashMap <String,Object> params = new HashMap();
            params.put( "filial", filial.getCodigo().toString() );
            params.put( "codigoMaterial", lanctoEstoqueBean.getMaterial().getCodigo().toString() );
            // The nota fiscal's issue date is preferred over the conference date when a nota
            // fiscal is linked.
            params.put( "dataHora", confBean.getNotaFiscal() != null ? confBean.getNotaFiscal().getDataEmissao() : confBean.getDataHora() );
            params.put( "valoUnitario", material.getValorUnitario() );
            params.put( "quantidade", lanctoEstoqueBean.getQuantidade() );
            // Records this conference's code with the last-purchase data.
            params.put( "codigoUltimaCompraCen", confBean.getCodigo() );
           
            // frete rateado pela quantidade total recebida na conferência
            params.put( "rateioFrete", valorFrete/quantidade );
            new MaterialService().atualizarDadoUltimaCompra( params );
        }
        
    }
        
    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }
    
    /**
     * Despite the name, this goes through the DAO's loadVO, asking for ConferenciaEntradaBean
     * instances.
     */
    @Override
    public Set load(String where) throws Exception {
        return ((ConferenciaEntradaDao) dao).loadVO(ConferenciaEntradaBean.class, where);
    }
    
    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }
    
    @Override
    public Set loadVO(String where) throws Exception {
        return ((ConferenciaEntradaDao) dao).loadVO(ConferenciaEntradaVO.class, where);
    }
    
    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }
    
    /**
     * Opens the search form over conferences of the current filial that have neither a
     * cancellation date nor a cancellation user, ordered by code. Returns the chosen cen_codigo as
     * text, or null when the form could not be created, nothing was selected or no record came
     * back.
     */
    public String pesquisaVO(Object owner, AbstractThreadVO bean) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando Conferências de Entrada");
        if (p != null) {
            p.setSql("select cen_codigo, cen_datahora, cen_observacao from conferenciaentrada ");
            p.removerCampos();
            p.adicionaCampo("cen_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cen_datahora", "Data Hora", 4, "", 0);
            p.adicionaCampo("cen_observacao", "Observação", 0, "", 2);
            p.setFiltroInicial("Código", 0);
            p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and cen_datahoracancelamento IS NULL and usr_codcancelamento IS NULL ");
            p.setOrdem("cen_codigo");
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                Hashtable result = p.getRegistroSelecionado();
                if (result != null) {
                    return String.valueOf(result.get("cen_codigo"));
                }
                return null;
            }
        }
        return null;
    }
    
    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }
    
    /**
     * Delegates to the DAO to find the conference tied to a nota fiscal in the given filial.
     */
    public ConferenciaEntradaVO getConferenciaEntradaNotaFiscal(String filial, String codigoNota) throws ThreadDaoException {
        return ((ConferenciaEntradaDao) dao).getConferenciaEntradaNotaFiscal(filial, codigoNota);
    }
}
