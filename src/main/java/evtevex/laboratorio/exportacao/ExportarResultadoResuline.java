/*
 * Swing panel that lists the requisitions of one electronic-billing convênio in a chosen date and
 * time window, and shows the exams of the selected requisition. It then hands the listed
 * requisition codes to Resuline.gerarArquivoSemFatura to write the result file. Consultar runs
 * validaCampos, then consultarRequisicoes, which builds SQL in getSelectRequisicao and calls
 * pegaExamesRequisicao per row, and finally gravarParametros saves the filter. Each requisition
 * row carries its exam list as an extra third value, which the selection listener reads to fill
 * the exam table. Exportar relies on codigoConvenio and xmlConfiguracao, so a query must run
 * before it.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.Resuline;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Este programa ira exportar os resultados para o LIS do sistema Resuline.
 */
public class ExportarResultadoResuline extends JPanel implements ActionListener, ThreadFinalizadaListener {

	/**
	 * Access code returned by getModuloAcesso; parsed from its string form once when the class
	 * loads.
	 */
	private static final long ACESSO_ACESSAR = Long.parseLong("0910000700");
	
	/**
	 * Key under which gravarParametros stores the split divider location and carregarParametros
	 * reads it back.
	 */
	private static final String POSICAO_DIVISOR = "ExportarResultadoResuLine.posicaoDivisor";
	/**
	 * Key under which the last used filter is stored as a filtro tag wrapping the convênio, date,
	 * hour and campoData tags.
	 */
	private static final String ULTIMO_FILTRO = "ExportarResultadoResuLine.ultimoFiltro";
	
	private final int COLUNA_REQUISICAO_CODIGO = 0;
	/**
	 * Index of the third value of each requisition row, which holds the exam list rather than a
	 * named column; the model declares only two headers.
	 */
	private final int COLUNA_REQUISICAO_EXAMES = 2;
	
	private CheckItemFiltro itemConvenio;
	private TTextField textDataInicial = new TTextField(0, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(0, TTextField.DATA);
	private TTextField textHoraInicial = new TTextField(0, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(0, TTextField.HORA);
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
	private JLabel labelHoraFinal = new JLabel("Hora Final:");
	private JLabel labelCampoData = new JLabel("Campo Data:");
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelCentral = new JPanel(new BorderLayout());

	private JComboBox comboData = new JComboBox(new String[] {"Requisição", "Fatura"});

	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
	
	private JTable tableRequisicoes = new JTable();
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { 
			"Requisição", "Paciente" });
	
	private JTable tableExames = new JTable();
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { 
			"Cód.", "Mat.", "Exame" });
	
	/**
	 * Default divider position in pixels, replaced by the saved value in carregarParametros when
	 * one exists.
	 */
	private int posicaoDivisor = 350;
	
	/**
	 * One Registro per requisition row, added in the same order as modeloRequisicoes so
	 * excluirRequisicao can remove the same index from both.
	 */
	private ArrayList<Registro> requisicoes = new ArrayList<Registro>();

	/**
	 * Replaced by the first selected convênio each time getSelectRequisicao builds the query;
	 * passed to the export.
	 */
	private String codigoConvenio = null;
	/**
	 * Overwritten by every row of the requisition query, so it holds the protocol XML of the last
	 * row; the query is limited to one convênio, so all rows share it.
	 */
	private String xmlConfiguracao = null;
	
	/**
	 * Construtor
	 */
	public ExportarResultadoResuline() {

		super();
		// montaTela must run first so every component exists before novo clears it and restores
		// the saved filter.
		montaTela();
		novo();
		
	}
	
	/**
	 * Monta os componentes da tela
	 */
	private void montaTela() {

		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar Resuline", "Exportação de resultados para o sistema Resuline", 
				"integracao/export_result_resuline.jpg");
		
		Dimension dimensionFiltro = new Dimension(170, 20);
		Dimension dimensionData = new Dimension(90, 20);
		Dimension dimensionHora = new Dimension(50, 20);
		Dimension dimensionButton = new Dimension(20, 20);
		Dimension dimensionCombo = new Dimension(110, 20);
		
