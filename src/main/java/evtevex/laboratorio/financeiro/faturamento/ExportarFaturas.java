/*
 * A Swing screen that looks up invoices by branch, agreement, date range and order, lists them in
 * a table and writes the listed rows to a UTF-8 XML file. "Consultar" runs validaCampos and then
 * consultarFaturas, which clears the table, calls ExportarFaturasService.consultaFaturas and adds
 * one row per returned ExportarFaturasVO, keeping the VO itself in the last column. "Gerar
 * arquivo" checks that the table has rows and calls gerarArquivoFaturamento, which reads those VOs
 * back from the table, builds the XML, saves it, records the file date for each row through the
 * service and then empties the table. The table model is the state the query and the export share,
 * so rows removed with the Delete key are neither exported nor have their date recorded.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.ExportarFaturasVO;
import evtevex.service.financeiro.ExportarFaturasService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * The class is its own cell renderer, installed for String columns in montaTableDados, and its own
 * key listener, which handles row deletion.
 */
public class ExportarFaturas extends FrmPadrao implements ActionListener, KeyListener, ListSelectionListener, FocusListener, TableCellRenderer {
	/**
	 * These indices must follow the header order given to modeloDados below; COLUNA_DADOS is where
	 * both the export and registrarDataArquivo look for the ExportarFaturasVO of each row.
	 */
	private final int COLUNA_CODIGO 			= 0;
	private final int COLUNA_CONVENIO 			= 1;
	private final int COLUNA_EMISSAO 			= 2;
	private final int COLUNA_VENCIMENTO 		= 3;
	private final int COLUNA_TOTAL_FATURA 		= 4;
	private final int COLUNA_TOTAL_FISICO_QUIM 	= 5;
	private final int COLUNA_TOTAL_MICRO 		= 6;
	private final int COLUNA_TOTAL_OUTROS 		= 7;
	private final int COLUNA_DATA_ENVIO			= 8;
	private final int COLUNA_DADOS 				= 9;
	private final int QTDE_COLUNAS 				= 10;
	private final String CONVENIO						= "Convênio";
	
	private final GridBagLayout grid 					= new GridBagLayout();
	private final GridBagConstraints 	constraints 	= new GridBagConstraints();
	protected final JPanel panelEsquerdo 				= new JPanel(grid);
	private final JPanel panelCentral					= new JPanel(new BorderLayout());
	private final JPanel panelCentralDados 				= new JPanel(new BorderLayout());
	private final JPanel panelBotoes 					= new JPanel(new BorderLayout());
	private final JPanel panelBotoesDireita 			= new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final JPanel panelBotoesEsquerda 			= new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	protected final JButton buttonConsultar 			= new JButton("Consultar");
	protected final JButton buttonGerarArquivo 			= new JButton("Gerar arquivo");
	protected final JButton buttonFechar 				= new JButton("Fechar");
	
	private final JLabel labelDataInicio				= new JLabel("Data início:");
	private final JLabel labelDataFim					= new JLabel("Data final:");
	private final TTextField txtDataInicio	 			= new TTextField(10,TTextField.DATA);
	private final TTextField txtDataFim					= new TTextField(10,TTextField.DATA);
	private final JButton buttonDataInicio				= new JButton();
	private final JButton buttonDataFim					= new JButton();
	
	/**
	 * The chosen label itself, not its index, is passed to the service as the sort order.
	 */
	private final String ordem[]						= {"Código",CONVENIO};
	private final String FILTRO_FILIAL					= "filtroFilial";
	private final CheckItemFiltro itemFilial			= new CheckItemFiltro("Filial","Filtrar","Filtrando Filial", null);
	/**
	 * The fourth argument is concatenated once, when the field is initialised, so a later change
	 * to Variaveis.filialPadrao does not reach this filter.
	 */
	private final CheckItemFiltro itemConvenio			= new CheckItemFiltro(CONVENIO,"Filtrar","Filtrando Convênio", "fil_codigo = " + Variaveis.filialPadrao);
	private final JLabel labelOrdem						= new JLabel("Ordem:");
	private final JComboBox comboOrdem					= new JComboBox(ordem);
	private final JCheckBox checkFiltrarPorVencimento	= new JCheckBox("Filtrar por vencimento");
	private final JCheckBox checkReenviarArquivo		= new JCheckBox("Reenviar arquivo");
	
