/*
 * Dialog for building a list of fees: the user enters a fee code or searches for one, sees its
 * description and value, and adds it as a grid row. A code lookup on focus loss, or the search
 * button (also reached with F2), stores the chosen fee in taxaVO and fills the two labels. The
 * OK-row button then uses taxaVO to check for a duplicate, and builds a new row from the label
 * texts. Each grid row carries an OrcamentoTaxaVO in a fourth slot. setTaxas loads rows from beans
 * and getTaxas rebuilds beans from those rows.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.OrcamentoTaxaVO;
import evtevex.service.cadastro.ExameMaterialColetaTaxaService;
import evtevex.service.cadastro.TaxaColetaService;
import evtevex.service.cadastro.TaxaConvenioService;
import evtevex.service.cadastro.TaxaDestinoService;
import evtevex.service.cadastro.TaxaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

class AdicionarTaxa extends AbstractDialogoOKCancelar {
	private JPanel panelTaxas = new JPanel(new GridBagLayout());
	private JLabel jLabelCodTaxa = new JLabel("Código");
	private JLabel jLabelDescTaxa = new JLabel();
	private JLabel jLabelValorTaxa = new JLabel("Valor");
	private JLabel jLabelValorDescTaxa = new JLabel();
	private TTextField textFieldCodTaxa = new TTextField(9, TTextField.INTEIRO);
	private JButton buttonPesqTaxa = ComponenteFactory.novoJButton(this, true);
	private JLabel jLabelVlrDescTaxa = new JLabel();
	private JButton buttonAddTaxa = ComponenteFactory.novoJButton("OK", 'O', this);
	private JTable tableTaxa = null;
	private JScrollPane scroll = null;
	/**
	 * Shared between the focus-lost lookup, pesquisarTaxa and the duplicate check. It becomes null
	 * when a lookup or search finds nothing, and isTaxaAdicionada then returns -1.
	 */
	private TaxaVO taxaVO = new TaxaVO();
	@SuppressWarnings("unused")
	private TaxaBean taxaBean = new TaxaBean();
	private TaxaService serviceTaxa = new TaxaService();
	@SuppressWarnings("unused")
	private ExameMaterialColetaTaxaService exameMaterialColetaTaxaService = new ExameMaterialColetaTaxaService();
	@SuppressWarnings("unused")
	private TaxaDestinoService serviceTaxaDestino = new TaxaDestinoService();
	@SuppressWarnings("unused")
	private TaxaColetaService serviceTaxaColeta = new TaxaColetaService();
	@SuppressWarnings("unused")
	private TaxaConvenioService taxaConvenioService = new TaxaConvenioService();
	private final int COLUNA_CODIGO_TAXA = 0;
	@SuppressWarnings("unused")
	private final int COLUNA_DESCRICAO_TAXA = 1;
	@SuppressWarnings("unused")
	private final int COLUNA_VALOR_TAXA = 2;
	/**
	 * Index 3 is the fourth element of every row array passed to addLine, past the three named
	 * columns. isTaxaAdicionada and getTaxas read the OrcamentoTaxaVO from this index.
	 */
	private final int COLUNA_TAXA_VO = 3;
	/**
	 * No cell can be edited. The value column is typed String because rows store the formatted
	 * text from Funcoes.formataDecimal, not a number.
	 */
	private ModeloGridTable modeloTaxa = new ModeloGridTable(new String[]{"Código","Descrição","Valor"}) {
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Class[] valores = new Class[] { Integer.class, String.class, String.class };
			return valores[columnIndex];
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			boolean[] valores = new boolean[] { false, false, false };
			return valores[columnIndex];
		}
	};

	public AdicionarTaxa(Dialog parent, String title) {
		super(parent, title);
		montaTela();
	}
	public AdicionarTaxa(Frame parent, String title) {
		super(parent, title);
		montaTela();
	}
	/**
	 * Returns null when parent is neither a Dialog nor a Frame, for example when it is null, so
	 * callers must check the result.
	 */
	public static AdicionarTaxa novaInstancia(Object parent) {
		AdicionarTaxa adicionarTaxa = null;
		if (parent instanceof Dialog ) {
			adicionarTaxa = new AdicionarTaxa((Dialog)parent, "Adicionar taxa");
		} else if (parent instanceof Frame) {
			adicionarTaxa = new AdicionarTaxa((Frame)parent, "Adicionar taxa");
		}
		return adicionarTaxa;
	}

	private void montaTela() {
		this.setSize(400, 300);
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(panelTaxas,BorderLayout.CENTER);
		GridBagConstraints layoutTaxa = new GridBagConstraints();
		layoutTaxa.fill = GridBagConstraints.EAST;
		layoutTaxa.anchor = GridBagConstraints.WEST;
		// The grid has three rows: labels in row 0, the input line in row 1, and the table in row
		// 2.
		layoutTaxa.gridx = 0;
		layoutTaxa.gridy = 0;
		layoutTaxa.weightx = 0;
		layoutTaxa.weighty = 0;
		layoutTaxa.insets = new Insets(1,0,0,1);
		panelTaxas.add(jLabelCodTaxa,layoutTaxa);
		layoutTaxa.gridx ++;
		// Column 1 is skipped in row 0, so the description caption sits over column 2, the
		// stretching description box in row 1.
		layoutTaxa.gridx ++;
		panelTaxas.add(jLabelDescTaxa,layoutTaxa);
		layoutTaxa.gridx ++;
		panelTaxas.add(jLabelValorTaxa,layoutTaxa);
		layoutTaxa.gridx = 0;
		layoutTaxa.gridy ++;
		layoutTaxa.insets = new Insets(1,0,0,0);
		textFieldCodTaxa.setPreferredSize(new Dimension(80,20));
		textFieldCodTaxa.setMinimumSize(new Dimension(80,20));
		panelTaxas.add(textFieldCodTaxa,layoutTaxa);
		layoutTaxa.insets = new Insets(1,0,0,1);
		layoutTaxa.gridx ++;
		buttonPesqTaxa.setPreferredSize(new Dimension(20,20));
		buttonPesqTaxa.setMinimumSize(new Dimension(20,20));
		panelTaxas.add(buttonPesqTaxa,layoutTaxa);
		layoutTaxa.gridx ++;
		jLabelVlrDescTaxa.setPreferredSize(new Dimension(20,20));
		jLabelVlrDescTaxa.setMinimumSize(new Dimension(20,20));
		jLabelVlrDescTaxa.setBorder(new TitledBorder(""));
		// Only the description box takes extra horizontal space. The reset that follows keeps the
		// value label and button at their preferred width.
		layoutTaxa.weightx = 1;
		layoutTaxa.fill = GridBagConstraints.HORIZONTAL;
		panelTaxas.add(jLabelVlrDescTaxa,layoutTaxa);
		layoutTaxa.weightx = 0;
		layoutTaxa.fill = GridBagConstraints.EAST;
		layoutTaxa.gridx ++;
		jLabelValorDescTaxa.setPreferredSize(new Dimension(100,20));
		jLabelValorDescTaxa.setMinimumSize(new Dimension(100,20));
		jLabelValorDescTaxa.setBorder(new TitledBorder(""));
		panelTaxas.add(jLabelValorDescTaxa,layoutTaxa);
		layoutTaxa.gridx ++;
		buttonAddTaxa.setPreferredSize(new Dimension(40,20));
		buttonAddTaxa.setMinimumSize(new Dimension(40,20));
		panelTaxas.add(buttonAddTaxa, layoutTaxa);
		modeloTaxa = new ModeloGridTable(new String[]{"Código","Descrição","Valor"}) {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Class[] valores = new Class[] { Integer.class, String.class, String.class };
				return valores[columnIndex];
			}
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				boolean[] valores = new boolean[] { false, false, false };
				return valores[columnIndex];
			}
		};
		tableTaxa = new JTable(modeloTaxa);
		modeloTaxa.setColumnSize(new int[] { 72, 0, 100 }, tableTaxa);
		scroll = new JScrollPane(tableTaxa);
		scroll.setPreferredSize(new Dimension(100,100));
		scroll.setMinimumSize(new Dimension(100,100));
		layoutTaxa.weightx = 1;
		layoutTaxa.weighty = 1;
		layoutTaxa.gridy ++;
		layoutTaxa.gridx = 0;
		// The table spans the five input-row columns and grows in both directions as the dialog is
		// resized.
		layoutTaxa.gridwidth = 5;
		layoutTaxa.fill = GridBagConstraints.BOTH;
		panelTaxas.add(scroll,layoutTaxa);
		textFieldCodTaxa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 in the code field runs the same search as the button.
				if(e.getKeyCode()==KeyEvent.VK_F2) {
					buttonPesqTaxa.doClick();
				}
			}
		});
		tableTaxa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// A row index of -1 means no row is selected, so Delete does nothing then.
					int row = ((JTable) e.getSource()).getSelectedRow();
					if (row >= 0) {
						// The row is removed only when the confirmation returns YES_OPTION.
						if (Funcoes.mensagem(AdicionarTaxa.this, "Deseja remover a taxa?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modeloTaxa.removeLine(row);
						}
					}
				}
			}
		});
		buttonPesqTaxa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisarTaxa();
			}
		});
		buttonAddTaxa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The duplicate check uses the field taxaVO, which the focus-lost lookup and the
				// search assign. On a match, the row already in the grid is selected and scrolled into
				// view, and no second row is added.
				int pos = -1;
				if ((pos = isTaxaAdicionada(taxaVO)) > -1 ) {
					// The inputs are cleared and the existing row is highlighted instead of
					// repeated, so a fee code appears at most once when every row is added through
					// this button.
					jLabelVlrDescTaxa.setText("");
					textFieldCodTaxa.clear();
					jLabelValorDescTaxa.setText("");
					tableTaxa.setRowSelectionInterval(pos, pos);
					tableTaxa.scrollRectToVisible(tableTaxa.getCellRect(pos, pos, true));
					ScreenUtil.requisitarFoco(textFieldCodTaxa);
				} else {
					adicionarTaxa(textFieldCodTaxa.getText(), jLabelVlrDescTaxa.getText(), jLabelValorDescTaxa.getText());
				}
			}
		});
		textFieldCodTaxa.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Any exception from the lookup, including a code the service rejects, ends in an
				// error message and leaves both labels empty.
				try {
					jLabelVlrDescTaxa.setText("");
					jLabelValorDescTaxa.setText("");
					if (!Funcoes.textoVazio(textFieldCodTaxa.getText())) {
						// The lookup uses the default branch Variaveis.filialPadrao and overwrites
						// taxaVO even when nothing is found.
						taxaVO = (TaxaVO) serviceTaxa.getVO(Variaveis.filialPadrao, textFieldCodTaxa.getText());
						if (taxaVO != null) {
							// The field is rewritten with the code as the service returns it, and
							// focus moves to the add button so Enter or a click can add it.
							textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
							jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
							jLabelValorDescTaxa.setText(Funcoes.formataDecimal(taxaVO.getValor().doubleValue()));
							ScreenUtil.requisitarFoco(buttonAddTaxa);
						} else {
							// This marker text is also what adicionarTaxa checks to refuse the
							// code.
							jLabelVlrDescTaxa.setText("Não cadastrado");
							textFieldCodTaxa.selectAll();
							ScreenUtil.requisitarFoco(textFieldCodTaxa);
						}
					} else {
						// An empty code clears everything, so adicionarTaxa later finds an empty
						// code and adds nothing.
						jLabelVlrDescTaxa.setText("");
						textFieldCodTaxa.setText("");
						jLabelValorDescTaxa.setText("");
					}
				} catch (Exception ex) {
					Funcoes.mensagem(AdicionarTaxa.this, "Não foi possível consultar taxa.", Funcoes.MENSAGEM_ERRO);
				}
			}
		});
		ScreenUtil.requisitarFoco(textFieldCodTaxa);
	}

	private void pesquisarTaxa() {
		// The result goes into the field taxaVO, so the duplicate check sees the chosen fee.
		taxaVO = (TaxaVO) serviceTaxa.pesquisaVO(this, new TaxaVO(), "Pesquisando taxas", true);
		// A null result, such as a search closed without a choice, marks the field the same way as
		// a failed lookup.
		if (taxaVO != null) {
			textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
			jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
			jLabelValorDescTaxa.setText(Funcoes.formataDecimal(taxaVO.getValor().doubleValue()));
			ScreenUtil.requisitarFoco(buttonAddTaxa);
		} else {
			textFieldCodTaxa.selectAll();
			jLabelVlrDescTaxa.setText("Não cadastrado");
			ScreenUtil.requisitarFoco(textFieldCodTaxa);
		}
	}
	
	/**
	 * Linear scan that returns the first row whose fee code equals taxa's code, or -1. A null taxa
	 * or null code never matches, so the result is then -1.
	 */
	private int isTaxaAdicionada(TaxaVO taxa) {
		for (int i = 0; i < modeloTaxa.getRowCount(); i++) {
			OrcamentoTaxaVO tVO = ((OrcamentoTaxaVO) modeloTaxa.getValueAt(i, COLUNA_TAXA_VO));
			if (tVO != null && taxa != null && taxa.getCodigo() != null) {
				if (tVO.getTaxa().getCodigo().equals(taxa.getCodigo())) {
					return i;
				}
			} 
		}
		return -1;
	}
	
	private void adicionarTaxa(String codigoTaxa, String descricaoTaxa, String valorTaxa) {
		// Guard against an empty code or a code marked as not found. Either way the inputs are
		// cleared afterward.
		if (!Funcoes.textoVazio(codigoTaxa) && !descricaoTaxa.equals("Não cadastrado")) {
			FilialVO fVO = new FilialVO();
			// The branch code is parsed from the default-branch string. A non-numeric value throws
			// NumberFormatException, and no row is added.
			fVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			TaxaVO vo = new TaxaVO();
			vo.setCodigo(Integer.parseInt(codigoTaxa));
			vo.setDescricao(descricaoTaxa);
			// The value is rebuilt from the label text, not from taxaVO, after
			// Funcoes.limpaDecimal strips its formatting. The fee and the budget line get the same
			// number.
			vo.setValor(Double.parseDouble(Funcoes.limpaDecimal(valorTaxa)));
			OrcamentoTaxaVO oVO = new OrcamentoTaxaVO();
			oVO.setFilial(fVO);
			oVO.setTaxa(vo);
			oVO.setValor(Double.parseDouble(Funcoes.limpaDecimal(valorTaxa)));
			// Every fee added here starts with quantity 1.0, for example code text "15" becomes a
			// row with code 15 and quantity 1.0.
			oVO.setQuantidade(1.0);
			modeloTaxa.addLine(new Object[] { oVO.getTaxa().getCodigo(), oVO.getTaxa().getDescricao(),Funcoes.formataDecimal(oVO.getValor().doubleValue()),oVO });
		}
		jLabelVlrDescTaxa.setText("");
		jLabelValorDescTaxa.setText("");
		textFieldCodTaxa.clear();
		ScreenUtil.requisitarFoco(textFieldCodTaxa);
	}
	
	public void setTaxas(ArrayList<OrcamentoTaxaBean> taxas) {
		// The grid is cleared first, so a null or empty list leaves it empty rather than keeping
		// the earlier rows.
		modeloTaxa.clear();
		if (null != taxas && !taxas.isEmpty()) {
			for (OrcamentoTaxaBean b : taxas) {
				OrcamentoTaxaVO vo = new OrcamentoTaxaVO();
				vo.setFilial(b.getFilial());
				vo.setTaxa(b.getTaxa());
				vo.setValor(b.getValor());
				vo.setQuantidade(b.getQuantidade());
				// The budget is copied only when the bean has one. Rows added through the dialog
				// never carry one.
				if (b.getOrcamento() != null) {
					vo.setOrcamento(b.getOrcamento());
				}
				modeloTaxa.addLine(new Object[] { vo.getTaxa().getCodigo(), vo.getTaxa().getDescricao(),Funcoes.formataDecimal(vo.getValor().doubleValue()),vo });
			}
		}
	}

	/**
	 * Returns a new list in grid order. Only taxa, filial, valor and quantidade are copied from
	 * each row's OrcamentoTaxaVO, and the budget that setTaxas may have attached is not.
	 */
	public ArrayList<OrcamentoTaxaBean> getTaxas() {
		ArrayList<OrcamentoTaxaBean> taxas = new ArrayList<OrcamentoTaxaBean>();
		for (int i = 0; i < modeloTaxa.getRowCount(); i++) {
			OrcamentoTaxaVO vo = (OrcamentoTaxaVO)modeloTaxa.getValueAt(i, COLUNA_TAXA_VO);
			OrcamentoTaxaBean taxaVO = new OrcamentoTaxaBean();
			taxaVO.setTaxa(vo.getTaxa());
			taxaVO.setFilial(vo.getFilial());
			taxaVO.setValor(vo.getValor());
			taxaVO.setQuantidade(vo.getQuantidade());
			taxas.add(taxaVO);
		}
		return taxas;
	}
	
}
