package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.Pais;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.model.bean.cadastro.PaisBean;
import evtevex.model.bean.cadastro.material.EmbalagemRecebidaBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.service.cadastro.auxiliares.PaisService;
import evtevex.service.cadastro.material.EmbalagemRecebidaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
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
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Food sample fields for a requisition, laid out on one GridBagLayout grid with an optional area
 * field and an optional PRP section. The panel is its own ActionListener for the date and country
 * buttons.
 */
public class PanelAlimentos extends JPanel implements ActionListener {
    private final JLabel labelDecricaoPais = new JLabel();
    private final JLabel labelPais = ComponenteFactory.novoJLabel(" País origem:", 'W', null, null, null);
    private final JButton buttonPais = ComponenteFactory.novoJButton(this, true);
    private final TTextField textCodVPais = new TTextField(10, TTextField.INTEIRO);
    private final JLabel labelCodCertificadoAlimentos = new JLabel(" N. certificado:");
    private final JLabel labelProgramaAlimentos = new JLabel(" Programa:");
    private TTextField numeroCertificado = new TTextField(40);
    private final JLabel labelTca = new JLabel("Termo coleta amostra:");
    private TTextField termoColetaAmostra = new TTextField(20);
    private TTextField textFornecedor = new TTextField(150);
    private TTextField textDescricaoProduto = new TTextField(150);
    private TTextField textAreaProduto = new TTextField(10);
    private JLabel labelArea = new JLabel("Área:");
    private JLabel labelDataCertificado = new JLabel("Data certificado:");
    private JLabel labelOrdemCompra = new JLabel("Ordem de compra:");
    private TTextField textDataFabricacao = new TTextField(40);
    private TTextField certificadoOrigem = new TTextField(40);
    private TTextField textNumeroRegistro = new TTextField(25);
    private TTextField textTemperaturaColeta = new TTextField(40);
    private TTextField textNumeroLote = new TTextField(25);
    private TTextField textDataValidade = new TTextField(30);
    private TTextField textMarcaProduto = new TTextField(100);
    private TTextField textLacre = new TTextField(25);
    private TTextField textLacreContraprova = new TTextField(25);
    private TTextField textLacreContraprovaEmpresa = new TTextField(25);
    private TTextField textDoctoReferencia = new TTextField(20);
    private TTextField textNumeroSolicitacao = new TTextField(20);
    private TTextField textLocalColetado = new TTextField(100);
    private TTextField textTemperaturaRecebimento = new TTextField(40);
    private TTextField textDataColeta = new TTextField(10, TTextField.DATA);
    private TTextField textHoraColeta = new TTextField(5, TTextField.HORA);
    private TTextField textOrdemCompra = new TTextField(100);
    private JButton buttonDataColeta = ComponenteFactory.novoJButton(this, true);
    private JTextArea textSanitarias = new JTextArea(new TTextAreaDocument(500));
    private JTextArea textCondicoes = new JTextArea(new TTextAreaDocument(500));
    private JTextArea textProcedimento = new JTextArea(new TTextAreaDocument(500));
    private TTextField textPartida = new TTextField(20);
    private JButton buttonDataFabricacao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataCertificadoAlimento = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataValidade = ComponenteFactory.novoJButton(this, true);
    private TTextField textDataRecebimento = new TTextField(10, TTextField.DATA);
    private TTextField textHoraRecebimento = new TTextField(5, TTextField.HORA);
    private JButton buttonDataRecebimento = ComponenteFactory.novoJButton(this, true);
    /**
     * Items are listed in this order and matched by code in setTipoRecebimento. Display text comes
     * from Tipos.
     */
    private JComboBox comboTipoRecebimento = new JComboBox<TipoRecebimento>(new TipoRecebimento[]{
            new TipoRecebimento("C", Tipos.tipoRecebimentoProduto("C")),
            new TipoRecebimento("G", Tipos.tipoRecebimentoProduto("G")),
            new TipoRecebimento("R", Tipos.tipoRecebimentoProduto("R")),
            new TipoRecebimento("A", Tipos.tipoRecebimentoProduto("A")),
            new TipoRecebimento("D", Tipos.tipoRecebimentoProduto("D"))
    });
    private TTextField textQtdeAmostras = new TTextField(4, TTextField.INTEIRO);
    private TTextField textQtdeUnidade = new TTextField(8, TTextField.DECIMAL, 3);
    /**
     * Called while fields are initialised, before the constructor body runs. It always queries the
     * default branch, because codigoFilial is still null and setFilial cannot have been called
     * yet.
     */
    private JComboBox comboUnidade = new JComboBox<>(pegaUnidades());
    private JComboBox comboEmbalagem = new JComboBox<>();
    private JComboBox comboProduto = ComponenteFactory.novoJcomboBoxPopup(new Object[]{""}, 50, 0);
    private JComboBox comboCategoria = ComponenteFactory.novoJcomboBoxPopup(new Object[]{""}, 90, 0);
    private JPanel panelPRP = new JPanel(new GridBagLayout());
    private TTextField textAnoPRP = new TTextField(4, TTextField.INTEIRO);
    private TTextField textCicloPRP = new TTextField(10);
    private TTextField textAmostraPRP = new TTextField(10);
    private TTextField textAmostraSupPRP = new TTextField(10);
    private TTextField textHoraInicioTurnoPRP = new TTextField(5, TTextField.HORA);
    private TTextField textTurnoPRP = new TTextField(10);
    private TTextField textLinhaPRP = new TTextField(10);
    private TTextField textProgramaPRP = new TTextField(50);
    private TTextField textVolumeAbatePRP = new TTextField(15);
    private HashMap<String, TipoRecebimento> produtoAlimentos = new HashMap<>();
    /**
     * Static, so every PanelAlimentos instance, clones included, shares one value.
     * setCategoriaProdutoAlimento writes it, and the category listener reads it to preselect a
     * product. A later call from any panel changes what the next category rebuild preselects in
     * all of them.
     */
    private static String codigoProdutoAlimento = null;
    private Requisicao requisicao;
    private Integer codigoFilial = null;

    /**
     * Construtor da classe.
     */
    public PanelAlimentos(Requisicao requisicao) {
        // Both constructors start with the area field and the PRP section hidden. Packages are
        // loaded for the default branch, since codigoFilial is still null.
        super(new GridBagLayout());
        this.requisicao = requisicao;
        montaTela();
        setMostrarCamposArea(false);
        setMostrarPRP(false);
        carregaEmbalagens();
    }

    /**
     * Without a Requisicao the panel holds no requisition. clone uses this form.
     */
    public PanelAlimentos() {
        super(new GridBagLayout());
        montaTela();
        setMostrarCamposArea(false);
        setMostrarPRP(false);
        carregaEmbalagens();
    }

