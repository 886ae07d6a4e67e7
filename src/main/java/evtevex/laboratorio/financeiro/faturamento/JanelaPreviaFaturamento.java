/*
 * Builds, lets the user adjust, and saves the receivable installments of one invoice. The user
 * picks a payment form and a service. Leaving a non-empty service field calls geraParcelas, which
 * builds a NotaFiscalBean with geraBeanNota, splits it into ReceberPagarBean titles with
 * FinanceiroUtil.gerarParcelas and the form's installment plan, and shows them in the grid. A row
 * opened by double-click or Space goes into the edit fields, and the edit OK button calls
 * recalculaParcelaEdicao to apply it and spread the difference. Salvar runs salvarParcelas, which
 * writes every grid bean and links it to the invoice, so the beans kept in the grid are the state
 * each step reads and rewrites.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.FaturaService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The dialog instance is the focus, key and action listener for its own fields and buttons, and
 * the handlers below dispatch on the event source. Both constructors are private, so instances
 * come only from getInstancia.
 */
@SuppressWarnings ("serial")
public class JanelaPreviaFaturamento extends AbstractDialogoOKCancelar implements FocusListener, KeyListener {
	
	// Column indexes into modeloParcelas. COLUNA_PARCELA_BEAN (4) lies past the four header names
	// and carries each row's ReceberPagarBean, which every edit and the save read back.
	private final int COLUNA_PARCELA_PARCELA		= 0;
	private final int COLUNA_PARCELA_VENCIMENTO		= 1;
	// Bruto shows the bean's getValor and Líquido its getValorTotal, as filled in by
	// adicionaParcelasGrid.
	private final int COLUNA_PARCELA_VALOR_BRUTO	= 2;
	private final int COLUNA_PARCELA_VALOR_LIQUIDO	= 3;
	private final int COLUNA_PARCELA_BEAN			= 4;	
	
	private JLabel labelFormaPagamento			= new JLabel("Forma Pagto.:");
	private JLabel labelDescFormaPagamento		= new JLabel();
	private JLabel labelServico					= new JLabel("Serviço:");
	private JLabel labelDescServico				= new JLabel();
	private JLabel labelParcela					= new JLabel("Parcela");
	private JLabel labelVencimentoParcela		= new JLabel("Vencimento");
	private JLabel labelValorParcela				= new JLabel("Valor");

	// Code fields: leaving either one runs a lookup in focusLost, and F2 opens a search dialog in
	// keyPressed.
	private TTextField textFormaPagamento		= new TTextField(5, TTextField.INTEIRO);
	private TTextField textServico = new TTextField(5, TTextField.INTEIRO);
	// Edit fields for a single installment, filled by editarParcelas and read when the edit OK
	// button is pressed.
	private TTextField textParcela				= new TTextField(3, TTextField.INTEIRO);
	private TTextField textDataParcela			= new TTextField(10, TTextField.DATA);
	private TTextField textValorParcela			= new TTextField(10, TTextField.DECIMAL);
	
	private JButton buttonBuscaFormaPagamento	= new JButton();
	private JButton buttonBuscaServico	= new JButton();
	private JButton buttonOKDados				= ComponenteFactory.novoJButton("OK", this);
	private JButton buttonBuscaDataParcela		= ComponenteFactory.novoJButton(this, true);

	// Only four visible headers; each row also holds a fifth element, the bean, added by
	// adicionaParcelasGrid.
	private ModeloGridTable modeloParcelas		= new ModeloGridTable(new String[] {"Parc.", "Vencimento", "Bruto", "Líquido"});
	private JTable tableParcelas				= new JTable(modeloParcelas);
	private JScrollPane scrollParcelas			= new JScrollPane(tableParcelas);

	private JPanel panelDados									= new JPanel(new GridBagLayout());
	private JPanel panelParcelas					= new JPanel(new BorderLayout());
	
	// Current selections. validaDados checks formaPagamentoVO and servicoBean, while geraBeanNota
	// loads serieVO and convenioVO, which are then copied onto every generated title.
	private FormaPagamentoVO formaPagamentoVO = null;
	private ConvenioVO convenioVO = null;
	private SeriesVO serieVO = null;
	private ServicoBean servicoBean = null;
	
	
	// Inputs from getInstancia. The invoice code becomes the titles' document number and loads the
	// FaturaVO on save, the agreement code loads convenioVO, and the value becomes the note
	// subtotal.
	private Integer codigoFatura		= null;
	private Integer codigoConvenio		= null;
	private Double valorFatura			= null;
	
