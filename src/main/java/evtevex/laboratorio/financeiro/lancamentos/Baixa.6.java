package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.DetalhesTitulo;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.AlterarTituloBaixa;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAutorizacaoDebito;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.BaixaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.Date;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Screen for the settlement of receivable or payable titles and the payment entries that settle
 * them. The titles grid keeps each ReceberPagarBean in column 6, and the payments grid keeps each
 * LancamentoBean in column 4.
 */
public class Baixa  extends FrmPadrao implements evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido , ThreadFinalizadaListener{
    private BaixaService service = null;
    private JComboBox comboTipoRecPag = new JComboBox<>(new Object[]{"Receber", "Pagar"});
    private TTextField textTitulo = new evtevex.util.TTextField(8,1);
    private ModeloGridTable modelTitulos;
    private JTable tableTitulos;
    private TTextField textValor = new evtevex.util.TTextField(10,2,2);
    private ModeloGridTable modelFormasPagamento;
    private JTable tableFormasPagamento;
    private TTextField textCodigoContaCorrente = new evtevex.util.TTextField(5,1);
    private TTextField textDescricaoContaCorrente = new evtevex.util.TTextField();
    private TTextField textCodigoHistorico = new evtevex.util.TTextField(5,1);
    private TTextField textDescricaoHistorico = new evtevex.util.TTextField(100,3);
    private JLabel labelDataBaixa = new JLabel("");
    private JLabel lblVlrSubTotal = new JLabel("");
    private JLabel lblVlrTaxa = new JLabel("");
    private JLabel lblVlrMulta = new JLabel("");
    private JLabel lblVlrJuro = new JLabel("");
    private JLabel lblVlrAcrescimo = new JLabel("");
    private JLabel lblVlrDesconto = new JLabel("");
    private JLabel lblVlrTotal = new JLabel("");
    private JLabel lblVlrValorPago = new JLabel("");
    private JLabel lblVlrSaldoTroco = new JLabel("");
    private JLabel lblVlrIrrf = new JLabel("");
    private JLabel lblVlrIrrfRetido = new JLabel("");
    private JLabel lblVlrIssRetido = new JLabel("");
    private JLabel lblVlrIss = new JLabel("");
    private JLabel lblVlrPis = new JLabel("");
    private JLabel lblVlrPisRetido = new JLabel("");
    private JLabel lblVlrCsll = new JLabel("");
    private JLabel lblVlrCsllRetido = new JLabel("");
    private JLabel lblVlrCofins = new JLabel("");
    private JLabel lblVlrCofinsRetido = new JLabel("");
    private JLabel lblVlrInss = new JLabel("");
    private JLabel lblVlrInssRetido = new JLabel("");
    private DetalhesTitulo detalhesTitulo = new DetalhesTitulo(2);
    private LancamentoBean pagamentoAlteracao = null;
    private ReceberPagarService tituloService = new ReceberPagarService();
    private JPopupMenu menuTitulo = new JPopupMenu();
    private JPopupMenu menuPagamento = new JPopupMenu();
    /**
     * Both panels start with -1L for their two ids. They receive their bean later, through
     * buscaBeanPreenchido or setBean.
     */
    private PanelPlanoContaCentroCusto pnlPlanoCustoTitulo = new PanelPlanoContaCentroCusto(this,PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,-1L,-1L,Variaveis.filialPadrao);
    private PanelPlanoContaCentroCusto pnlPlanoCustoPagamento = new PanelPlanoContaCentroCusto(this,PanelPlanoContaCentroCusto.TIPO_LANCAMENTO,-1L,-1L,Variaveis.filialPadrao);
    private TTextField textDescricaoHistoricoUsuario = new evtevex.util.TTextField(60,3);
    /**
     * When true, the row popup menus are not shown, so titles and payments cannot be edited
     * through them.
     */
    private boolean bloqueiaAlteracoes=false;

