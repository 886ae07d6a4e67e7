/*
 * Lets a user pick an origin cash account, list its payments for a date and optional time range,
 * tick the ones to move and assign each payment type a destination account and standard history,
 * then rebook them. preencherDados loads the payment rows into the left table and sums them per
 * type into the summary table, and the check boxes keep those sums current through
 * atualizaTotalTipoPagamento and atualizaTotalizadores. Double-clicking a summary row (or pressing
 * space on it) opens the detail fields; OK writes the destination, history and description back
 * into hidden columns of that row. salvar reads those hidden columns for every ticked payment,
 * reverses each original entry and records a new one against the chosen destination. It does this
 * inside one database batch that is either finalised or rolled back as a whole.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.TransferenciaCaixaVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.financeiro.TransferenciaCaixaService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Cash transfer screen built on the FrmCadPadraoBean form, which supplies the New/Save/Cancel
 * buttons and the status value, and acting as the single ActionListener for its own lookup, date,
 * search and OK buttons.
 */
public class TransferenciaCaixa extends FrmCadPadraoBean implements ActionListener{
	/**
	 * Column indexes in modeloLancamentos rows; only columns 0 to 4 have headers, while 5 to 8
	 * hold hidden data (entry code, station code, unformatted BigDecimal value, raw payment type
	 * code) that preencherDados adds to each row.
	 */
	private final int COLUNA_DATA_HORA = 0;
	private final int COLUNA_LANCAMENTO_TIPO = 1;
	private final int COLUNA_SELECAO = 4;
	private final int COLUNA_LANCAMENTO_CODIGO_LANCAMENTO = 5;
	private final int COLUNA_LANCAMENTO_CODIGO_ESTACAO = 6;
	private final int COLUNA_VALOR = 7;
	private final int COLUNA_TIPO_PAGAMENTO = 8;
	/**
	 * Column indexes in modeloResumoPagamentos rows; columns 0 to 2 are visible, and 3 (raw type
	 * code, read by literal index in atualizaTotalTipoPagamento), 4 (destination ContaCorrenteVO),
	 * 5 (HistoricoPadraoVO) and 6 (description text) are hidden slots filled by
	 * adicionaTransferencia and read by salvar.
	 */
	private final int COLUNA_RESUMO_TIPO_PAGAMANTO = 0;
	private final int COLUNA_RESUMO_CONTA_DESTINO_DESCRICAO = 2;
	private final int COLUNA_RESUMO_CONTA_DESTINO_OBJ = 4;
	private final int COLUNA_RESUMO_HISTORICO_PADRAO_OBJ = 5;
	private final int COLUNA_RESUMO_DESCRICAO_HISTORICO_OBJ = 6;
	
	private JLabel labelConta = new JLabel("Conta de Origem:");
	private JLabel labelDescConta = new JLabel();
	private JLabel labelDataInicial = new JLabel("Data Inicial");
	private JLabel labelDataFinal = new JLabel("Data Final");
	private JLabel labelContaDestino = new JLabel("Conta de Destino:");
	private JLabel labelDescContaDestino = new JLabel();
	private JLabel labelHistoricoDestino = new JLabel("Histórico Padrão:");
	private JLabel labelDescHistoricoDestino = new JLabel();
	private JLabel labelDescricaoHistoricoDestino = new JLabel("Descrição Histórico:");
	private JLabel labelHoraInicial = new JLabel("Hora Inicial");
	private JLabel labelHoraFinal = new JLabel("Hora Final");
	private JLabel labelQtdeSelecionada = new JLabel("Qtde. Selecionada: ");
	private JLabel labelVlrQtdeSelecionada = new JLabel();
	private JLabel labelValorSelecionado = new JLabel("Valor Selecionado: ");
	private JLabel labelVlrValorSelecionado = new JLabel();

	private JButton buttonConta = new JButton();
	private JButton buttonDataInicial = new JButton();
	private JButton buttonDataFinal = new JButton();
	private JButton buttonContaDestino = new JButton();
	private JButton buttonHistoricoDestino = new JButton();
	private JButton buttonBuscar = new JButton("Consultar");
	private JButton buttonOK = new JButton("OK");

	private TTextField textConta = new TTextField(8, TTextField.INTEIRO);
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textContaDestino = new TTextField(8, TTextField.INTEIRO);
	private TTextField textHistoricoDestino = new TTextField(8, TTextField.INTEIRO);
	private TTextField textDescricaoHistoricoDestino = new TTextField(60, TTextField.TEXTO);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	
	private JPanel panelContaOrigem = new JPanel(new GridBagLayout());
	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelDetalhesTransferencia = new JPanel(new GridBagLayout());
	private JPanel panelDetalhesDestino = new JPanel(new GridBagLayout());
	private JPanel panelSelecionados = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private CheckItemFiltro filtroUsuario = new CheckItemFiltro("Usuário", "Filtrar", "Filtrando usuários", "");
	private JCheckBox checkIntervaloHora = new JCheckBox("Intervalo de Hora");
	