	// Picks the constructor that matches the parent's type. Any other Window, including null,
	// yields null, so callers must check the result.
	public static JanelaPreviaFaturamento getInstancia(Window pai, Integer codigoFatura, Integer codigoConvenio, Double valorFatura) {
		if(pai instanceof Frame)
			return new JanelaPreviaFaturamento((Frame)pai, "Gerando prévias do faturamento", codigoFatura, codigoConvenio, valorFatura);
		else if(pai instanceof Dialog)
			return new JanelaPreviaFaturamento((Dialog)pai, "Gerando prévias do faturamento", codigoFatura, codigoConvenio, valorFatura);
		
		return null;
	}

	// Stores the invoice inputs and builds the screen; nothing is loaded from services until the
	// user fills the fields.
	private JanelaPreviaFaturamento(Frame pai, String titulo, Integer codigoFatura, Integer codigoConvenio, Double valorFatura) {
		super(pai, titulo);
		
		this.codigoFatura = codigoFatura;
		this.codigoConvenio = codigoConvenio;
		this.valorFatura = valorFatura;
		
		montaTela();
	}
	
	private JanelaPreviaFaturamento(Dialog pai, String titulo, Integer codigoFatura, Integer codigoConvenio, Double valorFatura) {
		super(pai, titulo);
		
		this.codigoFatura = codigoFatura;
		this.codigoConvenio = codigoConvenio;
		this.valorFatura = valorFatura;
		
		montaTela();
	}

	private void montaTela() {
		// The panels are filled before they are placed on the central panel.
		montaPanelDados();
		montaPanelParcelas();
		
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(panelDados, BorderLayout.NORTH);
		getPanelCentral().add(panelParcelas, BorderLayout.CENTER);

		montaListeners();
		
		// Cancel is hidden, the user-cancel flag is turned off and the action registered under
		// "escape" is removed from the content pane. Neither the Cancel button nor Escape ends the
		// dialog; actionPerformed hides it only after salvarParcelas succeeds.
		getBotaoCancelar().setVisible(false);
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		
		setSize(500, 300);
		
		ScreenUtil.requisitarFoco(textFormaPagamento);
		
		setUsuarioPodeCancelar(false);
		
		((JComponent)this.getContentPane()).getActionMap().remove("escape");
		
		// Centering runs after setSize so that it uses the final size.
		setLocationRelativeTo(getParent());
	}

	// Only the two code fields get the dialog as focus and key listener; keys in the date field
	// and the table are handled by the anonymous listeners in montaPanelEdicaoParcela.
	private void montaListeners() {
		textFormaPagamento.addFocusListener(this);
		textFormaPagamento.addKeyListener(this);
		
		textServico.addFocusListener(this);
		textServico.addKeyListener(this);
		
		buttonBuscaFormaPagamento.addActionListener(this);
		buttonBuscaServico.addActionListener(this);
		
		buttonOKDados.addActionListener(this);
		
		buttonBuscaDataParcela.addActionListener(this);
	}

	private void montaPanelParcelas() {
		panelParcelas.setBorder(new TitledBorder("Parcelas"));
		
		panelParcelas.add(montaPanelEdicaoParcela(), BorderLayout.NORTH);
		panelParcelas.add(scrollParcelas, BorderLayout.CENTER);
		
		// Widths for the four visible columns, in header order.
		modeloParcelas.setColumnSize(new int[] {40, 90, 0, 0}, tableParcelas);
	}

	// Lays out two rows, payment form and service, each with a label, a code field, a search
	// button and a bordered description label that takes the extra width (weightx 1).
	private void montaPanelDados() {
		ScreenUtil.setBorda(new JComponent[] {labelDescFormaPagamento, labelDescServico}, new TitledBorder(""));
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0d;
		c.weighty = 0d;

		labelFormaPagamento.setDisplayedMnemonic('F');
		labelFormaPagamento.setLabelFor(textFormaPagamento);
		panelDados.add(labelFormaPagamento, c);
		
		c.gridx++;
		textFormaPagamento.setPreferredSize(new Dimension(70, 20));
		textFormaPagamento.setMinimumSize(new Dimension(70, 20));
		panelDados.add(textFormaPagamento, c);
		
		c.gridx++;
		buttonBuscaFormaPagamento.setPreferredSize(new Dimension(20,20));
		buttonBuscaFormaPagamento.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaFormaPagamento);
		// The search button is not focusable, so Tab skips it when leaving the code field.
		buttonBuscaFormaPagamento.setFocusable(false);
		panelDados.add(buttonBuscaFormaPagamento, c);
		
