package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class Baixa extends FrmPadrao
implements BuscaBeanPreenchido, ThreadFinalizadaListener {
	
	/**
	 * The module code is parsed from a string. The leading zero is only formatting, so the long
	 * value is 600400607. The same code controls both the date field and its calendar button in
	 * TelaDatas.
	 */
	private long moduloDataBaixa = Long.parseLong("0600400607");
	private long moduloDataCompetenciaBaixa = Long.parseLong("0600400608");
	private ModeloGridTable modelTitulos;
	private ModeloGridTable modelFormasPagamento;
	private TTextField textCodigoContaCorrente = new TTextField(5, 1);
	private TTextField textDescricaoContaCorrente = new TTextField();
	private TTextField textCodigoHistorico = new TTextField(5, 1);
	private TTextField textDescricaoHistorico = new TTextField(100, 3);
	private JButton buttonDataBaixa = new JButton();
	private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
	private HistoricoPadraoService historicoService = new HistoricoPadraoService();
	private boolean bloqueiaAlteracoes = false;
	private Date dataCompetencia = null;
	
	/**
	 * An empty code clears both fields without querying. A code that is found is replaced by the
	 * account's reduced code. An unknown code stays as typed, next to "Não cadastrado".
	 */
	private void buscaContaCorrente(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			return;
		}
		try {
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.getVO(Variaveis.filialPadrao, codigo);
			if (conta != null) {
				textCodigoContaCorrente.setText(conta.getReduzido() .toString());
				textDescricaoContaCorrente.setText(conta.getConta());
			} else
				textDescricaoContaCorrente.setText("Não cadastrado");
		} catch (Exception e) {
			// On a lookup error the fields keep whatever they held before, and the error is shown
			// to the user.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:686");
		}
	}
	
	/**
	 * Both fields are cleared before the search. If the search returns nothing, the code stays
	 * empty and the description reads "Não cadastrado".
	 */
	private void buscaContaCorrente() {
		try {
			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.pesquisaVO(getTopLevelAncestor(), new ContaCorrenteVO(),
					"Pesquisando contas correntes", true);
			if (conta != null) {
				textCodigoContaCorrente.setText(conta.getReduzido() .toString());
				textDescricaoContaCorrente.setText(conta.getConta());
			} else
				textDescricaoContaCorrente.setText("Não cadastrado");
			if (textCodigoContaCorrente.isFocusable()) textCodigoContaCorrente.grabFocus();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:701");
		}
	}
	
	/**
	 * Same rules as the account lookup: an empty code clears both fields, a found code is
	 * rewritten from the record, and an unknown code shows "Não cadastrado".
	 */
	private void buscaHistorico(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			return;
		}
		try {
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoService.getVO(Variaveis.filialPadrao,  codigo);
			if (historico != null) {
				textCodigoHistorico.setText(historico.getCodigo().toString());
				textDescricaoHistorico.setText(historico.getDescricao());
			} else
				textDescricaoHistorico.setText("Não cadastrado");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1783");
		}
	}
	
	/**
	 * Both fields are cleared first, so a search that returns nothing leaves an empty code. Focus
	 * then returns to the code field if it can take focus.
	 */
	private void buscaHistorico() {
		try {
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoService.pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(),
					"Pesquisando históricos", true);
			if (historico != null) {
				textCodigoHistorico.setText(historico.getCodigo().toString());
				textDescricaoHistorico.setText(historico.getDescricao());
			} else
				textDescricaoHistorico.setText("Não cadastrado");
			if (textCodigoHistorico.isFocusable()) textCodigoHistorico.grabFocus();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1802");
		}
	}
	
	class TituloRenderer extends DefaultTableCellRenderer {
	    public TituloRenderer() { super(); }

	    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
	        Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
	        setValue(value);
	        if (selected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	        } else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	        }
	        // Column 6 holds the ReceberPagarBean for the row. Rows without one keep the plain
	        // table colours. The checks run in priority order: a wrong plano de conta or centro de
	        // custo always beats a "not configured" state, and both flags together get their own
	        // colour.
	        if (row < modelTitulos.getRowCount() && modelTitulos.getValueAt(row, 6) != null) {
	        	ReceberPagarBean b = (ReceberPagarBean)modelTitulos.getValueAt(row, 6);
	        	if (b.isPlanoContaErrado() && b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
	        	else if (b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	// A status colour is darkened by 30 only when the row is selected and the
	        	// background is no longer the selection background. This keeps the status visible
	        	// while still marking the selection.
	        	if (selected)
	        		if (c.getBackground() != table.getSelectionBackground())
	        			c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
	        }
	        if (focused) {
	            Border border = null;
	            if (selected)
	                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
	            else
	                border = UIManager.getBorder("Table.focusCellHighlightBorder");
	            ((JComponent) c).setBorder(border);
	            // This runs after the status colours, so an editable focused cell that is not
	            // selected shows the look-and-feel focus colours instead of its status colour.
	            if (!selected && table.isCellEditable(row, column)) {
	                Color col;
	                col = UIManager.getColor("Table.focusCellForeground");
	                if (col != null)
	                    c.setForeground(col);
	                col = UIManager.getColor("Table.focusCellBackground");
	                if (col != null)
	                    c.setBackground(col);
	            }
	        } else
	            ((JComponent) c).setBorder(noFocusBorder);
	        return c;
	    }
	}
	
	class PagamentoRenderer extends DefaultTableCellRenderer {
	    public PagamentoRenderer() { super(); }

	    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
	        Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
	        setValue(value);
	        if (selected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	        } else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	        }
	        if (row < modelFormasPagamento.getRowCount() && modelFormasPagamento.getValueAt(row, 4) != null) {
	        	LancamentoBean b = (LancamentoBean)modelFormasPagamento.getValueAt(row, 4);
	        	// The order differs from TituloRenderer. A wrong plano de conta or centro de custo
	        	// that is also flagged as not configured shows the "not configured" colour, not
	        	// the "wrong" one. Keep this order when adding states.
	        	if (b.isPlanoContaErrado() && b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaErrado() && b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaErrado() && !b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
	        	else if (b.isCentroCustoErrado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoErrado() && !b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	if (selected)
	        		if (c.getBackground() != table.getSelectionBackground())
	        			c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
	        }
	        if (focused) {
	            Border border = null;
	            if (selected)
	                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
	            else
	                border = UIManager.getBorder("Table.focusCellHighlightBorder");
	            ((JComponent) c).setBorder(border);
	            if (!selected && table.isCellEditable(row, column)) {
	                Color col;
	                col = UIManager.getColor("Table.focusCellForeground");
	                if (col != null)
	                    c.setForeground(col);
	                col = UIManager.getColor("Table.focusCellBackground");
	                if (col != null)
	                    c.setBackground(col);
	            }
	        } else
	            ((JComponent) c).setBorder(noFocusBorder);
	        return c;
	    }
	}
	
	/**
	 * Sums the titles' valorTotal from column 6, skipping empty rows, and goes through
	 * String.valueOf into BigDecimal so that binary double error does not add up. For example, 0.1
	 * + 0.2 as doubles gives 0.30000000000000004, but this way it gives 0.3. An empty table
	 * returns 0.
	 */
	private Double getSomatorioTitulos() {
		BigDecimal aux = new BigDecimal("0");
		if (modelTitulos.getRowCount() > 0) {
			for (int i = 0; i < modelTitulos.getRowCount(); i++) {
				ReceberPagarBean recPag = (ReceberPagarBean)modelTitulos.getValueAt(i, 6);
				if (recPag != null)
					aux = aux.add(new BigDecimal(String.valueOf(recPag.getValorTotal())));
			}
		}
		// The total is rounded to the exam-price decimal places and rounding mode, so it can be
		// compared directly with getSomatorioBaixas(). For example, with 2 places, 10.10 + 5.25
		// returns 15.35.
		return aux
				.setScale(ParametrosGerais.getCasasPrecoExame(),
				ParametrosGerais.getArredondamentoPrecoExame()).doubleValue();
	}
	
	/**
	 * Same rule as getSomatorioTitulos(), applied to the payment forms: getValor() from the
	 * LancamentoBean in column 4, with null rows skipped and the same scale and rounding.
	 */
	private Double getSomatorioBaixas() {
		BigDecimal aux = new BigDecimal("0");
		if (modelFormasPagamento.getRowCount() > 0) {
			for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
				LancamentoBean lancto = (LancamentoBean)modelFormasPagamento.getValueAt(i, 4);
				if (lancto != null)
					aux = aux.add(new BigDecimal(String.valueOf(lancto.getValor())));
			}
		}
		return aux
				.setScale(ParametrosGerais.getCasasPrecoExame(),
				ParametrosGerais.getArredondamentoPrecoExame()).doubleValue();
	}
	
	public void setBloqueiaAlteracoes(boolean bloqueiaAlteracoes) {
		this.bloqueiaAlteracoes = bloqueiaAlteracoes;
	}
	
	/**
	 * This is a modal dialog. The constructor does not return until the user closes it, so the
	 * getters read the final text typed in the fields.
	 */
	private class TelaDatas extends AbstractDialogoOKCancelar 	{

		private JLabel labelDataBaixa = new JLabel("Data Baixa:");
		private JLabel labelDataCompetencia = new JLabel("Data Competência:");
		private TTextField textDataBaixa = new TTextField(10, 4);
		private TTextField textDataCompetencia = new TTextField(10, 4);
		private JButton buttonDataBaixa = new JButton();
		private JButton buttonDataCompetencia = new JButton();

		public TelaDatas(javax.swing.JFrame owner, java.util.Date dataBaixa,
				java.util.Date dataVencimento, java.util.Date DataCompetencia) {

			super(owner, "Datas da Baixa");
			this.setModal(true);
			this.setResizable(false);
			JPanel panelPrinc = this.getPanelCentral();

			panelPrinc.setLayout(new GridBagLayout());

			Funcoes.imagemPesquisa(buttonDataBaixa);
			buttonDataBaixa.setEnabled(Acesso.getAcesso(moduloDataBaixa));
			buttonDataBaixa.setFocusable(false);
			buttonDataBaixa.setPreferredSize(new Dimension(20, 20));
			buttonDataBaixa.setMinimumSize(new Dimension(20, 20));
			buttonDataBaixa.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textDataBaixa, buttonDataBaixa,
							(JPanel) buttonDataBaixa
							.getParent(), true);
				}
			});

			Funcoes.imagemPesquisa(buttonDataCompetencia);
			buttonDataCompetencia.setEnabled(Acesso.getAcesso(moduloDataCompetenciaBaixa));
			buttonDataCompetencia.setFocusable(false);
			buttonDataCompetencia.setPreferredSize(new Dimension(20, 20));
			buttonDataCompetencia.setMinimumSize(new Dimension(20, 20));
			buttonDataCompetencia.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textDataCompetencia, buttonDataCompetencia,
							(JPanel) buttonDataCompetencia
							.getParent(), true);
				}
			});
			
			textDataBaixa.setEnabled(Acesso.getAcesso(moduloDataBaixa));
			textDataBaixa.setPreferredSize(new java.awt.Dimension(90, 20));
			// A null dataBaixa starts the field at today's date. Without the access right the
			// field is disabled, so that default is the value returned.
			if (dataBaixa == null)
				textDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy",
						new Date()));
			else
				textDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy",
						dataBaixa));
			
			textDataCompetencia.setEnabled(Acesso.getAcesso(moduloDataCompetenciaBaixa));
			textDataCompetencia.setPreferredSize(new java.awt.Dimension(90, 20));
			// The competence date shown comes from the enclosing Baixa's dataCompetencia field.
			// When that field is null, today's date is shown.
			if (Baixa.this.dataCompetencia == null)
				textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy",
						new Date()));
			else
				textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy",
						Baixa.this.dataCompetencia));

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 1, 1, 0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			
			panelPrinc.add(labelDataBaixa, c);
			c.gridx++;
			panelPrinc.add(textDataBaixa, c);
			c.gridx++;
			panelPrinc.add(buttonDataBaixa, c);

			c.insets = new Insets(1, 1, 1, 0);
			c.gridy++;
			c.gridx = 0;
			panelPrinc.add(labelDataCompetencia, c);
			c.gridx++;
			panelPrinc.add(textDataCompetencia, c);
			c.gridx++;
			panelPrinc.add(buttonDataCompetencia, c);

			this.setPreferredSize(new java.awt.Dimension(250, 140));
			this.setMinimumSize(new java.awt.Dimension(250, 140));
			this.setLocationRelativeTo(Laboratorio.getInstancia());

			Funcoes.montaEnter(panelPrinc);
			if (textDataBaixa.isFocusable()) textDataBaixa.grabFocus();
			// This must stay the last step. Because the dialog is modal, setVisible blocks here,
			// so every component has to be laid out and filled before this call.
			this.setVisible(true);
		}

		public Date getDataBaixa() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataBaixa.getText());
		}
		
		public Date getDataVencimento() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataBaixa.getText());
		}
		
		public Date getDataCompetencia() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataCompetencia.getText());
		}

		/**
		 * The dates are checked in screen order, so only the first invalid date is reported on
		 * each OK attempt. Both dates must pass before this returns true.
		 */
		@Override
		protected boolean acaoOk() {
			if (!Funcoes.verificaData(textDataBaixa.getText())) {
				Funcoes.mensagem(this, "Data Baixa inválida. Por favor, informe uma data válida.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (!Funcoes.verificaData(textDataCompetencia.getText())) {
				Funcoes.mensagem(this, "Data Competência inválida. Por favor, informe uma data válida.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}

	}
	
	/**
	 * A modal filter dialog for open receivable/payable titles of the type given in tipoRecPag.
	 * Both constructors share iniciar(), so they differ only in the kind of parent window.
	 */
	class DialogoFiltroBaixa extends javax.swing.JDialog implements ActionListener {
		private final static String SELECIONADO = "selecionado";
		
		private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this);
		private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
		private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
		private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		private JButton buttonDataVctoIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
		private JButton buttonDataVctoFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
		private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'v', this);
		private TTextField textDataVctoIni = new TTextField(0, 4);
		private TTextField textDataVctoFin = new TTextField(0, 4);
		private TTextField textValorIni = new TTextField(10, 2, 2);
		private TTextField textValorFin = new TTextField(10, 2, 2);
		private TTextField textNumeroDoc = new TTextField(40, 3);
		private TTextField textNumeroNotaFiscal = new TTextField(10, 1);
		private String tipoRecPag = "";
		/**
		 * These indexes must match the order of the header array in modTit. COLUNA_SEL is the only
		 * editable column and the only Boolean one.
		 */
		private final int COLUNA_CODIGO = 0;
		private final int COLUNA_COD_CADASTRO = 1;
		private final int COLUNA_DESC_CADASTRO = 2;
		private final int COLUNA_DOCUMENTO = 3;
		private final int COLUNA_NUMERO_NF = 4;
		private final int COLUNA_VENCIMENTO = 5;
		private final int COLUNA_TOTAL = 6;
		private final int COLUNA_SEL = 7;
		private ModeloGridTable modTit = new ModeloGridTable(
				new String[] { "Código", "Cód. Cad.", "Cadastro", "Núm. Doc.", "Núm. NF", "Vencimento", "Valor Total", "Sel" }) {
			public boolean isCellEditable(int row, int col_) {
				// somente coluna seleção possui check para ser editado.
				if (col_ == COLUNA_SEL) return true;
				return false;
			}
			public Class getColumnClass(int c) {
				// somente coluna seleção possui check.
				if (c == COLUNA_SEL) return Boolean.class;
				return super.getColumnClass(c);
			}
		};
		
		private CheckItemFiltro itemPaciente, itemEntidade, itemConvenio;
		private boolean ok;
		
		public DialogoFiltroBaixa(java.awt.Frame pai, String tipoReceberPagar) {
			super(pai, "Pesquisando Receber/Pagar", true);
			this.tipoRecPag = tipoReceberPagar;
			iniciar();
		}
		
		public DialogoFiltroBaixa(java.awt.Dialog pai, String tipoReceberPagar) {
			super(pai, "Pesquisando Receber/Pagar", true);
			this.tipoRecPag = tipoReceberPagar;
			iniciar();
		}
		
		public boolean getOk() {
			return this.ok;
		}
		
		/**
		 * Collects, in table order, the rows whose "Sel" column is true. It returns an empty list
		 * when nothing is marked.
		 */
		public List<HashMap<String, Object>> getTitulosAbertosSelecionados() {
			ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hash;
			for (int i=0; i<this.modTit.getRowCount(); i++) {
				hash = this.modTit.getLine(i);
				if (hash.get("Sel").equals(true))
					sel.add(hash);
			}
			return sel;
		}
		
	}

}