	/**
	 * Ten headers, one per COLUNA_ constant; "Fatura" is the column that carries the VO.
	 */
	private ModeloGridTable modeloDados	= new ModeloGridTable(new String[]{"Código",CONVENIO,"Emissão","Vencimento","Total Fatura","Tot. Físico-quím.","Tot. Microbiólg.","Tot. Outros-Terc.","Dt. de Envio","Fatura"});
	private JTable tableDados			= ComponenteFactory.novoJTable(modeloDados, this);
	private JScrollPane scroll			= new JScrollPane(tableDados);
	private ExportarFaturasService	service = null;
	
	/**
	 * The service is created before montaTela so that it exists by the time any listener wired
	 * there can run.
	 */
	public ExportarFaturas(){
		super();
		service = new ExportarFaturasService();
		montaTela();
	}
	
	/**
	 * Builds the frame: filters on the left (montaFiltros), the result table in the centre once
	 * the first query runs, and the action buttons at the bottom right.
	 */
	private void montaTela() {
		this.setLayout(new BorderLayout());
		this.add(panelEsquerdo,BorderLayout.WEST);
		panelCentral.add(panelBotoes,BorderLayout.SOUTH);
		panelCentral.add(panelCentralDados,BorderLayout.CENTER);
		this.add(panelCentral,BorderLayout.CENTER);
		// FlowLayout does not use these GridBagConstraints when the buttons below are added to it;
		// the buttons simply appear left to right in the order they are added.
		GridBagConstraints c = new GridBagConstraints();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		Funcoes.criaBarraDescricao(this,"Exportar Faturas (Arquivo xml)", "Gerar arquivo xml para importação das Faturas em software de terceiros", "financeiro/exportar_fatura.jpg");
		itemFilial.setDados("filiais_postocoleta", new String[]{"fil_codigo","fil_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		itemFilial.setColunaHint(1);
		itemConvenio.setDados("convenios", new String[]{"con_codigo","con_fantasia"}, new String[]{"Código","Fantasia"}, new int[]{70,0 });
		itemConvenio.setColunaHint(1);
		panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		buttonGerarArquivo.setMnemonic('G');
		buttonFechar.setMnemonic('F');
		panelBotoesDireita.add(buttonGerarArquivo,c);
		panelBotoesDireita.add(buttonFechar,c);
		panelBotoes.add(panelBotoesDireita,BorderLayout.EAST);
		Funcoes.imagemPesquisa(buttonDataInicio);
		Funcoes.imagemPesquisa(buttonDataFim);
		buttonDataInicio.setFocusable(false);
		buttonDataFim.setFocusable(false);
		
		montaFiltros();
		buttonConsultar.setMargin(new Insets(2,2,2,2));
		// The button is enabled only after a query returns rows. It stays enabled after an export
		// empties the table, so validaDados is what stops an export with no rows.
		buttonGerarArquivo.setEnabled(false);
		//Ações
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttonDataInicio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
			}
		});
		buttonDataFim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
			}
		});
		buttonConsultar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consultarFaturas();
			}
		});
		buttonGerarArquivo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {;
				// validaDados only checks that the table has at least one row; an empty table
				// makes the click do nothing, with no message.
				if(validaDados()){
					gerarArquivoFaturamento();
				}	
			}
		});
		
		
	}
	
	/**
	 * Fills a three-column GridBag: rows 0 and 1 hold the two filters across all columns, rows 2
	 * and 3 hold a label, a date field and a calendar button, row 4 the order combo across two
	 * columns, and rows 5 and 6 the checkboxes.
	 */
	private void montaFiltros() {
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 3;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0,0,0,0);
		panelEsquerdo.add(itemFilial, constraints);
		constraints.gridy = 1;
		panelEsquerdo.add(itemConvenio, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		panelEsquerdo.add(labelDataInicio, constraints);
		constraints.gridx++;
		constraints.gridwidth = 1;
		txtDataInicio.setPreferredSize(new Dimension(115,20));
		txtDataInicio.setMinimumSize(new Dimension(115,20));
		panelEsquerdo.add(txtDataInicio, constraints);
		constraints.gridx++;
		constraints.gridwidth = 1;
		buttonDataInicio.setPreferredSize(new Dimension(20,20));
		buttonDataInicio.setMinimumSize(new Dimension(20,20));
		panelEsquerdo.add(buttonDataInicio, constraints);
		constraints.gridx = 0;
		constraints.gridy = 3;
		panelEsquerdo.add(labelDataFim, constraints);
		constraints.gridx++;
		constraints.gridwidth = 1;
		txtDataFim.setPreferredSize(new Dimension(115,20));
		txtDataFim.setMinimumSize(new Dimension(115,20));
		panelEsquerdo.add(txtDataFim, constraints);
		constraints.gridx++;
		constraints.gridwidth = 1;
		buttonDataFim.setPreferredSize(new Dimension(20,20));
		buttonDataFim.setMinimumSize(new Dimension(20,20));
		panelEsquerdo.add(buttonDataFim, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		panelEsquerdo.add(labelOrdem, constraints);
		constraints.gridx++;
		constraints.gridwidth = 2;
		comboOrdem.setPreferredSize(new Dimension(135,20));
		comboOrdem.setMinimumSize(new Dimension(135,20));
		panelEsquerdo.add(comboOrdem, constraints);
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = 3;
		panelEsquerdo.add(checkFiltrarPorVencimento, constraints);
		constraints.gridy = 6;
		panelEsquerdo.add(checkReenviarArquivo, constraints);
		constraints.fill = GridBagConstraints.NONE;
		
		// An empty panel with weighty 1 takes all the spare height, which keeps the filters at the
		// top and pushes "Consultar" to the bottom right.
		constraints.gridy++;
		constraints.weighty = 1.0;
		panelEsquerdo.add(new JPanel(),constraints);
		
		constraints.gridy++;
		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weighty = 0.0;
		buttonConsultar.setPreferredSize(new Dimension(100,20));
		buttonConsultar.setMinimumSize(new Dimension(100,20));
		buttonConsultar.setMnemonic('t');
		panelEsquerdo.add(buttonConsultar,constraints);
		
	}
	
	/**
	 * Nothing is written if the save dialog is cancelled. ".xml" is always appended to the chosen
	 * path, so choosing C:\dados\faturas writes C:\dados\faturas.xml. Because directories may be
	 * chosen too, picking a folder writes a file named after that folder plus ".xml".
	 */
	private void gerarArquivoFaturamento() {
		XMLStringBuilder xml = new XMLStringBuilder();
		String path = "";
		JFileChooser file = ComponenteFactory.novoJFileChooser();
		file.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if(!isCaminhoSelecionado(file)){
			return;
		}
		path = file.getSelectedFile().getAbsolutePath();
		try	{		
			xml.abrir("faturas");		
			// Goes through the rows currently in the model, in model order, so any rows deleted
			// with the Delete key are left out.
			for(int i = 0; i < modeloDados.getRowCount(); i++){	
				ExportarFaturasVO fat = (ExportarFaturasVO) modeloDados.getValueAt(i, COLUNA_DADOS);
				xml.abrir("fatura");
				xml.escrever("codigo",fat.getFatura().getCodigo().toString());
				// Dates are written using their own toString, not Funcoes.formataData as in the
				// table, so the XML and the screen can show different date formats.
				xml.escrever("data",fat.getFatura().getDataEmissao().toString());
				xml.escrever("vencimento",fat.getFatura().getVencimento().toString());
				xml.escrever("codigo-cliente",fat.getFatura().getConvenio().getCodigo().toString());
				xml.escrever("fantasia-cliente",fat.getFatura().getConvenio().getFantasia());
				// getValor writes a formatted zero instead of failing when a total, surcharge or
				// discount is null.
				xml.escrever("total",getValor(fat.getFatura().getValorTotal()));
				xml.escrever("acrescimo",getValor(fat.getFatura().getPercentualAcrescimo()));
				xml.escrever("desconto",getValor(fat.getFatura().getPercentualDesconto()));
				xml.abrir("rateios");
				// There are four rateio blocks with the fixed type codes 01 to 04, for the
				// physical-chemical, microbiological, other/third-party and chromatography totals.
				// Chromatography appears only in the file and has no table column.
				xml.abrir("rateio");
				xml.escrever("tipo","01");	
				xml.escrever("valor",getValor(fat.getTotalFisicoQuimico()));	
				xml.fechar("rateio");
				xml.abrir("rateio");
				xml.escrever("tipo","02");
				xml.escrever("valor",getValor(fat.getTotalMicrobiologico()));
				xml.fechar("rateio");
				xml.abrir("rateio");
				xml.escrever("tipo","03");
				xml.escrever("valor",getValor(fat.getTotalOutros()));
				xml.fechar("rateio");
				xml.abrir("rateio");
				xml.escrever("tipo","04");
				xml.escrever("valor",getValor(fat.getTotalCromatografia()));
				xml.fechar("rateio");
				xml.fechar("rateios");	
				xml.fechar("fatura");
			}
			xml.fechar("faturas");
			String nomeArquivo = path + ".xml";
			// The file is written before the dates are recorded. If the write throws, no dates are
			// recorded. If the database update throws part-way, the file already exists, some rows
			// are updated and the table is not cleared.
			StringUtil.escreverArquivoTexto(nomeArquivo, xml.getXML(), "UTF-8");
			registrarDataArquivo();
			Funcoes.mensagem(this,"Arquivo gerado com sucesso!",JOptionPane.WARNING_MESSAGE);
			controlaCampos();
		} catch(Exception e) {
			// Every exception, including SQLException from registrarDataArquivo, ends here and is
			// shown to the user; the last argument is a fixed text.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),e.getMessage(), e.getStackTrace(), "ExportarFaturas: 312");
		}
	}

	/**
	 * Turns a possibly null amount into text through Funcoes.formataDecimal: null is treated as
	 * 0.0, and any other value is formatted as it is.
	 */
	private String getValor(Double valor) {
		if(isNull(valor)){
			return  String.valueOf(Funcoes.formataDecimal(new Double(0)));	
		}
		return String.valueOf(Funcoes.formataDecimal(valor));
		
	}

	private boolean isNull(Double valor) {
		return valor == null;
	}

	private boolean isCaminhoSelecionado(JFileChooser file) {
		return file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION;
	}

	/**
	 * Makes one service call per table row, in row order; the first SQLException stops the loop
	 * and goes to the caller's catch.
	 */
	private void registrarDataArquivo() throws SQLException {
		for(int i = 0; i < modeloDados.getRowCount(); i++){	
			ExportarFaturasVO fat = (ExportarFaturasVO) modeloDados.getValueAt(i, COLUNA_DADOS);
			service.atualizarDataArquivo(fat);
		}
		
	}

	/**
	 * The table is cleared in montaTableDados before the service call, so an empty result or a
	 * ThreadDaoException leaves the table empty. Only ThreadDaoException is caught here; a
	 * NumberFormatException from parsing the filter codes would leave this method uncaught.
	 */
	private void consultarFaturas() {
		if(validaCampos()){
			Integer[] filiais 						= getFiltroFiliais();
			Integer[]convenios						= getFiltroConvenio();
			String ordem 							= comboOrdem.getSelectedItem().toString();
			try {
				montaTableDados();
				ArrayList<ExportarFaturasVO> faturas	= service.consultaFaturas(filiais, convenios, ordem, txtDataInicio.getText(), txtDataFim.getText(),
				checkFiltrarPorVencimento.isSelected(), checkReenviarArquivo.isSelected());

				// carregouBean treats both null and an empty list as "no data" and shows the
				// warning instead of filling the table.
				if(carregouBean(faturas)){					
					for(ExportarFaturasVO fat : faturas){
						// Columns 0 to 8 hold formatted display values, and the VO is added last
						// at COLUNA_DADOS for the export to use.
						modeloDados.addLine(new Object[]{
								fat.getFatura().getCodigo(),
								fat.getFatura().getConvenio().getFantasia(),
								Funcoes.formataData(fat.getFatura().getDataEmissao()),
								Funcoes.formataData(fat.getFatura().getVencimento()),
								Funcoes.formataDecimal(fat.getFatura().getValorTotal()),
								Funcoes.formataDecimal(fat.getTotalFisicoQuimico()),
								Funcoes.formataDecimal(fat.getTotalMicrobiologico()),
								Funcoes.formataDecimal(fat.getTotalOutros()),
								Funcoes.formataData(fat.getFatura().getDataArquivo()),
								fat
						});
					}
					buttonGerarArquivo.setEnabled(true);
					panelCentralDados.updateUI();
					modeloDados.fireTableDataChanged();
				}	
				else{
					Funcoes.mensagem(this,"Não há dados para imprimir.",JOptionPane.WARNING_MESSAGE);
				}
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExportarFaturas: 276");
			}
		}
	}

	/**
	 * Runs on every query. Besides clearing the rows, it again registers this frame as focus and
	 * key listener, adds the model as header mouse listener and places the scroll pane in the
	 * centre panel.
	 */
	private void montaTableDados() {
		modeloDados.clear();
		modeloDados.setColumnSize(new int[]{0,0,0,0,0,0,0,0,0,1}, tableDados);
		tableDados.getTableHeader().addMouseListener(modeloDados);
		tableDados.addFocusListener(this);
		tableDados.setDefaultRenderer(String.class,this);
		tableDados.addKeyListener(this);
		panelCentralDados.add(scroll);
		modeloDados.ordenarColuna(0);
	}

	/**
	 * Each selected agreement code string is parsed to an Integer. By the time this runs,
	 * validaCampos has already required the agreement filter to be checked and to have a
	 * selection.
	 */
	private Integer[] getFiltroConvenio() {
		Integer[] convenios = new Integer[itemConvenio.getSelecionados().length];
		for(int i = 0; i < itemConvenio.getSelecionados().length; i++){
			convenios[i] = Integer.parseInt(itemConvenio.getSelecionados()[i]);
		}
		
		return convenios;
	}

	/**
	 * isFiltroSelecionado returns true when there is no usable selection, so the negation here
	 * means the branch filter is checked and has entries. In that case those codes are used;
	 * otherwise the query is limited to the single default branch, for example
	 * {Integer.parseInt(Variaveis.filialPadrao)}.
	 */
	private Integer[] getFiltroFiliais() {
		if(!isFiltroSelecionado(itemFilial)){
			Integer[] filiais = new Integer[itemFilial.getSelecionados().length];
			for(int i = 0; i < itemFilial.getSelecionados().length; i++){
				filiais[i] = Integer.parseInt(itemFilial.getSelecionados()[i]);
			}
			return filiais;
		}
		else{
			return new Integer[]{Integer.parseInt(Variaveis.filialPadrao)};
		}
		
	}

	/**
	 * Both dates must pass Funcoes.verificaData, or the user gets a message and focus moves to the
	 * start date. With valid dates, the agreement filter must also be checked and have at least
	 * one entry.
	 */
	private boolean validaCampos() {
		if((Funcoes.verificaData(txtDataInicio.getText())) && (Funcoes.verificaData(txtDataFim.getText()))){
			if(isFiltroSelecionado(itemConvenio)){
				Funcoes.mensagem(this,"Nenhum convênio foi selecionado",JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			return true;
		}
		Funcoes.mensagem(this,"Período de consulta incorreto.\nPreencha os campos Data inicial e Data final.",JOptionPane.INFORMATION_MESSAGE);
		txtDataInicio.grabFocus();
		return false;
	}
	
	private boolean validaDados(){
		return modeloDados.getRowCount() > 0;
	}

	/**
	 * Returns true when the filter gives nothing to use: it is unchecked, or it is checked but
	 * getSelecionados(0) is null or empty. A checked filter with one or more codes gives false.
	 */
	private boolean isFiltroSelecionado(CheckItemFiltro itemFiltro) {
		return ((!itemFiltro.isSelected()) || ((itemFiltro.isSelected()) && ((itemFiltro.getSelecionados(0)==null) || (itemFiltro.getSelecionados(0).length<=0))));
	}

	private boolean carregouBean(ArrayList<ExportarFaturasVO> fatBean) {
		return fatBean != null && fatBean.size() > 0;
	}

	private boolean isDataFinalMaior() {
		return ( Funcoes.comparaData( txtDataInicio.getText(), txtDataFim.getText() ) >= 0 );
	}
	
	/**
	 * Emptying the table after a successful export means the same rows cannot be exported again
	 * without a new query.
	 */
	private void controlaCampos()	{
		modeloDados.clear();
	}

	
	//sobreescritos da FrmPadrao
	public void pressioneiF2() {
		// F2 opens the calendar popup for whichever date field has focus; with neither focused, it
		// does nothing.
		if(txtDataInicio.hasFocus()){
			Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
		}
		else if(txtDataFim.hasFocus()){
			Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
		}
	}

	public void actionPerformed(ActionEvent e) {}

	public static long getModuloAcesso(){
		// Parsing as a long drops the leading zero, so the method returns 600300900.
		return Long.parseLong("0600300900");
	}
	
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {}

	public void valueChanged(ListSelectionEvent e) {}

	public void keyTyped(KeyEvent e) {}
	/**
	 * Delete removes only the row returned by getSelectedRow, which is the first selected row,
	 * from the model; that invoice is then left out of the export and the date update.
	 */
	public void keyPressed(KeyEvent e) {
		if(isDelete(e) && contemLinhasSelecionada()){
			int row = tableDados.getSelectedRow();
			modeloDados.removeLine(row);
			modeloDados.fireTableDataChanged();
		}
	}
	
	private boolean contemLinhasSelecionada() {
		return (tableDados.getSelectedRow() > -1);
	}

	private boolean isDelete(KeyEvent e) {
		return e.getKeyCode() == KeyEvent.VK_DELETE;
	}
	public void keyReleased(KeyEvent e) {}



	/**
	 * A new JLabel is built on each call with the table's font and the cell's toString text; the
	 * isSelected and hasFocus arguments are not used.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel labelRenderer = new JLabel();
		labelRenderer.setFont(table.getFont());
		labelRenderer.setText((value.toString()));
		if(isColumnValorTotal(column)){
			labelRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
			return labelRenderer;
		}
		return labelRenderer;
	}

	/**
	 * The four money columns, indices 4 to 7, are the only right-aligned ones.
	 */
	private boolean isColumnValorTotal(int column) {
		return column == COLUNA_TOTAL_FATURA ||
		column == COLUNA_TOTAL_FISICO_QUIM ||
		column == COLUNA_TOTAL_MICRO ||
		column == COLUNA_TOTAL_OUTROS;
	}

}
