package evtevex.laboratorio.recepcao.caixa;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import javax.swing.JTextArea;

public class Caixa extends FrmPadrao {

    public javax.swing.JComboBox comboFormaPagamento = new javax.swing.JComboBox(TipoPagamento.values());

    public BigDecimal valorExames = BigDecimal.ZERO;
    public BigDecimal valorMateriais = BigDecimal.ZERO;
    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;
    private BigDecimal subTotal = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    public BigDecimal restante = BigDecimal.ZERO;
    private BigDecimal troco = BigDecimal.ZERO;
    private BigDecimal totalTaxa = BigDecimal.ZERO;
    /**
     * These are the defaults until setDadosConvenio replaces them for the selected convenio.
     */
    private int casas = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
    private String codigoFilial = Variaveis.filialPadrao;
    private DadosConvenios convenio;
    private BigDecimal maiorDescontoLiberado = BigDecimal.ZERO;
    private BigDecimal valorMinimoRequisicao;
    public javax.swing.JComboBox comboCaixa;
    public javax.swing.JLabel labelDataHora;
    public TTextField textData;
    public javax.swing.JButton buttonData;
    public TTextField textHora;
    public javax.swing.JPanel panelValores;
    public TTextField textPercentualDesconto;
    public TTextField textDesconto;
    public TTextField textPercentualAcrescimo;
    public TTextField textAcrescimo;
    public javax.swing.JLabel labelVlrSubtotal;
    public javax.swing.JLabel labelTotalPagar;
    public javax.swing.JLabel labelVlrTotalPagar;
    public javax.swing.JLabel labelValorMinimo;
    public javax.swing.JLabel labelVlrValorMinimo;
    public javax.swing.JLabel labelValorRestante;
    public javax.swing.JLabel labelVlrValorRestante;
    public javax.swing.JLabel labelSaldoDevedor;
    public javax.swing.JLabel labelVlrSaldoDevedor;
    public TTextField textValorPago;
    public javax.swing.JLabel labelTroco;
    public javax.swing.JLabel labelVlrTroco;
    public JTextArea areaObservacoes;
    public javax.swing.JLabel labelTotalValorTaxa;
    public javax.swing.JButton buttonAdicionar;
    public javax.swing.DefaultListModel modeloListaAnteriores = new javax.swing.DefaultListModel();
    boolean acessoMovimentarCaixa = true;
    boolean acessoAlterarData = false;
    boolean acessoAlterarConta = false;
    boolean acessoNaoMovimentarCaixaSemPagamento = true;

    boolean acessoDestacarSaldoDevedor = false;
    boolean acessoSalvarSemPagador = false;
    boolean isEdicao = false;

