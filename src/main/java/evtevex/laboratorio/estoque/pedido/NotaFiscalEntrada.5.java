package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.estoque.PedidoService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {
    private final JMenuItem itemImportarPedidoCompra = ComponenteFactory.novoJMenuItem(menuOpcoes,
            "Importar pedido de compra", this);
    // ----- Componentes da janela -----
    private TTextField textCodigoSerie = new TTextField(2),
            textNumero = new TTextField(8, 1),
            textDataEmissao = new TTextField(10, 4),
            textCodigoCadastro = new TTextField(8, 1),
            textDescontoNota = new TTextField(8, 2),
            textCodigoForma = new TTextField(5, 1),
            textParcela = new TTextField(3, 1),
            textDataParcela = new TTextField(10, 4),
            textValorParcela = new TTextField(10, 2),
            textFrete = new TTextField(10, 2);

    private JLabel labelDescSerie = new JLabel(), // nome da serie
            labelCadastro = new JLabel(),
            labelDescForma = new JLabel();

    // ----- Controles auxiliares -----
    private ModeloGridTable modeloParcela = null;
    private AbstractThreadVO cadastroVO = null;
    private EntidadeService serviceEntidade = new EntidadeService();
    private SeriesService serviceSerie = new SeriesService();
    private FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
    private FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();
    private PedidoBean pedidoAux = null;
    private int tipoFrete = -1;
    private boolean isImportandoPedido = false;

    private void importarPedidoCompra() {
        // The flag makes focusLost skip its lookups while this method fills fields by code,
        // including the focus move just below. It is cleared at the end of the method.
        isImportandoPedido = true;
        itemImportarPedidoCompra.setEnabled(false);
        textNumero.grabFocus();
        PedidoBean pedido = pesquisarPedidoCompra();
        if (pedido != null) {
            // The form is started fresh before any order data is written into it.
            novo(false);
            pedidoAux = pedido;
            // The supplier comes straight from the order, because buscaCadastro does not run
            // during the import.
            cadastroVO = pedido.getEntidade();
            textCodigoCadastro.setText(pedido.getEntidade().getCodigo().toString());
            labelCadastro.setText(pedido.getEntidade().getFantasia());
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            // setar campos totalizadores
            textDescontoNota.setText(Funcoes.formataDecimal(pedido.getValorDesconto().doubleValue()));
            // The order's discount is an amount, so the combo is forced to "$".
            comboDesconto.setSelectedItem("$");
            // A missing freight value is shown as 0.
            textFrete.setText(Funcoes.formataDecimal(pedido.getValorFrete() == null ? 0 : pedido.getValorFrete().doubleValue()));
            // carregar itens do pedido
            ArrayList<PedidoMaterialBean> materiais = pedido.getMateriais();
            // adicionar os itens
            for (int i = 0; i < materiais.size(); i++) {
                // ler o material atual do pedido
                PedidoMaterialBean materialPedido = materiais.get(i);
                NotaFiscalMaterialBean materialNota = new NotaFiscalMaterialBean();
                materialNota.setFilial(filial);
                materialNota.setMaterial((MaterialVO) materialPedido.getMaterial().toVO());
                // Tax rates and values start at zero. Quantity, discounts, total and unit price
                // are copied from the order line.
                materialNota.setPercentualIcms(0.0);
                materialNota.setPercentualIpi(0.0);
                materialNota.setQuantidade(materialPedido.getQuantidade());
                materialNota.setValorIcms(0.0);
                materialNota.setValorIpi(0.0);
                materialNota.setValorDesconto(materialPedido.getValorDesconto());
                materialNota.setPercentualDesconto(materialPedido.getPercentualDesconto());
                materialNota.setValorTotal(materialPedido.getValorTotal());
                materialNota.setValorUnitario(materialPedido.getValorUnitario());
                adicionaMaterial(materialNota);
            }
            // definir a forma de pagamento
            if (pedido.getFormaPagto() != null) {
                textCodigoForma.setText(pedido.getFormaPagto().getCodigo().toString());
                labelDescForma.setText(pedido.getFormaPagto().getDescricao());
            }
            // carregar lista de parcelas
            ArrayList<ReceberPagarBean> parcelasNota = new ArrayList();
            ArrayList<PedidoParcelaBean> parcelas = pedido.getParcelas();
            if (parcelas != null) {
                for (int i = 0; i < parcelas.size(); i++) {
                    PedidoParcelaBean parcela = parcelas.get(i);
                    ReceberPagarBean recPag = new ReceberPagarBean();
                    recPag.setCofinsPercentual(0.0);
                    recPag.setCofinsValor(0.0);
                    recPag.setCsllPercentual(0.0);
                    recPag.setCsllValor(0.0);
                    // Competence, document and due dates all take the order installment's due
                    // date. Timestamp and processing date take the current time.
                    recPag.setDataCompetencia(parcela.getDataVencimento());
                    recPag.setDataDocumento(parcela.getDataVencimento());
                    recPag.setDataHora(new Date());
                    recPag.setDataProcessamento(new Date());
                    recPag.setDataVencimento(parcela.getDataVencimento());
                    recPag.setEntidade(pedido.getEntidade());
                    recPag.setFilial(pedido.getFilial());
                    recPag.setInssPercentual(0.0);
                    recPag.setInssValor(0.0);
                    recPag.setIrrfPercentual(0.0);
                    recPag.setIrrfValor(0.0);
                    recPag.setIssPercentual(0.0);
                    recPag.setIssValor(0.0);
                    // The installment number is the code of the order installment.
                    recPag.setParcela(parcela.getCodigo());
                    recPag.setPercentualAcrescimo(0.0);
                    recPag.setPercentualDesconto(0.0);
                    recPag.setPercentualIcms(0.0);
                    recPag.setPercentualIpi(0.0);
                    recPag.setPercentualJuro(0.0);
                    recPag.setPercentualMulta(0.0);
                    recPag.setPisPercentual(0.0);
                    recPag.setPisValor(0.0);
                    // Situação "P" for authorization types F or E, otherwise "A". gerarParcelas
                    // applies the same rule, so keep both in step.
                    if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                        recPag.setSituacao("P");
                    } else {
                        recPag.setSituacao("A");
                    }
                    recPag.setTaxa(0.0);
                    recPag.setTipo("P");
                    recPag.setTipoCadastro("F");
                    recPag.setTipoDocumento("B");
                    recPag.setTipoJuro("D");
                    recPag.setUsarValorMulta(false);
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);
                    recPag.setUsuario(usuario);
                    recPag.setValor(parcela.getValor());
                    recPag.setValorAcrescimo(0.0);
                    recPag.setValorDesconto(0.0);
                    recPag.setValorIcms(0.0);
                    recPag.setValorIpi(0.0);
                    recPag.setValorJuro(0.0);
                    recPag.setValorMulta(0.0);
                    recPag.setValorTotal(parcela.getValor());
                    // inserir parcela na lista
                    parcelasNota.add(recPag);
                }
            }
            // The grid is filled even when the order has no installments, with an empty list.
            adicionarParcelasGrid(parcelasNota);
        }
        // Re-enabled whether or not an order was chosen; it was disabled to block a second import
        // while this one runs.
        itemImportarPedidoCompra.setEnabled(true);
        // desabilitar itens
        itemVisualizaPesquisaFornecedor.setVisible(false);
        itemVisualizaPesquisaFornecedor.setEnabled(false);
        isImportandoPedido = false;
    }

    /**
     * Returns null when the search is cancelled, the order is not found, or loading fails. The
     * failure message is shown here, so callers only check for null.
     */
    private PedidoBean pesquisarPedidoCompra() {
        try {
            String codigo = null;
            // Types P and E list only authorized orders; any other type lists available orders. E
            // is also one of the types that make imported installments start as "P".
            if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("P")
                    || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                codigo = new PedidoService().pesquisaPedidoAutorizadoVO(getTopLevelAncestor(), null);
            } else {
                codigo = new PedidoService().pesquisaPedidoDisponivelVO(getTopLevelAncestor(), null);
            }
            if (codigo == null) {
                return null;
            }
            PedidoBean pedido = (PedidoBean) new PedidoDao().getBean(Variaveis.filialPadrao, codigo);
            if (pedido == null) {
                return null;
            }
            return pedido;
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível carregar dados do pedido de compra.\n"
                    + "Mensagem recebida: " + e.getMessage(), 2);
            return null;
        }
    }

    private JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos >>", 'm', this);
    private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes,
            "Visualizar histórico de pesquisa", this);
    private JComboBox comboDesconto = new JComboBox(new String[]{"$", "%"});

    /**
     * The two access codes decide whether the note number is editable and whether the taxes button
     * is shown.
     */
    public void setAcessos(long acessoAlterarNumero, long acessoAlterarImpostos) {
        textNumero.setEditable(Acesso.getAcesso(acessoAlterarNumero));
        buttonImpostos.setVisible(Acesso.getAcesso(acessoAlterarImpostos));
    }

    @Override
    public void fechar() {
        // Closes without asking only when the status is 1. Otherwise the window closes only if the
        // answer to the confirmation is 0.
        if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0)) {
            setVisible(false);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Selecting all text lets typing replace the old value.
        if (e.getSource() instanceof TTextField) {
            ((TTextField) e.getSource()).selectAll();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // During an order import, fields are set directly and no lookup or duplicate check may
        // run.
        if (isImportandoPedido) {
            return;
        }
        // Supplier, series and number are rechecked against existing notes whenever any of them
        // changes.
        if (e.getSource() == textCodigoCadastro) {
            buscaCadastro(textCodigoCadastro.getText());
            verificaNotaJaExiste();
        } else if (e.getSource() == textCodigoSerie) {
            buscaSerie(textCodigoSerie.getText());
            verificaNotaJaExiste();
        } else if (e.getSource() == textNumero) {
            verificaNotaJaExiste();
        } else if (e.getSource() == textCodigoForma) {
            buscaFormaPagamento(textCodigoForma.getText());
            // Installments are rebuilt after each form-of-payment lookup. Errors are shown and not
            // passed on, so focus handling carries on.
            try {
                calcularParcelasAutomatico();
            } catch (Exception e1) {
                ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "NotaFiscalEntrada: 526");
            }
        } else if (e.getSource() == textParcela && Funcoes.isNumeric(textParcela.getText())) {
            int pos = modeloParcela.localizar(0, textParcela.getText());
            if (pos > -1) {
                editarParcelas(pos);
            }
        }
    }

    /**
     * An empty code clears both fields. An unknown code keeps the typed text and marks the label
     * "Não cadastrado".
     */
    private void buscaSerie(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            textCodigoSerie.setText("");
            labelDescSerie.setText("");
            return;
        }

        try {
            SeriesVO serie = (SeriesVO) serviceSerie.getVO(Variaveis.filialPadrao, codigo);
            // setar código e label
            if (serie != null) {
                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:510");
        }
    }

    private void buscaCadastro(String codigo) {
        if (Funcoes.textoVazio(codigo) || (codigo == null)) {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");
            cadastroVO = null;
            return;
        }
        try {
            // Cleared first, so a failed or empty lookup leaves no supplier selected.
            cadastroVO = null;
            EntidadeVO entidade = (EntidadeVO) serviceEntidade.getVO(Variaveis.filialPadrao, codigo, "F");
            // se a entidade está cadastrada
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
                labelCadastro.setText(entidade.getFantasia());
                cadastroVO = entidade;
            }
            // With no name shown, the code is marked as unknown and focus goes back to the field.
            if (Funcoes.textoVazio(labelCadastro.getText())) {
                labelCadastro.setText("Não cadastrado");
                ScreenUtil.requisitarFoco(textCodigoCadastro);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do fornecedor.\n" + e.getMessage(), e.getStackTrace(), "NotaFiscal:555");
            if (textCodigoCadastro.isEnabled() && textCodigoCadastro.isFocusable()) {
                textCodigoCadastro.selectAll();
                textCodigoCadastro.grabFocus();
            }
        }
    }

    private void buscaFormaPagamento(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            textCodigoForma.setText("");
            labelDescForma.setText("");
            return;
        }
        try {
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(Variaveis.filialPadrao, codigo);
            // setar código e label
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:615");
        }
    }

    /**
     * The fields are cleared before the search dialog, so cancelling leaves an empty code and "Não
     * cadastrado".
     */
    private void pesquisaSerie() {
        try {
            textCodigoSerie.setText("");
            labelDescSerie.setText("");
            SeriesVO serie = (SeriesVO) serviceSerie.pesquisaVO(Laboratorio.getInstancia(), new SeriesVO(),
                    "Pesquisando séries", true);
            if (serie != null) {
                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoSerie);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:620");
        }
    }

    private void pesquisaFormaPagto() {
        try {
            textCodigoForma.setText("");
            labelDescForma.setText("");
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(Laboratorio.getInstancia(),
                    new FormaPagamentoVO(), "Pesquisando formas de pagamento", true);
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoForma);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:pesquisaFormaPagto");
        }
    }

    // ----- Métodos de pesquisa de dados -----
    private void pesquisaCadastro() {
        try {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");

            String titulo = "Pesquisando Fornecedores";
            EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVO(Laboratorio.getInstancia(), new EntidadeVO(),
                    titulo, 1, "F", true);
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
                labelCadastro.setText(entidade.getFantasia());
            }
            ScreenUtil.requisitarFoco(textCodigoCadastro);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:739");
        }
    }

    private void calcularParcelasAutomatico() throws Exception {
        // "Não cadastrado" in the labels is the marker left by the lookups for an unknown code. A
        // form of payment that is empty or unknown silently skips the calculation.
        if (Funcoes.textoVazio(textCodigoForma.getText()) || labelDescForma.getText().equals("Não cadastrado")) {
            return;
        }

        // The series and number are checked before installments are built from the filled bean. A
        // bad value shows a message and nothing is generated.
        if (Funcoes.textoVazio(textCodigoSerie.getText()) || labelDescSerie.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "A série está incorreta", 1);
            return;
        }
        if (!Funcoes.isNumeric(textNumero.getText())) {
            Funcoes.mensagem(this, "Número da nota incorreto", 1);
            return;
        }

        // An invalid emission date is replaced with today's date before the bean is filled.
        if (!Funcoes.verificaData(textDataEmissao.getText())) {
            textDataEmissao.setText(Funcoes.formataData(new Date()));
        }
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        // The query below only receives the two numbers parsed as int. A non-numeric code throws
        // to the caller.
        int codigoForma = Integer.parseInt(textCodigoForma.getText().trim());

        // Installments of the form are read in fpp_parcela order for the default branch.
        ArrayList<ReceberPagarBean> parcelas = gerarParcelas(getBeanPreenchido(),
                serviceFormaPagamentoParcela.load(" where fil_codigo = "
                        + String.valueOf(filial.getCodigo()) + " and fpg_codigo = " + String.valueOf(codigoForma)
                        + " order by fpp_parcela "));

        // Exibe as parcelas no grid de parcelas
        adicionarParcelasGrid(parcelas);
    }

    /**
     * Returns null when FinanceiroUtil fails, after showing a message. Each generated title is
     * marked as a new debit payable with document, competence and processing dates set to now.
     */
    private ArrayList<ReceberPagarBean> gerarParcelas(NotaFiscalBean bean, Set formaPagamentoParcelas) {
        ArrayList<ReceberPagarBean> parcelas = null;
        try {
            parcelas = FinanceiroUtil
                    .gerarParcelas(bean.getSubTotal(), bean.getValor(), bean.getValorIpi(),
                            bean.getValorIcms(), bean.getValorDescontoIncondicionado(),
                            bean.getValorFrete(), tipoFrete, bean.getDataEmissao(), "P", formaPagamentoParcelas);
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível gerar o parcelamento da nota fiscal.", 2);
        }
        // The null check covers a failed generation.
        for (int i = 0; (parcelas != null) && (i < parcelas.size()); i++) {
            ReceberPagarBean beanRP = parcelas.get(i);
            beanRP.setDataDocumento(new Date());
            beanRP.setDataHora(new Date());
            beanRP.setDataCompetencia(new Date());
            beanRP.setDataProcessamento(new Date());
            beanRP.setSerie(bean.getSerie());
            beanRP.setFilial(bean.getFilial());
            beanRP.setTipo("P");
            String situacao = (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")
                    ? "P" : "A");
            beanRP.setSituacao(situacao);
            beanRP.setTipoDocumento("B");
            beanRP.setUsuario(bean.getUsuario());
            beanRP.setDataHora(new Date());
            // The note number becomes the document number of every installment.
            beanRP.setNumeroDocumento(bean.getNumero().toString());
            // percentuais das retenções
            beanRP.setIrrfPercentual(bean.getIrrfPercentual());
            beanRP.setIssPercentual(bean.getIssPercentual());
            beanRP.setPisPercentual(bean.getPisPercentual());
            beanRP.setCsllPercentual(bean.getCsllPercentual());
            beanRP.setCofinsPercentual(bean.getCofinsPercentual());
            beanRP.setInssPercentual(bean.getInssPercentual());
            // percentuais dos impostos
            beanRP.setPercentualIpi(bean.getPercentualIpi());
            beanRP.setPercentualIcms(bean.getPercentualIcms());
            // indica que o título é novo e deve ser inserido
            beanRP.setInserir(true);
            // colocar as apropriações
            PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(beanRP,
                    PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, beanRP.getFilial().getCodigo().toString());
            panelPlanoCentro.setService(new ReceberPagarService());
            // indicar que é débito
            panelPlanoCentro.setTipoDebitoCredito("D");
            beanRP = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(beanRP, panelPlanoCentro, 2, null);
            // atualizar totais
            beanRP = FinanceiroUtil.atualizaTotalSemRecalculo(beanRP);
        }
        return parcelas;
    }

    /**
     * Out-of-range rows are ignored. Column 3 holds the installment bean, and the number field is
     * locked so the edited installment keeps its number.
     */
    private void editarParcelas(int linha) {
        if ((linha > -1) && (linha < modeloParcela.getRowCount())) {
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 3);
            textParcela.setText(String.valueOf(b.getParcela()));
            textDataParcela.setText(Funcoes.formataData(b.getDataVencimento()));
            textValorParcela.setText(Funcoes.formataDecimal(b.getValorTotal().doubleValue()));
            textParcela.setEnabled(false);
            ScreenUtil.requisitarFoco(textDataParcela);
        }
    }

}
