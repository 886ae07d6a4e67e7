/*
 * Records, totals, validates and reverses a baixa, which is the settlement that links
 * receivable/payable titles (ReceberPagarBean) to payment entries (LancamentoBean) through
 * BaixaDao and several link services. insert stores the header first, then saves each title,
 * creates commission payables for receivable titles whose nota fiscal has a convênio with
 * representatives, and links new or existing payment entries to the baixa. estornarBaixa asks the
 * user for a reason, updates the quitado titles, undoes commissions through removerComissao, marks
 * the baixa "E" and reverses its cash entries. atualizarValores and the grid validators work on
 * in-memory beans and ModeloGridTable rows before saving, with titles in column 6 and payments in
 * column 4.
 */
package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.AlterarPlanoCustoPagamentos;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.financeiro.BaixaDao;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioEntidadeBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.ConvenioEntidadeService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Service for BaixaBean records; the inherited dao is set to a BaixaDao in the constructor, and
 * several methods cast it back to reach BaixaDao-specific queries.
 */
public class BaixaService extends AbstractThreadService {
    
    /**
     * Decimal places for commission amounts, read from ParametrosGerais once when the service is
     * built; atualizarValores and criarBigDecimal read the parameter again on every call instead.
     */
    private int CASAS = ParametrosGerais.getCasasPrecoExame();
    /**
     * Rounding mode paired with CASAS, captured at construction and used in every setScale and
     * divide of the commission formulas.
     */
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * Message stored under the key false by validarPlanosDeContasNosPagamentos when the
     * plan-of-accounts allocation blocks the baixa.
     */
    public static final String MENSAGEM_VALIDACAO_PLANO_CONTAS = "O valor total da baixa do título deve ser apropriado nos planos de conta";
    /**
     * Same role as the previous constant, for validarCentrosDeCustosNosPagamentos.
     */
    public static final String MENSAGEM_VALIDACAO_CENTROS_CUSTO = "O valor total da baixa do titulo deve ser apropriado nos centros de custo";    

    /**
     * Installs BaixaDao as dao; the casts to BaixaDao in getCodigoBaixa, getReceberPagarBaixa,
     * getSomenteQuitados and get(filial, codigo) depend on it.
     */
    public BaixaService() {
        dao = new BaixaDao();
    }

    /**
     * Looks up a baixa code from a title's filial and code; the query itself is in BaixaDao.
     */
    public Integer getCodigoBaixa (String filialTituloBaixa, String codigoTituloBaixa) throws SQLException {
        return ((BaixaDao) dao).getCodigoBaixa(filialTituloBaixa, codigoTituloBaixa);
    }
    
    /**
     * Returns null on success and a message when the user cancels, picks no reason, or a
     * commission payable blocks the reversal; missing keys or missing linked rows raise exceptions
     * instead. The steps run in a fixed order: reason dialog, title updates, commission removal,
     * SQL update of titles, baixa update, then cash entry reversal.
     */
    public String estornarBaixa(BaixaBean bean) throws Exception{
        StringBuilder buf = new StringBuilder();
        ResultSet rs = null;        
        // Checked before the dialog opens, so a bean without filial or code never prompts the
        // user.
        if (bean == null || bean.getFilial() == null || bean.getCodigo() == null) {
            throw new NullPointerException("Erro ao estornar Baixa. ");
        }        
        int codFilial = bean.getFilial().getCodigo();
        int codBaixa = bean.getCodigo();        
        String erro;        
        
        // The dialog's getOK, getCodigoMotivo and getMotivoCancelamento are read after
        // setVisible(true) returns and are used later to fill the baixa's cancellation fields.
        SolicitarMotivoCancelamento telaMotivoCancelamento 
                = new SolicitarMotivoCancelamento(Laboratorio.getInstancia(), "Motivo de Estorno", false);
        telaMotivoCancelamento.setVisible(true);
        
        // Cancelling here returns before any database statement is issued.
        if (!telaMotivoCancelamento.getOK()) {
            erro = "Estorno cancelado";
            return erro;
        }
        
        // A motive code of -1 means no reason was chosen; the reversal stops with a message and
        // nothing has been written yet.
        if (telaMotivoCancelamento == null || (telaMotivoCancelamento.getCodigoMotivo() == -1)) {
            erro = "O Motivo de Estorno da Baixa não foi selecionado.\nO estorno será abortado.";            
            return erro;
        }
        
        // Muda a situação dos pagars/recebers associados à baixa.
        buf = new StringBuilder();
        // Collects the codes of titles linked to this baixa, in the baixa's filial, whose
        // situation is "Q"; titles in any other situation are left out of every later step.
        buf.append(" select brp.rpg_codigo as codigo");
        buf.append("   from baixareceberpagar brp ");
        buf.append("   join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo ");
        buf.append("  where brp.fil_codigo = ").append(codFilial);
        buf.append("    and brp.bxa_codigo = ").append(codBaixa);
        buf.append("    and rpg.rpg_situacao = '").append("Q").append("' ");
        rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        ArrayList<String> arrayCodRecPag = new ArrayList<>();
        while (rs.next()) {
            // Each matching title is reloaded in full through ReceberPagarService, set to "A" and
            // saved, while its code is kept for the IN list of the later UPDATE.
            ReceberPagarBean beanAux = (ReceberPagarBean) (new ReceberPagarService()).get(String.valueOf(codFilial), rs.getString("codigo"));
            arrayCodRecPag.add(rs.getString("codigo"));
            beanAux.setSituacao("A");
            new ReceberPagarService().update(beanAux, beanAux.getCodigo(), String.valueOf(codFilial), null);
        }
        // With no linked quitado title the method throws before removerComissao or any other
        // change runs.
        if (arrayCodRecPag.size() == 0) {
            throw new SQLException("Nenhum Receber/Pagar associado à Baixa encontrado. ");
        }

        // Removendo as comissões                 
        String erroComissao = removerComissao(bean);
        if (erroComissao != null) {
            return erroComissao;
        }
        
        buf = new StringBuilder();
        // Marks the same titles "E" and appends a note with the baixa code and filial to rpg_obs;
        // SUBSTR keeps the column at 300 characters, so an already long note loses its tail.
        buf.append(" update receberpagar ");
        buf.append("    set rpg_situacao = '").append("E").append("' ");
        buf.append("       ,rpg_obs = SUBSTR(rpg_obs || ' - Estornado pela baixa-> C" + (char) 243 + "d.:" + codBaixa + " Fil.:" + codFilial + "', 1, 300) ");
        buf.append("  where fil_codigo = ").append(codFilial);
        // Funcoes.montaLista turns the collected codes into the IN list; the list is never empty
        // here because of the earlier size check.
        buf.append("    and rpg_codigo IN ").append(Funcoes.montaLista(arrayCodRecPag));
        int qtde = Conexao.executeUpdate(String.valueOf(codFilial), Conexao.getStatement(), buf.toString());        
        // Zero updated rows aborts with an exception after the title and commission changes above
        // were already issued.
        if (qtde == 0) {
            throw new SQLException("Nenhum Receber/Pagar atualizado. ");
        }           
        
        // Estorno da Baixa.
        bean.setSituacao("E");        
        bean.setDescricaoCancelamento(telaMotivoCancelamento.getMotivoCancelamento().getDescricao());        
        bean.setMotivoCancelamento((MotivoCancelamentoVO) telaMotivoCancelamento.getMotivoCancelamento().toVO());
        // The baixa is saved in Variaveis.filialPadrao, not in codFilial. In this class the
        // operation is UPDATE for records that already exist and INSERT for new ones.
        gravaAutoCopiaSemCommit(bean, UPDATE, Variaveis.filialPadrao, null);
        
        // Caixa.
        buf = new StringBuilder();
        // Finds the cash entries linked to the baixa; the left join supplies each entry's station,
        // which LancamentoService.get needs together with filial and code.
        buf.append(" select blc.lcx_codigo as codigo, ");
        buf.append("        lcx.lcx_tipo as tipo,");
        buf.append("        lcx.lcx_situacao as situacao, ");
        buf.append("        lcx.est_codigo as codigoEstacao ");
        buf.append("   from baixalanctocaixa blc");
        buf.append("   left join lanctocaixa lcx on (blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo)");
        buf.append("  where blc.fil_codigo = ").append(codFilial);        
        buf.append("    and blc.bxa_codigo = ").append(codBaixa);        
        ArrayList<String> arrayLcto = new ArrayList<>();
        ArrayList<String> arrayEstacao = new ArrayList<>();
        // Codes and stations go into two parallel lists, so index i in arrayLcto and arrayEstacao
        // always describes the same row.
        rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        while (rs.next()) {            
            arrayLcto.add(rs.getString("codigo"));
            arrayEstacao.add(rs.getString("codigoEstacao"));
        }
        // A baixa with no linked cash entry raises an exception here, after the baixa and titles
        // were already updated.
        if (arrayLcto.size() == 0) {
            throw new SQLException("Nenhum Lançamento associado à Baixa encontrado. ");
        }
        // Each cash entry is reloaded with filial, code and station and then reversed through
        // estornoCancelamento with "X" and false; a failure in any iteration propagates out.
        for (int i = 0; i < arrayLcto.size(); i++) {
            LancamentoService lanctoService = new LancamentoService();
            LancamentoBean lanctoBean = null;            
            lanctoBean = (LancamentoBean) lanctoService.get(String.valueOf(codFilial), arrayLcto.get(i), arrayEstacao.get(i));            
            new LancamentoService().estornoCancelamento(lanctoBean, "X", false, null);            
        }                

        return null;
    }
    
