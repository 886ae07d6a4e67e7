/*
 * Swing screen that moves cash-register payment launches from one bank account to another. The
 * user picks an origin account and filters by date, time, payment type and user.
 * pesquisaLancamentos then builds one SQL query, and preencheDados loads its rows into one of
 * eleven grid models, which atualizaModelo swaps into the single JTable. Ticking rows refreshes
 * the count and sum through atualizaTotalizadores. On save, each ticked launch is reversed and a
 * copy is written to the destination account with the chosen standard history; arquivaSQL ends the
 * batch, or anulaSQL runs on error. The state shared across methods is the three selected VOs and
 * whichever grid the table currently shows.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Transferência de pagamentos entre contas.
 *
 */
public class TransferenciaPagamento extends FrmCadPadraoBean implements ActionListener  {
	//Colunas de seleção de cada modelo
	private final int COLUNA_SEL_CHEQUE_CAUCAO=6;
	/**
	 * Index of the Boolean selection column in each grid model, which is also its last visible
	 * column. Every row array stores three more values after it: the launch code at index+1, the
	 * station code at index+2 and the BigDecimal total at index+3. getLancamentosSelecionados and
	 * atualizaTotalizadores read them by those positions. Pre-dated and third-party cheques share
	 * 7 because both layouts have eight visible columns. The transfer grid reuses the
	 * caution-cheque constant because its flag also sits at 6.
	 */
	private final int COLUNA_SEL_CHEQUE_PRE=7;
	private final int COLUNA_SEL_CHEQUE_TERCEIRO=7;
	private final int COLUNA_SEL_CARTAO_DEBITO_CREDITO=5;
	private final int COLUNA_SEL_DINHEIRO=3;
	private final int COLUNA_SEL_PROMISSORIA=3;
	private final int COLUNA_SEL_DEPOSITO_BANCARIO=6;
	private final int COLUNA_SEL_BOLETO=4;
	private final int COLUNA_SEL_PIX=6;
	private final int COLUNA_SEL_AUTORIZACAO_DEBITO=3;
	
	/**
	 * Tipos de pagamento que permite transferência
	 */
	private enum TiposPagamento {
		/**
		 * Each constant carries the one-letter code that pesquisaLancamentos compares with
		 * lcx.lcx_tipopagamento. The combo lists the constants in declaration order, so the first
		 * one is what limparCampos restores with index 0. Several constants share a grid: Cheque
		 * with ChequeCaucao, the two card kinds, and Dinheiro, Automatico, OnLine and
		 * DescontoFolha each map to one model in atualizaModelo and preencheDados.
		 */
		CartaoCredito("O"),
		CartaoDebito("I"),
		Cheque("H"),
		ChequeCaucao("A"),
		ChequePreDatado("P"),
		Dinheiro("D"),
		Automatico("U"),
		OnLine("N"),
		DescontoFolha("F"),
		Promissoria("S"),
		DEPOSITO("E"),
		BOLETO("B"),
		TRANSFERENCIA("W"),
		PIX("Y"),
		CHEQUETERCEIRO("T"),
		AUTORIZACAODEBITO("Z");
		
		/**
		 * Display text, computed once per constant from Tipos.tipoPagamento when the enum is
		 * initialised and shown in the combo through toString.
		 */
		String descricao=null;
		String codigo=null;
		
		private TiposPagamento (String codigo){
			this.codigo=codigo;
			descricao=Tipos.tipoPagamento(codigo);
		}
		
		/**
		 * Returning the description rather than the constant name is what makes the combo show
		 * readable text while still holding the enum value itself.
		 */
		@Override
		public String toString(){
			return this.descricao;
		}
		
		
		/**
		 * Read only when the SQL filter is built; the description is never sent to the database.
		 */
		public String getCodigo(){
			return this.codigo;
		}
	}
	
	private JLabel labelConta = new JLabel ("Conta de Origem:");
	private JLabel labelDescConta = new JLabel();
	private JLabel labelDataInicial = new JLabel("Data Inicial");
	private JLabel labelDataFinal = new JLabel("Data Final");
	private JLabel labelTipoPagamento = new JLabel("Pagamento");
	private JLabel labelContaDestino = new JLabel("Conta de Destino:");
	private JLabel labelDescContaDestino = new JLabel();
	private JLabel labelHistoricoDestino = new JLabel("Histórico Padrão:");
	private JLabel labelDescHistoricoDestino = new JLabel();
	private JLabel labelDescricaoHistoricoDestino = new JLabel("Descrição Histórico:");
	private JLabel labelUsuario = new JLabel("Usuário");
	private JLabel labelFiltrar = new JLabel();
	private JLabel labelHoraInicial = new JLabel("Hora Inicial");
	private JLabel labelHoraFinal = new JLabel("Hora Final");
	private JLabel labelDescUsuario = new JLabel();
	private JLabel labelQtdeSelecionada = new JLabel("Qtde. Selecionada: ");
	private JLabel labelVlrQtdeSelecionada = new JLabel();
	private JLabel labelValorSelecionado = new JLabel("Valor Selecionado: ");
	private JLabel labelVlrValorSelecionado = new JLabel();
	
	private JButton buttonConta = new JButton();
	private JButton buttonDataInicial = new JButton();
	private JButton buttonDataFinal = new JButton();
	private JButton buttonContaDestino = new JButton();
	private JButton buttonHistoricoDestino = new JButton();
	private JButton buttonBuscar = new JButton ("Filtrar");
	private JButton buttonUsuario = new JButton();
	
	private TTextField textConta = new TTextField(8,TTextField.INTEIRO);
	private TTextField textDataInicial = new TTextField(10,TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10,TTextField.DATA);
	private TTextField textContaDestino = new TTextField(8,TTextField.INTEIRO);
	private TTextField textHistoricoDestino = new TTextField(8,TTextField.INTEIRO);
	private TTextField textDescricaoHistoricoDestino = new TTextField(60,TTextField.TEXTO);
	private TTextField textUsuario = new TTextField(20, TTextField.TEXTO);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	
	/**
	 * Holds the TiposPagamento constants themselves, so getSelectedItem can be cast straight back
	 * to the enum in pesquisaLancamentos.
	 */
	private JComboBox comboTipoPagamento = new JComboBox<>(TiposPagamento.values());
	
	private JCheckBox checkIntervaloHora = new JCheckBox("Intervalo de Hora");

	private JPanel panelContaOrigem = new JPanel(new GridBagLayout());
	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelDetalhesTransferencia = new JPanel(new GridBagLayout());
	private JPanel panelDetalhesDestino = new JPanel(new GridBagLayout());
	private JPanel panelSelecionados = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	/**
	 * Grid for Cheque and ChequeCaucao launches. Only the selection column is editable, so the
	 * user can tick rows but cannot alter the displayed data. Declaring Boolean as that column's
	 * class makes the table render a check box there.
	 */
	private ModeloGridTable modeloChequeCaucao = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Cheque", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_CHEQUE_CAUCAO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};
	
	/**
	 * Grid for TRANSFERENCIA launches. It has the same layout as the caution-cheque grid except
	 * that the sixth column shows lcx_tipotransferencia, which is why it shares that grid's
	 * selection index.
	 */
	private ModeloGridTable modeloTransferencia = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Transferência", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_CHEQUE_CAUCAO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};
	
	/**
	 * Grid for ChequePreDatado, with a due-date column before the flag that pushes the flag to
	 * index 7. The third-party cheque grid below has the identical layout but is a separate
	 * instance, so each keeps its own rows and its own header listener.
	 */
	private ModeloGridTable modeloChequePre = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Cheque", "Vencimento", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_CHEQUE_PRE;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class,String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};
	
	private ModeloGridTable modeloChequeTerceiro = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Cheque", "Vencimento", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_CHEQUE_TERCEIRO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class,String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};
	
