package evtevex.laboratorio.financeiro;
import evtevex.comum.Variaveis;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JPanel;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

    TTextField textDataEmissao = new TTextField(10, 4);
    TTextField textCodigoCadastro = new TTextField(12, 1);

    private List<RequisicaoBean> requisicoesBean = null;

    // impostos
    TTextField textValorIrrf = new TTextField(10, 2);
    TTextField textValorIss = new TTextField(10, 2);
    TTextField textValorPis = new TTextField(10, 2);
    TTextField textValorCofins = new TTextField(10, 2);
    TTextField textValorInss = new TTextField(10, 2);
    TTextField textValorIssRetido = new TTextField(10, 2);
    TTextField textValorInssRetido = new TTextField(10, 2);
    TTextField textValorCofinsRetido = new TTextField(10, 2);
    TTextField textValorCsllRetido = new TTextField(10, 2);
    TTextField textValorIrrfRetido = new TTextField(10, 2);
    TTextField textValorPisRetido = new TTextField(10, 2);

    TTextField textSubTotal = new TTextField(10, 2);
    TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);

    TextFieldImposto textPercIssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofinsRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsllRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIrrfRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPisRetido = new TextFieldImposto(10, 2, 4);

    /**
     * Static, so every instance reads and writes the same branch field.
     */
    private static TTextField textFilial = new TTextField(8, 1);
    private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);
    ModeloGridTable modeloParcela = new ModeloGridTable(new String[]{
            "Parc.",
            "Vencimento",
            "Bruto",
            "Líquido"
    });

    private String[] faturasAnexas = null;

    private String resumo = "";

    private Set<LancamentoBean> lancamentosPagamentos = null;

    private String nomePagador = null;

    private String cpfPagador = null;

    /**
     * Runs the checks in a fixed order and stops at the first failure: it shows the message, moves
     * focus to a field and returns false. Zero is valid for every percentage and value. Only
     * negatives are rejected, and for values the message points to accumulated taxes as the usual
     * cause.
     */
    private boolean validarImpostos(NotaFiscalBean bean) {
        if (bean.getCofinsPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de COFINS deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercCofins);
            return false;
        }
        if (bean.getCofinsValor() < 0) {
            Funcoes.mensagem(this, "O valor de COFINS é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorCofins);
            return false;
        }
        if (bean.getCsllPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de CSLL deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercCsll);
            return false;
        }
        if (bean.getCsllValor() < 0) {
            Funcoes.mensagem(this, "O valor de CSLL é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorCofins);
            return false;
        }
        if (bean.getInssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercInss);
            return false;
        }
        if (bean.getInssValor() < 0) {
            Funcoes.mensagem(this, "O valor de INSS é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorInss);
            return false;
        }
        if (bean.getInssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercInss);
            return false;
        }
        if (bean.getInssValor() < 0) {
            Funcoes.mensagem(this, "O valor de INSS é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorInss);
            return false;
        }
        if (bean.getIrrfPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de IRRF deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercIrrf);
            return false;
        }
        if (bean.getIrrfValor() < 0) {
            Funcoes.mensagem(this, "O valor de IRRF é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorIrrf);
            return false;
        }
        if (bean.getIssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de ISS deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercIss);
            return false;
        }
        if (bean.getIssValor() < 0) {
            Funcoes.mensagem(this, "O valor de ISS é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorIss);
            return false;
        }
        if (bean.getPisPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de PIS deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercPis);
            return false;
        }
        if (bean.getPisValor() < 0) {
            Funcoes.mensagem(this, "O valor de PIS é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorPis);
            return false;
        }

        if (bean.getPercentualISSRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de ISS RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercIssRetido);
            return false;
        }
        if (bean.getValorISSRetido() < 0) {
            Funcoes.mensagem(this, "O valor de ISS RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorIssRetido);
            return false;
        }
        if (bean.getPercentualInssRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercInssRetido);
            return false;
        }
        if (bean.getValorISSRetido() < 0) {
            Funcoes.mensagem(this, "O valor de ISS RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorInssRetido);
            return false;
        }
        if (bean.getPercentualCofinsRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de COFINS RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercCofinsRetido);
            return false;
        }
        if (bean.getValorCofinsRetido() < 0) {
            Funcoes.mensagem(this, "O valor de COFINS RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorCofinsRetido);
            return false;
        }
        if (bean.getPercentualCsllRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de CSLL RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercCsllRetido);
            return false;
        }
        if (bean.getValorCsllRetido() < 0) {
            Funcoes.mensagem(this, "O valor de CSLL RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorCsllRetido);
            return false;
        }
        if (bean.getPercentualIrrfRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de IRRF RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercIrrfRetido);
            return false;
        }
        if (bean.getValorIrrfRetido() < 0) {
            Funcoes.mensagem(this, "O valor de IRRF RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorIrrfRetido);
            return false;
        }
        if (bean.getPercentualPisRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de PIS RETIDO deve ser maior ou igual a zero.", 2);
            ScreenUtil.requisitarFoco(textPercPisRetido);
            return false;
        }
        if (bean.getValorPisRetido() < 0) {
            Funcoes.mensagem(this, "O valor de PIS RETIDO é menor que zero. Verifique se há impostos acumulados.", 2);
            ScreenUtil.requisitarFoco(textValorPisRetido);
            return false;
        }

        // ISS due and ISS withheld cannot both be positive on the same note. Either one alone, or
        // both at zero, is accepted.
        if (bean.getIssValor() > 0) {
            if (bean.getValorISSRetido() > 0) {
                Funcoes.mensagem(this,
                        "Não é possível informar valor de ISS devido e retido na mesma nota fiscal.",
                        2);
                ScreenUtil.requisitarFoco(textValorIss);
                return false;
            }
        }

        return true;
    }

    public Double getSomaParcelas() {
        NotaFiscalBean notaAux = getBeanPreenchido();
        if (notaAux == null)
            return 0.0;
        // Sums the parcel totals at 4 decimals (HALF_UP) and rounds only the final sum to 2. For
        // example, 10.005 + 10.005 gives 20.0100, which becomes 20.01. Returns 0.0 when the bean
        // cannot be filled.
        Iterator it = notaAux.getParcelas().iterator();
        BigDecimal soma = (new BigDecimal(0)).setScale(4, RoundingMode.HALF_UP);
        while (it.hasNext()) {
            ReceberPagarBean bean = (ReceberPagarBean) it.next();
            // Each value passes through doubleValue before BigDecimal.valueOf, so the scale-4
            // rounding applies to the double's decimal string form.
            soma = soma.add(BigDecimal.valueOf(bean.getValorTotal().doubleValue()).setScale(4, RoundingMode.HALF_UP));
        }
        soma = soma.setScale(2, RoundingMode.HALF_UP);
        return soma.doubleValue();
    }

    /**
     * A null date leaves the current text unchanged instead of clearing it.
     */
    public void setDataEmissao(Date data) {
        if (data != null) {
            textDataEmissao.setText(Funcoes.formataData(data));
        }
    }

    /**
     * Stores the array reference as passed, with no copy. Calling with no arguments stores an
     * empty array, not null.
     */
    public void setFaturasRelacionadas(String... faturas) {
        this.faturasAnexas = faturas;
    }

    /**
     * Acts only when the object stored at column 4 of the row is a ReceberPagarBean. Any other row
     * is ignored.
     */
    private void editarPlanoCusto(int linha) {
        if (modeloParcela.getValueAt(linha, 4) != null && modeloParcela.getValueAt(linha, 4) instanceof ReceberPagarBean) {
            ParcelaPlanoCusto plc = ParcelaPlanoCusto.novaInstancia(
                    this.getTopLevelAncestor(),
                    textFilial.getText()
            );
            ReceberPagarBean bean = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
            ReceberPagarService service = new ReceberPagarService();
            if (plc != null) {
                plc.setReceberPagar(bean);
                plc.setService(service);
                plc.setPlanoContas(bean.getPlanosContas());
                plc.setCentroCusto(bean.getCentrosCusto());
                plc.setResumo(resumo);
                plc.atualizarPlanosCustos();
                plc.setVisible(true);
                // The parcel changes only after the dialog is confirmed, so cancelling keeps the
                // previous plans and cost centres.
                if (plc.getOK()) {
                    ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
                    // Copies into a new HashSet so the parcel does not share the collection
                    // returned by the dialog. A null from the dialog clears the parcel's set
                    // instead of leaving the old one.
                    if (plc.getPlanoConta() != null)
                        b.setPlanosContas(new HashSet<>(plc.getPlanoConta()));
                    else
                        b.setPlanosContas(null);
                    if (plc.getCentroCusto() != null)
                        b.setCentrosCusto(new HashSet<>(plc.getCentroCusto()));
                    else
                        b.setCentrosCusto(null);
                }
            }
        }
    }

    public String getComposicao(NotaFiscalBean bean) {
        StringBuilder composicao = new StringBuilder();
        ArrayList<NotaFiscalVO> setComposicao = new NotaFiscalService().getComposicaoImpostosNota(bean);
        Iterator<NotaFiscalVO> it = setComposicao.iterator();
        while (it.hasNext()) {
            NotaFiscalVO aux = it.next();
            // Joins the note numbers with ", ". When there are none, a single space is returned,
            // so the result is never an empty string.
            if (composicao.length() > 0)
                composicao.append(", ");
            composicao.append(aux.getNumero());
        }
        if (composicao.length() == 0)
            composicao.append(" ");

        return composicao.toString();
    }

    /**
     * Nothing needs to happen when this panel's clipboard contents are replaced.
     */
    @Override
    @Deprecated
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * The set is kept as given. The raw Set parameter is assigned to a Set<LancamentoBean> field
     * unchecked.
     */
    public void setLancamentosPagamentos(Set lancamentosPagamentos) {
        this.lancamentosPagamentos = lancamentosPagamentos;
    }

    /**
     * Static, so the result is shared by every instance of this panel, not kept per screen.
     */
    private static boolean isOK = false;

    private static boolean isAguardando = false;

    public void setRequisicaoBean(List<RequisicaoBean> requisicoesBean) {
        this.requisicoesBean = requisicoesBean;
    }

    private List<RequisicaoBean> getRequisicoesBean() {
        return requisicoesBean;
    }

    public void setNomePagador(String nomePagador) {
        this.nomePagador = nomePagador;
    }

    public void setCpfPagador(String cpfPagador) {
        this.cpfPagador = cpfPagador;
    }

    /**
     * Clears the fields first, then sets the default branch and loads its description before
     * controlaCampos, so the field states see a filled branch. The issue date defaults to today.
     */
    private void novo() {
        limparCampos(false);

        textFilial.setText(Variaveis.filialPadrao);
        getDescricaoFilial(textFilial.getText());
        controlaCampos();
        textDataEmissao.setText(Funcoes.formataData(new Date()));

        ScreenUtil.requisitarFoco(textFilial);

        // Runs last, after the defaults are in place.
        validaSeriePadraoBloqueioAcesso();
    }

    private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;

    private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;

    private void associarFaturas() {

        // The general field validation must pass before the note is filled and the convênio and
        // value checks run.
        if (!validaCampos())
            return;

        NotaFiscalBean notaBean = getBeanPreenchido();

        // valida atributos da nota fiscal
        if (notaBean.getConvenio() == null) {
            Funcoes.mensagem(this, "É necessário informar o convênio da nota fiscal.", 2);
            ScreenUtil.requisitarFoco(textCodigoCadastro);
            return;
        }
        // Rejects a null or zero value. Negative values are not caught here.
        if (notaBean.getValor() == null || notaBean.getValor().doubleValue() == 0.0) {
            Funcoes.mensagem(this, "É necessário informar o valor da nota fiscal.", 2);
            ScreenUtil.requisitarFoco(textSubTotal);
            return;
        }

        // exibe faturas para associação
        AssociarFaturasNota telaAssociar = AssociarFaturasNota
                .novaInstancia(
                        (Window) this.getTopLevelAncestor(),
                        notaBean,
                        listaFaturasAssociadas);

        telaAssociar.setVisible(true);

        // The list is replaced only on OK. Cancelling keeps whatever was associated before.
        if (telaAssociar.getOK()) {
            listaFaturasAssociadas = telaAssociar.getFaturasAssociadas();
        }

    }


    /**
     * Opens the legal-entity note search for the current branch and loads the chosen note by
     * branch code and note code.
     */
    private void editar() {
        NotaFiscalService notaFiscalService = new NotaFiscalService();
        NotaFiscalVO notaVO = (NotaFiscalVO) notaFiscalService.pesquisaNotaFiscalPessoaJuridica(
                this.getTopLevelAncestor(),
                new NotaFiscalVO(),
                "Pesquisando notas fiscais de pessoa jurídica", textFilial.getText()
        );
        if (notaVO != null) {
            try {
                NotaFiscalBean notaBean = (NotaFiscalBean) new NotaFiscalService().get(notaVO.getFilial().getCodigo().toString(),
                        notaVO.getCodigo().toString());
                if (notaBean != null) {
                    // The current pre-billing list is passed along with the loaded note.
                    preencheDados(notaBean, null, this.listaPreviasFaturamento);
                } else {
                    setStatus(1);
                    textFilial.setEnabled(true);
                    buttonBuscaFilial.setEnabled(true);
                    ScreenUtil.requisitarFoco(textFilial);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(),
                        "Não foi possível carregar os dados da nota fiscal.\n" + e.getMessage(),
                        e.getStackTrace()
                );
            }
        } else {
            setStatus(1);
            textFilial.setEnabled(true);
            buttonBuscaFilial.setEnabled(true);
            ScreenUtil.requisitarFoco(textFilial);
        }
        // Reached on every path, including after an exception, so the waiting state is always
        // cleared before the field states are recalculated.
        isAguardando = false;
        controlaCampos();
    }


    public boolean isOk() {
        return isOK;
    }

}