    /**
     * Undoes the commissions created by gerarComissaoReceberPagar for the titles of a baixa,
     * returning a message instead of proceeding when a commission payable is already in use;
     * returns null when every commission could be cancelled or none exists.
     */
    private String removerComissao(BaixaBean baixaBean) throws Exception {
        // Pagar associado.
        ArrayList<ReceberPagarBean> listaRecPag = getReceberPagarBaixa(baixaBean.getFilial().getCodigo().toString(), baixaBean.getCodigo().toString());
        ReceberPagarService serviceRecPag = new ReceberPagarService();

        if (listaRecPag != null) {
            // Se houver comissões geradas, o sistema atualiza a situação delas e desassocia.
            for (int i = 0; i < listaRecPag.size(); i++) {
                ReceberPagarBean recPagAssoc = listaRecPag.get(i);
                // The title is reloaded through the service by filial and code; the list entry is
                // used only for those keys.
                recPagAssoc = (ReceberPagarBean) serviceRecPag.get(listaRecPag.get(i).getFilial().getCodigo().toString(), listaRecPag.get(i).getCodigo().toString());
                // A null list of commission payables skips the inner loop, and the title still has
                // its commission stamp cleared below.
                ArrayList<ReceberPagarBean> listaPagarComissao = serviceRecPag.getPagarComissaoAssociado(recPagAssoc);
                
                for (int j = 0; (listaPagarComissao != null) && (j < listaPagarComissao.size()); j++) {
                    ReceberPagarBean recPag = listaPagarComissao.get(j);
                    // The check and the update act on the record returned by
                    // getUltimoEstadoReceberPagar, reloaded by its own filial and code, rather
                    // than on the list entry.
                    ReceberPagarVO recPagAux = serviceRecPag.getUltimoEstadoReceberPagar((ReceberPagarVO) recPag.toVO());
                    recPag = (ReceberPagarBean) serviceRecPag.get(recPagAux.getFilial().getCodigo().toString(), recPagAux.getCodigo().toString());
                    
                    // Only a payable with origin "C" and a non-null situation other than "A", "C"
                    // or "X" blocks; for example one in situation "Q" produces the message ending
                    // in "Estorne as baixas do pagar...", "L" asks to undo the parcelamento and
                    // "G" the agrupamento. Any other situation gets no action phrase.
                    if ( recPag.getOrigem() != null && recPag.getOrigem().equalsIgnoreCase("C")  
                            && recPag.getSituacao() != null && !recPag.getSituacao().equalsIgnoreCase("A") 
                            && !recPag.getSituacao().equalsIgnoreCase("C") 
                            && !recPag.getSituacao().equalsIgnoreCase("X")) {                        
                        StringBuilder buf = new StringBuilder();
                        buf.append("O pagar de comissão (cód.: ").append(recPag.getCodigo()).append(") está com a situação \"").append(Tipos.tipoSituacaoReceberPagar(recPag.getSituacao())).append("\".\n");
                        buf.append("Não é possível estornar/cancelar a baixa.\n");
                        if (recPag.getSituacao().equalsIgnoreCase("Q")) {
                            buf.append("Estorne as baixas");
                        } else if (recPag.getSituacao().equalsIgnoreCase("L")) {
                            buf.append("Desfaça o parcelamento");
                        } else if (recPag.getSituacao().equalsIgnoreCase("G")) {
                            buf.append("Desfaça o agrupamento");
                        }

                        buf.append(" do pagar para poder estornar/cancelar a nota fiscal.");                        
                        
                        return buf.toString();
                    }
                    
                    // Payables that pass the check, including ones with another origin or a null
                    // situation, are cancelled with "X" and saved in the baixa's filial.
                    recPag.setSituacao("X");
                    serviceRecPag.gravaAutoCopiaSemCommit(recPag, UPDATE, baixaBean.getFilial().getCodigo().toString(), null);
                    
                    // The link is identified by origin title and destination payable with their
                    // filiais, and is deleted in the title's filial so the two records are no
                    // longer associated.
                    ReceberPagarRPBean auxLigacao = new ReceberPagarRPBean();
                    auxLigacao.setFilialOrigem(recPagAssoc.getFilial());
                    auxLigacao.setReceberPagarOrigem((ReceberPagarVO) recPagAssoc.toVO());
                    auxLigacao.setFilialDestino(recPag.getFilial());
                    auxLigacao.setReceberPagarDestino((ReceberPagarVO) recPag.toVO());
                    new ReceberPagarRPService().delete(auxLigacao, null, recPagAssoc.getFilial().getCodigo().toString(), null);
                }

                // gerarComissaoReceberPagar treats these two fields, together with the fatura's
                // own, as evidence that a commission exists; clearing and saving them lets a later
                // baixa of the title generate the commission again.
                recPagAssoc.setUsuarioComissao(null);
                recPagAssoc.setDataComissao(null);
                serviceRecPag.gravaAutoCopiaSemCommit(recPagAssoc, UPDATE, baixaBean.getFilial().getCodigo().toString(), null);
            }
            
            return null;            
        } else {
            return null;
        }

    }