	/**
	 * One card grid serves both debit and credit; the validity column is formatted as month/year
	 * when rows are loaded.
	 */
	private ModeloGridTable modeloCartaoDebitoCredito = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Bandeira", "Número Cartão", "Validade", "" }){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_CARTAO_DEBITO_CREDITO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = { String.class, String.class, String.class, String.class, String.class, Boolean.class };
			return (Class<?> ) classes[columnIndex];
		}
	};

	/**
	 * Promissory, debit-authorisation and cash grids share one shape (date, total, one text
	 * column, flag), so each has its flag at 3 and its BigDecimal total at 6.
	 */
	private ModeloGridTable modeloPromissoria = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Número Promissória", "" }){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_PROMISSORIA;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = { String.class, String.class, String.class, Boolean.class };
			return (Class<?> ) classes[columnIndex];
		}
	};
	
	private ModeloGridTable modeloAutorizacaoDebito = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Número Documento", "" }){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_AUTORIZACAO_DEBITO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = { String.class, String.class, String.class, Boolean.class };
			return (Class<?> ) classes[columnIndex];
		}
	};
	
	/**
	 * Used for Dinheiro, Automatico, OnLine and DescontoFolha. The third column shows the launch's
	 * user code instead of bank data.
	 */
	private ModeloGridTable modeloDinheiro = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Usuário", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_DINHEIRO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = { String.class, String.class, String.class, Boolean.class };
			return (Class<?> ) classes[columnIndex];
		}
	};

	/**
	 * Deposit grid; its sixth column shows the lcx_vencimento date formatted day/month/year.
	 */
	private ModeloGridTable modeloDepositoBancario = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Data", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_DEPOSITO_BANCARIO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};
	
	/**
	 * Boleto grid: document number from lcx_documento, due date from lcx_vencimento, flag at 4.
	 */
	private ModeloGridTable modeloBoleto = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Documento", "Vencimento", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_BOLETO;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = { String.class, String.class, String.class, String.class, Boolean.class };
			return (Class<?>) classes[columnIndex];
		}
	};
	
	/**
	 * Pix grid; the sixth column comes from lcx_pix.
	 */
	private ModeloGridTable modeloPix = new ModeloGridTable(new String[]{"Data/Hora", "Valor Total", "Banco", "Agência", "Conta", "Pix", ""}){
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex==COLUNA_SEL_PIX;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Object[] classes = {String.class, String.class, Integer.class, String.class, String.class, String.class, Boolean.class};
			return (Class<?>) classes[columnIndex];
		}
	};

	/**
	 * One table whose model atualizaModelo replaces on each search. Code that needs the current
	 * grid compares getModel() by identity with the eleven model fields, so any other model
	 * instance matches none of those branches.
	 */
	private JTable tablePagamentos;
	private JScrollPane scrollPagamentos;
	/**
	 * Selections that validaCampos requires before saving, and the objects salvar reads instead of
	 * the text fields. A field is set only after a lookup finds the record. It goes back to null
	 * when its text field is emptied, when the lookup finds nothing, when the origin/destination
	 * check rejects the account, or when limparCampos runs.
	 */
	private ContaCorrenteVO contaOrigemAux=null;
	private ContaCorrenteVO contaDestinoAux=null;
	private HistoricoPadraoVO historicoDestinoAux=null;
	
	/**
	 * Order matters: montaTela creates tablePagamentos, which atualizaTotalizadores dereferences.
	 * controlaCampos then enables the inputs only if the inherited status is already 2.
	 */
	public TransferenciaPagamento(){
		montaTela();
		controlaCampos();
		atualizaTotalizadores();
		ScreenUtil.requisitarFoco(botaoNovo);
	}
	
	/**
	 * Recomputes the count and total of ticked rows in whichever grid the table shows. It walks
	 * every row and, for each ticked one, adds the hidden BigDecimal total rounded to the
	 * exam-price decimal places and rounding mode from ParametrosGerais. Rounding happens per row
	 * before summing: with 2 places and HALF_UP, 10.005 and 3.104 give 10.01 + 3.10 = 13.11. It
	 * runs from the space-key handler and from the listener on every grid.
	 */
	private void atualizaTotalizadores() {
		Integer casas=ParametrosGerais.getCasasPrecoExame();
		RoundingMode round=ParametrosGerais.getArredondamentoPrecoExame();
		ModeloGridTable modelo = (ModeloGridTable) tablePagamentos.getModel();
		// The column-less placeholder model fails this test, which resets the labels to zero
		// instead of entering the grid branches.
		if(modelo != null && modelo.getColumnCount()>0){
			BigDecimal valor = BigDecimal.ZERO;
			int qtde=0;
			if(tablePagamentos.getModel() == modeloChequeCaucao){
				for(int i=0; i<modeloChequeCaucao.getRowCount(); i++){
					if((boolean)modeloChequeCaucao.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
						qtde++;
						// Index 9 is this grid's flag index plus three, the hidden BigDecimal
						// total; each branch below uses the same offset from its own flag index.
						valor = valor.add(((BigDecimal)modeloChequeCaucao.getValueAt(i, 9)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloChequePre){
				for(int i=0; i<modeloChequePre.getRowCount(); i++){
					if((boolean)modeloChequePre.getValueAt(i, COLUNA_SEL_CHEQUE_PRE)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloChequePre.getValueAt(i, 10)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloChequeTerceiro){
				for(int i=0; i<modeloChequeTerceiro.getRowCount(); i++){
					if((boolean)modeloChequeTerceiro.getValueAt(i, COLUNA_SEL_CHEQUE_TERCEIRO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloChequeTerceiro.getValueAt(i, 10)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloCartaoDebitoCredito){
				for(int i=0; i<modeloCartaoDebitoCredito.getRowCount(); i++){
					if((boolean)modeloCartaoDebitoCredito.getValueAt(i, COLUNA_SEL_CARTAO_DEBITO_CREDITO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloCartaoDebitoCredito.getValueAt(i, 8)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloPromissoria){
				for(int i=0; i<modeloPromissoria.getRowCount(); i++){
					if((boolean)modeloPromissoria.getValueAt(i, COLUNA_SEL_PROMISSORIA)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloPromissoria.getValueAt(i, 6)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloAutorizacaoDebito){
				for(int i=0; i<modeloAutorizacaoDebito.getRowCount(); i++){
					if((boolean)modeloAutorizacaoDebito.getValueAt(i, COLUNA_SEL_AUTORIZACAO_DEBITO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloAutorizacaoDebito.getValueAt(i, 6)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloDinheiro){
				for(int i=0; i<modeloDinheiro.getRowCount(); i++){
					if((boolean)modeloDinheiro.getValueAt(i, COLUNA_SEL_DINHEIRO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloDinheiro.getValueAt(i, 6)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloDepositoBancario){
				for(int i=0; i<modeloDepositoBancario.getRowCount(); i++){
					if((boolean)modeloDepositoBancario.getValueAt(i, COLUNA_SEL_DEPOSITO_BANCARIO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloDepositoBancario.getValueAt(i, 9)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloBoleto){
				for(int i=0; i<modeloBoleto.getRowCount(); i++){
					if((boolean)modeloBoleto.getValueAt(i, COLUNA_SEL_BOLETO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloBoleto.getValueAt(i, 7)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloTransferencia){
				for(int i=0; i<modeloTransferencia.getRowCount(); i++){
					if((boolean)modeloTransferencia.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloTransferencia.getValueAt(i, 9)).setScale(casas, round));
					}
				}
			} else if(tablePagamentos.getModel() == modeloPix){
				for(int i=0; i<modeloPix.getRowCount(); i++){
					if((boolean)modeloPix.getValueAt(i, COLUNA_SEL_PIX)){
						qtde++;
						valor = valor.add(((BigDecimal)modeloPix.getValueAt(i, 9)).setScale(casas, round));
					}
				}
			}
			
			// The count is shown as plain text, and the sum is converted to double for
			// Funcoes.formataDecimal.
			labelVlrQtdeSelecionada.setText("" + qtde);
			labelVlrValorSelecionado.setText(Funcoes.formataDecimal(valor.doubleValue()));
		} else {
			labelVlrQtdeSelecionada.setText("0");
			labelVlrValorSelecionado.setText(Funcoes.formataDecimal(0));
		}
	}

	/**
	 * Builds the whole layout once: origin account row, filter panel, the payment table with its
	 * key handler, the selection totals row and the destination detail panel. It also renames the
	 * inherited save button to Transferir and removes edit and delete from the button bar. Finally
	 * it registers one shared listener on all eleven grids.
	 */
	private void montaTela(){
		//Barra descrição
		Funcoes.criaBarraDescricao(this, "Transferência de Pagamentos", "Transferência de pagamentos entre contas por tipo", "financeiro/transf_conta.jpg");

		ScreenUtil.setBorda(new Component[] { labelDescConta, labelDescContaDestino, labelDescHistoricoDestino, labelFiltrar, labelDescUsuario }, new TitledBorder(""));
		
		botaoSalvar.setText("Transferir");
		
		painelBotoes.remove(botaoEditar);
		painelBotoes.remove(botaoExcluir);
		
		painelCentral.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(1, 0, 1, 0);
		c.weightx=1;
		c.weighty=0;
		painelCentral.add(panelContaOrigem, c);
		
		c.gridy++;
		painelCentral.add(panelFiltros, c);
		
		c.gridy++;
		c.fill=GridBagConstraints.BOTH;
		c.weighty=1;
		// Starts with a column-less placeholder model, so atualizaTotalizadores and validaCampos
		// see zero rows before any search.
		tablePagamentos = new JTable(new ModeloGridTable(new String[]{}));
		scrollPagamentos = new JScrollPane(tablePagamentos);
		// Lets the space bar tick or untick the selected row's flag from any column of the current
		// grid. It writes the inverted value back through the table, which fires the model
		// listener.
		tablePagamentos.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				int row=tablePagamentos.getSelectedRow();
				if(row>=0 && e.getKeyCode()==KeyEvent.VK_SPACE){
					if(tablePagamentos.getModel() == modeloCartaoDebitoCredito){ //Cartão Débito/Crédito
						// When the selected column is already the flag cell, the handler returns
						// and leaves the key to the table's own editing of that editable cell, so
						// this code does not toggle the row.
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_CARTAO_DEBITO_CREDITO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_CARTAO_DEBITO_CREDITO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_CARTAO_DEBITO_CREDITO);
					}else if(tablePagamentos.getModel() == modeloChequeCaucao){ //Cheque Caução
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_CHEQUE_CAUCAO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_CHEQUE_CAUCAO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_CHEQUE_CAUCAO);
					}else if(tablePagamentos.getModel() == modeloChequePre){ //Cheque pré
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_CHEQUE_PRE) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_CHEQUE_PRE);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_CHEQUE_PRE);
					}else if(tablePagamentos.getModel() == modeloChequeTerceiro){ //Cheque Terceiro
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_CHEQUE_TERCEIRO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_CHEQUE_TERCEIRO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_CHEQUE_TERCEIRO);
					}else if(tablePagamentos.getModel() == modeloPromissoria){ //Promissória
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_PROMISSORIA) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_PROMISSORIA);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_PROMISSORIA);
					}else if(tablePagamentos.getModel() == modeloAutorizacaoDebito){ //Autorização de Débito
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_AUTORIZACAO_DEBITO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_AUTORIZACAO_DEBITO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_AUTORIZACAO_DEBITO);
					}else if(tablePagamentos.getModel() == modeloDinheiro){ //Dinheiro
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_DINHEIRO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_DINHEIRO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_DINHEIRO);
					}else if(tablePagamentos.getModel() == modeloDepositoBancario){ //Depósito
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_DEPOSITO_BANCARIO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_DEPOSITO_BANCARIO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_DEPOSITO_BANCARIO);
					}else if(tablePagamentos.getModel() == modeloBoleto){ //Boleto
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_BOLETO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_BOLETO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_BOLETO);
					}else if(tablePagamentos.getModel() == modeloTransferencia){ //Transferência
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_CHEQUE_CAUCAO) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_CHEQUE_CAUCAO);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_CHEQUE_CAUCAO);
					}else if(tablePagamentos.getModel() == modeloPix){ //Pix
						if(tablePagamentos.getSelectedColumn()==COLUNA_SEL_PIX) return;
						boolean valor=(boolean) tablePagamentos.getValueAt(row, COLUNA_SEL_PIX);
						tablePagamentos.setValueAt(!valor, row, COLUNA_SEL_PIX);
					} 

				}
				// Runs for every key that reaches this point, not only space; it only recomputes
				// the two labels from the current grid.
				atualizaTotalizadores();
			}
		});

		painelCentral.add(scrollPagamentos, c);
		
		c.gridy++;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weightx=1;
		c.weighty=0;
		painelCentral.add(panelSelecionados, c);
		
		c.gridy++;
		painelCentral.add(panelDetalhesTransferencia, c);
		
		panelSelecionados.add(labelQtdeSelecionada);
		panelSelecionados.add(labelVlrQtdeSelecionada);
		panelSelecionados.add(new JLabel("  -  "));
		panelSelecionados.add(labelValorSelecionado);
		panelSelecionados.add(labelVlrValorSelecionado);
		
		//Detalhes Conta Origem
		{
			c = new GridBagConstraints();
			c.anchor=GridBagConstraints.WEST;
			c.fill=GridBagConstraints.NONE;
			c.gridheight=1;
			c.gridwidth=1;
			c.gridx=0;
			c.gridy=0;
			c.insets=new Insets(1, 0, 1, 0);
			c.weightx=0;
			c.weighty=0;
			
			labelConta.setDisplayedMnemonic('o');
			labelConta.setLabelFor(textConta);
			panelContaOrigem.add(labelConta, c);
			
			c.gridx++;
			textConta.setPreferredSize(new Dimension(80, 20));
			textConta.setMinimumSize(new Dimension(80, 20));
			// F2 in each code or date field clicks its search button; the date, user, destination
			// and history fields use the same shortcut.
			textConta.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode()==KeyEvent.VK_F2)
						buttonConta.doClick();
				}
			});
			// Leaving the field resolves the typed code against the database; the search-button
			// path is pesquisaContaOrigem instead.
			textConta.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					getContaOrigem();
				}
			});
			panelContaOrigem.add(textConta, c);
			
			c.gridx++;
			buttonConta.setPreferredSize(new Dimension(20,20));
            buttonConta.setMinimumSize(new Dimension(20,20));
            Funcoes.imagemPesquisa(buttonConta);
            buttonConta.setFocusable(false);
            buttonConta.addActionListener(this);
            panelContaOrigem.add(buttonConta, c);
            
            c.gridx++;
            c.gridwidth=4;
            c.weightx=1;
            c.fill=GridBagConstraints.HORIZONTAL;
            labelDescConta.setPreferredSize(new Dimension(20,20));
            labelDescConta.setMinimumSize(new Dimension(20,20));
            panelContaOrigem.add(labelDescConta, c);
		}

		//Filtros Data/Hora
		JPanel panelFiltroData = new JPanel(new GridBagLayout());
		{
			c = new GridBagConstraints();
			c.anchor=GridBagConstraints.WEST;
			c.fill=GridBagConstraints.NONE;
			c.gridheight=1;
			c.gridx=0;
			c.gridy=0;
			c.insets=new Insets(1, 0, 1, 0);
			c.weightx=0;
			c.weighty=0;

			c.gridwidth=2;
			labelDataInicial.setDisplayedMnemonic('D');
			labelDataInicial.setLabelFor(textDataInicial);
			panelFiltroData.add(labelDataInicial, c);
			
			c.gridx+=2;
			c.insets=new Insets(1, 20, 1, 0);
			labelDataFinal.setDisplayedMnemonic('i');
			labelDataFinal.setLabelFor(textDataFinal);
			panelFiltroData.add(labelDataFinal, c);

			c.gridx+=2;
			c.gridwidth=1;
			labelHoraInicial.setDisplayedMnemonic('r');
			labelHoraInicial.setLabelFor(textHoraInicial);
			panelFiltroData.add(labelHoraInicial, c);

			c.gridx++;
			c.gridwidth=2;
			labelHoraFinal.setDisplayedMnemonic('a');
			labelHoraFinal.setLabelFor(textHoraFinal);
			panelFiltroData.add(labelHoraFinal, c);

			c.gridy++;
			c.gridx=0;
			c.gridwidth=1;
			c.insets=new Insets(1, 0, 1, 0);
			textDataInicial.setPreferredSize(new Dimension(90, 20));
			textDataInicial.setMinimumSize(new Dimension(90, 20));
			textDataInicial.addKeyListener( new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode()==KeyEvent.VK_F2)
						buttonDataInicial.doClick();
				}
			});
			panelFiltroData.add(textDataInicial, c);

			c.gridx++;
			buttonDataInicial.setPreferredSize(new Dimension(20,20));
			buttonDataInicial.setMinimumSize(new Dimension(20,20));
			Funcoes.imagemPesquisa(buttonDataInicial);
			buttonDataInicial.setFocusable(false);
			buttonDataInicial.addActionListener(this);
			panelFiltroData.add(buttonDataInicial, c);
			
			c.gridx++;
			c.insets=new Insets(1, 20, 1, 0);
			textDataFinal.setPreferredSize(new Dimension(90, 20));
			textDataFinal.setMinimumSize(new Dimension(90, 20));
			textDataFinal.addKeyListener( new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode()==KeyEvent.VK_F2)
						buttonDataFinal.doClick();
				}
			});
			panelFiltroData.add(textDataFinal, c);
			
			c.gridx++;
			c.insets=new Insets(1, 0, 1, 0);
			buttonDataFinal.setPreferredSize(new Dimension(20,20));
			buttonDataFinal.setMinimumSize(new Dimension(20,20));
			Funcoes.imagemPesquisa(buttonDataFinal);
			buttonDataFinal.setFocusable(false);
			buttonDataFinal.addActionListener(this);
			panelFiltroData.add(buttonDataFinal, c);
			
			c.gridx++;
			c.insets=new Insets(1, 20, 1, 0);
			textHoraInicial.setPreferredSize(new Dimension(60, 20));
			textHoraInicial.setMinimumSize(new Dimension(60, 20));
			panelFiltroData.add(textHoraInicial, c);
			
			c.gridx++;
			c.gridwidth=2;
			textHoraFinal.setPreferredSize(new Dimension(60, 20));
			textHoraFinal.setMinimumSize(new Dimension(60, 20));
			panelFiltroData.add(textHoraFinal, c);
			
			c.gridx+=2;
			c.gridwidth=1;
			// When ticked, date and hour combine into one continuous timestamp range in the query;
			// otherwise the date range and the hour range are applied separately.
			checkIntervaloHora.setMnemonic('v');
			panelFiltroData.add(checkIntervaloHora, c);

			c.gridx++;
			c.fill=GridBagConstraints.HORIZONTAL;
			c.weightx=1;
			panelFiltroData.add(new JLabel(), c);
		}

		//Filtros outros
		JPanel panelFiltroOutros = new JPanel(new GridBagLayout());
		{
			c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.insets = new Insets (1,0,1,0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth=1;
			c.anchor=GridBagConstraints.WEST;
			labelTipoPagamento.setDisplayedMnemonic('g');
			labelTipoPagamento.setLabelFor(comboTipoPagamento);
			panelFiltroOutros.add(labelTipoPagamento, c);
			
			c.gridx++;
			c.insets = new Insets (1,20,1,0);
			labelUsuario.setDisplayedMnemonic('U');
			labelUsuario.setLabelFor(textUsuario);
			panelFiltroOutros.add(labelUsuario, c);

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.insets = new Insets(1,0,1,0);
			comboTipoPagamento.setPreferredSize (new Dimension(150, 20));
			comboTipoPagamento.setMinimumSize (new Dimension(150, 20));
			panelFiltroOutros.add(comboTipoPagamento, c);

			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets (1,20,1,0);
			textUsuario.setPreferredSize(new Dimension(100, 20));
			textUsuario.setMinimumSize(new Dimension(100, 20));
			panelFiltroOutros.add(textUsuario, c);
			textUsuario.addKeyListener( new KeyAdapter () {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2)
						buttonUsuario.doClick();
				}
			});
			// Losing focus validates the user code. An unknown code leaves the label reading Não
			// cadastrado, and pesquisaLancamentos checks for that exact text.
			textUsuario.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					carregaUsuario();
				}
			});

			c.gridx++;
			c.insets = new Insets (1,0,1,0);
			buttonUsuario.setPreferredSize(new Dimension(20,20));
			buttonUsuario.setMinimumSize(new Dimension(20,20));
			Funcoes.imagemPesquisa(buttonUsuario);
			buttonUsuario.setFocusable(false);
			buttonUsuario.addActionListener(this);
			panelFiltroOutros.add(buttonUsuario,c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelDescUsuario.setPreferredSize(new Dimension(20, 20));
			labelDescUsuario.setMinimumSize(new Dimension(20, 20));
			panelFiltroOutros.add(labelDescUsuario, c);
			
			c.gridx++;
			c.weightx=0;
			c.fill=GridBagConstraints.NONE;
			buttonBuscar.setMnemonic('l');
			buttonBuscar.setPreferredSize(new Dimension(100,20));
			buttonBuscar.addActionListener(this);
			panelFiltroOutros.add(buttonBuscar, c);
		}
		
		panelFiltros.setBorder(new TitledBorder("Filtros"));
		c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(0, 0, 0, 0);
		c.weightx=1;
		c.weighty=0;
		panelFiltros.add(panelFiltroData, c);
		
		c.gridy++;
		panelFiltros.add(panelFiltroOutros, c);

		//Detalhes da transferência
		panelDetalhesTransferencia.setBorder(new TitledBorder("Detalhes da Transferência"));
		c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=0;
		c.weightx=1;
		c.weighty=0;
		panelDetalhesTransferencia.add(panelDetalhesDestino, c);

		//Destino
		c = new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		c.fill=GridBagConstraints.NONE;
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(1, 0, 1, 0);
		c.weightx=0;
		c.weighty=0;
		
		labelContaDestino.setDisplayedMnemonic('t');
		labelContaDestino.setLabelFor(textContaDestino);
		panelDetalhesDestino.add(labelContaDestino, c);
		
		c.gridx++;
		textContaDestino.setPreferredSize(new Dimension(80, 20));
		textContaDestino.setMinimumSize(new Dimension(80, 20));
		textContaDestino.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_F2)
					buttonContaDestino.doClick();
			}
		});
		textContaDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				getContaDestino();
			}
		});
		panelDetalhesDestino.add(textContaDestino, c);
		
		c.gridx++;
		buttonContaDestino.setPreferredSize(new Dimension(20,20));
        buttonContaDestino.setMinimumSize(new Dimension(20,20));
        Funcoes.imagemPesquisa(buttonContaDestino);
        buttonContaDestino.setFocusable(false);
        buttonContaDestino.addActionListener(this);
        panelDetalhesDestino.add(buttonContaDestino, c);
        
        c.gridx++;
        c.gridwidth=4;
        c.weightx=1;
        c.fill=GridBagConstraints.HORIZONTAL;
        labelDescContaDestino.setPreferredSize(new Dimension(20,20));
        labelDescContaDestino.setMinimumSize(new Dimension(20,20));
        panelDetalhesDestino.add(labelDescContaDestino, c);
        
        c.gridy++;
        c.gridwidth=1;
        c.gridx=0;
		c.weightx=0;
		labelHistoricoDestino.setDisplayedMnemonic('H');
		labelHistoricoDestino.setLabelFor(textHistoricoDestino);
		panelDetalhesDestino.add(labelHistoricoDestino, c);
		
		c.gridx++;
		textHistoricoDestino.setPreferredSize(new Dimension(80, 20));
		textHistoricoDestino.setMinimumSize(new Dimension(80, 20));
		textHistoricoDestino.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_F2)
					buttonHistoricoDestino.doClick();
			}
		});
		textHistoricoDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				getHistoricoDestino();
			}
		});
		panelDetalhesDestino.add(textHistoricoDestino, c);
		
		c.gridx++;
		buttonHistoricoDestino.setPreferredSize(new Dimension(20,20));
        buttonHistoricoDestino.setMinimumSize(new Dimension(20,20));
        Funcoes.imagemPesquisa(buttonHistoricoDestino);
        buttonHistoricoDestino.setFocusable(false);
        buttonHistoricoDestino.addActionListener(this);
        panelDetalhesDestino.add(buttonHistoricoDestino, c);
        
        c.gridx++;
        c.gridwidth=4;
        c.weightx=1;
        c.fill=GridBagConstraints.HORIZONTAL;
        labelDescHistoricoDestino.setPreferredSize(new Dimension(20,20));
        labelDescHistoricoDestino.setMinimumSize(new Dimension(20,20));
        panelDetalhesDestino.add(labelDescHistoricoDestino, c);
        
        c.gridy++;
        c.gridwidth=1;
        c.gridx=0;
		c.weightx=0;
		labelDescricaoHistoricoDestino.setDisplayedMnemonic('e');
		labelDescricaoHistoricoDestino.setLabelFor(textDescricaoHistoricoDestino);
		panelDetalhesDestino.add(labelDescricaoHistoricoDestino, c);
		
		c.gridx++;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.weightx=1;
		c.gridwidth=3;
		textDescricaoHistoricoDestino.setPreferredSize(new Dimension(20, 20));
		textDescricaoHistoricoDestino.setMinimumSize(new Dimension(20, 20));
        panelDetalhesDestino.add(textDescricaoHistoricoDestino, c);
        
        
        // One listener shared by all grids keeps the totals current after cell edits, clears and
        // reloads. It always recalculates from the grid the table currently shows, so an event
        // from a hidden grid just recomputes the visible one.
        TableModelListener tableListener = new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				atualizaTotalizadores();
			}
		};
        
        modeloCartaoDebitoCredito.addTableModelListener(tableListener);
        modeloChequeCaucao.addTableModelListener(tableListener);
        modeloChequeTerceiro.addTableModelListener(tableListener);
        modeloChequePre.addTableModelListener(tableListener);
        modeloDinheiro.addTableModelListener(tableListener);
        modeloPromissoria.addTableModelListener(tableListener);
        modeloAutorizacaoDebito.addTableModelListener(tableListener);
        modeloDepositoBancario.addTableModelListener(tableListener);
        modeloBoleto.addTableModelListener(tableListener);
        modeloTransferencia.addTableModelListener(tableListener);
        modeloPix.addTableModelListener(tableListener);
        
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	
	/**
	 * Enables the filters, lookups and destination fields only in status 2, which novo sets;
	 * cancelar and a completed save set status 1, which disables them. The history description
	 * field has its own, stricter rule.
	 */
	@Override
	protected void controlaCampos() {
		boolean enabled = getStatus() == 2;
		textConta.setEnabled(enabled);
		buttonConta.setEnabled(enabled);
		textDataInicial.setEditable(enabled);
		textDataFinal.setEnabled(enabled);
		comboTipoPagamento.setEnabled(enabled);
		buttonBuscar.setEnabled(enabled);
		textContaDestino.setEnabled(enabled);
		textHistoricoDestino.setEnabled(enabled);
		
		buttonDataInicial.setEnabled(enabled);
		buttonDataFinal.setEnabled(enabled);
		buttonContaDestino.setEnabled(enabled);
		buttonHistoricoDestino.setEnabled(enabled);
		
		textHoraInicial.setEnabled(enabled);
		textHoraFinal.setEnabled(enabled);
		textUsuario.setEnabled(enabled);
		buttonUsuario.setEnabled(enabled);
		
		checkIntervaloHora.setEnabled(enabled);
		
		// The description field is enabled only when a history is selected and its
		// getPermiteDescrever is true; a null flag counts as false.
		boolean ativaDescricaoHistorico = enabled && historicoDestinoAux!=null && historicoDestinoAux.getPermiteDescrever()!=null && historicoDestinoAux.getPermiteDescrever();
		textDescricaoHistoricoDestino.setEnabled(ativaDescricaoHistorico);
		// When the description field ends up disabled, focus is transferred onward from it so it
		// does not keep the cursor.
		if(!ativaDescricaoHistorico && textDescricaoHistoricoDestino.isFocusable()){
			textDescricaoHistoricoDestino.transferFocus();
		}
	}
	
	/**
	 * Looks up a user by branch and code and shows the name. Empty input clears both the field and
	 * the label. A missing user shows Não cadastrado. An exception shows the error, clears the
	 * field and returns focus to it.
	 */
	private void buscaUsuario(String filial, String codUsuario) {
		if (Funcoes.textoVazio(codUsuario) || Funcoes.textoVazio(filial)) {
			textUsuario.clear();
			labelDescUsuario.setText("");
		} else {
			try {
				UsuarioVO vo = (UsuarioVO) new UsuarioService().getVO(filial, codUsuario);
				if (vo!=null) {
					textUsuario.setText(String.valueOf(vo.getCodigo()));
					labelDescUsuario.setText(vo.getNome());
				} else {
					labelDescUsuario.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Usuário não reconhecido", e.getStackTrace());
				textUsuario.clear();
				labelDescUsuario.setText("");
				ScreenUtil.requisitarFoco(textUsuario);
			}
		}
	}

	/**
	 * Returns the screen to its blank state: text fields, combo on its first entry, time-interval
	 * box unticked, the three selected VOs, and the rows of every grid, not only the one showing.
	 */
	@Override
	protected void limparCampos() {
		textConta.clear();
		textDataInicial.clear();
		textDataFinal.clear();
		labelDescConta.setText("");
		comboTipoPagamento.setSelectedIndex(0);
		textContaDestino.clear();
		labelDescContaDestino.setText("");
		textHistoricoDestino.clear();
		labelDescHistoricoDestino.setText("");
		textDescricaoHistoricoDestino.clear();
		textHoraFinal.setText("");
		textHoraInicial.setText("");
		textUsuario.setText("");
		labelDescUsuario.setText("");
		checkIntervaloHora.setSelected(false);
		
		textUsuario.clear();
		labelDescUsuario.setText("");
		
		contaOrigemAux=null;
		contaDestinoAux=null;
		historicoDestinoAux=null;
		
		modeloCartaoDebitoCredito.clear();
		modeloChequeCaucao.clear();
		modeloChequeTerceiro.clear();
		modeloChequePre.clear();
		modeloPromissoria.clear();
		modeloAutorizacaoDebito.clear();
		modeloDinheiro.clear();
		modeloDepositoBancario.clear();
		modeloBoleto.clear();
		modeloTransferencia.clear();
		modeloPix.clear();
	}

	/**
	 * These base-class hooks for searching, bean filling and branch copying have no implementation
	 * here: they return null or do nothing.
	 */
	@Override
	@Deprecated
	protected AbstractThreadBean pesquisar() {
		return null;
	}

	@Override
	@Deprecated
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Override
	@Deprecated
	protected void preencherCampos(AbstractThreadBean objetoBean) {
	}

	@Override
	@Deprecated
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Called by salvar before any database work. Checks run in order: origin account, destination
	 * account, standard history, a non-empty grid, and at least one ticked row. The first failure
	 * shows a warning, focuses the matching field where there is one, and returns false.
	 */
	@Override
	public boolean validaCampos() {
		if(contaOrigemAux==null){
			Funcoes.mensagem(this, "A conta de origem deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textConta);
			return false;
		}
		
		if(contaDestinoAux==null){
			Funcoes.mensagem(this, "A conta de destino deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textContaDestino);
			return false;
		}
		
		if(historicoDestinoAux==null){
			Funcoes.mensagem(this, "O histórico padrão deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textHistoricoDestino);
			return false;
		}
		
		// A row count above zero is not enough, because rows load with every flag false; the loop
		// below catches that case.
		if(tablePagamentos.getModel().getRowCount()==0){
			Funcoes.mensagem(this, "Nenhum pagamento selecionado para transferência.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Each branch stops at the first ticked row, since one is enough to allow the save.
		boolean algumSelecionado = false;
		if(tablePagamentos.getModel() == modeloChequeCaucao){
			for(int i=0; i<modeloChequeCaucao.getRowCount(); i++){
				if((boolean)modeloChequeCaucao.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloChequeTerceiro){
			for(int i=0; i<modeloChequeTerceiro.getRowCount(); i++){
				if((boolean)modeloChequeTerceiro.getValueAt(i, COLUNA_SEL_CHEQUE_TERCEIRO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloChequePre){
			for(int i=0; i<modeloChequePre.getRowCount(); i++){
				if((boolean)modeloChequePre.getValueAt(i, COLUNA_SEL_CHEQUE_PRE)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloCartaoDebitoCredito){
			for(int i=0; i<modeloCartaoDebitoCredito.getRowCount(); i++){
				if((boolean)modeloCartaoDebitoCredito.getValueAt(i, COLUNA_SEL_CARTAO_DEBITO_CREDITO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloPromissoria){
			for(int i=0; i<modeloPromissoria.getRowCount(); i++){
				if((boolean)modeloPromissoria.getValueAt(i, COLUNA_SEL_PROMISSORIA)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloAutorizacaoDebito){
			for(int i=0; i<modeloAutorizacaoDebito.getRowCount(); i++){
				if((boolean)modeloAutorizacaoDebito.getValueAt(i, COLUNA_SEL_AUTORIZACAO_DEBITO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloDinheiro){
			for(int i=0; i<modeloDinheiro.getRowCount(); i++){
				if((boolean)modeloDinheiro.getValueAt(i, COLUNA_SEL_DINHEIRO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloDepositoBancario){
			for(int i=0; i<modeloDepositoBancario.getRowCount(); i++){
				if((boolean)modeloDepositoBancario.getValueAt(i, COLUNA_SEL_DEPOSITO_BANCARIO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloBoleto){
			for(int i=0; i<modeloBoleto.getRowCount(); i++){
				if((boolean)modeloBoleto.getValueAt(i, COLUNA_SEL_BOLETO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloTransferencia){
			for(int i=0; i<modeloTransferencia.getRowCount(); i++){
				if((boolean)modeloTransferencia.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
					algumSelecionado = true;
					break;
				}
			}
		} else if(tablePagamentos.getModel() == modeloPix){
			for(int i=0; i<modeloPix.getRowCount(); i++){
				if((boolean)modeloPix.getValueAt(i, COLUNA_SEL_PIX)){
					algumSelecionado = true;
					break;
				}
			}
		}
		
		if(!algumSelecionado){
			Funcoes.mensagem(this, "Nenhum pagamento selecionado para transferência.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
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

	/**
	 * Clears first so no previous selection survives, then sets status 2 before controlaCampos,
	 * which reads it to enable the fields.
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		ScreenUtil.requisitarFoco(textConta);
	}

	/**
	 * Same clearing as novo, but status 1 makes controlaCampos disable the inputs.
	 */
	@Override
	public void cancelar() {
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	/**
	 * Routes clicks from the six lookup and date buttons and from Filtrar, matched by identity
	 * against e.getSource().
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonConta) {
			pesquisaContaOrigem();
		} else if(e.getSource() == buttonDataInicial){
			Funcoes.mostraData(textDataInicial, buttonDataInicial, panelFiltros, true);
		} else if(e.getSource() == buttonDataFinal){
			Funcoes.mostraData(textDataFinal, buttonDataFinal, panelFiltros, true);
		} else if(e.getSource() == buttonBuscar){
			pesquisaLancamentos();
		} else if(e.getSource() == buttonContaDestino){
			pesquisaContaDestino();
		} else if(e.getSource() == buttonHistoricoDestino){
			pesquisaHistoricoDestino();
		} else if(e.getSource() == buttonUsuario) {
			pesquisaUsuario();
		}
	}
	
	/**
	 * Opens the user search dialog. Cancelling clears both code and description, whereas the
	 * account and history searches keep the previous choice.
	 */
	private void pesquisaUsuario() {
		UsuarioVO usuario = (UsuarioVO) new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), new UsuarioVO(), "Pesquisando usuários", false);	
		if (usuario != null) {
			textUsuario.setText(usuario.getCodigo());
			labelDescUsuario.setText(usuario.getDescricao());
		} else {
			textUsuario.clear();
			labelDescUsuario.setText("");
		}
	}

	/**
	 * Validates a typed user code. A found user rewrites the field with the stored code and shows
	 * the name. A missing one sets the label to Não cadastrado, which blocks pesquisaLancamentos.
	 * On an exception the label keeps whatever it showed before.
	 */
	private void carregaUsuario() {
		if(Funcoes.textoVazio(textUsuario))
			labelDescUsuario.setText("");
		else {
			try {
				UsuarioVO usuario = new UsuarioService().buscaCodigo(textUsuario.getText());
				if(usuario!=null && !Funcoes.textoVazio(usuario.getCodigo())){
					labelDescUsuario.setText(usuario.getNome());
					textUsuario.setText(usuario.getCodigo());
				}else{
					labelDescUsuario.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário."+"\n"+e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Resolves the typed history code for the default branch when the field loses focus. An empty
	 * field or a missing record leaves historicoDestinoAux null, so validaCampos stops the save; a
	 * missing record also clears the free description.
	 */
	private void getHistoricoDestino() {
		if(Funcoes.textoVazio(textHistoricoDestino)){
			labelDescHistoricoDestino.setText("");
			historicoDestinoAux=null;
		}else{
			try {
				historicoDestinoAux = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(Variaveis.filialPadrao.toString(), textHistoricoDestino.getText());
				if(historicoDestinoAux==null){
					labelDescHistoricoDestino.setText("Não cadastrado");
					textDescricaoHistoricoDestino.setText("");
				}else{
					labelDescHistoricoDestino.setText(historicoDestinoAux.getDescricao());
				}
				// Re-run so the description field follows the new history's permission to
				// describe.
				controlaCampos();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar histórico de destino."+"\n"+e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Search-dialog path for the history. A cancelled dialog keeps the previous selection, and
	 * controlaCampos runs either way so the description field matches it.
	 */
	private void pesquisaHistoricoDestino() {
		try {
			HistoricoPadraoVO historico = (HistoricoPadraoVO) new HistoricoPadraoService().pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(), "Pesquisando históricos", true);
			if(historico!=null){
				textHistoricoDestino.setText(historico.getCodigo().toString());
				labelDescHistoricoDestino.setText(historico.getDescricao());
				historicoDestinoAux=historico;
			}
			controlaCampos();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar histórico padrão."+"\n"+e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Resolves the typed destination code for the default branch when the field loses focus.
	 * Accounts are compared by getReduzido, and after a successful lookup the field is rewritten
	 * with that reduced number. On a rejected match the field, label and contaDestinoAux are
	 * cleared and focus returns to the field.
	 */
	private void getContaDestino(){
		if(!Funcoes.textoVazio(textContaDestino)){
			try {
				contaDestinoAux = (ContaCorrenteVO) new ContaCorrenteService().getVO(Variaveis.filialPadrao.toString(), textContaDestino.getText());
				if(contaDestinoAux==null){
					labelDescContaDestino.setText("Não cadastrado");
				}else{
					// With no origin chosen yet, any account is accepted here; getContaOrigem
					// applies the same check from the other side when the origin is set later.
					if(contaOrigemAux==null || contaOrigemAux.getReduzido().intValue()!=contaDestinoAux.getReduzido().intValue()){
						textContaDestino.setText(contaDestinoAux.getReduzido().toString());
						labelDescContaDestino.setText(contaDestinoAux.getConta());
					}else{
						Funcoes.mensagem(this, "A conta de destino deve ser diferente da conta de origem.", JOptionPane.WARNING_MESSAGE);
						textContaDestino.clear();
						labelDescContaDestino.setText("");
						contaDestinoAux=null;
						ScreenUtil.requisitarFoco(textContaDestino);
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta de destino."+"\n"+e.getMessage(), e.getStackTrace());
			}
		}else{
			labelDescContaDestino.setText("");
			contaDestinoAux=null;
		}
	}
	
	/**
	 * Search-dialog path for the destination. Picking the origin account again shows a warning and
	 * leaves the earlier destination unchanged; the new choice is stored only when it passes the
	 * check.
	 */
	private void pesquisaContaDestino() {
		try {
			ContaCorrenteVO conta = (ContaCorrenteVO)new ContaCorrenteService().pesquisaVO(Laboratorio.getInstancia(), new ContaCorrenteVO(), "Pesquisando Conta Corrente", true);
			if(conta==null){
				return;
			}
			if(contaOrigemAux==null || contaOrigemAux.getReduzido().intValue()!=conta.getReduzido().intValue()){
				contaDestinoAux=conta;
				textContaDestino.setText(conta.getReduzido().toString());
				labelDescContaDestino.setText(conta.getConta());
			}else{
				Funcoes.mensagem(this, "A conta de destino deve ser diferente da conta de origem.", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar conta de destino."+"\n"+e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Busca a conta de origem pelo código informado, exigindo que seja diferente da conta de destino.
	 */
	private void getContaOrigem(){
		// Runs when textConta loses focus. On success the field is rewritten with the reduced
		// number. If the lookup returns nothing, contaOrigemAux ends up null and the label says
		// Não cadastrado. An empty field just resets the label and the selection.
		if(!Funcoes.textoVazio(textConta)){
			try {
				contaOrigemAux = (ContaCorrenteVO)new ContaCorrenteService().getVO(Variaveis.filialPadrao.toString(), textConta.getText());
				if(contaOrigemAux==null){
					labelDescConta.setText("Não cadastrado");
				}else{
					if(contaDestinoAux==null || contaDestinoAux.getReduzido().intValue()!=contaOrigemAux.getReduzido().intValue()){
						textConta.setText(contaOrigemAux.getReduzido().toString());
						labelDescConta.setText(contaOrigemAux.getConta());
					}else{
						Funcoes.mensagem(this, "A conta de origem deve ser diferente da conta de destino.", JOptionPane.WARNING_MESSAGE);
						textConta.clear();
						labelDescConta.setText("");
						contaOrigemAux=null;
						ScreenUtil.requisitarFoco(textConta);
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta de origem."+"\n"+e.getMessage(), e.getStackTrace());
			}
		}else{
			labelDescConta.setText("");
			contaOrigemAux=null;
		}
	}

	/**
	 * Dialog path for the origin, mirroring pesquisaContaDestino with the roles swapped; a
	 * cancelled dialog or a clash with the destination leaves the previous origin in place.
	 */
	private void pesquisaContaOrigem(){
		try {
			ContaCorrenteVO conta = (ContaCorrenteVO)new ContaCorrenteService().pesquisaVO(Laboratorio.getInstancia(), new ContaCorrenteVO(), "Pesquisando Conta Corrente", true);
			if(conta==null){
				return;
			}
			if(contaDestinoAux==null || contaDestinoAux.getReduzido().intValue()!=conta.getReduzido().intValue()){
				contaOrigemAux=conta;
				textConta.setText(conta.getReduzido().toString());
				labelDescConta.setText(conta.getConta());
			}else{
				Funcoes.mensagem(this, "A conta de origem deve ser diferente da conta de destino.", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível pesquisar conta de origem."+"\n"+e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Validates the filters, switches the table to the chosen type's grid, builds one SQL query
	 * over lanctocaixa and loads the rows. The checks run before any database call: origin
	 * selected, user not flagged as unregistered, start date present, end date not before the
	 * start date.
	 */
	private void pesquisaLancamentos() {
		if(contaOrigemAux==null){
			Funcoes.mensagem(this, "É necessário selecionar a conta de origem.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textConta);
			return;
		}
		
		// Depends on the exact label text set by carregaUsuario and buscaUsuario; changing that
		// message would silently disable this check.
		if(labelDescUsuario.getText().equals("Não cadastrado")){
			Funcoes.mensagem(this, "Usuário não cadastrado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textUsuario);
			return;
		}
		
		if(Funcoes.textoVazio(textDataInicial)){
			Funcoes.mensagem(this, "É necessário informar a data inicial.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataInicial);
			return;
		}
		
		// The end date is optional; both dates are parsed as day/month/year and compared only when
		// the end date is filled.
		if(!Funcoes.textoVazio(textDataFinal) && Funcoes.getData("dd/MM/yyyy", textDataFinal.getText()).compareTo(Funcoes.getData("dd/MM/yyyy", textDataInicial.getText()))<0){
			Funcoes.mensagem(this, "A data final não pode ser anterior à data inicial.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataFinal);
			return;
		}
		
		TiposPagamento pagamento = (TiposPagamento) comboTipoPagamento.getSelectedItem();
		// The grid is switched before the query runs, so the table already shows the new type's
		// grid even if the query fails.
		atualizaModelo(pagamento);
		
		// The select reads from lanctocaixa and left-joins the requisition and settlement tables,
		// skipping deleted requisitions and cancelled settlements. COALESCE yields the requisition
		// code, otherwise the settlement code. Cancelled launches are excluded, and the results
		// come back ordered by launch code.
		StringBuilder buf = new StringBuilder();
		buf.append(" select lcx.lcx_datahora as  datahora ");
		buf.append("       ,lcx.usr_codigo as usuario ");
		buf.append("       ,lcx.lcx_valortotal as valortotal ");
		buf.append("       ,COALESCE(req.req_codigo, bxa.bxa_codigo) as codigoorigem ");
		buf.append("       ,lcx.lcx_banco as bancocheque ");
		buf.append("       ,lcx.lcx_agencia as agenciacheque ");
		buf.append("       ,lcx.lcx_conta as contacheque ");
		buf.append("       ,lcx.lcx_nrcheque as numerocheque ");
		buf.append("       ,lcx.lcx_vencimento as vencimentocheque ");
		buf.append("       ,lcx.lcx_cartaocredito as bandeiracartao ");
		buf.append("       ,lcx.lcx_nrcartao as numerocartao ");
		buf.append("       ,lcx.lcx_validadecartao as validadecartao ");
		buf.append("       ,lcx.lcx_documento as numeropromissoria ");
		buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
		buf.append("       ,lcx.est_codigo as codigoEstacao ");
		buf.append("       ,lcx.lcx_tipotransferencia as transferencia ");
		buf.append("       ,lcx.lcx_pix as pix ");
		buf.append("   from lanctocaixa lcx ");
		buf.append("   left join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
		buf.append("   left join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo and not req.req_excluida ");
		buf.append("   left join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
		buf.append("   left join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
		buf.append("  where lcx.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and lcx.lcx_tipo = '").append("C").append("' ");
		buf.append("    and lcx.lcx_datacancelado IS NULL ");
		// The situation filter is skipped for the four cash-like types that share modeloDinheiro;
		// every other type must match the situation value.
		if(!(pagamento==TiposPagamento.Dinheiro || pagamento==TiposPagamento.Automatico || pagamento==TiposPagamento.OnLine || pagamento==TiposPagamento.DescontoFolha)){
			buf.append("    and lcx.lcx_situacao = '").append("A").append("' ");
		}
		// Filters on the selected type's one-letter code and on the origin account's reduced
		// number.
		buf.append("    and lcx.lcx_tipopagamento = '").append(pagamento.getCodigo()).append("' ");
		buf.append("    and cco_reduzido = ").append(contaOrigemAux.getReduzido());
		
		String dataInicial=textDataInicial.getText();
		String dataFinal=textDataFinal.getText();
		String horaInicial=textHoraInicial.getText();
		String horaFinal=textHoraFinal.getText();
		// Example: start day at 08:00, end day at 12:00. With the box ticked, the query keeps
		// everything from the start moment to the end moment, truncated to the minute, including
		// the afternoons of the days in between. Unticked, date and hour limits are independent,
		// so only 08:00 to 12:00 of each day in the range is kept. In interval mode a bound is
		// added only when both its date and its hour are valid.
		if(checkIntervaloHora.isSelected()){
			if(Funcoes.verificaData(dataInicial) && Funcoes.verificaHora(horaInicial)){
				buf.append(" and date_trunc('minute', lcx.lcx_datahora) >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial);
				buf.append("'");
			}
			if(Funcoes.verificaData(dataFinal) && Funcoes.verificaHora(horaFinal)){
				buf.append(" and date_trunc('minute', lcx.lcx_datahora) <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal);
				buf.append("'");
			}
		}else{
			// Plain date bounds are written month/day/year and compared with the date part of
			// lcx_datahora, while the interval branch writes year-month-day followed by the hour.
			if(Funcoes.verificaData(dataInicial)){
				buf.append(" and cast(lcx.lcx_datahora as date) >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
				buf.append("'");
			}
			if(Funcoes.verificaData(dataFinal)){
				buf.append(" and cast(lcx.lcx_datahora as date) <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
				buf.append("'");
			}
			// Each hour bound is added on its own when valid, so a start hour alone keeps launches
			// from that time to the end of every day in the range.
			if(Funcoes.verificaHora(horaInicial)){
				buf.append(" and cast(lcx.lcx_datahora as time) >= '");
				buf.append(horaInicial);
				buf.append("'");
			}
			if(Funcoes.verificaHora(horaFinal)){
				buf.append(" and cast(lcx.lcx_datahora as time) <= '");
				buf.append(horaFinal);
				buf.append("'");
			}
		}
		
		// Single quotes in the user code are doubled so the value stays inside its SQL string
		// literal.
		if (!Funcoes.textoVazio(textUsuario)) {
			buf.append("    and lcx.usr_codigo = '").append(textUsuario.getText().replace("'", "''")).append("' ");
		}
		
		buf.append("  order by lcx.lcx_codigo ");
		
		// The statement is closed in finally after preencheDados returns, so every row must be
		// read inside that call.
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			preencheDados(pagamento, rs);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os pagamentos."+"\n"+e.getMessage(), e.getStackTrace());
			return;
		} finally{
			Conexao.fecharStatement(st);
		}          
	}
	
	/**
	 * Empties every grid, then appends one row per result to the grid matching the payment type.
	 * Each row holds the formatted visible values, a false selection flag, then the launch code,
	 * station code and exact BigDecimal total; that hidden tail is what getLancamentosSelecionados
	 * and atualizaTotalizadores read by position. A SQL error partway through keeps the rows
	 * already added and shows the message.
	 */
	private void preencheDados(TiposPagamento pagamento, ResultSet rs){
		modeloChequeCaucao.clear();
		modeloChequePre.clear();
		modeloChequeTerceiro.clear();
		modeloCartaoDebitoCredito.clear();
		modeloPromissoria.clear();
		modeloAutorizacaoDebito.clear();
		modeloDinheiro.clear(); 
		modeloDepositoBancario.clear();
		modeloBoleto.clear();
		modeloTransferencia.clear();
		modeloPix.clear();
		
		// A null type leaves all grids empty without reading the ResultSet.
		if(pagamento==null){
			return;
		}

		try {
			while(rs.next()){
				// The branches here map types to grids exactly as atualizaModelo does, so the rows
				// land in the grid the table is already showing.
				if(pagamento.equals(TiposPagamento.Cheque) || pagamento.equals(TiposPagamento.ChequeCaucao)){
					// The visible total is a formatted double for display only; the BigDecimal
					// copy at the end of the row is the value summed, so display formatting never
					// reaches the totals.
					modeloChequeCaucao.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							rs.getString("numerocheque"), //Número cheque
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.CHEQUETERCEIRO)){
					modeloChequeTerceiro.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							rs.getString("numerocheque"), //Número cheque
							Funcoes.formataData(rs.getDate("vencimentocheque")), //Vencimento
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.ChequePreDatado)){
					modeloChequePre.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							rs.getString("numerocheque"), //Número cheque
							Funcoes.formataData(rs.getDate("vencimentocheque")), //Vencimento
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.CartaoDebito) || pagamento.equals(TiposPagamento.CartaoCredito)){
					modeloCartaoDebitoCredito.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getString("bandeiracartao"), //Bandeira
							rs.getString("numerocartao"), //Número Cartão
							Funcoes.formataData("MM/yy", rs.getDate("validadecartao")), //Validade Cartão
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.Promissoria)){
					modeloPromissoria.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getString("numeropromissoria"), //Número Promissória
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.AUTORIZACAODEBITO)){
					// The document number comes from the same lcx_documento alias as the
					// promissory number.
					modeloAutorizacaoDebito.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getString("numeropromissoria"), //Número Documento
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.Dinheiro) || pagamento.equals(TiposPagamento.Automatico) || pagamento.equals(TiposPagamento.OnLine) || pagamento.equals(TiposPagamento.DescontoFolha)){
					// The user column comes straight from lcx.usr_codigo, the same value the user
					// filter matches.
					modeloDinheiro.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //valor total
							rs.getString("usuario"), //usuário
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.DEPOSITO)){
					// The date column reuses the vencimentocheque alias, read as a date without
					// time and shown day/month/year.
					modeloDepositoBancario.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							Funcoes.formataData("dd/MM/yyyy", rs.getDate("vencimentocheque")), //Vencimento
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.BOLETO)){
					modeloBoleto.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getString("numeropromissoria"), //Documento
							Funcoes.formataData("dd/MM/yyyy", rs.getDate("vencimentocheque")), //Vencimento
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.TRANSFERENCIA)){
					modeloTransferencia.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							rs.getString("transferencia"), //Transferência
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				} else if(pagamento.equals(TiposPagamento.PIX)){
					modeloPix.addLine(new Object[]{
							Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("datahora")), //data										
							Funcoes.formataDecimal(rs.getDouble("valortotal")), //Valor total
							rs.getInt("bancocheque"), //Banco
							rs.getString("agenciacheque"), //Agência
							rs.getString("contacheque"), //Conta
							rs.getString("pix"), //Pix
							false, //seleção
							rs.getInt("codigoLancamento"),//codigo lançamento
							rs.getInt("codigoEstacao"),//codigo estacao
							rs.getBigDecimal("valortotal")
					});
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível preencher dados dos pagamentos."+"\n"+e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Puts the given type's grid into the table and sets its column widths. All eleven grids are
	 * first removed as mouse listeners of the shared header, and only the chosen one is added
	 * back. That way header clicks reach only the grid on display, and repeated searches do not
	 * stack duplicate listeners. A null type installs a new column-less model.
	 */
	private void atualizaModelo(TiposPagamento pagamento) {
		tablePagamentos.getTableHeader().removeMouseListener(modeloChequeCaucao);
		tablePagamentos.getTableHeader().removeMouseListener(modeloChequePre);
		tablePagamentos.getTableHeader().removeMouseListener(modeloChequeTerceiro);
		tablePagamentos.getTableHeader().removeMouseListener(modeloCartaoDebitoCredito);
		tablePagamentos.getTableHeader().removeMouseListener(modeloPromissoria);
		tablePagamentos.getTableHeader().removeMouseListener(modeloAutorizacaoDebito);
		tablePagamentos.getTableHeader().removeMouseListener(modeloDinheiro);
		tablePagamentos.getTableHeader().removeMouseListener(modeloDepositoBancario);
		tablePagamentos.getTableHeader().removeMouseListener(modeloBoleto);
		tablePagamentos.getTableHeader().removeMouseListener(modeloTransferencia);
		tablePagamentos.getTableHeader().removeMouseListener(modeloPix);
		
		if(pagamento==null){
			tablePagamentos.setModel(new ModeloGridTable(new String[] {}));
		} else {
			if(pagamento.equals(TiposPagamento.Cheque) || pagamento.equals(TiposPagamento.ChequeCaucao)){ //Cheque Caução
				tablePagamentos.setModel(modeloChequeCaucao);
				// Each width array has one entry per visible column of its grid, and the selection
				// column always gets 20.
				modeloChequeCaucao.setColumnSize(new int[] { 135, 80, 70, 0, 0, 0, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloChequeCaucao);
			} else if(pagamento.equals(TiposPagamento.ChequePreDatado)){ //Cheque pré
				tablePagamentos.setModel(modeloChequePre);
				modeloChequePre.setColumnSize(new int[] { 135, 80, 70, 0, 0, 0, 90, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloChequePre);
			} else if(pagamento.equals(TiposPagamento.CHEQUETERCEIRO)){ //Cheque Terceiro
				tablePagamentos.setModel(modeloChequeTerceiro);
				modeloChequeTerceiro.setColumnSize(new int[] { 135, 80, 70, 0, 0, 0, 90, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloChequeTerceiro);
			} else if(pagamento.equals(TiposPagamento.CartaoDebito) || pagamento.equals(TiposPagamento.CartaoCredito)){ //Cartão Débito/Crédito
				tablePagamentos.setModel(modeloCartaoDebitoCredito);
				modeloCartaoDebitoCredito.setColumnSize(new int[] {135, 80, 0, 0, 80, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloCartaoDebitoCredito);
			} else if(pagamento.equals(TiposPagamento.Promissoria)){ //Promissória
				tablePagamentos.setModel(modeloPromissoria);
				modeloPromissoria.setColumnSize(new int[] {135, 80, 0, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloPromissoria);
			} else if(pagamento.equals(TiposPagamento.AUTORIZACAODEBITO)){ //Autorização de Débito
				tablePagamentos.setModel(modeloAutorizacaoDebito);
				modeloAutorizacaoDebito.setColumnSize(new int[] {135, 80, 0, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloAutorizacaoDebito);
			} else if(pagamento.equals(TiposPagamento.Dinheiro) || pagamento.equals(TiposPagamento.OnLine) || pagamento.equals(TiposPagamento.Automatico) || pagamento.equals(TiposPagamento.DescontoFolha)){ //Dinheiro
				tablePagamentos.setModel(modeloDinheiro);
				modeloDinheiro.setColumnSize(new int[] { 135, 80, 0, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloDinheiro);
			} else if(pagamento.equals(TiposPagamento.DEPOSITO)){ //Depósito
				tablePagamentos.setModel(modeloDepositoBancario);
				modeloDepositoBancario.setColumnSize(new int[] { 135, 80, 70, 0, 0, 90, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloDepositoBancario);
			} else if(pagamento.equals(TiposPagamento.BOLETO)){ //Boleto
				tablePagamentos.setModel(modeloBoleto);
				modeloBoleto.setColumnSize(new int[] { 135, 80, 0, 90, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloBoleto);
			} else if(pagamento.equals(TiposPagamento.TRANSFERENCIA)){ //Transferência
				tablePagamentos.setModel(modeloTransferencia);
				modeloTransferencia.setColumnSize(new int[] { 135, 80, 70, 0, 0, 95, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloTransferencia);
			} else if(pagamento.equals(TiposPagamento.PIX)){ //Pix
				tablePagamentos.setModel(modeloPix);
				modeloPix.setColumnSize(new int[] { 135, 80, 70, 0, 0, 95, 20 }, tablePagamentos);
				tablePagamentos.getTableHeader().addMouseListener(modeloPix);
			}
		}
	}
	
	/**
	 * Collects the ticked rows of the visible grid as Point pairs, with x holding the launch code
	 * from flag index+1 and y the station code from index+2. Point serves only as a container for
	 * the two integers; salvar turns them back into strings for the lookup. An empty list is
	 * returned when nothing is ticked or the table shows the placeholder.
	 */
	private ArrayList<Point> getLancamentosSelecionados(){
		ArrayList<Point> lancamentos = new ArrayList<>();
		if(tablePagamentos.getModel() == modeloChequeCaucao){
			for(int i=0; i<modeloChequeCaucao.getRowCount(); i++){
				if((boolean)modeloChequeCaucao.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
					lancamentos.add(new Point((int)modeloChequeCaucao.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO+1), (int)modeloChequeCaucao.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloChequePre){
			for(int i=0; i<modeloChequePre.getRowCount(); i++){
				if((boolean)modeloChequePre.getValueAt(i, COLUNA_SEL_CHEQUE_PRE)){
					lancamentos.add(new Point((int)modeloChequePre.getValueAt(i, COLUNA_SEL_CHEQUE_PRE+1), (int)modeloChequePre.getValueAt(i, COLUNA_SEL_CHEQUE_PRE+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloChequeTerceiro){
			for(int i=0; i<modeloChequeTerceiro.getRowCount(); i++){
				if((boolean)modeloChequeTerceiro.getValueAt(i, COLUNA_SEL_CHEQUE_TERCEIRO)){
					lancamentos.add(new Point((int)modeloChequeTerceiro.getValueAt(i, COLUNA_SEL_CHEQUE_TERCEIRO+1), (int)modeloChequeTerceiro.getValueAt(i, COLUNA_SEL_CHEQUE_TERCEIRO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloCartaoDebitoCredito){
			for(int i=0; i<modeloCartaoDebitoCredito.getRowCount(); i++){
				if((boolean)modeloCartaoDebitoCredito.getValueAt(i, COLUNA_SEL_CARTAO_DEBITO_CREDITO)){
					lancamentos.add(new Point((int)modeloCartaoDebitoCredito.getValueAt(i, COLUNA_SEL_CARTAO_DEBITO_CREDITO+1), (int)modeloCartaoDebitoCredito.getValueAt(i, COLUNA_SEL_CARTAO_DEBITO_CREDITO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloPromissoria){
			for(int i=0; i<modeloPromissoria.getRowCount(); i++){
				if((boolean)modeloPromissoria.getValueAt(i, COLUNA_SEL_PROMISSORIA)){
					lancamentos.add(new Point((int)modeloPromissoria.getValueAt(i, COLUNA_SEL_PROMISSORIA+1), (int)modeloPromissoria.getValueAt(i, COLUNA_SEL_PROMISSORIA+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloAutorizacaoDebito){
			for(int i=0; i<modeloAutorizacaoDebito.getRowCount(); i++){
				if((boolean)modeloAutorizacaoDebito.getValueAt(i, COLUNA_SEL_AUTORIZACAO_DEBITO)){
					lancamentos.add(new Point((int)modeloAutorizacaoDebito.getValueAt(i, COLUNA_SEL_AUTORIZACAO_DEBITO+1), (int)modeloAutorizacaoDebito.getValueAt(i, COLUNA_SEL_AUTORIZACAO_DEBITO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloDinheiro){
			for(int i=0; i<modeloDinheiro.getRowCount(); i++){
				if((boolean)modeloDinheiro.getValueAt(i, COLUNA_SEL_DINHEIRO)){
					lancamentos.add(new Point((int)modeloDinheiro.getValueAt(i, COLUNA_SEL_DINHEIRO+1), (int)modeloDinheiro.getValueAt(i, COLUNA_SEL_DINHEIRO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloDepositoBancario){
			for(int i=0; i<modeloDepositoBancario.getRowCount(); i++){
				if((boolean)modeloDepositoBancario.getValueAt(i, COLUNA_SEL_DEPOSITO_BANCARIO)){
					lancamentos.add(new Point((int)modeloDepositoBancario.getValueAt(i, COLUNA_SEL_DEPOSITO_BANCARIO+1), (int)modeloDepositoBancario.getValueAt(i, COLUNA_SEL_DEPOSITO_BANCARIO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloBoleto){
			for(int i=0; i<modeloBoleto.getRowCount(); i++){
				if((boolean)modeloBoleto.getValueAt(i, COLUNA_SEL_BOLETO)){
					lancamentos.add(new Point((int)modeloBoleto.getValueAt(i, COLUNA_SEL_BOLETO+1), (int)modeloBoleto.getValueAt(i, COLUNA_SEL_BOLETO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloTransferencia){
			for(int i=0; i<modeloTransferencia.getRowCount(); i++){
				if((boolean)modeloTransferencia.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO)){
					lancamentos.add(new Point((int)modeloTransferencia.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO+1), (int)modeloTransferencia.getValueAt(i, COLUNA_SEL_CHEQUE_CAUCAO+2)));
				}
			}
		} else if(tablePagamentos.getModel() == modeloPix){
			for(int i=0; i<modeloPix.getRowCount(); i++){
				if((boolean)modeloPix.getValueAt(i, COLUNA_SEL_PIX)){
					lancamentos.add(new Point((int)modeloPix.getValueAt(i, COLUNA_SEL_PIX+1), (int)modeloPix.getValueAt(i, COLUNA_SEL_PIX+2)));
				}
			}
		}
		return lancamentos;
	}

	/**
	 * Runs validaCampos, then loads each ticked launch. For each one it calls estornoCancelamento
	 * and writes a copy on the destination account through gravaAutoCopiaSemCommit, relinking the
	 * copy to its requisition when there was one. arquivaSQL runs only after the whole loop; any
	 * exception in the loop calls anulaSQL, shows the error, and leaves the fields and grids as
	 * they were.
	 */
	@Override
	public void salvar() {
		if(validaCampos()){
			LancamentoService lanctoService=new LancamentoService();
			RequisicaoLanctoCaixaService reqLanctoService = new RequisicaoLanctoCaixaService();
			ArrayList<LancamentoBean> lancamentos = new ArrayList<>();
			ArrayList<Point> lancamentosCodigos = getLancamentosSelecionados();
			if(lancamentosCodigos!=null){
				for(Point codigo: lancamentosCodigos){
					try {
						// A launch that fails to load is reported and left out of the list; the
						// others still go through the transfer loop.
						lancamentos.add((LancamentoBean) lanctoService.get(Variaveis.filialPadrao.toString(), String.valueOf(codigo.x), String.valueOf(codigo.y)));
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível carregar informações dos lançamentos."+"\n"+e.getMessage(), e.getStackTrace());
					}
				}
			}
			
			try {
				UsuarioVO usuarioCancelamento = new UsuarioVO();
				usuarioCancelamento.setCodigo(Variaveis.login);

				// One timestamp is taken before the loop, so every copy in the batch gets the same
				// date and time.
				Date data=new Date();
				Integer codigoLancamento;
				Integer codigoRequisicao;
				Integer codigoLancamentoComplemento;
				EstacaoVO estacaoAux;
				EstacaoVO ComplementarEstacao;
				String situacaoAnterior;
				
				//Estorna cada lançamento e grava uma cópia na conta de destino com o histórico padrão
				for(LancamentoBean aux:lancamentos){
					// The requisition link is read before the reversal call, so the copy can be
					// linked to the same requisition after it is saved.
					codigoRequisicao = lanctoService.getRequisicaoOrigem(aux); 
					// Saved because, after the reversal call, the copy is given back this
					// situation.
					situacaoAnterior = aux.getSituacao();
					// Guarda o codigo do lancamento
				    codigoLancamento = aux.getCodigo();
				    // Guarda o codigo do lancamento complementar 
				    codigoLancamentoComplemento = aux.getComplementarCodigo();
					aux.getEstacao().getCodigo();
					// Guarda a estacao complementar
					ComplementarEstacao = aux.getComplementarEstacao();
					
					// Fazer estorno de cancelamento
					lanctoService.estornoCancelamento(aux, "P", false, null);					
					aux.getCodigo();
					// The station is read after the reversal call and becomes the copy's
					// complementary station when the original had none.
					estacaoAux = aux.getEstacao();
					// Zera o código para gravar como novo lançamento
					aux.setCodigo(null);
					// Se o código pai do lançamento for maior que zero vamos usar ele, senão usamos o código do lançamento de origem
					if(codigoLancamentoComplemento!=null && codigoLancamentoComplemento > 0){
					   // The copy points to the first launch in the chain. If the original already
					   // had a complementary code above zero, say 12, that code is kept; if it was
					   // null or zero, the original's own code, say 57, is used. A later transfer
					   // of the copy therefore still links back to 57.
					   aux.setComplementarCodigo(codigoLancamentoComplemento);
					} else {
					   aux.setComplementarCodigo(codigoLancamento);
					}
					
					// Se o Complemento estacao for diferente de nulo guardamos o complemento estacao se não guardamos o estacao de origem
					if(ComplementarEstacao!=null){
					   // Same rule for the station: keep an existing complementary station,
					   // otherwise use the original's station.
					   aux.setComplementarEstacao(ComplementarEstacao);
					} else {
					   aux.setComplementarEstacao(estacaoAux);
					}
					// The copy is retargeted with a new date, the destination account, the chosen
					// history and its free description, and its cancellation date, user and text
					// are wiped.
					aux.setDataHora(data);
					aux.setContaCorrente(contaDestinoAux);
					aux.setDescricaoHistorico(textDescricaoHistoricoDestino.getText());
					aux.setHistoricoPadrao(historicoDestinoAux);
					// The origin type uses the same value that was passed to estornoCancelamento.
					aux.setTipoOrigem("P");
					aux.setDataCancelado(null);
					aux.setUsuarioCancelado(null);
					aux.setSituacao(situacaoAnterior);
					aux.setDescricaoCancelado(null);
					
					//Planos contas
					Set<LancamentoPlanoContaBean> lanctoPlanos = aux.getPlanosContas();
					// Account-plan splits are rebuilt as new beans that copy branch, launch,
					// origin, station, account and value, and are marked with setInserir(true), so
					// the save receives fresh objects rather than the original's.
					Set<LancamentoPlanoContaBean> novosLanctosPlanos=new HashSet<LancamentoPlanoContaBean>();
					for(LancamentoPlanoContaBean lanctoPlano:lanctoPlanos){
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
					
					//Centro de Custo
					Set<LancamentoCentroCustoBean> lanctoCentros = aux.getCentrosCusto();
					// Cost-centre splits get the same treatment, also carrying the account and the
					// centre.
					Set<LancamentoCentroCustoBean> novosLanctosCentros=new HashSet<LancamentoCentroCustoBean>();
					for(LancamentoCentroCustoBean lanctoCentro:lanctoCentros) {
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

				    // Writes the copy for the default branch; the batch is closed later by
				    // arquivaSQL after the loop, or by anulaSQL on error.
				    lanctoService.gravaAutoCopiaSemCommit(aux,0, Variaveis.filialPadrao, null);
					
					// Only launches that came from a requisition get a new link row, built from
					// the saved copy's branch, station and converted VO.
					if(codigoRequisicao != null) {
						RequisicaoLanctoCaixaBean reqLancto = new RequisicaoLanctoCaixaBean();
						reqLancto.setFilial(aux.getFilial());
						reqLancto.setLancamento((LancamentoVO) aux.toVO());
						reqLancto.setEstacao(aux.getEstacao());
						reqLancto.setRequisicao(codigoRequisicao);
						reqLanctoService.insert(reqLancto, null, Variaveis.filialPadrao, null);
					}
				}

				// The message is shown before arquivaSQL runs; if arquivaSQL throws, the catch
				// still calls anulaSQL and reports the failure.
				Funcoes.mensagem(this, "Transferência realizada com sucesso", Funcoes.MENSAGEM_INFORMACAO);
				
				Conexao.arquivaSQL();
				limparCampos();
				setStatus(1);
				controlaCampos();
			} catch (Exception e1) {
				// An error from anulaSQL itself is ignored, so the original exception is still the
				// one reported.
				try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {}
				ErrorLogger.mostraMensagem(this, "Não foi possível transferir pagamentos."+"\n"+e1.getMessage(), e1.getStackTrace());
			}
		}
	}
	
	/**
	 * Static, so the value can be read without building the screen; it is parsed from a fixed
	 * string.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0600401200"); 
	}
}