    /**
     * The convenio's decimal places and rounding replace the general parameters only when the
     * convenio enables its own decimals. Otherwise the general parameters are restored.
     */
    public void setDadosConvenio(DadosConvenios dados) {
        this.convenio = dados;
        if (!Funcoes.objectIsNull(dados) && dados.getConvenioUtilizarCasasDecimais() == true) {
            this.casas = dados.getConvenioCasasPrecoExame();
            this.round = dados.getConvenioTipoArredondamentoPrecoRoundingMode();
        } else {
            this.casas = ParametrosGerais.getCasasPrecoExame();
            this.round = ParametrosGerais.getArredondamentoPrecoExame();
        }
        setValorMinimoRequisicao(new BigDecimal(this.convenio.getValorMinimoRequisicao()));
        recalculaValores();
        if (getValorMinimoRequisicao() == null) {
            setValorMinimoRequisicao(BigDecimal.ZERO);
        }
        // While the minimum exceeds exams plus materials, the discount fields are locked and both
        // discount values are zeroed. The minimum is then shown on screen.
        if (getValorMinimoRequisicao().compareTo(valorExames.add(valorMateriais)) > 0) {
            this.textPercentualDesconto.setEditable(false);
            this.textDesconto.setEditable(false);
            valorDesconto = BigDecimal.ZERO;
            percentualDesconto = BigDecimal.ZERO;
            this.labelValorMinimo.setText("Valor Mínimo:");
            this.labelVlrValorMinimo.setText(Funcoes.formataDecimal(getValorMinimoRequisicao().setScale(casas, round).doubleValue()));
            this.labelVlrValorMinimo.setVisible(true);
            this.panelValores.repaint();

        } else {
            this.textPercentualDesconto.setEditable(true);
            this.textDesconto.setEditable(true);
            this.labelValorMinimo.setText("");
            this.labelVlrValorMinimo.setText("");
            this.labelVlrValorMinimo.setVisible(false);
            this.panelValores.repaint();
        }

        ConvenioService service = new ConvenioService();
        // The discount cap is a percentage, and 100 is the full amount. If the per-user lookup
        // fails, a message is shown and the general policy decides: zero when discount policy is
        // prohibited, 100 otherwise.
        if (!dados.getDescontoPorUsuario()) {
            maiorDescontoLiberado = new BigDecimal("100");
        } else {
            BigDecimal descontoMaximo = null;
            try {
                descontoMaximo = service.getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(this.convenio.getCodigo()), Variaveis.login);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar desconto máximo do usuário.\n" + e.getMessage(),e.getStackTrace());
            }
            if (descontoMaximo != null) {
                maiorDescontoLiberado = new BigDecimal(String.valueOf(this.convenio.getMaxDesconto()));
            } else {
                if (ParametrosGerais.isProibirPoliticaDesconto()) {
                    maiorDescontoLiberado = BigDecimal.ZERO;
                } else {
                    maiorDescontoLiberado = new BigDecimal("100");
                }
            }
        }
    }

    /**
     * comp is the field being edited. It is left untouched so typing isn't overwritten, and
     * passing null shows zero change.
     */
    public void mostraValores(javax.swing.JComponent comp) {
        subTotal = valorExames.add(valorMateriais).add(totalTaxa).setScale(casas, round);
        total = subTotal;
        this.labelVlrSubtotal.setText(Funcoes.formataDecimal(subTotal.doubleValue()));
        this.labelVlrTotalPagar.setText(Funcoes.formataDecimal(total.setScale(2, round).doubleValue()));
        this.labelTotalValorTaxa.setText(Funcoes.formataDecimal(totalTaxa.doubleValue()));

        recalculaValores();

        if (comp != null && Funcoes.isNumeric(this.textValorPago.getText())) {
            this.labelVlrTroco.setText(Funcoes.formataDecimal(troco.setScale(2, round).doubleValue()));
        } else {
            this.labelVlrTroco.setText(Funcoes.formataDecimal(0));
        }

        if (comp != this.textDesconto) {
            this.textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
        }
        if (comp != this.textPercentualDesconto) {
            // The discount percentage is shown with FLOOR, so the displayed percentage is never
            // rounded up.
            this.textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.setScale(2, RoundingMode.FLOOR).doubleValue()));
        }
        if (comp != this.textAcrescimo) {
            this.textAcrescimo.setText(Funcoes.formataDecimal(valorAcrescimo.setScale(2, round).doubleValue()));
        }
        if (comp != this.textPercentualAcrescimo) {
            this.textPercentualAcrescimo.setText(Funcoes.formataDecimal(percentualAcrescimo.setScale(2, round).doubleValue()));
        }

        // destacarSaldo reads the saldo devedor label written by recalcularTroco, so it has to
        // come after recalculaValores.
        destacarSaldo(restante);
    }

    /**
     * recalcularTotal must run first because recalcularTroco reads and then overwrites restante.
     * The labels are refreshed only after both have run.
     */
    public void recalculaValores() {
        recalcularTotal();
        recalcularTroco();
        this.labelVlrValorRestante.setText(Funcoes.formataDecimal(restante.setScale(2, round).doubleValue()));
        this.labelVlrTotalPagar.setText(Funcoes.formataDecimal(total.setScale(2, round).doubleValue()));
        this.labelVlrTotalPagar.updateUI();
        this.labelVlrValorRestante.updateUI();
    }

    /**
     * Total is subtotal plus acréscimo, minus the discount typed in textDesconto, minus what was
     * already received. The discount comes from the field text, not from valorDesconto.
     */
    private void recalcularTotal() {
        BigDecimal valorDescontoMonetario = !Funcoes.textoVazio(this.textDesconto) ? new BigDecimal(this.textDesconto.getText()) : BigDecimal.ZERO;
        total = subTotal.add(valorAcrescimo);
        total = total.subtract(valorDescontoMonetario).setScale(casas, round);
        total = total.subtract(new BigDecimal(String.valueOf(getValorRecebido()))).setScale(casas, round);
        // A positive minimum per requisition raises the total when both it and the received amount
        // are below the minimum. With minimum 30, subtotal 20 and nothing received, the total
        // becomes 30.
        if (valorMinimoRequisicao != null && valorMinimoRequisicao.doubleValue() > 0) {
            if (total.compareTo(valorMinimoRequisicao) < 0
                    && getValorRecebido() < valorMinimoRequisicao.doubleValue()) {
                total = valorMinimoRequisicao.subtract(new BigDecimal(String.valueOf(getValorRecebido())));
            }
        }
        // Restante is taken before total is clamped, so restante can stay negative after an
        // overpayment while total shows zero.
        restante = total.setScale(casas, round);
        if (total.compareTo(BigDecimal.ZERO) < 0 || restante.compareTo(BigDecimal.ZERO) < 0) {
            total = BigDecimal.ZERO;
        }
    }

    /**
     * Troco is the restante left by recalcularTotal minus the typed payment. When the payment
     * exceeds it and less than the net total has been received, the excess becomes the change:
     * restante 80 and payment 100 give troco -20, shown as 20, with restante set to zero.
     */
    private void recalcularTroco() {
        BigDecimal valorPagamentoPendente = (!Funcoes.textoVazio(this.textValorPago)) ? new BigDecimal(Funcoes.limpaDecimal(this.textValorPago.getText())) : BigDecimal.ZERO;
        BigDecimal valorDesconto = !Funcoes.textoVazio(this.textDesconto) ? new BigDecimal(this.textDesconto.getText()) : BigDecimal.ZERO;
        BigDecimal valorTotal = subTotal.add(valorAcrescimo).subtract(valorDesconto);
        BigDecimal valorRecebido = new BigDecimal(getValorRecebido() + "");
        this.troco = Funcoes.isNumeric(this.textValorPago.getText()) ? this.restante.subtract(new BigDecimal(Funcoes.limpaDecimal(this.textValorPago.getText()))) : this.restante;
        if (this.troco.compareTo(BigDecimal.ZERO) < 0 && valorRecebido.compareTo(valorTotal) < 0) {
            this.restante = BigDecimal.ZERO;
            troco = this.troco.multiply(new BigDecimal("-1"));
            this.labelVlrTroco.setText(Funcoes.formataDecimal(troco.setScale(2, round).doubleValue()));
            this.labelVlrSaldoDevedor.setText(Funcoes.formataDecimal(0));
        } else {
            // When troco equals the received amount negated, restante becomes zero. Otherwise the
            // typed payment is taken off restante, and the result is shown as the amount still
            // owed.
            this.restante = (valorRecebido.multiply(new BigDecimal("-1")).compareTo(this.troco) == 0) ? BigDecimal.ZERO : this.restante.subtract(valorPagamentoPendente);
            this.labelVlrTroco.setText(Funcoes.formataDecimal(0));
            this.labelVlrSaldoDevedor.setText(Funcoes.formataDecimal(this.restante.setScale(2, round).doubleValue()));
        }
    }

    /**
     * Entries with a null or "C" tipoLancamento add to the sum. Any other type subtracts. Null
     * entries are skipped. Each value is scaled with the convenio rounding before summing, so a
     * "C" of 50 and another entry of 10 give 40.
     */
    public double getValorRecebido() {
        BigDecimal valor = BigDecimal.ZERO;
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {
            Pagamento aux = (Pagamento) modeloListaAnteriores.get(i);
            if (aux != null) {
                if (aux.tipoLancamento != null && !aux.tipoLancamento.equalsIgnoreCase("C")) {
                    valor = valor.subtract(new BigDecimal(String.valueOf(aux.valor)).setScale(casas, round));
                } else {
                    valor = valor.add(new BigDecimal(String.valueOf(aux.valor)).setScale(casas, round));
                }
            }
        }
        return valor.doubleValue();
    }

    /**
     * Restante is red when positive. A positive saldo devedor turns the debt labels red, and a
     * negative one turns the change labels red.
     */
    private void destacarSaldo(BigDecimal saldo) { //se for maior que zero.

        if (saldo.compareTo(BigDecimal.ZERO) > 0) {
            this.labelValorRestante.setForeground(Color.RED);
            this.labelVlrValorRestante.setForeground(Color.RED);
        } else {
            this.labelValorRestante.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrValorRestante.setForeground(this.labelTotalPagar.getForeground());
        }

        if (Funcoes.isNumeric(labelVlrSaldoDevedor.getText())
                && Double.parseDouble(Funcoes.limpaDecimal(labelVlrSaldoDevedor.getText())) > 0) {
            this.labelSaldoDevedor.setForeground(Color.RED);
            this.labelVlrSaldoDevedor.setForeground(Color.RED);
            this.labelTroco.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrTroco.setForeground(this.labelTotalPagar.getForeground());

        } else if (Funcoes.isNumeric(labelVlrSaldoDevedor.getText())
                   && Double.parseDouble(Funcoes.limpaDecimal(labelVlrSaldoDevedor.getText())) < 0) {
            this.labelSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelTroco.setForeground(Color.RED);
            this.labelVlrTroco.setForeground(Color.RED);
        } else {
            this.labelSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelTroco.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrTroco.setForeground(this.labelTotalPagar.getForeground());
        }
    }

    public void setDestacarSaldo(boolean destacar) {
        this.acessoDestacarSaldoDevedor = destacar;
    }

    public void setSalvarSemPagador(boolean salvar) {
        this.acessoSalvarSemPagador = salvar;
    }

    /**
     * In edit mode, moving the cash register also requires at least one earlier payment, unless
     * the no-payment restriction is off. Editing is possible only while something remains to pay.
     */
    public void controlaCampos() {
        boolean movimentar = acessoMovimentarCaixa;

        if (isEdicao == true && movimentar == true) {
            movimentar = movimentar && (modeloListaAnteriores.getSize() > 0 || !acessoNaoMovimentarCaixaSemPagamento);
        }

        double restante = getValorRestante();
        this.buttonAdicionar.setEnabled(movimentar && restante > 0);
        this.textDesconto.setEnabled(movimentar && restante > 0);
        this.textPercentualDesconto.setEnabled(movimentar && restante > 0);
        this.textAcrescimo.setEnabled(movimentar && restante > 0);
        this.textPercentualAcrescimo.setEnabled(movimentar && restante > 0);
        this.textValorPago.setEnabled(movimentar && restante > 0);
        this.comboFormaPagamento.setEnabled(movimentar && restante > 0);
        // Observations and the account combo follow the raw access flag, not the value adjusted
        // for edit mode.
        this.areaObservacoes.setEnabled(acessoMovimentarCaixa && restante > 0);
        this.comboCaixa.setEnabled(acessoMovimentarCaixa && restante > 0 && acessoAlterarConta);
        this.labelDataHora.setVisible(acessoAlterarData);
        this.buttonData.setVisible(acessoAlterarData);
        this.textData.setVisible(acessoAlterarData);
        this.textHora.setVisible(acessoAlterarData);
    }

    /**
     * Only the discount, acréscimo, payment type and payment value fields are switched. The add
     * button and observations are left as they are.
     */
    public void disponibilizaPagamento(boolean valor) {
        this.textDesconto.setEnabled(valor);
        this.textPercentualDesconto.setEnabled(valor);
        this.textAcrescimo.setEnabled(valor);
        this.textPercentualAcrescimo.setEnabled(valor);
        this.comboFormaPagamento.setEnabled(valor);
        this.textValorPago.setEnabled(valor);
    }

    /**
     * Returns false unless the percentage field is numeric and greater than zero.
     */
    private boolean isDescontoMaximo() {
        if (Funcoes.isNumeric(this.textPercentualDesconto.getText())) {
            BigDecimal valorPercentualDesconto = new BigDecimal(this.textPercentualDesconto.getText());
            BigDecimal valorDesconto = new BigDecimal(this.textDesconto.getText());

            if (valorPercentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
                if (valorPercentualDesconto.compareTo(new BigDecimal("100")) >= 0
                    || valorDesconto.compareTo(BigDecimal.ZERO) >= 0
                    || valorDesconto.compareTo(new BigDecimal(String.valueOf(subTotal.doubleValue() - getValorRecebido()))) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