    /**
     * Titles linked to a baixa, by filial and baixa code as strings; removerComissao accepts a
     * null result.
     */
    public ArrayList<ReceberPagarBean> getReceberPagarBaixa(String filial, String codigoBaixa) throws Exception {
        return ((BaixaDao) dao).getReceberPagarBaixa(filial, codigoBaixa);
    }

    /**
     * Rejects anything but a BaixaBean, deletes every title in the bean's set through
     * ReceberPagarService with codigo 2, and only then deletes the baixa itself.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof BaixaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // The set is raw, so every element is cast to ReceberPagarBean and any other type fails
        // with ClassCastException.
        Set titulos = ((BaixaBean) bean).getTitulos();
        if (titulos != null) {
            Iterator it = titulos.iterator();
            ReceberPagarService tituloService = new ReceberPagarService();
            while (it.hasNext()) {
                ReceberPagarBean titulo = (ReceberPagarBean) it.next();
                tituloService.delete(titulo, 2, filial, filiais);
            }
        }
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Variant of the filial-and-code lookup that goes through BaixaDao.getBeanSomenteQuitados.
     */
    public AbstractThreadBean getSomenteQuitados(String filial, String codigo) throws Exception {
        return ((BaixaDao) dao).getBeanSomenteQuitados(filial, codigo);
    }

