/*
 * Swing query screen that shows a supplier's inbound invoices without allowing edits. The user
 * first identifies the supplier: typing a code and pressing Enter, pressing F2, or using the
 * search button all end in preencheDadosFornecedor. The Carregar button then fills listaNotas and
 * the one-column invoice list. Selecting a row loads the full invoice into read-only fields, the
 * materials and installments grids and the tax strip. A three-value status drives which controls
 * controlaCampos enables, and novo() must run cancelar() before it sets the waiting-for-supplier
 * status.
 */
package evtevex.laboratorio.consultas.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.CadastroService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Built on FrmCadPadrao, but save, edit and delete are hidden in montaTela and their overrides are
 * empty, so the screen only reads data.
 */
public class ConsultaNotaFiscalEntradaFornecedor extends FrmCadPadrao {

	// estados...
	private final int STATUS_NONE = 0;
	/**
	 * Status set by novo(): the supplier code field and search button are enabled, but Carregar
	 * stays disabled until a supplier is found.
	 */
	private final int STATUS_CADNOTSEL = 1; // clicou em novo...
	/**
	 * Status set only by preencheDadosFornecedor once a lookup returns a supplier; it is the only
	 * status in which controlaCampos enables Carregar.
	 */
	private final int STATUS_CADSEL = 2; // informou o fornecedor...

	// nunca alterar a ordem destas constantes...
	private static final int DADOS_NOTA_NUMERO = 0;
	/**
	 * Positions inside each Object[] returned by buscaNotasFiscaisCadastroFornecedor.
	 * preencheListaNotas casts VALOR to Double and EMISSAO to Date, so the service rows must keep
	 * those types at these indexes.
	 */
	private static final int DADOS_NOTA_VALOR = 1;
	private static final int DADOS_NOTA_EMISSAO = 2;
	/**
	 * Read with toString() when a row is selected and passed as the invoice code to
	 * preencheDadosNotaFiscal.
	 */
	private static final int DADOS_NOTA_CODIGO = 3;

	/** coluna da lista de materiais (nunca alterar as constantes) */
	private static final int COLUNA_MATERIAL = 0;
	private static final int COLUNA_VALOR_UNITARIO = 1;
	private static final int COLUNA_QUANTIDADE = 2;
	private static final int COLUNA_VALOR_IPI = 3;
	private static final int COLUNA_VALOR_ICMS = 4;
	private static final int COLUNA_VALOR_LIQUIDO = 5;
	/**
	 * Index one past the six visible headers; each materials row stores its MaterialVO here so the
	 * Space-key handler can read it back.
	 */
	private static final int COLUNA_OBJETO = 6;

	// botões...
	private JButton buttonBuscaFornecedor = new JButton("");
	private JButton buttonCarregarFornecedor = new JButton("Carregar");
	// labels...
	private JLabel labelFornecedor = new JLabel("Fornecedor:");
	private JLabel labelNumero = new JLabel("Número:");
	private JLabel labelEmissao = new JLabel("Emissão:");
	private JLabel labelSerie = new JLabel("Série:");
	private JLabel labelFormaPgto = new JLabel("Forma Pgto.:");
	private JLabel labelValor = new JLabel("Valor Bruto:");
	private JLabel labelImpostos = new JLabel("Impostos:");
	private JLabel labelTotal = new JLabel("Valor Líquido:");
	private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelFantasiaFornecedor = new JLabel();
    private JLabel labelSituacaoNota = new JLabel();

	// text fields...
	private TTextField textCodigoFornecedor = new TTextField(8,
			TTextField.INTEIRO);
	private TTextField textNumero = new TTextField();
	private TTextField textImpostos = new TTextField(15, TTextField.DECIMAL);
	private TTextField textEmissao = new TTextField(10, TTextField.DATA);
	private TTextField textValor = new TTextField(15, TTextField.DECIMAL);
	private TTextField textTotal = new TTextField(15, TTextField.DECIMAL);
	private TTextField textCodSerie = new TTextField();
	private TTextField textCodFormaPgto = new TTextField();
	private TTextField textDescSerie = new TTextField();
	private TTextField textDescFormaPgto = new TTextField();
	private TTextField textUsuario = new TTextField();

	/**
	 * Kept in the same order as the lines added to modeloListaNotas, so the selected table row
	 * index is also the index into this list. It is set by preencheListaNotas and reset to null by
	 * cancelar.
	 */
	private ArrayList<Object[]> listaNotas = null; // lista de notas fiscais
	// disponíveis para escolha
	// grids
	private ModeloGridTable modeloListaNotas = new ModeloGridTable(
			new String[] { "Nota Fiscal" });
	private JTable tableListaNotas = new JTable(modeloListaNotas);
	private JScrollPane scrollListaNotas = new JScrollPane(tableListaNotas);

	private ModeloGridTable modeloMateriais = new ModeloGridTable(
			new String[] { "Material", "Vl. Unitário", "Qtde.", "Vl. IPI",
					"Vl. ICMS", "Vl. Líquido" });
	private JTable tableMateriais = new JTable(modeloMateriais);
	private JScrollPane scrollMateriais = new JScrollPane(tableMateriais);