		c.gridx++;
		c.weightx = 1d;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 0, 1);
		labelDescFormaPagamento.setPreferredSize(new Dimension(20, 20));
		labelDescFormaPagamento.setMinimumSize(new Dimension(20, 20));
		panelDados.add(labelDescFormaPagamento, c);

		// Resets the weight, width, fill and insets changed for the description label, so the
		// second row starts like the first.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 0, 0);
		c.fill = GridBagConstraints.NONE;
		labelServico.setDisplayedMnemonic('e');
		labelServico.setLabelFor(textServico);
		panelDados.add(labelServico, c);
		
		c.gridx++;
		textServico.setPreferredSize(new Dimension(70, 20));
		textServico.setMinimumSize(new Dimension(70, 20));
		panelDados.add(textServico, c);
		
		c.gridx++;
		buttonBuscaServico.setPreferredSize(new Dimension(20,20));
		buttonBuscaServico.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaServico);
		buttonBuscaServico.setFocusable(false);
		panelDados.add(buttonBuscaServico, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescServico.setPreferredSize(new Dimension(20, 20));
		labelDescServico.setMinimumSize(new Dimension(20, 20));
		panelDados.add(labelDescServico, c);
	}

	// Row 0 holds the labels and row 1 the inputs. Column 2 is the date button, which has no label
	// above it.
	private JPanel montaPanelEdicaoParcela() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel topo = new JPanel(new GridBagLayout());

		GridBagConstraints g = new GridBagConstraints();
		
		g.anchor = GridBagConstraints.WEST;
		g.gridx = 0;
		g.gridy = 0;
		labelParcela.setDisplayedMnemonic('l');
		labelParcela.setLabelFor(textParcela);
		topo.add(labelParcela, g);
		
		g.gridx = 1;
		labelVencimentoParcela.setDisplayedMnemonic('n');
		labelVencimentoParcela.setLabelFor(textDataParcela);
		topo.add(labelVencimentoParcela, g);
		
		g.gridx = 3;
		topo.add(labelValorParcela, g);
		
		g.gridy = 1;
		g.gridx = 0;
		textParcela.setPreferredSize(new Dimension(50, 20));
		topo.add(textParcela, g);
		
		g.gridx = 1;
		textDataParcela.setPreferredSize(new Dimension(85, 20));
		topo.add(textDataParcela, g);
		
		g.gridx = 2;
		buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
		topo.add(buttonBuscaDataParcela, g);
		
		g.gridx = 3;
		textValorParcela.setPreferredSize(new Dimension(80, 20));
		topo.add(textValorParcela, g);
		
		g.gridx = 4;
		buttonOKDados.setPreferredSize(new Dimension(50, 20));
		buttonOKDados.setMnemonic('O');
		topo.add(buttonOKDados, g);
		
		g.weightx = 1d;
		topo.add(new JLabel(), g);
		
		panel.add(topo, BorderLayout.NORTH);

		// F2 in the date field opens the same date picker as buttonBuscaDataParcela.
		textDataParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2)
					Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel)textDataParcela.getParent(), true);
			}
		});
		
		// A double-click loads the selected row into the edit fields. invokeLater defers reading
		// getSelectedRow until the current event has been processed.
		tableParcelas.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					SwingUtilities.invokeLater(new Runnable() {			
						public void run() {
							editarParcelas(tableParcelas.getSelectedRow());
						}
					});
				}
			}
		});
		
		tableParcelas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Space does the same, but only when a row is selected.
				if(e.getKeyCode() == KeyEvent.VK_SPACE && tableParcelas.getSelectedRow() > -1) {
					SwingUtilities.invokeLater(new Runnable() {			
						public void run() {
							editarParcelas(tableParcelas.getSelectedRow());
						}
					});
				}
			}
		});
		
		return panel;
	}

	// Copies one grid row's bean into the edit fields. The value field gets getValorTotal, the
	// amount recalculaParcelaEdicao compares against. Out-of-range rows, such as -1 when nothing
	// is selected, are ignored.
	private void editarParcelas(int linha) {
		if(linha > -1 && linha < modeloParcelas.getRowCount()) {
			ReceberPagarBean b = (ReceberPagarBean)modeloParcelas.getValueAt(linha, COLUNA_PARCELA_BEAN);
			
			textParcela.setText(String.valueOf(b.getParcela()));
			textDataParcela.setText(Funcoes.formataData(b.getDataVencimento()));
			textValorParcela.setText(Funcoes.formataDecimal(b.getValorTotal().doubleValue()));
			
			// The installment number is locked so it still names the row being edited when
			// recalculaParcelaEdicao runs; that method unlocks it again.
			textParcela.setEnabled(false);
			
			ScreenUtil.requisitarFoco(textDataParcela);
		}
	}

	@Override
	@Deprecated
	public void focusGained(FocusEvent e) {}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonBuscaFormaPagamento) {
			pesquisaFormaPagamento();
		} else if(e.getSource() == buttonBuscaServico) {
			pesquisaServico();
		} else if(e.getSource() == buttonOKDados) {
			if(Funcoes.textoVazio(textParcela.getText()) || !Funcoes.isNumeric(textParcela.getText()) || 
					Funcoes.textoVazio(textValorParcela.getText()) || !Funcoes.isNumeric(textValorParcela.getText()) || 
					!Funcoes.verificaData(textDataParcela.getText())) {
				if(modeloParcelas.getRowCount() == 0) {
					geraParcelas(true);
				}
			} else {
				recalculaParcelaEdicao();
			}
		} else if(e.getSource() == getBotaoOK()) {
			// The save result is stored in the inherited ok flag, and the dialog hides only on
			// success.
			if(ok = salvarParcelas(true))
				setVisible(false);
		} else if(e.getSource() == buttonBuscaDataParcela) {
			Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel)textDataParcela.getParent(), true);
		}
	}

	// Saves every grid bean as a title plus a FaturaReceberPagarBean link to the invoice. An empty
	// grid is first filled by geraParcelas; if that fails, nothing is written and false is
	// returned.
	private boolean salvarParcelas(boolean mostrarMensagemErro) {
		if(modeloParcelas.getRowCount() > 0 || geraParcelas(mostrarMensagemErro)) {
			FaturaVO faturaVO = null;
			SeriesVO serieVO = null;
			
			try {
				// A failure to load the invoice stops the save before anything is written.
				faturaVO = (FaturaVO) new FaturaService().getVO(Variaveis.filialPadrao, codigoFatura.toString());
			} catch (Exception e2) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da fatura.\n" + e2.getMessage(), e2.getStackTrace());
				return false;
			}
			
			try {
				// A missing default series only shows a message, and the save continues.
				serieVO = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
				
				if(serieVO == null)
					ErrorLogger.mostraMensagem(this, "A série padrão não está configurada para a estação.", null);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar a série padrão.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
			
			ReceberPagarService recPagService = new ReceberPagarService();
			FaturaReceberPagarService faturaRecPagService = new FaturaReceberPagarService();					
			
			// Rows whose bean is null are skipped.
			for(int i = 0; i < modeloParcelas.getRowCount(); i++) {
				ReceberPagarBean tituloAux = (ReceberPagarBean)modeloParcelas.getValueAt(i, COLUNA_PARCELA_BEAN);
				
				if(tituloAux != null) {
					try {
						// Any exception in the loop calls Conexao.anulaSQL and returns at once, so
						// later rows are not processed. Conexao.arquivaSQL runs only after the
						// whole loop has finished without error.
						recPagService.gravaAutoCopiaSemCommit(tituloAux, 0, Variaveis.filialPadrao, null);

						FaturaReceberPagarBean fatRecPagBean = new FaturaReceberPagarBean();
						fatRecPagBean.setFilial(tituloAux.getFilial());
						fatRecPagBean.setReceberPagar((ReceberPagarVO) tituloAux.toVO());
						fatRecPagBean.setFatura(faturaVO);
						// Link type "F" ties this title to faturaVO.
						fatRecPagBean.setTipo("F");
						
						faturaRecPagService.insert(fatRecPagBean, null, Variaveis.filialPadrao, null);
					} catch (Exception e) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException e1) {}
							
						ErrorLogger.mostraMensagem(this,"Não foi possível salvar os títulos de prévia.\n" + e.getMessage(), e.getStackTrace());
						
						return false;
					}
				}
			}
			
			try {
				Conexao.arquivaSQL();
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {}
				
				ErrorLogger.mostraMensagem(this, "Não foi possível gravar os dados.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
			
			return true;
		}
			
		return false;
	}

	// Checks the payment form first, then the service, and stops at the first one missing. With
	// the flag off it only returns false, so callers can test quietly.
	private boolean validaDados(boolean mostrarMensagemErro) {
		if(formaPagamentoVO == null) {
			if(mostrarMensagemErro) {
				Funcoes.mensagem(this.getPanelCentral().getTopLevelAncestor(), "A forma de pagamento deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFormaPagamento);
			}
			
			return false;
		}
		
		if(servicoBean == null) {
			if(mostrarMensagemErro) {
				Funcoes.mensagem(this.getPanelCentral().getTopLevelAncestor(), "O serviço deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textServico);
			}
			return false;
		}
		
		return true;
	}

	@Override
	public void focusLost(FocusEvent e) {
		if(e.getSource() == textFormaPagamento) {
			// Looks the typed form code up.
			buscaFormaPagamento(textFormaPagamento.getText());
		} else if(e.getSource() == textServico) {
			// Leaving the service field reloads the service and, when the field is not empty,
			// regenerates the whole grid, which replaces any values already edited.
			buscaServico(textServico.getText());
			try {
				if(!Funcoes.textoVazio(textServico)) 
					geraParcelas(true);
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar parcelas." + e1.getMessage(), e1.getStackTrace());
			}
		} else if(e.getSource() == textParcela) {
			// Finds the row whose Parc. column matches the typed number and loads it for editing.
			if(Funcoes.isNumeric(textParcela.getText())) {
				int pos = modeloParcelas.localizar(COLUNA_PARCELA_PARCELA, textParcela.getText());
				if(pos > -1)
					editarParcelas(pos);
			}
		}
	}

	// Replaces the grid with freshly generated installments for the chosen form and service. It
	// returns false, after an optional message, when validation, the plan load or the generation
	// fails; a failure before adicionaParcelasGrid leaves the grid as it was.
	public boolean geraParcelas(boolean mostrarMensagemErro) {
		if (!validaDados(mostrarMensagemErro)) {
			return false;
		}
		
		Set<FormaPagamentoParcelaBean> listaFormaParcelas = null;
		
		try {
			// Loads the chosen form's installment plan, filtered by its branch and code.
			listaFormaParcelas = new FormaPagamentoParcelaService().load(" where fil_codigo = " + formaPagamentoVO.getFilial().getCodigo() + " and fpg_codigo = " + formaPagamentoVO.getCodigo());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar as parcelas da forma da pagamento.\n" + e.getMessage(), e.getStackTrace());
			return false;
		}

		FilialVO filialVO = new FilialVO();
		// Integer.parseInt runs outside any try, so a non-numeric Variaveis.filialPadrao throws
		// out of this method.
		filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuarioVO = new UsuarioVO();
		usuarioVO.setFilial(filialVO);
		usuarioVO.setCodigo(Variaveis.login);

		// geraBeanNota returns null when the series or agreement load fails. The first dereference
		// below is inside the try, so that case ends in the "títulos de prévia" message.
		NotaFiscalBean nota = geraBeanNota();
		
		try {
			// Passes the note's subtotal, value, ISS and the withheld ISS, INSS, COFINS, CSLL,
			// IRRF and PIS. The other amounts go in as zero, followed by the emission date, "R"
			// and the plan.
			ArrayList<ReceberPagarBean> parcelas = FinanceiroUtil.gerarParcelas(nota.getSubTotal(), nota.getValor(), nota.getIssValor(), 0d, 0d, 0d, 0d, 0d, 
					nota.getValorISSRetido(), nota.getValorInssRetido(), nota.getValorCofinsRetido(), nota.getValorCsllRetido(), nota.getValorIrrfRetido(), 
					nota.getValorPisRetido(), 0d, nota.getDataEmissao(), "R", listaFormaParcelas);
			
			// Every generated title gets the same branch, origin, status, series, user, document
			// type and agreement, with the invoice code as document number. Its apportionments are
			// then built from a credit-type PanelPlanoContaCentroCusto.
			for (ReceberPagarBean tituloAux : parcelas) {
				tituloAux.setFilial(filialVO);
				tituloAux.setOrigem("F");
				tituloAux.setSituacao("F");
				tituloAux.setSerie(serieVO);
				tituloAux.setUsuario(usuarioVO);
				tituloAux.setTipoDocumento("D");
				tituloAux.setTipoCadastro("O");
				tituloAux.setNumeroDocumento(codigoFatura.toString());
				tituloAux.setConvenio(convenioVO);
				tituloAux.setDataHora(new Date());

				PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(tituloAux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, tituloAux.getFilial().getCodigo().toString());
				panelPlanoCentro.setTipoDebitoCredito("C");
				
				tituloAux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(tituloAux, panelPlanoCentro, 2, convenioVO);
			}
			
			adicionaParcelasGrid(parcelas);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar os títulos de prévia.\n" + e.getMessage(), e.getStackTrace());
			return false;
		}
		
		return true;
	}

	// Applies the edited value and due date to one installment. If the value changed and other
	// rows exist, the difference is spread over them. Example: with four rows and the second
	// changed from 100.00 to 90.00, the difference is 10.00. Choosing Todas gives the other three
	// rows 3.33 each, and the first of them also gets the 0.01 remainder, so 3.34 + 3.33 + 3.33 =
	// 10.00.
	private void recalculaParcelaEdicao() {
		boolean recalculaValores = false;
		// Both parses rely on actionPerformed having checked the fields. The new value is rounded
		// to cents before any comparison.
		int parcela = Integer.parseInt(textParcela.getText());
		BigDecimal novoValor = new BigDecimal(textValorParcela.getText());
		novoValor = novoValor.setScale(2, RoundingMode.HALF_UP);
		ReceberPagarBean aux = null;
		
		ArrayList<ReceberPagarBean> arrayRecPag = new ArrayList<ReceberPagarBean>();
		BigDecimal diferencaValores = null;
		
		// Works on a list of the grid's beans, which are changed in place and then shown again by
		// adicionaParcelasGrid.
		for(int i = 0; i < modeloParcelas.getRowCount(); i++)
			arrayRecPag.add((ReceberPagarBean)modeloParcelas.getValueAt(i, COLUNA_PARCELA_BEAN));
	
		for (Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext();){
			aux = it.next();
			
			if(aux.getParcela() == parcela) {
				
				// The difference is old total minus new total, so lowering a value gives a
				// positive amount that the other rows gain. The same difference is also taken off
				// this bean's gross value.
				diferencaValores = BigDecimal.valueOf(aux.getValorTotal());
				diferencaValores = diferencaValores.subtract(novoValor);
				diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
				
				PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
				panelPlanoCentro.setTipoDebitoCredito("C");
				
				BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor());
				auxValorPlano = auxValorPlano.subtract(diferencaValores);
				auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
				aux.setValor(auxValorPlano.doubleValue());
				
				aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenioVO);
				
				// Detects a real change; an unchanged value skips the spreading step.
				if (aux.getValorTotal() != novoValor.doubleValue())
					recalculaValores = true;
				
				aux.setValorTotal(novoValor.doubleValue());
				aux.setDataVencimento(Funcoes.stringToDate(textDataParcela.getText()));
				
				break;
			}
		}
		
		// Spreading needs at least one other row.
		if(((modeloParcelas.getRowCount() - 1) > 0) && recalculaValores) {
			Object[] mensagens = { "Todas", "Subsequentes" };
			int opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas ou sobre as parcelas subsequentes?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);
			// A closed dialog, or an installment with no subsequent ones, spreads over all the others.
			if(opcao == JOptionPane.CLOSED_OPTION || modeloParcelas.getRowCount() <= parcela)
				opcao = 0;

			BigDecimal divDiferencaValores = null;
			
			if(opcao == 0) {
				if (diferencaValores != null) {
					// divide without a scale keeps the dividend's scale of 2, so the share is
					// rounded to cents. What remains (difference minus share times count) is the
					// leftover amount given to the first row spread over.
					divDiferencaValores = diferencaValores.divide(BigDecimal.valueOf(modeloParcelas.getRowCount() - 1), RoundingMode.HALF_UP);
					diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(BigDecimal.valueOf(modeloParcelas.getRowCount() - 1)));
				}				
			} else {				
				if (diferencaValores != null) {
					// For Subsequentes, the divisor rowCount - parcela is the number of later rows
					// when installments are numbered from 1; for example, five rows with the
					// second edited give three.
					divDiferencaValores = diferencaValores.divide(BigDecimal.valueOf(modeloParcelas.getRowCount() - parcela), RoundingMode.HALF_UP);
					diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(BigDecimal.valueOf(modeloParcelas.getRowCount() - parcela)));
				}
			}
			
			if (divDiferencaValores != null) {
				divDiferencaValores = divDiferencaValores.setScale(2, RoundingMode.HALF_UP);
			}
			
			if (diferencaValores != null) {
				diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
			}
			
			// a primeira parcela rateada recebe também o resto da divisão
			boolean addDif = true;
			
			for (Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext();){
				aux = it.next();
				
				// Todas changes every row except the edited one; Subsequentes changes only rows
				// with a higher number.
				if(((opcao == 0) && (aux.getParcela() != parcela)) || 
						((opcao == 1) && (aux.getParcela() > parcela))) {
					
					PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
					panelPlanoCentro.setTipoDebitoCredito("C");
					
					BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor());
					// The gross (valor) and net (valorTotal) amounts both gain the share, and the
					// apportionments are regenerated from the new values.
					if(addDif)
						auxValorPlano = auxValorPlano.add(divDiferencaValores).add(diferencaValores);
					else
						auxValorPlano = auxValorPlano.add(divDiferencaValores);
					auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
					
					BigDecimal auxValorTotal = BigDecimal.valueOf(aux.getValorTotal());
					if(addDif)
						auxValorTotal = auxValorTotal.add(divDiferencaValores).add(diferencaValores);
					else
						auxValorTotal = auxValorTotal.add(divDiferencaValores);
					auxValorTotal = auxValorTotal.setScale(2, RoundingMode.HALF_UP);
					
					aux.setValor(auxValorPlano.doubleValue());
					aux.setValor(auxValorPlano.doubleValue());
					aux.setValorTotal(auxValorTotal.doubleValue());
					aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenioVO);
					
					if(addDif)
						addDif = false;
				}
			}
		}
		
		// The edit fields are cleared and unlocked for the next edit.
		textParcela.clear();
		textDataParcela.clear();
		textValorParcela.clear();
		
		textParcela.setEnabled(true);
		textValorParcela.setEnabled(true);
		
		if(!textParcela.isEnabled())
			textParcela.setEnabled(true);
		
		adicionaParcelasGrid(arrayRecPag);
	}

	// Rebuilds the grid from the list, keeping each bean in the hidden column, then sorts by the
	// installment column, so the row order comes from ordenarColuna and not from the list.
	private void adicionaParcelasGrid(ArrayList<ReceberPagarBean> parcelas) {
		modeloParcelas.clear();
		
		for(ReceberPagarBean r : parcelas) {
			modeloParcelas.addLine(new Object[] {
					String.valueOf(r.getParcela()),
					Funcoes.formataData(r.getDataVencimento()),
					Funcoes.formataDecimal(r.getValor().doubleValue()),
					Funcoes.formataDecimal(r.getValorTotal().doubleValue()),
					r
			});
		}
		
		modeloParcelas.ordenarColuna(COLUNA_PARCELA_PARCELA, 1);
	}

	// Builds an unsaved service note for the invoice value so that tax amounts can be derived from
	// it. As a side effect it reloads the shared serieVO and convenioVO, which geraParcelas copies
	// onto each title.
	private NotaFiscalBean geraBeanNota() {
		NotaFiscalBean bean = new NotaFiscalBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		try {
			// The series code comes from the station's local parameter "serie"; a missing series
			// only produces a message.
			serieVO = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
			if (serieVO == null) {
				ErrorLogger.mostraMensagem(this, "A série padrão não está configurada para a estação.", null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar a série padrão.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
		
		try {
			// A null codigoConvenio throws inside this try, so the method returns null.
			convenioVO = (ConvenioVO) new ConvenioService().getVO(Variaveis.filialPadrao, codigoConvenio.toString());
			if (serieVO == null) {
				ErrorLogger.mostraMensagem(this, "A série padrão não está configurada para a estação.", null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar a série padrão.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}

		NotaFiscalServicoBean notaServico = new NotaFiscalServicoBean();
		notaServico.setFilial(filial);
		notaServico.setNotaFiscal((NotaFiscalVO) bean.toVO());
		notaServico.setServico((ServicoVO)servicoBean.toVO());
		notaServico.setValor(bean.getSubTotal());
		notaServico.setNaturezaOperacao(servicoBean.getNaturezaOperacao());
		notaServico.setTipoTributacao(servicoBean.getTipoTributacao());
		notaServico.setTributacaoMunicipal(servicoBean.getCodigoTributacaoMunicipio());

		bean.setFilial(filial);
		bean.setUsuario(usuario);
		bean.setSerie(serieVO);
		bean.setFormaPagamento(formaPagamentoVO);
		bean.setDataHora(new Date());
		bean.setDataEmissao(new Date());
		bean.setTipo("S");
		bean.setNumero(new Long(codigoFatura.intValue()));
		bean.setSubTotal(valorFatura);
		bean.setSituacao("A");
		bean.setTipoCadastro("O");
		bean.setConvenio(convenioVO);
		bean.setServico(notaServico);
		bean.setImpostoAcumulado(0d);

		// After this call, the caller reads the ISS and withheld-tax amounts from the bean.
		new NotaFiscalService().pegaValorImpostos(bean, true);

		return bean;
	}

	// Opens the search dialog. The result replaces formaPagamentoVO even when it is null, in which
	// case the label shows "Não cadastrado". Focus then returns to the code field.
	private void pesquisaFormaPagamento() {
		try {
			textFormaPagamento.setText("");
			labelDescFormaPagamento.setText("");

			formaPagamentoVO = (FormaPagamentoVO) new FormaPagamentoService().pesquisaVO(this.getPanelCentral().getTopLevelAncestor(), new FormaPagamentoVO(),
					"Pesquisando formas de pagamento", true);

			if (formaPagamentoVO != null) {
				textFormaPagamento.setText(String.valueOf(formaPagamentoVO.getCodigo()));
				labelDescFormaPagamento.setText(formaPagamentoVO.getDescricao());
			} else {
				labelDescFormaPagamento.setText("Não cadastrado");
			}

			ScreenUtil.requisitarFoco(textFormaPagamento);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar as formas de pagamento.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private void pesquisaServico() {
		try {
			textServico.setText("");
			labelDescServico.setText("");

			ServicoService serviceServico = new ServicoService();
			// The search returns a ServicoVO. The full ServicoBean is then loaded by that VO's own
			// branch and code, because geraBeanNota reads the bean's nature and taxation fields.
			ServicoVO servicoVO = (ServicoVO) serviceServico.pesquisaVO(this.getPanelCentral().getTopLevelAncestor(), new ServicoVO(), "Pesquisando serviços", true);

			if (servicoVO != null) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", servicoVO.getFilial().getCodigo());
				chaves.put("svc_codigo", servicoVO.getCodigo());
				
				servicoBean = (ServicoBean) serviceServico.getBean(chaves);
				
				if (servicoBean != null) {
					textServico.setText(String.valueOf(servicoBean.getCodigo()));
					labelDescServico.setText(servicoBean.getDescricao());
				} else {
					labelDescServico.setText("Não cadastrado");
				}
			} else {
				labelDescServico.setText("Não cadastrado");
			}

			ScreenUtil.requisitarFoco(textServico);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os serviços.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	// Loads the form by the typed code in the default branch; an empty code only clears the field
	// and the label.
	private void buscaFormaPagamento(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textFormaPagamento.setText("");
			labelDescFormaPagamento.setText("");
			
			return;
		}
		
		try {
			formaPagamentoVO = (FormaPagamentoVO) new FormaPagamentoService().getVO(Variaveis.filialPadrao, codigo);
			
			if (formaPagamentoVO != null)
				setFormaPagamento(formaPagamentoVO);
			else 
				labelDescFormaPagamento.setText("Não cadastrado");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar a forma de pagamento.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	// Looks the service up by the default branch and the typed code. A hit updates the field and
	// the label through setServico.
	private void buscaServico(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textServico.setText("");
			labelDescServico.setText("");
			
			return;
		}
		
		try {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("svc_codigo", codigo);
			
			servicoBean = (ServicoBean) new ServicoService().getBean(chaves);
			
			if (servicoBean != null) {
				setServico(servicoBean);
			} else {
				labelDescServico.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar o serviço.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	@Deprecated
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) {
		// F2 in either code field opens that field's search dialog.
		if(e.getKeyCode() == KeyEvent.VK_F2) {
			if(e.getSource() == textFormaPagamento) {
				pesquisaFormaPagamento();
			} else if(e.getSource() == textServico) {
				pesquisaServico();
			}
		}
	}

	@Override
	@Deprecated
	public void keyReleased(KeyEvent e) {}

	// Returns the superclass panel unchanged; messages here use its top-level ancestor as their
	// parent.
	@Override
	public JPanel getPanelCentral() {
		return super.getPanelCentral();
	}

	// Fills the grid with existing titles. With the grid non-empty, salvarParcelas saves these
	// titles instead of generating new ones.
	public void setListaPrevias(ArrayList<ReceberPagarBean> arrayList) {
		adicionaParcelasGrid(arrayList);
	}
	
	// Returns the beans in grid order, or null (not an empty list) when the grid has no rows.
	public ArrayList<ReceberPagarBean> getListaPrevias() {
		ArrayList<ReceberPagarBean> lista = new ArrayList<ReceberPagarBean>();
		
		ReceberPagarBean b;
		for(int i = 0; i < modeloParcelas.getRowCount(); i++) {
			b = (ReceberPagarBean)modeloParcelas.getValueAt(i, COLUNA_PARCELA_BEAN);
			lista.add(b);
		}
		
		if(lista.size() > 0)
			return lista;
		
		return null;
	}

	public FormaPagamentoVO getFormaPagamento() {
		return formaPagamentoVO;
	}

	// Sets the form and shows its code and description; the argument is dereferenced, so it must
	// not be null.
	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamentoVO = formaPagamento;
		
		textFormaPagamento.setText(String.valueOf(formaPagamento.getCodigo()));
		labelDescFormaPagamento.setText(formaPagamento.getDescricao());
	}
	
	// Sets the service and shows its code and description; as with setFormaPagamento, a null
	// argument would throw.
	public void setServico(ServicoBean servico) {
		this.servicoBean = servico;
		
		textServico.setText(String.valueOf(servico.getCodigo()));
		labelDescServico.setText(servico.getDescricao());
	}
	
	public ServicoBean getServico() {
		return servicoBean;
	}

}