    /**
     * Lookup by filial and code through the BaixaDao cast.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((BaixaDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((ReceberPagarDao) dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof BaixaBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        if (((BaixaBean) bean).getCodigo() == null) {
            ((BaixaBean) bean).setCodigo((Integer) codigo);
        }
        // The header row must exist before any BaixaReceberPagarBean or BaixaLancamentoBean
        // referencing it is inserted.
        dao.insert(bean, filial);
        Set titulos = ((BaixaBean) bean).getTitulos();
        if (titulos != null) {
            Iterator it = titulos.iterator();
            ReceberPagarService tituloService = new ReceberPagarService();

            BaixaReceberPagarService baixaRecPagService = new BaixaReceberPagarService();

            while (it.hasNext()) {
                ReceberPagarBean titulo = (ReceberPagarBean) it.next();
                // The title is saved and replaced by the bean updateComRetorno returns, which is
                // what the commission step and the link use.
                titulo = (ReceberPagarBean) tituloService.updateComRetorno(titulo, titulo.getCodigo(), filial, filiais, false);

                // Only titles of type "R" enter commission generation; gerarComissaoReceberPagar
                // returns the same bean with commission user and date filled in unless it stops
                // early.
                if (titulo.getTipo().equalsIgnoreCase("R")) {
                    titulo = gerarComissaoReceberPagar(titulo);
                }

                // Link row between the title and the baixa, stored in the title's filial field.
                BaixaReceberPagarBean bxaTitulo = new BaixaReceberPagarBean();
                bxaTitulo.setFilial(titulo.getFilial());
                bxaTitulo.setReceberPagar((ReceberPagarVO) titulo.toVO());
                bxaTitulo.setBaixa((BaixaVO) ((BaixaBean) bean).toVO());
                baixaRecPagService.insert(bxaTitulo, null, filial, filiais);
            }
        }
        Set formas = ((BaixaBean) bean).getFormasPagamento();
        if (formas != null) {
            Iterator it = formas.iterator();
            LancamentoService lanctoService = new LancamentoService();
            BaixaLancamentoService baixaLanctoService = new BaixaLancamentoService();

            EstacaoVO estacao = new EstacaoVO();
            // The station comes from Variaveis.codigoEstacao parsed once; a non-numeric value
            // throws NumberFormatException before any payment is processed.
            estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

            while (it.hasNext()) {
                LancamentoBean forma = (LancamentoBean) it.next();

                // Only entries without a code are created here, taking the baixa's filial, the
                // same filial on their conta corrente, and the current station; entries that
                // already have a code are just linked.
                if (forma.getCodigo() == null) {
                    forma.setFilial(((BaixaBean) bean).getFilial());
                    forma.getContaCorrente().setFilial(((BaixaBean) bean).getFilial());
                    forma.setEstacao(estacao);
                    lanctoService.gravaAutoCopiaSemCommit(forma, INSERT, filial, filiais);
                }

                // The link copies the entry's station, which for new entries is the one set above.
                BaixaLancamentoBean bxaForma = new BaixaLancamentoBean();
                bxaForma.setFilial(forma.getFilial());
                bxaForma.setLancamento((LancamentoVO) forma.toVO());
                bxaForma.setBaixa((BaixaVO) ((BaixaBean) bean).toVO());
                bxaForma.setEstacao(forma.getEstacao());
                baixaLanctoService.insert(bxaForma, null, filial, filiais);
            }
        }
    }

    /**
     * Creates commission payables for a receivable title from the representatives of its nota
     * fiscal's convênio and stamps the title with the current login and time. Only representatives
     * with tipoParcela "B" are used; tipoPagamento "D" yields one payable due now, while "G" and
     * "X" split the amount by the convênio's forma de pagamento. The method can return early
     * without stamping when there is no nota or a commission already exists.
     */
    private ReceberPagarBean gerarComissaoReceberPagar(ReceberPagarBean recPag) throws Exception {

        // Não gera comissão se o titulo a receber não tiver nota fiscal associada.        
        if (recPag.getNotaFiscal() == null) {
            // Without a nota fiscal the title is returned untouched, without commission user or
            // date.
            return recPag;
        }

        // The nota is loaded with its own filial and code; a null result or a nota without
        // convênio skips generation but still reaches the stamp at the end.
        NotaFiscalBean beanNota = (NotaFiscalBean) (new NotaFiscalService()).get(recPag.getNotaFiscal().getFilial().getCodigo().toString(), recPag.getNotaFiscal().getCodigo().toString());

        if ((beanNota != null) && (beanNota.getConvenio() != null)) {

            // Representatives are read in Variaveis.filialPadrao, not in the title's filial.
            Set<ConvenioEntidadeBean> listaConvenioEntidade
                    = (new ConvenioEntidadeService()).getRepresentantesConvenio(Variaveis.filialPadrao, beanNota.getConvenio().getCodigo().toString());

            if (listaConvenioEntidade != null) {
                Iterator<ConvenioEntidadeBean> it = listaConvenioEntidade.iterator();
                
                // Setando usuário a ser incluso no pagar gerado automaticamente.
                UsuarioVO usuario = new UsuarioVO();
                usuario.setCodigo(Variaveis.login);
                while (it.hasNext()) {
                    ConvenioEntidadeBean convenioEntidade = it.next();
                    ReceberPagarRPService serviceRecPagRP = new ReceberPagarRPService();

                    // Representatives with any other tipoParcela are skipped without generating
                    // anything.
                    if (convenioEntidade.getTipoParcela().equalsIgnoreCase("B")) {

                        // Verifica se a comissão já foi gerada para alguma fatura da nota.
                        if (beanNota.getFaturasNotaFiscal() != null) {
                            // An empty fatura set leaves isComissaoGerada false, so the title's
                            // own commission fields are only checked when the nota has at least
                            // one fatura.
                            Iterator<FaturaNotaFiscalBean> itFat = beanNota.getFaturasNotaFiscal().iterator();
                            FaturaService serviceFatura = new FaturaService();
                            boolean isComissaoGerada = false;
                            while (itFat.hasNext()) {
                                FaturaNotaFiscalBean fatRecPagBean = itFat.next();
                                FaturaBean fat = (FaturaBean) serviceFatura.get(fatRecPagBean.getFilial().getCodigo().toString(), fatRecPagBean.getFatura().getCodigo().toString());

                                // A commission counts as already generated when the fatura or the
                                // title carries a commission user or date and the title's entidade
                                // equals the representative's; for example fatura with
                                // dataComissao set, title entidade 10, representative entidade 10
                                // gives true.
                                if (( fat.getCodigoUsuarioComissao() != null || fat.getDataComissao() != null || recPag.getDataComissao() != null || recPag.getUsuarioComissao() != null)
                                        && recPag.getEntidade() != null && recPag.getEntidade().getCodigo().intValue() == convenioEntidade.getEntidade().getCodigo().intValue()) {
                                    isComissaoGerada = true;
                                    break;
                                }
                            }

                            // Returning here also skips the remaining representatives and the
                            // final stamp.
                            if (isComissaoGerada) {
                                return recPag;
                            }
                        }

                        // Single payable for the full commission, due, competent and documented
                        // today.
                        if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("D")) {
                            
                            ReceberPagarBean aux = getReceberPagarBasicoComissao(null);
                            aux.setFilial(recPag.getFilial());
                            aux.setUsuario(usuario);
                            aux.setSerie(recPag.getSerie());
                            aux.setEntidade(convenioEntidade.getEntidade());
                            // With valorTotal 1000.00, issValor 50.00, 5 percent and CASAS 2 with
                            // HALF_UP: 950.00 × 5.00 = 4750.0000; divide keeps the dividend's
                            // scale, giving 47.5000, and the setScale below yields 47.50.
                            BigDecimal valor =
                                    new BigDecimal(recPag.getValorTotal().toString())
                                    .subtract(new BigDecimal(recPag.getIssValor().toString()))
                                    .setScale(CASAS, ROUND)
                                    .multiply(new BigDecimal(convenioEntidade.getPercentualComissao().toString()).setScale(CASAS, ROUND))
                                    .divide((new BigDecimal("100")).setScale(CASAS, ROUND), ROUND);
                            aux.setValor(valor.setScale(CASAS, ROUND).doubleValue());
                            aux.setParcela(1);
                            aux.setObservacao("PAGAMENTO DE COMISSÃO - RECEBER CÓD.: " + recPag.getCodigo() + " - COMISSÃO GERADA PELA BAIXA DO TÍTULO A RECEBER.");
                            aux.setOrigem("C");
                            aux.setNotaFiscal((NotaFiscalVO) beanNota.toVO());
                            // The bean is replaced by the one
                            // FinanceiroUtil.atualizaTotalSemRecalculo returns, before the dates
                            // are set.
                            aux = FinanceiroUtil.atualizaTotalSemRecalculo(aux);
                            if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("D")) {
                                aux.setDataVencimento(new Date());
                                aux.setDataCompetencia(new Date());
                                aux.setDataDocumento(new Date());
                            }

                            // The payable is saved in Variaveis.filialPadrao although its filial
                            // field is the title's filial.
                            new ReceberPagarService().gravaAutoCopiaSemCommit(aux, INSERT, Variaveis.filialPadrao, null);

                            // Link of type "C" from the title to the new payable; removerComissao
                            // deletes this kind of link on reversal.
                            ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
                            recPagRP.setFilialOrigem(recPag.getFilial());
                            recPagRP.setFilialDestino(recPag.getFilial());
                            recPagRP.setReceberPagarOrigem((ReceberPagarVO) recPag.toVO());
                            recPagRP.setReceberPagarDestino((ReceberPagarVO) aux.toVO());
                            recPagRP.setTipo("C");
                            serviceRecPagRP.insert(recPagRP, null, Variaveis.filialPadrao, null);
                        } else if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("G")
                                || convenioEntidade.getTipoPagamento().equalsIgnoreCase("X")) {

                            // Same formula as the "D" branch, converted to double without the
                            // final setScale, so the example there gives 47.5 here.
                            Double valorComissao = new BigDecimal(recPag.getValorTotal().toString())
                                    .subtract(new BigDecimal(recPag.getIssValor().toString()))
                                    .setScale(CASAS, ROUND)
                                    .multiply(new BigDecimal(convenioEntidade.getPercentualComissao().toString()).setScale(CASAS, ROUND))
                                    .divide((new BigDecimal("100")).setScale(CASAS, ROUND), ROUND)
                                    .doubleValue();

                            // Installment rules of the representative's forma de pagamento in the
                            // default filial; the WHERE text is built by concatenation.
                            Set<FormaPagamentoParcelaBean> parcelamento
                                    = new FormaPagamentoParcelaService().load(" where fil_codigo = " + Variaveis.filialPadrao + " and fpg_codigo = " + convenioEntidade.getFormaPagamento().getCodigo());

                            Date dataInicial = null;

                            // Data inicial para pagamentos mensais.
                            if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("G")) {
                                dataInicial = new Date();
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                // Calendar is lenient by default, so a day past the month's end
                                // rolls forward: day 31 in a 30-day month becomes day 1 of the
                                // following month before one month is added.
                                calendar.set(Calendar.DAY_OF_MONTH, convenioEntidade.getDiaComissao().intValue());
                                calendar.add(Calendar.MONTH, 1);
                                dataInicial = calendar.getTime();
                            }

                            // The commission amount goes in as both leading arguments with every
                            // other amount zero, type "P" and the loaded parcelamento; each
                            // returned bean becomes one payable.
                            ArrayList<ReceberPagarBean> listaRecPag = FinanceiroUtil.gerarParcelas(valorComissao, valorComissao, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, dataInicial, "P", parcelamento);

                            for (int i = 0; i < listaRecPag.size(); i++) {
                                ReceberPagarBean beanRecpag = listaRecPag.get(i);
                                // Defaults from getReceberPagarBasicoComissao overwrite situation,
                                // type, percentages and taxes set by gerarParcelas, while amount,
                                // installment number and due date are kept.
                                beanRecpag = getReceberPagarBasicoComissao(beanRecpag);
                                beanRecpag.setFilial(recPag.getFilial());
                                beanRecpag.setUsuario(usuario);
                                beanRecpag.setSerie(recPag.getSerie());
                                beanRecpag.setEntidade(convenioEntidade.getEntidade());
                                beanRecpag.setObservacao("PAGAMENTO DE COMISSÃO - PARCELA: " + beanRecpag.getParcela() + "  - RECEBER CÓD.: " + recPag.getCodigo());
                                // Competence and document dates follow each installment's due date
                                // instead of today.
                                beanRecpag.setDataCompetencia(beanRecpag.getDataVencimento());
                                beanRecpag.setDataDocumento(beanRecpag.getDataVencimento());
                                beanRecpag.setOrigem("C");
                                beanRecpag.setNotaFiscal((NotaFiscalVO) beanNota.toVO());
                                new ReceberPagarService().gravaAutoCopiaSemCommit(beanRecpag, INSERT, Variaveis.filialPadrao, null);

                                // One type "C" link per installment, all originating from the same
                                // title.
                                ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
                                recPagRP.setFilialOrigem(recPag.getFilial());
                                recPagRP.setFilialDestino(recPag.getFilial());
                                recPagRP.setReceberPagarOrigem((ReceberPagarVO) recPag.toVO());
                                recPagRP.setReceberPagarDestino((ReceberPagarVO) beanRecpag.toVO());
                                recPagRP.setTipo("C");
                                serviceRecPagRP.insert(recPagRP, null, Variaveis.filialPadrao, null);
                            }
                        }
                    }
                }

            }
        }

        // Inserindo data e usuário na comissão.
        UsuarioVO usuario = new UsuarioVO();
        // Reached when no commission was found already generated; the caller receives the stamped
        // bean.
        usuario.setCodigo(Variaveis.login);
        recPag.setUsuarioComissao(usuario);
        recPag.setDataComissao(new Date());

        return recPag;
    }

    /**
     * Fills a payable with the fixed defaults of a commission: open situation "A", type "P",
     * document "D", interest type "V", every percentage, tax and extra amount zero, origin "C" and
     * cadastro "R". A null argument creates a new bean; otherwise the given bean is changed and
     * returned.
     */
    private ReceberPagarBean getReceberPagarBasicoComissao(ReceberPagarBean recpag) {

        if (recpag == null) {
            recpag = new ReceberPagarBean();
        }

        recpag.setSituacao("A");
        recpag.setDataHora(new Date());
        recpag.setTipo("P");
        recpag.setTipoDocumento("D");
        recpag.setTipoJuro("V");

        recpag.setPercentualMulta(0.0);
        recpag.setPercentualDesconto(0.0);
        recpag.setPercentualAcrescimo(0.0);
        recpag.setIrrfPercentual(0.0);
        recpag.setIssPercentual(0.0);
        recpag.setPisPercentual(0.0);
        recpag.setCsllPercentual(0.0);
        recpag.setCofinsPercentual(0.0);
        recpag.setInssPercentual(0.0);

        recpag.setValorMulta(0.0);
        recpag.setValorDesconto(0.0);
        recpag.setValorAcrescimo(0.0);
        recpag.setTaxa(0.0);
        recpag.setIrrfValor(0.0);
        recpag.setIssValor(0.0);
        recpag.setPisValor(0.0);
        recpag.setCsllValor(0.0);
        recpag.setCofinsValor(0.0);
        recpag.setInssValor(0.0);
        recpag.setPercentualJuro(0.0);
        recpag.setValorJuro(0.0);
        // Document number and code are cleared, so generated installments carry none.
        recpag.setNumeroDocumento(null);
        recpag.setCodigoDocumento(null);
        recpag.setDataProcessamento(new Date());
        recpag.setTipoCadastro("R");
        recpag.setOrigem("C");

        return recpag;
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        // Loads full BaixaBean objects through the static AbstractThreadDao.load.
        return AbstractThreadDao.load(BaixaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // VO variant through the instance dao.
        return dao.loadVO(BaixaVO.class, where);
    }
    
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("dataHora", "Data Hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 0);
        tela.adicionaCampo("quantidadeTitulos", "Qtde Títulos", 1, "", 3, 80);
        tela.adicionaCampo("valorTotal", "Valor Total", 1, "", 3, 0);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and bxa_situacao <> '" + "E" + "' ");

        tela.setColunaOrdenacao("Data Hora");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * Same search limited to baixas in situation "Q", used where only settled baixas may be
     * chosen.
     */
    public AbstractThreadVO pesquisaSomenteQuitadasVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("dataHora", "Data Hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 0);
        tela.adicionaCampo("quantidadeTitulos", "Qtde Títulos", 1, "", 3, 80);
        tela.adicionaCampo("valorTotal", "Valor Total", 1, "", 3, 0);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and bxa_situacao = '" + "Q" + "' ");

        tela.setColunaOrdenacao("Data Hora");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.update(bean, filialPadrao);
    }

    /**
     * Returns an empty string when the baixa is valid, otherwise the first problem found: no
     * title, no payment, then the first title and first payment whose allocation
     * FinanceiroUtil.validarPlanosContasCentrosCusto reports as wrong.
     */
    public String validar(BaixaBean baixa) {
        if (baixa.getTitulos() == null || baixa.getTitulos().size() == 0) {
            return "Não foi informado nenhum título na baixa!";            
        }        
        if (baixa.getFormasPagamento() == null || baixa.getFormasPagamento().size() == 0) { 
            return "Não foi informado nenhum pagamento na baixa!";            
        }
        
        Iterator it = baixa.getTitulos().iterator();
        while (it.hasNext()) {
            ReceberPagarBean rp = (ReceberPagarBean) it.next();
            // A true result from the FinanceiroUtil check means the allocation is invalid.
            if (FinanceiroUtil.validarPlanosContasCentrosCusto(rp)) {
                return "O título: " + Integer.toString(rp.getCodigo()) + " está com valores incorretos no plano de contas/centro de custo.";
            }
        }
        
        it = baixa.getFormasPagamento().iterator();
        while (it.hasNext()) {
            LancamentoBean l = (LancamentoBean) it.next();
            if (FinanceiroUtil.validarPlanosContasCentrosCusto(l)) {
                return "O pagamento: " + Tipos.tipoPagamento(l.getTipoPagamento()) + " está com valores incorretos no plano de contas/centro de custo.";
            }
        }
        
        return "";        
    }

    /**
     * Recomputes the header totals from the in-memory titles and payments, then writes them back
     * as doubles.
     */
    public void atualizarValores(BaixaBean baixa) {
        int casas = getCasasPrecoExame();
        RoundingMode round = getArredondamentoPrecoExame();
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal taxa = BigDecimal.ZERO;
        BigDecimal multa = BigDecimal.ZERO;
        BigDecimal juro = BigDecimal.ZERO;
        BigDecimal acrescimo = BigDecimal.ZERO;
        BigDecimal desconto = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal valorPago = BigDecimal.ZERO;
        BigDecimal saldoTroco = BigDecimal.ZERO;

        // Valores calculados de impostos.
        BigDecimal irrf = BigDecimal.ZERO;
        BigDecimal iss = BigDecimal.ZERO;
        BigDecimal pis = BigDecimal.ZERO;
        BigDecimal csll = BigDecimal.ZERO;
        BigDecimal cofins = BigDecimal.ZERO;
        BigDecimal inss = BigDecimal.ZERO;

        // Valores de impostos retidos.
        BigDecimal irrfRetido = BigDecimal.ZERO;
        BigDecimal issRetido = BigDecimal.ZERO;
        BigDecimal pisRetido = BigDecimal.ZERO;
        BigDecimal csllRetido = BigDecimal.ZERO;
        BigDecimal cofinsRetido = BigDecimal.ZERO;
        BigDecimal inssRetido = BigDecimal.ZERO;

        // A null or empty title set leaves every total at zero.
        if (baixa.getTitulos() != null && baixa.getTitulos().size() > 0) {
            Iterator it = baixa.getTitulos().iterator();
            while (it.hasNext()) {
                ReceberPagarBean receberPager = (ReceberPagarBean) it.next();
                // criarBigDecimal turns null amounts into zero and scales the rest, so a title
                // with no tax values adds nothing.
                subTotal = subTotal.add(criarBigDecimal(receberPager.getValor()));
                taxa = taxa.add(criarBigDecimal(receberPager.getTaxa()));
                multa = multa.add(criarBigDecimal(receberPager.getValorMulta()));
                juro = juro.add(criarBigDecimal(receberPager.getValorJuro()));
                acrescimo = acrescimo.add(criarBigDecimal(receberPager.getValorAcrescimo()));
                desconto = desconto.add(criarBigDecimal(receberPager.getValorDesconto()));
                total = total.add(criarBigDecimal(receberPager.getValorTotal()));

                // Somando valores de impostos.
                irrf = irrf.add(criarBigDecimal(receberPager.getIrrfValor()));
                iss = iss.add(criarBigDecimal(receberPager.getIssValor()));
                pis = pis.add(criarBigDecimal(receberPager.getPisValor()));
                csll = csll.add(criarBigDecimal(receberPager.getCsllValor()));
                cofins = cofins.add(criarBigDecimal(receberPager.getCofinsValor()));
                inss = inss.add(criarBigDecimal(receberPager.getInssValor()));

                // Somando valores de impostos retidos.
                irrfRetido = irrfRetido.add(criarBigDecimal(receberPager.getIrrfRetidoValor()));
                issRetido = issRetido.add(criarBigDecimal(receberPager.getIssRetidoValor()));
                pisRetido = pisRetido.add(criarBigDecimal(receberPager.getPisRetidoValor()));
                csllRetido = csllRetido.add(criarBigDecimal(receberPager.getCsllRetidoValor()));
                cofinsRetido = cofinsRetido.add(criarBigDecimal(receberPager.getCofinsRetidoValor()));
                inssRetido = inssRetido.add(criarBigDecimal(receberPager.getInssRetidoValor()));
            }
        }

        if (baixa.getFormasPagamento() != null) {
            Iterator it = baixa.getFormasPagamento().iterator();
            while (it.hasNext()) {
                LancamentoBean l = (LancamentoBean) it.next();
                // Each payment value is scaled before being added, using the parameters read at
                // the start of the call.
                valorPago = valorPago.add((new BigDecimal(l.getValor().toString())).setScale(casas, round));
            }
        }
        // Sums that stayed at BigDecimal.ZERO have scale 0; rescaling gives every header value the
        // configured number of places.
        valorPago = valorPago.setScale(casas, round);
        total = total.setScale(casas, round);
        if (total.compareTo(valorPago) > 0) {
            // saldoTroco is paid minus total in both branches: total 100.00 and paid 120.00 give
            // 20.00 change, paid 80.00 gives -20.00 still owed.
            saldoTroco = valorPago.subtract(total);
        } else {
            saldoTroco = valorPago.subtract(total);
        }

        // Setando os valores totais no cabeçalho da baixa.
        baixa.setSubTotal(subTotal.doubleValue());
        baixa.setValorTaxas(taxa.doubleValue());
        baixa.setValorMultas(multa.doubleValue());
        baixa.setValorJuros(juro.doubleValue());
        baixa.setValorAcrescimo(acrescimo.doubleValue());
        baixa.setValorDescontos(desconto.doubleValue());
        baixa.setValorTotal(total.doubleValue());
        baixa.setValorPago(valorPago.doubleValue());
        baixa.setSaldoTroco(saldoTroco.doubleValue());

        // Impostos calculados.
        baixa.setIrrfValor(irrf.doubleValue());
        baixa.setIssValor(iss.doubleValue());
        baixa.setPisValor(pis.doubleValue());
        baixa.setCsllValor(csll.doubleValue());
        baixa.setCofinsValor(cofins.doubleValue());
        baixa.setInssValor(inss.doubleValue());

        // Impostos retidos.
        baixa.setIrrfRetidoValor(irrfRetido.doubleValue());
        baixa.setIssRetidoValor(issRetido.doubleValue());
        baixa.setPisRetidoValor(pisRetido.doubleValue());
        baixa.setCsllRetidoValor(csllRetido.doubleValue());
        baixa.setCofinsRetidoValor(cofinsRetido.doubleValue());
        baixa.setInssRetidoValor(inssRetido.doubleValue());
    }

    /**
     * Returns a map with at most one entry: key false blocks with a message, key true lets the
     * caller continue (asking to copy when exactly one payment row exists, empty text otherwise),
     * and an empty map means valid.
     */
    public HashMap<Boolean, String> validarPlanosDeContasNosPagamentos(ModeloGridTable modelTitulos, ModeloGridTable modelFormasPagamento) {
        HashMap<Boolean, String> invalidos = new HashMap<>();

        boolean titulosPossuemPlanoDeContas = titulosPossuemPlanoDeContas(modelTitulos);
        boolean pagamentosPossuemPlanoDeContas = pagamentosPossuemPlanoDeContas(modelFormasPagamento);

        // Neither side has an active plan of accounts, so nothing could be copied and the baixa is
        // blocked.
        if (!titulosPossuemPlanoDeContas && !pagamentosPossuemPlanoDeContas) {
            invalidos.put(false, MENSAGEM_VALIDACAO_PLANO_CONTAS);
            return invalidos;
        }        
        // Titles have plans but payments do not; with one payment row the caller can use
        // copiarPlanosDeContasParaOsPagamentos, which only fills row 0.
        if (!pagamentosPossuemPlanoDeContas && titulosPossuemPlanoDeContas) {
            if (modelFormasPagamento.getRowCount() == 1) {
                invalidos.put(true, "O valor da baixa do título deve ser apropriado nos planos de conta.\nDeseja copiar as informações do(s) Planos(s) de Conta do título para o pagamento?");
                return invalidos;
            } else {
                invalidos.put(true, "");
                return invalidos;
            }
        } else {
            // Payments have plans, so the titles' valorTotal is compared with the sum of payment
            // plan values; only a shortfall blocks, for example 300.00 of titles against 250.00
            // allocated, while 300.00 against 300.00 or more passes.
            if (getValorTotalTitulos(modelTitulos) > getValorTotalPlanosConta(modelFormasPagamento)) {
                invalidos.put(false, MENSAGEM_VALIDACAO_PLANO_CONTAS);
                return invalidos;
            }
        }

        return invalidos;
    }

    /**
     * Same decision table as validarPlanosDeContasNosPagamentos, applied to cost centers.
     */
    public HashMap<Boolean, String> validarCentrosDeCustosNosPagamentos(ModeloGridTable modelTitulos, ModeloGridTable modelFormasPagamento) {
        HashMap<Boolean, String> invalidos = new HashMap<>();

        boolean titulosPossuemCentrosDeCusto = titulosPossuemCentroDeCustos(modelTitulos);
        boolean pagamentosPossuemCentrosDeCusto = pagamentosPossuemCentrosDeCusto(modelFormasPagamento);

        if (!titulosPossuemCentrosDeCusto && !pagamentosPossuemCentrosDeCusto) {
            invalidos.put(false, MENSAGEM_VALIDACAO_CENTROS_CUSTO);
            return invalidos;
        }        
        if (!pagamentosPossuemCentrosDeCusto && titulosPossuemCentrosDeCusto) {
            if (modelFormasPagamento.getRowCount() == 1) {
                invalidos.put(true, "O valor da baixa do título deve ser apropriado nos centros de custo.\nDeseja copiar as informações do(s) Centro(s) de Custo do título para o pagamento?");
                return invalidos;
            } else {
                invalidos.put(true, "");
                return invalidos;
            }
        } else {
            if (getValorTotalTitulos(modelTitulos) > getvalorTotalCentrosCusto(modelFormasPagamento)) {
                invalidos.put(false, MENSAGEM_VALIDACAO_CENTROS_CUSTO);
                return invalidos;
            }
        }
        return invalidos;
    }

    /**
     * Replaces the plans of the payment in row 0, column 4 with those of every title in column 6,
     * clearing the entry and the panel first so that only the copied plans remain, then passes the
     * entry and the titles to AlterarPlanoCustoPagamentos.
     */
    public void copiarPlanosDeContasParaOsPagamentos(ModeloGridTable modelTitulos, ModeloGridTable modelFormasPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        
        ((LancamentoBean) modelFormasPagamento.getValueAt(0, 4)).removeTodosPlanosConta();
        pnlPlanoCustoPagamento.removerTodosPlanosContas();
        ArrayList<ReceberPagarBean> titulos = new ArrayList<ReceberPagarBean>();
        for (int j = 0; j < modelTitulos.getRowCount(); j++) {
            ReceberPagarBean recPag = (ReceberPagarBean) modelTitulos.getValueAt(j, 6);
            FinanceiroUtil.copiaPlanoConta(recPag, (LancamentoBean) modelFormasPagamento.getValueAt(0, 4), pnlPlanoCustoPagamento);
            titulos.add(recPag);
        }
        AlterarPlanoCustoPagamentos.setPlanoContasRPAutomatico((LancamentoBean) modelFormasPagamento.getValueAt(0, 4), titulos);
    }

    /**
     * Cost-center counterpart of the previous method, working on the same row 0 payment entry and
     * the same panel.
     */
    public void copiarCentrosDeCustoParaOsPagamentos(ModeloGridTable modelTitulos, ModeloGridTable modelFormasPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        
        ((LancamentoBean) modelFormasPagamento.getValueAt(0, 4)).removeTodosCentrosCusto();
        pnlPlanoCustoPagamento.removerTodosCentrosCusto();
        ArrayList<ReceberPagarBean> titulos = new ArrayList<ReceberPagarBean>();
        for (int j = 0; j < modelTitulos.getRowCount(); j++) {
            ReceberPagarBean recPag = (ReceberPagarBean) modelTitulos.getValueAt(j, 6);
            FinanceiroUtil.copiaCentroCusto(recPag, (LancamentoBean) modelFormasPagamento.getValueAt(0, 4), pnlPlanoCustoPagamento);
            titulos.add(recPag);
        }
        AlterarPlanoCustoPagamentos.setCentrosCustoRPAutomatico((LancamentoBean) modelFormasPagamento.getValueAt(0, 4), titulos);
    }

    /**
     * Adds the value of every plan entry on every payment row, whether or not isRemover is set.
     */
    private Double getValorTotalPlanosConta(ModeloGridTable modelFormasPagamento) {
        Double valorTotalPlanosConta = 0.0;
        for (int l = 0; l < modelFormasPagamento.getRowCount(); l++) {
            LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(l, 4);
            Object[] planosConta = lancto.getPlanosContas().toArray();
            for (int p = 0; p < planosConta.length; p++) {
                LancamentoPlanoContaBean lpc = (LancamentoPlanoContaBean) planosConta[p];
                valorTotalPlanosConta = valorTotalPlanosConta + lpc.getValor();
            }
        }
        return valorTotalPlanosConta;
    }

    /**
     * Same sum for cost centers, also counting entries flagged isRemover.
     */
    private Double getvalorTotalCentrosCusto(ModeloGridTable modelFormasPagamento) {
        Double valorTotalCentrosCusto = 0.0;
        for (int l = 0; l < modelFormasPagamento.getRowCount(); l++) {
            LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(l, 4);
            Object[] centrosCusto = lancto.getCentrosCusto().toArray();
            for (int p = 0; p < centrosCusto.length; p++) {
                LancamentoCentroCustoBean lpc = (LancamentoCentroCustoBean) centrosCusto[p];
                valorTotalCentrosCusto = valorTotalCentrosCusto + lpc.getValor();
            }
        }
        return valorTotalCentrosCusto;
    }

    /**
     * Sums valorTotal of the title beans in column 6, the figure both validators compare against.
     */
    private Double getValorTotalTitulos(ModeloGridTable modelTitulos) {
        Double valorTotalTitulos = 0.0;
        for (int t = 0; t < modelTitulos.getRowCount(); t++) {
            ReceberPagarBean titulo = (ReceberPagarBean) modelTitulos.getValueAt(t, 6);
            valorTotalTitulos = valorTotalTitulos + titulo.getValorTotal();
        }
        return valorTotalTitulos;
    }

    /**
     * True as soon as any payment row holds a plan entry not flagged for removal; the break leaves
     * only the inner loop, but the flag stays true.
     */
    private boolean pagamentosPossuemPlanoDeContas(ModeloGridTable modelFormasPagamento) {
        boolean possuiPlanoContas = false;
        if (modelFormasPagamento.getRowCount() > 0) {
            for (int l = 0; l < modelFormasPagamento.getRowCount(); l++) {
                LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(l, 4);
                if (lancto != null && lancto.getPlanosContas() != null && lancto.getPlanosContas().size() > 0) {
                    Object[] planosConta = lancto.getPlanosContas().toArray();
                    for (int p = 0; p < planosConta.length; p++) {
                        LancamentoPlanoContaBean lpc = (LancamentoPlanoContaBean) planosConta[p];
                        if (lpc != null && !lpc.isRemover()) {
                            possuiPlanoContas = true;
                            break;
                        }
                    }
                }
            }
        }
        return possuiPlanoContas;
    }

    /**
     * Cost-center version of the previous check, with the same isRemover rule.
     */
    private boolean pagamentosPossuemCentrosDeCusto(ModeloGridTable modelFormasPagamento) {
        boolean possuiCentroCusto = false;
        if (modelFormasPagamento.getRowCount() > 0) {
            for (int l = 0; l < modelFormasPagamento.getRowCount(); l++) {
                LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(l, 4);
                if (lancto != null && lancto.getCentrosCusto() != null && lancto.getCentrosCusto().size() > 0) {
                    Object[] centroCusto = lancto.getCentrosCusto().toArray();
                    for (int p = 0; p < centroCusto.length; p++) {
                        LancamentoCentroCustoBean lpc = (LancamentoCentroCustoBean) centroCusto[p];
                        if (lpc != null && !lpc.isRemover()) {
                            possuiCentroCusto = true;
                            break;
                        }
                    }
                }
            }
        }
        return possuiCentroCusto;
    }

    /**
     * Title rows are read from column 6; the plan set is cast to HashSet, so it must be that
     * concrete type.
     */
    public boolean titulosPossuemPlanoDeContas(ModeloGridTable modelTitulos) {
        boolean possuiPlanoContas = false;
        if (modelTitulos.getRowCount() > 0) {
            for (int j = 0; j < modelTitulos.getRowCount(); j++) {
                ReceberPagarBean titulo = (ReceberPagarBean) modelTitulos.getValueAt(j, 6);
                if (titulo != null && titulo.getPlanosContas() != null && titulo.getPlanosContas().size() > 0) {
                    HashSet planos = (HashSet) titulo.getPlanosContas();
                    Iterator it = planos.iterator();
                    while (it.hasNext()) {
                        ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) it.next();
                        if (aux != null && !aux.isRemover()) {
                            possuiPlanoContas = true;
                            break;
                        }
                    }
                }
            }
        }
        return possuiPlanoContas;
    }

    /**
     * Cost-center version of titulosPossuemPlanoDeContas with the same HashSet cast and isRemover
     * rule.
     */
    public boolean titulosPossuemCentroDeCustos(ModeloGridTable modelTitulos) {
        boolean possuiCentroCusto = false;
        if (modelTitulos.getRowCount() > 0) {
            for (int j = 0; j < modelTitulos.getRowCount(); j++) {
                ReceberPagarBean titulo = (ReceberPagarBean) modelTitulos.getValueAt(j, 6);
                if (titulo != null && titulo.getCentrosCusto() != null && titulo.getCentrosCusto().size() > 0) {
                    HashSet centros = (HashSet) titulo.getCentrosCusto();
                    Iterator it = centros.iterator();
                    while (it.hasNext()) {
                        ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) it.next();
                        if (aux != null && !aux.isRemover()) {
                            possuiCentroCusto = true;
                            break;
                        }
                    }
                }
            }
        }
        return possuiCentroCusto;
    }    
    
     /**
      * Null becomes BigDecimal.ZERO; other values go through Double.toString so the decimal text
      * is used rather than the exact binary value, for example 0.1 becomes 0.10 with two places.
      */
     private BigDecimal criarBigDecimal(Double valor) {
        if (valor == null) {
            return BigDecimal.ZERO;
        } else {
            BigDecimal decimal = new BigDecimal(valor.toString());
            decimal = decimal.setScale(getCasasPrecoExame(), getArredondamentoPrecoExame());
            return decimal;
        }
    }

    /**
     * Reads the parameter on every call, unlike the ROUND field fixed at construction.
     */
    private RoundingMode getArredondamentoPrecoExame() {
        return ParametrosGerais.getArredondamentoPrecoExame();
    }

    /**
     * Reads the parameter on every call, unlike the CASAS field fixed at construction.
     */
    private int getCasasPrecoExame() {
        return ParametrosGerais.getCasasPrecoExame();
    }
}
