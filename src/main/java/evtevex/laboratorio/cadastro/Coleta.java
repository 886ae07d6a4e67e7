/*
 * Edits rows of the coletas table for the default branch (Variaveis.filialPadrao): address, city,
 * neighbourhood, CEP, phone, two percentages, an external-material flag and a grid of linked fees.
 * The inherited actions novo, editar, salvar, excluir, cancelar and fechar move the form between
 * status 1, 2 (new) and 3 (edit), and controlaCampos enables the inputs only in statuses 2 and 3.
 * A record is loaded by the focus-lost listener on txtCodigo, not by the actions themselves. City,
 * neighbourhood and fee codes are resolved on focus loss, with "Não cadastrado" as the not-found
 * marker that validaCampos rejects. salvar copies the fields into coletaBean and passes it to
 * ColetaService.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.cadastro.ColetaBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.TaxaColetaService;
import evtevex.service.cadastro.TaxaService;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.JOptionPane;

/**
 * actionPerformed handles events whose source is buttonPesqTaxa or buttonAddTaxa, both built by
 * ComponenteFactory with this form passed in; the other buttons get anonymous listeners in jbInit.
 */
public class Coleta extends FrmCadPadrao implements ActionListener {
    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    private JLabel labelCidade;
    private TTextField txtCidade;
    private JButton buttonBuscaCidade;
    private JButton buttonBuscaBairro;
    private TTextField txtDescCidade;
    private JLabel labelEndereco;
    private TTextField txtEndereco;
    private JLabel labelComplemento;
    private TTextField txtComplemento;
    private JLabel labelBairro;
    private TTextField txtCodBairro;
    private TTextField txtDescBairro;
    private JLabel labelCEP;
    private TTextField txtCEP;
    private JLabel labelFone;
    private TTextFieldTelefone txtFone;
    private JLabel labelComissao;
    private TTextField txtComissao;
    private JLabel labelDescontoProducao;
    private JLabel jPercComis;
    private TTextField txtDescontoProducao;
    private TitledBorder tbComissDesc;
    private JLabel jPercDesc;
    private JPanel panelDescontoComissao;
    /**
     * Code of the last record passed to insert or update, set in salvar after the service call and
     * returned by getRetornoParaPesquisa together with the column name col_codigo; empty until
     * then.
     */
    private String retornoParaPesquisa = "";
    private JTabbedPane abasInferior = new JTabbedPane();
    private JPanel jPanelTaxas = new JPanel();
    private JLabel jLabelCodTaxa = new JLabel("Código");
    private JLabel jLabelDescTaxa = new JLabel();
    private TTextField textFieldCodTaxa = new TTextField(9, TTextField.INTEIRO);
    private JButton buttonPesqTaxa = ComponenteFactory.novoJButton(this, true);
    private JLabel jLabelVlrDescTaxa = new JLabel();
    private JButton buttonAddTaxa = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);
    /**
     * Each grid row is added with four values: code, description, automatic flag and the TaxaVO
     * itself at index 3, which taxaJaAdicionada and getTaxaColetaVOsModelo read back. Only the
     * first three are declared columns.
     */
    private ModeloGridTable modeloGridTable = null;
    private JTable table = null;
    private JScrollPane scroll = null;
    /**
     * Fee most recently resolved by the fee code field's focus listener or by pesquisarTaxa, and
     * shared by taxaJaAdicionada and addicionarTaxa; null after a failed lookup or after a row was
     * added, which makes the OK button ask for a fee.
     */
    private TaxaVO taxaVO = new TaxaVO();
    private TaxaBean taxaBean = new TaxaBean();
    private TaxaService serviceTaxa = new TaxaService();
    private Set<TaxaColetaVO> taxaColetaVOs = new HashSet<TaxaColetaVO>();
    private TaxaColetaVO taxaColetaVO = new TaxaColetaVO();
    /**
     * Reused across saves: salvar overwrites its attributes before each insert or update, and
     * getTaxaColetaVOsModelo reads the collection code from it.
     */
    private ColetaBean coletaBean = new ColetaBean();
    private ColetaService coletaService = new ColetaService();
    private TaxaColetaService serviceTaxaColeta = new TaxaColetaService();
    /**
     * Loaded from col_marcarexterno by the code listener and saved through setMarcarExterno;
     * limparCampos unchecks it.
     */
    private JCheckBox checkMarcarComoExterno = new JCheckBox("Marcar exames como material externo");

    @Override
    public void defineAcessos() {
        // The codes are parsed from fixed strings and handed to the base class setters;
        // getModuloAcesso is static, so the base code can be read without an instance.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0100500001"));
        setModuloEdita(Long.parseLong("0100500002"));
        setModuloApaga(Long.parseLong("0100500003"));
    }

    //Construtor
    public Coleta() {
        // A failure in jbInit is shown through ErrorLogger rather than thrown, so construction
        // still completes.
        try{
            jbInit();
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Coleta");
        }
        // Upper-casing for the whole form follows the general parameter, but the code and
        // neighbourhood fields are then forced to upper case in every case, in line with the
        // upper() comparisons used when they are queried.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        txtCodigo.setUpperCase(true);
        txtCodBairro.setUpperCase(true);
    }

    //Função padrão.
    public void jbInit()throws Exception{
        // Controls on painelCentral are placed with absolute bounds, while the two tab panels use
        // GridBagLayout. Listeners are attached at the end, after controlaCampos has set the
        // initial enabled state.
        this.setName("Coleta");
        this.setLabelDescricao("Cadastro de locais de coleta");
        this.setLabelFormulario("Cadastro de coletas");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_local_coleta.jpg"));
        labelCodigo = new JLabel();
        txtCodigo = new TTextField(5);
        txtCodigo.setName("txtCodigo");
        txtDescricao = new TTextField(80);
        txtDescricao.setName("txtDescricao");
        labelDescricao = new JLabel();
        labelCidade = new JLabel();
        txtCidade = new TTextField(5,TTextField.INTEIRO);
        txtCidade.setName("txtCidade");
        buttonBuscaCidade = new JButton();
        buttonBuscaCidade.setName("jButton1");
        buttonBuscaBairro = new JButton();
        buttonBuscaBairro.setName("jButton2");
        txtDescCidade = new TTextField(80);
        txtDescCidade.setName("txtDescCidade");
        txtDescBairro = new TTextField(80);
        txtDescBairro.setName("txtDescBairro");
        labelEndereco = new JLabel();
        txtEndereco = new TTextField(80);
        txtEndereco.setName("txtEndereco");
        labelComplemento = new JLabel();
        txtComplemento = new TTextField(50);
        txtComplemento.setName("txtComplemento");
        labelBairro = new JLabel();
        txtCodBairro = new TTextField(5);
        txtCodBairro.setName("txtCodBairro");
        labelCEP = new JLabel();
        txtCEP = new TTextField(9,TTextField.CEP);
        txtCEP.setName("txtCEP");
        labelFone = new JLabel();
        txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
        txtFone.setName("txtFone");
        labelComissao = new JLabel();
        jPercComis = new JLabel("%");
        txtComissao = new TTextField(6, TTextField.DECIMAL,2);
        txtComissao.setName("txtComissao");
        labelDescontoProducao = new JLabel();
        jPercDesc = new JLabel("%");
        txtDescontoProducao = new TTextField(6, TTextField.DECIMAL,2);
        txtDescontoProducao.setName("txtDescontoProducao");
        panelDescontoComissao = new JPanel(new GridBagLayout());
        labelCodigo.setDisplayedMnemonic('D');
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setText("Código:");
        txtCodigo.setText("");
        labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
        txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
        txtDescricao.setBounds(new Rectangle(97, 28, 400, 20));
        txtDescricao.setText("");
        labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
        labelDescricao.setText("Descrição:");
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');
        labelCidade.setText("Cidade:");
        labelCidade.setBounds(new Rectangle(5, 51, 63, 14));
        txtCidade.setBounds(new Rectangle(97, 49, 69, 20));
        buttonBuscaCidade.setBounds(new Rectangle(167, 49, 20, 20));
        buttonBuscaCidade.setFocusable(false);
        buttonBuscaCidade.setText("");
        Funcoes.imagemPesquisa(buttonBuscaCidade);
        txtDescCidade.setText("");
        txtDescCidade.setEditable(false);
        txtDescCidade.setFocusable(false);
        txtDescCidade.setBounds(new Rectangle(188, 49, 309, 20));
        labelEndereco.setText("Endereço:");
        labelEndereco.setBounds(new Rectangle(5, 72, 63, 14));
        txtEndereco.setText("");
        txtEndereco.setBounds(new Rectangle(97,  70, 400, 20));
        labelComplemento.setText("Complemento:");
        labelComplemento.setBounds(new Rectangle(5, 93, 92, 14));
        txtComplemento.setText("");
        txtComplemento.setBounds(new Rectangle(97, 91, 400, 20));
        labelBairro.setText("Bairro:");
        labelBairro.setBounds(new Rectangle(5, 114, 63, 14));
        txtCodBairro.setText("");
        txtCodBairro.setBounds(new Rectangle(97, 112, 69, 20));
        buttonBuscaBairro.setBounds(new Rectangle(167, 112, 20, 20));
        buttonBuscaBairro.setFocusable(false);
        buttonBuscaBairro.setText("");
        Funcoes.imagemPesquisa(buttonBuscaBairro);
        txtDescBairro.setText("");
        txtDescBairro.setEditable(false);
        txtDescBairro.setFocusable(false);
        txtDescBairro.setBounds(new Rectangle(188, 112, 130, 20));
        labelCEP.setBounds(new Rectangle(346, 114, 35, 14));
        labelCEP.setText("CEP:");
        txtCEP.setBounds(new Rectangle(381, 112, 93, 20));
        txtCEP.setText("");
        bBuscaCep.setText("CEP:");
        bBuscaCep.setBounds(new Rectangle(476, 112, 20, 20));
        bBuscaCep.setText("");
        labelFone.setBounds(new Rectangle(5,135, 63, 14));
        labelFone.setText("Fone:");
        txtFone.setBounds(new Rectangle(97,133, 116, 20));
        txtFone.clear();
        checkMarcarComoExterno.setBounds(97, 155, 300, 20);
        checkMarcarComoExterno.setName("checkMarcarComoExterno");
        panelDescontoComissao.setBounds(new Rectangle(5, 180, 493, 75));
        jPanelTaxas.setBounds(new Rectangle(5, 156, 493, 75));
        //Comissão
        GridBagConstraints bagLayoutComissaoDesconto = new GridBagConstraints();
        // Row 0 holds label, field and percent sign in columns 0 to 2, followed by an empty label
        // with weightx 1 in column 3 that absorbs spare width, so the three controls stay at the
        // left edge.
        bagLayoutComissaoDesconto.gridx = 0;
        bagLayoutComissaoDesconto.gridy = 0;
        bagLayoutComissaoDesconto.weightx = 0.0;
        bagLayoutComissaoDesconto.weighty = 0.0;
        bagLayoutComissaoDesconto.anchor = GridBagConstraints.WEST;
        bagLayoutComissaoDesconto.insets = new Insets(1, 0, 0, 1);
        bagLayoutComissaoDesconto.fill = GridBagConstraints.NONE;
        labelComissao.setText("Comissão:");
        panelDescontoComissao.add(labelComissao, bagLayoutComissaoDesconto);
        txtComissao.setPreferredSize(new Dimension(55, 20));
        txtComissao.setMinimumSize(new Dimension(55, 20));
        txtComissao.setText("");
        bagLayoutComissaoDesconto.gridx++;
        panelDescontoComissao.add(txtComissao, bagLayoutComissaoDesconto);
        bagLayoutComissaoDesconto.gridx++;
        jPercComis.setPreferredSize(new Dimension(30, 14));
        jPercComis.setMinimumSize(new Dimension(30, 14));
        panelDescontoComissao.add(jPercComis, bagLayoutComissaoDesconto);
        bagLayoutComissaoDesconto.weightx = 1.0;
        bagLayoutComissaoDesconto.fill = GridBagConstraints.HORIZONTAL;
        panelDescontoComissao.add(new JLabel(), bagLayoutComissaoDesconto);
        //Desconto de produção.
        bagLayoutComissaoDesconto.weightx = 0.0;
        bagLayoutComissaoDesconto.fill = GridBagConstraints.NONE;
        labelDescontoProducao.setText("Desconto de produção:");
        // The second row starts again at column 0 with weightx and fill already reset; otherwise
        // the discount controls would inherit the filler's horizontal stretching.
        bagLayoutComissaoDesconto.gridx = 0;
        bagLayoutComissaoDesconto.gridy++;
        panelDescontoComissao.add(labelDescontoProducao, bagLayoutComissaoDesconto);
        txtDescontoProducao.setPreferredSize(new Dimension(55, 20));
        txtDescontoProducao.setMinimumSize(new Dimension(55, 20));
        txtDescontoProducao.setText("");
        bagLayoutComissaoDesconto.gridx++;
        panelDescontoComissao.add(txtDescontoProducao, bagLayoutComissaoDesconto);
        jPercDesc.setPreferredSize(new Dimension(30, 14));
        bagLayoutComissaoDesconto.gridx++;
        panelDescontoComissao.add(jPercDesc, bagLayoutComissaoDesconto);
        // A final empty label spanning three columns with both weights at 1 takes the remaining
        // space, keeping the two rows at the top-left of the tab.
        bagLayoutComissaoDesconto.gridy++;
        bagLayoutComissaoDesconto.weightx = 1.0;
        bagLayoutComissaoDesconto.weighty = 1.0;
        bagLayoutComissaoDesconto.gridwidth = 3;
        bagLayoutComissaoDesconto.fill = GridBagConstraints.BOTH;
        panelDescontoComissao.add(new JLabel(), bagLayoutComissaoDesconto);
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelFone, null);
        painelCentral.add(labelBairro, null);
        painelCentral.add(labelComplemento, null);
        painelCentral.add(labelEndereco, null);
        painelCentral.add(labelCidade, null);
        painelCentral.add(txtFone, null);
        painelCentral.add(checkMarcarComoExterno, null);
        painelCentral.add(txtCodBairro, null);
        painelCentral.add(buttonBuscaBairro, null);
        painelCentral.add(txtDescBairro, null);
        painelCentral.add(txtComplemento, null);
        painelCentral.add(txtEndereco, null);
        painelCentral.add(txtCidade, null);
        painelCentral.add(txtDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(buttonBuscaCidade, null);
        painelCentral.add(bBuscaCep, null);
        painelCentral.add(txtDescCidade, null);
        painelCentral.add(labelCEP, null);
        painelCentral.add(txtCEP, null);
        jPanelTaxas.setLayout(new GridBagLayout());
        // The tab pane sits below the phone and checkbox rows; once the two panels are added as
        // tabs, the pane lays them out, so the bounds set on them earlier no longer decide their
        // position.
        abasInferior.setBounds(new Rectangle(5, 185, 493, 200));

        abasInferior.add(panelDescontoComissao, "Comissão/Desconto");
        abasInferior.setName("abasInferior");

        //Layout para taxa
        GridBagConstraints layoutTaxa = new GridBagConstraints();
        // Fee panel grid: row 0 has the "Código" caption over column 0 and the description caption
        // over column 2; row 1 holds code field, search button, description label and OK button;
        // row 2 holds the grid.
        layoutTaxa.fill = GridBagConstraints.EAST;
        layoutTaxa.anchor = GridBagConstraints.WEST;
        layoutTaxa.gridx = 0;
        layoutTaxa.gridy = 0;
        layoutTaxa.weightx = 0.0;
        layoutTaxa.weighty = 0.0;
        layoutTaxa.insets = new Insets(1, 0, 0, 1);
        jPanelTaxas.add(jLabelCodTaxa, layoutTaxa);

        // gridx is advanced twice so the description caption lines up with the description label
        // below it, skipping the search button's column.
        layoutTaxa.gridx++;
        layoutTaxa.gridx++;
        jPanelTaxas.add(jLabelDescTaxa, layoutTaxa);

        layoutTaxa.gridx = 0;
        layoutTaxa.gridy++;
        layoutTaxa.insets = new InsetsUIResource(1, 0, 0, 0);
        textFieldCodTaxa.setPreferredSize(new Dimension(80, 20));
        textFieldCodTaxa.setName("textFieldCodTaxa");
        textFieldCodTaxa.setMinimumSize(new Dimension(80, 20));
        jPanelTaxas.add(textFieldCodTaxa, layoutTaxa);

        layoutTaxa.insets = new InsetsUIResource(1, 0, 0, 1);
        layoutTaxa.gridx++;
        buttonPesqTaxa.setPreferredSize(new Dimension(20, 20));
        buttonPesqTaxa.setName("buttonPesqTaxa");
        buttonPesqTaxa.setMinimumSize(new Dimension(20, 20));
        jPanelTaxas.add(buttonPesqTaxa, layoutTaxa);

        layoutTaxa.gridx++;
        jLabelVlrDescTaxa.setPreferredSize(new Dimension(20, 20));
        jLabelVlrDescTaxa.setMinimumSize(new Dimension(20, 20));
        jLabelVlrDescTaxa.setBorder(new TitledBorder(""));
        // Only the description label gets weightx 1, so it takes all extra width and keeps the OK
        // button at the right.
        layoutTaxa.weightx = 1.0;
        layoutTaxa.fill = GridBagConstraints.HORIZONTAL;
        jPanelTaxas.add(jLabelVlrDescTaxa, layoutTaxa);

        layoutTaxa.gridx++;
        buttonAddTaxa.setPreferredSize(new Dimension(40, 20));
        buttonAddTaxa.setName("buttonAddTaxa");
        buttonAddTaxa.setMinimumSize(new Dimension(40, 20));
        layoutTaxa.weightx = 0.0;
        layoutTaxa.fill = GridBagConstraints.EAST;
        jPanelTaxas.add(buttonAddTaxa, layoutTaxa);
        // The anonymous model fixes column type and editability by index; a columnIndex outside 0
        // to 2 would throw from the arrays below.
        modeloGridTable = new ModeloGridTable(new String[]{"Código", "Descrição", "Automática"}){
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Boolean for "Automática" makes JTable render and edit that column as a checkbox.
                Class[] valores = new Class[]{
                    Integer.class,
                    String.class,
                    Boolean.class
                };
                return valores[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only "Automática" can be changed in place; code and description come from the
                // fee record.
                boolean[] valores = new boolean[]{
                    false, false, true
                };
                return valores[columnIndex];
            }
        };
        table = new JTable(modeloGridTable);
        table.setName("table");
        modeloGridTable.setColumnSize(new int[]{72, 0, 70}, table);
        scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(100,100));
        scroll.setMinimumSize(new Dimension(100, 100));
        layoutTaxa.weightx = 1.0;
        layoutTaxa.weighty = 1.0;
        // The grid spans four columns with both weights at 1, filling the rest of the tab.
        layoutTaxa.gridy++;
        layoutTaxa.gridx = 0;
        layoutTaxa.gridwidth = 4;
        layoutTaxa.fill = GridBagConstraints.BOTH;
        jPanelTaxas.add(scroll, layoutTaxa);
        abasInferior.add(jPanelTaxas, "Taxas");
        painelCentral.add(abasInferior);
        abasInferior.setName("abasInferior");
        // Runs once here so the form opens with its inputs enabled or disabled according to the
        // inherited initial status.
        controlaCampos();
        // F2 in the fee code field clicks the search button, so it goes through actionPerformed
        // and does nothing while the button is disabled.
        textFieldCodTaxa.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2){
                    buttonPesqTaxa.doClick();
                }
            }
        });
        textFieldCodTaxa.setName("textFieldCodTaxa");
        // Delete on a selected grid row asks before removing it; with no selection the row index
        // is -1 and nothing happens.
        table.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE){
                    int row = ((JTable)e.getSource()).getSelectedRow();
                    if(row >= 0){
                        int resp = 0;
                        resp = Funcoes.mensagem(painelCentral, "Deseja remover a taxa da composição ?", Funcoes.MENSAGEM_PERGUNTA);
                        // YES_OPTION confirms the removal, as with the other confirmations in
                        // this form. The table is re-sorted whether or not a row was removed.
                        if(resp == JOptionPane.YES_OPTION){
                            modeloGridTable.removeLine(row);
                        }
                        ordenarTabelaTaxa();
                    }
                }
            }
        });
        // Clears the description, then resolves a non-empty code, replacing taxaVO with the lookup
        // result and rewriting the field with the code the service returned. An empty field skips
        // the lookup and leaves taxaVO as it was.
        textFieldCodTaxa.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try{
                    jLabelVlrDescTaxa.setText("");
                    if(!Funcoes.textoVazio(textFieldCodTaxa.getText())){
                        taxaVO = (TaxaVO) serviceTaxa.getVO(Variaveis.filialPadrao, textFieldCodTaxa.getText());
                        if(taxaVO != null){
                            textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
                            jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
                        }else{
                            jLabelVlrDescTaxa.setText("Não cadastrado");
                            textFieldCodTaxa.selectAll();
                        }
                    }
                }catch(Exception ex){
                    Funcoes.mensagem(painelCentral, "Não foi possível consultar setor.", Funcoes.MENSAGEM_ERRO);
                }
            }
        });
        buttonBuscaCidade.addActionListener(new java.awt.event.ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                buscaCidade();
            }
        });
        //Botão de bairro
        buttonBuscaBairro.addActionListener(new java.awt.event.ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                buscaBairro();
            }
        });
        // The button and F2 in the CEP field both pass the address, city and neighbourhood fields
        // to CEP.buscarCEP; only the button returns focus to the CEP field afterwards.
        bBuscaCep.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Coleta.this);
                ScreenUtil.requisitarFoco(txtCEP);
            }
        });
        txtCEP.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_F2){
                    CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Coleta.this);
                }
            }
        });
        txtCEP.addFocusListener(new FocusListener() {
            @Override public void focusGained(FocusEvent e) {}

            @Override public void focusLost(FocusEvent e) {
                // Validation runs only for a non-empty CEP when focus moves to a sibling on the
                // same parent; leaving the window (null opposite) or entering a field inside a tab
                // skips it. An invalid CEP pulls focus back.
                if(!Funcoes.textoVazio(txtCEP) && e.getOppositeComponent() != null && e.getOppositeComponent().getParent() == txtCEP.getParent()){
                    boolean validaCEP = CEP.cepValido(txtCEP);
                    if(!validaCEP) ScreenUtil.requisitarFoco(txtCEP);
                }
            }
        });
        txtCidade.addFocusListener(new FocusAdapter() {
            @Override public void focusLost(FocusEvent e) {
                // Non-digit text is marked not found without a query, so only digit strings reach
                // the SQL: "12a" yields "Não cadastrado", while "12" queries cid_codigo=12. An
                // empty code also gets the marker.
                String codCidade = txtCidade.getText().trim();
                if (codCidade.length() > 0 && !codCidade.matches("\\d+")) {
                    txtDescCidade.setText("Não cadastrado");
                } else if (codCidade.length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            ResultSet rs = Conexao.executeQuery(st, "select cid_nome, cid_uf from cidades where fil_codigo = "+Variaveis.filialPadrao+" and cid_codigo=" + codCidade);
                            if (rs.next()) {
                                // The description shows the city name followed by its state in
                                // parentheses; validaCampos later rejects the not-found marker set
                                // in the other branches.
                                txtDescCidade.setText(rs.getString("cid_nome")+" ("+rs.getString("cid_uf")+")");
                            } else {
                                txtDescCidade.setText("Não cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            // On a database error the edit is abandoned: status 1 and
                            // controlaCampos disable the inputs.
                            Funcoes.mensagem(Coleta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                } else {
                    txtDescCidade.setText("Não cadastrado");
                }
            }
        });
        txtCodBairro.addFocusListener(new FocusAdapter() {
            @Override public void focusLost(FocusEvent e) {
                // Unlike the city field, an empty neighbourhood clears the description instead of
                // marking it not found. The code is compared case-insensitively, with
                // getTextDBEscape supplying the SQL literal inside upper().
                if (txtCodBairro.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            ResultSet rs = Conexao.executeQuery(st, "select bai_descricao from bairro where fil_codigo = "+Variaveis.filialPadrao+" and upper(bai_codigo)=upper("+ txtCodBairro.getTextDBEscape()+")");
                            if (rs.next()) {
                                txtDescBairro.setText(rs.getString("bai_descricao"));
                            } else {
                                txtDescBairro.setText("Não cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(Coleta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                } else {
                    txtDescBairro.setText("");
                }
            }
        });
        //Código
        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override public void focusLost(FocusEvent e) {
                if (txtCodigo.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            // Left joins keep the collection row even when its city or
                            // neighbourhood is not found; their descriptions then come back null.
                            StringBuilder buf = new StringBuilder("select a.col_descricao, a.cid_codigo, a.col_cep, a.col_endereco, a.col_cep, ");
                            buf.append(" a.col_complemento, a.col_fone, b.cid_nome, b.cid_uf, c.bai_descricao, a.bai_codigo, a.col_comissao, a.col_descontoproducao , a.col_marcarexterno ");
                            buf.append("from coletas a left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo=b.cid_codigo ");
                            buf.append("left  join bairro c on a.fil_codigo = c.fil_codigo and upper(a.bai_codigo)=upper(c.bai_codigo) ");
                            buf.append(" where a.fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(a.col_codigo)=upper(");
                            buf.append(txtCodigo.getTextDBEscape());
                            buf.append(")");
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                // An existing code typed while creating (status 2) switches the
                                // form to editing, so salvar updates it and validaCampos skips its
                                // duplicate check.
                                if (getStatus() == 2) {
                                    setStatus(3);
                                }
                                txtDescricao.setText(rs.getString("col_descricao"));
                                txtCidade.setText(rs.getString("cid_codigo"));
                                // The city description is only written when the joined city
                                // exists; otherwise the field keeps its current text.
                                if (!DBUtil.campoNull(rs.getString("cid_nome"))) {
                                    txtDescCidade.setText(rs.getString("cid_nome")+" ("+rs.getString("cid_uf")+")");
                                }
                                txtEndereco.setText(rs.getString("col_endereco"));
                                txtComplemento.setText(rs.getString("col_complemento"));
                                txtCodBairro.setText(rs.getString("bai_codigo"));
                                txtDescBairro.setText(rs.getString("bai_descricao"));
                                txtCEP.setText(rs.getString("col_cep"));
                                txtFone.setText(rs.getString("col_fone"));
                                // getString is tested first because getDouble returns 0 for SQL
                                // NULL, which would show 0 instead of an empty field.
                                txtComissao.setText(rs.getString("col_comissao") == null? "" : Funcoes.formataDecimal(txtComissao.getMaskDecimal(), rs.getDouble("col_comissao")));
                                txtDescontoProducao.setText(rs.getString("col_descontoproducao") == null? "" : Funcoes.formataDecimal(txtDescontoProducao.getMaskDecimal(), rs.getDouble("col_descontoproducao")));
                                // A NULL flag reads as false through getBoolean.
                                checkMarcarComoExterno.setSelected(rs.getBoolean("col_marcarexterno"));
                                // The key is locked once loaded, so the record being edited cannot
                                // be renamed before saving.
                                txtCodigo.setEnabled(false);
                                try {
                                    // Fee links for this code and branch are appended to the grid,
                                    // each row carrying the TaxaVO at index 3; the grid is not
                                    // cleared here, and editar and novo clear it beforehand
                                    // through limparCampos.
                                    Set<TaxaColetaBean> taxaColetaBeans = serviceTaxaColeta.load(" where col_codigo = " + txtCodigo.getTextDBEscape() + " and fil_codigo = " + Variaveis.filialPadrao);
                                    for(TaxaColetaBean taxaColetaBean: taxaColetaBeans){
                                        modeloGridTable.addLine(new Object[]{taxaColetaBean.getTaxa().getCodigo(), taxaColetaBean.getTaxa().getDescricao(), taxaColetaBean.getAutomatica(), taxaColetaBean.getTaxa()});
                                    }
                                    ordenarTabelaTaxa();
                                } catch (Exception ex) {
                                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Erro ao buscar a lista de taxas do registro de coleta.", ex.getStackTrace());
                                }
                            } else if (getStatus() == 3) {
                                // Reached when no row matched while editing: editing ends with
                                // status 1. While creating, an unknown code is simply accepted as
                                // new.
                                Funcoes.mensagem(Coleta.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                setStatus(1);
                                controlaCampos();
                            }
                        }
                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Coleta.this, sqlex.getMessage(),sqlex.getStackTrace(), "Coleta");
                    }
                }
            }
        });
    }
    //Atalho de pesquisa
    private boolean pesquisar() {
        // Returns whether the search dialog returned a row; either way focus goes back to the code
        // field, whose focus-lost listener performs the actual load.
        Hashtable resultado = Pesquisas.coleta(getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if (retorno){
            txtCodigo.setText(resultado.get("col_codigo").toString());
        }
        txtCodigo.requestFocus();
        return retorno;
    }

    @Override
    public void cancelar() {
        // YES_OPTION confirms; anything else keeps the data being edited.
        if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
            this.limparCampos();
            this.setStatus(1);
            this.controlaCampos();
        }
    }

    @Override
    public void editar() {
        // Editing uses a TEXTO document of length 5, while novo installs a CODIGO document of the
        // same length; upper-casing is set again after the document swap.
        txtCodigo.setDocument(new TTextField().criaDocument(5 , TTextField.TEXTO));
        txtCodigo.setUpperCase(true);
        limparCampos();
        // Status 3 is only set when a record was picked; with no result the status stays as it was
        // and the fields remain empty.
        if (pesquisar()) {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }
    //Exclusão de registro
    @Override
    public void excluir() {
        Statement statement;
        // Fields are cleared before the search and again at the end, whatever the outcome.
        this.limparCampos();
        if (this.pesquisar()){
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // Status returns to 1 before the delete is attempted, so a failed delete also
                // leaves the inputs disabled.
                this.setStatus(1);
                this.controlaCampos();
                try {
                    statement = Conexao.getStatement();
                    if (statement != null) {
                        // The bean is fetched by the key of code and default branch, and receives
                        // the fee links built from the grid before it is passed to delete.
                        Map<String, Object> chaves = new HashMap<String, Object>();
                        chaves.put("col_codigo", txtCodigo.getText());
                        chaves.put("fil_codigo", Variaveis.filialPadrao);
                        ColetaBean coletaBean = (ColetaBean) coletaService.getBean(chaves);
                        coletaBean.setTaxaColetaVOs(getTaxaColetaVOsModelo());
                        coletaService.delete(coletaBean, coletaBean.getCodigo(), Variaveis.filialPadrao, ParametrosGerais.getCopiaColeta());
                        // arquivaSQL runs only after delete returns; any exception calls anulaSQL
                        // instead, and errors raised while handling it are ignored.
                        Conexao.arquivaSQL();
                    }
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(),ex.getStackTrace(), "Coleta");
                    } catch (Exception ex2) {
                    }
                }
            }
        }
        this.limparCampos();
    }
    //Fechar sem salvar ou depois do salvar
    @Override
    public void fechar() {
        // In status 1 the form hides at once; in any other status it hides only if the question is
        // answered YES.
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
            this.setVisible(false);
        }
    }
    //Tratamento para novo cadastro
    @Override
    public void novo() {
        // New records get a CODIGO document of length 5 and start with the default city from the
        // general parameters; its description stays empty until the city field loses focus.
        txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.CODIGO));
        txtCodigo.setUpperCase(true);
        this.limparCampos();
        this.setStatus(2);
        this.controlaCampos();
        txtCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
        txtCodigo.grabFocus();
    }
    //Tratamento na hora de gravar
    @Override
    public void salvar() {
        // Nothing is written unless validaCampos passes and a statement is available.
        if (validaCampos()){
            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
                    FilialVO filial = new FilialVO();
                    // Variaveis.filialPadrao is a string that must parse as an integer, here and
                    // in getTaxaColetaVOsModelo.
                    filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
                    CidadeVO cidadeVO = new CidadeVO();
                    // validaCampos has already rejected an empty city code before this parse.
                    cidadeVO.setCodigo(Integer.parseInt(txtCidade.getText()));
                    BairroVO bairroVO = new BairroVO();
                    bairroVO.setCodigo(txtCodBairro.getText());
                    coletaBean.setFilial(filial);
                    // The code must be set before getTaxaColetaVOsModelo runs below, since that
                    // method copies it from this bean into every link.
                    coletaBean.setCodigo(txtCodigo.getText());
                    coletaBean.setDescricao(txtDescricao.getText());
                    coletaBean.setCidColeta(cidadeVO);
                    coletaBean.setEndereco(txtEndereco.getText());
                    coletaBean.setComplemento(txtComplemento.getText());
                    coletaBean.setBairro(bairroVO);
                    coletaBean.setCep(txtCEP.getText());
                    coletaBean.setFone(txtFone.getText());
                    // An empty percentage is stored as 0, so a blank commission becomes 0.0;
                    // otherwise the output of limpaDecimal is parsed as a double.
                    coletaBean.setComissao(Double.valueOf(!Funcoes.textoVazio(txtComissao.getText())? Funcoes.limpaDecimal(txtComissao.getText()) : "0"));
                    coletaBean.setDescontoProducao(Double.parseDouble(!Funcoes.textoVazio(txtDescontoProducao.getText())? Funcoes.limpaDecimal(txtDescontoProducao.getText()) : "0"));
                    coletaBean.setTaxaColetaVOs(getTaxaColetaVOsModelo());
                    coletaBean.setMarcarExterno(checkMarcarComoExterno.isSelected());
                    // Status decides the operation: 2 inserts and 3 updates, both passing the copy
                    // setting from the general parameters.
                    if (getStatus() == 2) { //NOVO
                        coletaService.insert(coletaBean, txtCodigo.getText(), Variaveis.filialPadrao, ParametrosGerais.getCopiaColeta());
                    }
                    if (getStatus() == 3) { //EDITAR
                        coletaService.update(coletaBean, txtCodigo.getText(), Variaveis.filialPadrao, ParametrosGerais.getCopiaColeta());
                    }
                    // gravaAlteracaoColeta and arquivaSQL run only when the insert or update
                    // returned without an exception; on failure anulaSQL runs and the error is
                    // shown.
                    Util.gravaAlteracaoColeta(statement, txtCodigo.getText());
                    retornoParaPesquisa = txtCodigo.getText();
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try{
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Coleta");
                    }catch (Exception ex2){}
                }
                // Fields are cleared and status set to 1 whether the save succeeded or not.
                this.limparCampos();
                this.setStatus(1);
                this.controlaCampos();
            }
        }
    }
    //Habilita ou desabilita campos
    private void controlaCampos() {
        // Each listed control is enabled exactly in status 2 (new) and 3 (edit). The fee code
        // field is made non-editable rather than disabled, and the fee grid is not touched here.
        txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2 ? true : false);
        txtDescricao.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        txtCidade.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        txtEndereco.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        txtComplemento.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        txtCodBairro.setEnabled(getStatus() == 3 || getStatus() == 2 ? true : false);
        txtCEP.setEnabled(getStatus() == 3 || getStatus() == 2 ? true : false);
        txtFone.setEnabled(getStatus() == 3 || getStatus() == 2 ? true : false);
        txtComissao.setEnabled(getStatus() == 3 || getStatus() ==2);
        txtDescontoProducao.setEnabled(getStatus()==3 || getStatus()==2);
        buttonBuscaCidade.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        buttonBuscaBairro.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        bBuscaCep.setEnabled(getStatus()==3 || getStatus()==2? true : false);
        textFieldCodTaxa.setEditable(getStatus() == 3 || getStatus() == 2? true : false);
        buttonAddTaxa.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonPesqTaxa.setEnabled(getStatus() == 3 || getStatus() == 2);
        checkMarcarComoExterno.setEnabled(getStatus() == 3 || getStatus() == 2);
        
    }
    //Limpa campos
    private void limparCampos() {
        // Also empties the fee grid, the fee description and the fee code, so a record loaded next
        // starts from an empty grid.
        txtCodigo.setText("");
        txtDescricao.setText("");
        txtCidade.setText("");
        txtDescCidade.setText("");
        txtEndereco.setText("");
        txtComplemento.setText("");
        txtCodBairro.setText("");
        txtDescBairro.setText("");
        txtCEP.setText("");
        txtFone.clear();
        txtComissao.setText("");
        txtDescontoProducao.setText("");
        modeloGridTable.clear();
        jLabelVlrDescTaxa.setText("");
        textFieldCodTaxa.clear();
        checkMarcarComoExterno.setSelected(false);
    }
    //Validação do registro
    @Override
    public boolean validaCampos(){
        // The duplicate check runs only when creating and ignores case, so "ab1" collides with an
        // existing "AB1".
        if (getStatus()==2){
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = null;
                try {
                    rs = Conexao.executeQuery(st, "select col_codigo from coletas where fil_codigo = "+Variaveis.filialPadrao
                                                   +" and upper(col_codigo)=upper("+txtCodigo.getTextDBEscape().trim()+")");
                    // The result set is closed in the finally block even when the method returns
                    // false.
                    if ( (rs != null) && !DBUtil.resultIsEmpty(rs) ){
                        Funcoes.mensagem(this, "Coleta já cadastrada",Funcoes.MENSAGEM_ERRO);
                        txtCodigo.grabFocus();
                        return false;
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } catch (java.sql.SQLException sqlex ) {
                // A query error blocks the save and shows the driver's message.
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(),Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            }
        }
        // City and neighbourhood are both required: an empty code, an empty description or the
        // "Não cadastrado" marker left by the focus listeners fails, and these checks come before
        // those for code and description.
        if(Funcoes.textoVazio(txtDescCidade.getText()) || Funcoes.textoVazio(txtCidade) || txtDescCidade.getText().equalsIgnoreCase("Não cadastrado")){
            Funcoes.mensagem(this, "Informe a cidade.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtCidade);
            return false;
        }
        if(Funcoes.textoVazio(txtDescBairro.getText()) || Funcoes.textoVazio(txtCodBairro) || txtDescBairro.getText().equalsIgnoreCase("Não cadastrado")){
            Funcoes.mensagem(this, "Informe um bairro.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtCodBairro);
            return false;
        }
        // The remaining checks use trimmed text, so a code made only of spaces counts as empty.
        if (txtCodigo.getText().trim().length()==0) {
            Funcoes.mensagem(this,"Campo código não informado",Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
        }
        if (txtDescricao.getText().trim().length()==0) {
            Funcoes.mensagem(this,"Campo descrição não informado",Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }
        if (txtCidade.getText().trim().length()==0) {
            Funcoes.mensagem(this,"Campo cidade não informado",Funcoes.MENSAGEM_ERRO);
            txtCidade.selectAll();
            txtCidade.grabFocus();
            return false;
        }
        if(txtCidade.getText().trim().length()>0 && txtDescCidade.getText().equals("Não cadastrado")){
            Funcoes.mensagem(this,"Cidade não localizada",Funcoes.MENSAGEM_ERRO);
            txtCidade.selectAll();
            txtCidade.grabFocus();
            return false;
        }
        if(txtCodBairro.getText().trim().length() > 0 && txtDescBairro.getText().equals("Não cadastrado")){
            Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodBairro.selectAll();
            txtCodBairro.grabFocus();
            return false;
        }
        // Percentages above 100 are rejected: 150 fails while 100 passes. Negative values are not
        // checked here.
        if(txtComissao.getText().trim().length() > 0 && Double.parseDouble(Funcoes.limpaDecimal(txtComissao.getText())) > 100){
            Funcoes.mensagem(this, "Campo comissão com valor incorreto", Funcoes.MENSAGEM_ERRO);
            txtComissao.selectAll();
            txtComissao.grabFocus();
            return false;
        }
        if(txtDescontoProducao.getText().trim().length() > 0 && Double.parseDouble(Funcoes.limpaDecimal(txtDescontoProducao.getText())) > 100){
            Funcoes.mensagem(this, "Campo comissão com valor incorreto", Funcoes.MENSAGEM_ERRO);
            txtDescontoProducao.selectAll();
            txtDescontoProducao.grabFocus();
            return false;
        }
        // CEP is optional; only a filled one must have the correct length.
        if(!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP)){
            Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
            txtCEP.grabFocus();
            return false;
        }
        return true;
    }
    //Mapea F2 do campo cidade
    private void buscaCidade() {
        // The chosen code is written and focus returned to the field; its description appears when
        // the field's focus-lost listener runs. buscaBairro works the same way for the
        // neighbourhood.
        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
        if (resultado != null){
            txtCidade.setText(resultado.get("cid_codigo").toString());
        }
        txtCidade.requestFocus();
    }
    //Mapea F2 do campo bairro.
    private void buscaBairro() {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
        if (resultado != null){
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        }
        txtCodBairro.requestFocus();
    }
    //pressione F2
    @Override
    public void pressioneiF2(){
        // F2 goes to the city or neighbourhood search depending on which field has focus; the fee
        // code and CEP fields handle F2 in their own key listeners.
        if (txtCidade.hasFocus()){
            buscaCidade();
        }else if(txtCodBairro.hasFocus()){
            buscaBairro();
        }
    }
    public static long getModuloAcesso(){
        // Base access code, passed by defineAcessos to setModuloAcesso.
        return Long.parseLong("0100500000");
    }
    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }
    @Override
    public String getCampoRetornoParaPesquisa() {
        // Column name that goes with retornoParaPesquisa, the code of the last saved record.
        return "col_codigo";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Adding a fee first checks for duplicates: a repeat clears the lookup and refocuses the
        // code field without adding a row.
        if(e.getSource().equals(buttonPesqTaxa)){
            pesquisarTaxa();
        }else if(e.getSource().equals(buttonAddTaxa)){
            if(taxaJaAdicionada()){
                Funcoes.mensagem(getTopLevelAncestor(), "Taxa já foi informada", Funcoes.MENSAGEM_AVISO);
                jLabelVlrDescTaxa.setText("");
                textFieldCodTaxa.clear();
                ScreenUtil.requisitarFoco(textFieldCodTaxa);
                return;
            }
            addicionarTaxa();
        }
    }

    /**
     * Compares the code of taxaVO, the last looked-up fee, with the TaxaVO at index 3 of each row.
     * With rows for codes 3 and 7, a lookup of 7 returns true; a null taxaVO or code returns
     * false, leaving addicionarTaxa to report the missing fee.
     */
    private boolean taxaJaAdicionada() {
        for(int i = 0; i < modeloGridTable.getRowCount(); i++){
            TaxaVO tVO = (TaxaVO)modeloGridTable.getValueAt(i, 3);
            if(tVO != null && taxaVO != null && taxaVO.getCodigo() != null && tVO.getCodigo().equals(taxaVO.getCodigo())){
                return true;
            }
        }        
        return false;
    }

    private void addicionarTaxa() {
        // Adds the fee with "Automática" false and re-sorts by code; taxaVO is then nulled, so
        // pressing OK again without a new lookup shows "Informe a taxa."
        if(taxaVO != null && taxaVO.getCodigo() != null){
            modeloGridTable.addLine(new Object[]{taxaVO.getCodigo(), taxaVO.getDescricao(), false, taxaVO});
            ordenarTabelaTaxa();
            taxaVO = null;
            jLabelVlrDescTaxa.setText("");
            textFieldCodTaxa.clear();
            ScreenUtil.requisitarFoco(textFieldCodTaxa);
        }else{
            Funcoes.mensagem(getTopLevelAncestor(), "Informe a taxa.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFieldCodTaxa);
        }
    }

    private Set<TaxaColetaVO> getTaxaColetaVOsModelo() {
        // Builds a new set on each call, one link per grid row. The links share one FilialVO and
        // one ColetaVO whose code comes from coletaBean, and each carries its row's TaxaVO and
        // current checkbox value.
        Set<TaxaColetaVO> coletaVOs = new HashSet<TaxaColetaVO>();
        FilialVO filial = new FilialVO();
        ColetaVO coletaVO = new ColetaVO();
        coletaVO.setCodigo(coletaBean.getCodigo());
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        for(int i = 0; i < modeloGridTable.getRowCount(); i++){
            TaxaColetaVO taxaColetaVO = new TaxaColetaVO();
            taxaColetaVO.setFilial(filial);
            taxaColetaVO.setColeta(coletaVO);
            taxaColetaVO.setTaxa((TaxaVO) modeloGridTable.getValueAt(i, 3));
            taxaColetaVO.setAutomatica((Boolean) modeloGridTable.getValueAt(i, 2));
            coletaVOs.add(taxaColetaVO);
        }
        return coletaVOs;
    }

    private void pesquisarTaxa() {
        // Replaces taxaVO with the dialog's result; a null result marks the description as not
        // found and selects the code text.
        taxaVO = (TaxaVO) serviceTaxa.pesquisaVO(getTopLevelAncestor(), new TaxaVO(), "Pesquisando taxas", true);
        if (taxaVO != null) {
            textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
            jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
        } else {
            textFieldCodTaxa.selectAll();
            jLabelVlrDescTaxa.setText("Não cadastrado");
        }
    }
    private void ordenarTabelaTaxa() {
        // Sorts by the "Código" column without flipping direction, so each call after an add, load
        // or removal keeps the same order.
        modeloGridTable.ordenarColunaSemTrocarSentido(modeloGridTable.findColumn("Código"));
    }
}