    /**
     * The totals must be recalculated before the labels are filled. Otherwise they would show
     * figures from before the last change to titles or payments. Every getter read here must
     * return a non-null number.
     */
    private void atualizarResumo(){
        BaixaBean bxa=(BaixaBean) getBeanPreenchido();

        // The service is created on first use and then reused.
        if (service==null){
            service=new BaixaService();
        }

        //Recalcula os totais da baixa antes de exibi-los
        service.atualizarValores(bxa);

        lblVlrSubTotal.setText(Funcoes.formataDecimal(bxa.getSubTotal().doubleValue()));
        lblVlrTaxa.setText(Funcoes.formataDecimal(bxa.getValorTaxas().doubleValue()));
        lblVlrMulta.setText(Funcoes.formataDecimal(bxa.getValorMultas().doubleValue()));
        lblVlrJuro.setText(Funcoes.formataDecimal(bxa.getValorJuros().doubleValue()));
        lblVlrAcrescimo.setText(Funcoes.formataDecimal(bxa.getValorAcrescimo().doubleValue()));
        lblVlrDesconto.setText(Funcoes.formataDecimal(bxa.getValorDescontos().doubleValue()));
        lblVlrTotal.setText(Funcoes.formataDecimal(bxa.getValorTotal().doubleValue()));
        lblVlrValorPago.setText(Funcoes.formataDecimal(bxa.getValorPago().doubleValue()));
        lblVlrSaldoTroco.setText(Funcoes.formataDecimal(bxa.getSaldoTroco().doubleValue()));
        lblVlrIrrf.setText(Funcoes.formataDecimal(bxa.getIrrfValor().doubleValue()));
        lblVlrIss.setText(Funcoes.formataDecimal(bxa.getIssValor().doubleValue()));
        lblVlrPis.setText(Funcoes.formataDecimal(bxa.getPisValor().doubleValue()));
        lblVlrCsll.setText(Funcoes.formataDecimal(bxa.getCsllValor().doubleValue()));
        lblVlrCofins.setText(Funcoes.formataDecimal(bxa.getCofinsValor().doubleValue()));
        lblVlrInss.setText(Funcoes.formataDecimal(bxa.getInssValor().doubleValue()));
        lblVlrIrrfRetido.setText(Funcoes.formataDecimal(bxa.getIrrfRetidoValor().doubleValue()));
        lblVlrIssRetido.setText(Funcoes.formataDecimal(bxa.getIssRetidoValor().doubleValue()));
        lblVlrPisRetido.setText(Funcoes.formataDecimal(bxa.getPisRetidoValor().doubleValue()));
        lblVlrCsllRetido.setText(Funcoes.formataDecimal(bxa.getCsllRetidoValor().doubleValue()));
        lblVlrCofinsRetido.setText(Funcoes.formataDecimal(bxa.getCofinsRetidoValor().doubleValue()));
        lblVlrInssRetido.setText(Funcoes.formataDecimal(bxa.getInssRetidoValor().doubleValue()));
    }

    /**
     * Does nothing without a selected row. A date is passed to the dialog only when the label
     * holds a valid dd/MM/yyyy date; otherwise it gets null.
     */
    private void alterarTitulo(){
        if (tableTitulos.getSelectedRowCount()<=0) return;

        int row=tableTitulos.getSelectedRow();
        Date data=null;

        if(Funcoes.verificaData("dd/MM/yyyy", labelDataBaixa.getText())){
            data=Funcoes.stringToDate("dd/MM/yyyy", labelDataBaixa.getText());
        }

        AlterarTituloBaixa tela = new AlterarTituloBaixa(Laboratorio.getInstancia());

        ReceberPagarBean titulo=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        // The dialog edits a clone, so cancelling leaves the bean in the grid untouched.
        tela.setTitulo((ReceberPagarBean) titulo.clonar());
        tela.setService(tituloService);
        tela.setDataConciliacao(data);
        tela.setVisible(true);

        titulo=tela.getTitulo();

        // A null result means the dialog was cancelled and the row is kept as it was.
        if (titulo!=null){
            modelTitulos.setValueAt(titulo, row, 6);
            FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
            atualizarTitulos();
            mostrarDadosTitulos(titulo);
            atualizarResumo();
            
        }
    }