    private void montaTela() {
        textCondicoes.setWrapStyleWord(true);
        textCondicoes.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(textCondicoes);
        textProcedimento.setWrapStyleWord(true);
        textProcedimento.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(textProcedimento);
        textSanitarias.setWrapStyleWord(true);
        textSanitarias.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(textSanitarias);

        // A tecla F2 abre a pesquisa de países.
        textCodVPais.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisarPais();
                }
            }
        });

        textCodVPais.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {

                try {
                    // A blank code skips the lookup, so the description label keeps whatever it
                    // showed before.
                    if (!Funcoes.textoVazio(textCodVPais.getText())) {

                        HashMap<String, Object> chaves = new HashMap<String, Object>();
                        // The lookup always uses the default branch. The search dialog in
                        // pesquisarPais uses the branch of the chosen record instead.
                        chaves.put("fil_codigo", Variaveis.filialPadrao);
                        chaves.put("pai_codigo", textCodVPais.getText());
                        PaisBean paisBean = (PaisBean) new PaisService().getBean(chaves);

                        if (paisBean != null) {
                            // Rewrites the field with the stored code, so what the user typed is
                            // replaced by the code as the record holds it.
                            textCodVPais.setText(paisBean.getCodigo().toString());
                            labelDecricaoPais.setText(paisBean.getNome());
                        } else {
                            labelDecricaoPais.setText("Não cadastrado");
                            // Selecting the text lets the next keystroke replace the unknown code.
                            textCodVPais.selectAll();
                        }
                    }
                } catch (Exception ex) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Fornecedor não identificado", Funcoes.MENSAGEM_ERRO);
                }

            }
        });

        // A tecla F2 aciona o botão de data.
        textDataColeta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataColeta.doClick();
                }
            }
        });

        // A tecla F2 aciona o botão de data.
        textDataFabricacao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataFabricacao.doClick();
                }
            }
        });

        // A tecla F2 aciona o botão de data.
        certificadoOrigem.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataCertificadoAlimento.doClick();
                }
            }
        });

        // A tecla F2 aciona o botão de data.
        textDataValidade.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataValidade.doClick();
                }
            }
        });

        // A tecla F2 aciona o botão de data.
        textDataRecebimento.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDataRecebimento.doClick();
                }
            }
        });

        textDataRecebimento.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent event) {
                // Recalculation happens only for branch type "A", and only when the requisition
                // accepts the typed receiving date.
                if (Variaveis.tipoFilialPadrao.equals("A")) {
                    if (requisicao.validaDataRecebimento()) {
                        requisicao.recalcularData(textDataRecebimento.getText());
                    }
                }
            }

        });

        // Rebuilds the product list whenever the selected category changes. That includes changes
        // made by code: adding the first item to an empty combo selects it, and setSelectedItem in
        // carregarCategoriaProdutos also fires this listener. So the product combo is rebuilt
        // several times during one load.
        comboCategoria.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                TipoRecebimento categoria = (TipoRecebimento) comboCategoria.getSelectedItem();

                // The product list is empty when there is no selection or the category has no
                // list. The list is also missing when carregarProdutos returned null, which
                // happens for a blank category code or a SQL error. An empty list leaves the
                // product combo empty.
                ArrayList<TipoRecebimento> listaProduto = categoria != null && categoria.getLista() != null && !categoria.getLista().isEmpty() ? categoria.getLista() : new ArrayList<TipoRecebimento>();

                comboProduto.removeAllItems();

                if (listaProduto != null) {
                    boolean existe = false;
                    for (TipoRecebimento produto : listaProduto) {
                        comboProduto.addItem(produto);

                        // The match ignores case. A null static code never matches, so nothing is
                        // preselected after a clear.
                        if (produto.codigo.equalsIgnoreCase(codigoProdutoAlimento)) {
                            comboProduto.setSelectedItem(produto);
                        }
                    }
                }
            }
        });

        GridBagConstraints c = new GridBagConstraints();

        Insets insetsPadrao = new Insets(0, 0, 0, 0);

        c.anchor = GridBagConstraints.WEST;

        add(new JLabel("Descrição:"), c);

        c.gridy = 1;
        add(new JLabel("Marca:"), c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;

        JPanel p1 = new JPanel(new GridBagLayout());
        // The fixed preferred size keeps the description-and-area strip from widening the grid.
        // Its width comes from the fill of the columns it spans.
        p1.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints c1 = new GridBagConstraints();

        c1.gridx = 0;
        c1.gridy = 0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.weightx = 1;
        c1.anchor = GridBagConstraints.WEST;

        setPreferredMinimumSize(textDescricaoProduto, new Dimension(100, 20));
        p1.add(textDescricaoProduto, c1);

        c1.weightx = 0;

        c1.gridx = 1;
        p1.add(labelArea, c1);

        setPreferredMinimumSize(textAreaProduto, new Dimension(100, 20));
        c1.gridx = 2;
        p1.add(textAreaProduto, c1);

        add(p1, c);

        c.gridy = 1;
        setPreferredMinimumSize(textMarcaProduto, new Dimension(100, 20));
        add(textMarcaProduto, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 0;
        add(new JLabel("Categoria:"), c);

        //Tabela de categoria
        c.gridx = 1;
        c.gridwidth = 2;
        c.weightx = 0;
        // These insets stay in effect for the rows below until they are reset to insetsPadrao.
        c.insets = new Insets(0, 0, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        setPreferredMinimumSize(comboCategoria, new Dimension(150, 20));
        add(comboCategoria, c);

        // Tabela de produtos referente ao PRP.
        c.gridx = 3;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Produto:"), c);

        c.gridx = 4;
        c.weightx = 1;
        c.gridwidth = 2;
        setPreferredMinimumSize(comboProduto, new Dimension(120, 20));
        add(comboProduto, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        c1.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Data Fabricação:"), c);

        c.gridx = 2;
        add(new JLabel(" Lote:"), c);

        c.gridx = 4;
        add(new JLabel(" Validade:"), c);

        c.gridx = 1;
        c.gridwidth = 1;

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setPreferredMinimumSize(textDataFabricacao, new Dimension(100, 20));
        setPreferredMinimumSize(buttonDataFabricacao, new Dimension(20, 20));
        p.add(textDataFabricacao);
        p.add(buttonDataFabricacao);
        add(p, c);

        c.gridwidth = 1;
        c.gridx = 3;
        setPreferredMinimumSize(textNumeroLote, new Dimension(70, 20));
        add(textNumeroLote, c);

        // Returns to zero insets for the remaining cells of this row and the rows after it.
        c.insets = insetsPadrao;
        c.gridx = 5;
        c.weightx = 1;
        c.gridwidth = 1;

        setPreferredMinimumSize(textDataValidade, new Dimension(100, 20));
        // Minimum, preferred and maximum are all 20×20, so the date button never stretches next to
        // its field.
        setPreferredMinimumMaximumSize(buttonDataValidade, new Dimension(20, 20));
        p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.add(textDataValidade);
        p.add(buttonDataValidade);
        add(p, c);

        c.gridy = 4;
        c.gridx = 0;
        c.gridwidth = 1;
        add(new JLabel("Número registro:"), c);

        c.gridx = 2;
        add(new JLabel(" Documento:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        setPreferredMinimumSize(textNumeroRegistro, new Dimension(100, 20));
        add(textNumeroRegistro, c);

        c.gridwidth = 3;
        c.gridx = 3;
        setPreferredMinimumSize(textDoctoReferencia, new Dimension(100, 20));
        add(textDoctoReferencia, c);

        c.gridy = 5;
        c.gridx = 0;
        c.gridwidth = 1;
        add(new JLabel("Lacre:"), c);

        c.gridx = 2;
        add(new JLabel(" Lacre cp:"), c);

        c.gridx = 4;
        add(new JLabel(" Lacre empresa:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        setPreferredMinimumSize(textLacre, new Dimension(100, 20));
        add(textLacre, c);

        c.gridwidth = 1;
        c.gridx = 3;
        setPreferredMinimumSize(textLacreContraprova, new Dimension(100, 20));
        add(textLacreContraprova, c);

        c.gridx = 5;
        c.gridwidth = 1;
        setPreferredMinimumSize(textLacreContraprovaEmpresa, new Dimension(100, 20));
        add(textLacreContraprovaEmpresa, c);

        c.gridy = 6;
        c.gridx = 0;
        c.gridwidth = 1;
        add(new JLabel("Solicitação:"), c);

        c.gridx = 2;
        add(new JLabel(" Local coleta:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        setPreferredMinimumSize(textNumeroSolicitacao, new Dimension(100, 20));
        add(textNumeroSolicitacao, c);

        c.gridwidth = 3;
        c.gridx = 3;
        setPreferredMinimumSize(textLocalColetado, new Dimension(100, 20));
        add(textLocalColetado, c);

        c.gridy = 7;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        add(new JLabel("Data coleta:"), c);

        c.gridx = 2;
        add(new JLabel(" Hora:"), c);

        c.gridx = 4;
        add(new JLabel(" Temp.coleta:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setPreferredMinimumSize(textDataColeta, new Dimension(100, 20));
        setPreferredMinimumMaximumSize(buttonDataColeta, new Dimension(20, 20));
        p.add(textDataColeta);
        p.add(buttonDataColeta);
        add(p, c);

        c.gridwidth = 1;
        c.insets = insetsPadrao;
        c.gridx = 3;
        setPreferredMinimumSize(textHoraColeta, new Dimension(55, 20));
        add(textHoraColeta, c);

        c.gridx = 5;
        c.gridwidth = 1;
        c.weightx = 1;
        add(textTemperaturaColeta, c);
        setPreferredMinimumSize(textTemperaturaColeta, new Dimension(80, 20));

        c.gridy = 8;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        add(new JLabel("Data recebimento:"), c);

        c.gridx = 2;
        add(new JLabel(" Hora:"), c);

        c.gridx = 4;
        add(new JLabel(" Temp.receb:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setPreferredMinimumSize(textDataRecebimento, new Dimension(100, 20));
        setPreferredMinimumMaximumSize(buttonDataRecebimento, new Dimension(20, 20));
        p.add(textDataRecebimento);
        p.add(buttonDataRecebimento);
        add(p, c);

        c.gridwidth = 1;
        c.insets = insetsPadrao;
        c.gridx = 3;
        setPreferredMinimumSize(textHoraRecebimento, new Dimension(55, 20));
        add(textHoraRecebimento, c);

        c.gridx = 5;
        c.gridwidth = 1;
        c.weightx = 1;
        add(textTemperaturaRecebimento, c);
        setPreferredMinimumSize(textTemperaturaRecebimento, new Dimension(80, 20));

        c.gridy = 9;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        add(new JLabel("Partida:"), c);

        c.gridx = 2;
        add(new JLabel(" Embalagem:"), c);

        c.gridwidth = 1;

        c.gridx = 1;
        setPreferredMinimumSize(textPartida, new Dimension(100, 20));
        add(textPartida, c);

        c.gridx = 3;
        c.gridwidth = 3;
        setPreferredMinimumSize(comboEmbalagem, new Dimension(100, 20));
        add(comboEmbalagem, c);

        c.gridy = 10;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        add(new JLabel("Qtde amostras:"), c);

        c.gridx = 2;
        add(new JLabel(" Unidade:"), c);

        c.gridx = 4;
        add(new JLabel(" Recebido:"), c);

        c.gridx = 1;
        c.gridwidth = 1;
        setPreferredMinimumSize(textQtdeAmostras, new Dimension(80, 20));
        add(textQtdeAmostras, c);

        c.gridwidth = 1;
        c.gridx = 3;
        p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setPreferredMinimumSize(textQtdeUnidade, new Dimension(55, 20));
        setPreferredMinimumSize(comboUnidade, new Dimension(65, 20));
        p.add(textQtdeUnidade);
        p.add(comboUnidade);
        add(p, c);

        c.gridx = 5;
        c.gridwidth = 1;

        setPreferredMinimumSize(comboTipoRecebimento, new Dimension(100, 20));
        add(comboTipoRecebimento, c);

        // The PRP panel goes on row 12 and the supplier on row 11, even though the supplier is
        // added later. GridBagLayout places components by gridy, not by the order they are added.
        c.gridy = 12;
        c.gridx = 1;
        c.weightx = 1;

        panelPRP.setBorder(new TitledBorder("PRP"));
        // The height of 68 fits the two PRP rows. A preferred width of 0 lets the grid cell, which
        // spans 11 columns with horizontal fill, decide the width.
        panelPRP.setPreferredSize(new Dimension(0, 68));
        panelPRP.setMinimumSize(new Dimension(0, 68));

        c.gridwidth = 5;

        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.anchor = GridBagConstraints.WEST;

        panelPRP.add(new JLabel(" Ano:"), g);

        g.gridx = 2;
        panelPRP.add(new JLabel(" Ciclo:"), g);

        g.gridx = 4;
        panelPRP.add(new JLabel(" Amostra:"), g);

        g.gridx = 6;
        panelPRP.add(new JLabel(" Am.Sup.:"), g);

        // gridx becomes 8, so the Programa label follows the Am.Sup. field in row 0.
        g.gridx += 2;
        panelPRP.add(labelProgramaAlimentos, g);

        setPreferredMinimumSize(textAnoPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textCicloPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textAmostraPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textAmostraSupPRP, new Dimension(70, 20));
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;

        g.gridx = 1;
        panelPRP.add(textAnoPRP, g);

        g.gridx = 3;
        panelPRP.add(textCicloPRP, g);

        g.gridx = 5;
        panelPRP.add(textAmostraPRP, g);

        g.gridx = 7;
        panelPRP.add(textAmostraSupPRP, g);

        g.gridx = 0;
        g.gridy = 1;
        g.weightx = 0;
        g.anchor = GridBagConstraints.WEST;
        panelPRP.add(new JLabel(" Início turno:"), g);

        g.gridx = 2;
        panelPRP.add(new JLabel(" Turno:"), g);

        g.gridx = 4;
        panelPRP.add(new JLabel(" Linha:"), g);

        g.gridx = 6;
        panelPRP.add(new JLabel(" Vol. abate/dia:"), g);

        setPreferredMinimumSize(textHoraInicioTurnoPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textTurnoPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textLinhaPRP, new Dimension(70, 20));
        setPreferredMinimumSize(textVolumeAbatePRP, new Dimension(70, 20));
        setPreferredMinimumSize(textProgramaPRP, new Dimension(70, 20));
        g.weightx = 1;

        g.gridx = 1;
        panelPRP.add(textHoraInicioTurnoPRP, g);

        g.gridx = 3;
        panelPRP.add(textTurnoPRP, g);

        g.gridx = 5;
        panelPRP.add(textLinhaPRP, g);

        g.gridx = 7;
        panelPRP.add(textVolumeAbatePRP, g);

        // 7 + 2 gives column 9 on row 0, next to the Programa label. The row-1 fields are added
        // first.
        g.gridx += 2;
        g.gridy = 0;
        panelPRP.add(textProgramaPRP, g);

        c.gridx = 0;
        c.gridwidth = 11;
        add(panelPRP, c);

        c.gridy = 11;
        c.gridx = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(new JLabel("Fornecedor:"), c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 5;
        add(textFornecedor, c);
        setPreferredMinimumSize(textFornecedor, new Dimension(100, 20));

        ScreenUtil.setBorda(new JComponent[]{labelDecricaoPais}, new TitledBorder(""));

        c.insets = new Insets(0, 0, 0, 0);
        c.gridy = 13;
        c.gridx = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(labelTca, c);

        c.gridx++;
        c.gridy = 13;
        c.gridx = 1;
        c.gridwidth = 1;
        // A fixed width of 132 lines the term field up with the single-column fields above it.
        termoColetaAmostra.setPreferredSize(new Dimension(132, 20));
        termoColetaAmostra.setMinimumSize(new Dimension(132, 20));
        add(termoColetaAmostra, c);

        c.gridy = 13;
        c.gridx = 2;
        c.gridwidth = 1;

        add(labelPais, c);


        c.gridy = 13;
        c.gridx = 3;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel panelPais = new JPanel(new GridBagLayout());

        GridBagConstraints bagConstraints = new GridBagConstraints();

        bagConstraints.insets = new Insets(0, 0, 0, 0);
        bagConstraints.anchor = GridBagConstraints.WEST;
        bagConstraints.gridx = 0;
        bagConstraints.gridy = 0;

        textCodVPais.setHorizontalAlignment(SwingConstants.RIGHT);
        textCodVPais.setPreferredSize(new Dimension(53, 20));
        textCodVPais.setMinimumSize(new Dimension(53, 20));
        panelPais.add(textCodVPais, bagConstraints);
        bagConstraints.gridx++;

        buttonPais.setPreferredSize(new Dimension(20, 20));
        buttonPais.setMinimumSize(new Dimension(20, 20));
        panelPais.add(buttonPais, bagConstraints);
        bagConstraints.gridx++;
        bagConstraints.weightx = 1;
        bagConstraints.gridwidth = 5;
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelDecricaoPais.setPreferredSize(new Dimension(60, 20));
        labelDecricaoPais.setMinimumSize(new Dimension(60, 20));
        panelPais.add(labelDecricaoPais, bagConstraints);

        add(panelPais, c);

        c.gridy = 14;
        c.gridx = 0;
        c.gridwidth = 1;

        add(labelDataCertificado, c);

        c.gridy = 14;
        c.gridx = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel panelDataCertificado = new JPanel(new BorderLayout());
        setPreferredMinimumSize(certificadoOrigem, new Dimension(80, 20));
        setPreferredMinimumSize(buttonDataCertificadoAlimento, new Dimension(20, 20));
        panelDataCertificado.add(certificadoOrigem, BorderLayout.CENTER);
        panelDataCertificado.add(buttonDataCertificadoAlimento, BorderLayout.EAST);

        add(panelDataCertificado, c);

        c.gridy = 14;
        c.gridx = 2;
        c.gridwidth = 1;
        add(labelCodCertificadoAlimentos, c);

        c.gridy = 14;
        c.gridx = 3;
        c.gridwidth = 3;
        setPreferredMinimumSize(numeroCertificado, new Dimension(80, 20));
        add(numeroCertificado, c);

        c.gridy = 15;
        c.gridx = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(labelOrdemCompra, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 5;
        add(textOrdemCompra, c);
        setPreferredMinimumSize(textOrdemCompra, new Dimension(100, 20));

        c.gridy = 16;
        c.gridx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(new JLabel("<html>Características. <br>sanitárias:</html>"), c);

        c.gridy = 17;
        add(new JLabel("<html>Condições <br>ambientais:</html>"), c);

        c.gridy = 18;
        add(new JLabel("<html>Procedimento <br>de coleta:</html>"), c);

        c.gridwidth = 5;
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;

        c.gridy = 16;
        add(new JScrollPane(textSanitarias), c);

        c.gridy = 17;
        add(new JScrollPane(textCondicoes), c);

        c.gridy = 18;
        add(new JScrollPane(textProcedimento), c);
    }

    private void carregaEmbalagens() {
        // The blank String at index 0 stands for "no package". limparValores selects index 0 and
        // getEmbalagem maps it to null. It is added before the query, so it exists even if loading
        // fails.
        comboEmbalagem.removeAllItems();
        comboEmbalagem.addItem("");
        EmbalagemRecebidaService servico = new EmbalagemRecebidaService();
        try {
            // Uses codigoFilial when set, otherwise the default branch. From the constructors
            // codigoFilial is still null, so the list always starts with the default branch's
            // packages. setFilial does not reload it.
            Set embalagens = servico.load(" where fil_codigo = " + (codigoFilial == null ? Variaveis.filialPadrao : String.valueOf(codigoFilial)));
            Iterator iterador = embalagens.iterator();
            while (iterador.hasNext()) {
                EmbalagemRecebidaBean bean = (EmbalagemRecebidaBean) iterador.next();
                comboEmbalagem.addItem(bean);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelAlimentos: 462");
        }
    }

    /**
     * Seta o tamanho preferido e o tamanho mínimo do objeto informado, para o
     * tamanho informado.
     *
     * @param o   Objeto a ter o tamanho definido.
     * @param dim Dimensão do tamanho a ser definido.
     */
    private void setPreferredMinimumSize(JComponent o, Dimension dim) {
        o.setPreferredSize(dim);
        o.setMinimumSize(dim);
    }

    /**
     * Seta o tamanho preferido, mínimo e máximo do objeto informado, para o
     * tamanho informado.
     *
     * @param o   Objeto a ter o tamanho definido.
     * @param dim Dimensão do tamanho a ser definido.
     */
    private void setPreferredMinimumMaximumSize(JComponent o, Dimension dim) {
        setPreferredMinimumSize(o, dim);
        o.setMaximumSize(dim);
    }

    /**
     * Para quando o usuário clicar nos botões.
     *
     * @param e Dados do evento.
     */
    public void actionPerformed(ActionEvent e) {

        // Buttons are told apart by identity. A new button must get its own branch here, or its
        // clicks are ignored.
        Object o = e.getSource();

        if (o == buttonDataColeta) {
            // Each date button opens its picker inside the text field's parent. The cast holds
            // only while each date field stays inside the small JPanel built for it in montaTela.
            Funcoes.mostraData(textDataColeta, buttonDataColeta, (JPanel) textDataColeta.getParent(), true);
        } else if (o == buttonDataFabricacao) {
            Funcoes.mostraData(textDataFabricacao, buttonDataFabricacao, (JPanel) textDataFabricacao.getParent(), true);
        } else if (o == buttonDataValidade) {
            Funcoes.mostraData(textDataValidade, buttonDataValidade, (JPanel) textDataValidade.getParent(), true);
        } else if (o == buttonDataRecebimento) {
            Funcoes.mostraData(textDataRecebimento, buttonDataRecebimento, (JPanel) textDataRecebimento.getParent(), true);
        } else if (o == buttonPais) {
            pesquisarPais();
        } else if (o == buttonDataCertificadoAlimento) {
            Funcoes.mostraData(certificadoOrigem, buttonDataCertificadoAlimento, (JPanel) certificadoOrigem.getParent(), true);
        }
    }

    private void pesquisarPais() {
        try {
            PaisService paisService = new PaisService();
            PaisVO vo = (PaisVO) paisService.pesquisaVO(this.getTopLevelAncestor(), new PaisVO(), "Pesquisando países", Acesso.getAcesso(Pais.getModuloAcesso()));
            // A null result from the search leaves the code and description unchanged.
            if (vo != null) {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", vo.getFilial().getCodigo());
                chaves.put("pai_codigo", vo.getCodigo());
                PaisBean paisBean = (PaisBean) paisService.getBean(chaves);
                textCodVPais.setText(paisBean.getCodigo().toString());
                labelDecricaoPais.setText(paisBean.getNome());
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Recupera a descrição do produto.
     *
     * @return String - Descrição do produto.
     */
    public String getDescricaoProduto() {
        return textDescricaoProduto.getText();
    }

    /**
     * Recupera a data de fabricação.
     *
     * @return String - Data de fabricação.
     */
    public String getDataFabricacao() {
        return textDataFabricacao.getText();
    }

    /**
     * Recupera o número do registro.
     *
     * @return String - Número do registro do produto.
     */
    public String getNumeroRegistro() {
        return textNumeroRegistro.getText();
    }

    /**
     * Recupera o número da solicitação.
     *
     * @return String - Número da solicitação.
     */
    public String getNumeroSolicitacao() {
        return textNumeroSolicitacao.getText();
    }

    /**
     * Recupera o local de coleta.
     *
     * @return String - Local de coleta.
     */
    public String getLocalColeta() {
        return textLocalColetado.getText();
    }

    /**
     * Recupera a temperatura de coleta.
     *
     * @return String - Temperatura de coleta.
     */
    public String getTemperaturaColeta() {
        return textTemperaturaColeta.getText();
    }

    /**
     * Recupera o número do lote do produto.
     *
     * @return String - Número do lote do produto.
     */
    public String getNumeroLote() {
        return textNumeroLote.getText();
    }

    /**
     * Recupera a data de validade do produto.
     *
     * @return String - Data de validade do produto.
     */
    public String getDataValidade() {
        return textDataValidade.getText();
    }

    /**
     * Recupera a marca do produto.
     *
     * @return String - Marca do produto.
     */
    public String getMarcaProduto() {
        return textMarcaProduto.getText();
    }

    /**
     * Recupera o número do lacre.
     *
     * @return String - Número do lacre.
     */
    public String getLacre() {
        return textLacre.getText();
    }

    /**
     * Recupera o número do lacre da contraprova.
     *
     * @return String - Número do lacre da contraprova.
     */
    public String getLacreContraprova() {
        return textLacreContraprova.getText();
    }

    /**
     * Recupera o número do lacre da empresa.
     *
     * @return String - Número do lacre da empresa.
     */
    public String getLacreContraprovaEmpresa() {
        return textLacreContraprovaEmpresa.getText();
    }

    /**
     * Recupera o código do documento de referência do produto.
     *
     * @return String - Documento de referência.
     */
    public String getDoctoReferencia() {
        return textDoctoReferencia.getText();
    }

    /**
     * Recupera a temperatura de recebimento.
     *
     * @return String - Temperatura de recebimento.
     */
    public String getTemperaturaRecebimento() {
        return textTemperaturaRecebimento.getText();
    }

    /**
     * Recupera a data coleta do produto.
     *
     * @return String - Data coleta do produto.
     */
    public String getDataColeta() {
        // Text that fails date validation, including an empty field, is returned as null instead
        // of the raw text. Callers can tell "no valid date" from a date.
        return !Funcoes.verificaData(textDataColeta.getText()) ? null : textDataColeta.getText();
    }

    /**
     * Recupera a hora coleta do produto.
     *
     * @return String - Hora coleta do produto.
     */
    public String getHoraColeta() {
        // Text that fails time validation is returned as null, the same way as the dates.
        return !Funcoes.verificaHora(textHoraColeta.getText()) ? null : textHoraColeta.getText();
    }

    /**
     * Recupera a data de recebimento do produto.
     *
     * @return String - Data de recebimento do produto.
     */

    public String getDataRecebimento() {
        return !Funcoes.verificaData(textDataRecebimento.getText()) ? null : textDataRecebimento.getText();
    }

    /**
     * Recupera a hora de recebimento do produto.
     *
     * @return String - Hora de recebimento do produto.
     */
    public String getHoraRecebimento() {
        return !Funcoes.verificaHora(textHoraRecebimento.getText()) ? null : textHoraRecebimento.getText();
    }

    /**
     * Recupera as características sanitárias do produto.
     *
     * @return String - Características sanitárias do produto.
     */
    public String getSanitarias() {
        return textSanitarias.getText();
    }

    /**
     * Recupera as condições do produto.
     *
     * @return String - Condições do produto.
     */
    public String getCondicoes() {
        return textCondicoes.getText();
    }

    /**
     * Recupera o procedimento do produto.
     *
     * @return String - Procedimento do produto.
     */
    public String getProcedimento() {
        return textProcedimento.getText();
    }

    /**
     * Recupera o número da partida produto.
     *
     * @return String - Número da partida do produto.
     */
    public String getPartida() {
        return textPartida.getText();
    }

    /**
     * Recupera o código do TCA.
     *
     * @return String - Código do TCA.
     */
    public String getTermoColetaAmostra() {
        return termoColetaAmostra.getText();
    }

    /**
     * Seta o termo de coleta da amostra.
     *
     * @param textCodTca - Código do termo de coleta da amostra.
     */
    public void setTermoColetaAmostra(String textCodTca) {
        termoColetaAmostra.setText(textCodTca);
    }

    /**
     * Label do país.
     *
     * @return - El label.
     */
    public JLabel getLabelPais() {
        return labelPais;
    }

    /**
     * Label o código do certificado de alimentos.
     *
     * @return - El label.
     */
    public JLabel getLabelCodCertificadoAlimentos() {
        return labelCodCertificadoAlimentos;
    }

    /**
     * Recupera o tipo do recebimento do produto.
     *
     * @return String - Tipo do recebimento do produto.
     */
    public String getTipoRecebimento() {
        // "A" is returned only when nothing is selected. A new combo built from the array selects
        // its first entry, "C", so that is the value before any change.
        return comboTipoRecebimento.getSelectedItem() != null ? ((TipoRecebimento) comboTipoRecebimento.getSelectedItem()).codigo : "A";
    }

    /**
     * Recupera o código da embalagem do produto.
     *
     * @return Integer - Código embalagem do produto.
     */
    public Integer getEmbalagem() {
        // Only an EmbalagemRecebidaBean yields a code. The blank String at index 0, or no
        // selection, gives null.
        return comboEmbalagem.getSelectedItem() == null && comboEmbalagem.getSelectedIndex() <= 0 ? null : (comboEmbalagem.getSelectedItem() instanceof EmbalagemRecebidaBean
                ? ((EmbalagemRecebidaBean) comboEmbalagem.getSelectedItem()).getCodigo()
                : null);
    }

    /**
     * Recupera a quantidade de amostras.
     *
     * @return int - Quantidade de amostras.
     */
    public int getQtdeAmostras() {
        // Anything Funcoes.isNumeric rejects reads as 0 instead of throwing, so an empty field and
        // a real zero look the same.
        return Funcoes.isNumeric(textQtdeAmostras.getText()) ? Integer.parseInt(textQtdeAmostras.getText()) : 0;
    }

    /**
     * Recupera a quantidade por unidade.
     *
     * @return Double - Quantidade.
     */
    public Double getQtdeUnidade() {
        // Non-numeric text reads as 0.0, the same way as the sample count.
        return Funcoes.isNumeric(textQtdeUnidade.getText()) ? Double.parseDouble(textQtdeUnidade.getText()) : 0.0;
    }

    /**
     * Recupera a unidade.
     *
     * @return String - Unidade.
     */
    public String getUnidade() {
        Object selectedItem = comboUnidade.getSelectedItem();
        return selectedItem != null ? selectedItem.toString() : "";
    }

    /**
     * Recupera o ano do PRP.
     *
     * @return int - Ano.
     */
    public int getAnoPRP() {
        // A non-numeric or empty year reads as 0.
        return Funcoes.isNumeric(textAnoPRP.getText()) ? Integer.parseInt(textAnoPRP.getText()) : 0;
    }

    /**
     * Recupera o ciclo do PRP.
     *
     * @return String - Ciclo.
     */
    public String getCicloPRP() {
        return textCicloPRP.getText();
    }

    /**
     * Recupera a amostra do PRP.
     *
     * @return String - Amostra.
     */
    public String getAmostraPRP() {
        return textAmostraPRP.getText();
    }

    /**
     * Recupera a amostra suplementar do PRP.
     *
     * @return String - Amostra suplementar.
     */
    public String getAmostraSupervisaoPRP() {
        return textAmostraSupPRP.getText();
    }

    /**
     * Recupera a hora do turno do PRP.
     *
     * @return String - Hora do turno.
     */
    public String getHoraTurnoPRP() {
        return textHoraInicioTurnoPRP.getText();
    }

    /**
     * Recupera o turno do PRP.
     *
     * @return String - Turno.
     */
    public String getTurnoPRP() {
        return textTurnoPRP.getText();
    }

    /**
     * Recupera a linha do PRP.
     *
     * @return String - Linha.
     */
    public String getLinhaPRP() {
        return textLinhaPRP.getText();
    }

    /**
     * Recupera o volume de abate do PRP.
     *
     * @return String - Volume de abate.
     */
    public String getVolumeAbatePRP() {
        return textVolumeAbatePRP.getText();
    }

    /**
     * Seta o foco no primeiro componente.
     */
    public void focoPrimeiroComponente() {
        // grabFocus moves focus even if the window is not active, unlike requestFocusInWindow.
        textDescricaoProduto.grabFocus();
    }

    /**
     * Recupera as unidades.
     *
     * @return String[] - Unidades.
     */
    private String[] pegaUnidades() {
        // Unit codes come back ordered by code. Any failure is reported, and the units read so far
        // are still returned, so the combo may be empty but is never null.
        ArrayList<String> unidades = new ArrayList<String>();

        Statement st = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder("select unm_codigo from unidademedida where fil_codigo = ");

            buf.append(Variaveis.filialPadrao);
            buf.append(" order by unm_codigo ");

            ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());

            while (rs.next()) {
                unidades.add(new String(rs.getString("unm_codigo")));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelAlimentos (369)");
        } finally {
            // Runs on every path, so the statement is released even when the query throws.
            Conexao.fecharStatement(st);
        }

        // Sized from the list, so the array holds exactly the codes read.
        return unidades.toArray(new String[unidades.size()]);
    }

    /**
     * Limpa os valores dos componentes.
     */
    public void limparValores() {

        // The country code is blanked here and again further down, together with its description
        // label.
        textCodVPais.setText("");
        textDescricaoProduto.clear();
        textDataFabricacao.clear();
        textNumeroRegistro.clear();
        textTemperaturaColeta.clear();
        textNumeroLote.clear();
        textDataValidade.clear();
        textMarcaProduto.clear();
        textLacre.clear();
        textLacreContraprova.clear();
        textLacreContraprovaEmpresa.clear();
        textDoctoReferencia.clear();
        textTemperaturaRecebimento.clear();
        textDataColeta.clear();
        textHoraColeta.clear();
        textDataRecebimento.clear();
        textHoraRecebimento.clear();
        textSanitarias.setText("");
        textCondicoes.setText("");
        textProcedimento.setText("");
        textOrdemCompra.clear();
        textPartida.clear();
        textAreaProduto.clear();
        textFornecedor.clear();
        // Index 0 always exists because carregaEmbalagens adds the blank entry before loading.
        comboEmbalagem.setSelectedIndex(0);
        termoColetaAmostra.setText("");

        textCodVPais.setText("");
        labelDecricaoPais.setText("");
        certificadoOrigem.setText("");
        numeroCertificado.setText("");
        // Passing null codes also clears the static product code shared by every instance. It also
        // empties both combos and reloads categories for type "A" branches.
        setCategoriaProdutoAlimento(null, null);
        Funcoes.limpa(panelPRP);
        // A clear also hides the area field and the PRP section again. Callers must show them
        // again if needed.
        setMostrarCamposArea(false);
        setMostrarPRP(false);
    }

    /**
     * Seta o código da filial usada nas consultas.
     *
     * @param codigoFilial - A filial a ser colocada.
     */
    public void setFilial(int codigoFilial) {
        // Only affects queries run later: categories, products, and getCodigoFilial. Packages and
        // units already loaded are not reloaded.
        this.codigoFilial = codigoFilial;
    }

    /**
     * Altera a descrição do produto.
     *
     * @param descricao - O texto contendo a descrição.
     */
    public void setDescricaoProduto(String descricao) {
        textDescricaoProduto.setText(descricao);
    }

    /**
     * Seta a data de fabricação do produto.
     *
     * @param data - O texto da data.
     */
    public void setDataFabricacao(String data) {
        // A null date keeps the current text instead of clearing it.
        if (data != null) {
            textDataFabricacao.setText(data);
        }
    }

    /**
     * Seta o número de registro do produto.
     *
     * @param numero - O texto com o número de registro.
     */
    public void setNumeroRegistro(String numero) {
        textNumeroRegistro.setText(numero);
    }

    /**
     * Seta a temperatura da coleta do produto.
     *
     * @param temperatura - O texto com a temperatura.
     */
    public void setTemperaturaColeta(String temperatura) {
        // A null temperature keeps the current text.
        if (temperatura != null) {
            textTemperaturaColeta.setText(temperatura);
        }
    }

    /**
     * Seta o número do lote.
     *
     * @param numero - O texto com o número do lote.
     */
    public void setNumeroLote(String numero) {
        textNumeroLote.setText(numero);
    }

    /**
     * Seta o número da solicitação.
     *
     * @param numero - O texto contendo o número da solicitação.
     */
    public void setNumeroSolicitacao(String numero) {
        textNumeroSolicitacao.setText(numero);
    }

    /**
     * Seta o local de coleta do produto.
     *
     * @param local - O texto contendo o local da coleta.
     */
    public void setLocalColeta(String local) {
        textLocalColetado.setText(local);
    }

    /**
     * Seta a data de validade do produto.
     *
     * @param data - O texto com a data de validade.
     */
    public void setDataValidade(String data) {
        textDataValidade.setText(data);
    }

    /**
     * Seta a marca do produto.
     *
     * @param marca - O texto com a descrição da marca do produto.
     */
    public void setMarcaProduto(String marca) {
        textMarcaProduto.setText(marca);
    }

    /**
     * Seta o lacre do produto.
     *
     * @param lacre - O texto com o número do lacre.
     */
    public void setLacre(String lacre) {
        textLacre.setText(lacre);
    }

    /**
     * Seta o lacre de contraprova do produto.
     *
     * @param lacre - O texto com o número do lacre de contraprova.
     */
    public void setLacreContraprova(String lacre) {
        textLacreContraprova.setText(lacre);
    }

    /**
     * Seta o lacre de contraprova da empresa.
     *
     * @param lacre - O texto com o número do lacre de contraprova da empresa.
     */
    public void setLacreContraprovaEmpresa(String lacre) {
        textLacreContraprovaEmpresa.setText(lacre);
    }

    /**
     * Seta o documento de referência do produto.
     *
     * @param docto - O texto com o documento de referência.
     */
    public void setDoctoReferencia(String docto) {
        textDoctoReferencia.setText(docto);
    }

    /**
     * Seta a temperatura de recebimento do produto.
     *
     * @param temperatura - O texto com a temperatura de recebimento.
     */
    public void setTemperaturaRecebimento(String temperatura) {
        // A null temperature keeps the current text.
        if (temperatura != null) {
            textTemperaturaRecebimento.setText(temperatura);
        }
    }

    /**
     * Seta a data da coleta do produto.
     *
     * @param data - A data da coleta do produto.
     */
    public void setDataColeta(Date data) {
        // A null Date keeps the current text. Otherwise the date is written in
        // Funcoes.formataData's format.
        if (data != null) {
            textDataColeta.setText(Funcoes.formataData(data));
        }
    }

    /**
     * Seta a hora da coleta do produto.
     *
     * @param hora - A hora da coleta a ser alterada.
     */
    public void setHoraColeta(String hora) {
        textHoraColeta.setText(hora);
    }

    /**
     * Seta o código do país.
     *
     * @param valor - O código do país.
     */
    public void setTextCodVPais(String valor) {
        textCodVPais.setText(valor);
    }

    /**
     * Returns the live field, not a copy of its text. Changes made through it show on screen.
     */
    public TTextField getTextCodVPais() {
        return textCodVPais;
    }

    /**
     * Altera o certificado de origem.
     *
     * @param certificadoOrigem - Informações do certificado de origem.
     */
    public void setCertificadoOrigem(String certificadoOrigem) {
        this.certificadoOrigem.setText(certificadoOrigem);
    }


    /**
     * Recupera o certificado de origem.
     *
     * @return String - Certificado de origem.
     */
    public String getCertificadoOrigem() {
        // Despite the field's name, its content is validated as a date. Anything that is not a
        // valid date is returned as null.
        return !Funcoes.verificaData(certificadoOrigem.getText()) ? null : certificadoOrigem.getText();
    }

    /**
     * Seta a data no recebimento do produto.
     *
     * @param data - A data no recebimento do produto.
     */
    public void setDataRecebimento(Date data) {
        // A null Date keeps the current text.
        if (data != null) {
            textDataRecebimento.setText(Funcoes.formataData(data));
        }
    }

    /**
     * Altera a hora de recebimento do produto.
     *
     * @param hora - A hora de recebimento do produto.
     */
    public void setHoraRecebimento(String hora) {
        textHoraRecebimento.setText(hora);
    }

    /**
     * Seta as sanitarias do produto.
     *
     * @param sanitarias - O texto com as sanitarias.
     */
    public void setSanitarias(String sanitarias) {
        textSanitarias.setText(sanitarias);
    }

    /**
     * Seta as condições do produto .
     *
     * @param condicoes - O texto com as condições ambientais.
     */
    public void setCondicoes(String condicoes) {
        textCondicoes.setText(condicoes);
    }

    /**
     * Seta o procedimento do produto.
     *
     * @param procedimento - O texto com o procedimento.
     */
    public void setProcedimento(String procedimento) {
        textProcedimento.setText(procedimento);
    }

    /**
     * Seta o número da partida do produto.
     *
     * @param partida - O texto com o número da partida do produto.
     */
    public void setPartida(String partida) {
        textPartida.setText(partida);
    }

    /**
     * Seta a categoria do produto alimento referente ao PRP.
     */
    public void setCategoriaProdutoAlimento(String categoria, String produto) {
        // Stored before the combos are emptied and refilled. While carregarCategoriaProdutos adds
        // and selects categories, the category listener fires and needs this code already in place
        // to preselect the matching product.
        codigoProdutoAlimento = produto;
        comboCategoria.removeAllItems();
        comboProduto.removeAllItems();
        // Categories and products load only when the default branch type is "A". For any other
        // type both combos stay empty, and the category and product getters return null.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            carregarCategoriaProdutos(categoria, produto);
        }
    }

    /**
     * Recupera o código do produto alimento referente ao PRP.
     *
     * @return String - Código do produto.
     */
    public String getCodigoProdutoAlimento() {
        TipoRecebimento produto = (TipoRecebimento) comboProduto.getSelectedItem();
        return produto == null ? null : produto.codigo;
    }

    /**
     * Recupera o código da categoria do produto alimento referente ao PRP.
     *
     * @return String - Código da categoria.
     */
    public String getCodigoCategoriaProdutoAlimento() {
        TipoRecebimento categoria = (TipoRecebimento) comboCategoria.getSelectedItem();
        return categoria == null ? null : categoria.codigo;
    }

    /**
     * Recupera o código da filial.
     *
     * @return String - Se a filial foi selecionada, retorna o código da filial se não retorna o código filial padrão.
     */
    public String getCodigoFilial() {
        // Returned as text because callers append it straight into SQL WHERE clauses.
        return codigoFilial == null ? Variaveis.filialPadrao : String.valueOf(codigoFilial);
    }

    /**
     * Recupera os produtos referente ao PRP.
     *
     * @param codigoProduto
     * @return ArrayList<TipoRecebimento> - Produtos.
     */
    private ArrayList<TipoRecebimento> carregarProdutos(String codigoProduto) {
        // Returns null, not an empty list, for a blank code. Callers treat null and empty the same
        // way.
        if (Funcoes.textoVazio(codigoProduto)) {
            return null;
        }
        Statement st = Conexao.getStatement();
        ArrayList<TipoRecebimento> lista = new ArrayList<TipoRecebimento>();
        try {
            if (st != null) {
                StringBuffer buf = new StringBuffer("select cpl_codigo, pal_codigo, pal_descricao from produtoalimentos where fil_codigo = ").append(getCodigoFilial());
                // to_ascii in the ORDER BY makes accented descriptions sort next to their
                // unaccented letters.
                buf.append(" and cpl_codigo = ").append(codigoProduto).append(" order by to_ascii(pal_descricao)");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                while (rs.next()) {
                    TipoRecebimento produto = new TipoRecebimento(rs.getString("pal_codigo"), rs.getString("pal_descricao"), rs.getString("cpl_codigo"));
                    lista.add(produto);
                }
            }
            if (st != null) {
                st.close();
            }
            return lista;
        } catch (SQLException sqlex) {
            // On a SQL error the user sees a message and null is returned. That category then
            // shows no products.
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os produtos.\n" + sqlex.getMessage(), sqlex.getStackTrace());
            return null;
        }
    }

    /**
     * Carrega as categorias dos produtos referente ao PRP.
     */
    private void carregarCategoriaProdutos(String codigoCategoria, String codigoProduto) {
        Statement st = Conexao.getStatement();
        try {
            if (st != null) {
                StringBuffer buf = new StringBuffer("select cpl_codigo, cpl_descricao from categoriaprodutoalimentos where fil_codigo = ").append(getCodigoFilial());
                buf.append(" order by to_ascii(cpl_descricao)");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // The blank first entry is added to an empty combo, so it becomes the selected
                // item. The listener then clears the product combo until a real category is
                // chosen. A blank code also means "no category" for the selection check below.
                comboCategoria.addItem(new TipoRecebimento("", ""));
                while (rs.next()) {
                    TipoRecebimento categoria = new TipoRecebimento(rs.getString("cpl_codigo"), rs.getString("cpl_descricao"));
                    // Each category runs its own product query for the current branch, so loading
                    // N categories issues N+1 queries. All products are held in memory on the
                    // category items.
                    categoria.setLista(carregarProdutos(rs.getString("cpl_codigo")));
                    comboCategoria.addItem(categoria);
                    // A category is selected only when a non-blank code is given, and the match is
                    // exact. Without a match the blank first entry stays selected.
                    if (!Funcoes.textoVazio(codigoCategoria)) {
                        if (categoria.codigo.equals(codigoCategoria)) {
                            comboCategoria.setSelectedItem(categoria);
                        }
                    }
                }
                // Picks the product again after the loop, this time by exact code. These are the
                // same TipoRecebimento instances the listener put into the product combo, so
                // setSelectedItem finds them in the list.
                TipoRecebimento categoria = (TipoRecebimento) comboCategoria.getSelectedItem();
                ArrayList<TipoRecebimento> listaProduto = categoria != null && categoria.getLista() != null && !categoria.getLista().isEmpty() ? categoria.getLista() : new ArrayList<TipoRecebimento>();
                for (TipoRecebimento produto : listaProduto) {
                    if (produto.codigo.equals(codigoProduto)) {
                        comboProduto.setSelectedItem(produto);
                    }
                }
            }
            if (st != null) {
                st.close();
            }
        } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar as categorias dos produtos.\n" + sqlex.getMessage(), sqlex.getStackTrace());
        }
    }

    /**
     * Seta o tipo de recebimento combobox.
     *
     * @param tipo - O tipo de recebimento a ser alterado.
     */
    public void setTipoRecebimento(String tipo) {
        if (tipo != null) {
            // Matches the code ignoring case and stops at the first hit. A null or unknown code
            // keeps the current selection.
            for (int i = 0; i < comboTipoRecebimento.getItemCount(); i++) {
                TipoRecebimento r = (TipoRecebimento) comboTipoRecebimento.getItemAt(i);
                if (r.codigo.equalsIgnoreCase(tipo)) {
                    comboTipoRecebimento.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Seta a embalagem do produto.
     *
     * @param codigo - A embalagem a ser alterada.
     */
    public void setEmbalagem(int codigo) {
        // Skips the blank String entry. An unknown code leaves the current selection unchanged.
        for (int i = 0; i < comboEmbalagem.getItemCount(); i++) {
            if (comboEmbalagem.getItemAt(i) instanceof EmbalagemRecebidaBean) {
                EmbalagemRecebidaBean bean = (EmbalagemRecebidaBean) comboEmbalagem.getItemAt(i);
                if (bean.getCodigo().intValue() == codigo) {
                    comboEmbalagem.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Seta a quantidade de amostras do produto.
     *
     * @param qtde - A quantidade de amostras a ser alterada.
     */
    public void setQtdeAmostras(int qtde) {
        textQtdeAmostras.setText(String.valueOf(qtde));
    }

    /**
     * Seta a quantidade por unidade do produto.
     *
     * @param unidade - A quantidade por unidade a ser alterada.
     */
    public void setQtdeUnidade(Double unidade) {
        // The value is redrawn with the field's own decimal mask, so it shows the same way as
        // typed input.
        textQtdeUnidade.setText(Funcoes.formataDecimal(textQtdeUnidade.getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(unidade))));
    }

    /**
     * Recupera o estado de visibilidade do PRP.
     *
     * @return boolean - Visibilidade do PRP.
     */
    public boolean getMostrarPRP() {
        // Reports the panel's own visibility flag, not whether it is actually on screen.
        return panelPRP.isVisible();
    }

    /**
     * Seta a unidade do produto.
     *
     * @param unidade - A unidade a ser alterada.
     */
    public void setUnidade(String unidade) {
        // Compares each item's text ignoring case. A null or unknown unit keeps the current
        // selection.
        if (unidade != null) {
            for (int i = 0; i < comboUnidade.getItemCount(); i++) {
                if (comboUnidade.getItemAt(i).toString().equalsIgnoreCase(unidade)) {
                    comboUnidade.setSelectedIndex(i);
                    break;
                }
            }
        }

    }

    /**
     * Seta a mostra do PRP.
     *
     * @param visivel - Determina a visibilidade do PRP.
     */
    public void setMostrarPRP(boolean visivel) {
        panelPRP.setVisible(visivel);
    }

    /**
     * Seta o ano do PRP.
     *
     * @param ano - O ano a ser alterado.
     */
    public void setAnoPRP(int ano) {
        textAnoPRP.setText(String.valueOf(ano));
    }

    /**
     * Seta o ciclo do PRP.
     *
     * @param texto - O ciclo a ser alterado.
     */
    public void setCicloPRP(String texto) {
        textCicloPRP.setText(texto);
    }

    /**
     * Seta a amostra do PRP.
     *
     * @param texto - A amostra a ser alterada.
     */
    public void setAmostraPRP(String texto) {
        textAmostraPRP.setText(texto);
    }

    /**
     * Seta a amostra de supervisão do PRP.
     *
     * @param texto - A amostra de supervisão a ser alterada.
     */
    public void setAmostraSupervisaoPRP(String texto) {
        textAmostraSupPRP.setText(texto);
    }

    /**
     * Seta a hora de início do turno do PRP.
     *
     * @param texto - A hora de início do turno a ser alterada.
     */
    public void setHoraTurnoPRP(String texto) {
        textHoraInicioTurnoPRP.setText(texto);
    }

    /**
     * Seta o turno do PRP.
     *
     * @param texto - O turno do PRP.
     */
    public void setTurnoPRP(String texto) {
        textTurnoPRP.setText(texto);
    }

    /**
     * Seta a linha do PRP.
     *
     * @param texto - A linha a ser alterada.
     */
    public void setLinhaPRP(String texto) {
        textLinhaPRP.setText(texto);
    }

    /**
     * Seta o volume de abate do PRP.
     *
     * @param texto - O volume de abate a ser alterado.
     */
    public void setVolumeAbatePRP(String texto) {
        textVolumeAbatePRP.setText(texto);
    }

    /**
     * Faz a validação dos componentes visíveis.
     *
     * @return boolean - Verdadeiro ou falso dependendo se os componentes estão válidos.
     */
    public boolean validarCampos() {
        if (!Funcoes.textoVazio(textDataColeta.getText())) {
            if (!Funcoes.verificaData(textDataColeta.getText())) {
                Funcoes.mensagem(this, "Campo data de coleta com valor incorreto", Funcoes.MENSAGEM_ERRO);
                return false;
            }
        }

        if (!Funcoes.textoVazio(textDataRecebimento.getText())) {
            if (!Funcoes.verificaData(textDataRecebimento.getText())) {
                Funcoes.mensagem(this, "Campo data de recebimento com valor incorreto", Funcoes.MENSAGEM_ERRO);
                return false;
            }
        }

        if (!Funcoes.textoVazio(textHoraColeta.getText())) {
            if (!Funcoes.verificaHora(textHoraColeta.getText())) {
                Funcoes.mensagem(this, "Campo hora de coleta com valor incorreto", Funcoes.MENSAGEM_ERRO);
                return false;
            }
        }

        if (!Funcoes.textoVazio(textHoraRecebimento.getText())) {
            if (!Funcoes.verificaHora(textHoraRecebimento.getText())) {
                Funcoes.mensagem(this, "Campo hora de recebimento com valor incorreto", Funcoes.MENSAGEM_ERRO);
                return false;
            }
        }

        if (panelPRP.isVisible()) {
            if (!Funcoes.textoVazio(textHoraInicioTurnoPRP.getText())) {
                if (!Funcoes.verificaHora(textHoraInicioTurnoPRP.getText())) {
                    Funcoes.mensagem(this, "Campo hora de início do turno com valor incorreto", Funcoes.MENSAGEM_ERRO);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Seta a visibilidade dos campos de área.
     *
     * @param visivel - Determina a visibilidade dos campos.
     */
    public void setMostrarCamposArea(boolean visivel) {
        // The label and the field are always toggled together. getMostrarCamposArea reads the
        // label alone for that reason.
        labelArea.setVisible(visivel);
        textAreaProduto.setVisible(visivel);
    }

    public boolean getMostrarCamposArea() {
        return labelArea.isVisible();
    }

    public void setOrdemCompra(String ordemCompra) {
        textOrdemCompra.setText(ordemCompra);
    }

    public String getOrdemCompra() {
        return textOrdemCompra.getText();
    }

    public void setAreaProduto(String area) {
        textAreaProduto.setText(area);
    }

    public String getAreaProduto() {
        return textAreaProduto.getText();
    }

    public void setFornecedor(String fornecedor) {
        textFornecedor.setText(fornecedor);
    }

    public String getFornecedor() {
        return textFornecedor.getText();
    }

    /**
     * Método get que recupera o código do certificado.
     *
     * @return String - número do certificado.
     */
    public String getNumeroCertificado() {
        return numeroCertificado.getText();
    }

    /**
     * Método que seta o número do certificado.
     *
     * @param valor
     */
    public void setNumeroCertificado(String valor) {
        numeroCertificado.setText(valor);
    }

    /**
     * Método que seta o campo de descrição do país.
     *
     * @param valor - descrição do país.
     */
    public void setTextPais(String valor) {
        labelDecricaoPais.setText(valor);
    }

    /**
     * Método get da descrição do país.
     *
     * @return JLabel - componente.
     */
    public JLabel getTextPais() {
        return labelDecricaoPais;
    }

    public void atualizarValores(RequisicaoBean bean) {
        // A null bean changes nothing. A null country keeps the current code and description.
        if (bean != null) {
            PaisVO pais = bean.getPais();
            if (pais != null) {
                textCodVPais.setText(String.valueOf(pais.getCodigo()));
                labelDecricaoPais.setText(pais.getNome());
            }

            numeroCertificado.setText(bean.getNumeroCertificado());
            termoColetaAmostra.setText(bean.getTermoColetaAmostra());
            textFornecedor.setText(bean.getFornecedor());
            textDescricaoProduto.setText(bean.getDescricaoProduto());
            textAreaProduto.setText(bean.getAreaProduto());
            textDataFabricacao.setText(bean.getDataFabricacao());

            Date certificadoBean = bean.getCertificadoOrigem();
            // Null dates from the bean clear the field here. setDataColeta and setDataRecebimento
            // instead keep the old text when given null.
            certificadoOrigem.setText(certificadoBean != null ? Funcoes.formataData(certificadoBean) : "");
            textNumeroRegistro.setText(bean.getNumeroRegistroProduto());
            textTemperaturaColeta.setText(bean.getTemperaturaColetaProduto());
            textNumeroLote.setText(bean.getNumeroLoteProduto());
            textDataValidade.setText(bean.getDataValidadeProduto());
            textMarcaProduto.setText(bean.getMarcaProduto());
            textLacre.setText(bean.getLacreProduto());
            textLacreContraprova.setText(bean.getLacreProdutoContra());
            textLacreContraprovaEmpresa.setText(bean.getLacreProdutoContraEmpresa());
            textDoctoReferencia.setText(bean.getDocumentoReferenciaProduto());
            textNumeroSolicitacao.setText(bean.getNumeroSolicitacaoProduto());
            textLocalColetado.setText(bean.getLocalColetaProduto());
            textTemperaturaRecebimento.setText(bean.getTemperaturaRecebimentoProduto());

            Date dataColetaProduto = bean.getDataColetaProduto();
            textDataColeta.setText(dataColetaProduto != null ? Funcoes.formataData(dataColetaProduto) : "");

            Date horaColetaProduto = bean.getHoraColetaProduto();
            textHoraColeta.setText(horaColetaProduto != null ? Funcoes.formataHora(horaColetaProduto, false) : "");

            textSanitarias.setText(bean.getCaracteristicasSanitariasProduto());
            textCondicoes.setText(bean.getCondicoesAmbientaisProduto());
            textProcedimento.setText(bean.getProcedimentoColetaProduto());
            textPartida.setText(bean.getPartidaProduto());
            textOrdemCompra.setText(bean.getOrdemCompra());

            Date dataRecebimentoProduto = bean.getDataRecebimentoProduto();
            textDataRecebimento.setText(dataRecebimentoProduto != null ? Funcoes.formataData(dataRecebimentoProduto) : "");

            Date horaRecebimentoProduto = bean.getHoraRecebimentoProduto();
            textHoraRecebimento.setText(horaRecebimentoProduto != null ? Funcoes.formataHora(horaRecebimentoProduto, false) : "");

            UnidadeMedidaVO unidadeMedida = bean.getUnidadeMedida();
            // Without a unit on the bean, the combo keeps its current selection.
            if (unidadeMedida != null) {
                setUnidade(unidadeMedida.getCodigo());
            }

            textQtdeAmostras.setText(String.valueOf(bean.getQuantidadeAmostrasProduto()));
            String qntdUnidadeMedida = String.valueOf(bean.getQuantidadeUnidadeProduto());
            // String.valueOf writes the Double with a dot, and the field shows a comma decimal
            // separator. For example, 2.5 becomes "2,5".
            textQtdeUnidade.setText(qntdUnidadeMedida.replace(".", ","));

            EmbalagemRecebidaVO embalagem = bean.getEmbalagem();
            // Without a package on the bean, the combo keeps its current selection.
            if (embalagem != null) {
                setEmbalagem(embalagem.getCodigo());
            }

            codigoFilial = bean.getFilial().getCodigo();
            setCategoriaProdutoAlimento(String.valueOf(bean.getCategoria()), String.valueOf(bean.getCodigoProduto()));
            setTipoRecebimento(bean.getTipoRecebimentoProduto());
            textAnoPRP.setText(String.valueOf(bean.getAnoPrpProduto()));
            textCicloPRP.setText(bean.getCicloPrpProduto());
            textAmostraPRP.setText(bean.getAmostraPrpProduto());
            textAmostraSupPRP.setText(bean.getAmostraSuplementarPrpProduto());
            textHoraInicioTurnoPRP.setText(bean.getHoraInicioTurnoPrpProduto());
            textTurnoPRP.setText(bean.getTurnoPrpProduto());
            textLinhaPRP.setText(bean.getLinhaPrpProduto());
            textVolumeAbatePRP.setText(bean.getVolumeAbatePrpProduto());
            textProgramaPRP.setText(bean.getPrograma());

            carregarProdutos(String.valueOf(bean.getCodigoProduto()));
            setTipoRecebimento(bean.getTipoRecebimentoProduto());

        }
    }

    /**
     * Copies another panel's state into this one. Date and time fields go through getters that
     * return null when validation fails, while the other text fields are copied as typed.
     */
    public void atualizarValores(PanelAlimentos alimentos) {
        if (alimentos != null) {

            this.textCodVPais.setText(alimentos.getTextCodVPais().getText());
            this.numeroCertificado.setText(alimentos.getNumeroCertificado());
            this.termoColetaAmostra.setText(alimentos.getTermoColetaAmostra());
            this.textFornecedor.setText(alimentos.getFornecedor());
            this.textDescricaoProduto.setText(alimentos.getDescricaoProduto());
            this.textAreaProduto.setText(alimentos.getAreaProduto());
            this.textDataFabricacao.setText(alimentos.getDataFabricacao());
            this.certificadoOrigem.setText(alimentos.getCertificadoOrigem());
            this.textNumeroRegistro.setText(alimentos.getNumeroRegistro());
            this.textTemperaturaColeta.setText(alimentos.getTemperaturaColeta());
            this.textNumeroLote.setText(alimentos.getNumeroLote());
            this.textDataValidade.setText(alimentos.getDataValidade());
            this.textMarcaProduto.setText(alimentos.getMarcaProduto());
            this.textLacre.setText(alimentos.getLacre());
            this.textLacreContraprova.setText(alimentos.getLacreContraprova());
            this.textLacreContraprovaEmpresa.setText(alimentos.getLacreContraprovaEmpresa());
            this.textDoctoReferencia.setText(alimentos.getDoctoReferencia());
            this.textNumeroSolicitacao.setText(alimentos.getNumeroSolicitacao());
            this.textLocalColetado.setText(alimentos.getLocalColeta());
            this.textTemperaturaRecebimento.setText(alimentos.getTemperaturaRecebimento());
            this.textOrdemCompra.setText(alimentos.getOrdemCompra());
            this.textDataColeta.setText(alimentos.getDataColeta());
            this.textHoraColeta.setText(alimentos.getHoraColeta());
            this.textSanitarias.setText(alimentos.getSanitarias());
            this.textCondicoes.setText(alimentos.getCondicoes());
            this.textProcedimento.setText(alimentos.getProcedimento());
            this.textPartida.setText(alimentos.getPartida());
            this.textDataRecebimento.setText(alimentos.getDataRecebimento());
            this.textHoraRecebimento.setText(alimentos.getHoraRecebimento());
            // Combos are copied by selecting the other panel's item object in this panel's combo.
            this.comboTipoRecebimento.setSelectedItem(alimentos.comboTipoRecebimento.getSelectedItem());
            this.textQtdeAmostras.setText(String.valueOf(alimentos.getQtdeAmostras()));
            this.textQtdeUnidade.setText(String.valueOf(alimentos.getQtdeUnidade()));
            this.comboUnidade.setSelectedItem(alimentos.comboUnidade.getSelectedItem());
            this.comboEmbalagem.setSelectedItem(alimentos.comboEmbalagem.getSelectedItem());
            this.comboProduto.setSelectedItem(alimentos.comboProduto.getSelectedItem());
            Object categoria = alimentos.comboCategoria.getSelectedItem();
            if (categoria instanceof TipoRecebimento && !Funcoes.textoVazio(categoria.toString())) {
                this.codigoFilial = alimentos.codigoFilial;
                setCategoriaProdutoAlimento(((TipoRecebimento) categoria).codigo, alimentos.getCodigoProdutoAlimento());
            }
            this.textAnoPRP.setText(alimentos.textAnoPRP.getText());
            this.textCicloPRP.setText(alimentos.getCicloPRP());
            this.textAmostraPRP.setText(alimentos.getAmostraPRP());
            this.textAmostraSupPRP.setText(alimentos.getAmostraSupervisaoPRP());
            this.textHoraInicioTurnoPRP.setText(alimentos.textHoraInicioTurnoPRP.getText());
            this.textTurnoPRP.setText(alimentos.getTurnoPRP());
            this.textLinhaPRP.setText(alimentos.getLinhaPRP());
            this.textVolumeAbatePRP.setText(alimentos.getVolumeAbatePRP());
            this.textProgramaPRP.setText(alimentos.getTextProgramaPRP());
            // Assigns the reference, so both panels then share the same map.
            this.produtoAlimentos = alimentos.produtoAlimentos;
            codigoProdutoAlimento = codigoProdutoAlimento;
            this.codigoFilial = alimentos.codigoFilial;
        }
    }

    /**
     * Método que retorna o texto do componente textProgramaPRP.
     *
     * @return o programaPRP
     */
    public String getTextProgramaPRP() {
        return textProgramaPRP.getText();
    }

    /**
     * @param textProgramaPRP o programaPRP to set
     */
    public void setProgramaPRP(String textProgramaPRP) {
        this.textProgramaPRP.setText(textProgramaPRP);
    }

    @Override
    public PanelAlimentos clone() {
        // Builds a new panel rather than copying fields. Units and packages are queried again by
        // the constructor, and then the values are copied over.
        PanelAlimentos clone = new PanelAlimentos();
        clone.atualizarValores(this);
        return clone;
    }

}