		// Restricts the convênio lookup to the default branch and to convênios whose billing XML
		// contains a protocolo element naming the Resuline protocol; ilike with % wildcards makes
		// it a case-insensitive substring match.
		StringBuilder bufFiltro = new StringBuilder();
		bufFiltro.append(" fil_codigo = ").append(Variaveis.filialPadrao);
		bufFiltro.append(" and con_faturaeletronica ilike '%<protocolo>").append(Resuline.getNomeProtocolo()).append("</protocolo>%' ");
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios que exportam para Resuline", bufFiltro.toString());
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia"}, 
				new String[] {"Código", "Fantasia"}, new int[] {70, 0});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);
		
		add(panelCentral, BorderLayout.CENTER);
		
		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtro"));
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		// Initial position only; carregarParametros at the end of montaTela may move it to the
		// saved location.
		splitCentral.setDividerLocation(posicaoDivisor);

		panelCentral.add(panelFiltros, BorderLayout.NORTH);
		panelCentral.add(splitCentral, BorderLayout.CENTER);
		panelCentral.add(panelBotoes, BorderLayout.SOUTH);

		Insets insetsNormal = new Insets(0, 1, 0, 0);
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);
		
		// Two grid rows: row 0 holds the date-field combo, start date, picker and start hour. Row
		// 1 holds the convênio filter, end date, picker, end hour and Consultar. The 20 px left
		// inset separates the groups.
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = insetsNormal;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		
		panelFiltros.add(labelCampoData, cons);
		
		cons.gridx++;
		comboData.setPreferredSize(dimensionCombo);
		comboData.setMinimumSize(dimensionCombo);
		panelFiltros.add(comboData, cons);
		
		cons.gridx++;
		cons.gridwidth = 1;
		cons.insets = insetsEsquerda;
		
		panelFiltros.add(labelDataInicial, cons);
		
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataInicial.setPreferredSize(dimensionData);
		textDataInicial.setMinimumSize(dimensionData);
		panelFiltros.add(textDataInicial, cons);
		
		cons.gridx++;
		buttonDataInicial.setPreferredSize(dimensionButton);
		buttonDataInicial.setMinimumSize(dimensionButton);
		panelFiltros.add(buttonDataInicial, cons);
		
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltros.add(labelHoraInicial, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textHoraInicial.setPreferredSize(dimensionHora);
		textHoraInicial.setMinimumSize(dimensionHora);
		panelFiltros.add(textHoraInicial, cons);
		
		cons.gridy++;
		cons.gridx = 0;
		// Spanning two columns lines the convênio filter up under the label and combo of row 0.
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panelFiltros.add(itemConvenio, cons);
		
		cons.gridx = cons.gridx + 2;
		cons.gridwidth = 1;
		cons.insets = insetsEsquerda;
		cons.fill = GridBagConstraints.NONE;
		panelFiltros.add(labelDataFinal, cons);
		
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataFinal.setPreferredSize(dimensionData);
		textDataFinal.setMinimumSize(dimensionData);
		panelFiltros.add(textDataFinal, cons);
		
		cons.gridx++;
		buttonDataFinal.setPreferredSize(dimensionButton);
		buttonDataFinal.setMinimumSize(dimensionButton);
		panelFiltros.add(buttonDataFinal, cons);
		
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltros.add(labelHoraFinal, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textHoraFinal.setPreferredSize(dimensionHora);
		textHoraFinal.setMinimumSize(dimensionHora);
		panelFiltros.add(textHoraFinal, cons);

		cons.gridx++;
		// Only this last cell gets horizontal weight, so it absorbs the extra width and the EAST
		// anchor pushes Consultar to the right edge.
		cons.weightx = 1.0;
		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.EAST;
		buttonConsultar.setPreferredSize(new Dimension(85, 25));
		buttonConsultar.setMinimumSize(new Dimension(85, 25));
		panelFiltros.add(buttonConsultar, cons);
		
		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);
		
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		tableRequisicoes.setModel(modeloRequisicoes);
		modeloRequisicoes.setColumnSize(new int[] {80, 0}, tableRequisicoes);
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);

		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);
		tableExames.setModel(modeloExames);
		modeloExames.setColumnSize(new int[] {50, 45, 0}, tableExames);
		tableExames.getTableHeader().addMouseListener(modeloExames);
		
		// Listeners are attached before montaEnter, and carregarParametros runs last so the saved
		// divider applies to the split already in place.
		montaListeners();

		Funcoes.montaEnter(this);
		
		carregarParametros();
		
	}
	
	/**
	 * Este método ira montar os listeners dos componentes da tela
	 */
	private void montaListeners() {

		tableRequisicoes.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
					// Delete on a selected row removes it from the list after confirmation; the
					// database is not touched.
					excluirRequisicao();
				}
			}
		});
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// Skips intermediate events while the selection is still changing, so the exam
				// table is rebuilt once per final selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				
				// Clearing first means a deselection, or a row without an exam list, leaves the
				// exam table empty.
				modeloExames.clear();
				
				int row = tableRequisicoes.getSelectedRow();
				
				if (row > -1 && modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES) != null) {

					// Guards the unchecked cast below; a cell that is not an ArrayList leaves the
					// exam table empty.
					if (!(modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES) instanceof ArrayList)) {
						return;
					}
					ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES);
					
					// Adds one exam row per stored Registro, in the order pegaExamesRequisicao
					// returned them.
					for (Registro r : exames) {
						modeloExames.addLine(new Object[] {r.getString("exa_codigo"), 
								r.getString("mco_abreviatura"), 
								r.getString("exa_descricao"), 
								r.getString("exr_situacao"), 
								r.getBoolean("enviado")});
					}	
				}
			}
		});
		textDataInicial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				// F2 in a date field opens the same date picker as the button beside it.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataInicial.doClick();
				}
			}
		});
		textDataFinal.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFinal.doClick();
				}
			}
		});
		
	}

	public void actionPerformed(ActionEvent e) {

		// Dispatches by comparing the event source with each button, all of which were created
		// with this panel as their listener.
		Object o = e.getSource();
		
		if (o == buttonFechar) {
			fechar();
		}
		else if (o == buttonNovo) {
			novo();
		}
		else if (o == buttonConsultar) {
			consultar();
		}
		else if (o == buttonExportar) {
			exportar();
		}
		else if (o == buttonDataInicial) {
			// Opens the date picker for the field, anchored to the button inside its parent panel.
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) buttonDataInicial.getParent(), false);
		}
		else if (o == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) buttonDataFinal.getParent(), false);
		}
		
	}

	/**
	 * Este método ira fechar esta tela
	 */
	private void fechar() {

		setVisible(false);
		if (getParent() != null) {
			// Emptying the parent container detaches this panel from its host as well as hiding
			// it.
			getParent().removeAll();
		}
		
	}
	
	/**
	 * Método será responsável por consultar os dados do banco e jogar na tela
	 */
	private void consultar() {

		// The filter is saved only after validation passes, so a stored filter has always passed
		// these checks.
		if (validaCampos()) {
			consultarRequisicoes();
			gravarParametros();
		}
		
	}

	/**
	 * Método será responsável por validar os dados informados no filtro antes de prosseguir com a consulta
	 */
	private boolean validaCampos() {

		// A start date is required; the start hour is optional and defaults to 00:00 in
		// getSelectRequisicao.
		if (Funcoes.textoVazio(textDataInicial)) {
			Funcoes.mensagem(this, "A data inicial deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataInicial);
			return false;
		}
		
		String[] conveniosSelecionados = itemConvenio.getSelecionados();
		// Exactly one convênio must be selected, because the query and the export each use a
		// single convênio code and protocol XML.
		if (conveniosSelecionados == null || conveniosSelecionados.length == 0) {
			Funcoes.mensagem(this, "É necessário selecionar um convênio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(itemConvenio);
			return false;
		}
		else if (conveniosSelecionados.length > 1) {
			Funcoes.mensagem(this, "Somente um convênio pode ser selecionado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(itemConvenio);
			return false;
		}
		
		// An end hour without an end date is rejected; for example end hour 18:00 with a blank end
		// date stops here. An end date without an hour is allowed and defaults to 23:59.
		if (Funcoes.textoVazio(textDataFinal) && !Funcoes.textoVazio(textHoraFinal)) {
			Funcoes.mensagem(this, "É necessário informar a data final.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataFinal);
			return false;
		}

		return true;
		
	}

	/**
	 * Método será responsável por limpar os campos da tela e requisitar o foco
	 */
	private void novo() {

		// Clearing and then reloading means Novo restores the last saved filter rather than
		// leaving the fields blank.
		limparCampos();
		carregarParametros();
		ScreenUtil.requisitarFoco(textDataInicial);
		
	}

	/**
	 * Método será responsável por limpar os campos definidos para o mesmo quando chamado
	 */
	private void limparCampos() {
		
		// Both tables and the parallel requisicoes list are cleared together to keep row indices
		// aligned.
		modeloRequisicoes.clear();
		modeloExames.clear();
		requisicoes.clear();
		
		textDataInicial.clear();
		textDataFinal.clear();
		textHoraInicial.clear();
		textHoraFinal.clear();
		itemConvenio.clear();
		
		// Resetting these forces a new query before the export can find a convênio or protocol
		// configuration.
		codigoConvenio = null;
		xmlConfiguracao = null;
		
	}
	
	/**
	 * Este método retorna o código de acesso a este programa
	 */
	public static long getModuloAcesso() {

		return ACESSO_ACESSAR;
	}
	
	/**
	 * Este método irá consultar no banco as requisições do convênio no período informado
	 * que possuem exames com resultado concluído
	 */
	private void consultarRequisicoes() {

		// Two statements are needed because the requisition ResultSet stays open while each exam
		// query runs; running a new query on the same JDBC Statement would close it.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		SplashMensagem splash = new SplashMensagem();

		try {
			
			// Tables are cleared before the null check, so a missing statement leaves an empty
			// list without a message.
			modeloRequisicoes.clear();
			requisicoes.clear();

			if (st == null) {
				return;
			}

			// The splash is hidden in finally on every path, including exceptions.
			splash.mostrar("Aguarde... Buscando requisições.");
			
			ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao());
			while (rs.next()) {
				
				xmlConfiguracao = rs.getString("xmlConfiguracao");
				ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("codigoRequisicao"));
				
				// Only requisitions with at least one matching exam are listed; for example, 3
				// requisitions with one having none gives 2 rows.
				if (exames.size() > 0) {
					requisicoes.add(new Registro(rs));					
					// The exam list is stored as the row's third value, which the selection
					// listener reads back at COLUNA_REQUISICAO_EXAMES.
					modeloRequisicoes.addLine(new Object[] {rs.getString("codigoRequisicao"), rs.getString("nomePaciente"), exames});
				}
			}
			
		}
		catch (Exception e) {
			
			// Rows added before a failure stay on screen; the error is shown with its stack trace.
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar requisições.\n" + e.getMessage(), e.getStackTrace());
			
		}
		finally {
			splash.apagar();
		}
		
	}
	
	/**
	 * Este método ira carregar o último filtro e a posição do divisor salvos
	 */
	private void carregarParametros() {

		String str;
		
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			
			// The saved value is a filtro tag written by gravarParametros; the inner tags are read
			// back by name.
			str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			
			codigoConvenio = StringUtil.getValor(str, "convenio");
			
			// codigoConvenio receives the saved convênio tag block here; getSelectRequisicao
			// replaces it with the selected code at query time.
			setAtributosFiltro(itemConvenio, codigoConvenio);
			textDataInicial.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFinal.setText(StringUtil.getValor(str, "dataFinal"));
			textHoraInicial.setText(StringUtil.getValor(str, "horaInicial"));
			textHoraFinal.setText(StringUtil.getValor(str, "horaFinal"));
			// The combo is non-editable, so a saved text that matches neither item leaves the
			// current selection unchanged.
			comboData.setSelectedItem(StringUtil.getValor(str, "campoData"));
		}
		
		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
			
			// A stored value that is not an integer makes parseInt throw NumberFormatException out
			// of this method.
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
			splitCentral.setDividerLocation(posicaoDivisor);
			
		}	
		
	}

	/**
	 * Este método será responsável por guardar os parametros nas tabelas definidas para o mesmo
	 */
	private void gravarParametros() {

		StringBuilder bui = new StringBuilder();
		
		// Builds the same tag layout that carregarParametros reads, wrapped below in one filtro
		// tag.
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(StringUtil.getTag("dataInicial", textDataInicial.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFinal.getText()));
		bui.append(StringUtil.getTag("horaInicial", textHoraInicial.getText()));
		bui.append(StringUtil.getTag("horaFinal", textHoraFinal.getText()));
		bui.append(StringUtil.getTag("campoData", comboData.getSelectedItem().toString()));
		
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		// Saves the divider's current location from the split pane, not the posicaoDivisor field.
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
		
	}

	/**
	 * Este método ira controlar a liberação dos campos do mesmo
	 * @param isEnabled
	 */
	private void controlaCampos(boolean isEnabled) {

		// Called with false when a background thread starts and with true when it finishes,
		// locking the whole screen meanwhile.
		tableRequisicoes.setEnabled(isEnabled);
		tableExames.setEnabled(isEnabled);
		itemConvenio.setEnabled(isEnabled);
		buttonConsultar.setEnabled(isEnabled);
		buttonDataFinal.setEnabled(isEnabled);
		buttonDataInicial.setEnabled(isEnabled);
		buttonExportar.setEnabled(isEnabled);
		textDataFinal.setEnabled(isEnabled);
		textDataInicial.setEnabled(isEnabled);
		textHoraFinal.setEnabled(isEnabled);
		textHoraInicial.setEnabled(isEnabled);
		buttonNovo.setEnabled(isEnabled);
		buttonFechar.setEnabled(isEnabled);
		
	}
	
	/**
	 * Este método irá montar o sql para buscar as requisições
	 */
	private String getSelectRequisicao() {

		StringBuilder bui = new StringBuilder();
		
		bui.append(" select req.req_codigo as codigoRequisicao ");
		bui.append("       ,pac.pac_nome as nomePaciente ");
		bui.append("       ,con.con_faturaeletronica as xmlConfiguracao ");
		bui.append("   from requisicao req ");
		bui.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		bui.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");

		// Values from the fields are appended directly into the SQL text; deleted requisitions are
		// excluded.
		bui.append("  where req.fil_codigo = ").append(Variaveis.filialPadrao);
		bui.append("    and NOT req.req_excluida ");
		
		String[] convenios = itemConvenio.getSelecionados();
		if (convenios != null && convenios.length > 0) {
			// Sets the field later passed to the export, so the export uses the convênio of the
			// last query.
			codigoConvenio = convenios[0];
			bui.append("  and req.con_codigo = ").append(codigoConvenio);
		}
		
		if (Funcoes.verificaData(textDataInicial.getText())) {
			// A blank or invalid start hour becomes 00:00, giving bounds like "<date> 00:00" after
			// the date is reformatted to yyyy-MM-dd.
			String horaInicial = "00:00";
			if (Funcoes.verificaHora(textHoraInicial.getText())) {
				horaInicial = textHoraInicial.getText();
			}
			// Index 0 (Requisição) compares the requisition date plus hour; otherwise the billing
			// date plus billing hour is used.
			if (comboData.getSelectedIndex() == 0) {
				bui.append("  and date_trunc('minute', req.req_data + req.req_hora) >= '")
						.append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText())).append(" ").append(horaInicial)
						.append("' ");
			}
			else {
				bui.append(" and date_trunc('minute', req.req_dtfatura + req.req_horafatura) >= '")
						.append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText())).append(" ").append(horaInicial)
						.append("' ");
			}
		}
		if (Funcoes.verificaData(textDataFinal.getText())) {
			// A blank or invalid end hour becomes 23:59; because the timestamp is truncated to the
			// minute, a requisition at 23:59:40 still falls inside the range.
			String horaFinal = "23:59";
			if (Funcoes.verificaHora(textHoraFinal.getText())) {
				horaFinal = textHoraFinal.getText();
			}
			if (comboData.getSelectedIndex() == 0) {
				bui.append("  and date_trunc('minute', req.req_data + req.req_hora) <= '")
								.append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText())).append(" ").append(horaFinal)
								.append("' ");
			}
			else {
				bui.append(" and date_trunc('minute', req.req_dtfatura + req.req_horafatura) <= '")
								.append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText())).append(" ").append(horaFinal)
								.append("' ");
			}
		}
		
		bui.append("  order by req.req_codigo ");
		
		return bui.toString();
		
	}
	
	/**
	 * Este método irá pegar os exames do resultado para preencher os dados do mesmo
	 * @param st
	 * @param requisicao
	 * @throws Exception
	 */
	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {

		// Runs on the caller's statement, so each call closes the previous result set of that
		// statement.
		ArrayList<Registro> retorno = new ArrayList<Registro>();

		StringBuilder buf = new StringBuilder();
		
		buf.append(" select exr.exa_codigo ");
		buf.append("       ,mco.mco_abreviatura ");
		buf.append("       ,exa.exa_descricao ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("   join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		
		buf.append("  where exr.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and exr.req_codigo = ").append(requisicao);
		buf.append("    and exr.exr_excluido = false ");
		buf.append("    and exr.exr_situacao IN ('").append("C").append("', '");
		buf.append("E").append("', '");
		buf.append("I").append("') ");

		ResultSet rs = Conexao.executeQuery(st, buf);
		while (rs.next()) {

			retorno.add(new Registro(rs));
			
		}
		
		return retorno;
		
	}
	
	/**
	 * Retorna String com atributos do ckeckItemFiltro
	 * @param item
	 * @param nome
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {

		// Nests the sel flag and the selected item inside a tag named by nome, the layout
		// setAtributosFiltro reads back.
		StringBuilder bui = new StringBuilder();
		
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		
		return StringUtil.getTag(nome, bui.toString());
		
	}
	
	/**
	 * Seta atributos do checkItemFiltro
	 * @param item
	 * @param atributos
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {

		// Restores the selection only when the saved sel flag is true; otherwise the filter keeps
		// its current, usually cleared, state.
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
		
	}
	
	/**
	 * Este programa ira excluir a requisição do modelo
	 */
	private void excluirRequisicao() {

		int row = tableRequisicoes.getSelectedRow();
		
		if (row > -1
				&& Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

			// Removing the same index from the list and the model keeps them aligned; the row's
			// exam list goes with it.
			requisicoes.remove(row);
			modeloRequisicoes.removeLine(row);
			
		}
		
	}
	
	/**
	 * Este método irá montar e exportar o arquivo
	 */
	private void exportar() {

		// Uses the shared splash bound to the main laboratory window, unlike the splash created
		// per query.
		SplashMensagem splashMensagem = SplashMensagem.getInstancia(Laboratorio.getInstancia());
		
		try {

			// Checked before the splash is shown; the later checks return after it is shown, and
			// finally hides it.
			if (modeloRequisicoes.getRowCount() == 0) {
				Funcoes.mensagem(this, "Não há requisições para gerar exportar.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			splashMensagem.mostrar("Aguarde...");
			
			// Empty when no query has run since the last clear, because limparCampos resets it.
			if (Funcoes.textoVazio(xmlConfiguracao)) {
				Funcoes.mensagem(this, "Protocolo para o convênio não está configurado.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// The protocol XML must give a pathfileresultado folder before any file is generated.
			String pathfileresultado = StringUtil.getValor(xmlConfiguracao, "pathfileresultado");			
			if (Funcoes.textoVazio(pathfileresultado)) {
				Funcoes.mensagem(this, "Caminho da pasta de geração do arquivos não está configurado no protocolo do convênio.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// Passes the top-level window as parent, the comma list of listed requisition codes,
			// the convênio code and the protocol XML; a false return shows no message here.
			boolean retorno = new Resuline().gerarArquivoSemFatura(getTopLevelAncestor(), getCodigosRequisicoes(), 
					codigoConvenio, xmlConfiguracao);
			if (retorno) {
			
				Funcoes.mensagem(this, "Exportação concluída.", JOptionPane.WARNING_MESSAGE);
				
			}
			
		}
		catch (Exception e) {

			ErrorLogger.mostraMensagem(this, "Não foi possível gerar arquivo de exportação de resultados.\n" + e.getMessage(), 
					e.getStackTrace());
			
		}
		finally {
			splashMensagem.apagar();
		}
		
	}
	
	/**
	 * Método será responsável por pegar os códigos das requisições que
	 * serão exportadas
	 */
	private String getCodigosRequisicoes() {

		String codigos = "";
		
		// Joins the code column with commas; for example rows 101, 102 and 105 give "101,102,105".
		// An empty table gives an empty string.
		for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
			if (i > 0) codigos += ",";
			codigos += modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO_CODIGO).toString();
		}
		
		return codigos;
		
	}
	
	public void threadIniciada(EventObject e) {

		// Disables every control while the thread runs, through controlaCampos.
		controlaCampos(false);
		
	}

	public void threadFinalizada(EventObject e) {

		// Enables the controls again when the thread ends.
		controlaCampos(true);
		
	}

}