    /**
     * The title is marked "A" while the installment dialog is open. It is set back to "Q" if the
     * dialog is cancelled. The chosen installment takes its row marked "Q".
     */
    private void parcelarTitulo() {
        int row=tableTitulos.getSelectedRow();
        ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        bean.setSituacao("A");

        // The dialog is modal, so setVisible below blocks until it closes.
        final JDialog diag = new JDialog(Laboratorio.getInstancia(),true);

        final ParcelamentoReceberPagar parcelamento = new ParcelamentoReceberPagar(bean,diag);

        diag.addWindowListener(new java.awt.event.WindowListener() {

            public void windowActivated(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
            }

            public void windowClosing(WindowEvent e) {
            }

            public void windowDeactivated(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            // Puts the cursor on the date field as soon as the dialog opens.
            public void windowOpened(WindowEvent e) {
                parcelamento.focalizarData();
            }
        });

        diag.setContentPane(parcelamento);
        diag.setSize(new Dimension(700,500));
        diag.setResizable(false);
        // The window close button does nothing, so the dialog can only be closed from the panel
        // itself.
        diag.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        diag.setTitle("Parcelar título");

        evtevex.util.ScreenUtil.centralizar(diag);
        diag.setVisible(true);

        if (parcelamento.isOk()){
            java.util.ArrayList<ReceberPagarBean> parcelas=parcelamento.getParcelas();

            //Abre a tela para a escolha de uma das parcelas
            EscolhaParcela escolherParcela= new EscolhaParcela(parcelas);
            escolherParcela.setVisible(true);
            
            ReceberPagarBean parcela=escolherParcela.getParcelaSelecionada();

            if (parcela!=null){
            parcela.setSituacao("Q");
            modelTitulos.setValueAt(parcela, row, 6);
            atualizarTitulos();
            atualizarResumo();
            }

        }else{
            bean.setSituacao("Q");
        }
    }
    

    /**
     * F2 opens the lookup for whichever code field has focus. It does nothing elsewhere.
     */
    @Override
    public void pressioneiF2(){
        if (textTitulo.hasFocus())
                buscaTitulo();
        else if (textCodigoContaCorrente.hasFocus())
                buscaContaCorrente();
        else if (textCodigoHistorico.hasFocus())
                buscaHistorico();
    }


    /**
     * With no valid date in the label, the titles are recalculated with a null date.
     */
    private void atualizarValoresTitulos(){
        Date data=null;
        if(Funcoes.verificaData("dd/MM/yyyy", labelDataBaixa.getText())){
            data=Funcoes.stringToDate("dd/MM/yyyy", labelDataBaixa.getText());
        }

        //Atualiza os valores do título
         for (int i=0;i<modelTitulos.getRowCount();i++){
             ReceberPagarBean titulo=(ReceberPagarBean) modelTitulos.getValueAt(i, 6);

             //Atualiza os cálculos do título
             titulo=(ReceberPagarBean) FinanceiroUtil.atualizaValores(titulo, data);

         }
    }

    private void mostrarDadosTitulos(ReceberPagarBean titulo){
        detalhesTitulo.setDados(
                titulo.getTaxa(),
                titulo.getValorMulta(),
                titulo.getPercentualMulta(),
                titulo.getValorJuro(),
                titulo.getPercentualJuro(),
                titulo.getValorAcrescimo(),
                titulo.getPercentualAcrescimo(),
                titulo.getValorDesconto(),
                titulo.getPercentualDesconto());
        detalhesTitulo.atualizarDados();
    }

    /**
     * Keeps a reference to the grid's own bean, not a clone, in pagamentoAlteracao. When there is
     * no standard history, the value and the user description are shown empty or as zero.
     */
    private void alterarFormaPagamento(){
        if (tableFormasPagamento.getSelectedRowCount()<=0) return;

        int row=tableFormasPagamento.getSelectedRow();
        
        pagamentoAlteracao=(LancamentoBean) modelFormasPagamento.getValueAt(row, 4);

        textCodigoContaCorrente.setText(pagamentoAlteracao.getContaCorrente()==null?"":Integer.toString(pagamentoAlteracao.getContaCorrente().getReduzido().intValue()));
        textDescricaoContaCorrente.setText(pagamentoAlteracao.getContaCorrente()==null?"":pagamentoAlteracao.getContaCorrente().getConta());
        textCodigoHistorico.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":Integer.toString(pagamentoAlteracao.getHistoricoPadrao().getCodigo().intValue()));
        textDescricaoHistorico.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":pagamentoAlteracao.getHistoricoPadrao().getDescricao());
        textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), pagamentoAlteracao.getHistoricoPadrao()==null?0.0:pagamentoAlteracao.getValor().doubleValue()));
        textDescricaoHistoricoUsuario.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":pagamentoAlteracao.getDescricaoHistorico());

        String tipo=pagamentoAlteracao.getTipoPagamento();
        // The letter is matched without regard to case. A null type or an unknown letter leaves
        // the combo on its current item.
        if (tipo!=null){
            if (tipo.equalsIgnoreCase("D")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("D"));
            else if (tipo.equalsIgnoreCase("H")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("H"));
            else if (tipo.equalsIgnoreCase("I")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("I"));
            else if (tipo.equalsIgnoreCase("O")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("O"));
            else if (tipo.equalsIgnoreCase("P")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("P"));
            else if (tipo.equalsIgnoreCase("A")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("A"));
            else if (tipo.equalsIgnoreCase("T")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("T"));
            else if (tipo.equalsIgnoreCase("B")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("B"));
            else if (tipo.equalsIgnoreCase("E")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("E"));
            else if (tipo.equalsIgnoreCase("Z")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Z"));
            else if (tipo.equalsIgnoreCase("U")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("U"));
            else if (tipo.equalsIgnoreCase("N")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("N"));
            else if (tipo.equalsIgnoreCase("Y")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Y"));
        }
        
        controlaCampos();
    }

    /**
     * Does nothing for a null bean. The report is looked up by the settlement code in the default
     * branch.
     */
    private void imprimir(BaixaBean bean) {
        if (bean!=null){
            java.sql.Statement st1=Conexao.getStatement();
            java.sql.Statement st2=Conexao.getStatement();

            java.awt.Dimension d=new java.awt.Dimension(600,400);
            JDialog relatorio=new RelatorioAutorizacaoDebito().gerarRelatorio(Laboratorio.getInstancia(),d,st1,st2,Variaveis.filialPadrao, Integer.toString(bean.getCodigo().intValue()));

            relatorio.setVisible(true);
        }
    }

    private void abrirPopupTitulo(){
        if (tableTitulos.getSelectedRowCount()>0){
            // Centres the menu on the table and places it at the middle of the selected row. For
            // example, table width 600, menu width 200, row 3 and row height 16 give x=200 and
            // y=56.
            int x=(tableTitulos.getWidth()/2)-(menuTitulo.getWidth()/2);
            int y=(tableTitulos.getSelectedRow()*tableTitulos.getRowHeight())+tableTitulos.getRowHeight()/2;

            if (!bloqueiaAlteracoes){
                menuTitulo.show(tableTitulos, x, y);
            }
        }
        
    }

    private void abrirPopupPagamento(){
        if (tableFormasPagamento.getSelectedRowCount()>0){
            // The row height is taken as a fixed 18 pixels. For example, row 2 gives y =
            // getY()+36.
            int x=tableFormasPagamento.getX()+(tableFormasPagamento.getWidth()/2);
            int y=tableFormasPagamento.getY()+(tableFormasPagamento.getSelectedRow()*18);

            if (!bloqueiaAlteracoes){
                menuPagamento.show(tableFormasPagamento, x, y);
            }
        }

    }

    /**
     * Lets the title's account plans and cost centres be edited on a clone, in an editable panel.
     */
    private void alterarPlanoTitulo(){
        //Atualiza a data de baixa
        if(Funcoes.verificaData(labelDataBaixa.getText())){
            pnlPlanoCustoTitulo.setDataBaixa(Funcoes.getData("dd/MM/yyyy", labelDataBaixa.getText()));
        }

        //Define crédito para receber e débito para pagar
        if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))){
            pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        }else{
            pnlPlanoCustoTitulo.setTipoDebitoCredito("D");
        }

        pnlPlanoCustoTitulo.controlaCampos(true);
        pnlPlanoCustoTitulo.setSomenteLeitura(false);

        int row=tableTitulos.getSelectedRow();
        ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        ReceberPagarBean b=(ReceberPagarBean) bean.clonar();
        // The panel is cleared before the clone is set, so nothing from the previous title
        // remains.
        pnlPlanoCustoTitulo.limparCampos();

        pnlPlanoCustoTitulo.setBean(b);

        pnlPlanoCustoTitulo.setPlanoContas(b.getPlanosContas() );
        pnlPlanoCustoTitulo.atualizar(b);

        // This overrides the credit/debit side chosen from the combo above with the one from the
        // title's own type.
        if (b.getTipo().equalsIgnoreCase("R")) pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        else pnlPlanoCustoTitulo.setTipoDebitoCredito("D");

        TelaPlanoCusto tela=new TelaPlanoCusto(Laboratorio.getInstancia(),b,pnlPlanoCustoTitulo);
        tela.setVisible(true);

        // On OK, only the sets are copied back, into new HashSets, so the grid bean does not share
        // the panel's collections.
        if (tela.getOK()){
            bean.setPlanosContas(new java.util.HashSet<>(pnlPlanoCustoTitulo.getPlanoContas()));
            bean.setCentrosCusto(new java.util.HashSet<>(pnlPlanoCustoTitulo.getCentrosCusto()));
        }

        // Validation runs whether the dialog was confirmed or cancelled.
        FinanceiroUtil.validarPlanosContasCentrosCusto(bean);

        tableTitulos.revalidate();
        tableTitulos.repaint();
    }

    /**
     * Sets up the titles panel read-only with its fields disabled before editing the payment
     * plans.
     */
    private void alterarPlanoPagamento(){
        //Define crédito para receber e débito para pagar
        if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))){
            pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        }else{
            pnlPlanoCustoTitulo.setTipoDebitoCredito("D");
        }

        pnlPlanoCustoTitulo.controlaCampos(false);
        pnlPlanoCustoTitulo.setSomenteLeitura(true);

        int pagamentoSelecionado=tableFormasPagamento.getSelectedRow();
        
        // Without a selection, the first payment row is used.
        LancamentoBean bean=(LancamentoBean) modelFormasPagamento.getValueAt(pagamentoSelecionado < 0 ? 0 : pagamentoSelecionado, 4);

        LancamentoBean lanctoSelecionado=null;

        java.util.ArrayList<ReceberPagarBean> titulos=new java.util.ArrayList<ReceberPagarBean>();

        for (int i=0;i<modelTitulos.getRowCount();i++){
           // The titles are passed as the grid's own beans. The payments below are cloned, so
           // cancelling leaves the grid untouched.
           titulos.add((ReceberPagarBean) modelTitulos.getValueAt(i, 6));
        }

        java.util.ArrayList<LancamentoBean> lancamentos=new java.util.ArrayList<LancamentoBean>();
        
        for (int i=0;i<modelFormasPagamento.getRowCount();i++){
            LancamentoBean lancto=(LancamentoBean) modelFormasPagamento.getValueAt(i,4);

            LancamentoBean clone=(LancamentoBean) lancto.clonar();

            lancamentos.add(clone);
            
            // The comparison is by reference. It finds the clone of the selected payment so the
            // dialog can start on it.
            if (lancto==bean){
                lanctoSelecionado=clone;
            }
        }
        

        AlterarPlanoCustoPagamentos tela=new AlterarPlanoCustoPagamentos(Laboratorio.getInstancia(),titulos,lancamentos,lanctoSelecionado);
        tela.setVisible(true);

        // On OK, the whole payment grid is rebuilt from the dialog's list, and each entry is
        // validated before it is added.
        if (tela.getOK()){
            limparFormasPagamento();
            java.util.ArrayList<LancamentoBean> listaLancamentos=tela.getLancamentos();

            for (int i=0;i<listaLancamentos.size();i++){
                LancamentoBean lancto=listaLancamentos.get(i);
                FinanceiroUtil.validarPlanosContasCentrosCusto(lancto);
                adicionarFormasPagamento(lancto);
            }
            atualizarFormasPagamento();
        }

        tableFormasPagamento.revalidate();
        tableFormasPagamento.repaint();

    }

    /**
     * Gives the panel that asks a clone of the selected row: a payment for pnlPlanoCustoPagamento,
     * a title for pnlPlanoCustoTitulo. Returns null when nothing is selected or the source is any
     * other panel.
     */
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        if (source==pnlPlanoCustoPagamento){
            if (tableFormasPagamento.getSelectedRowCount()>0){
                int row=tableFormasPagamento.getSelectedRow();
                LancamentoBean bean=(LancamentoBean) modelFormasPagamento.getValueAt(row, 4);
                LancamentoBean b= (LancamentoBean) bean.clonar();

                return b;
            }
        }else if (source==pnlPlanoCustoTitulo){
            if (tableTitulos.getSelectedRowCount()>0){
                ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(tableTitulos.getSelectedRow(), 6);
                ReceberPagarBean b= (ReceberPagarBean) bean.clonar();
                return b;
            }
        }
        return null;
    }

}