	/**
	 * Only the tick column (index 4) is editable, and it reports Boolean so the table draws it as
	 * a check box; the other visible columns hold preformatted strings.
	 */
	private ModeloGridTable modeloLancamentos = new ModeloGridTable(new String[]{"Data/Hora", "Tipo", "Valor Total", "Usuário", ""}) {

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == COLUNA_SELECAO;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = new Object[]{String.class, String.class, String.class, String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};

	/**
	 * Summary model with three visible headers; each row is added with seven values, so the extra
	 * four are data slots not shown on screen.
	 */
	private ModeloGridTable modeloResumoPagamentos = new ModeloGridTable(new String[]{"Tipo de pagamento", "Valor", "Conta destino"});
	private JTable tableLancamentos = new JTable(modeloLancamentos);
	private JTable tableResumoPagamentos = new JTable(modeloResumoPagamentos);
	private JScrollPane scrollPagamentos = new JScrollPane(tableLancamentos);
	private JScrollPane scrollResumoPagamentos = new JScrollPane(tableResumoPagamentos);
	
	/**
	 * Origin account resolved from textConta and the destination currently being edited in the
	 * detail panel; both are null until a lookup succeeds.
	 */
	private ContaCorrenteVO contaCorrenteVOOrigem = null;
	private ContaCorrenteVO contaCorrenteVODestino = null;
	/**
	 * History and free-text description being edited in the detail panel; they are copied into the
	 * summary row on OK and reset by limparCamposDetalhes.
	 */
	private HistoricoPadraoVO historicoPadraoVO = null;
	private String descricaoHistorico = null;
	/**
	 * Decimal places and rounding mode used for every money sum here; being static, they are read
	 * from ParametrosGerais once when the class is initialised, not per screen.
	 */
	private static int casas = ParametrosGerais.getCasasPrecoExame();
	private static RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	/**
	 * editarTransferencia is true only while a summary row is open for editing (set in
	 * atualizarDetalhes, cleared in limparCamposDetalhes) and gates the detail fields in
	 * controlaCampos; tipoPagamento holds that row's displayed type text so adicionaTransferencia
	 * can find it again.
	 */
	private boolean editarTransferencia = false;
	private String tipoPagamento = null;

	/**
	 * Builds the layout and listeners first, then applies the enable rules for the inherited
	 * status, then sets the selection counters, which show 0 and the formatted zero because the
	 * model is still empty.
	 */
	public TransferenciaCaixa(){
		montaTela();
		controlaCampos();
		atualizaTotalizadores();
	}

	/**
	 * Lays out the whole window and wires every listener; called once from the constructor, so
	 * adding components elsewhere must respect the grid cells chosen here.
	 */
	private void montaTela(){
		Funcoes.criaBarraDescricao(this, "Transferência de Caixa", "Transferência de pagamentos realizados por caixa", "financeiro/transf_conta.jpg");
		ScreenUtil.setBorda(new Component[]{labelDescConta, labelDescContaDestino, labelDescHistoricoDestino}, new TitledBorder(""));
		
		// The inherited save button triggers salvar, which performs the transfer, so its caption
		// is changed; edit and delete have no meaning on this screen and are taken off the button
		// bar.
		botaoSalvar.setText("Transferir");
		
		painelBotoes.remove(botaoEditar);
		painelBotoes.remove(botaoExcluir);
		
		painelCentral.setLayout(new GridBagLayout());
		
		// Inicializa componente de filtro usuario
		filtroUsuario.setDados("usuario", new String[]{"usr_codigo", "usr_nome"}, new String[]{"Usuário", "Nome"}, new int[]{70, 0});
		filtroUsuario.setColunaHint(1);

		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(1, 0, 1, 0);
		
		painelCentral.add(panelContaOrigem, c);
		
		c.gridy++;
		
		painelCentral.add(panelFiltros, c);
		
		// The entries table sits in column 0 and spans grid rows 2 to 4, so the summary table, the
		// selection counters and the detail panel stacked in column 1 on rows 2, 3 and 4 all share
		// its height.
		c.fill = GridBagConstraints.BOTH;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 3;
		c.weighty = 1;
		scrollPagamentos.setMinimumSize(new Dimension(350, 1));
		painelCentral.add(ComponenteFactory.novoJPanelBorderLayout("Lançamento", scrollPagamentos, null, null, null, null), c);
		
		c.gridx = 1;
		c.gridheight = 1;
		painelCentral.add(ComponenteFactory.novoJPanelBorderLayout("Resumo de pagamentos", scrollResumoPagamentos, null, null, null, null), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		c.weighty = 0;
		painelCentral.add(panelSelecionados, c);
		
		c.gridy++;
		painelCentral.add(panelDetalhesTransferencia, c);
		
		// Preferred, minimum and maximum size are pinned to the same 370x25 so the counters strip
		// never grows or collapses when the window is resized.
		panelSelecionados.setPreferredSize(new Dimension(370, 25));
		panelSelecionados.setSize(panelSelecionados.getPreferredSize());
		panelSelecionados.setMinimumSize(panelSelecionados.getPreferredSize());
		panelSelecionados.setMaximumSize(panelSelecionados.getPreferredSize());
		panelSelecionados.add(labelQtdeSelecionada);
		panelSelecionados.add(labelVlrQtdeSelecionada);
		panelSelecionados.add(new JLabel("  -  "));
		panelSelecionados.add(labelValorSelecionado);
		panelSelecionados.add(labelVlrValorSelecionado);
		
		// #########################################################################################
		// ##################################### ITENS DA JANELA ###################################
		// #########################################################################################
		
		// Cria e adiciona labels, textfields e botões ao painel de conta origem
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(1, 0, 1, 0);
		
		labelConta.setDisplayedMnemonic('o');
		labelConta.setLabelFor(textConta);
		panelContaOrigem.add(labelConta, c);
		
		c.gridx++;
		Dimension d;
		textConta.setPreferredSize(d = new Dimension(80, 20));
		textConta.setMinimumSize(d);
		panelContaOrigem.add(textConta, c);
		
		c.gridx++;
		buttonConta.setPreferredSize(d = new Dimension(20, 20));
		buttonConta.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonConta);
		buttonConta.setFocusable(false);
		buttonConta.addActionListener(this);
		panelContaOrigem.add(buttonConta, c);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		labelDescConta.setPreferredSize(d = new Dimension(20, 20));
		labelDescConta.setMinimumSize(d);
		panelContaOrigem.add(labelDescConta, c);
		
		// Cria e adiciona labels, textfields e botões ao painel de filtros data
		JPanel panelFiltroData = new JPanel(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = new Insets(1, 0, 1, 0);
		
		labelDataInicial.setDisplayedMnemonic('D');
		labelDataInicial.setLabelFor(textDataInicial);
		panelFiltroData.add(labelDataInicial, c);

		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 0);
		labelDataFinal.setDisplayedMnemonic('i');
		labelDataFinal.setLabelFor(textDataFinal);
		panelFiltroData.add(labelDataFinal, c);
		
		c.gridx += 2;
		c.gridwidth = 1;
		labelHoraInicial.setDisplayedMnemonic('r');
		labelHoraInicial.setLabelFor(textHoraInicial);
		panelFiltroData.add(labelHoraInicial, c);
		
		c.gridx ++;
		c.gridwidth = 2;
		labelHoraFinal.setDisplayedMnemonic('a');
		labelHoraFinal.setLabelFor(textHoraFinal);
		panelFiltroData.add(labelHoraFinal, c);

		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 0, 1, 0);
		textDataInicial.setPreferredSize(d = new Dimension(90, 20));
		textDataInicial.setMinimumSize(d);
		panelFiltroData.add(textDataInicial, c);
		
		c.gridx ++;
		buttonDataInicial.setPreferredSize(d = new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonDataInicial);
		buttonDataInicial.setFocusable(false);
		buttonDataInicial.addActionListener(this);
		panelFiltroData.add(buttonDataInicial, c);
		
		c.gridx ++;
		c.insets = new Insets(1, 20, 1, 0);
		textDataFinal.setPreferredSize(d = new Dimension(90, 20));
		textDataFinal.setMinimumSize(d);
		panelFiltroData.add(textDataFinal, c);
		
		c.gridx ++;
		c.insets = new Insets(1, 0, 1, 0);
		buttonDataFinal.setPreferredSize(d = new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonDataFinal);
		buttonDataFinal.setFocusable(false);
		buttonDataFinal.addActionListener(this);
		panelFiltroData.add(buttonDataFinal, c);
		
		c.gridx ++;
		c.insets = new Insets(1, 20, 1, 0);
		textHoraInicial.setPreferredSize(d = new Dimension(60, 20));
		textHoraInicial.setMinimumSize(d);
		panelFiltroData.add(textHoraInicial, c);
		
		c.gridx++;
		c.gridwidth = 2;
		textHoraFinal.setPreferredSize(d = new Dimension(60, 20));
		textHoraFinal.setMinimumSize(d);
		panelFiltroData.add(textHoraFinal, c);
		
		c.gridx += 2;
		checkIntervaloHora.setMnemonic('v');
		panelFiltroData.add(checkIntervaloHora, c);
		
		c.gridx += 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelFiltroData.add(filtroUsuario, c);
		
		// Cria e adiciona label, textfields e botão ao painel de filtros de outros campos
		JPanel panelFiltroOutros = new JPanel(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.insets = new Insets(1, 0, 1, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		
		// Cell 0 is left empty; putting the button in cell 1 with weightx 1 and EAST anchor pushes
		// it to the right edge of the filter panel.
		c.gridx ++;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1;
		buttonBuscar.setMnemonic('l');
		buttonBuscar.addActionListener(this);
		panelFiltroOutros.add(buttonBuscar, c);
		
		// Cria e adiciona labels, textfields e botões ao painel de filtros
		panelFiltros.setBorder(new TitledBorder("Filtros"));
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 0;

        panelFiltros.add(panelFiltroData, c);
        c.gridy ++;
        panelFiltros.add(panelFiltroOutros, c);
        
        // Cria e adiciona labels, textfields e botões ao painel de detalhes de transferencia
        panelDetalhesTransferencia.setBorder(new TitledBorder("Detalhes da Transferência"));
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        panelDetalhesTransferencia.add(panelDetalhesDestino, c);
        
        // Cria e adiciona labels, textfields e botões ao painel de detalhes de destino
        c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(1, 0, 1, 0);
        
        labelContaDestino.setDisplayedMnemonic('t');
        labelContaDestino.setLabelFor(textContaDestino);
        panelDetalhesDestino.add(labelContaDestino, c);
        
        c.gridx ++;
        textContaDestino.setPreferredSize(d = new Dimension(80, 20));
		textContaDestino.setMinimumSize(d);
		panelDetalhesDestino.add(textContaDestino, c);
		
		c.gridx++;
		buttonContaDestino.setPreferredSize(d = new Dimension(20, 20));
		buttonContaDestino.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonContaDestino);
		buttonContaDestino.setFocusable(false);
		buttonContaDestino.addActionListener(this);
		panelDetalhesDestino.add(buttonContaDestino, c);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescContaDestino.setPreferredSize(d = new Dimension(20, 20));
		labelDescContaDestino.setMinimumSize(d);
		panelDetalhesDestino.add(labelDescContaDestino, c);
		
		c.gridx = 0;
		c.gridy ++;
		c.gridwidth = 1;
		c.weightx = 0;
		labelHistoricoDestino.setDisplayedMnemonic('H');
		labelHistoricoDestino.setLabelFor(textHistoricoDestino);
		panelDetalhesDestino.add(labelHistoricoDestino, c);
		
		c.gridx++;
		textHistoricoDestino.setPreferredSize(d = new Dimension(80, 20));
		textHistoricoDestino.setMinimumSize(d);
		panelDetalhesDestino.add(textHistoricoDestino, c);
		
		c.gridx++;
		buttonHistoricoDestino.setPreferredSize(d = new Dimension(20, 20));
		buttonHistoricoDestino.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonHistoricoDestino);
		buttonHistoricoDestino.setFocusable(false);
		buttonHistoricoDestino.addActionListener(this);
		panelDetalhesDestino.add(buttonHistoricoDestino, c);
		
		c.gridx ++;
		c.gridwidth = 4;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescHistoricoDestino.setPreferredSize(d = new Dimension(20, 20));
		labelDescHistoricoDestino.setMinimumSize(d);
		panelDetalhesDestino.add(labelDescHistoricoDestino, c);
		
		c.gridx = 0;
		c.gridy ++;
		c.gridwidth = 1;
		c.weightx = 0;
		labelDescricaoHistoricoDestino.setDisplayedMnemonic('e');
		labelDescricaoHistoricoDestino.setLabelFor(textDescricaoHistoricoDestino);
		panelDetalhesDestino.add(labelDescricaoHistoricoDestino, c);
		
		c.gridx ++;
		c.gridwidth = 3;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel painelDescricaoDetalhe = new JPanel(new GridBagLayout());
		panelDetalhesDestino.add(painelDescricaoDetalhe, c);
		
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(1, 0, 1, 0);
		painelDescricaoDetalhe.add(textDescricaoHistoricoDestino, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		painelDescricaoDetalhe.add(buttonOK, c);
		
		textDescricaoHistoricoDestino.setPreferredSize(d = new Dimension(20, 20));
		textDescricaoHistoricoDestino.setMinimumSize(d);
		
		buttonOK.setPreferredSize(new Dimension(40, 20));
		buttonOK.setSize(buttonOK.getPreferredSize());
		buttonOK.setMinimumSize(buttonOK.getPreferredSize());
		buttonOK.setMaximumSize(buttonOK.getPreferredSize());
		buttonOK.setMargin(new Insets(1, 1, 1, 1));
		buttonOK.addActionListener(this);
		
		// #########################################################################################
		// #################################### LISTENERES #########################################
		// #########################################################################################
		
		// Listener de alteração de modelo
		TableModelListener tableListener = new TableModelListener(){
			public void tableChanged(TableModelEvent e){
				atualizaTotalizadores();
			}
		};

		// Keylistener para deflagrar buscas de historicos
		textHistoricoDestino.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonHistoricoDestino.doClick();
				}
			}
		});
		// Leaving the history field resolves the typed code at once, which also re-runs
		// controlaCampos so the description field follows the history's permission to describe.
		textHistoricoDestino.addFocusListener(new FocusAdapter(){
			
			@Override
			public void focusLost(FocusEvent e){
				getHistoricoDestino();
			}
		});

		// Keylistener para deflagrar buscas de contas destino
		textContaDestino.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonContaDestino.doClick();
				}
			}
		});
		textContaDestino.addFocusListener(new FocusAdapter(){
			
			@Override
			public void focusLost(FocusEvent e){
				getContaDestino();
			}
		});
		
		// Keylistener para deflagrar buscas de contas origem
		textConta.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonConta.doClick();
				}
			}
		});
		// Leaving the origin field resolves the account; a changed account clears both tables and
		// the details, see getContaOrigem.
		textConta.addFocusListener(new FocusAdapter(){
			
			@Override
			public void focusLost(FocusEvent e){
				getContaOrigem();
			}
		});
		
		// KeyListener para deflagrar a seleção da data inicial dos filtros
		textDataInicial.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonDataInicial.doClick();
				}
			}
		});
		
		// KeyListener para deflagrar a seleção da data final dos filtros
		textDataFinal.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonDataFinal.doClick();
				}
			}
		});
		
		// KeyListener da tabela de lançamentos
		tableLancamentos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Space on a row outside the tick column flips that row's tick; when the tick
				// column itself is focused it returns early and leaves the key to the table's own
				// handling, whose result the cell editor listener below picks up.
				int row = tableLancamentos.getSelectedRow();
				if(row >= 0 && e.getKeyCode() == KeyEvent.VK_SPACE && tableLancamentos.getModel() == modeloLancamentos) {
					if(tableLancamentos.getSelectedColumn() == COLUNA_SELECAO) {
						return;
					}
					// The tick is toggled through the table, then the per-type sum is adjusted by
					// the row's value, so the summary always shows the total of ticked rows of
					// that type.
					boolean valor = (boolean) tableLancamentos.getValueAt(row, COLUNA_SELECAO);
					tableLancamentos.setValueAt(!valor, row, COLUNA_SELECAO);
					atualizaTotalTipoPagamento(row);
				}
				
				// Runs for every key pressed on the table, not just space, so the counters are
				// refreshed even when nothing changed.
				atualizaTotalizadores();
			}
		});
		
		// CellEditorListener da coluna seleção
		tableLancamentos.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
			
			@Override
			public void editingStopped(ChangeEvent e) {
				// The default Boolean editor is the one the tick column uses; when a mouse edit
				// ends the selected row's value is added to or subtracted from its type total
				// according to the new tick.
				atualizaTotalTipoPagamento(tableLancamentos.getSelectedRow());			
			}
			
			@Override
			public void editingCanceled(ChangeEvent e) {
				atualizaTotalTipoPagamento(tableLancamentos.getSelectedRow());
				
			}
		});
		
		// KeyListener da tabela de resumo de pagamentos
		tableResumoPagamentos.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				int row = tableResumoPagamentos.getSelectedRow();
				if(row >= 0 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					atualizarDetalhes();
				}
			}
		});
		
		// MouseListener da tabela de resumo de pagamentos
		tableResumoPagamentos.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {}
			
			public void mousePressed(MouseEvent e) {}
			
			public void mouseExited(MouseEvent e) {}
			
			public void mouseEntered(MouseEvent e) {}
			
			/**
			 * Verifica qual o click do mouse
			 */
			public void mouseClicked(MouseEvent e) {
				// Swing delivers a click with count 1 before the one with count 2, so a
				// double-click first clears the details and then reloads them from the selected
				// summary row.
				if(e.getClickCount() == 2) {//Duplo click
					atualizarDetalhes();
				} else {//Simples click ou click na mesma linha 
					// A single click closes any edit in progress: the detail fields are emptied
					// and controlaCampos disables them because editarTransferencia is now false.
					limparCamposDetalhes();
					controlaCampos();
				}
			}
		});
	
		// #########################################################################################
		// #################################### OUTRAS INICIALIZAÇÕES ##############################
		// #########################################################################################
		
		// Define seleção das tabelas
		tableLancamentos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableLancamentos.getTableHeader().setReorderingAllowed(false);
		// The model itself receives header clicks, and the initial call orders rows by column 0
		// (date/time) without flipping the current direction.
		tableLancamentos.getTableHeader().addMouseListener(modeloLancamentos);

		tableResumoPagamentos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableResumoPagamentos.getTableHeader().setReorderingAllowed(false);
		
		// Define largura das colunas das tabelas
		modeloLancamentos.setColumnSize(new int[]{120, 100, 80, 0, 20}, tableLancamentos);
		modeloLancamentos.addTableModelListener(tableListener);
		modeloLancamentos.ordenarColunaSemTrocarSentido(0);
		
		modeloResumoPagamentos.setColumnSize(new int[]{130, 80, 0}, tableResumoPagamentos);
	}
	
	/**
	 * Método chamado via ActionListener para cada argumento conhecido.
	 * O 'e.getSource' retorna o objeto que gerou o evento, desta forma, atravez
	 * do if verifica o objeto dentre todos os poSsíveis na classe e realiza a 
	 * tarefa determinada para este evento.
	 */
	public void actionPerformed(ActionEvent e){
		
		// Se o evento foi provocado pelo botão consultar da pesquisa da conta de origem
		// chama o método pesquisaContaOrigem()
		if (e.getSource() == buttonConta){
			pesquisaContaOrigem();
		}// Se o evento foi provocado pelo botão consultar da pesquisa de data iniciais 
		// chama o método mostraData()
		else if (e.getSource() == buttonDataInicial){
			Funcoes.mostraData(textDataInicial, buttonDataInicial, panelFiltros, true);
		}// Se o evento foi provocado pelo botão consultar da pesquisa de data final
		// chama o método mostraData()
		else if (e.getSource() == buttonDataFinal){
			Funcoes.mostraData(textDataFinal, buttonDataFinal, panelFiltros, true);
		}// Se o evento foi provocado pelo botão buscar nos filtros
		// chama o método pesquisaLancamentos()
		else if (e.getSource() == buttonBuscar){
			pesquisaLancamentos();
		}// Se o evento foi provocado pelo botão consultar da pesquisa da conta destino 
		// chama o método pesquisaContaDestino()
		else if (e.getSource() == buttonContaDestino){
			pesquisaContaDestino();
		}
		// Se o evento foi provocado pelo botão consultar da pesquisa de históricos
		// chama o método pesquisaHistoricoDestino()
		else if (e.getSource() == buttonHistoricoDestino){
			pesquisaHistoricoDestino();
		}
		// Se o evento foi provocado pelo botão OK
		// chama o método adicionaTransferencia()
		else if (e.getSource() == buttonOK) {
			adicionaTransferencia();
		}
	}
	
	/**
	 * Método que habilita/desabilita os campos de forma que o usuário
	 * nunca acesse algum campo que não deva acessar.
	 */
	@Override
	protected void controlaCampos(){
		// Status 2 is the editing state set by novo; salvar and cancelar return to 1, which
		// disables every filter, lookup and table here.
		boolean enabled = getStatus() == 2;

		// Runs only when the user lacks transfer access, so each call inside receives false and
		// hides New, Save and Cancel; with access they are left as the base form set them.
		if(!possuiAcessoTransferir()) {
			botaoNovo.setEnabled(possuiAcessoTransferir());
			botaoNovo.setVisible(possuiAcessoTransferir());
			botaoSalvar.setVisible(possuiAcessoTransferir());
			botaoCancelar.setVisible(possuiAcessoTransferir());
		}
		
		buttonBuscar.setEnabled(enabled);
		buttonConta.setEnabled(enabled);
		// Destination and history inputs plus OK need both the editing status and an open summary
		// row, so they stay disabled until atualizarDetalhes sets editarTransferencia.
		buttonContaDestino.setEnabled(enabled && editarTransferencia);
		buttonDataInicial.setEnabled(enabled);
		buttonDataFinal.setEnabled(enabled);
		buttonHistoricoDestino.setEnabled(enabled && editarTransferencia);
		buttonOK.setEnabled(enabled && editarTransferencia);
		
		checkIntervaloHora.setEnabled(enabled);
		filtroUsuario.setEnabled(enabled);
		
		textConta.setEnabled(enabled);
		textContaDestino.setEnabled(enabled && editarTransferencia);
		textDataInicial.setEnabled(enabled);
		textDataFinal.setEnabled(enabled);
		textHistoricoDestino.setEnabled(enabled && editarTransferencia);
		textHoraInicial.setEnabled(enabled);
		textHoraFinal.setEnabled(enabled);
		
		tableLancamentos.setEnabled(enabled);
		tableResumoPagamentos.setEnabled(enabled);
		
		// The free-text description is enabled only when a history is chosen and its
		// permiteDescrever flag is exactly TRUE; a null flag counts as not allowed.
		boolean ativaDescricaoHistorico = enabled && historicoPadraoVO != null && historicoPadraoVO.getPermiteDescrever() != null && historicoPadraoVO.getPermiteDescrever() && editarTransferencia;
		textDescricaoHistoricoDestino.setEnabled(ativaDescricaoHistorico);
	}
	
	/**
	 * Método que limpa os componentes da janela sendo útil quando é aberto um
	 * novo status para que todos os campos apareçam limpos
	 */
	@Override
	protected void limparCampos(){
		labelDescConta.setText("");
		textConta.clear();
		
    	textDataInicial.clear();
		textDataFinal.clear();
		textHoraInicial.clear();
		textHoraFinal.clear();
		checkIntervaloHora.setSelected(false);
    	filtroUsuario.setSelected(false);
    	
    	// Dropping the origin object makes pesquisaLancamentos and validaCampos refuse to proceed
    	// until a new account is resolved.
    	contaCorrenteVOOrigem = null;
    	
    	modeloLancamentos.clear();
    	modeloResumoPagamentos.clear();
    	
    	// Also resets the detail state and editarTransferencia, so nothing from an earlier edit
    	// leaks into the next transfer.
    	limparCamposDetalhes();
	}
	
	@Override
	protected AbstractThreadBean pesquisar(){
		// These base form hooks return null or do nothing; this screen loads rows through
		// pesquisaLancamentos and saves through salvar rather than through a single bean.
		return null;
	}
	
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {}
	
	@Override
	protected String getCopiaFiliais() {
		return null;
	}
	
	/**
	 * Procedimento que verifica se os campos contêm valores válidos. Caso algum
	 * campo seja inválido, exibe ao usuário a mensagem de erro correspondente.
	 * @return 'true' se todos os campos forem válidos.
	 */
	@Override
	public boolean validaCampos() {
		// Checks run in order and stop at the first failure, each showing its own warning; the
		// first also moves focus to the origin field.
		if(contaCorrenteVOOrigem == null) {
			Funcoes.mensagem(this, "A conta de origem deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textConta);
			return false;
		} else if(tableLancamentos.getModel().getRowCount() == 0) {
			Funcoes.mensagem(this, "Existem tipos de pagamento sem lançamento selecionado para transferência.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Verifica se pelo menos 1 lançamento foi selecionado
		boolean algumSelecionado = false;
		ArrayList<String> tipoSelecionado = new ArrayList<>();
		// Collects the displayed type text of every ticked row; duplicates are kept, which only
		// repeats the check below for that type.
		if(tableLancamentos.getModel() == modeloLancamentos) {
			for(int i = 0; i < modeloLancamentos.getRowCount(); i++) {
				if((boolean) modeloLancamentos.getValueAt(i, COLUNA_SELECAO)) {
					algumSelecionado = true;
					tipoSelecionado.add(modeloLancamentos.getValueAt(i, COLUNA_LANCAMENTO_TIPO).toString());
				}
			}
		}
		if(!algumSelecionado) {
			Funcoes.mensagem(this, "Existem tipos de pagamento sem lançamento selecionado para transferência.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		for(String tipo : tipoSelecionado) {
			// Each ticked type must have a destination account stored in its summary row; if one
			// lacks it, validaCamposDetalhes is called only to show a warning and set focus, and
			// false is returned whatever it returns.
			if(Funcoes.objectIsNull(modeloResumoPagamentos.getValueAt(modeloResumoPagamentos.localizar(COLUNA_RESUMO_TIPO_PAGAMANTO, tipo), COLUNA_RESUMO_CONTA_DESTINO_OBJ))) {
				validaCamposDetalhes();
				return false;
			}
		}
		
		return true;		
	}

	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
	
	/**
	 * Método chamado ao clicar no botão novo. Limpa a tela, coloca a janela em modo de inclusão
	 * e libera os campos para que a transferência seja feita.
	 */
	@Override
	public void novo(){
		limparCampos();
		// Clears everything, enters editing status and enables the fields before the origin may be
		// locked below, so the lock is not undone by controlaCampos.
		setStatus(2);
		controlaCampos();
		
		// Preenche conta origem
		if(!possuiAcessoAlterarContaOrigem()) {
			textConta.setText(ParametrosLocais.getParametro("contaCaixa"));
			textConta.setEnabled(false);
			buttonConta.setEnabled(false);
			getContaOrigem();
		}
		
		ScreenUtil.requisitarFoco(textConta);
	}
	
	/**
	 * Método para gravação do cadastro através de comunicação com a service.
	 */
	@Override
	public void salvar(){
		// Nothing is written unless validaCampos passes; every ticked row then yields one reversal
		// and one new entry.
		if(validaCampos()) {

			// Altera os lançamentos selecionados, lançando outro lançamento e estornando os anteriores
			
			LancamentoService lanctoService = new LancamentoService();
			RequisicaoLanctoCaixaService reqLanctoService = new RequisicaoLanctoCaixaService();
			ArrayList<LancamentoBean> lancamentos = new ArrayList<>();
			ArrayList<ArrayList> lancamentosCodigos = getLancamentosSelecionados();
			ArrayList<ArrayList> codigosCarregados = new ArrayList<>();
			if(lancamentosCodigos != null) {
				for(ArrayList codigo : lancamentosCodigos) {
					try {
						// Each selected row is loaded by filial, entry code and station code; a
						// row that fails to load is reported and skipped, and only loaded rows are
						// copied into codigosCarregados.
						lancamentos.add((LancamentoBean) lanctoService.get(Variaveis.filialPadrao.toString(), String.valueOf(codigo.get(0)), String.valueOf(codigo.get(1))));
						codigosCarregados.add(codigo);
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível carregar informações dos lançamentos.\n" + e.getMessage(), e.getStackTrace());
					}
				}
				// Replacing the list with only the loaded rows keeps both lists in the same order,
				// so lancamentos.indexOf(aux) below points at the matching row data.
				lancamentosCodigos = codigosCarregados;
			}

			try {
				// Positions inside each row list built by getLancamentosSelecionados: 0 entry
				// code, 1 station code, 2 destination account, 3 history, 4 description; one Date
				// is shared so all new entries get the same timestamp.
				final int CONTA_CORRENTE = 2;
				final int HISTORICO_PADRAO = 3; 
				final int DESCRICAO_HISTORICO = 4;
				Date data = new Date();

				for(LancamentoBean aux : lancamentos) {
					// The originating request and the current situation are read before
					// estornoCancelamento runs, because that call works on the same bean that is
					// then reused as the new entry.
					Integer codigoRequisicao = lanctoService.getRequisicaoOrigem(aux);
					String situacaoAnterior = aux.getSituacao();
					ContaCorrenteVO contaCorrenteVO = (ContaCorrenteVO)lancamentosCodigos.get(lancamentos.indexOf(aux)).get(CONTA_CORRENTE);
					HistoricoPadraoVO historicoPadraoVO = (HistoricoPadraoVO)lancamentosCodigos.get(lancamentos.indexOf(aux)).get(HISTORICO_PADRAO);
					lanctoService.estornoCancelamento(aux, "P", false, null);
					// The bean is turned into a new record: the code is nulled and the old code
					// and station go into the complementar fields, linking the new entry to the
					// one it replaces.
					Integer codigoAux = aux.getCodigo();
					EstacaoVO estacaoAux = aux.getEstacao();
					aux.setCodigo(null);
					aux.setComplementarCodigo(codigoAux);
					aux.setComplementarEstacao(estacaoAux);
					aux.setDataHora(data);
					aux.setContaCorrente(contaCorrenteVO);
					aux.setDescricaoHistorico((String)lancamentosCodigos.get(lancamentos.indexOf(aux)).get(DESCRICAO_HISTORICO));
					aux.setHistoricoPadrao(historicoPadraoVO);
					aux.setTipoOrigem("P");
					aux.setDataCancelado(null);
					aux.setUsuarioCancelado(null);
					// The situation saved before the reversal is restored and the cancellation
					// fields are nulled, so the new entry does not inherit the state the reversal
					// left on the bean.
					aux.setSituacao(situacaoAnterior);
					aux.setDescricaoCancelado(null);
					
					// Atribuição dos planos de contas no lançamento em questão
					Set<LancamentoPlanoContaBean> lanctoPlanos = aux.getPlanosContas();
					// Plan-of-account lines are copied into fresh beans flagged setInserir(true)
					// so they are written as new rows for the new entry rather than reused from
					// the original.
					Set<LancamentoPlanoContaBean> novosLanctosPlanos = new HashSet<LancamentoPlanoContaBean>();
					
					for(LancamentoPlanoContaBean lanctoPlano : lanctoPlanos) { 
						LancamentoPlanoContaBean novoLanctoPlano = new LancamentoPlanoContaBean();
						novoLanctoPlano.setFilial(lanctoPlano.getFilial());
						novoLanctoPlano.setLancamento(lanctoPlano.getLancamento());
						novoLanctoPlano.setOrigem(lanctoPlano.getOrigem());
						novoLanctoPlano.setEstacao(lanctoPlano.getEstacao());
						novoLanctoPlano.setPlanoConta(lanctoPlano.getPlanoConta());
						novoLanctoPlano.setValor(lanctoPlano.getValor());
						novoLanctoPlano.setInserir(true);
						
						novosLanctosPlanos.add(novoLanctoPlano);
					}
					aux.setPlanosContas(novosLanctosPlanos);
					
					// Atribuição dos centros de custo no lançamento em questão
					Set<LancamentoCentroCustoBean> lanctoCentros = aux.getCentrosCusto();
					Set<LancamentoCentroCustoBean> novosLanctosCentros = new HashSet<LancamentoCentroCustoBean>();
					
					// Cost centre lines get the same treatment, copying plan, value and centre
					// into new beans marked for insertion.
					for(LancamentoCentroCustoBean lanctoCentro : lanctoCentros) { 
						LancamentoCentroCustoBean novoLanctoCentro = new LancamentoCentroCustoBean();
						novoLanctoCentro.setFilial(lanctoCentro.getFilial());
						novoLanctoCentro.setLancamento(lanctoCentro.getLancamento());
						novoLanctoCentro.setOrigem(lanctoCentro.getOrigem());
						novoLanctoCentro.setEstacao(lanctoCentro.getEstacao());
						novoLanctoCentro.setPlanoConta(lanctoCentro.getPlanoConta());
						novoLanctoCentro.setValor(lanctoCentro.getValor());
						novoLanctoCentro.setCentroCusto(lanctoCentro.getCentroCusto());
						novoLanctoCentro.setInserir(true);
						
						novosLanctosCentros.add(novoLanctoCentro);
					}
					aux.setCentrosCusto(novosLanctosCentros);
					
					// Gravação do lançamento
					lanctoService.gravaAutoCopiaSemCommit(aux, 0, Variaveis.filialPadrao, null);

					// When the original entry came from a cash request, a request link row is
					// written for the new entry with the same request number.
					if(codigoRequisicao != null) {// Gravação da requisição de lançamentos de caixa
						RequisicaoLanctoCaixaBean reqLancto = new RequisicaoLanctoCaixaBean();
						reqLancto.setFilial(aux.getFilial());
						reqLancto.setLancamento((LancamentoVO)aux.toVO());
						reqLancto.setEstacao(aux.getEstacao());
						reqLancto.setRequisicao(codigoRequisicao);
						reqLanctoService.insert(reqLancto, null, Variaveis.filialPadrao, null);
					}
				}
				// The batch is finalised only after every entry in the loop was written; then the
				// screen is cleared and returned to status 1.
				Conexao.arquivaSQL();
				limparCampos();
				setStatus(1);
				controlaCampos();
			} catch (Exception e) {
				// Any exception in the loop undoes the batch through Conexao.anulaSQL; a failure
				// of that rollback itself is ignored so the original error is still shown.
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {}

				ErrorLogger.mostraMensagem(this, "Não foi possível transferir pagamentos.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	@Override
	public void cancelar(){
		// Discards all tables and details and leaves editing mode without writing anything.
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	/**
	 * Método para adicionar a transferência no resumo de pagamento. 
	 * Atribui a conta destino, histórico padrão e descrição histórico informados nos detalhes
	 * à linha do resumo correspondente ao tipo de pagamento em edição.
	 */
	private void adicionaTransferencia() {
		// An empty description field leaves descricaoHistorico null rather than an empty string,
		// so it is stored as null in the summary row.
		descricaoHistorico = null;
		String descricaoContaDestino = "";
		if(!Funcoes.textoVazio(textDescricaoHistoricoDestino)){
			descricaoHistorico = textDescricaoHistoricoDestino.getText().trim();
		}
		
		// If destination, history and description are all empty the row is simply cleared; if any
		// one is filled, destination and history become mandatory and the method returns without
		// changes when they are missing.
		if(!(Funcoes.objectIsNull(contaCorrenteVODestino) && Funcoes.objectIsNull(historicoPadraoVO) && Funcoes.objectIsNull(descricaoHistorico))){
			if(validaCamposDetalhes()){
				descricaoContaDestino = contaCorrenteVODestino.getConta();
			} else {
				return;
			}
		}
		
		// The row is found by the displayed type text saved when editing began; the visible
		// destination column gets the account name and the three hidden slots get the objects and
		// text salvar will use.
		int linha = modeloResumoPagamentos.localizarContendo(COLUNA_RESUMO_TIPO_PAGAMANTO, tipoPagamento);
		modeloResumoPagamentos.setValueAt(descricaoContaDestino, linha, COLUNA_RESUMO_CONTA_DESTINO_DESCRICAO);
		modeloResumoPagamentos.setValueAt(contaCorrenteVODestino, linha, COLUNA_RESUMO_CONTA_DESTINO_OBJ);
		modeloResumoPagamentos.setValueAt(historicoPadraoVO, linha, COLUNA_RESUMO_HISTORICO_PADRAO_OBJ);
		modeloResumoPagamentos.setValueAt(descricaoHistorico, linha, COLUNA_RESUMO_DESCRICAO_HISTORICO_OBJ);
		
		limparCamposDetalhes();
		controlaCampos();
		ScreenUtil.requisitarFoco(tableResumoPagamentos);
	}

	/**
	 * Método para preencher os dados dos lançamentos na tabela de lançamentos conforme os filtros informados.
	 * Monta o resumo de pagamentos de acordo com as linhas do lançamento.
	 */
	private void preencherDados(){
		// Both tables are emptied before the query; if the query throws, listaDados stays an empty
		// list and the screen shows no rows.
		modeloLancamentos.clear();
		modeloResumoPagamentos.clear();
		
		String dataInicial = textDataInicial.getText();
		String dataFinal = textDataFinal.getText();
		String horaInicial = textHoraInicial.getText();
		String horaFinal = textHoraFinal.getText();

		ArrayList<TransferenciaCaixaVO> listaDados = new ArrayList<TransferenciaCaixaVO>();
		HashMap<String, BigDecimal> valoresAcumulados = new HashMap<String, BigDecimal>();
		
		TransferenciaCaixaService transferenciaCaixaService = new TransferenciaCaixaService();
		try {
			// The origin account's reduced code, the time-range flag, the date and hour texts and
			// the users ticked in filtroUsuario are all passed to the query; the "C" argument is
			// passed as it stands.
			listaDados = transferenciaCaixaService.pesquisaLancamento(Variaveis.filialPadrao, "C", contaCorrenteVOOrigem.getReduzido().toString(),checkIntervaloHora.isSelected(), dataInicial, dataFinal, horaInicial, horaFinal, filtroUsuario.getSelecionados());
			
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os pagamentos." + "\n" + e.getMessage(), e.getStackTrace());
		}
		for(TransferenciaCaixaVO transferenciaCaixaVO : listaDados) {
			String sTipoPagamento = transferenciaCaixaVO.getTipoPagamento();
			if(Funcoes.objectIsNull(sTipoPagamento)) {
				sTipoPagamento = "";
			}
			// Every row starts ticked, so all loaded payments are selected until the user unticks
			// some; columns 5 to 8 carry the data the hidden columns expect.
			modeloLancamentos.addLine(new Object[]{
					Funcoes.formataData("dd/MM/yyyy HH:mm",transferenciaCaixaVO.getDataHora()), 
					Tipos.tipoPagamento(transferenciaCaixaVO.getTipoPagamento()),
					Funcoes.formataDecimal(transferenciaCaixaVO.getValorTotal()),
					transferenciaCaixaVO.getUsuario(), true, 
					transferenciaCaixaVO.getCodigoLancamento(), 
					transferenciaCaixaVO.getCodigoEstacao(), 
					new BigDecimal(transferenciaCaixaVO.getValorTotal()),
					sTipoPagamento
				});
			
				// Sums are kept per raw type code, each addition rounded to casas places; for
				// example two payments of type A worth 100 and 50 leave 150 under key A, while a
				// null type code is a key of its own.
				BigDecimal soma = new BigDecimal(transferenciaCaixaVO.getValorTotal()).setScale(casas, round);
					
				if(valoresAcumulados.containsKey((transferenciaCaixaVO.getTipoPagamento()))){
					soma = ((valoresAcumulados.get(transferenciaCaixaVO.getTipoPagamento())).add(new BigDecimal(transferenciaCaixaVO.getValorTotal()))).setScale(casas, round);
				}
				
				valoresAcumulados.put(transferenciaCaixaVO.getTipoPagamento(), soma);
		}
		
		// Summary rows follow the HashMap's key order, which is not the order of the query
		// results; the raw code (null turned into an empty string) goes into column 3 for later
		// lookups.
		for(String key : valoresAcumulados.keySet()){
			String chaveAcesso = key;
			if(Funcoes.objectIsNull(chaveAcesso)) {
				chaveAcesso = "";
			}
			modeloResumoPagamentos.addLine(new Object[]{Tipos.tipoPagamento(key), Funcoes.formataDecimal(valoresAcumulados.get(key).doubleValue()), "", chaveAcesso, null, null, null });
		}
		
		// Re-sorts the entries by whichever column was already the sort column, keeping the user's
		// chosen order after a reload.
		modeloLancamentos.ordenarColunaSemTrocarSentido(modeloLancamentos.getColunaOrdenacao());
	}
	
	/**
	 * Método que preenche todos os campos da parte de detalhes de transferencia com as
	 * informações contidas na resumo de pagamento.
	 * Método interterno que acontece ao clicar duas vezes em uma linha do resumo de pagamento ou clicar na 
	 * linha e apertar espaço. usado para adicinar dados de detalhes de transferência
	 */
	private void atualizarDetalhes() {
		// Uses the selected summary row; only slots that are not null are copied into the detail
		// fields, so empty slots leave whatever the fields already held.
		int linha = tableResumoPagamentos.getSelectedRow();
		
		// Preenche campo textContaDestino com objeto ContaCorrenteVO do resumo de pagamento e labelDescContaDestino com a descrição
		if(!Funcoes.objectIsNull((ContaCorrenteVO)modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_CONTA_DESTINO_OBJ))) {
			contaCorrenteVODestino = (ContaCorrenteVO)modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_CONTA_DESTINO_OBJ);
			textContaDestino.setText(contaCorrenteVODestino.getReduzido().toString());
			labelDescContaDestino.setText(contaCorrenteVODestino.getConta());
		}
		
		// Preenche campo textHistoricoDestino com objeto HistoricoPadraoVO do resumo de pagamento e labelDescHistoricoDestino com a descrição
		if(!Funcoes.objectIsNull((HistoricoPadraoVO)modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_HISTORICO_PADRAO_OBJ))) {
			historicoPadraoVO = (HistoricoPadraoVO)modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_HISTORICO_PADRAO_OBJ);
			textHistoricoDestino.setText(historicoPadraoVO.getCodigo().toString());
			labelDescHistoricoDestino.setText(historicoPadraoVO.getDescricao());
		}
		
		// Preenche campo textDescricaoHistoricoDestino com descrição do histórico padrão do resumo de pagamento
		if(!Funcoes.objectIsNull(modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_DESCRICAO_HISTORICO_OBJ))) {
			descricaoHistorico = modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_DESCRICAO_HISTORICO_OBJ).toString();
			textDescricaoHistoricoDestino.setText(descricaoHistorico);
		}
		
		// Torna o detalhes de transferência editável, ativa o botão OK e foca no campo textContaDestino
		editarTransferencia = true;
		// Marks the row as open for editing and remembers its displayed type so
		// adicionaTransferencia writes back to the same row.
		tipoPagamento = modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_TIPO_PAGAMANTO).toString();
		controlaCampos();
		ScreenUtil.requisitarFoco(textContaDestino);
	}

	/**
	 * Método chamado ao clicar no botão consultar dos filtros. Valida os filtros informados
	 * e preenche as tabelas com os lançamentos da conta de origem.
	 */
	private void pesquisaLancamentos(){
		// Origin and start date are mandatory; the end date is optional, but when given it is
		// parsed as dd/MM/yyyy and must not fall before the start date.
		if(contaCorrenteVOOrigem == null) {
			Funcoes.mensagem(this, "É necessário selecionar a conta de origem.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textConta);
			return;
		}else if(Funcoes.textoVazio(textDataInicial)) {
			Funcoes.mensagem(this, "É necessário informar a data inicial.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataInicial);
			return;
		} else if(!Funcoes.textoVazio(textDataFinal)) {
			if(Funcoes.getData("dd/MM/yyyy", textDataFinal.getText()).compareTo(Funcoes.getData("dd/MM/yyyy", textDataInicial.getText())) < 0) {
				Funcoes.mensagem(this, "A data final não pode ser anterior à data inicial.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textDataFinal);
				return;
			}
		}

		// Any detail edit in progress is discarded before reloading, since the summary rows it
		// referred to are rebuilt by preencherDados.
		limparCamposDetalhes();
		controlaCampos();
		
		preencherDados();
	}
	
	/**
	 * Método chamado ao clicar no botão de pesquisa ou no botão F2
	 * ao estar com foco na textConta, irá aparecer uma tela de busca de cadastros
	 * e o cadastro escolhido será retornado a textConta.
	 */
	private void pesquisaContaOrigem(){
		try{
			// Opens the account search dialog; a chosen account's reduced code is put in the field
			// and resolved through getContaOrigem, while cancelling changes nothing.
			ContaCorrenteVO conta = (ContaCorrenteVO) new ContaCorrenteService().pesquisaVO(Laboratorio.getInstancia(), new ContaCorrenteVO(), "Pesquisando Conta Corrente", true);
			if (conta != null){
				textConta.setText(conta.getReduzido().toString());
				getContaOrigem();
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar conta de origem." + "\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Método chamado ao clicar no botão de pesquisa ou no botão F2
	 * ao estar com foco na textContaDestino, irá aparecer uma tela de busca de cadastros
	 * e o cadastro escolhido será retornado a textContaDestino.
	 */
	private void pesquisaContaDestino(){
		try {
			ContaCorrenteVO conta = (ContaCorrenteVO)new ContaCorrenteService().pesquisaVO(Laboratorio.getInstancia(), new ContaCorrenteVO(), "Pesquisando Conta Corrente", true);
			if(conta == null) {
				return;
			} else if(contaCorrenteVOOrigem == null || contaCorrenteVOOrigem.getReduzido().intValue() != conta.getReduzido().intValue()) {
				contaCorrenteVODestino = conta;
				textContaDestino.setText(conta.getReduzido().toString());
				labelDescContaDestino.setText(conta.getConta());
			} else {
				Funcoes.mensagem(this, "A conta de destino dos pagamentos deve ser diferente da conta de origem.", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar conta de destino." + "\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Método chamado ao clicar no botão de fora dos filtros para pesquisar histórico de destino
	 * irá aparecer uma tela de busca de cadastros e o cadastro escolhido será retornado
	 * ao histórico de destino.
	 */
	private void pesquisaHistoricoDestino(){
		try{
			HistoricoPadraoVO historico = (HistoricoPadraoVO) new HistoricoPadraoService().pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(), "Pesquisando históricos", true);
			if(historico != null) {
				textHistoricoDestino.setText(historico.getCodigo().toString());
				labelDescHistoricoDestino.setText(historico.getDescricao());
				historicoPadraoVO = historico;
				ScreenUtil.requisitarFoco(textDescricaoHistoricoDestino);
			}
			// Runs even when the dialog was cancelled, so the description field's state always
			// matches the current history.
			controlaCampos();
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar histórico padrão." + "\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Método para preencher o label da descrição da conta origem com  a descrição da conta localizada 
	 * atavez do código passado.
	 * Caso não localize a descrição ficará como 'Não Cadastrado'.
	 */
	private void getContaOrigem() {
		if(Funcoes.textoVazio(textConta)) {
			labelDescConta.setText("");
			contaCorrenteVOOrigem = null;
		} else {
			try {
				ContaCorrenteVO conta = contaCorrenteVOOrigem;
				// The previous object is kept so the reference comparison below can tell a new
				// lookup result; when the instance differs, including a change to null, both
				// tables and the details are cleared.
				contaCorrenteVOOrigem = (ContaCorrenteVO)new ContaCorrenteService().getVO(Variaveis.filialPadrao.toString(), textConta.getText());
				if(conta != contaCorrenteVOOrigem) {
					modeloLancamentos.clear();
					modeloResumoPagamentos.clear();
					limparCamposDetalhes();
				}
				// An unknown code leaves contaCorrenteVOOrigem null with the label Não cadastrado;
				// a found account rewrites the field with its reduced code.
				if(contaCorrenteVOOrigem == null) {
					labelDescConta.setText("Não cadastrado");
				} else {
					textConta.setText(contaCorrenteVOOrigem.getReduzido().toString());
					labelDescConta.setText(contaCorrenteVOOrigem.getConta());
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta de origem.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}
	

	/**
	 * Método para preencher o label da descrição da conta destino com  a descrição da conta localizada 
	 * atavez do código passado.
	 * Caso não localize a descrição ficará como 'Não Cadastrado'.
	 */
	private void getContaDestino(){
		
		// Empty field clears the destination; otherwise the typed code is looked up in the default
		// branch.
		if(!Funcoes.textoVazio(textContaDestino)){
			try {
				contaCorrenteVODestino = (ContaCorrenteVO)new ContaCorrenteService().getVO(Variaveis.filialPadrao.toString(), textContaDestino.getText());
				
				if(contaCorrenteVODestino == null) {
					labelDescContaDestino.setText("Não cadastrado");
				} else if(contaCorrenteVOOrigem == null || contaCorrenteVOOrigem.getReduzido().intValue() != contaCorrenteVODestino.getReduzido().intValue()) {
					textContaDestino.setText(contaCorrenteVODestino.getReduzido().toString());
					labelDescContaDestino.setText(contaCorrenteVODestino.getConta());
				} else {
					Funcoes.mensagem(this, "A conta de destino dos pagamentos deve ser diferente da conta de origem.", JOptionPane.WARNING_MESSAGE);
					textContaDestino.clear();
					labelDescContaDestino.setText("");
					contaCorrenteVODestino = null;
					ScreenUtil.requisitarFoco(textContaDestino);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta de destino.\n" + e.getMessage(), e.getStackTrace());
			}
		} else {
			labelDescContaDestino.setText("");
			contaCorrenteVODestino = null;
		}
	}
	
	/**
	 * Método para preencher o label da descrição do histórico padrão de destino com  a descrição do histórico localizada 
	 * atavez do código passado.
	 * Caso não localize a descrição ficará como 'Não Cadastrado'.
	 */
	private void getHistoricoDestino() {
		if(Funcoes.textoVazio(textHistoricoDestino)) {
			labelDescHistoricoDestino.setText("");
			historicoPadraoVO = null;
		} else {
			try {
				// An unknown code leaves historicoPadraoVO null and blanks the description; a
				// found history moves focus to the description field.
				historicoPadraoVO = (HistoricoPadraoVO)new HistoricoPadraoService().getVO(Variaveis.filialPadrao.toString(), textHistoricoDestino.getText());
				if(historicoPadraoVO == null) {
					labelDescHistoricoDestino.setText("Não cadastrado");
					textDescricaoHistoricoDestino.setText("");
				} else {
					labelDescHistoricoDestino.setText(historicoPadraoVO.getDescricao());
					ScreenUtil.requisitarFoco(textDescricaoHistoricoDestino);
				}
				// Recomputes field states so the description follows the newly resolved history's
				// permission; the empty-field branch above does not call it.
				controlaCampos();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar histórico de destino.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	/**
	 * Método para selecionar todos os lançamentos selecionados no formato de matriz.
	 * A matriz contém o código do lançamento, código da estação do lançamento, objeto ContaCorrenteVO, objeto da HistoricoPadraoVO e a descrição do histórico
	 * 
	 * @return objeto lancamentos (ArraList)
	 */
	private ArrayList getLancamentosSelecionados() {
		// Returns an empty list when nothing is ticked or the table no longer shows
		// modeloLancamentos.
		ArrayList lancamentos = new ArrayList();

		if(tableLancamentos.getModel() == modeloLancamentos) {
			for(int i = 0; i < modeloLancamentos.getRowCount(); i++) {
				if((boolean) modeloLancamentos.getValueAt(i, COLUNA_SELECAO)) {
					// Each ticked row is matched to its summary row by displayed type text, and
					// that row's destination, history and description are added after the entry
					// and station codes, giving the five-item list salvar reads by index.
					int linha = modeloResumoPagamentos.localizar(COLUNA_RESUMO_TIPO_PAGAMANTO, modeloLancamentos.getValueAt(i, COLUNA_LANCAMENTO_TIPO).toString());
					ArrayList elementos = new ArrayList();
					elementos.add(modeloLancamentos.getValueAt(i, COLUNA_LANCAMENTO_CODIGO_LANCAMENTO));
					elementos.add(modeloLancamentos.getValueAt(i, COLUNA_LANCAMENTO_CODIGO_ESTACAO));
					elementos.add(modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_CONTA_DESTINO_OBJ));
					elementos.add(modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_HISTORICO_PADRAO_OBJ));
					elementos.add(modeloResumoPagamentos.getValueAt(linha, COLUNA_RESUMO_DESCRICAO_HISTORICO_OBJ));
					lancamentos.add(elementos);
				}
			}
		}
		
		return lancamentos;
	}
	
	/** 
	 * Método para atualizar o total de pagamentos de acordo com o tipo de pagamento e linha selecionada
	 */
	private void atualizaTotalTipoPagamento(int linha) {
		// A row index of -1 (no selection) is ignored; otherwise the row's hidden raw type code
		// finds its summary row through column 3.
		if(linha > -1) {
			String tipoPagamento = modeloLancamentos.getValueAt(linha, COLUNA_TIPO_PAGAMENTO).toString();
			BigDecimal valor = ((BigDecimal)modeloLancamentos.getValueAt(linha, COLUNA_VALOR)).setScale(casas, round);
			Boolean selecionado = (Boolean)modeloLancamentos.getValueAt(linha, COLUNA_SELECAO);
			int linhaTipoPagamento = modeloResumoPagamentos.localizar(3, tipoPagamento);
			if(linhaTipoPagamento > -1) {
				// The shown total is parsed back from its formatted text, then the row's rounded
				// value is added when ticked or subtracted when unticked; for example 150 with a
				// 50 row unticked becomes 100.
				BigDecimal valorAtual = new BigDecimal(Funcoes.limpaDecimal(modeloResumoPagamentos.getValueAt(linhaTipoPagamento, 1).toString()));
				if(selecionado) {
					valorAtual = valorAtual.add(valor).setScale(casas, round);
				} else {
					valorAtual = valorAtual.subtract(valor).setScale(casas, round);
				}
				modeloResumoPagamentos.setValueAt(Funcoes.formataDecimal(valorAtual.doubleValue()), linhaTipoPagamento, 1);
			}
		}
	}

	/**
	 * Método que atualiza os totalizadores de seleção e quantidade e valor selecionado
	 */
	private void atualizaTotalizadores() {
		
			// Counts ticked rows and adds their values rounded to casas places, writing both
			// counters; with no columns both show zero.
			ModeloGridTable modelo = (ModeloGridTable)tableLancamentos.getModel();
			
			if(modelo != null && modelo.getColumnCount() > 0) {
				BigDecimal valor = BigDecimal.ZERO;
				int qtde = 0;
				if(tableLancamentos.getModel() == modeloLancamentos) {
					for(int i = 0; i < modeloLancamentos.getRowCount(); i++) {
						if((boolean) modeloLancamentos.getValueAt(i, COLUNA_SELECAO)) {
							qtde++;
							valor = valor.add(((BigDecimal)modeloLancamentos.getValueAt(i, COLUNA_VALOR)).setScale(casas, round));
						}
					}
				}
				labelVlrQtdeSelecionada.setText("" + qtde);
				labelVlrValorSelecionado.setText(Funcoes.formataDecimal(valor.doubleValue()));
			} else {
				labelVlrQtdeSelecionada.setText("0");
				labelVlrValorSelecionado.setText(Funcoes.formataDecimal(0));
			}
				
	}

	/**
	 * Método que limpa todos os campos contidos na parte de detalhes de transferencia,
	 * inclusive o label do histórico padrão e conta destino, e deixa todos os campos em branco
	 */
	private void limparCamposDetalhes() {
		// Resets every piece of detail state and text; callers run controlaCampos afterwards so
		// the now-closed fields are disabled.
		editarTransferencia = false;
		contaCorrenteVODestino = null;
		historicoPadraoVO = null;
		descricaoHistorico = null;
		tipoPagamento = null;
		labelDescContaDestino.setText("");
		labelDescHistoricoDestino.setText("");
		textContaDestino.clear();
		textDescricaoHistoricoDestino.clear();
		textHistoricoDestino.clear();
	}

	/**
	 * Método para validar os campos preenchidos na partes de detalhes de transferencia
	 */
	private boolean validaCamposDetalhes() {
		// Destination is checked first, then history; each failure shows a warning, moves focus to
		// the missing field and returns false, and the description is never required.
		if(contaCorrenteVODestino == null) {
			Funcoes.mensagem(this, "Existem tipos de pagamento sem conta destino selecionada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textContaDestino);
			return false;
		} else if (historicoPadraoVO == null) {
			Funcoes.mensagem(this, "O histórico padrão deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textHistoricoDestino);
			return false;
		}
		
		return true;
	}

	private boolean possuiAcessoTransferir() {
		// Transfer access is asked of Acesso with the module number returned by
		// getModuloTransferir.
		return Acesso.getAcesso(getModuloTransferir());
	}
	
    public static long getModuloAcesso(){
        // Each module number is parsed from its literal text into a long, so the leading zero is
        // not kept in the returned value.
        return Long.parseLong("0600401400");
    }
    
    public static long getModuloAlterarContaOrigem(){
        return Long.parseLong("0600401401");
    }
    
    public static long getModuloTransferir(){
        return Long.parseLong("0600401402");
    }

	/**
	 * Decides in novo whether the origin account may be chosen freely or is fixed to the
	 * contaCaixa parameter.
	 */
	private boolean possuiAcessoAlterarContaOrigem() {
		return Acesso.getAcesso(getModuloAlterarContaOrigem());
	}
	
}
