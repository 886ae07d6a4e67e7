package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.financeiro.faturamento.PagamentoBasico;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class Caixa extends FrmPadrao  {
    private CaixaService service;
    
    public BigDecimal valorExames = BigDecimal.ZERO;
    public BigDecimal valorMateriais = BigDecimal.ZERO;
    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;
    private BigDecimal subTotal = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal totalTaxa = BigDecimal.ZERO;
    /**
     * Decimal places and rounding are read once, when the screen is created.
     */
    private int casas = evtevex.comum.ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = evtevex.comum.ParametrosGerais.getArredondamentoPrecoExame();
    private String codigoFilial = evtevex.comum.Variaveis.filialPadrao;
    private int codigoRequisicao = -1;
    private boolean adicionandoItensComboRepasse = false;
    /**
     * This stays null until posicionaFoco loads a payer.
     */
    private Integer codPaciente = null;
    private ArrayList<DadosConvenios> conveniosRepasse = new ArrayList<DadosConvenios>();
    public boolean mostrandoJanela = false;
    CaixaListener janelaPai = null;
    private ArrayList<Pagamento> listaPagamentosSemNota = new ArrayList<>();
    private BigDecimal valorMinimoRequisicao;  
    public JComboBox comboFormaPagamento = new JComboBox<>(TipoPagamento.values());
    public JComboBox comboRepasse = new JComboBox<>();
    public TTextField textData;
    public TTextField textHora;
    public TTextField textPercentualDesconto;
    public TTextField textDesconto;
    public JLabel labelAtualizarDesconto = new JLabel(ImagemUtils.carregaImagemEvtevex("refresh_caixa.png"));
    public TTextField textPercentualAcrescimo;
    public TTextField textAcrescimo;
    public JLabel labelVlrTotalPagar;
    public TTextField textValorPago;
    public JButton buttonAdicionar;
    public DefaultListModel modeloListaAnteriores = new DefaultListModel<>();
    boolean isEdicao = false;
    private String valorAcrescimoAnterior = "";
    private String valorPercentualAcrescimoAnterior = "";
     
    public java.util.Set getLancamentosRequisicao(){
        StringBuilder buf = new StringBuilder(); 
        buf.append(" select distinct req.req_codigo ");
        buf.append("       ,lcx.lcx_datahora as dataHoraLancamento ");        
        buf.append("       ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
        buf.append("       ,cco.cco_reduzido as reduzidoContaCorrente ");
        buf.append("       ,cco.cco_conta as contaLancamento ");
        buf.append("       ,lcx.usr_codigo as codigoUsuarioLancamento ");
        buf.append("       ,lcx.lcx_valortotal as valorTotalLancamento ");
        buf.append("       ,lcx.lcx_nomepagador as nomePagador ");
        buf.append("       ,lcx.lcx_cpfpagador as cpfPagador ");
        buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
        buf.append("       ,lcx.est_codigo as codigoEstacao ");
        buf.append("       ,null as codigoNotaFiscal ");
        buf.append("       ,null as numeroNotaFiscal ");
        buf.append("       ,null as rpsNotaFiscal ");
        buf.append("       ,null as serieNotaFiscal ");
        buf.append("       ,null as situacaoNotaFiscal");
        buf.append("   from requisicao             req ");
        buf.append("   join requisicaolanctocaixa  rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");        
        buf.append("   join lanctocaixa            lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
        buf.append("   join contacorrente          cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
        buf.append("  where req.fil_codigo = ").append(codigoFilial);
        buf.append("    and req.req_codigo = ").append(codigoRequisicao);
        // Only launches listed in listaPagamentosSemNota are returned; their codes are joined with
        // commas, e.g. codes 5 and 9 give "in (5,9)".
        buf.append("    and lcx.lcx_codigo in (");  
        for (int i = 0; i < listaPagamentosSemNota.size(); i++) {
            Pagamento pgto = listaPagamentosSemNota.get(i);
            buf.append(pgto.codigoLancamento);
            if (i < listaPagamentosSemNota.size() -1 ){
                buf.append(",");
            }
        }
        buf.append(") ");  
        buf.append("    and NOT req.req_excluida ");
        buf.append("    and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
        buf.append("  order by req.req_codigo  ");
        
        try {
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
            Set lancamentos = new java.util.HashSet<>();
            while (rs.next()){
                // The fiscal note columns come back as SQL null; getInt and getLong turn that into
                // 0, which the checks below map back to null.
                PagamentoBasico pgto = new PagamentoBasico(rs.getInt("codigoLancamento"),
                                                           rs.getInt("codigoEstacao"),
                                                           rs.getDate("dataHoraLancamento"),
                                                           evtevex.comum.Tipos.tipoPagamento(rs.getString("tipoPagamentoLancamento")),
                                                           rs.getString("contaLancamento"),
                                                           rs.getString("codigoUsuarioLancamento"),
                                                           rs.getBigDecimal("valorTotalLancamento"),
                                                           rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal"),                
                                                           rs.getLong("numeroNotaFiscal") == 0 ? null : rs.getLong("numeroNotaFiscal"),
                                                           rs.getLong("rpsNotaFiscal") == 0 ? null : rs.getLong("rpsNotaFiscal"),
                                                           rs.getString("serieNotaFiscal"),
                                                           rs.getString("nomePagador"),
                                                           rs.getString("cpfPagador"),
                                                           rs.getInt("reduzidoContaCorrente"),
                                                           rs.getString("situacaoNotaFiscal"));
                
                EstacaoVO estacao = new EstacaoVO();                
                estacao.setCodigo(pgto.getCodigoEstacao());
                
                ContaCorrenteVO conta = new ContaCorrenteVO();
                
                FilialVO filial = new FilialVO();        
                // codigoFilial must be numeric text; a NumberFormatException from parseInt is not
                // caught by the SQLException handler below.
                filial.setCodigo(Integer.parseInt(codigoFilial));
                
                conta.setFilial(filial);
                conta.setReduzido(pgto.getReduzidoContaCorrente());
                
                LancamentoBean lancto = new LancamentoBean();        
                lancto.setFilial(filial);
                lancto.setCodigo(pgto.getCodigoLancamento());
                lancto.setEstacao(estacao);
                lancto.setContaCorrente(conta);
                lancto.setDataVencimento(pgto.getDataPagamento());
                lancto.setValor(pgto.getValorPagamento().doubleValue());
                lancto.setValorTotal(pgto.getValorPagamento().doubleValue());
                lancto.setTipo("C");
                lancto.setTipoPagamento(evtevex.comum.Tipos.getTipoPagamento(pgto.getTipoPagamento()));
                lancto.setTipoOrigem("C");

                lancamentos.add(lancto);
            }
            return lancamentos;
        } catch (SQLException sqle) {         
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da requisicao.\n" + sqle.getMessage(), sqle.getStackTrace());        
            // On a query failure the message is shown and null is returned instead of an empty
            // set.
            return null;            
        }

    }
    
    public BigDecimal getValorMinimoRequisicao(){
        return this.valorMinimoRequisicao;
    
    }
    public void setValorMinimoRequisicao(BigDecimal valor){
        this.valorMinimoRequisicao= valor;
    }
    

    private void controlaFormasPagamento(double valorPago) {
        // Payment entry stays enabled only while the amount received is below the total.
        boolean enabled = valorPago < getValorTotal();
        comboFormaPagamento.setEnabled(enabled);
        textValorPago.setEnabled(enabled);
        buttonAdicionar.setEnabled(enabled);

        // REPASSE can only be chosen while no payment is listed: once one exists the option is
        // removed, and when the list empties again it is restored from conveniosRepasse.
        if (modeloListaAnteriores.getSize() > 0) {
            int aux = achaItemPagamentoRepasse();
            if (aux > -1) {
                comboFormaPagamento.removeItemAt(aux);
            }
        } else {

            int aux = achaItemPagamentoRepasse();
            if (aux == -1) {
                setConveniosRepasse(conveniosRepasse);
                verificaMudancaPlanoCategoria();
            }
        }
    }

    public void posicionaFoco(int foco) {

        controlaFormasPagamento(getValorRecebido());
        controlaCampos();

        // Focus code 1 goes to the amount-paid field if it is enabled; any other value goes to the
        // discount field.
        if (foco == 1 && textValorPago.isEnabled()) {
            evtevex.util.ScreenUtil.requisitarFoco(textValorPago);
        } else {
            evtevex.util.ScreenUtil.requisitarFoco(textDesconto);
        }

        if (janelaPai != null) {

            Registro configuracao = janelaPai.getDadosPagador();

            if (configuracao != null) {
                // Payer data is reset only when no patient is loaded yet or the patient code has
                // changed.
                if (codPaciente == null || configuracao.getInt("codpaciente") != (codPaciente)) {
                    setDadosPagador(configuracao.getInt("codpaciente"),
                            configuracao.getString("nomepaciente"),
                            evtevex.util.Funcoes.temNumero(configuracao.getString("cpfpagador").trim())
                            ? configuracao.getString("cpfpagador") : configuracao.getString("cpfpaciente")
                    );

                }
            }
        }
        // Date and time are refreshed to the current moment on every call.
        textData.setText(evtevex.util.Funcoes.formataData(new java.util.Date()));
        textHora.setText(evtevex.util.Funcoes.formataHora(new java.util.Date(), false));
    }

    public void setConveniosRepasse(ArrayList<DadosConvenios> conveniosRepasse) {
        // The flag is true only while the repasse combo is being refilled, and it is cleared
        // before controlaCampos runs.
        adicionandoItensComboRepasse = true;
        this.conveniosRepasse = conveniosRepasse;
        comboRepasse.removeAllItems();
        if (conveniosRepasse != null) {
            for (DadosConvenios c : conveniosRepasse) {
                comboRepasse.addItem(c);
            }
        }
        // REPASSE is offered only when there is at least one convenio, and it is removed when
        // there are none.
        if (conveniosRepasse != null && conveniosRepasse.size() > 0) {
            adicionarTipoPagamentoRepasse();
        } else {
            if (achaItemPagamentoRepasse() > -1) {
                comboFormaPagamento.removeItemAt(achaItemPagamentoRepasse());
            }
        }
        adicionandoItensComboRepasse = false;
        controlaCampos();
    }

    private void adicionarTipoPagamentoRepasse() {
        // REPASSE is added at most once and only when a repasse convenio exists.
        if (comboRepasse.getItemCount() > 0 && achaItemPagamentoRepasse() < 0) {
            comboFormaPagamento.addItem(TipoPagamento.REPASSE);
        }
    }

    public DadosConvenios getConvenioRepasseSelecionado() {
        // The first PagamentoRepasse in the list decides the convenio; null if there is none.
        for (int i = 0; i < modeloListaAnteriores.size(); i++) {
            if (modeloListaAnteriores.get(i) instanceof PagamentoRepasse) {
                return ((PagamentoRepasse) modeloListaAnteriores.get(i)).convenio;
            }
        }
        return null;
    }

    public void setConvenioRepasseSelecionado(DadosConvenios convenio) {
        if (convenio == null) {
            return;
        }

        // When comboRepasse is still empty this adds nothing; the branch at the end adds REPASSE
        // after the convenio is inserted.
        adicionarTipoPagamentoRepasse();

        int pos = -1;
        for (int i = 0; i < comboRepasse.getItemCount(); i++) {
            if (((DadosConvenios) comboRepasse.getItemAt(i)).getCodigo() == convenio.getCodigo()) {
                comboRepasse.setSelectedIndex(i);
                pos = i;
                break;
            }
        }

        // A convenio not already offered is appended and selected.
        if (pos < 0) {
            comboRepasse.addItem(convenio);
            comboRepasse.setSelectedIndex(comboRepasse.getItemCount() - 1);
        }

        if ((pos = achaItemPagamentoRepasse()) > -1) {
            comboFormaPagamento.setSelectedIndex(pos);
        } else {
            adicionarTipoPagamentoRepasse();
            // REPASSE is always appended last, so the final index selects it.
            comboFormaPagamento.setSelectedIndex(comboFormaPagamento.getItemCount() - 1);
        }
    }

    public void setFilial(String filial) {
        codigoFilial = filial;
    }

    public void calculaPercentualDesconto() {
        service.calculaPercentualDesconto();
    }

    public void calculaValorDesconto() {
        service.calculaValorDesconto(false);
        exibirLabelAtualizarDesconto();
    }

    private void exibirLabelAtualizarDesconto() {
        // && binds tighter than ||, so this reads "new requisição, or existing requisição in edit
        // mode"; a null from getRequisicaoNova passes neither test. The label is only ever shown
        // here, never hidden.
        if (Boolean.TRUE.equals(getRequisicaoNova()) || Boolean.FALSE.equals(getRequisicaoNova())
                && isEdicao) {
            // The label appears when the percentage reaches 100 or the discount covers everything
            // not yet received.
            if (percentualDesconto.compareTo(new BigDecimal("100").setScale(casas, round)) >= 0
                    || valorDesconto.compareTo(new BigDecimal(String.valueOf(getSubTotal().doubleValue() - getValorRecebido())).setScale(casas, round)) >= 0) {
                labelAtualizarDesconto.setVisible(true);
            }
        }
    }

    /**
     * True while the net amount is nonzero, e.g. exams 100, no other charges and a discount of 100
     * give false. This sums its own parts rather than reading subTotal.
     */
    public boolean confereDesconto() {
        BigDecimal total = valorExames.add(valorAcrescimo).add(valorMateriais).add(totalTaxa).subtract(valorDesconto);
        return total.compareTo(BigDecimal.ZERO) != 0;
    }

    public void validarDesconto() {
        if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {

            MensagemRecalculoDesconto mensagem = new MensagemRecalculoDesconto(evtevex.laboratorio.Laboratorio.getInstancia(), "Pergunta");
            mensagem.setTextoMensagem("A requisição possui desconto de R$"
                    + evtevex.util.Funcoes.formataDecimal(Double.valueOf(textDesconto.getText()))
                    + " (" + evtevex.util.Funcoes.formataDecimal(Double.valueOf(textPercentualDesconto.getText())) + "%)");

            mensagem.setVisible(true);
            // If the user declines, the discount fields are cleared; a percentage that remains is
            // turned back into a value.
            if (!mensagem.getOK()) {
                service.limpaCamposDeconto();
            }

            if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
                calculaValorDesconto();
            }
        }
    }

    private void calculaValorAcrescimo() {
        // Nothing is computed while the subtotal is zero or negative.
        if (subTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        if (Funcoes.isNumeric(textPercentualAcrescimo.getText())) {
            // The sign check uses two decimal places; the stored percentage below uses casas.
            BigDecimal percentualAcrescimoCampo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textPercentualAcrescimo.getText())).setScale(2, round);
            if (percentualAcrescimoCampo.compareTo(BigDecimal.ZERO) < 0) {
                // mostrandoJanela is true only while the warning dialog is open.
                mostrandoJanela = true;
                service.limpaCamposDeconto();
                evtevex.util.Funcoes.mensagem(getTopLevelAncestor(), "O percentual de acréscimo não pode ser inferior a 0%.", 2);
                mostrandoJanela = false;
                return;
            } else {

                percentualAcrescimo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textPercentualAcrescimo.getText())).setScale(casas, round);

                // Example: subtotal 200 at 10% gives 200 × 10 / 100 = 20. Going through
                // doubleValue can carry extra binary digits; the final setScale cuts the result
                // back to casas places.
                valorAcrescimo = new BigDecimal(subTotal.doubleValue()).multiply(percentualAcrescimo).divide(new BigDecimal("100"), round).setScale(casas, round);
            }
        } else {
            percentualAcrescimo = BigDecimal.ZERO;
            valorAcrescimo = BigDecimal.ZERO;
        }

        textAcrescimo.setText(evtevex.util.Funcoes.formataDecimal(valorAcrescimo.doubleValue()));

        valorAcrescimoAnterior = textAcrescimo.getText();

        // This shows the total as it stands before recalculaValores runs.
        labelVlrTotalPagar.setText(evtevex.util.Funcoes.formataDecimal(total.doubleValue()));
        recalculaValores();
        mostraValores(textPercentualAcrescimo);
    }

    public void calculaPercentualAcrescimo() {
        if (subTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        if (Funcoes.isNumeric(textAcrescimo.getText())) {
            // This checks the value field, not the percentage field, despite the variable name.
            BigDecimal percentualAcrescimoCampo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textAcrescimo.getText())).setScale(2, round);
            if (percentualAcrescimoCampo.compareTo(BigDecimal.ZERO) < 0) {
                mostrandoJanela = true;
                service.limpaCamposDeconto();
                evtevex.util.Funcoes.mensagem(getTopLevelAncestor(), "O valor do acréscimo não pode ser inferior a 0.", 2);
                mostrandoJanela = false;
                return;
            } else {

                valorAcrescimo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textAcrescimo.getText())).setScale(casas, round);
                // The percentage is recomputed only while something is left to pay; otherwise the
                // previous percentage is kept.
                if (getValorRestante() > 0) {
                    // Example: an increase of 30 on a subtotal of 200 gives 100 × 30 / 200 = 15%.
                    percentualAcrescimo = new BigDecimal("100").multiply(valorAcrescimo).divide(new BigDecimal(subTotal.doubleValue()), round).setScale(casas, round);
                }
            }
        } else {
            valorAcrescimo = BigDecimal.ZERO;
            percentualAcrescimo = BigDecimal.ZERO;
        }
        textPercentualAcrescimo.setText(evtevex.util.Funcoes.formataDecimal(percentualAcrescimo.doubleValue()));

        valorPercentualAcrescimoAnterior = textPercentualAcrescimo.getText();
        // Total is subtotal plus increase minus discount, e.g. 200 + 30 − 20 = 210.
        total = subTotal.add(valorAcrescimo);
        total = total.subtract(valorDesconto).setScale(casas, round);

        labelVlrTotalPagar.setText(evtevex.util.Funcoes.formataDecimal(total.doubleValue()));
        recalculaValores();
        mostraValores(textAcrescimo);
    }
}