	private ModeloGridTable modeloParcelas = new ModeloGridTable(
			new String[] { "Parcela", "Vencimento", "Vl. Total" });
	private JTable tableParcelas = new JTable(modeloParcelas);
	private JScrollPane scrollParcelas = new JScrollPane(tableParcelas);

	/** observacao da nota fiscal */
	private JTextArea areaObservacao = new JTextArea(
			new TTextAreaDocument(500));
	/**
	 * The observation area is filled from the loaded invoice and kept disabled by controlaCampos.
	 */
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);

	// impostos...
	private DetalhesImpostos detalhesImpostos = new DetalhesImpostos();

	// nota fiscal carregada...
	private NotaFiscalBean notaFiscalBean = null;
	
	/**
	 * Called from the F2 search, the Enter lookup and the search button. A null result (search
	 * cancelled or code not found) changes nothing, so the screen stays in its current status.
	 * Otherwise the status moves to STATUS_CADSEL and the controls are refreshed before the code
	 * and trade name are shown.
	 */
	public void preencheDadosFornecedor(EntidadeVO entidadeVO) {
		if (entidadeVO != null) {
			setStatus(STATUS_CADSEL); // status....
			controlaCampos();
			textCodigoFornecedor.setText(entidadeVO.getCodigo().toString());
            labelFantasiaFornecedor.setText(entidadeVO.getFantasia());
		}
	}

	/**
	 * Construtor padrão.
	 */
	public ConsultaNotaFiscalEntradaFornecedor() {
		// Builds every component and listener first, because novo() sets the status, runs
		// controlaCampos and requests focus on components that must already exist.
		montaTela();
		novo();
	}

	/**
	 * Monta a tela inteira.
	 */
	private void montaTela() {
		Funcoes.criaBarraDescricao(this, "Notas fiscais de entrada por fornecedor",
			"Visualização das notas fiscais de entrada de fornecedores", "consultas/consulta_nf_entrada.jpg");

		// Both informational labels get an empty titled border so they look like read-only boxes.
		ScreenUtil.setBorda(new Component[] { labelFantasiaFornecedor, labelSituacaoNota }, new TitledBorder(""));

		Dimension d = null;

		// rolagem modelo livro...
		scrollListaNotas
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Assigning d inside the call lets the same Dimension serve as both preferred and minimum
		// size, so GridBagLayout cannot shrink the invoice list below 85x100.
		scrollListaNotas.setPreferredSize(d = new Dimension(85, 100));
		scrollListaNotas.setMinimumSize(d);

		// nota fiscal...
		tableListaNotas.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		tableListaNotas.setDefaultRenderer(Object.class,
				new ListaNotasRenderer());

		// monta o painel central...
		painelCentral.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 0, 1);
		// Row 0 holds the supplier search bar, spanning both columns and growing only
		// horizontally.
		painelCentral.add(montaPainelPesquisa(), c);

		c.gridy++;
		c.gridwidth = 1;
		c.weighty = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.VERTICAL;
		c.insets = new Insets(0, 1, 1, 0);
		// Row 1, column 0: the invoice list takes no extra width and stretches only vertically.
		painelCentral.add(scrollListaNotas, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 1, 1);
		// Row 1, column 1: the invoice detail panel takes all remaining width and height.
		painelCentral.add(montaPainelNotaEntrada(), c);

		// oculta os botões não utilizados...
		botaoEditar.setVisible(false);
		// These buttons are hidden because salvar, excluir and editar have empty bodies on this
		// screen.
		botaoExcluir.setVisible(false);
		botaoSalvar.setVisible(false);
        
        // Listeners are attached before Funcoes.montaEnter and controlaCampos run on the finished
        // panel.
        montaListeners();
        Funcoes.montaEnter(painelCentral);
		controlaCampos();
	}

	/**
	 * Monta o painel de pesquisa do cadastro.
	 * 
	 * @return Um JPanel com o painel de pesquisa montado.
	 */
	private JPanel montaPainelPesquisa() {
		// The fixed 30-pixel height keeps the search bar a single line tall.
		JPanel painelPesquisa = new JPanel(new GridBagLayout());
		painelPesquisa.setMinimumSize(new Dimension(20, 30));
		painelPesquisa.setPreferredSize(new Dimension(20, 30));

		Dimension d = null;

		// monta o layout do painel
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		painelPesquisa.add(labelFornecedor, c);

		c.gridx++;
		textCodigoFornecedor.setPreferredSize(d = new Dimension(100, 20));
		textCodigoFornecedor.setMinimumSize(d);
		painelPesquisa.add(textCodigoFornecedor, c);

		c.gridx++;
		Funcoes.imagemPesquisa(buttonBuscaFornecedor);
		buttonBuscaFornecedor.setFocusable(false);
		buttonBuscaFornecedor.setPreferredSize(d = new Dimension(20, 20));
		buttonBuscaFornecedor.setMinimumSize(d);
		painelPesquisa.add(buttonBuscaFornecedor, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
        labelFantasiaFornecedor.setPreferredSize(d = new Dimension(300, 20));
        labelFantasiaFornecedor.setMinimumSize(d);
        painelPesquisa.add(labelFantasiaFornecedor, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		buttonCarregarFornecedor.setMargin(new Insets(1, 1, 1, 1));
		buttonCarregarFornecedor.setPreferredSize(d = new Dimension(80, 20));
		buttonCarregarFornecedor.setMinimumSize(d);
		painelPesquisa.add(buttonCarregarFornecedor, c);

		c.gridy++;
		c.gridx = 0;
		c.weighty = 1;
		// Empty filler label in row 1 with weighty 1 takes up spare height and keeps the search
		// controls pinned to the top.
		painelPesquisa.add(new JLabel(), c);

		return painelPesquisa;
	}

	/**
	 * Monta o painel para a nota de entrada.
	 * 
	 * @return Um JPanel com o painel de nota de entrada montado.
	 */
	private JPanel montaPainelNotaEntrada() {
		// Widths are given in header order, so the array must keep six entries while the grid has
		// six visible columns.
		modeloMateriais
				.setColumnSize(new int[] { 0, 80, 60, 80, 80, 80 },
						tableMateriais);
		modeloParcelas.setColumnSize(new int[] { 70, 100, 100 }, tableParcelas);
		modeloMateriais.ordenarColuna(COLUNA_MATERIAL);
		modeloParcelas.ordenarColuna(0);

		Dimension d = null;

		// tamanhos dos componentes...
		textNumero.setPreferredSize(d = new Dimension(120, 20));
		textNumero.setMinimumSize(d);
		textEmissao.setPreferredSize(d = new Dimension(90, 20));
		textEmissao.setMinimumSize(d);
		// d still refers to the 90x20 size created for the emission field, so the tax, gross and
		// net fields share that size.
		textImpostos.setPreferredSize(d);
		textImpostos.setMinimumSize(d);
		textValor.setPreferredSize(d);
		textValor.setMinimumSize(d);
		textTotal.setPreferredSize(d);
		textTotal.setMinimumSize(d);
		textCodSerie.setPreferredSize(d = new Dimension(40, 20));
		textCodSerie.setMinimumSize(d);
		textCodFormaPgto.setPreferredSize(d);
		textCodFormaPgto.setMinimumSize(d);
		textDescSerie.setPreferredSize(d = new Dimension(20, 20));
		textDescSerie.setMinimumSize(d);
		textDescFormaPgto.setPreferredSize(d);
		textDescFormaPgto.setMinimumSize(d);
		textUsuario.setPreferredSize(d);
		textUsuario.setMinimumSize(d);
		labelSituacaoNota.setHorizontalAlignment(SwingConstants.RIGHT);
		labelSituacaoNota.setPreferredSize(d);
		labelSituacaoNota.setMinimumSize(d);

		// rolagem modelo livro...
		scrollObservacao
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollObservacao.setPreferredSize(d = new Dimension(20, 30));
		scrollObservacao.setMinimumSize(d);

		Insets insetsNormal = new Insets(0, 1, 0, 0);
		Insets insetsEspacamento = new Insets(0, 20, 0, 0);
		JPanel panelNota = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.insets = insetsNormal;
		panelNota.add(labelNumero, c);

		c.gridx++;
		c.gridwidth = 2;
		panelNota.add(textNumero, c);

		// textNumero spans columns 1–2, so jumping to column 4 leaves column 3 empty in this row.
		c.gridx += 3;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 2;
        // The conference status label is added only when the stock movement parameter is "C".
        // preencheDadosNotaFiscal fills it under the same condition.
        if(ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")){
            // senao nao existe conferencia...
            panelNota.add(labelSituacaoNota, c);
        }

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelNota.add(labelEmissao, c);

		c.gridx++;
		c.gridwidth = 2;
		panelNota.add(textEmissao, c);

		c.gridx += 2;
		c.gridwidth = 1;
		panelNota.add(labelUsuario, c);

		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelNota.add(textUsuario, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		panelNota.add(labelSerie, c);

		c.gridx++;
		c.gridwidth = 1;
		panelNota.add(textCodSerie, c);

		c.gridx++;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelNota.add(textDescSerie, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelNota.add(labelFormaPgto, c);

		c.gridx++;
		c.gridwidth = 1;
		panelNota.add(textCodFormaPgto, c);

		c.gridx++;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelNota.add(textDescFormaPgto, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelNota.add(labelValor, c);

		c.gridx++;
		c.gridwidth = 2;
		panelNota.add(textValor, c);

		c.gridx += 2;
		c.gridwidth = 1;
		panelNota.add(labelImpostos, c);

		c.gridx++;
		panelNota.add(textImpostos, c);

		c.gridx++;
		c.insets = insetsEspacamento;
		panelNota.add(labelTotal, c);

		c.gridx++;
		c.insets = insetsNormal;
		panelNota.add(textTotal, c);

		c.gridx++;
		c.weightx = 1;
		// Filler label with weightx 1 takes the spare width so the value fields stay packed to the
		// left.
		panelNota.add(new JLabel(), c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Row 5 spans all nine columns for the tax detail strip.
		panelNota.add(detalhesImpostos, c);

		c.gridy++;
		// weighty stays 1 and fill stays BOTH for the next row as well, so the materials panel and
		// the installments/observation panel share the extra height.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelNota.add(montaPainelMateriais(), c);

		c.gridy++;
		panelNota.add(montaPainelParcelasObservacao(), c);

		return panelNota;
	}

	/**
	 * Monta o painel de materiais para nota de entrada.
	 * 
	 * @return JPanel com o painel de materiais montado.
	 */
	private JPanel montaPainelMateriais() {
		// rolagem modelo livro...
		scrollMateriais
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollMateriais.setPreferredSize(new Dimension(20, 20));
		scrollMateriais.setMinimumSize(new Dimension(20, 20));

		JPanel panelMateriais = new JPanel(new BorderLayout());
		panelMateriais.setBorder(new TitledBorder("Materiais"));
		panelMateriais.add(scrollMateriais, BorderLayout.CENTER);

		return panelMateriais;
	}

	/**
	 * Monta o painel de parcelas e observação para nota de entrada.
	 * 
	 * @return JPanel com o painel de parcelas e observação montado.
	 */
	private JPanel montaPainelParcelasObservacao() {
		JPanel panelParcelasObservacao = new JPanel(new BorderLayout());
		// Installments sit on the WEST side at their fixed 270-pixel width, and the observation
		// area fills the rest.
		panelParcelasObservacao.add(montaPanelParcelas(), BorderLayout.WEST);
		panelParcelasObservacao.add(montaPanelObservacao(), BorderLayout.CENTER);
		return panelParcelasObservacao;
	}

	/**
	 * Monta o painel de parcelas.
	 * 
	 * @return JPanel com o painel de parcelas montado.
	 */
	private JPanel montaPanelParcelas() {
		// rolagem modelo livro...
		scrollParcelas
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollParcelas.setPreferredSize(new Dimension(270, 20));
		scrollParcelas.setMinimumSize(new Dimension(270, 20));

		JPanel panelParcelas = new JPanel(new BorderLayout());
		panelParcelas.setBorder(new TitledBorder("Parcelas"));
		panelParcelas.add(scrollParcelas, BorderLayout.CENTER);

		return panelParcelas;
	}

	/**
	 * Monta o painel de observação.
	 * 
	 * @return JPanel com o painel de observação montado.
	 */
	private JPanel montaPanelObservacao() {
		JPanel panelObservacao = new JPanel(new BorderLayout());
		panelObservacao.setBorder(new TitledBorder("Observação"));
		panelObservacao.add(scrollObservacao, BorderLayout.CENTER);

		return panelObservacao;
	}

	/**
	 * Monta os listeners dos componentes.
	 */
	private void montaListeners() {
		// codigo do fornecedor...
		textCodigoFornecedor.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
                // One listener handles F2, which opens the interactive supplier search, and Enter,
                // which looks up the typed code in the default branch.
                EntidadeVO entidadeVO;
				CadastroService cadService = new CadastroService();

				if (e.getKeyCode() == KeyEvent.VK_F2) {
                    entidadeVO = (EntidadeVO) cadService.pesquisaVO(
                        Laboratorio.getInstancia(), new EntidadeVO(), 
                        "Pesquisando Fornecedores", true);
					preencheDadosFornecedor(entidadeVO);
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					entidadeVO = null;
                    try{
                        if (!Funcoes.textoVazio(textCodigoFornecedor)) {
                            // The Enter lookup runs only when a code is typed. Exceptions from
                            // this lookup are reported through ErrorLogger instead of escaping the
                            // key event.
                            entidadeVO = (EntidadeVO) cadService.pesquisaVO(
                                new EntidadeVO(), Variaveis.filialPadrao, 
                                textCodigoFornecedor.getText());
                            preencheDadosFornecedor(entidadeVO);
                            // Focus moves to Carregar even when the lookup returns null. In that
                            // case Carregar stays disabled if the status has not reached
                            // STATUS_CADSEL.
                            ScreenUtil.requisitarFoco(buttonCarregarFornecedor);
                        }
                    } catch (Exception e1){
                        ErrorLogger.mostraMensagem(ConsultaNotaFiscalEntradaFornecedor.this, 
                                "Não foi possível carregar os dados do fornecedor.\n" + e1.getMessage(), 
                                e1.getStackTrace());
                    }
				}
			}

		});

		// notas fiscais...
		tableListaNotas.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Intermediate events during a click or drag are skipped, so each
						// selection loads the invoice only once.
						if (e.getValueIsAdjusting()) {
							return;
						}
						// The detail area is cleared before the row is checked, so a deselection
						// (row -1) leaves the detail area empty.
						limpaDadosNota();
						int aux = tableListaNotas.getSelectedRow();
						if (aux < 0) {
							return;
						}

                        SplashMensagem splash = new SplashMensagem();
                        try{
                            splash.mostrar("Aguarde... carregando dados");
                            // aux is valid for listaNotas because preencheListaNotas adds one
                            // table line per list entry in the same order. Other loading failures
                            // are reported inside carregaNotaFiscal.
                            preencheDadosNotaFiscal(Variaveis.filialPadrao, 
                                    listaNotas.get(aux)[DADOS_NOTA_CODIGO].toString());
                        } catch (ArrayIndexOutOfBoundsException aob){
                            ErrorLogger.mostraMensagem(ConsultaNotaFiscalEntradaFornecedor.this, 
                                    "Não foi possível preencher os dados da nota fiscal.\n" + aob.getMessage(), 
                                    aob.getStackTrace());
                            return;
                        } finally{
                            // The splash is removed in finally, so it disappears on success, on
                            // the caught exception and on its early return.
                            splash.apagar();
                        }
					}
				});

		// botão pesquisa de fornecedores...
		buttonBuscaFornecedor.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {
				CadastroService cadService = new CadastroService();
                EntidadeVO entidadeVO = (EntidadeVO) cadService.pesquisaVO(
                        Laboratorio.getInstancia(), new EntidadeVO(), 
                        "Pesquisa de Cadastro", false);
				preencheDadosFornecedor(entidadeVO);
			}
		});

		// botão carregar fornecedor...
		buttonCarregarFornecedor.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {
                NotaFiscalService service = new NotaFiscalService();
				ArrayList<Object[]> auxLista = null;

				if (!Funcoes.textoVazio(textCodigoFornecedor)) {
                    // The Statement comes from Conexao and is closed in finally whether or not the
                    // query throws.
                    Statement st = Conexao.getStatement();
                    try{
                        // The supplier code and the literal "F" are passed to the service together
                        // with the default branch.
                        auxLista = service.buscaNotasFiscaisCadastroFornecedor(
                                Variaveis.filialPadrao, textCodigoFornecedor.getText(), 
                                "F", st, true );
                    } catch (SQLException sqle){
                        Funcoes.mensagem(ConsultaNotaFiscalEntradaFornecedor.this, 
                                "Não foi possível carregar os dados das notas do fornecedor.\n" + sqle.getMessage(), JOptionPane.WARNING_MESSAGE);
                    } finally{
                        Conexao.fecharStatement(st);
                    }

					// After a SQLException, auxLista is still null. The user then sees the SQL
					// warning, then the "no invoices" warning, and novo() resets the screen.
					if ((auxLista == null) || (auxLista.size() == 0)) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "O fornecedor não possui " + 
                            "nenhuma nota fiscal.", JOptionPane.WARNING_MESSAGE);
						// novo() clears the supplier and returns to STATUS_CADNOTSEL, so the user
						// must identify a supplier again.
						novo();
					} else {
						preencheListaNotas(auxLista);
					}

					// On success the status is unchanged (STATUS_CADSEL), so Carregar stays
					// enabled for reloading.
					controlaCampos();

				} else {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Código do fornecedor não informado.", 
						JOptionPane.WARNING_MESSAGE);
					novo();
				}
			}

		});

		// materiais da nota...
		tableMateriais.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Space on a materials row shows the lots of that material for the loaded invoice.
				// Rows exist only after preencheDadosNotaFiscal has set notaFiscalBean, so the
				// bean passed here is the one being shown.
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					int row = tableMateriais.getSelectedRow();
					if (row < 0) {
						return;
					}

					MaterialVO material = (MaterialVO) modeloMateriais
							.getValueAt(row, COLUNA_OBJETO);
					if (material == null) {
						return;
					}

					try {
						// This call receives the material and the invoice VO. Afterwards the
						// dialog is built from material.getLotes(), so this call must populate
						// that material's lots first.
						new MaterialService().carregarDadosLotesNotaEntrada(
								material, (NotaFiscalVO) notaFiscalBean
										.toVO());

					} catch (ThreadDaoException e1) {
						ErrorLogger
								.mostraMensagem(
										ConsultaNotaFiscalEntradaFornecedor.this,
										"Não foi possível buscar os lotes do material.\n"
												+ e1.getMessage(), e1
												.getStackTrace());
						// If loading lots fails, the error is shown and no dialog opens.
						return;
					}

					SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
							Laboratorio.getInstancia(), material.getCodigo(),
							material.getDescricao(), material
									.getUnidadeMedida().getDescricao(), false,
							material.getLotes(),
                            2, 
                            0.0, 0.0, 0.0, 0.0, null, null, false);

					lote.setVisible(true);
				}
			}

		});
	}

	/**
	 * Limpa os dados referentes ao fornecedor.
	 */
	private void limpaDadosFornecedor() {
		// limpa apenas os dados do fornecedor...
		modeloListaNotas.clear();
		// Only supplier data is cleared here. Invoice detail fields are cleared separately by
		// limpaDadosNota.
		textCodigoFornecedor.setText("");
        labelFantasiaFornecedor.setText("");
	}

	/**
	 * Limpa os dados da nota fiscal.
	 */
	private void limpaDadosNota() {
		// limpar nota fiscal...
		textNumero.clear();
        labelSituacaoNota.setText("");
		textEmissao.clear();
		textUsuario.clear();
		textCodSerie.clear();
		textDescSerie.clear();
		textCodFormaPgto.clear();
		textDescFormaPgto.clear();
		textValor.clear();
		textImpostos.clear();
		textTotal.clear();
		// Passing nulls makes atualizarDados render empty cells instead of 0.00.
		detalhesImpostos.setValores(null, null, null, null);
		detalhesImpostos.montaReduzido();
		areaObservacao.setText("");

		modeloMateriais.clear();
		modeloParcelas.clear();
	}

	/**
	 * Recebe uma lista de notas fiscais e preenche a lista de notas fiscais.
	 * 
	 * @param lista
	 *            as notas fiscais
	 */
	private void preencheListaNotas(ArrayList<Object[]> lista) {
		modeloListaNotas.clear();

		if (lista != null) {
			// listaNotas is replaced only for a non-null list; the table is cleared in either
			// case.
			listaNotas = lista;

			String numero, data, valor, auxValor;
			for (int i = 0; i < lista.size(); i++) {
				// Each entry becomes a multi-line HTML cell. For number 123, the cell reads "Núm.:
				// 123", then the emission label with the date on the next line, then the net value
				// label with the value below it.
				numero = "<b>Núm.: </b> "
						+ listaNotas.get(i)[DADOS_NOTA_NUMERO].toString();
				data = "<b>Dt. Emissão: <br> </b> "
						+ Funcoes.formataData((Date) listaNotas.get(i)[DADOS_NOTA_EMISSAO]);
				valor = "<b>Vl. Líquido: <br> </b> "
						+ Funcoes.formataDecimal(((Double) listaNotas.get(i)[DADOS_NOTA_VALOR]).doubleValue());
				auxValor = montaHTML(numero, data, valor);

				modeloListaNotas.addLine(new Object[] { auxValor });
			}
		}
	}

	/**
	 * Recebe o código de uma nota fiscal e preenche os dados na tela.
	 * 
	 * @param filial
	 *            a filial da nota.
	 * @param codigoNota
	 *            o código da nota.
	 */
	private void preencheDadosNotaFiscal(String filial, String codigoNota) {
		// notaFiscalBean is overwritten even when loading fails (null). The method then returns
		// with the fields already cleared by the selection listener.
		notaFiscalBean = carregaNotaFiscal(filial, codigoNota);

		if (notaFiscalBean == null) {
			return;
		}

		// ICMS and IPI are summed as BigDecimal built from their string forms, with null counted
		// as 0. For example, ICMS 18.0 and IPI 5.5 give 23.5, and both null give 0.
		BigDecimal valorImpostos = new BigDecimal(
				(notaFiscalBean.getValorIcms() == null) ? "0" : notaFiscalBean
						.getValorIcms().toString());
		
		valorImpostos = valorImpostos.add(new BigDecimal(
				(notaFiscalBean.getValorIpi() == null) ? "0" : notaFiscalBean
						.getValorIpi().toString()));

        // A failure while reading the conference is only reported; the remaining invoice fields
        // are still filled below.
        if(ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")){
            // verificar se foi conferida...
            ConferenciaEntradaBean conferencia = null;
            try{
                conferencia = new NotaFiscalService().
                    getConferenciaEntradaNotaFiscalEntrada(notaFiscalBean.getFilial().getCodigo().toString(), 
                        notaFiscalBean.getCodigo().toString());
                if(conferencia != null){
                    labelSituacaoNota.setText("Conferência de entrada em " + 
                        Funcoes.formataData("dd/MM/yyyy HH:mm:ss", conferencia.getDataHora()) + ".");
                } else{
                    labelSituacaoNota.setText("Conferência de entrada não realizada.");
                }
            } catch(Exception e){
                ErrorLogger.mostraMensagem(ConsultaNotaFiscalEntradaFornecedor.this, 
                        "Não foi possível buscar a conferência de entrada.\n" + e.getMessage(), 
                        e.getStackTrace());
            } 
        }
            
		// These getters are dereferenced without checks, so the invoice must come back with
		// number, date, user, series, payment method and values set.
		textNumero.setText(notaFiscalBean.getNumero().toString());
		textEmissao.setText(Funcoes.formataData("dd/MM/yyyy",
				notaFiscalBean.getDataEmissao()));
		textUsuario.setText(notaFiscalBean.getUsuario().getDescricao());
		textCodSerie.setText(notaFiscalBean.getSerie().getCodigo());
		textDescSerie.setText(notaFiscalBean.getSerie().getDescricao());
		textCodFormaPgto.setText(notaFiscalBean.getFormaPagamento().getCodigo()
				.toString());
		textDescFormaPgto.setText(notaFiscalBean.getFormaPagamento()
				.getDescricao());
		textValor.setText(Funcoes.formataDecimal(notaFiscalBean
				.getValorLiquido().doubleValue()));
		// The impostos field shows the ICMS+IPI sum computed above, not a value stored on the
		// bean.
		textImpostos.setText(Funcoes.formataDecimal(valorImpostos.doubleValue()));
		textTotal.setText(Funcoes.formataDecimal(notaFiscalBean.getValor()
				.doubleValue()));
		detalhesImpostos.setValores(notaFiscalBean.getValorIpi(),
				notaFiscalBean.getValorIcms(), notaFiscalBean.getPercentualIpi(),
				notaFiscalBean.getPercentualIcms());
		// The tax strip receives the raw Double values and percentages, then is laid out expanded.
		detalhesImpostos.montaExpandido();
		areaObservacao.setText(notaFiscalBean.getObservacao());

		// materiais...
		ArrayList<NotaFiscalMaterialBean> materiais = notaFiscalBean
				.getMateriais();
		if (materiais != null) {
			MaterialVO materialVO;
			for (NotaFiscalMaterialBean material: materiais) {
				materialVO = material.getMaterial();

				// The last element, materialVO, goes into the hidden COLUNA_OBJETO for the
				// Space-key handler.
				modeloMateriais.addLine(new Object[] {
						materialVO.getDescricao(),
						Funcoes.formataDecimal(material.getValorUnitario()
								.doubleValue()),
						Funcoes.formataDecimal(material.getQuantidade()
								.doubleValue()),
						Funcoes.formataDecimal(material.getValorIpi()
								.doubleValue()),
						Funcoes.formataDecimal(material.getValorIcms()
								.doubleValue()),
						Funcoes.formataDecimal(material.getValorTotal()
								.doubleValue()), materialVO });
			}
		}

		// parcelas...
		Set parcelas = notaFiscalBean.getParcelas();
		if (parcelas != null) {
			ReceberPagarBean parcela;
			for (Iterator it = parcelas.iterator(); it.hasNext();) {
				parcela = (ReceberPagarBean) it.next();
				modeloParcelas.addLine(new Object[] {
						parcela.getParcela(),
						Funcoes.formataData("dd/MM/yyyy",
								parcela.getDataVencimento()),
						Funcoes.formataDecimal(parcela.getValorTotal()
								.doubleValue()) });
			}
		}
	}

	/**
	 * Returns null after showing the error for any exception from the service, so callers only
	 * need a null check.
	 */
	private NotaFiscalBean carregaNotaFiscal(String filial, String codigoNota) {
		NotaFiscalBean notaBean = null;

		try {
			
			notaBean = (NotaFiscalBean) new NotaFiscalService().get(filial, codigoNota);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível carregar os dados da nota fiscal.\n"
							+ e.getMessage(), e.getStackTrace());
		}

		return notaBean;
	}

	/**
	 * Cancela a transacao atual, limpa a tela e volta ao estado padrão.
	 */
	@Override
	public void cancelar() {
		// Resetting to STATUS_NONE before controlaCampos leaves only Novo and Fechar active.
		setStatus(STATUS_NONE); // volta para o estado padrão...
		// Dropping the list keeps stale rows from being read after the table is cleared.
		listaNotas = null; // libera a referencia da lista de notas fiscais
		// selecionadas...

		limpaDadosFornecedor();
		limpaDadosNota(); // limpa tudo...
		controlaCampos();

		ScreenUtil.requisitarFoco(botaoNovo);
	}

	private void controlaCampos() {
        botaoFechar.setEnabled( true );
		// Novo is enabled only in STATUS_NONE and Cancelar only in the other two statuses, so the
		// two are never enabled at the same time.
		botaoNovo.setEnabled(getStatus() != STATUS_CADNOTSEL && getStatus() != STATUS_CADSEL);
		botaoCancelar.setEnabled(getStatus() == STATUS_CADNOTSEL
				|| getStatus() == STATUS_CADSEL);
		//
		buttonBuscaFornecedor.setEnabled(getStatus() != STATUS_NONE);
		textCodigoFornecedor.setEnabled( getStatus() != STATUS_NONE );
		//
		textNumero.setEnabled(false);
		textEmissao.setEnabled(false);
		textUsuario.setEnabled(false);
		textCodSerie.setEnabled(false);
		textDescSerie.setEnabled(false);
		textCodFormaPgto.setEnabled(false);
		textDescFormaPgto.setEnabled(false);
		textValor.setEnabled(false);
		textImpostos.setEnabled(false);
		textTotal.setEnabled(false);
		areaObservacao.setEnabled(false);

		int status = getStatus();
		
		// Carregar is enabled only in STATUS_CADSEL, after a supplier has been found.
		if (status == STATUS_NONE) {
			buttonCarregarFornecedor.setEnabled(false);
		} else if (status == STATUS_CADNOTSEL) {
			buttonCarregarFornecedor.setEnabled(false);
		} else if (status == STATUS_CADSEL) {
			buttonCarregarFornecedor.setEnabled(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.comum.padroes.FrmCadPadrao#fechar()
	 */
	@Override
	public void fechar() {
		limpaDadosFornecedor();
		limpaDadosNota(); // limpa tudo...
		// The window is hidden and cleared but not disposed, so it can be shown again with its
		// components intact.
		setVisible(false);
	}

	public static long getModuloAcesso() {
		// Parsing the string as long drops the leading zero, giving 700800300.
		return Long.parseLong("0700800300");
	}

	/**
	 * Monta um código html com os dados recebidos, um por linha.
	 * 
	 * @param strs
	 *            os dados.
	 */
	private String montaHTML(String... strs) {
		// Joins the arguments with <br>. For example, ("a","b") gives "<html><body
		// align=left>a<br>b</body></html>"; with no arguments only the wrapper tags are returned.
		StringBuilder bui = new StringBuilder();

		bui.append("<html><body align=left>");

		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				bui.append("<br>");
			}

			bui.append(strs[i]);
		}

		bui.append("</body></html>");

		return bui.toString();
	}

	/**
	 * Limpa a tela e aguarda o código do fornecedor.
	 */
	@Override
	public void novo() {
		// cancelar() resets everything to STATUS_NONE. The status then moves to STATUS_CADNOTSEL
		// and controlaCampos runs again, which re-enables the supplier inputs before focus goes to
		// the code field.
		cancelar();
		setStatus(STATUS_CADNOTSEL);
		controlaCampos();
		limpaDadosFornecedor();
		ScreenUtil.requisitarFoco(textCodigoFornecedor);
	}

	@Override
	@Deprecated
	public void salvar() {
	}

	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	@Deprecated
	public void editar() {
	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		// Empty bodies and null/false returns satisfy the FrmCadPadrao contract for actions this
		// query screen does not offer.
		return false;
	}

	@Override
	@Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	@Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	// CLASSES INTERNAS...

	class DetalhesImpostos extends Detalhes {
		// valores
		private Double valorIPI = new Double(0);
		private Double valorICMS = new Double(0);
		// perc
		private Double percIPI = new Double(0);
		private Double percICMS = new Double(0);

		public DetalhesImpostos() {
			super(1);
			// The expand button is hidden and the strip is built expanded; montaReduzido is
			// overridden empty, so calls to it leave the strip unchanged.
			setBotaoExpandirVisible(false);
			montaExpandido();

			valorIPI = new Double(0);
			valorICMS = new Double(0);
			percIPI = new Double(0);
			percICMS = new Double(0);

			setFont(getFont().deriveFont(11f));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see evtevex.comum.detalhes.Detalhes#montaExpandido()
		 */
		@Override
		public void montaExpandido() {
			// Fixes the preferred height at 20 pixels before the superclass lays out the expanded
			// view.
			setPreferredSize(new Dimension(10, 20));
			super.montaExpandido();
		}

		@Override
		public void montaReduzido() {
		}

		public void setValores(Double valorIPI, Double valorICMS, Double percIPI,
				Double percICMS) {
			this.valorIPI = valorIPI;
			this.valorICMS = valorICMS;
			this.percIPI = percIPI;
			this.percICMS = percICMS;

			// Every setValores call re-renders immediately, so the strip always matches the last
			// values passed.
			atualizarDados();
		}

		@Override
		protected void atualizarDados() {
			StringBuilder html = new StringBuilder();

			html.append("<html>");
			html.append("<table>");

			html.append("<font size=20>");
			html.append("<tr>");
			html.append("<td><b>Detalhes dos Impostos").append("</b></td>");
			// espacamento
			html.append("<td width=40></td>");

			// ipi...
			html.append("<td><b>IPI: ").append("</b></td>");
			// A null value gives an empty cell. Otherwise the value is formatted with two
			// decimals: 12.5 becomes 12.50, and a percentage of 10 becomes 10.00 followed by %.
			html
					.append("<td align=\"right\" width=40>")
					.append(
							(valorIPI == null) ? "" : Funcoes.formataDecimal(
									"0.00", valorIPI.doubleValue()))
					.append("</td>");
			html.append("<td width=10>-</td>");
			html
					.append("<td align=\"right\" width=35>")
					.append(
							(percIPI == null) ? "" : Funcoes.formataDecimal(
									"0.00", percIPI.doubleValue())).append("%</td>");

			html.append("<td width=20>-</td>");

			// icms...
			html.append("<td><b>ICMS: ").append("</b></td>");
			html
					.append("<td align=\"right\" width=40>")
					.append(
							(valorICMS == null) ? "" : Funcoes.formataDecimal(
									"0.00", valorICMS.doubleValue())).append("</td>");
			html.append("<td width=10>-</td>");
			html
					.append("<td align=\"right\" width=35>")
					.append(
							(percICMS == null) ? "" : Funcoes.formataDecimal(
									"0.00", percICMS.doubleValue())).append("%</td>");
			html.append("</tr>");
			html.append("</font>");

			html.append("</table>");
			html.append("</html>");

			// The finished HTML replaces the previous content, and repaint() refreshes the
			// display.
			setDetalhes(html.toString());

			repaint();
		}

	}
}
