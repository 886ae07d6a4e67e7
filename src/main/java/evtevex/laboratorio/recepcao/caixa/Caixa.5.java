package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Senha;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.ContrassenhaDesconto;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Clase que define uma tela de caixa para requisições.
 */
public class Caixa extends FrmPadrao {

    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;
    public BigDecimal valorExames = BigDecimal.ZERO;
    public BigDecimal valorMateriais = BigDecimal.ZERO;
    private int codigoRequisicao = -1;
    private boolean ok = false;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;
    private BigDecimal totalTaxa = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private Date dataRequisicao;
    private int casas = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
    private Integer codPaciente = null;
    private BigDecimal maiorDescontoLiberado = BigDecimal.ZERO;
    private String codigoFilial = Variaveis.filialPadrao;
    private String guiaRepasse;
    private String matriculaRepasse;
    private String planoRepasse;
    private String guiaPrincipalRepasse;
    private boolean deveGuiaRepasse;
    private Date validadeCarteiraRepasse;
    private Date validadeGuiaRepasse;
    private ArrayList<DadosConvenios> conveniosRepasse = new ArrayList<>();
    private DadosConvenios convenio;
    public JComboBox comboFormaPagamento = new JComboBox<>(TipoPagamento.values());
    public JLabel labelVlrValorExames;
    public TTextField textPercentualDesconto;
    public TTextField textDesconto;
    public JLabel labelVlrValorMateriais;
    public TTextField textPercentualAcrescimo;
    public TTextField textAcrescimo;
    public JLabel labelTotalValorTaxa;
    public JList listPagamentos = new JList<>(modeloListaAnteriores);

