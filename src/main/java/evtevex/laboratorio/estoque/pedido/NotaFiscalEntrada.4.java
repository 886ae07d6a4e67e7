package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.dao.estoque.MaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialAlternativoService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.TelaPesquisaMateriais;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Form for incoming invoices. Besides manual entry, it can import an electronic invoice XML, which
 * fills the header, supplier and items and then locks those fields.
 */
public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

    private boolean isImportacaoNota = false;
    private String registroSelecionado = "";
    private JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
    private JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
    private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonOKMaterial = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonRateioFrete = ComponenteFactory.novoJButton("\u00f7", this);
    private TTextField textCodigoSerie = new TTextField(2);
    private TTextField textNumero = new TTextField(8, 1);
    private TTextField textDataEmissao = new TTextField(10, 4);
    private TTextField textCodigoCadastro = new TTextField(8, 1);
    private TTextField textValorDesconto;
    private TTextField textDescontoNota = new TTextField(8, 2);
    private TTextField textIpi;
    private TTextField textIcms;
    private TTextField textMaterial = new TTextField(18, 3);
    private TTextField textValorMaterial = new TTextField(10, 2);
    private TTextField textFrete = new TTextField(10, 2);
    private TTextField textParcela = new TTextField(3, 1);
    private TTextField textDataParcela = new TTextField(10, 4);
    private TTextField textValorParcela = new TTextField(10, 2);
    private JComboBox comboDesconto = new JComboBox<>(new String[]{"$", "%"});
    private JComboBox comboIpi = new JComboBox<>(new String[]{"$", "%"});
    private JComboBox comboIcms = new JComboBox<>(new String[]{"$", "%"});
    private JLabel labelCadastro = new JLabel();
    private JLabel labelVlrTotalIpi = new JLabel();
    private JTextArea textObs = new JTextArea(new TTextAreaDocument(1000));
    private ModeloGridTable modeloMateriais = null;
    private JTable tableMateriais = null;
    private JTable tableParcela = null;
    private AbstractThreadVO cadastroVO = null;
    private EntidadeService serviceEntidade = new EntidadeService();
    /**
     * Read once when the class is initialized, so later changes to the general parameter are not
     * seen by open forms.
     */
    private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * Material codes already placed on lines of the current import. It keeps one material from
     * being matched to two invoice items.
     */
    private List<String> codigosMateriais = new ArrayList<>();

    private byte[] byteArquivoImportacao;

    private static final long ACESSO_ALTERAR_PARCELAMENTO = Long.parseLong("1200200302");
    private static final long ACESSO_ALTERAR_FORMA_PAGAMENTO = Long.parseLong("1200200303");
    private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
    private JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
    private TTextField textQuantidade;
    private TTextField textUnitario;
    private TTextField textCodigoForma = new TTextField(5, 1);

    private void importarNotaFiscalEntrada() {

        // Resets the form, the import flag and the used-code list first, so codes from an earlier
        // import do not block materials in this one.
        limparCampos();
        isImportacaoNota = true;
        codigosMateriais = new ArrayList<>();

        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter(
                "Arquivo de Nota Fiscal Eletrônica (*.xml)", "xml"));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            File arquivoXML = chooser.getSelectedFile();

            try {

                // The raw file bytes are kept before parsing, so a parse failure still leaves them
                // read but the catch clears the form.
                this.byteArquivoImportacao = Files.readAllBytes(arquivoXML.toPath());

                NotaFiscalEntradaDTO notaFiscalDTO = ParserImportacaoNotaFiscalEntrada.analisarXML(arquivoXML);

                textCodigoSerie.setText(notaFiscalDTO.getSerie());
                buscaSerie(notaFiscalDTO.getSerie());

                textNumero.setText(notaFiscalDTO.getnNF());
                textDataEmissao.setText(notaFiscalDTO.getDhEmi());
                textObs.setText(notaFiscalDTO.getObservacao());

                EntidadeService entService = new EntidadeService();
                // Exactly one supplier with the CNPJ is filled in directly, none cancels the
                // import, and several open a search filtered by that CNPJ.
                int qtdeFornecedor = entService.quantosFornecedoresParaCNPJ(Variaveis.filialPadrao, notaFiscalDTO.getCnpj(), "F");

                if (qtdeFornecedor == 1) {

                    EntidadeBean fornecedor = entService.localizarPeloDocumento(Variaveis.filialPadrao, notaFiscalDTO.getCnpj(), "F");
                    textCodigoCadastro.setText(fornecedor.getCodigo().toString());
                    labelCadastro.setText(fornecedor.getFantasia());

                } else if (qtdeFornecedor <= 0) {
                    Funcoes.mensagem(this, "CNPJ do fornecedor não localizado. Operação cancelada.", 1);
                    limparCampos();
                    return;
                } else {

                    String titulo = "Pesquisando Fornecedores";
                    EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVOFornecedor(Laboratorio.getInstancia(), new EntidadeVO(), titulo, Variaveis.filialPadrao, notaFiscalDTO.getCnpj());

                    // Closing the search returns here with series, number, date and notes already
                    // filled from the XML.
                    if (entidade == null) {
                        return;
                    }

                    textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                    labelCadastro.setText(entidade.getFantasia());
                }

                // A false result means an item was cancelled or its material could not be
                // resolved, so totals, locking and the success message are skipped.
                if (inserirItensImportacaoNota(notaFiscalDTO)) {

                    textFrete.setText(Funcoes.formataDecimal(notaFiscalDTO.getValorFrete().doubleValue()));
                    calculaTotais();
                    // Shows the invoice IPI total from the XML rather than the sum of the item
                    // shares.
                    labelVlrTotalIpi.setText(Funcoes.formataDecimal("#,##0.00##", notaFiscalDTO.getValorIPI()));
                    habilitarCamposImportacaoNota();
                    habilitaBotoes();
                    Funcoes.mensagem(NotaFiscalEntrada.this, "Materiais da nota fiscal de entrada importados com sucesso.", 2);
                }
            } catch (Exception e) {
                Funcoes.mensagem(this, "Não foi possível importar a nota fiscal de entrada.", 1);
                limparCampos();
            }
        }
    }

    private boolean inserirItensImportacaoNota(NotaFiscalEntradaDTO notaFiscalDTO) throws Exception {

        // The invoice IPI is split evenly across items. For example, 10.00 over 3 items gives
        // 3.3333… per item. With no items the loop never runs and the method returns true.
        Double valorIpi = notaFiscalDTO.getValorIPI() / notaFiscalDTO.getItens().size();

        for (ItemNotaFiscalEntradaDTO item : notaFiscalDTO.getItens()) {

            // Cleared per item so a code chosen for an earlier item is not reused when this item
            // skips the search.
            registroSelecionado = "";

            int qtdeMateriasAlternativos = MaterialAlternativoService.qtdeMateriasAlternativosCodigo(Variaveis.filialPadrao, item.getcProd());

            boolean cancelou = false;

            String matCodigo = "";

            if (qtdeMateriasAlternativos == 1) {
                matCodigo = MaterialAlternativoService.getMateriasAlternativosCodigo(Variaveis.filialPadrao, item.getcProd());
            }

            // Asks the user when zero or several alternatives match the supplier product code, or
            // when the single match is already used in this invoice.
            if (qtdeMateriasAlternativos > 1 || qtdeMateriasAlternativos == 0
                    || (!matCodigo.isEmpty() && codigosMateriais.contains(matCodigo))) {

                cancelou = selecionarOuCadastrarMaterial(notaFiscalDTO, item);

                // The search path records its own choice in codigosMateriais, which is why only
                // the single-match branch below adds the code.
                matCodigo = registroSelecionado;
            }

            if (!cancelou) {

                MaterialBean bean = verificaSolicitarLoteMaterial(item, matCodigo);

                if (bean != null) {

                    if (qtdeMateriasAlternativos == 1) {
                        if (codigosMateriais.contains(matCodigo)) {

                            Funcoes.mensagem(this, "Esse material já foi inserido na nota fiscal.", 2);
                            selecionarOuCadastrarMaterial(notaFiscalDTO, item);

                        } else {
                            codigosMateriais.add(matCodigo);
                        }
                    }

                    MaterialVO materialVO = (MaterialVO) new MaterialDao().getVO(matCodigo);

                    NotaFiscalMaterialBean materialBean = new NotaFiscalMaterialBean();
                    int ordem = getProximoRegistro();

                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    materialBean.setFilial(filial);

                    materialBean.setMaterial(materialVO);
                    materialBean.setQuantidade(item.getQuantidadeProduto());
                    materialBean.setValorUnitario(item.getValorUnitario());
                    // A missing ICMS value or rate from the XML is stored as zero.
                    materialBean.setValorIcms(item.getValorIcms() == null ? 0.0 : item.getValorIcms());
                    materialBean.setPercentualIcms(item.getPercentualIcms() == null ? 0.0 : item.getPercentualIcms());
                    // Imported items carry no item discount.
                    materialBean.setValorDesconto(0.0);
                    materialBean.setPercentualDesconto(0.0);

                    // The last item takes the remainder of the IPI so the items add up to the invoice total
                    if (notaFiscalDTO.getItens().indexOf(item) + 1 == notaFiscalDTO.getItens().size()) {
                        // Truncated to 4 places. With 10.00 over 3 items this gives 10.0000 −
                        // 6.6666 = 3.3334, so the shares sum to exactly 10.0000.
                        valorIpi = BigDecimal.valueOf(notaFiscalDTO.getValorIPI()).setScale(4, RoundingMode.DOWN).subtract(BigDecimal.valueOf((notaFiscalDTO.getItens().size() - 1) * valorIpi).setScale(4, RoundingMode.DOWN)).doubleValue();
                    }

                    materialBean.setValorIpi(valorIpi);
                    materialBean.setOrdem(ordem);
                    BigDecimal valorTotal = new BigDecimal("100").setScale(4, ROUND);
                    // The line total is unit × quantity + ICMS + IPI, each scaled to 4 places. For
                    // example, 2.50 × 4 + 1.20 + 0.30 = 11.5000.
                    valorTotal = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
                    valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
                    valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
                    materialBean.setValorTotal(valorTotal.setScale(4, ROUND).doubleValue());

                    // Besides the formatted columns, the row carries the invoice line bean and the
                    // material bean with its lots, for use when saving.
                    modeloMateriais.addLine(new Object[]{
                        ordem,
                        materialBean.getMaterial().getDescricao(),
                        Funcoes.formataDecimal("###,##0.0000", item.getValorUnitario()),
                        Funcoes.formataDecimal(item.getQuantidadeProduto()),
                        Funcoes.formataDecimal(0.0),
                        Funcoes.formataDecimal("###,##0.0000", valorIpi),
                        Funcoes.formataDecimal(0.0),
                        Funcoes.formataDecimal("###,##0.0000", (item.getValorIcms() == null ? 0.0 : item.getValorIcms())),
                        Funcoes.formataDecimal((item.getPercentualIcms() == null ? 0.0 : item.getPercentualIcms())),
                        Funcoes.formataDecimal("###,##0.00##", valorTotal.doubleValue()),
                        materialBean,
                        bean,
                        Boolean.TRUE});
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Locks every field that came from the XML. Payment form and installment fields stay editable
     * only for users holding the matching access right.
     */
    private void habilitarCamposImportacaoNota() {

        textCodigoSerie.setEnabled(false);
        buttonBuscaSerie.setEnabled(false);

        textNumero.setEnabled(false);

        textDataEmissao.setEnabled(false);
        buttonBuscaDataEmissao.setEnabled(false);

        textCodigoCadastro.setEnabled(false);
        buttonBuscaCadastro.setEnabled(false);

        textDescontoNota.setEnabled(false);
        comboDesconto.setEnabled(false);

        textFrete.setEnabled(false);

        textMaterial.setEnabled(false);
        buttonBuscaMaterial.setEnabled(false);

        textValorMaterial.setEnabled(false);
        buttonOKMaterial.setEnabled(false);
        tableMateriais.setEnabled(false);

        textMaterial.setEnabled(false);
        textUnitario.setEnabled(false);
        textQuantidade.setEnabled(false);
        textValorDesconto.setEnabled(false);
        textIpi.setEnabled(false);
        textIcms.setEnabled(false);
        buttonOKMaterial.setEnabled(false);
        tableMateriais.setEnabled(false);
        buttonRateioFrete.setEnabled(false);

        comboIcms.setEnabled(false);
        comboIpi.setEnabled(false);
        textObs.setEnabled(false);

        textCodigoForma.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));
        buttonBuscaForma.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));

        textParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        textDataParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        buttonBuscaDataParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        textValorParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        buttonOKParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        tableParcela.setEnabled(true);

        botaoSalvar.setEnabled(true);

        setStatus(2);
    }

    /**
     * Opens the material search for one invoice item. It returns true when the import must stop.
     * An empty selection clears the form and counts as cancelled.
     */
    private boolean selecionarOuCadastrarMaterial(NotaFiscalEntradaDTO notaFiscalDTO, ItemNotaFiscalEntradaDTO item) {

        TelaPesquisaMateriais tela = new TelaPesquisaMateriais(Laboratorio.getInstancia(),
                "Pesquisando materiais", cadastroVO,
                notaFiscalDTO.getnNF(),
                notaFiscalDTO.getSerie(),
                labelCadastro.getText(),
                item,
                codigosMateriais);

        tela.setVisible(true);
        registroSelecionado = tela.getRegistroSelecionado();

        if (StringUtil.isEmpty(registroSelecionado)) {

            Funcoes.mensagem(this, "Importação de nota fiscal de entrada cancelada.", 1);
            limparCampos();
            return true;
        }

        // Recorded even if the screen reports cancellation, so the code stays marked as used.
        codigosMateriais.add(registroSelecionado);

        return tela.isCancelada();
    }

    /**
     * Returns the material bean, with lots filled in when the material requires them. It returns
     * null when the import is cancelled or loading fails, and in both cases the caller stops the
     * import.
     */
    private MaterialBean verificaSolicitarLoteMaterial(ItemNotaFiscalEntradaDTO item, String matCodigo) throws ThreadDaoException, Exception {
        try {

            FilialVO filialVO = new FilialVO();
            filialVO.setCodigo(Integer.valueOf(Variaveis.filialPadrao));

            MaterialBean beanMat = new MaterialService().getBean(Variaveis.filialPadrao, matCodigo);

            // Materials that do not require lots need no dialog.
            if (!beanMat.getSolicitarLote()) {
                return beanMat;
            }

            CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);

            Double deQuantidade = beanMat.getQuantidadeLotes(celula).doubleValue() - beanMat.getQuantidadeConsumidaLotes(celula).doubleValue();
            ArrayList<MaterialLoteBean> lotes = beanMat.getLotes();
            // The dialog is seeded with the item's quantity from the invoice.
            SolicitarLoteMaterial solicitarLote = new SolicitarLoteMaterial((Frame) getTopLevelAncestor(),
                    Integer.valueOf(matCodigo),
                    item.getDescricaoProduto(),
                    beanMat.getUnidadeMedida().getCodigo(),
                    false,
                    lotes, 0, Double.valueOf(1.0), item.getQuantidadeProduto(), null, null, celula, false, null, false);

            if (solicitarLote != null) {

                solicitarLote.setVisible(true);

                if (solicitarLote.getOK()) {

                    // The quantities of the chosen lots are summed into quantidadeInformadaLotes.
                    // For example, lots of 3 and 2 give 5.
                    beanMat.setLotes(solicitarLote.getLotes());

                    Double qtde = 0.0;

                    if (beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()) {
                        for (int i = 0; i < solicitarLote.getLotes().size(); i++) {
                            qtde += ((MaterialLoteBean) beanMat.getLotes().get(i)).getQuantidade();
                        }
                    }

                    beanMat.setQuantidadeInformadaLotes(qtde);
                } else {
                    Funcoes.mensagem(this, "Os lotes do material devem ser informados.", 2);
                }
            }

            // When the dialog allows cancelling, the whole import is abandoned and the form
            // cleared.
            if (solicitarLote.isUsuarioPodeCancelar()) {

                Funcoes.mensagem(this, "Importação de nota fiscal de entrada cancelada.", 1);
                limparCampos();
                return null;
            }

            return beanMat;
        } catch (Exception e) {

            // Errors are shown to the user and null is returned, so the caller stops the import
            // without clearing the form.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada (1646)");
        }

        return null;
    }
}
