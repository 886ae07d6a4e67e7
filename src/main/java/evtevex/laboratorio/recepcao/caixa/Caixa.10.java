package evtevex.laboratorio.recepcao.caixa;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.ContaCorrente;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Caixa extends FrmPadrao{
    private CaixaService service;
    public BigDecimal valorExames = BigDecimal.ZERO;//não formatado
    public BigDecimal valorMateriais = BigDecimal.ZERO;//não formatado
    public BigDecimal valorDesconto = BigDecimal.ZERO;//não formatado
    public BigDecimal percentualDesconto = BigDecimal.ZERO;
    private BigDecimal subTotal = BigDecimal.ZERO;//não formatado
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;//não formatado
    private BigDecimal total = BigDecimal.ZERO;//não formatado
    private BigDecimal troco = BigDecimal.ZERO;//não formatado
    private BigDecimal totalTaxa = BigDecimal.ZERO;//não formatado
    private BigDecimal totalPago = BigDecimal.ZERO;//não formatado
    /**
     * Decimal places and rounding mode are read once, when the form is built. Every value shown
     * with setScale(casas, round) uses them, so a parameter change takes effect only on a new
     * instance.
     */
    private int casas = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
    private String codigoFilial = Variaveis.filialPadrao;
    private String nota = "";
    private String guiaRepasse,matriculaRepasse,planoRepasse,guiaPrincipalRepasse;
    /**
     * -1 means no requisition is loaded. limpaValores restores it to -1.
     */
    private int codigoRequisicao = -1;
    private boolean ok = false;

    private boolean deveGuiaRepasse;
    private Date validadeCarteiraRepasse;
    private Date validadeGuiaRepasse;
    private String nomePaciente = null;
    private String cpfPaciente = null;
    private Integer codPaciente = null;
    private ArrayList<DadosConvenios> conveniosRepasse = new ArrayList<>();
    private ArrayList<LancamentoBean> listaLancamentos = new ArrayList<LancamentoBean>();
    private ArrayList<LancamentoBean> listaLancamentosEstornados = new ArrayList<LancamentoBean>();
    private DadosConvenios convenio;
    private ArrayList<Pagamento> listaPagamentosSemNota = new ArrayList<>();
    private ArrayList<NotaFiscalBean> listaNotaFiscal = new ArrayList<>();
    public JComboBox comboFormaPagamento = new JComboBox(TipoPagamento.values());
    public JComboBox comboRepasse = new JComboBox();
    public JButton buttonEstorno;
    public JButton buttonEditar;
    public JLabel labelVlrUsuario;
    public JComboBox comboCaixa;
    public TTextField textData, textNomePagador;
    public TTextFieldCPF textCpfPagador;
    public TTextField textPercentualDesconto;
    public TTextField textDesconto;
    public TTextField textPercentualAcrescimo;
    public TTextField textAcrescimo;
    public JLabel labelVlrSubtotal;
    public JLabel labelVlrTotalPagar;
    public JLabel labelVlrValorRestante;
    public JLabel labelVlrSaldoDevedor;
    public TTextField textValorPago;
    public JLabel labelVlrTroco;
    public JPanel panelInformacoes;
    public JTextArea areaObservacoes;
    public JLabel labelTotalValorTaxa;
    public TTextField textDocumentoBoleto;
    public TTextField textVencimentoBoleto;
    public TTextField textBanco;
    public TTextField textAgencia;
    public TTextField textContaCorrente;
    public TTextField textNumeroCheque;
    public TTextField textPix;
    public TTextField textDataPix;
    public TTextField textDataPreDatado;
    public TTextField textNumeroCartao;
    public TTextField textValidadeCartao;
    public TTextField textNumeroPromissoria;
    public TTextField textGuia;
    public TTextField textGuiaPrincipal;
    public TTextField textMatricula;
    public TTextField textPlano;
    public TTextField textValidadeGuia;
    public TTextField textValidadeCarteira;
    public JCheckBox checkDeveGuia;
    public TTextField textTransferenciaBancaria;
    public TTextField textBancoTransfenrencia;
    public TTextField textAgenciaTransfenrencia;
    public TTextField textContaTransfenrencia;
    public TTextField textDataTransferenciaBancaria;
    public DefaultListModel modeloListaAnteriores = new DefaultListModel();
    /**
     * Permission flags start with these defaults. Each setter below changes one of them and
     * reapplies controlaCampos.
     */
    boolean acessoHabilitaDescontoPago = true;
    boolean acessoHabilitaAcrescimoPago = true;
    boolean acessoMovimentarCaixa = true;
    boolean acessoAlterarData = false;
    boolean acessoAlterarConta = false;
    boolean acessoPermitirEstorno = true;
    boolean acessoNaoMovimentarCaixaSemPagamento = true;
    boolean acessoPermitirEstornarRepasse = true;
    boolean acessoSalvarSemPagador = false;
    boolean isEdicao = false;

    private String valorDescontoAnterior = "";
    private String valorDescontoPercentualAnterior = "";
    private String valorAcrescimoAnterior = "";
    private String valorPercentualAcrescimoAnterior = "";

    /*-------------------------------------------------------------------------------------
     Nome: selecionaContaCaixaPadrao()
     Classe: Caixa.java
     Finalidade: Método que seleciona no comboCaixa a conta caixa padrão configurada no financeiro.
    -------------------------------------------------------------------------------------*/
    private void selecionaContaCaixaPadrao(){

        // Items are matched by reduzido code, and the loop stops at the first match. If no default
        // account is configured, or none of the items matches, the current selection stays as it
        // was.
        ContaCorrenteBean bean = FinanceiroUtil.getContaCaixaPadrao(null);
        if (bean != null){
            for (int i = 0; i < comboCaixa.getItemCount(); i++){
                ContaCorrente aux = (ContaCorrente) comboCaixa.getItemAt(i);
                if (aux.getReduzido() == bean.getReduzido()){
                    comboCaixa.setSelectedItem(aux);
                    break;
                }
            }
        }
    }

    /*-------------------------------------------------------------------------------------
     Nome: getObs()
     Classe: Caixa.java
     Finalidade: Pega a observação salva
    -------------------------------------------------------------------------------------*/
    public String getObs(){
        // Besides returning the text, this stores it in nota, so each call refreshes that field.
        nota = areaObservacoes.getText();
        return nota;
    }


    /*-------------------------------------------------------------------------------------
     Nome: getValorRecebidoSemSalvar()
     Classe: Caixa.java
     Finalidade: Pega o valor recebido até o momento (Pagamentos já adicionados ao listmodel
     * da tabela mas que não foram salvos no caixa ainda)
    -------------------------------------------------------------------------------------*/
    private double getValorRecebidoSemSalvar(){
        double valor = 0;
        // Only payments not yet marked salvo are summed, and null entries in the model are
        // skipped. An empty list gives 0. The sum is in double, so 0.1 + 0.2 gives
        // 0.30000000000000004, not exactly 0.3.
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++){
            if ((Pagamento) modeloListaAnteriores.get(i) == null){
                continue;
            }
            if (!((Pagamento) modeloListaAnteriores.get(i)).salvo){
                valor += ((Pagamento) modeloListaAnteriores.get(i)).valor;
            }
        }
        return valor;
    }

    /*-------------------------------------------------------------------------------------
     Nome: getValorRecebidoSalvo()
     Classe: Caixa.java
     Finalidade: Pega o valor recebido ja salvo até o momento
    -------------------------------------------------------------------------------------*/
    public double getValorRecebidoSalvo(){
        double valor = 0;
        // Counterpart of getValorRecebidoSemSalvar: sums only entries already marked salvo. An
        // empty list gives 0.
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++){
            if (((Pagamento) modeloListaAnteriores.get(i)).salvo){
                valor += ((Pagamento) modeloListaAnteriores.get(i)).valor;
            }
        }
        return valor;
    }

    /*-------------------------------------------------------------------------------------
     Nome: podeSalvarCaixa()
     Classe: Caixa.java
     Finalidade: Verificação antes de salvar o campos, retorna 0 se estiver ok
    -------------------------------------------------------------------------------------*/
    public int podeSalvarCaixa(){
        
        // With no pending unsaved payment there is nothing new to persist. The method returns 0
        // right away, skipping the date, account, repasse and payer checks.
        if (getValorRecebidoSemSalvar() == 0){
            return 0;
        }
        
        // Assumes an item is selected in comboCaixa.
        int reduzido = ((ContaCorrente) comboCaixa.getSelectedItem()).getReduzido();
        ContaCorrenteBean conta = null;
        // If the lookup fails, the error is shown and conta stays null. The saldo inicial check
        // below is then skipped instead of blocking the save.
        try {
            conta = (ContaCorrenteBean) new ContaCorrenteDao().getBean(codigoFilial, String.valueOf(reduzido));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da conta corrente/caixa. " + e.getMessage(), e.getStackTrace());
        }
        
        //Data
        if (Funcoes.textoVazio(textData) && !Funcoes.verificaData(textData.getText())){
            Funcoes.mensagem(this, "A data de lançamento do pagamento não pode ser inferior a data de saldo inicial da conta", JOptionPane.INFORMATION_MESSAGE);
            return 2;
        }
        
        // The date is parsed as dd/MM/yyyy. If it does not parse, data is null and the comparison
        // with saldo inicial is skipped.
        Date data = Funcoes.getData("dd/MM/yyyy", textData.getText());
        
        if (conta != null && conta.getDataSaldoInicial() != null && data != null){
            // Only a strictly earlier date is rejected. A payment on the saldo inicial date itself
            // is accepted.
            if (data.compareTo(conta.getDataSaldoInicial())< 0){
                Funcoes.mensagem(Laboratorio.getInstancia(), "A data do pagamento deve ser maior que a data de saldo inicial da conta corrente/caixa.\n"
                        + "A data de saldo inicial da conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".", JOptionPane.WARNING_MESSAGE);
                textData.selectAll();
                ScreenUtil.requisitarFoco(textData);
                return 2;
            }
        }
        
        //validação para repasse
        if (((TipoPagamento) comboFormaPagamento.getSelectedItem()).codigo == TipoPagamento.REPASSE.codigo){
            // When deveGuiaRepasse is set, the guide data is allowed to arrive later, so none of
            // the convênio requirements below are enforced.
            if (!deveGuiaRepasse){
                DadosConvenios aux = (DadosConvenios) comboRepasse.getSelectedItem();
                // Each field is required only if the selected convênio flags it. The first missing
                // one returns 3.
                if ((aux.getExigeCodigoGuia() && Funcoes.textoVazio(guiaRepasse))
                        || (aux.getExigeMatricula() && Funcoes.textoVazio(matriculaRepasse))
                        || (aux.getValidadeGuia() && validadeGuiaRepasse == null)
                        || (aux.isObrigaValidadeCarteira() && validadeCarteiraRepasse == null)
                        || (aux.isObrigaNomePlano() && Funcoes.textoVazio(planoRepasse))){
                    Funcoes.mensagem(this, "As informações para o convênio de repasse estão incompletas", JOptionPane.INFORMATION_MESSAGE);
                    return 3;
                }
            }
        }
        
        //Nome e CPF pagador
        if(!acessoSalvarSemPagador && getValorRecebidoSemSalvar() > 0){
            if(Funcoes.textoVazio(textNomePagador)){
                Funcoes.mensagem(this, "O nome do pagador deve ser informado.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textNomePagador);
                return 5;
            }
            else if (!Funcoes.textoVazio(limpa(textCpfPagador.getText().trim())) && !Funcoes.temNumero(textCpfPagador.getText().trim())){
                Funcoes.mensagem(this, "O CPF do pagador deve ser informado.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textCpfPagador);
                return 5;
            }
            // The CPF is validated only when the field holds a digit, so an empty mask passes.
            if (Funcoes.temNumero(textCpfPagador.getText().trim()) && !ValidaDoc.checkDoc(textCpfPagador.getText(), 8)){
                Funcoes.mensagem(this, "O CPF informado é inválido.", JOptionPane.WARNING_MESSAGE);
                textCpfPagador.selectAll();
                ScreenUtil.requisitarFoco(textCpfPagador);
                return 5;
            }
        }
        else if (Funcoes.temNumero(textCpfPagador.getText().trim()) && !ValidaDoc.checkDoc(textCpfPagador.getText(), 8)){
            Funcoes.mensagem(this, "O CPF informado é inválido.", JOptionPane.WARNING_MESSAGE);
            textCpfPagador.selectAll();
            ScreenUtil.requisitarFoco(textCpfPagador);
            return 5;
        }
        
        // Return codes: 0 means ok, 2 means a date problem, 3 means incomplete repasse data, 5
        // means a payer problem.
        return 0;

    }

    /*-------------------------------------------------------------------------------------
     Nome: limpa(String valor)
     Classe: Caixa.java
     Finalidade: método para "limpar" texto, deixando somente números. Usado no cpf do pagador
    -------------------------------------------------------------------------------------*/
    private String limpa(String valor){
        String retorno = "";
        // Fast path: input that is already all digits is returned as is. Otherwise digits are kept
        // one character at a time, e.g. "123.456.789-09" gives "12345678909". An empty string
        // fails the regex, the loop does not run, and "" is returned.
        if (valor.matches("[0-9]+")){
            retorno = valor;
        }
        else{
            for (int i = 0; i < valor.length(); i++){
                if (valor.substring(i, i+1).matches("[0-9]+")){
                    retorno += valor.substring(i, i+1);
                }
            }
        }
        return retorno;
    }

    /*-------------------------------------------------------------------------------------
     Nome: getValorTotal()
     Classe: Caixa.java
     Finalidade: Pega o valor total a pagar
     -------------------------------------------------------------------------------------*/
     public double getValorTotal(){
        // The BigDecimal fields keep full precision. Getters convert to double only at the point
        // they are read.
        return total.doubleValue();
    }

    /*-------------------------------------------------------------------------------------
     Nome: getDesconto()
     Classe: Caixa.java
     Finalidade: Pega o desconto em percentual da recepção
     -------------------------------------------------------------------------------------*/
    public double getDesconto(){
        return percentualDesconto.doubleValue();
    }

    /*-------------------------------------------------------------------------------------
     Nome: getValorDesconto()
     Classe: Caixa.java
     Finalidade: Pega o valor em reais do desconto
     -------------------------------------------------------------------------------------*/
    public double getValorDesconto(){
        return valorDesconto.doubleValue();
    }

    /*--------------------------------------------------------------------------------------------
    Funçao: getAcrescimo - Pega o percentual de acréscimo total inserido na caixa
    Nome: getAcrescimo
    Classe: Caixa.java
    Finalidade: Retorna o percentual de acréscimo
    --------------------------------------------------------------------------------------------*/
    public double getAcrescimo(){
        return percentualAcrescimo.doubleValue();
    }

    /*--------------------------------------------------------------------------------------------
    Nome: getValorAcrescimo - Pega o valor em reais do acréscimo total inserido na caixa
    Classe: Caixa.java
    Finalidade: Retorna o valor de acréscimo
    --------------------------------------------------------------------------------------------*/
    public double getValorAcrescimo(){
        return valorAcrescimo.doubleValue();
    }

    /*--------------------------------------------------------------------------------------------
    Funçao: getValorPercentualAcrescimo - Pega o percentual de acréscimo total inserido na caixa
    Nome: getValorPercentualAcrescimo
    Classe: Caixa.java
    Finalidade: Retorna o percentual de acréscimo
    --------------------------------------------------------------------------------------------*/
    public BigDecimal getValorPercentualAcrescimo(){
        return percentualAcrescimo;
    }

    /*-------------------------------------------------------------------------------------
     Nome: getSaldo()
     Classe: Caixa.java
     Finalidade: Pega o valor restante (saldo) do forms cobrança
     -------------------------------------------------------------------------------------*/
    public double getSaldo(){
        return getValorRestante();
    }

    /*-------------------------------------------------------------------------------------
     Nome: limpaValores()
     Classe: Caixa.java
     Finalidade: Zera os valores e limpa os campos da tela de cobrança
     -------------------------------------------------------------------------------------*/
    public void limpaValores(){
        valorExames = BigDecimal.ZERO;
        valorMateriais = BigDecimal.ZERO;
        valorDesconto = BigDecimal.ZERO;
        totalPago = BigDecimal.ZERO;
        percentualDesconto = BigDecimal.ZERO;
        subTotal = BigDecimal.ZERO;
        percentualAcrescimo = BigDecimal.ZERO;
        valorAcrescimo = BigDecimal.ZERO;
        total = BigDecimal.ZERO;
        troco = BigDecimal.ZERO;
        totalTaxa = BigDecimal.ZERO;
        // listaNotaFiscal is left null here, but limparInformacoesPagamentos below assigns a new
        // empty list. That call must stay after this line, or the list would remain null.
        listaNotaFiscal = null;
        codigoRequisicao = -1;
        convenio = null;
        ok = false;
        conveniosRepasse.clear();
        // achaItemPagamentoRepasse returns -1 when the repasse entry is not in the combo, so
        // removal is attempted only when it was found.
        if (achaItemPagamentoRepasse() > -1){
            comboFormaPagamento.removeItem(achaItemPagamentoRepasse());
        }
        guiaRepasse = "";
        matriculaRepasse = "";
        planoRepasse = "";
        validadeCarteiraRepasse = null;
        validadeGuiaRepasse = null;
        deveGuiaRepasse = false;
        guiaPrincipalRepasse = null;
        labelVlrUsuario.setText(Variaveis.login);
        labelVlrSubtotal.setText("");
        labelTotalValorTaxa.setText("");
        labelVlrTotalPagar.setText("");
        labelVlrTroco.setText("");
        labelVlrValorRestante.setText("");
        labelVlrSaldoDevedor.setText("");
        textDesconto.clear();
        textPercentualDesconto.clear();
        textAcrescimo.clear();
        textPercentualAcrescimo.clear();
        textValorPago.clear();
        // limparInformacoesPagamentos below also selects index 0, so the combo ends on its first
        // type either way.
        comboFormaPagamento.setSelectedIndex(0);
        textBancoTransfenrencia.setText("");
        textAgenciaTransfenrencia.setText("");
        textContaTransfenrencia.setText("");
        textTransferenciaBancaria.setText("");
        textData.setText("");
        modeloListaAnteriores.removeAllElements();
        // The payment list was emptied just above, so the remaining balance highlighted here is
        // computed from an empty list. The double is passed through String.valueOf before building
        // the BigDecimal, so 0.1 becomes exactly 0.1 instead of
        // 0.1000000000000000055511151231257827...
        destacarSaldo(new BigDecimal(String.valueOf(getValorRestante())).setScale(casas, round));
        // This also resets listaPagamentosSemNota and the payment-type combo. Keep it after the
        // list model is cleared.
        limparInformacoesPagamentos();
        panelInformacoes.removeAll();
        panelInformacoes.setBorder(null);
        panelInformacoes.repaint();
        buttonEstorno.setVisible(false);
        buttonEditar.setVisible(false);
        isEdicao = false;
        nomePaciente = null;
        cpfPaciente = null;
        codPaciente = null;
        listaLancamentos.clear();
        listaLancamentosEstornados.clear();
        valorDescontoAnterior = "";
        valorDescontoPercentualAnterior = "";
        valorAcrescimoAnterior = "";
        valorPercentualAcrescimoAnterior = "";
        exibirLabelAtualizarDesconto(false);
        // A fresh CaixaService is built only after every field is reset, so no state from the
        // previous service instance carries over to the next cobrança.
        service = new CaixaService(this);
    }
    
    /*-------------------------------------------------------------------------------------
     Nome: limparInformacoesPagamentos()
     Classe: Caixa.java
     Finalidade: Método que limpa os campos especificos para alguns métodos de pagamento
    -------------------------------------------------------------------------------------*/
    public void limparInformacoesPagamentos(){
        
        textValorPago.clear();
        textNumeroCartao.clear();
        textValidadeCartao.clear();
        textBanco.clear();
        textAgencia.clear();
        textContaCorrente.clear();
        textNumeroCheque.clear();
        textDataPreDatado.clear();
        // The repasse convênios are removed from the combo along with the payment fields, so they
        // must be loaded again before the next repasse.
        comboRepasse.removeAllItems();
        textGuiaPrincipal.clear();
        textGuia.clear();
        textValidadeGuia.clear();
        textValidadeCarteira.clear();
        textPlano.clear();
        textMatricula.clear();
        checkDeveGuia.setSelected(false);
        textNumeroPromissoria.clear();
        textDocumentoBoleto.clear();
        textVencimentoBoleto.clear();
        textDataTransferenciaBancaria.clear();
        textTransferenciaBancaria.clear();
        comboFormaPagamento.setSelectedIndex(0);
        listaNotaFiscal = new ArrayList<NotaFiscalBean>();
        listaPagamentosSemNota = new ArrayList<Pagamento>();
        textPix.clear();
        textDataPix.clear();

    }
    
    /*-------------------------------------------------------------------------------------
     Nome: setHabilitaDescontoPago()
     Classe: Caixa.java
     Finalidade: Habilita alterações no desconto
    -------------------------------------------------------------------------------------*/
    public void setHabilitaDescontoPago(boolean b){
        // controlaCampos runs right away, so the screen reflects the new permission without
        // waiting for another event.
        acessoHabilitaDescontoPago = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setHabilitaAcrescimoPago()
     Classe: Caixa.java
     Finalidade: Habilita alterações no Acrescimo
    -------------------------------------------------------------------------------------*/
    public void setHabilitaAcrescimoPago(boolean b){
        acessoHabilitaAcrescimoPago = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setPermitirEstornoPagamento()
     Classe: Caixa.java
     Finalidade: Define se o estorno de pagamento é permitido
    -------------------------------------------------------------------------------------*/
    public void setPermitirEstornoPagamento(boolean b){
        acessoPermitirEstorno = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setMovimentarCaixa()
     Classe: Caixa.java
     Finalidade: Define se é permitido movimentar o caixa
    -------------------------------------------------------------------------------------*/
    public void setMovimentarCaixa(boolean b){
        acessoMovimentarCaixa = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setNaoMovimentarCaixaSemPagamento()
     Classe: Caixa.java
     Finalidade: Define se o caixa não pode ser movimentado sem pagamento
    -------------------------------------------------------------------------------------*/
    public void setNaoMovimentarCaixaSemPagamento(boolean b){
        acessoNaoMovimentarCaixaSemPagamento = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setPermitirEstornarRepasseConvenio()
     Classe: Caixa.java
     Finalidade: Define se é permitido estornar convênio de repasse
    -------------------------------------------------------------------------------------*/
    public void setPermitirEstornarRepasseConvenio(boolean b){
        acessoPermitirEstornarRepasse = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setAlterarData()
     Classe: Caixa.java
     Finalidade: Define se a data de cobrança pode ser alterada
    -------------------------------------------------------------------------------------*/
    public void setAlterarData(boolean b){
        acessoAlterarData = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: setAlterarConta()
     Classe: Caixa.java
     Finalidade: Define se a conta de cobrança pode ser alterada
    -------------------------------------------------------------------------------------*/
    public void setAlterarConta(boolean b){
        acessoAlterarConta = b;
        controlaCampos();
    }

    /*-------------------------------------------------------------------------------------
     Nome: montaInformacoesPagamento()
     Classe: Caixa.java
     Finalidade: método que monta o leiaute dos dados do método de pagamento escolhido
     Parâmetros: boolean - se false, apenas limpa o painel de informações
     -------------------------------------------------------------------------------------*/
    public void montaInformacoesPagamento(boolean mostrar){
        // The panel is always emptied and given a new GridBagLayout first, so fields from the
        // previously chosen payment type never stay on screen.
        panelInformacoes.removeAll();
        panelInformacoes.setBorder(null);
        panelInformacoes.setLayout(new GridBagLayout());
        // With mostrar false, the method returns before the discount and surcharge fields are
        // enabled.
        if(!mostrar){
           panelInformacoes.setBorder(null); 
           return;
        }
        
        // Choosing any payment type to show re-enables discount and surcharge editing, whatever
        // state those fields were in before.
        textDesconto.setEnabled(true);
        textPercentualDesconto.setEnabled(true);
        textAcrescimo.setEnabled(true);
        textPercentualAcrescimo.setEnabled(true);
        
        TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getSelectedItem();
        
        // Types are compared by codigo. CAUCAO uses the same layout as CHEQUE.
        if(aux.codigo == TipoPagamento.CHEQUE.codigo || aux.codigo == TipoPagamento.CAUCAO.codigo){
            montaCheque();
        }
        else if(aux.codigo == TipoPagamento.DINHEIRO.codigo
                || aux.codigo == TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.codigo
                || aux.codigo == TipoPagamento.TIPO_PGTO_ONLINE.codigo){
            // Automatic debit and online payment share the cash layout.
            montaDinheiro();
        }
        else if(aux.codigo == TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.codigo){
            montaDescontoFolha();
        }
        else if(aux.codigo == TipoPagamento.CARTAO_CREDITO.codigo || aux.codigo == TipoPagamento.CARTAO_DEBITO.codigo){
            // "C" is passed for credit card and "D" for debit card.
            montaCartao(aux.codigo == TipoPagamento.CARTAO_CREDITO.codigo ? "C" : "D");
        }
        else if(aux.codigo == TipoPagamento.PREDATADO.codigo){
            montaPreDatado();
        }
        else if(aux.codigo == TipoPagamento.PROMISSORIA.codigo){
            montaPromissoria();
        }
        else if(aux.codigo == TipoPagamento.REPASSE.codigo){
            montaRepasse();
        }
        else if(aux.codigo == TipoPagamento.DEPOSITO.codigo){
            montaDeposito();
        }
        else if(aux.codigo == TipoPagamento.BOLETO.codigo){
            montaBoleto();
        }else if(aux.codigo == TipoPagamento.TRANSFERENCIA_BANCARIA.codigo){
            // A type not listed in this chain leaves the panel empty.
            montaTransferenciaBancaria();
        } else if(aux.codigo == TipoPagamento.PIX.codigo) {
            montaPix();
        }

        
    }
    
}