    /**
     * Testa se o desconto pode ser aplicado conforme regras
     */
    public void testaDesconto() {
        // se o convenio está parametrizado para não mostrar que o usuário tem
        // que pedir contra-senha, então apenas segue sem pedir a senha do
        // usuário.
        if (convenio != null && !convenio.getDescontoPorUsuario()) {
            // No check is made for an agreement configured without per-user discount. With no
            // agreement at all, the block below is skipped too.
            return;
        }

        // caso o percentual informado seja maior que o maior desconto já liberado
        if (convenio != null
                && Funcoes.isNumeric(textPercentualDesconto.getText())
                && maiorDescontoLiberado.doubleValue() < Double.parseDouble(
                Funcoes.limpaDecimal(textPercentualDesconto.getText()))) {
            // Valid range is 0 to 100 inclusive.
            if (Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText())) > 100 || Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText())) < 0) {
                Funcoes.mensagem(this.getTopLevelAncestor(), "Valor inválido para o desconto", 1);
                textPercentualDesconto.selectAll();
                ScreenUtil.requisitarFoco(textPercentualDesconto);
                return;
            }

            BigDecimal auxLiberado = null;
            try {
                // busca o percentual máximo de desconto permitido ao usuário logado
                auxLiberado = new ConvenioService().
                        getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(convenio.getCodigo()), Variaveis.login);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar o "
                        + "percentual máximo de desconto do usuário."
                        + "\n" + e.getMessage(), e.getStackTrace());
            }

            // se for contra-senha
            if (ParametrosGerais.getContraSenha()) {

                // exige a contra-senha se há percentual cadastrado para o usuário ou se o
                // parâmetro proíbe descontos sem política cadastrada
                boolean exigir = auxLiberado != null || (ParametrosGerais.isProibirPoliticaDesconto() && auxLiberado == null);
                // This reduces to: a percentage is registered for the logged user, or the
                // parameter forbids discounts without a registered policy.
                if (exigir) {
                    // cria a senha
                    String senha = ContrassenhaDesconto.gerarSenha(codPaciente != null ? codPaciente.toString() : null,
                            String.valueOf((int) Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText()))));

                    ContrassenhaDesconto.pedirContraSenha(this.getTopLevelAncestor(), senha);

                    // The authorization result is read in a later event-dispatch task, so
                    // testaDesconto returns before maiorDescontoLiberado changes. Callers must not
                    // expect the ceiling to be updated when this method returns.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            // This local ok hides the field ok. It holds only the counter-password
                            // result (2 = cancelled, 0 = authorized) and never changes isOK().
                            int ok = ContrassenhaDesconto.isOk();

                            // caso o usuario cancele o pedido de contra-senha
                            if (ok == 2) {
                                textDesconto.clear();
                                textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                                calculaValorDesconto();
                                textPercentualDesconto.selectAll();
                                textPercentualDesconto.grabFocus();
                                // se tiver autorizado, o percentual informado passa a ser o maior liberado
                            } else if (ok == 0) {
                                // The authorized percentage becomes the new ceiling for the rest
                                // of this screen's life.
                                maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                            }
                        }
                    });
                } else {
                    // se não for necessário pedir senha, então apenas define o desconto informado como o maior permitido
                    maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                }
            } else { // senha por usuário

                // exige a senha se há percentual cadastrado para o usuário ou se o
                // parâmetro proíbe descontos sem política cadastrada
                boolean exigir = convenio.getDescontoPorUsuario() && (auxLiberado != null || (ParametrosGerais.isProibirPoliticaDesconto() && auxLiberado == null));

                // se for necessário pedir senha, pede e verifica
                if (exigir) {
                    // pede a senha do usuário com permissão para liberar
                    // o desconto.
                    Senha senha = new Senha();
                    senha.setLocation(ScreenUtil.getCentralizado(this.getTopLevelAncestor().getBounds(), senha.getSize()));
                    senha.setSaveLogin(false);
                    senha.setMensagem("Valor de desconto acima do permitido");
                    senha.setVisible(true);

                    // se cancelou. envia mensagem e impede a aplicação do desconto.
                    if (senha.getRetorno() == 2) {
                        Funcoes.mensagem(this, "Valor de desconto não permitido", 2);
                        // Roll the field back to the last authorized ceiling and recompute the
                        // money value so both fields agree.
                        textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                        calculaValorDesconto();
                        textPercentualDesconto.selectAll();
                        textPercentualDesconto.grabFocus();
                        return;
                    }

                    try {
                        // verifica se há uma permissão para o percentual de desconto informado referente ao usuário
                        // informado como liberador do desconto
                        auxLiberado = new ConvenioService().
                                getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(convenio.getCodigo()), senha.getLogin());

                        // define o maior percentual de desconto permitido entre o
                        // liberado para o usuário informado ou o liberado para o usuário logado
                        if (auxLiberado != null && auxLiberado.compareTo(maiorDescontoLiberado) > 0) {
                            maiorDescontoLiberado = auxLiberado;
                        } else if ((auxLiberado != null || !ParametrosGerais.isProibirPoliticaDesconto()) && auxLiberado == null && !ParametrosGerais.isProibirPoliticaDesconto()) { // sem política cadastrada e sem proibição, libera tudo
                            maiorDescontoLiberado = new BigDecimal("100");
                        }

                        // caso o percentual de desconto informado seja maior que o liberado, avisa o usuário
                        // e volta ao maior percentual liberado
                        if (maiorDescontoLiberado.doubleValue() < Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText()))) {
                            Funcoes.mensagem(this, "Valor de desconto não permitido para o usuário.", 2);
                            textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                            calculaValorDesconto();
                            textPercentualDesconto.selectAll();
                            textPercentualDesconto.grabFocus();
                        }
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível buscar o "
                                + "percentual máximo de desconto do usuário informado."
                                + "\n" + e.getMessage(), e.getStackTrace());
                    }

                    // se não for necessário pedir senha, então apenas define o desconto informado como o maior permitido
                } else {
                    maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                }
            }
        }
    }

    /**
     * Método para verificar se os valores foram pagos.
     *
     * @return retorna se o ok foi dado.
     */
    public boolean isOK() {
        return ok;
    }

    /**
     * Método que define o estado de ok da tela.
     *
     * @param ok indica se todos ok
     */
    public void setOK(boolean ok) {
        // Values and payment controls are rebuilt before the flag is stored, so ok is assigned
        // last.
        recalculaValores();
        mostraValores(null);

        controlaFormasPagamento(0);
        // Pass true only when the amount received is below the total and the total is not
        // negative.
        montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
        controlaCampos();

        this.ok = ok;
    }

    /**
     * Método que define a data da requisição
     *
     * @param data a data para a configuração
     */
    public void setDataRequisicao(Date data) {
        dataRequisicao = data;
    }

    /**
     * Método que define o percentual de acréscimo
     *
     * @param valor o valor para o acréscimo
     */
    public void setPercentualAcrescimo(double valor) {
        // Percentages are kept at scale 4, and money values at scale casas. Going through
        // String.valueOf keeps the double's short decimal form, e.g. 0.1 stays 0.1 instead of its
        // long binary expansion.
        percentualAcrescimo = new BigDecimal(String.valueOf(valor)).setScale(4, round);
        textPercentualAcrescimo.setText(Funcoes.formataDecimal(percentualAcrescimo.doubleValue()));
        calculaValorAcrescimo();
        mostraValores(null);
    }

    /**
     * Método que define o valor de acréscimo
     *
     * @param valor o valor para o acréscimo
     */
    public void setValorAcrescimo(double valor) {
        valorAcrescimo = new BigDecimal(String.valueOf(valor)).setScale(casas, round);
        // The stored value keeps casas decimals, but the field shows two. With casas = 4, for
        // example, the field and the stored amount can differ in the last two places.
        textAcrescimo.setText(Funcoes.formataDecimal(valorAcrescimo.setScale(2, round).doubleValue()));
        calculaPercentualAcrescimo();
        mostraValores(null);
    }

    /**
     * Método que define o valor de acréscimo - percentual
     *
     * @param valor o valor para o acréscimo
     */
    public void setValorPercentualAcrescimo(BigDecimal valor) {
        // Unlike setPercentualAcrescimo, this does not rescale, does not update the text field and
        // does not recalculate. Null is stored as given.
        percentualAcrescimo = valor;
    }

    public void setValorExames(double valor) {
        // Exams and materials are always kept at scale 2, not casas.
        valorExames = new BigDecimal(String.valueOf(valor)).setScale(2, round);
        labelVlrValorExames.setText(Funcoes.formataDecimal(valorExames.doubleValue()));
        recalculaValores();
        mostraValores(null);
    }

    public void setValorMateriais(double valor) {
        valorMateriais = new BigDecimal(String.valueOf(valor)).setScale(2, round);
        labelVlrValorMateriais.setText(Funcoes.formataDecimal(valorMateriais.doubleValue()));
        recalculaValores();
        mostraValores(null);
    }

    public int getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public JList<Object> getListPagamentos() {
        return listPagamentos;
    }

    public String getGuiaRepasse() {
        return guiaRepasse;
    }

    public void setGuiaRepasse(String guiaRepasse) {
        this.guiaRepasse = guiaRepasse;
    }

    public String getGuiaPrincipalRepasse() {
        return guiaPrincipalRepasse;
    }

    public void setGuiaPrincipalRepasse(String GuiaPrincipalRepasse) {
        guiaPrincipalRepasse = GuiaPrincipalRepasse;
    }

    public String getMatriculaRepasse() {
        return matriculaRepasse;
    }

    public void setMatriculaRepasse(String matriculaRepasse) {
        this.matriculaRepasse = matriculaRepasse;
    }

    public String getPlanoRepasse() {
        return planoRepasse;
    }

    public void setPlanoRepasse(String planoRepasse) {
        this.planoRepasse = planoRepasse;
    }

    public Date getValidadeCarteiraRepasse() {
        return validadeCarteiraRepasse;
    }

    public void setValidadeCarteiraRepasse(Date validadeCarteiraRepasse) {
        this.validadeCarteiraRepasse = validadeCarteiraRepasse;
    }

    public Date getValidadeGuiaRepasse() {
        return validadeGuiaRepasse;
    }

    public void setValidadeGuiaRepasse(Date validadeGuiaRepasse) {
        this.validadeGuiaRepasse = validadeGuiaRepasse;
    }

    public boolean isDeveGuiaRepasse() {
        return deveGuiaRepasse;
    }

    public void setDeveGuiaRepasse(boolean deveGuiaRepasse) {
        this.deveGuiaRepasse = deveGuiaRepasse;
    }

    public ArrayList<DadosConvenios> getConveniosRepasse() {
        return conveniosRepasse;
    }

    /**
     * Procura a forma de pagamento repasse no combo de formas de pagamento
     *
     * @return o índice do item ou -1 se não encontrado
     */
    private int achaItemPagamentoRepasse() {
        // Items are matched by codigo, not by identity. Every combo item must be a TipoPagamento
        // or the cast fails.
        for (int i = 0; i < comboFormaPagamento.getItemCount(); i++) {
            TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getItemAt(i);
            if (aux.codigo == TipoPagamento.REPASSE.codigo) {
                return i;
            }
        }
        return -1;
    }

    public double getValorExames() {
        return valorExames.doubleValue();
    }

    public double getValorMateriais() {
        return valorMateriais.doubleValue();
    }

    public BigDecimal getTotalTaxa() {
        return totalTaxa;
    }

    public void setTotalTaxa(BigDecimal totalTaxa) {
        // Null is stored as zero. The label is formatted from the argument, not from the rescaled
        // field.
        this.totalTaxa = totalTaxa != null ? totalTaxa.setScale(casas, round) : BigDecimal.ZERO;
        labelTotalValorTaxa.setText(totalTaxa != null ? Funcoes.formataDecimal(totalTaxa.doubleValue()) : "0.00");
        mostraValores(null);
    }

    public void setValorDesconto(double valor) {
        // Stored at casas decimals, shown with two, and then the percentage is derived from the
        // stored value.
        valorDesconto = new BigDecimal(String.valueOf(valor)).setScale(casas, round);
        textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
        calculaPercentualDesconto();
        mostraValores(null);
    }

    public void setPercentualDesconto(double valor) {
        // Stored at scale 4, and then the money value is derived from the percentage.
        percentualDesconto = new BigDecimal(String.valueOf(valor)).setScale(4, round);
        textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.doubleValue()));
        calculaValorDesconto();
        mostraValores(null);
    }

}
