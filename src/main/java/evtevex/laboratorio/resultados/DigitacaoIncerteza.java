/*
 * Swing screen for typing and printing the incerteza entries of each exam and collection material
 * in a laboratory requisição. The user chooses a filial and a requisição in the header.
 * buscaDadosRequisicao then fills the header labels, and buscaDadosExames groups the exam rows and
 * their saved XMLs into listaExames. preencheDadosExamesRequisicao looks up each exam's layout
 * templates into listaLayouts and builds one outer tab per exam: the first tab at once, the others
 * from a background thread. Each inner tab holds a Digitacao that is editable or read-only; this
 * class handles its save, remove and print events, writes the XML through
 * ExameRequisicaoIncertezaService and rebuilds that inner tab in place. The header locks once
 * dadosRequisicao is set, and novo() clears all of this state.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.TabelaSimbolosListener;
import evtevex.laboratorio.digitacao.componente.ComponenteValor;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.importador.imagem.AbstractImportadorImagem;
import evtevex.laboratorio.util.importador.imagem.FabricaImportarImagem;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.recepcao.ExameRequisicaoIncertezaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.recepcao.ExameRequisicaoIncertezaService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class DigitacaoIncerteza extends FrmCadPadrao implements DigitacaoListener {

    /**
     * Access code for the remove button that Digitacao shows on read-only entries. Long.parseLong
     * drops the leading zero, so the value held is 400300404. Acesso.getAcesso is asked again each
     * time a tab is built, rather than once at construction like the boolean fields below.
     */
    private static final long ACESSO_REMOVER_INCERTEZA = Long.parseLong("0400300404");
    private static final int TEMPO_MOSTRAR_MENSAGEM_SUCESSO = 3500;
    /**
     * HTML tooltip that preencheDadosExamesRequisicao sets on every outer exam tab. The two lines
     * are separated with a br tag because Swing renders tooltip text that starts with the html tag
     * as HTML.
     */
    private static final String TOOL_TIP_TEXT = "<html>Ctrl + H - Informações do exame<br>Ctrl + I - Informações da requisição</html>";
    private TTextField textFilial = new TTextField(8, TTextField.INTEIRO);
    /**
     * Typed as an integer field. buscaDadosRequisicao still trims the text and checks it against a
     * digits-only pattern before placing it in SQL, so a value that reaches it by another path is
     * checked the same way.
     */
    private TTextField textRequisicao = new TTextField(12, TTextField.INTEIRO);
    private JLabel labelFilial = new JLabel("Filial:");
    private JLabel labelRequisicao = new JLabel("Requisição:");
    private JLabel labelDataRecebimento = new JLabel("Dt. Recebimento:");
    private JLabel labelProduto = new JLabel("Produto:");
    private JLabel labelArea = new JLabel("Área:");
    private JLabel labelModalidade = new JLabel("Modalidade:");
    private JLabel labelLocalColeta = new JLabel("Local de Coleta:");
    private JLabel labelLacre = new JLabel("Lacre:");
    private JLabel labelDataFabricacao = new JLabel("Dt. Fabricação:");
    private JLabel labelLoteProduto = new JLabel("Lote:");
    private JLabel labelSIF = new JLabel("S.I.F.:");
    private JLabel labelMaterial = new JLabel("Material:");
    private JLabel labelDataColeta = new JLabel("Dt. Coleta:");
    private JLabel labelVlrFilial = new JLabel();
    private JLabel labelVlrCliente = new JLabel();
    private JLabel labelVlrDataRecebimento = new JLabel();
    private JLabel labelVlrProduto = new JLabel();
    private JLabel labelVlrArea = new JLabel();
    private JLabel labelVlrCodigoModalidade = new JLabel();
    private JLabel labelVlrModalidade = new JLabel();
    private JLabel labelVlrSIF = new JLabel();
    private JLabel labelVlrLocalColeta = new JLabel();
    private JLabel labelVlrLacre = new JLabel();
    private JLabel labelVlrDataFabricacao = new JLabel();
    private JLabel labelVlrLoteProduto = new JLabel();
    private JLabel labelVlrMaterial = new JLabel();
    private JLabel labelVlrDataColeta = new JLabel();
    private JButton buttonBuscaFilial = new JButton("");
    private JButton buttonBuscaRequisicao = new JButton("");
    /**
     * Outer tab pane with one tab per exam and material. Its insertTab overload also stores the
     * DadosExameRequisicao, which getDadosExame(i) returns later. Each tab component is the JPanel
     * built by montaComponenteAba, and the code that casts getComponentAt(i) to JPanel depends on
     * that.
     */
    private TabbedPaneDigitacao tabbedPaneIncerteza = new TabbedPaneDigitacao(2);
    /**
     * These four access flags are read once, when the screen is constructed. A permission change
     * made while the screen is open only takes effect in a new instance.
     */
    private boolean acessoNaoVisualizarNomeCliente = Acesso.getAcesso(Long.parseLong("0400300401"));
    private boolean acessoNaoVerMotivoRecoleta = Acesso.getAcesso(Long.parseLong("0400300402"));
    private boolean acessoImprimir = Acesso.getAcesso(Long.parseLong("0400300403"));
    private boolean acessoVisualizarHistorico = Acesso.getAcesso(Long.parseLong("0400300404"));
    /**
     * Current filial. pesquisaFilial and buscaDadosFilial set it, limpaCampos clears it, and
     * controlaCampos enables the requisição field and button only while it is non-null.
     * pesquisaRequisicao dereferences it without a check and relies on that gating.
     */
    private FilialVO filialVO = null;
    /**
     * Row of the loaded requisição. While it is non-null the header fields stay disabled. Its
     * lowercase keys (codigofilial, codigorequisicao, codigodestino, anomespaciente,
     * idadepaciente) feed the SQL and the service beans built later.
     */
    private Registro dadosRequisicao = null;
    /**
     * Exams of the loaded requisição, keyed by exam code concatenated with material code, for
     * example exam "GLI" with material 12 gives "GLI12". salvarIncerteza, removerIncerteza and
     * acaoImprimir rebuild the same key from the Digitacao to find their exam.
     */
    private HashMap<String, DadosExameRequisicao> listaExames = null;
    /**
     * Layout templates per exam, under the same exam+material key as listaExames. The inner map
     * goes from layout order (1-based) to its DadosLayoutIncerteza. A value can be null when
     * buscaDadosLayoutIncerteza found no layout row.
     */
    private HashMap<String, HashMap<Integer, DadosLayoutIncerteza>> listaLayouts = null;
    /**
     * Image importer built once from the local parameter importadorImagemDigitacao when the screen
     * is created.
     */
    private AbstractImportadorImagem importadorImagem = FabricaImportarImagem.getImportadorDeConfiguracao(ParametrosLocais.getParametro("importadorImagemDigitacao"));

    /**
     * Construtor da classe
     *
     */
    public DigitacaoIncerteza() {
        // montaTela ends by calling novo(), so a new instance already has the status, the default
        // filial and the focus set up.
        montaTela();
    }

    /**
     * Monta layout da tela
     *
     */
    private void montaTela() {
        setLabelFormulario("Incerteza");
        setLabelDescricao("Digitação das incertezas");
        setIcone(ImagemUtils.carregaImagemEvtevex("resultados/incerteza.jpg"));

        // The header uses a GridBagLayout of up to seven columns. The tab pane in the last row
        // spans all of them.
        painelCentral.setLayout(new GridBagLayout());

        // Every value label gets an empty TitledBorder, so it draws as a framed box apart from its
        // caption label.
        ScreenUtil.setBorda(new JComponent[]{
                    labelVlrFilial,
                    labelVlrCliente,
                    labelVlrDataRecebimento,
                    labelVlrProduto,
                    labelVlrArea,
                    labelVlrCodigoModalidade,
                    labelVlrModalidade,
                    labelVlrSIF,
                    labelVlrLocalColeta,
                    labelVlrLacre,
                    labelVlrDataFabricacao,
                    labelVlrLoteProduto,
                    labelVlrMaterial,
                    labelVlrDataColeta
                }, new TitledBorder(""));

        // Codes use 105x20, dates 120x20, and free text 20x20. The small text size is only a
        // floor: the labels widen through fill HORIZONTAL and the column weights.
        Dimension dimensaoCodigos = new Dimension(105, 20);
        Dimension dimensaoLabels = new Dimension(20, 20);
        Dimension dimensaoBotoesBusca = new Dimension(20, 20);
        Dimension dimensaoDatas = new Dimension(120, 20);

        Insets insetNormal = new Insets(1, 1, 0, 0);
        Insets insetEspaco = new Insets(1, 20, 0, 0);
        Insets insetDireita = new Insets(1, 1, 0, 1);

        // A single constraints object is reused for every cell. Each new row therefore resets
        // gridx, gridwidth and insets explicitly, because values left from the previous cell would
        // otherwise carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetNormal;
        c.weightx = 0;
        c.weighty = 0;

        // When the integration type is "N" the filial row is not added at all. novo() then loads
        // the default filial silently and moves focus straight to the requisição field.
        if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
            labelFilial.setLabelFor(textFilial);
            labelFilial.setDisplayedMnemonic('l');
            painelCentral.add(labelFilial, c);

            c.gridx++;

            textFilial.setPreferredSize(dimensaoCodigos);
            textFilial.setMinimumSize(dimensaoCodigos);
            painelCentral.add(textFilial, c);

            c.gridx++;

            buttonBuscaFilial.setPreferredSize(dimensaoBotoesBusca);
            buttonBuscaFilial.setMinimumSize(dimensaoBotoesBusca);
            buttonBuscaFilial.setFocusable(false);
            Funcoes.imagemPesquisa(buttonBuscaFilial);
            painelCentral.add(buttonBuscaFilial, c);

            // The filial description spans four columns (gridx 3 to 6), so it lines up with the
            // widest value labels of the rows below.
            c.gridx++;
            c.gridwidth = 4;
            c.insets = insetDireita;
            labelVlrFilial.setPreferredSize(dimensaoLabels);
            labelVlrFilial.setMinimumSize(dimensaoLabels);
            painelCentral.add(labelVlrFilial, c);
        }

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        labelRequisicao.setLabelFor(textRequisicao);
        labelRequisicao.setDisplayedMnemonic('R');
        painelCentral.add(labelRequisicao, c);

        c.gridx++;

        textRequisicao.setPreferredSize(dimensaoCodigos);
        textRequisicao.setMinimumSize(dimensaoCodigos);
        painelCentral.add(textRequisicao, c);

        c.gridx++;

        buttonBuscaRequisicao.setPreferredSize(dimensaoBotoesBusca);
        buttonBuscaRequisicao.setMinimumSize(dimensaoBotoesBusca);
        buttonBuscaRequisicao.setFocusable(false);
        Funcoes.imagemPesquisa(buttonBuscaRequisicao);
        painelCentral.add(buttonBuscaRequisicao, c);

        c.gridx++;
        c.gridwidth = 4;
        c.insets = insetDireita;
        labelVlrCliente.setPreferredSize(dimensaoLabels);
        labelVlrCliente.setMinimumSize(dimensaoLabels);
        painelCentral.add(labelVlrCliente, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        painelCentral.add(labelProduto, c);

        c.gridx++;
        c.gridwidth = 4;
        labelVlrProduto.setPreferredSize(dimensaoLabels);
        labelVlrProduto.setMinimumSize(dimensaoLabels);
        painelCentral.add(labelVlrProduto, c);

        // Steps past the four columns taken by labelVlrProduto, so Área starts at column 5 with a
        // 20-pixel left gap from insetEspaco.
        c.gridx += 4;
        c.gridwidth = 1;
        c.insets = insetEspaco;
        painelCentral.add(labelArea, c);

        c.gridx++;
        c.insets = insetNormal;

        c.insets = insetDireita;
        labelVlrArea.setPreferredSize(dimensaoDatas);
        labelVlrArea.setMinimumSize(dimensaoDatas);
        painelCentral.add(labelVlrArea, c);


        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        painelCentral.add(labelModalidade, c);

        c.gridx++;
        c.gridwidth = 2;
        labelVlrCodigoModalidade.setPreferredSize(dimensaoCodigos);
        labelVlrCodigoModalidade.setMinimumSize(dimensaoCodigos);
        painelCentral.add(labelVlrCodigoModalidade, c);

        c.gridx += 2;
        labelVlrModalidade.setPreferredSize(dimensaoLabels);
        labelVlrModalidade.setMinimumSize(dimensaoLabels);
        painelCentral.add(labelVlrModalidade, c);

        c.gridx += 2;
        c.gridwidth = 1;
        c.insets = insetEspaco;
        painelCentral.add(labelDataRecebimento, c);

        c.gridx++;
        c.insets = insetDireita;

        labelVlrDataRecebimento.setPreferredSize(dimensaoDatas);
        labelVlrDataRecebimento.setMinimumSize(dimensaoDatas);
        painelCentral.add(labelVlrDataRecebimento, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        painelCentral.add(labelLocalColeta, c);

        c.gridx++;
        c.gridwidth = 4;
        labelVlrLocalColeta.setPreferredSize(dimensaoLabels);
        labelVlrLocalColeta.setMinimumSize(dimensaoLabels);
        painelCentral.add(labelVlrLocalColeta, c);

        c.gridx += 4;
        c.gridwidth = 1;
        c.insets = insetEspaco;
        painelCentral.add(labelSIF, c);

        c.gridx++;
        c.insets = insetDireita;
        labelVlrSIF.setPreferredSize(dimensaoDatas);
        labelVlrSIF.setMinimumSize(dimensaoDatas);
        painelCentral.add(labelVlrSIF, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        painelCentral.add(labelLacre, c);

        c.gridx++;
        c.gridwidth = 2;
        labelVlrLacre.setPreferredSize(dimensaoCodigos);
        labelVlrLacre.setMinimumSize(dimensaoCodigos);
        painelCentral.add(labelVlrLacre, c);

        c.gridx += 2;
        c.gridwidth = 1;
        c.insets = insetEspaco;
        painelCentral.add(labelLoteProduto, c);

        c.gridx++;
        c.insets = insetNormal;
        // The lote value is the only header cell with weightx 1. When the window grows it takes
        // the extra width of every row, because the other columns keep weight 0.
        c.weightx = 1;
        labelVlrLoteProduto.setPreferredSize(dimensaoLabels);
        labelVlrLoteProduto.setMinimumSize(dimensaoLabels);
        painelCentral.add(labelVlrLoteProduto, c);

        c.gridx++;
        c.insets = insetEspaco;
        c.weightx = 0;
        painelCentral.add(labelDataFabricacao, c);

        c.gridx++;
        c.insets = insetDireita;
        labelVlrDataFabricacao.setPreferredSize(dimensaoDatas);
        labelVlrDataFabricacao.setMinimumSize(dimensaoDatas);
        painelCentral.add(labelVlrDataFabricacao, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = insetNormal;
        painelCentral.add(labelMaterial, c);

        c.gridx++;
        c.gridwidth = 4;
        labelVlrMaterial.setPreferredSize(dimensaoCodigos);
        labelVlrMaterial.setMinimumSize(dimensaoCodigos);
        painelCentral.add(labelVlrMaterial, c);

        c.gridx += 4;
        c.gridwidth = 1;
        c.insets = insetEspaco;
        painelCentral.add(labelDataColeta, c);

        c.gridx++;
        c.insets = insetDireita;

        labelVlrDataColeta.setPreferredSize(dimensaoDatas);
        labelVlrDataColeta.setMinimumSize(dimensaoDatas);
        painelCentral.add(labelVlrDataColeta, c);

        // The tab pane gets weightx and weighty 1 and fill BOTH, so it takes all remaining height
        // below the fixed header rows.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 7;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        painelCentral.add(tabbedPaneIncerteza, c);

        // Only Novo and Fechar stay in the button panel. Saving, removing and printing are driven
        // by the buttons inside each Digitacao.
        montaPainelBotoes();

        // Leaving the filial field looks the code up. An empty field skips the lookup but still
        // runs controlaCampos.
        textFilial.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                buscaDadosFilial(textFilial.getText());
            }
        });

        textFilial.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaFilial();
                }
            }
        });

        // The requisição is loaded only when a filial is already chosen and
        // Funcoes.processarFuncaoNumeroTubo returns true for the two fields. The code is taken
        // from filialVO, not from the text in textFilial.
        textRequisicao.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (filialVO != null) {
                    if (Funcoes.processarFuncaoNumeroTubo(textFilial, textRequisicao)) {
                        buscaDadosRequisicao(filialVO.getCodigo().toString(), textRequisicao.getText());
                    }
                }
            }
        });

        textRequisicao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaRequisicao();
                }
            }
        });

        buttonBuscaFilial.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                pesquisaFilial();
            }
        });

        buttonBuscaRequisicao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                pesquisaRequisicao();
            }
        });

        // Puts the screen into its initial state right after the components are wired, so the
        // listeners above are in place before the default filial is loaded.
        novo();
    }

    /**
     * Pesquisa de filiais através de um dialog de pesquisa.
     *
     */
    private void pesquisaFilial() {
        // The result of the dialog replaces filialVO even when it is null, so cancelling the
        // search leaves no filial chosen and keeps the requisição field disabled at the next
        // controlaCampos.
        filialVO = (FilialVO) new FilialService().pesquisaVO(Laboratorio.getInstancia(), new FilialVO(), "Buscando filiais", true);
        if (filialVO != null) {
            textFilial.setText(filialVO.getCodigo().toString());
            labelVlrFilial.setText(filialVO.getDescricao());
            ScreenUtil.requisitarFoco(textRequisicao);
        }
    }

    /**
     * Método para pesquisa de requisições através de um dialog de Pesquisa.
     *
     */
    private void pesquisaRequisicao() {
        labelVlrCliente.setText("");
        // Needs filialVO to be non-null. controlaCampos guarantees this by disabling both the
        // field (and with it its F2 handler) and the button while no filial is chosen. Only the
        // code of the chosen row is copied; loading happens when the field loses focus.
        Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), filialVO.getCodigo().toString(), false, false, acessoNaoVisualizarNomeCliente);
        if (resultado != null) {
            textRequisicao.setText(resultado.get("req_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textRequisicao);
    }

    /**
     * Busca dados da filial informada.
     *
     * @param codigoFilial
     */
    private void buscaDadosFilial(String codigoFilial) {
        try {
            // With empty text filialVO keeps its current value. A code that is not found leaves
            // filialVO as returned by getVO (null), so the requisição field stays disabled.
            if (!Funcoes.textoVazio(codigoFilial)) {
                filialVO = (FilialVO) new FilialService().getVO(codigoFilial);

                if (filialVO != null) {
                    textFilial.setText(filialVO.getCodigo().toString());
                    labelVlrFilial.setText(filialVO.getDescricao());
                    ScreenUtil.requisitarFoco(textRequisicao);
                } else {
                    labelVlrFilial.setText("Não cadastrado");
                }
            }
            controlaCampos();
        } catch (Exception e) {
            // On a lookup error the filial is dropped, which disables the requisição controls
            // until a valid filial is entered.
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados da filial.\n" + e.getMessage(), e.getStackTrace());
            filialVO = null;
            controlaCampos();
        }
    }

    /**
     * Habilita e desabilita os componentes.
     *
     */
    private void controlaCampos() {
        // Status 2 is the value novo() sets. Outside it every header input is disabled, while Novo
        // and Fechar stay enabled.
        boolean enabled = getStatus() == 2;

        // A loaded requisição locks the whole header, so the tabs always match the filial and
        // requisição shown. Novo is the only way to pick another one.
        textFilial.setEnabled(enabled && dadosRequisicao == null);
        buttonBuscaFilial.setEnabled(enabled && dadosRequisicao == null);
        textRequisicao.setEnabled(enabled && filialVO != null && dadosRequisicao == null);
        buttonBuscaRequisicao.setEnabled(enabled && filialVO != null && dadosRequisicao == null);

        botaoNovo.setEnabled(true);
        botaoFechar.setEnabled(true);
    }

    /**
     * Cria o painel de botões.
     *
     */
    private void montaPainelBotoes() {
        // Removes whatever buttons the base form added before keeping only Novo and Fechar,
        // aligned to the right.
        painelBotoes.removeAll();
        painelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
        painelBotoes.add(botaoNovo);
        painelBotoes.add(botaoFechar);
    }

    /**
     * Método utilizado para iniciar uma nova digitação de incerteza
     *
     */
    @Override
    public void novo() {
        // The order matters: limpaCampos sets filialVO to null, and only then is the default
        // filial loaded, so controlaCampos sees the new filial when it decides which fields to
        // enable.
        setStatus(2);
        limpaCampos();
        buscaDadosFilial(Variaveis.filialPadrao);
        if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
            controlaCampos();

            ScreenUtil.requisitarFoco(textFilial);
        } else {
            // In this branch the filial row is hidden and the default filial is looked up again
            // before focus goes to the requisição field.
            buscaDadosFilial(Variaveis.filialPadrao);
            controlaCampos();
            ScreenUtil.requisitarFoco(textRequisicao);
        }
    }

    /**
     * Limpa os campos e objetos da tela.
     *
     */
    private void limpaCampos() {
        // Clears both the visible labels and the shared state (filialVO, dadosRequisicao,
        // listaExames, listaLayouts), so no save or print can reach the data of a previous
        // requisição.
        textFilial.clear();
        labelVlrFilial.setText("");
        textRequisicao.clear();
        labelVlrCliente.setText("");
        labelVlrProduto.setText("");
        labelVlrArea.setText("");
        labelVlrCodigoModalidade.setText("");
        labelVlrModalidade.setText("");
        labelVlrDataRecebimento.setText("");
        labelVlrLocalColeta.setText("");
        labelVlrSIF.setText("");
        labelVlrLacre.setText("");
        labelVlrLoteProduto.setText("");
        labelVlrDataFabricacao.setText("");
        labelVlrMaterial.setText("");
        labelVlrDataColeta.setText("");
        // Removing the tabs drops every Digitacao. Unsaved typing in them is lost without a
        // prompt.
        tabbedPaneIncerteza.removeAll();
        filialVO = null;
        dadosRequisicao = null;
        listaExames = null;
        listaLayouts = null;
    }

    /**
     * @see FrmCadPadrao
     *
     */
    @Override
    @Deprecated
    public void salvar() {
    }

    /**
     * @see FrmCadPadrao
     *
     */
    @Override
    @Deprecated
    public void cancelar() {
    }

    /**
     * @see FrmCadPadrao
     *
     */
    @Override
    @Deprecated
    public void excluir() {
    }

    /**
     * @see FrmCadPadrao
     *
     */
    @Override
    @Deprecated
    public void editar() {
    }

    /**
     * @see FrmCadPadrao
     *
     */
    @Override
    public void fechar() {
        // Only hides the frame. Fields, tabs and loaded data stay in memory until novo() clears
        // them.
        setVisible(false);
    }

    /**
     * Valida os campos da tela.
     *
     * @return
     */
    @Override
    @Deprecated
    public boolean validaCampos() {
        // Saving on this screen goes through acaoSalvar from each Digitacao, not through the base
        // form's validation.
        return false;
    }

    /**
     * Retorna o código para pesquisa global.
     *
     * @return
     */
    @Override
    @Deprecated
    public String getRetornoParaPesquisa() {
        return null;
    }

    /**
     * @return nome do campo referente ao código.
     */
    @Override
    @Deprecated
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    /**
     * Monta um painel para o componente de incerteza.
     *
     * @param c
     * @return
     */
    private JPanel montaComponenteAba(Component c) {
        // Every outer tab component is built here as a BorderLayout JPanel. revalidarAba,
        // getCamposJaDigitados, setFocoPrimeiroCampo and the background loader cast it back to
        // JPanel and read child 0.
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    /**
     * Formata o título da aba.
     *
     * @param dadosExameRequisicao
     * @return
     */
    private String getTituloAba(DadosExameRequisicao dadosExameRequisicao) {
        StringBuilder buf = new StringBuilder();
        if (dadosExameRequisicao != null) {
            String descricaoMaterial = dadosExameRequisicao.getDescricaoMaterial();
            // Material descriptions longer than 14 characters are cut. For example "Água Mineral
            // Natural" (20 characters) becomes "Água Mineral N" on the second title line.
            descricaoMaterial = descricaoMaterial.length() > 14 ? descricaoMaterial.substring(0, 14) : descricaoMaterial;
            buf.append("<html><font size=2>");
            // The first title line shows the exam code with the material abbreviation in red in
            // brackets. A null argument yields an empty title.
            buf.append(dadosExameRequisicao.getCodigoExame()).append(" (<font color=#FF0000>").append(dadosExameRequisicao.getAbreviaturaMaterial()).append("</font>)");
            buf.append("<br>");
            buf.append(descricaoMaterial);
            buf.append("</font></html>");
        }
        return buf.toString();
    }

    /**
     * Monta o componente para digitação.
     *
     * @param dadosExameRequisicao
     * @param dadosLayout
     * @return
     * @throws java.sql.SQLException
     */
    private Component getComponenteAba(DadosExameRequisicao dadosExameRequisicao, HashMap<Integer, DadosLayoutIncerteza> dadosLayout) throws SQLException {
        // Order -1 with no existing tab means build every layout of the exam into a new inner tab
        // pane.
        return getComponenteAba(dadosExameRequisicao, dadosLayout, -1, null);
    }

    /**
     * Monta o componente para digitação.
     *
     * @param dadosExameRequisicao
     * @param dadosLayout
     * @param ordemAtualizar
     * @param tab
     * @return
     * @throws java.sql.SQLException
     */
    private Component getComponenteAba(DadosExameRequisicao dadosExameRequisicao, HashMap<Integer, DadosLayoutIncerteza> dadosLayout, int ordemAtualizar, JTabbedPane tab) throws SQLException {
        dadosExameRequisicao.haXMLIncerteza();

        // The situation is checked before any layout is built. An exam without layouts gets the
        // "sem layout" label even when its situation would show another message.
        String situacao = dadosExameRequisicao.getSituacaoExameRequisicao();

        if (dadosLayout == null || dadosLayout.size() == 0) {
            return new JLabel("Exame sem layout de incerteza.", JLabel.CENTER);
        }
        if (situacao.equalsIgnoreCase("F")) {
            return new JLabel("A situação do material é FALTA MATERIAL.", JLabel.CENTER);
        }
        if (situacao.equalsIgnoreCase("T")) {
            return new JLabel("A situação do material é A COLETAR.", JLabel.CENTER);
        }
        // Recoleta shows the reason on a second, smaller line. It is left out when the reason is
        // empty or the user holds the flag that hides it.
        if (situacao.equalsIgnoreCase("R")) {
            StringBuilder buf = new StringBuilder();
            buf.append("<html>O material deve ser RECOLETADO.");
            if (!Funcoes.textoVazio(dadosExameRequisicao.getMotivoRecoleta()) && !acessoNaoVerMotivoRecoleta) {
                buf.append("<br>").append("<font size=2>Motivo: ").append(dadosExameRequisicao.getMotivoRecoleta()).append(".</font>");
            }
            buf.append("</html>");
            return new JLabel(buf.toString(), JLabel.CENTER);
        }
        if (situacao.equalsIgnoreCase("O")) {
            return new JLabel("O resultado do exame está EM REPETIÇÃO.", JLabel.CENTER);
        }
        // Apenas faturamento shows the typing date formatted as dd/MM/yyyy HH:mm when one exists.
        if (situacao.equalsIgnoreCase("A")) {
            if (dadosExameRequisicao.getDataDigitacao() != null) {
                return new JLabel("Exame marcado como APENAS FATURAMENTO: " + Funcoes.formataData("dd/MM/yyyy HH:mm", dadosExameRequisicao.getDataDigitacao()) + ".", JLabel.CENTER);
            }
            return new JLabel("Exame marcado como APENAS FATURAMENTO.", JLabel.CENTER);
        }

        if (situacao.equalsIgnoreCase("L") || situacao.equalsIgnoreCase("C") || situacao.equalsIgnoreCase("I")
                || situacao.equalsIgnoreCase("E")) {

            HashMap<Integer, DadosXMLIncerteza> xmls = dadosExameRequisicao.getMapaXmlIncerteza();
            JTabbedPane tabLayouts = new JTabbedPane(JTabbedPane.TOP);

            // Each saved order becomes a tab at index order - 1 inside a JScrollPane. insertTab
            // rejects an index larger than the current tab count, so the orders must fill the
            // positions from 1 upward as they are met.
            for (Integer ordem : xmls.keySet()) {
                DadosXMLIncerteza dadosXML = xmls.get(ordem);
                Digitacao digitacao = new Digitacao();
                digitacao.carregarCampos(dadosXML.getXML());
                digitacao.exibirBotaoRemover(Acesso.getAcesso(DigitacaoIncerteza.ACESSO_REMOVER_INCERTEZA));
                digitacao.exibirBotaoSalvar(false);
                digitacao.exibirBotaoSalvarParcial(false);
                digitacao.exibirBotaoImprimir(acessoImprimir);
                digitacao.exibirCheckBoxImprimir(false);
                digitacao.addDigitacaoListener(this);
                digitacao.setCodigoExame(dadosExameRequisicao.getCodigoExame());
                digitacao.setCodigoMaterialColeta(dadosExameRequisicao.getCodigoMaterial());
                digitacao.setOrdem(ordem);
                digitacao.setEditando(false);

                JScrollPane aux = new JScrollPane(digitacao);
                aux.setBorder(null);
                tabLayouts.insertTab(dadosXML.getDescricao(), null, aux, null, ordem - 1);
            }

            return tabLayouts;

        }


        // For other situations one inner tab is built per layout template. Its content depends on
        // whether an XML is already saved for that order.
        JTabbedPane tabLayouts = new JTabbedPane(JTabbedPane.TOP);
        HashMap<Integer, DadosXMLIncerteza> xmls = dadosExameRequisicao.getMapaXmlIncerteza();

        for (Integer chave : dadosLayout.keySet()) {
            // When rebuilding a single order, every other layout key is skipped, so only that
            // inner tab is recreated.
            if (ordemAtualizar > -1 && ordemAtualizar != chave) {
                continue;
            }
            DadosLayoutIncerteza layout = dadosLayout.get(chave);
            DadosXMLIncerteza dadosXML = xmls.get(layout.getOrdem());
            Digitacao digitacao = new Digitacao();
            // With no saved XML, or a saved XML that is empty (removerIncerteza stores null), the
            // layout opens for typing. setVerificarCompleto is turned on and the partial-save
            // button is hidden.
            if (dadosXML == null || Funcoes.textoVazio(dadosXML.getXML())) {

                digitacao.setVerificarCompleto(true);
                digitacao.exibirBotaoSalvarParcial(false);
                digitacao.exibirBotaoImprimir(acessoImprimir);
                digitacao.exibirCheckBoxImprimir(false);
                digitacao.addDigitacaoListener(this);
                digitacao.setCodigoExame(dadosExameRequisicao.getCodigoExame());
                digitacao.setCodigoMaterialColeta(dadosExameRequisicao.getCodigoMaterial());
                digitacao.setOrdem(layout.getOrdem());
                digitacao.setEditando(true);

                DadosXMLIncerteza modeloAtual = dadosExameRequisicao.getXMLIncertezaOrdem(layout.getOrdem());
                // The template is the XML held on the exam for this order when it is not empty,
                // and the layout's own XML otherwise.
                String formato = modeloAtual != null && !Funcoes.textoVazio(modeloAtual.getXML()) ? modeloAtual.getXML() : layout.getXML();

                // The template's own field values serve as the initial values map.
                // getCamposIncerteza keys them by lowercase field name.
                Map<String, Object> mapaIncerteza = getCamposIncerteza(formato);


                // The final argument is 0 when the general parameter for ordering previous exams
                // is "C" and 1 for any other value.
                digitacao.carregarCampos(formato, mapaIncerteza, null, null, null, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1);

                // Symbols the template cannot resolve are looked up in entries already present in
                // other outer tabs. getCamposJaDigitados keys them as EXAME_CAMPO in upper case.
                digitacao.adicionaListenerTabelaSimbolos(new TabelaSimbolosListener() {

                    @Override
                    public Object simboloNaoLocalizado(String simbolo) {

                        // Chama método de obtenção dos simbolos já digitados anteriormente
                        Map<String, Object> valores = getCamposJaDigitados(dadosExameRequisicao, simbolo);

                        // The lookup upper-cases the symbol to match those keys. A missing key or
                        // a null map gives null, which leaves the symbol unresolved.
                        return (valores != null && valores.containsKey(simbolo.toUpperCase()) ? valores.get(simbolo.toUpperCase()) : null);
                    }
                });
            } else {
                // A saved XML makes the tab read-only with the remove button controlled by access.
                // This is the state a layout reaches right after salvarIncerteza adds its XML and
                // rebuilds the tab.
                digitacao.carregarCampos(dadosXML.getXML());
                digitacao.exibirBotaoRemover(Acesso.getAcesso(DigitacaoIncerteza.ACESSO_REMOVER_INCERTEZA));
                digitacao.exibirBotaoSalvar(false);
                digitacao.exibirBotaoImprimir(acessoImprimir);
                digitacao.exibirCheckBoxImprimir(false);
                digitacao.exibirBotaoSalvarParcial(false);
                digitacao.addDigitacaoListener(this);
                digitacao.setCodigoExame(dadosExameRequisicao.getCodigoExame());
                digitacao.setCodigoMaterialColeta(dadosExameRequisicao.getCodigoMaterial());
                digitacao.setOrdem(layout.getOrdem());
                digitacao.setEditando(false);
            }
            // When rebuilding in place, the Digitacao replaces the component at order - 1 of the
            // existing inner pane without a scroll pane. Otherwise it is inserted into the new
            // pane.
            if (ordemAtualizar > -1 && tab != null) {
                tab.setComponentAt(layout.getOrdem() - 1, digitacao);
            } else {
                tabLayouts.insertTab(layout.getDescricao(), null, digitacao, null, layout.getOrdem() - 1);
            }
        }

        // Rebuilding returns the same pane that was passed in. A full build returns the new pane.
        if (ordemAtualizar > -1 && tab != null) {
            return tab;
        }

        return tabLayouts;
    }

    /**
     *
     * Converte o conteúdo de um xml em um map de campos e valores.
     *
     * @param xmlIncerteza
     * @return
     */
    public static Map<String, Object> getCamposIncerteza(String xmlIncerteza) {
        // Reads the fields from a layout XML through Resultado. Only ComponenteValor components
        // are kept; TextoEstatico gives its displayed text, and a null value becomes an empty
        // string.
        Map<String, Object> campos = new HashMap<String, Object>();

        Resultado res = new Resultado(xmlIncerteza);

        for (Component comp : res.getComponentes()) {
            if (comp instanceof ComponenteValor) {
                ComponenteValor compVlr = (ComponenteValor) comp;

                // Names are lowercased, so two fields whose names differ only in case end up as
                // one entry, and the later one wins.
                campos.put(compVlr.getNome().toLowerCase(), (compVlr instanceof TextoEstatico)
                        ? ((TextoEstatico) compVlr).getText()
                        : ((compVlr.getValor() != null)
                        ? compVlr.getValor()
                        : ""));
            }
        }

        return campos;
    }

    /**
     *
     * Busca os valores de campos já digitados em outras abas de exames.
     *
     * @param exameRequisicao
     * @param simbolo
     * @return
     */
    private Map<String, Object> getCamposJaDigitados(DadosExameRequisicao exameRequisicao, String simbolo) {
        // Com apenas uma aba não há outros campos a buscar
        if (tabbedPaneIncerteza.getTabCount() == 1) {
            // With a single outer tab there is no other exam to read from, so null is returned and
            // the symbol stays unresolved.
            return null;
        }

        // Verifica se foi informado um EXAME_CAMPO no nome do símbolo
        String exameAPesquisar = (simbolo.indexOf("_") > 0 ? simbolo.substring(0, simbolo.indexOf("_")) : "");

        Map<String, Object> campos = new HashMap<String, Object>();

        // Percorre as abas e junta todos os resultados
        for (int i = 0; i < tabbedPaneIncerteza.getTabCount(); i++) {
            String situacao = tabbedPaneIncerteza.getDadosExame(i).getSituacaoExameRequisicao();
            String exame = tabbedPaneIncerteza.getDadosExame(i).getCodigoExame();

            // Se estiver pesquisando por um exame específico e o exame pesquisado não for o codigo do exame atual então pula
            // para o próximo
            if (!Funcoes.textoVazio(exameAPesquisar)) {
                // The match is by prefix, so "glic" also selects a tab whose exam code is "glic2".
                if (!exame.toLowerCase().startsWith(exameAPesquisar.toLowerCase())) {
                    continue;
                }
            }

            String tituloAba = tabbedPaneIncerteza.getTitleAt(i);
            if (!(situacao.equals("L") || situacao.equals("C") || situacao.equals("I") || situacao.equals("E"))) {
                continue;
            }

            // For a saved tab the path is JPanel, inner JTabbedPane, first inner tab, JScrollPane,
            // Digitacao. Only the first incerteza layout of each exam is therefore read.
            Component tmp = localizaComponenteDigitacao((JPanel) tabbedPaneIncerteza.getComponentAt(i));

            if (tmp != null) {
                Digitacao dig = (Digitacao) tmp;

                Map<String, Object> map = Resultado.getCamposResultado(dig.getResultado());

                for (String key : map.keySet()) {
                    // Keys get the exam code as a prefix and are upper-cased, for example exam
                    // "Glic" and field "valor" give "GLIC_VALOR". A symbol without an exam prefix
                    // cannot match any key.
                    campos.put((exame + "_" + key).toUpperCase(), map.get(key));
                }
            }
        }
        // An empty result becomes null, which the symbol listener treats the same as no match.
        return (campos.size() == 0 ? null : campos);
    }

    /**
     * Método recursivo
     *
     * Localiza os componentes de digitação recursiva
     *
     * @param c
     * @return
     */
    private Digitacao localizaComponenteDigitacao(Component c) {
        // A tab whose placeholder text starts with "carregando" is still being filled by the
        // background loader. The search pauses 3 seconds, but the label itself holds no Digitacao,
        // so this call still returns null.
        if (c instanceof JLabel) {
            JLabel l = (JLabel) c;
            if (((JLabel) c).getText().toLowerCase().startsWith("carregando")) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
        }

        if (c instanceof Digitacao) {
            return (Digitacao) c;
        } else if (c instanceof JPanel) {
            JPanel tmp = (JPanel) c;
            // Only the first child of a panel or viewport is examined, because both branches
            // return on the first iteration. An empty container falls through to null.
            for (Component comp : ((JPanel) c).getComponents()) {
                if (comp instanceof Digitacao) {
                    return (Digitacao) comp;
                } else {
                    return localizaComponenteDigitacao(comp);
                }
            }
        } else if (c instanceof JScrollPane) {
            JScrollPane tmp = (JScrollPane) c;
            for (Component comp : ((JScrollPane) c).getViewport().getComponents()) {
                if (comp instanceof Digitacao) {
                    return (Digitacao) comp;
                } else {
                    return localizaComponenteDigitacao(comp);
                }
            }
        } else if (c instanceof JTabbedPane && ((JTabbedPane) c).getTabCount() > 0) {
            // For an inner tab pane only its first tab is followed, whichever tab is selected.
            return localizaComponenteDigitacao(((JTabbedPane) c).getComponentAt(0));
        }

        return null;
    }

    /**
     * Retorna os dados referentes ao layout de incerteza.
     *
     * @param dadosExameRequisicao
     * @return
     */
    private HashMap<Integer, DadosLayoutIncerteza> buscaDadosLayoutIncerteza(DadosExameRequisicao dadosExameRequisicao) {
        /*
         * Registro virá com todos os campos existente no layout e a string select abaixo.
         * Quando terminado o laço, será verificado qual campo é que deve ser seguido. se a linha for diferente de zero, o resultset
         * da variavel rs igualará com a linha achada, pegará a linha do registro e setará o valor de registro para a variavel reg.
         *
         * O código a baixo pega em SQL e já distribui em uma variavel, podendo acessando diretamente como acessa usando o rs
         */
        Registro reg = null;

        // The method returns null when no statement is available, when no layout row is chosen, or
        // after an error has been shown. Callers store that null in listaLayouts, and
        // getComponenteAba shows it as an exam without layout.
        Statement st = Conexao.getStatement();

        if (st != null) {
            try {
                String codigoLayoutAux = ExameUtil.getCodigoLayout(dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigoconvenio"), dadosRequisicao.getString("codigodestino"));
                // The layout code for the filial, convênio and destino is parsed only when it
                // looks like a signed integer. Anything else becomes -1, which no layout row can
                // match, so only rows flagged padrão can be chosen.
                int codigoLayout = codigoLayoutAux.matches("\\-?\\d+") ? Integer.parseInt(codigoLayoutAux) : -1;

                StringBuilder buf = new StringBuilder();

                // The left join gives one row per layout configured for the exam and material. The
                // age band columns identify the band, and the second query reuses them.
                buf.append(" select elm.lay_codigo as codigoLayout ");
                buf.append("       ,elm.ela_idadeini as idadeInicial ");
                buf.append("       ,elm.ela_idadefim as idadeFinal ");
                buf.append("       ,elm.ela_idadeinitipo as tipoIdadeInicial ");
                buf.append("       ,elm.ela_idadefimtipo as tipoIdadeFinal ");
                buf.append("       ,elm.ela_padrao as padrao ");
                buf.append("       ,emc.met_codigo as codigoMetodologia ");
                buf.append("   from examematcoleta emc ");
                buf.append("   left join examelayout elm on emc.fil_codigo = elm.fil_codigo and emc.exa_codigo = elm.exa_codigo and emc.mco_codigo = elm.mco_codigo ");
                buf.append("  where emc.fil_codigo = ").append(dadosRequisicao.getString("codigofilial"));
                buf.append("    and emc.exa_codigo = '").append(dadosExameRequisicao.getCodigoExame()).append("' ");
                buf.append("    and emc.mco_codigo = ").append(dadosExameRequisicao.getCodigoMaterial());

                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                int linha = 0;

                // One row is chosen. The first padrão row counts only while nothing is chosen, a
                // row of the matching layout with age band 0-0 replaces any earlier choice, and a
                // row of the matching layout whose band contains the patient's age wins and stops
                // the scan.
                while (rs.next()) {
                    boolean padrao = rs.getBoolean("padrao");
                    int idadeInicial = rs.getInt("idadeInicial");
                    int idadeFinal = rs.getInt("idadeFinal");
                    String tipoIdadeInicial = rs.getString("tipoIdadeInicial");
                    String tipoIdadeFinal = rs.getString("tipoIdadeFinal");

                    boolean intervaloValido = (codigoLayout == rs.getInt("codigoLayout") && intervaloValido(idadeInicial, idadeFinal, tipoIdadeInicial, tipoIdadeFinal, dadosRequisicao.getString("anomespaciente"), dadosRequisicao.getInt("idadepaciente")));
                    boolean idadeZero = (codigoLayout == rs.getInt("codigoLayout") && (idadeInicial == 0 && idadeFinal == 0));

                    // Example with layout 5: row 1 is padrão with layout 3, so linha becomes 1;
                    // row 2 is layout 5 with band 0-0, so linha becomes 2; row 3 is layout 5 with
                    // band 18-99 A for a patient aged 30 A, so linha becomes 3 and the scan stops.
                    // Without row 3 the choice would stay at row 2.
                    if ((padrao && linha == 0) || idadeZero || intervaloValido) {
                        linha = rs.getRow();
                        if (intervaloValido) {
                            break;
                        }
                    }
                }

                // The cursor moves back to the chosen row. rs.first() needs the statement from
                // Conexao to give a scrollable result set. If fewer rows exist, the cursor stops
                // where next() returns false.
                if (linha > 0) {
                    rs.first();
                    while (rs.getRow() < linha) {
                        if (!rs.next()) {
                            break;
                        }
                    }
                    reg = new Registro(rs);

                    buf.setLength(0);
                    // The second query fetches the layouts for the chosen layout code and age
                    // band, together with their methodology and the layout's header text
                    // (lay_incerteza), which printing requires.
                    buf.append(" select eli.eli_xml as xmlIncerteza ");
                    buf.append("       ,eli.eli_descricao as descricaoIncerteza ");
                    buf.append("       ,eli.eli_ordem as ordemIncerteza ");
                    buf.append("       ,met.met_codigo as codigoMetodologia ");
                    buf.append("       ,met.met_descricao as descricaoMetodologia ");
                    buf.append("       ,lay.lay_incerteza as cabecalhoLayout ");
                    buf.append("   from examelayoutmetodoincerteza eli ");
                    buf.append("   left join metodologia met on eli.fil_codigo = met.fil_codigo and eli.met_codigo = met.met_codigo ");
                    buf.append("   left join layout lay on eli.fil_codigo = lay.fil_codigo and eli.lay_codigo = lay.lay_codigo ");
                    buf.append("  where eli.fil_codigo = ").append(dadosRequisicao.getString("codigofilial"));
                    buf.append("    and eli.exa_codigo = '").append(dadosExameRequisicao.getCodigoExame()).append("' ");
                    buf.append("    and eli.mco_codigo = ").append(dadosExameRequisicao.getCodigoMaterial());
                    // The layout code and age values are read from the chosen row of the first
                    // query before rs is reassigned below.
                    buf.append("    and eli.lay_codigo = ").append(rs.getString("codigoLayout"));
                    buf.append("    and eli.ela_idadeini = ").append(rs.getString("idadeInicial"));
                    buf.append("    and eli.ela_idadefim = ").append(rs.getString("idadeFinal"));
                    buf.append("    and eli.ela_idadeinitipo = '").append(rs.getString("tipoIdadeInicial")).append("' ");
                    buf.append("    and eli.ela_idadefimtipo = '").append(rs.getString("tipoIdadeFinal")).append("' ");

                    rs = Conexao.executeQuery(st, buf.toString());

                    HashMap<Integer, DadosLayoutIncerteza> layoutIncertezas = new HashMap<Integer, DadosLayoutIncerteza>();

                    // Only layouts whose methodology equals the exam's methodology are kept, keyed
                    // by order. When none match, an empty map is returned, and getComponenteAba
                    // treats it like a null map.
                    while (rs.next()) {
                        if (rs.getInt("codigoMetodologia") == dadosExameRequisicao.getCodigoMetodologia()) {
                            layoutIncertezas.put(rs.getInt("ordemIncerteza"), new DadosLayoutIncerteza(rs.getInt("ordemIncerteza"), rs.getString("descricaoIncerteza"), rs.getString("xmlIncerteza"), rs.getString("cabecalhoLayout"), rs.getInt("codigoMetodologia")));
                        }
                    }

                    return layoutIncertezas;
                }
            } catch (Exception e) {
                // Any error is shown and the method falls through to return null, so loading the
                // remaining exams goes on.
                ErrorLogger.mostraMensagem(this, "" + e.getMessage(), e.getStackTrace());
            }
        }
        return null;
    }

    /**
     * Verifica se a idade do paciente está dentro do intervalo do layout.
     *
     * @param idadeInicial
     * @param idadeFinal
     * @param tipoIni
     * @param tipoFin
     * @param anoMesIdade
     * @param idadePaciente
     * @return
     */
    private boolean intervaloValido(int idadeInicial, int idadeFinal, String tipoIni, String tipoFin, String anoMesIdade, int idadePaciente) {
        // All three ages are turned into days: years times 365, months times 31, any other unit as
        // given. Example: a patient aged 2 A is 730 days, a band from 0 M to 24 M covers 0 to 744,
        // so the check passes; a patient aged 25 M (775) fails.
        if (anoMesIdade != null) {
            int idPac;
            int idIni;
            int idFin;

            if (anoMesIdade.equalsIgnoreCase("A")) {
                idPac = idadePaciente * 365;
            } else if (anoMesIdade.equalsIgnoreCase("M")) {
                idPac = idadePaciente * 31;
            } else {
                idPac = idadePaciente;
            }

            if (tipoIni.equalsIgnoreCase("A")) {
                idIni = idadeInicial * 365;
            } else if (tipoIni.equalsIgnoreCase("M")) {
                idIni = idadeInicial * 31;
            } else {
                idIni = idadeInicial;
            }

            if (tipoFin.equalsIgnoreCase("A")) {
                idFin = idadeFinal * 365;
            } else if (tipoFin.equalsIgnoreCase("M")) {
                idFin = idadeFinal * 31;
            } else {
                idFin = idadeFinal;
            }

            // Both ends are inclusive. A null patient age unit skips the comparison and gives
            // false.
            return idIni <= idPac && idPac <= idFin;
        }

        return false;
    }

    /**
     * Ação do botão salvar parcial
     *
     * @param e
     */
    @Override
    @Deprecated
    public void acaoSalvarParcial(DigitacaoEvento e) {
    }

    /**
     *
     * Seta o foco no primeiro campo editável do layout selecionado.
     *
     * @param comp
     */
    private void setFocoPrimeiroCampo(JComponent comp) {
        // Acts only when given an outer tab JPanel whose first child is an inner tab pane whose
        // selected component is a Digitacao directly. Selected tabs wrapped in a JScrollPane, or
        // any other component, are left without focus.
        if (comp != null && comp instanceof JPanel) {
            comp = (JComponent) ((JPanel) comp).getComponent(0);
            if (comp != null && comp instanceof JTabbedPane) {
                comp = (JComponent) ((JTabbedPane) comp).getSelectedComponent();
                if (comp != null && comp instanceof Digitacao) {
                    ((Digitacao) comp).setFocoPrimeiroCampo();
                }
            }
        }
    }

    /**
     * Revalida a aba atualizando os dados referente ao layout.
     *
     * @param indice
     * @param ordem
     * @throws java.sql.SQLException
     */
    private void revalidarAba(int indice, int ordem) throws SQLException {
        // The index is checked against the number of loaded exams, so an index beyond the tabs
        // built for this requisição does nothing.
        if (listaExames.size() > indice) {
            DadosExameRequisicao dadosExame = tabbedPaneIncerteza.getDadosExame(indice);
            HashMap<Integer, DadosLayoutIncerteza> dadosLayout = listaLayouts.get(dadosExame.getCodigoExame() + dadosExame.getCodigoMaterial());
            JTabbedPane tabAtual = null;
            JComponent compAux = null;

            // Finds the existing inner tab pane of the outer tab. When the outer tab holds a label
            // instead, tabAtual stays null and the rebuilt component is not placed in the screen.
            compAux = (JComponent) tabbedPaneIncerteza.getComponentAt(indice);
            if (compAux != null && compAux instanceof JPanel) {
                JPanel comp = (JPanel) compAux;
                JComponent compPanelAux = (JComponent) comp.getComponent(0);
                if (compPanelAux != null && compPanelAux instanceof JTabbedPane) {
                    tabAtual = (JTabbedPane) compPanelAux;
                }
            }

            // Rebuilds only the given order. Because the exam's XML map has just been updated by
            // the caller, a saved order comes back read-only and a removed one comes back
            // editable.
            getComponenteAba(dadosExame, dadosLayout, ordem, tabAtual);

            tabbedPaneIncerteza.setSelectedIndex(indice);
            tabbedPaneIncerteza.revalidate();
            tabbedPaneIncerteza.repaint();
        }
    }

    /**
     * Retorna o componente (Digitacao) da aba selecionada.
     *
     * @return
     */
    private Component getComponenteAba() {
        // Returns the first child of the selected outer panel, unwrapped from a JScrollPane when
        // there is one. Any failure, for example no selected tab, gives null.
        try {
            JPanel panel = (JPanel) tabbedPaneIncerteza.getSelectedComponent();
            Component aux = panel.getComponent(0);
            if (aux instanceof JScrollPane) {
                aux = ((JScrollPane) aux).getViewport().getComponent(0);
            }

            return aux;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Método para evento "onAction" do botão salvar.
     *
     * @param e
     */
    @Override
    public void acaoSalvar(DigitacaoEvento e) {
        // The event source is taken to be a Digitacao. Every Digitacao built here registers this
        // screen as its listener.
        salvarIncerteza((Digitacao) e.getSource());
    }

    /**
     * Método para salvar o xml da incerteza.
     *
     * @param componente
     */
    private void salvarIncerteza(Digitacao componente) {
        // The exam and its layouts are found under the same exam+material key used when the maps
        // were filled. Nothing is saved when either lookup or the statement fails.
        DadosExameRequisicao exameRequisicao = listaExames.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());
        HashMap<Integer, DadosLayoutIncerteza> listaLayoutIncerteza = listaLayouts.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());
        Statement st = Conexao.getStatement();

        if (st != null && exameRequisicao != null && listaLayoutIncerteza != null) {
            try {
                // The typed result is passed through StringUtil.textoDB before it is stored, and
                // the same value is kept in memory. Printing and symbol lookup then use this
                // stored form.
                String incerteza = StringUtil.textoDB(componente.getResultado());
                DadosLayoutIncerteza layoutIncerteza = listaLayoutIncerteza.get(componente.getOrdem());

                // The row is written first and the in-memory XML is updated only afterwards. If
                // the insert throws, the tab keeps its editable state.
                gravarExameRequisicaoIncerteza(exameRequisicao, incerteza, layoutIncerteza);

                exameRequisicao.addIncerteza(componente.getOrdem(), layoutIncerteza.getDescricao(), incerteza);

                // Arquiva os inserts para comit'á-los posteriormente
                Conexao.arquivaSQL();

                // Rebuilding after the save turns the layout just saved into its read-only form. A
                // rebuild error is shown but does not undo the saved row.
                try {
                    revalidarAba(tabbedPaneIncerteza.getSelectedIndex(), componente.getOrdem());
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível revalidar aba.\n" + e.getMessage(), e.getStackTrace());
                }

                // Verifica se a aba atual contém abas de incertezas
                JComponent aux = (JComponent) tabbedPaneIncerteza.getComponentAt(tabbedPaneIncerteza.getSelectedIndex());
                // Saving then moves the user forward. Orders are 1-based, so order 2 of 3 inner
                // tabs selects inner index 2, the third layout. After the last layout the next
                // outer tab is selected, and after the last outer tab focus goes to Fechar.
                aux = (JComponent) ((JPanel) aux).getComponent(0);

                if (aux != null && aux instanceof JTabbedPane) {
                    JTabbedPane tabbedPane = (JTabbedPane) aux;

                    // Verifica se não é a última aba de incertezas do digitacao
                    if (componente.getOrdem() - 1 < tabbedPane.getTabCount() - 1) {
                        // Vai para a próxima aba de incertezas
                        tabbedPane.setSelectedIndex(componente.getOrdem());

                        // Here the argument is an inner tab component, not an outer JPanel, so
                        // setFocoPrimeiroCampo does not set a focus in this case.
                        setFocoPrimeiroCampo((JComponent) tabbedPane.getComponentAt(componente.getOrdem()));
                    } else {
                        // Verifica se não é a última aba de exames/material
                        if (tabbedPaneIncerteza.getSelectedIndex() < tabbedPaneIncerteza.getTabCount() - 1) {
                            // Vai para o próxima aba de exames/material
                            tabbedPaneIncerteza.setSelectedIndex(tabbedPaneIncerteza.getSelectedIndex() + 1);

                            setFocoPrimeiroCampo((JComponent) tabbedPaneIncerteza.getComponentAt(tabbedPaneIncerteza.getSelectedIndex()));
                        } else {
                            ScreenUtil.requisitarFoco(botaoFechar);
                        }
                    }
                } else {
                    // Verifica se não é a última aba de exames/material
                    if (tabbedPaneIncerteza.getSelectedIndex() < tabbedPaneIncerteza.getTabCount() - 1) {
                        // Vai para o próxima aba de exames/material
                        tabbedPaneIncerteza.setSelectedIndex(tabbedPaneIncerteza.getSelectedIndex() + 1);

                        setFocoPrimeiroCampo((JComponent) tabbedPaneIncerteza.getComponentAt(tabbedPaneIncerteza.getSelectedIndex()));
                    } else {
                        ScreenUtil.requisitarFoco(botaoFechar);
                    }
                }
            } catch (Exception ex) {
                // Any failure calls Conexao.anulaSQL for the archived SQL; an error from anulaSQL
                // is ignored. The statement is closed in every path by the finally block.
                try {// Anula os inserts gerados no arquivo
                    Conexao.anulaSQL();
                } catch (Exception e) {
                }

                ErrorLogger.mostraMensagem(this, "Não foi possível salvar a incerteza.\n" + ex.getMessage(), ex.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Remove a incerteza
     *
     * @param componente
     */
    private void removerIncerteza(Digitacao componente) {
        // The checks below need dadosRequisicao and the exam's layout map to be present. The
        // layout for the Digitacao's order gives the contador and description to store.
        DadosExameRequisicao exameRequisicao = listaExames.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());
        HashMap<Integer, DadosLayoutIncerteza> listaLayoutIncerteza = listaLayouts.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());

        if (exameRequisicao != null) {
            // Removal stops when the current situation in the database is not empty. The check
            // runs before any write, so a refused removal changes nothing.
            if (!podeRemoverIncertezaExame(dadosRequisicao.getInt("codigofilial"), dadosRequisicao.getString("codigorequisicao"), exameRequisicao.getCodigoExame(), exameRequisicao.getCodigoMaterial())) {
                return;
            }
        }

        DadosLayoutIncerteza layoutIncerteza = listaLayoutIncerteza.get(componente.getOrdem());

        Statement st = Conexao.getStatement();

        if (st != null && exameRequisicao != null) {
            try {
                // Removing is done by inserting a record with a null XML for the same order. The
                // in-memory entry becomes null too, so the rebuilt inner tab opens for typing
                // again.
                gravarExameRequisicaoIncerteza(exameRequisicao, null, layoutIncerteza);

                exameRequisicao.addIncerteza(layoutIncerteza.getOrdem(), layoutIncerteza.getDescricao(), null);

                // Arquiva os inserts para comit'á-los posteriormente
                Conexao.arquivaSQL();
                try {
                    revalidarAba(tabbedPaneIncerteza.getSelectedIndex(), componente.getOrdem());
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível revalidar aba.\n" + e.getMessage(), e.getStackTrace());
                }
            } catch (Exception ex) {
                try {// Anula os inserts gerados no arquivo
                    Conexao.anulaSQL();
                } catch (Exception e) {
                }

                ErrorLogger.mostraMensagem(this, "Não foi possível remover a incerteza.\n" + ex.getMessage(), ex.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Verifica a situação do exame informado antes de excluir a incerteza.
     *
     * @param codigoFilial
     * @param codigoRequisicao
     * @param codigoExame
     * @param codigoMaterial
     * @return
     */
    private boolean podeRemoverIncertezaExame(int codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial) {
        try {
            // Reads the situation straight from the database instead of the value loaded with the
            // tab, so a change made elsewhere after loading is respected.
            String situacao = getSituacaoExameRequisicao(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

            if (Funcoes.textoVazio(situacao)) {
                return true;
            }

            // The warning shows the readable name of the situation from Tipos.tipoSituacaoExame.
            // Errors while reading are shown too, and both cases deny the removal.
            Funcoes.mensagem(this, "Não é possível remover a incerteza, pois a situação do exame é \"" + Tipos.tipoSituacaoExame(situacao) + "\".", Funcoes.MENSAGEM_AVISO);

            return false;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar a situação do exame.\n" + e.getMessage(), e.getStackTrace());
        }
        return false;
    }

    /**
     * Retorna a situação referente ao exame informado.
     *
     * @param codigoFilial
     * @param codigoRequisicao
     * @param codigoExame
     * @param codigoMaterial
     * @return
     * @throws java.lang.Exception
     */
    public String getSituacaoExameRequisicao(int codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial) throws Exception {
        StringBuilder buf = new StringBuilder();
        // Filial, requisição and material are joined into the SQL as numbers and the exam code
        // inside quotes. The value is the first row's exr_situacao.
        Statement st = Conexao.getStatement();
        buf.append(" select exr_situacao as situacao ");
        buf.append("   from examerequisicao ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        buf.append("    and exa_codigo = '").append(codigoExame).append("' ");
        buf.append("    and mco_codigo = ").append(codigoMaterial);
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return rs.getString("situacao");
        }

        // An exam missing from the requisição is an error that names all four keys, not an empty
        // situation, so the caller denies removal.
        throw new Exception("Não foi possível localizar o exame \"" + codigoExame + "\" material = \"" + codigoMaterial + "\" na requisição \"" + codigoRequisicao + "\" da filial \"" + codigoFilial + "\".");
    }

    /**
     * Grava a incerteza do exame da requisição.
     *
     * @param exameRequisicao
     * @param incerteza
     * @param layout
     * @throws java.lang.Exception
     */
    private void gravarExameRequisicaoIncerteza(DadosExameRequisicao exameRequisicao, String incerteza, DadosLayoutIncerteza layout) throws Exception {
        // Each call inserts a new record through the service. The contador is the layout's order,
        // the user is Variaveis.login, the time is now, and the service also gets
        // Variaveis.filialPadrao.
        ExameRequisicaoIncertezaService service = new ExameRequisicaoIncertezaService();
        ExameRequisicaoIncertezaBean exameRequisicaoIncertezaBean = new ExameRequisicaoIncertezaBean();

        FilialVO filialVO = new FilialVO();
        // The filial and requisição codes are parsed from dadosRequisicao. A value that is not a
        // number throws NumberFormatException, which the save or remove caller catches and handles
        // by calling anulaSQL.
        filialVO.setCodigo(Integer.parseInt(dadosRequisicao.getString("codigofilial")));
        exameRequisicaoIncertezaBean.setFilial(filialVO);

        ExameVO exameVO = new ExameVO();
        exameVO.setCodigo(exameRequisicao.getCodigoExame());
        exameRequisicaoIncertezaBean.setExame(exameVO);

        MaterialColetaVO materialColetaVO = new MaterialColetaVO();
        materialColetaVO.setCodigo(exameRequisicao.getCodigoMaterial());
        exameRequisicaoIncertezaBean.setMaterialColeta(materialColetaVO);

        RequisicaoVO requisicao = new RequisicaoVO();
        requisicao.setCodigo(Integer.parseInt(dadosRequisicao.getString("codigorequisicao")));
        exameRequisicaoIncertezaBean.setRequisicao(requisicao);
        exameRequisicaoIncertezaBean.setContador(layout.getOrdem());
        exameRequisicaoIncertezaBean.setDescricao(layout.getDescricao());
        // A null incerteza here is how removerIncerteza clears an entry; salvarIncerteza passes
        // the escaped result text.
        exameRequisicaoIncertezaBean.setXml(incerteza);
        exameRequisicaoIncertezaBean.setDataHora(new Date());

        UsuarioVO usuarioVO = new UsuarioVO();
        usuarioVO.setCodigo(Variaveis.login);
        exameRequisicaoIncertezaBean.setUsuario(usuarioVO);

        service.insert(exameRequisicaoIncertezaBean, Variaveis.filialPadrao);

    }

    /**
     * Only the local parameter impressoraIncerteza is considered, normalized by
     * Impressao.comparaNomeImpressoraReduzido. An empty or null result gives "", which is then
     * passed to the printing class as the printer name.
     */
    private String selecionaImpressora() {
        ParametrosGerais.getSequenciaImpressora();
        ArrayList<String> seq = new ArrayList<String>();
        // Verifica se existe impressora incerteza definida
        seq.add(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraIncerteza")));

        // The list holds a single entry, so the loop below returns that entry when it is
        // non-empty.
        String[] seqImp = seq.toArray(new String[seq.size()]);

        // Busca impressora ativa
        if (seqImp != null) {
            for (int i = 0; i < seqImp.length; i++) {
                if ((seqImp != null) && (seqImp[i] != null) && (seqImp[i].length() > 0)) {
                    return seqImp[i];
                }
            }
        }
        return "";
    }

    /**
     * Método para evento "onAction" do botão fechar.
     *
     * @param e
     */
    @Override
    @Deprecated
    public void acaoFechar(DigitacaoEvento e) {
    }

    /**
     * Método para evento "onAction" do botão imprimir.
     *
     * @param e
     */
    @Override
    public void acaoImprimir(DigitacaoEvento e) {
        // A null event does nothing. The source is taken to be a Digitacao built by
        // getComponenteAba.
        if (e != null) {
            Digitacao componente = (Digitacao) e.getSource();

            if (componente.isEditando()) {
                // An editable entry must be saved before printing. Answering no stops the print,
                // and any other answer saves first through the same path as the save button.
                int resposta = Funcoes.mensagem(this, "Deseja salvar as alterações ?", Funcoes.MENSAGEM_PERGUNTA);
                if (resposta == JOptionPane.NO_OPTION) {
                    return;
                }

                salvarIncerteza(componente);
            }

            // The print data is built from the requisição, exam, material and filial codes. The
            // access flag that hides the client name is passed along.
            DadosExameRequisicao exameRequisicao = listaExames.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());
            Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(dadosRequisicao.getString("codigorequisicao"), exameRequisicao.getCodigoExame(), exameRequisicao.getCodigoMaterial().toString(), dadosRequisicao.getString("codigofilial"), acessoNaoVisualizarNomeCliente, true);

            HashMap<Integer, DadosLayoutIncerteza> layouts = listaLayouts.get(componente.getCodigoExame() + componente.getCodigoMaterialColeta());
            DadosLayoutIncerteza layout = layouts.get(componente.getOrdem());
            // The text printed is the current result of this Digitacao object, which still holds
            // what was typed even after the save replaced it on screen.
            String incerteza = componente.getResultado();

            // A layout without header and footer text cannot be printed, so the user is warned and
            // nothing is sent to the printer.
            if (Funcoes.textoVazio(layout.getCabecalhoRodape())) {
                Funcoes.mensagem(this, "Não há layout de impressão definido para o modelo \"" + layout.getDescricao() + "\".", Funcoes.MENSAGEM_AVISO);
                return;
            }

            TabelaSimbolos tabelaSimbolo = new TabelaSimbolos();
            tabelaSimbolo.setDados(dados);

            Documento doc = new Documento();
            doc.setDadosBanco(dados);
            doc.setCabecalhoRodape(layout.getCabecalhoRodape() == null ? "" : layout.getCabecalhoRodape());
            doc.setCopias(1);
            // The document holds one page for this exam and material with the typed result, one
            // copy, and the same data map as both database data and symbol table.
            doc.addResultados(new ExameMaterialPagina[]{new ExameMaterialPagina(exameRequisicao.getCodigoExame(), exameRequisicao.getCodigoMaterial(), tabelaSimbolo)}, new String[]{incerteza});

            // The fully qualified name keeps this printing class apart from the imported
            // util.impressao.Impressao used to pick the printer.
            evtevex.laboratorio.impressao.Impressao imp = new evtevex.laboratorio.impressao.Impressao(selecionaImpressora());
            imp.imprimir(doc);
        }
    }

    /**
     * Busca dados da requisição informada.
     *
     * @param codigoFilial
     * @param codigoRequisicao
     */
    private void buscaDadosRequisicao(String codigoFilial, String codigoRequisicao) {
        // The client label is cleared first, so a failed lookup never leaves the name of a
        // previous requisição on screen.
        labelVlrCliente.setText("");
        if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigoRequisicao)) {
            return;
        }

        codigoFilial = codigoFilial.trim();
        codigoRequisicao = codigoRequisicao.trim();
        // Both codes must be digits only after trimming. They are placed directly into the SQL
        // below, and anything else is reported as not found.
        if (!codigoFilial.matches("\\d+") || !codigoRequisicao.matches("\\d+")) {
            labelVlrCliente.setText("Requisição não encontrada");
            return;
        }

        StringBuilder buf = new StringBuilder();
        buf.append(" select des.des_codigo as codigoDestino ");
        buf.append("       ,des.des_descricao as descricaoDestino ");
        buf.append("       ,pac.pac_nome as nomeCliente ");
        buf.append("       ,req.req_descricaoproduto as descricaoProduto ");
        buf.append("       ,req.req_areaproduto as areaProduto ");
        buf.append("       ,req.req_datarecebimentoproduto as dataRecebimentoProduto ");
        buf.append("       ,pac.pac_sif as sif ");
        buf.append("       ,req.req_lacreproduto as lacreProduto ");
        buf.append("       ,req.req_localcoletaproduto as localColetaProduto ");
        buf.append("       ,req.req_numeroloteproduto loteProduto ");
        buf.append("       ,req.req_datafabricacao as dataFabricacaoProduto ");
        buf.append("       ,req.req_datacoletaproduto as dataColetaProduto ");
        buf.append("       ,req.fil_codigo as codigoFilial ");
        buf.append("       ,req.req_codigo as codigoRequisicao ");
        buf.append("       ,req.con_codigo as codigoConvenio ");
        buf.append("   from requisicao req ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
        buf.append("  where req.fil_codigo = ").append(codigoFilial);
        buf.append("    and req.req_codigo = ").append(codigoRequisicao);
        // Deleted requisições are excluded, and the inner join to paciente drops requisições
        // without a patient. Both cases show as not found.
        buf.append("    and not req.req_excluida ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The loading order matters. dadosRequisicao must be set before buscaDadosExames and
            // the layout lookup read its filial, requisição, convênio and destino codes.
            // controlaCampos runs last so that the header locks.
            if (rs.next()) {
                dadosRequisicao = new Registro(rs);
                preencheDadosRequisicao(dadosRequisicao);
                buscaDadosExames();

                controlaCampos();
            } else {
                labelVlrCliente.setText("Requisição não encontrada");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Erro o buscar os dados da requisição.\n" + e.getMessage(), e.getStackTrace());
            // On an error dadosRequisicao goes back to null, which unlocks the header so the user
            // can try again.
            dadosRequisicao = null;
            controlaCampos();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Busca os dados dos exames referentes a requisiçao informada.
     *
     */
    private void buscaDadosExames() {
        StringBuilder buf = new StringBuilder();
        buf.append(" select exr.exr_datamaterial as dataColetaMaterial ");
        // The material description stored on the exam request wins when it is not blank after
        // trimming. Otherwise the material's own description is used.
        buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_descricaomaterial), ''), mco.mco_descricao) as descricaoMaterial ");
        buf.append("       ,exr.exa_codigo as codigoExame ");
        buf.append("       ,mco.mco_codigo as codigoMaterial ");
        buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
        buf.append("       ,exr.exr_situacao as situacaoExameRequisicao ");
        buf.append("       ,exr.exr_motivorecoleta as motivoRecoletaExameRequisicao ");
        buf.append("       ,exr.exr_datadigita as dataDigitacaoExameRequisicao ");
        buf.append("       ,exi.exi_contador as ordemIncertezaExameRequisicao ");
        buf.append("       ,exi.exi_descricao as descricaoIncertezaExameRequisicao ");
        buf.append("       ,exi.exi_xml as xmlIncertezaExameRequisicao ");
        // The methodology is the one stored on the exam request, or the exam-material default when
        // that is null. buscaDadosLayoutIncerteza compares layouts against this value.
        buf.append("       ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("   join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
        // The left join gives one row per saved incerteza record. An exam with none still gives
        // one row, where the order reads as 0 and the description and XML as null.
        buf.append("   left join examerequisicaoincerteza exi on exr.fil_codigo = exi.fil_codigo and exr.req_codigo = exi.req_codigo and exr.exa_codigo = exi.exa_codigo and exr.mco_codigo = exi.mco_codigo ");
        buf.append("  where exr.fil_codigo = ").append(dadosRequisicao.getString("codigofilial"));
        buf.append("    and exr.req_codigo = ").append(dadosRequisicao.getString("codigorequisicao"));
        buf.append("    and not exr.exr_excluido ");
        buf.append("  order by exr.exa_codigo ");
        buf.append("          ,exr.mco_codigo ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            listaExames = new HashMap<String, DadosExameRequisicao>();

            while (rs.next()) {
                // Rows of the same exam and material are merged into one DadosExameRequisicao. The
                // first row gives the exam fields, and every row adds its order, description and
                // XML.
                DadosExameRequisicao aux = listaExames.get(rs.getString("codigoExame") + rs.getString("codigoMaterial"));

                if (aux == null) {
                    aux = new DadosExameRequisicao(
                            rs.getString("codigoExame")
                            , rs.getInt("codigoMaterial")
                            , rs.getDate("dataColetaMaterial")
                            , rs.getString("descricaoMaterial")
                            , rs.getString("abreviaturaMaterial")
                            , rs.getString("situacaoExameRequisicao")
                            , rs.getString("motivoRecoletaExameRequisicao")
                            , rs.getDate("dataDigitacaoExameRequisicao")
                            , rs.getInt("codigoMetodologia"));

                    // The key is the exam code followed by the material number, the same text the
                    // getString lookup above produces, so later rows find the entry created here.
                    listaExames.put(rs.getString("codigoExame") + rs.getInt("codigoMaterial"), aux);
                }

                aux.addIncerteza(rs.getInt("ordemIncertezaExameRequisicao"), rs.getString("descricaoIncertezaExameRequisicao"), rs.getString("xmlIncertezaExameRequisicao"));
            }

            // The query sorts by exam and material, but the map is a HashMap, so the tab order
            // follows the map's iteration, not the SQL order.
            preencheDadosExamesRequisicao(listaExames);

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados dos exames da requisição.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Preenche os dados referentes aos exames da requisição.
     *
     * @param mapaExames
     * @throws java.lang.Exception
     */
    private void preencheDadosExamesRequisicao(HashMap<String, DadosExameRequisicao> mapaExames) throws Exception {
        // An empty map creates no tabs and leaves listaExames and listaLayouts as they were. The
        // background loader then finds no tabs to fill.
        Iterator<String> iterator = mapaExames.keySet().iterator();

        while (iterator.hasNext()) {
            String chave = iterator.next();
            DadosExameRequisicao exameRequisicao = mapaExames.get(chave);

            // The first exam's layouts are loaded before the maps are replaced. The material label
            // shows this first exam's material only.
            HashMap<Integer, DadosLayoutIncerteza> listaDadosLayout = buscaDadosLayoutIncerteza(exameRequisicao);

            labelVlrMaterial.setText(exameRequisicao.getDescricaoMaterial());
            // The maps are recreated here and refilled from the same iterator. The inner loop
            // below consumes every remaining key, so this outer body runs only once.
            listaExames = new HashMap<String, DadosExameRequisicao>();
            listaLayouts = new HashMap<String, HashMap<Integer, DadosLayoutIncerteza>>();
            int contador = 0;

            listaExames.put(exameRequisicao.getCodigoExame() + exameRequisicao.getCodigoMaterial(), exameRequisicao);
            listaLayouts.put(exameRequisicao.getCodigoExame() + exameRequisicao.getCodigoMaterial(), listaDadosLayout);

            // Only the first exam tab is built at once, so the screen becomes usable without
            // waiting for every exam's Digitacao.
            tabbedPaneIncerteza.insertTab(getTituloAba(exameRequisicao), montaComponenteAba(getComponenteAba(exameRequisicao, listaDadosLayout)), contador, exameRequisicao);
            tabbedPaneIncerteza.setToolTipTextAt(contador++, TOOL_TIP_TEXT);
            while (iterator.hasNext()) {
                chave = iterator.next();
                exameRequisicao = mapaExames.get(chave);

                listaExames.put(exameRequisicao.getCodigoExame() + exameRequisicao.getCodigoMaterial(), exameRequisicao);
                listaDadosLayout = buscaDadosLayoutIncerteza(exameRequisicao);
                listaLayouts.put(exameRequisicao.getCodigoExame() + exameRequisicao.getCodigoMaterial(), listaDadosLayout);

                // The other exams get a placeholder label whose text starts with "Carregando".
                // localizaComponenteDigitacao looks for that prefix to wait while a tab is still
                // loading.
                JLabel label = ComponenteFactory.novoJLabel("Carregando exame", null, JLabel.CENTER);

                tabbedPaneIncerteza.insertTab(getTituloAba(exameRequisicao), montaComponenteAba(label), contador, exameRequisicao);
                tabbedPaneIncerteza.setToolTipTextAt(contador++, TOOL_TIP_TEXT);
            }
        }

        // A background thread replaces each placeholder, skipping tab 0, with the real component,
        // reading the tab count and the maps each pass. Any error stops the remaining tabs and is
        // shown once.
        new Thread("CarregaExame") {

            @Override
            public void run() {
                try {
                    for (int i = 0; i < tabbedPaneIncerteza.getTabCount(); i++) {
                        if (i != 0) {
                            DadosExameRequisicao exameRequisicao = tabbedPaneIncerteza.getDadosExame(i);
                            JPanel panel = (JPanel) tabbedPaneIncerteza.getComponentAt(i);

                            panel.removeAll();
                            Component c = getComponenteAba(exameRequisicao, listaLayouts.get(exameRequisicao.getCodigoExame() + exameRequisicao.getCodigoMaterial()));
                            c.repaint();
                            panel.add(c, BorderLayout.CENTER);
                            panel.revalidate();
                            panel.repaint();

                            // The 50 ms pause between tabs spaces out the rebuilds of the
                            // following tabs.
                            Thread.sleep(50);
                        }
                    }

                    tabbedPaneIncerteza.revalidate();
                    tabbedPaneIncerteza.repaint();
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(DigitacaoIncerteza.this, e.getMessage(), e.getStackTrace());
                }
            }
        }.start();
    }

    /**
     * Preenche os dados da requisição.
     *
     * @param dadosRequisicao
     * @throws java.lang.Exception
     */
    private void preencheDadosRequisicao(Registro dadosRequisicao) throws Exception {
        // With no row there is nothing to show, and the labels keep their current text.
        if (dadosRequisicao == null) {
            return;
        }

        // Users holding this access flag see a fixed message instead of the client name, here and
        // in the requisição search.
        if (acessoNaoVisualizarNomeCliente) {
            labelVlrCliente.setText("Visualização não permitida");
        } else {
            labelVlrCliente.setText(dadosRequisicao.getString("nomecliente"));
        }

        labelVlrProduto.setText(dadosRequisicao.getString("descricaoproduto"));
        labelVlrArea.setText(dadosRequisicao.getString("areaproduto"));
        labelVlrCodigoModalidade.setText(dadosRequisicao.getString("codigodestino"));
        labelVlrModalidade.setText(dadosRequisicao.getString("descricaodestino"));
        // The received and collection dates are formatted as dd/MM/yyyy. The manufacturing date is
        // shown as the raw string the query returns.
        labelVlrDataRecebimento.setText(Funcoes.formataData("dd/MM/yyyy", dadosRequisicao.getDate("datarecebimentoproduto")));
        labelVlrLocalColeta.setText(dadosRequisicao.getString("localcoletaproduto"));
        labelVlrSIF.setText(dadosRequisicao.getString("sif"));
        labelVlrLacre.setText(dadosRequisicao.getString("lacreproduto"));
        labelVlrLoteProduto.setText(dadosRequisicao.getString("loteproduto"));
        labelVlrDataFabricacao.setText(dadosRequisicao.getString("datafabricacaoproduto"));
        labelVlrDataColeta.setText(Funcoes.formataData("dd/MM/yyyy", dadosRequisicao.getDate("datacoletaproduto")));
    }

    public static long getModuloAcesso() {
        // Long.parseLong drops the leading zero, so the module code returned is 400300400.
        return Long.parseLong("0400300400");
    }

    /**
     * Manipulador de evento para o botão remover
     *
     * @param e
     */
    @Override
    public void acaoRemover(DigitacaoEvento e) {
        // The remove button appears only on read-only entries and only with removal access.
        // removerIncerteza still checks the current situation of the exam before writing.
        removerIncerteza((Digitacao) e.getSource());
    }
}
