/*
 * Receives a branch lot of lab exams in a Swing panel. The user types or searches a lot code;
 * carregarLote checks it in lotefilial, lists its requisitions and, through adicionarRequisicao,
 * splits each requisition's exams into those still to receive from this lot and the rest. Scanning
 * a tube code re-runs adicionarRequisicao with the tube's recipient so its exams get the
 * etiquetadigitada mark, which later scans keep set. Each modReq row holds every value named in
 * campos in that order, with the exam lists stored inside it. gravarLote stamps the lot and each
 * marked exam as received, then calls Conexao.arquivaSQL, or Conexao.anulaSQL on failure, while
 * the salvandoLote flag set by a successful load drives which fields and buttons are enabled.
 */
package evtevex.laboratorio.triagem.filial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.Legenda;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Serves as its own action, key and list-selection listener; each handler dispatches by comparing
 * the event source or by reading tableReq's selection.
 */
public class ReceberLoteFilial extends JPanel implements ActionListener, KeyListener, ListSelectionListener {
	
	/**
	 * Icon-only 20x20 button that opens the lot search; iniciar takes it out of focus traversal,
	 * and it is enabled only while no lot is loaded.
	 */
	private JButton buttonBuscaLote = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null, false);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	
	private final static int COLUNA_REQ = 1;
	private final static int COLUNA_EXAMES_EXPORTAR = 4;
	private final static int COLUNA_EXAMES_BACKUP = 5;
	private final static int COLUNA_EXAMES_NAO_EXPORTAR = 6;
	private final static int COLUNA_REQ_CHAVE = 13;
	
	/**
	 * Index of the "#" column in modExa, the fourth column pair, which maps to etiquetadigitada;
	 * it is the only editable cell and is typed Boolean so it shows as a check box.
	 */
	private final static int COLUNA_SELECAO = 3;
	
	/**
	 * Position of codigorequisicaopai in campos (index 27), so modReq column 27 holds the parent
	 * requisition of a row; pegaLinhaRequisicao(Registro) matches rows by it.
	 */
	private final static int COLUNA_CODIGO_REQUISICAO_PAI = 27;
	
	private final static Color COR_TRANSPORTE = Tipos.COR_TRANSPORTE[0];
	
	public static final Color COR_REQ_COMPLETA = Color.green;

	
	private final static String EXA_EXPORTADO = "exr_exportado";
	/**
	 * Key under which a modReq row stores its to-receive exam list (a List of Registro); it is
	 * also the fifth campos entry, so that list sits in column 4 of the row.
	 */
	private final static String LISTA_EXAMES = "listaexames";
	private final static String CODIGO_REQUISICAO_PAI = "codigorequisicaopai";
	
	private final static String COLUNA_CHAVE = null;
	
	/**
	 * Filial of the last scanned tube, reset to Variaveis.filialPadrao before each scan is
	 * decoded.
	 */
	private String filial;
	
	/**
	 * Tube field sized to the sum of the filial, requisition and tube digit counts from
	 * ParametrosGerais, since a scanned tube code concatenates the three parts.
	 */
	private TTextField textRequisicao = new TTextField(
			ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);
	/**
	 * Lot code of up to 12 integer digits: pegaCodigoFilial takes the filial from its first two
	 * characters and pegaCodigoLote takes the lot number from the rest.
	 */
	private TTextField textLote = new TTextField(12, TTextField.INTEIRO);

	private JTable tableReq;
	private JTable tableExa;
	private JTable tableOutrosExa;
	
	private RequisicaoService requisicaoService;

	/**
	 * Requisition grid; only three headers are declared, but each row added through RegToObj
	 * carries every campos value, so objectToReg can rebuild the full Registro, exam lists
	 * included, from column positions.
	 */
	private ModeloGridTable modReq = new ModeloGridTable(new String[] { "Fil.", "Código", "Paciente" });
	/**
	 * Exams of the selected requisition that can be received from this lot, with etiquetadigitada
	 * as the last column; the anonymous overrides make only that column editable and typed
	 * Boolean.
	 */
	private ModeloResultSet modExa = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao", "Mat.",
			"mco_abreviatura", "#", "etiquetadigitada") {
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == COLUNA_SELECAO) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public Class getColumnClass(int c) {
			if (c == COLUNA_SELECAO) {
				return Boolean.class;
			} else {
				return super.getColumnClass(c);
			}
		}
	};
	
	private ArrayList<Registro> listaRegistros = new ArrayList<Registro>();
	
	
	/**
	 * True from a successful carregarLote until a save succeeds or the user confirms Cancelar;
	 * habilitarDesabilitarBotoes derives the enabled state of every field and button from it.
	 */
	private boolean salvandoLote;
	
	/**
	 * Set by adicionarRequisicao when any exam lands in a to-receive list and reset only by
	 * limpar; Salvar needs it together with salvandoLote.
	 */
	private boolean temExameAReceber = false;
	
	/**
	 * Static, so shared by every instance: holds the text of the last query built by carregarLote
	 * or adicionarRequisicao, which carregarLote's error dialog appends.
	 */
	static String SQL;
	
	/**
	 * Exams of the selected requisition that are not received from this lot (another situation or
	 * another lot), shown read-only with their situation.
	 */
	private ModeloResultSet modOutrosExa = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao", "Mat.",
			"mco_abreviatura", "Sit.", "exr_situacao");
	
	private CorTableCellRendererRequisicao rendererReq = CorTableCellRendererRequisicao.novaInstancia(4, 4, -1, 4);
	private CorTableCellRendererExames rendererExa = CorTableCellRendererExames.novaInstancia(0, -1, 0, 0);
	private CorTableCellRenderer rendererOutrosExa = CorTableCellRenderer.novaInstancia(0, -1, 0, 0);
	
	/**
	 * Column layout of each modReq row: RegToObj writes and objectToReg reads values in this exact
	 * order, and COLUNA_CODIGO_REQUISICAO_PAI equals the index of the last entry, so inserting or
	 * reordering names shifts every positional read.
	 */
	protected final static String campos[] = { "fil_codigo", "req_codigo", "pac_nome", "req_data", LISTA_EXAMES,
			"listaexamesnaoexportar", "med_nome", "pac_datanasc", "req_idade", "req_peso", "req_totpago", "req_obs",
			"chave", "pac_codigo", "req_anomes", "med_conselho", "pac_sexo", "req_total", "req_dum", "med_uf",
			"req_hora", "req_deveguia", "med_crm", "req_altura", "req_dclinicos", "lfi_codigo", "req_urgente",
			CODIGO_REQUISICAO_PAI};
	
	public ReceberLoteFilial() {
		iniciar();
	}
	
	/**
	 * Parses the concatenated digit string "0301200200"; parsing drops the leading zero, giving
	 * 301200200.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0301" + "20" + "02" + "00");
	}
	
	/**
	 * Builds the screen: buttons at the bottom, the requisition table on the left beside two
	 * stacked exam tables, lot and tube fields on top. It then wires the listeners, sets the
	 * initial button state and puts focus on the lot field.
	 */
	private void iniciar() {
		requisicaoService = new RequisicaoService();
		setLayout(new BorderLayout());
		
		Funcoes.criaBarraDescricao(this, "Receber Lote", "Receber Lote de Exames para Filial",
				"triagem/receber_lote_filial.jpg");
		
		this.add(ComponenteFactory.novoJPanelBorderLayout(null, null, null,
				ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] {buttonNovo, buttonSalvar,
						buttonCancelar, buttonFechar}), null), BorderLayout.SOUTH);
		
		JPanel panelAux;
		add(panelAux = new JPanel(new BorderLayout()), BorderLayout.CENTER);
		tableReq = ComponenteFactory.novoJTable(modReq, this, rendererReq, new int[] { 40, 80, 0 });
		tableReq.setDefaultRenderer(String.class, rendererReq);
		tableReq.setDefaultRenderer(Number.class, rendererReq);
		modReq.setColumnSize(new int[] { 40, 80, 0 }, tableReq);
		
		tableExa = ComponenteFactory.novoJTable(modExa,
				new int[] { 60, 0, 60, 40 });
		tableExa.setDefaultRenderer(String.class, rendererExa);
		modExa.setTamanhoColunas(tableExa, 60, 0, 40, 28);
		
		tableOutrosExa = ComponenteFactory.novoJTable(modOutrosExa,
				new int[] { 60, 0, 40, 40 });
		tableOutrosExa.setDefaultRenderer(String.class, rendererOutrosExa);
		
		JSplitPane splitExames = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ComponenteFactory.novoJPanelBorderLayout(
				"Exames para receber", new JScrollPane(tableExa), null, null, null, null),
				ComponenteFactory.novoJPanelBorderLayout("Outros exames", new JScrollPane(tableOutrosExa), null, null,
						null, null));	
		splitExames.setResizeWeight(0.5d);
		splitExames.setDividerSize(3);
		splitExames.setBorder(null);
		
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ComponenteFactory.novoJPanelBorderLayout("Requisições", new JScrollPane(tableReq),
				null, montaPanelLegendaExame(), null, null), splitExames);
		split.setDividerLocation(330);
		split.setDividerSize(3);
		split.setBorder(null);
		panelAux.add(split, BorderLayout.CENTER);		

		// panelAux is reassigned to the new north grid panel, so the field rows below go into it
		// rather than into the center panel.
		panelAux.add(panelAux = new JPanel(new GridBagLayout()), BorderLayout.NORTH);
		GridBagConstraints cons = new GridBagConstraints();
		panelAux.setBorder(BorderFactory.createEmptyBorder(3, 2, 1, 1));
				
		
		cons.gridx = 0;
		cons.gridy = 1;
		panelAux.add(new JLabel("Lote:"), cons);
		cons.gridx = 1;
		cons.insets = new Insets(1, 1, 1, 0);
		textLote.setPreferredSize(new Dimension(150, 20));
		panelAux.add(textLote, cons);
		cons.gridx = 2;
		cons.insets.left = 0;
		buttonBuscaLote.setFocusable(false);
		panelAux.add(buttonBuscaLote, cons);
		
		cons.gridx = 0;
		cons.gridy = 2;
		cons.insets = new Insets(1, 1, 1, 1);
		panelAux.add(new JLabel("Tubo:"), cons);
		cons.gridx = 1;
		cons.insets = new Insets(1, 1, 1, 0);
		textRequisicao.setPreferredSize(new Dimension(150, 20));
		panelAux.add(textRequisicao, cons);
		
		// An empty panel with horizontal weight in column 3 takes the spare width, so the fields
		// stay packed on the left.
		cons.gridx = 3;
		cons.gridwidth = 2;
		cons.weightx = 0.5d;
		JPanel pen = new JPanel();
		panelAux.add(pen, cons);
		
		
		// Ctrl+I abre as informações da requisição selecionada
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The current glass pane is handed to the information dialog and put back
						// on the root pane after the dialog is shown.
						GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ReceberLoteFilial.this.getRootPane()
								.getGlassPane();
						InfoRequisicao info = new InfoRequisicao(
								(Frame) ReceberLoteFilial.this.getTopLevelAncestor(), glassPaneMensagem);
						Registro reg;
						if (salvandoLote && (reg = objectToReg(tableReq.getSelectedRow())) != null)
							info.setRequisicao(reg.getString("fil_codigo"), reg.getInt("req_codigo"));
						info.setVisible(true);
						ReceberLoteFilial.this.getRootPane().setGlassPane(glassPaneMensagem);
					}
				});
		
		
		// Only textLote and textRequisicao events are acted on in keyPressed and keyReleased;
		// events from the other registered components fall through.
		tableReq.addKeyListener(this);
		tableExa.addKeyListener(this);
		textRequisicao.addKeyListener(this);
		textLote.addKeyListener(this);
		buttonNovo.addKeyListener(this);
		buttonSalvar.addKeyListener(this);
		buttonCancelar.addKeyListener(this);
		buttonFechar.addKeyListener(this);
		
		habilitarDesabilitarBotoes();
		
		ScreenUtil.requisitarFoco(textLote);
	}
	
	/**
	 * Legend under the requisition table for the green complete-row color and the red urgent
	 * color.
	 */
	private JPanel montaPanelLegendaExame() {
		Legenda panelLegenda = new Legenda(10);
		panelLegenda.addItem(COR_REQ_COMPLETA, "Todos os exames recebidos");
		panelLegenda.addItem(Color.red, "Urgente");
		return panelLegenda.getPanel();
	}
	
	/**
	 * Resets both fields, all three models, their renderers and temExameAReceber; it leaves
	 * salvandoLote unchanged, so callers set that flag themselves.
	 */
	private void limpar() {
		textRequisicao.setText("");
		textLote.setText("");
		modReq.clear();
		modExa.limpar();
		modOutrosExa.limpar();
		rendererExa.limpar();
		rendererReq.limpar();
		rendererOutrosExa.limpar();
		temExameAReceber = false;
	}
	
	/**
	 * With no lot loaded, only the lot field, the search button and Fechar are active. With a lot
	 * loaded, the tube field is active when the lot text is not empty, along with Cancelar, and
	 * Salvar once temExameAReceber is true.
	 */
	private void habilitarDesabilitarBotoes() {
		textLote.setEnabled(!salvandoLote);
		buttonBuscaLote.setEnabled(!salvandoLote);
		textRequisicao.setEnabled(salvandoLote && !Funcoes.textoVazio(textLote));
		buttonNovo.setEnabled(!salvandoLote && !textLote.isEnabled());
		buttonSalvar.setEnabled(salvandoLote && temExameAReceber);
		buttonCancelar.setEnabled(salvandoLote);
		buttonFechar.setEnabled(!salvandoLote);
	}
	

	/**
	 * Dispatches on the clicked button and always ends by recomputing the button state, so any
	 * change to salvandoLote here takes effect at once.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		Object o = e.getSource();
		// Fechar empties the parent container and hides this panel.
		if (o == buttonFechar) {
			if (getParent() != null)
				getParent().removeAll();
			setVisible(false);
		} else if (o == buttonBuscaLote) {
			pesquisarLote();
		} else if (o == buttonCancelar) {
			// The screen is cleared and lot mode left only for YES_OPTION.
			if (Funcoes.mensagem(this, "Deseja cancelar a criação de lote?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				limpar();
				salvandoLote = false;
				ScreenUtil.requisitarFoco(textLote);
			}
		} else if (o == buttonSalvar) {
			// Lot mode is left only when gravarLote reports success, although gravarLote clears
			// the screen in either case.
			boolean gravado = gravarLote();
			if (gravado) {
				salvandoLote = false;
			}
		} else if (o == buttonNovo) {
			salvandoLote = false;
		}
		
		habilitarDesabilitarBotoes();
	}
	
	/**
	 * Refuses when no exam in any requisition row is marked. Otherwise it updates the lot row and
	 * every marked exam on one Statement and then calls Conexao.arquivaSQL. An exception from the
	 * updates calls Conexao.anulaSQL and returns false without a message. After the count check,
	 * the splash is closed and the screen cleared on every path.
	 */
	private boolean gravarLote() {
		if (qtdeExamesSelecionados() == 0) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textRequisicao);
			return false;
		}
		
		SplashMensagem splash = new SplashMensagem();
		splash.mostrar("Salvando...");
		
		// Lot and filial codes are read again from textLote, which stays filled and disabled while
		// a lot is loaded.
		String codigoLote = pegaCodigoLote();
		String filial = pegaCodigoFilial();
		
		Statement st = Conexao.getStatement();
		
		try {
			if (!atualizarLote(st, filial, codigoLote)) {
				splash.apagar();
				
				Funcoes.mensagem(this, "Não foi possível salvar o lote.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
			
			Registro requisicao;
			// Marks are read from the exam lists inside the Registro rebuilt from each modReq row,
			// not from the visible exam table.
			for (int i = 0; i < modReq.getRowCount(); i++) {
				requisicao = objectToReg(i);
				List<Registro> exames = (List<Registro>) requisicao.getValor(LISTA_EXAMES);
				for (Registro regExame : exames) {
					if (regExame.getBoolean("etiquetadigitada"))
						atualizaExameRequisicao(st, requisicao, regExame);
				}
			}
			
			// Reached only when every update succeeded; any update failure throws out of the loop
			// into the catch.
			arquivaSQL();
			
			Funcoes.mensagem(this, "Exame(s) recebido(s) com sucesso.", Funcoes.MENSAGEM_AVISO);
			return true;
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
				// falha ao desfazer a transação é ignorada
			}
			
			return false;
		} finally {
			splash.apagar();
			limpar();
		}
	}
	
	/**
	 * Stamps the lot as received by the current login at the current time, to the minute. It
	 * returns false without touching the database when the filial, lot or Statement is missing. A
	 * non-numeric code or a database error is rethrown with a prefixed message, which gravarLote
	 * treats as failure.
	 */
	private boolean atualizarLote(Statement st, final String filial, final String codigoLote) throws Exception {
		if (Funcoes.textoVazio(filial) || Funcoes.textoVazio(codigoLote) || st == null)
			return false;
		
		final StringBuilder bui = new StringBuilder();
		
		try {
			
			bui.append("update lotefilial ");
			bui.append("   set ").append("lfi_datahorarecebeu").append(" = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("' ");
			bui.append("      ,").append("usr_codrecebeu").append(" = '").append(Variaveis.login).append("' ");
			// Filial and lot are parsed as numbers before being put into the SQL, so a value that
			// is not a number throws instead of reaching the query.
			bui.append(" where ").append("fil_codigo").append(" = ").append(Integer.parseInt(filial.trim()));
			bui.append("   and ").append("lfi_codigo").append(" = ").append(Long.parseLong(codigoLote.trim()));
			
			Conexao.execute(Variaveis.filialPadrao, st, bui);
			
			// When the filial is set up for integration, the same update text is also logged as a
			// command for that filial.
			if (IntegracaoUtil.isFilialParaIntegrar(st, filial))
				IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, bui.toString());
			
			return true;
		} catch (Exception e) {
			throw new Exception("Não foi possível atualizar o lote.\n" + e.getMessage());
		}
	}
	
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
		}
	}
	
	/**
	 * An exception is shown through ErrorLogger and not rethrown, so the caller carries on after
	 * it.
	 */
	private void arquivaSQL() {
		try {
			Conexao.arquivaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
		}
	}
	
	/**
	 * Counts the etiquetadigitada marks over the exam lists of every modReq row; a result of 0
	 * blocks gravarLote. An exam merged across grouped guias counts once.
	 */
	private int qtdeExamesSelecionados() {
		int qtdeExamesSelecionados = 0;
		
		Registro req;
		List<Registro> exa;
		for (int i = 0; i < modReq.getRowCount(); i++) {
			req = objectToReg(i);
			exa = (List<Registro>) req.getValor(LISTA_EXAMES);
			for (Registro registro : exa) {
				if (registro.getBoolean("etiquetadigitada"))
					qtdeExamesSelecionados++;
			}
		}
		
		return qtdeExamesSelecionados;
	}
	
	/**
	 * Sets the arrival time (to the second), the current login and an empty exr_situacao on every
	 * requisition listed in the exam's req_codigo array, matching filial, exam and material. A
	 * null Statement skips the update silently; errors are rethrown with a prefixed message.
	 */
	private void atualizaExameRequisicao(Statement st,
			final Registro reqRegistro, Registro exaRegistro) throws Exception {
		if (st == null)
			return;
		
		final StringBuilder bui = new StringBuilder();
		
		try {
			
			int[] requisicoes = (int[]) exaRegistro.getValor("req_codigo");
			String codigosRequisicoes = "";
			
			// Joins the requisition codes with commas for the IN list: {101, 102} gives "101,102",
			// and a single guia gives just "101".
			for (int aux : requisicoes) {
				if (!Funcoes.textoVazio(codigosRequisicoes))
					codigosRequisicoes += ",";
				codigosRequisicoes += String.valueOf(aux);
			}
			
			bui.setLength(0);
			bui.append(" update examerequisicao ");
			bui.append("    set ").append("exr_datatransportechegada").append(" = '")
					.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
			bui.append("       ,").append("usr_codtransportechegada").append(" = '").append(Variaveis.login).append("' ");
			// Clearing the situation takes the exam out of the 'N' state that adicionarRequisicao
			// requires for the to-receive list, so a later load shows it under the other exams.
			bui.append("       ,").append("exr_situacao").append(" = '' ");
			bui.append("  where ").append("fil_codigo").append(" = ").append(reqRegistro.getString("fil_codigo"));
			bui.append("    and ").append("req_codigo").append(" IN (").append(codigosRequisicoes).append(") ");
			bui.append("    and ").append("exa_codigo").append(" = '").append(exaRegistro.getString("exa_codigo"))
					.append("' ");
			bui.append("    and ").append("mco_codigo").append(" = ").append(exaRegistro.getString("mco_codigo"));
			
			Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
			
			if (IntegracaoUtil.isFilialParaIntegrar(st, reqRegistro.getString("fil_codigo")))
				IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, reqRegistro.getString("fil_codigo"),
						bui.toString());
			
		} catch (Exception e) {
			throw new Exception("Não foi possível gravar os exames.\n" + e.getMessage());
		}
	}
	
	/**
	 * Opens the lot search. On a pick, it writes the filial filled to 2 characters and the lot
	 * filled to 8 with '0' into textLote and loads the lot at once; a null result leaves the field
	 * as it was.
	 */
	private void pesquisarLote() {
		Hashtable resultado = null;
		resultado = Pesquisas.loteFilial(getTopLevelAncestor(), false);
		if (resultado != null) {
			StringBuilder bui = new StringBuilder();
			bui.append(StringUtil.preencheString(resultado.get("fil_codigo").toString(), 2, '0', 1));
			bui.append(StringUtil.preencheString(resultado.get("lfi_codigo").toString(), 8, '0', 1));
			
			textLote.setText(bui.toString());
			carregarLote();
		}
		ScreenUtil.requisitarFoco(textLote);
	}
	
	/**
	 * Rebuilds both exam tables from the selected requisition row; with no row or several rows
	 * selected they stay empty.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		modExa.limpar();
		modOutrosExa.limpar();
		rendererExa.limpar();
		rendererReq.limpar();
		rendererOutrosExa.limpar();
		if (tableReq.getSelectedRowCount() == 1) {
			Registro reg = objectToReg(tableReq.getSelectedRow());
			if (reg != null) {
				modExa.addRegistros((Collection) reg.getValor(LISTA_EXAMES));
				// adicionarRequisicao stores the other-exams list under the campos[6] key, and
				// this method and carregarRegistrosModelo read it back with the same key, so all
				// three places must change together.
				modOutrosExa.addRegistros((Collection) reg.getValor(campos[6]));
				modExa.fireTableDataChanged();
				modOutrosExa.fireTableDataChanged();
			}
		}
	}
	
	/**
	 * Pairs each campos name with the value in the same column of the given modReq row; the row
	 * index must exist in the model.
	 */
	private Registro objectToReg(int linha) {
		Registro reg = new Registro();
		for (int i = 0; i < campos.length; i++)
			reg.setValor(campos[i], modReq.getValueAt(linha, i));
		return reg;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {}

	/**
	 * Enter in the lot field loads the lot.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		Object o = e.getSource();
		if (o == textLote && e.getKeyCode() == KeyEvent.VK_ENTER)
			carregarLote();
	}
	
	/**
	 * F2 in the lot field opens the search; Enter or a Tab character in the tube field processes
	 * the scanned code.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		if (o == textLote && e.getKeyCode() == KeyEvent.VK_F2) {
			pesquisarLote();
		} else if (o == textRequisicao && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == KeyEvent.VK_TAB)) {
			buscarRequisicaoAoPerdeFoco();
		}
	}
	

	/**
	 * Enters lot mode only when the load succeeds, then recomputes the buttons; a failed load
	 * leaves salvandoLote as it was.
	 */
	public void carregarLote() {
		boolean ok = carregarLote(textLote.getText());
		if (ok) {
			salvandoLote = true;
		}
		
		habilitarDesabilitarBotoes();
	}
	
	private boolean carregarLote(String lote) {
		return carregarLote(lote, null);
		
	}
	
	/**
	 * Empty text returns false silently, and fewer than 8 characters warns and clears. Otherwise
	 * it checks that the lot row exists, reads the lot's non-deleted requisitions with patient and
	 * doctor data ordered by requisition, and adds each one through adicionarRequisicao. It warns
	 * about requisitions found in more than one lot; SQL or parse errors are shown with the last
	 * query text and return false.
	 */
	private boolean carregarLote(String lote, String codRecipiente) {
		if (Funcoes.textoVazio(lote))
			return false;
		
		if (!Funcoes.textoVazio(lote) && lote.length() < 8) {
			Funcoes.mensagem(this, "Numero do lote é composto por (Filial + Lote) Ex. 010000012, Min. 8 digitos",
					Funcoes.MENSAGEM_AVISO);
			limpar();
			return false;
		}
		
		// Filial and lot are taken from textLote, not from the lote argument.
		String codigoFilial = pegaCodigoFilial();
		String codigoLote = pegaCodigoLote();
		
		Statement st = Conexao.getStatement();
		
		final StringBuilder bui = new StringBuilder();
		
		try {
			bui.append(" select ").append("lfi_codigo");
			bui.append("   from ").append("lotefilial");
			bui.append("  where ").append("lfi_codigo").append(" = ").append(Long.parseLong(codigoLote.trim()));
			bui.append("    and ").append("fil_codigo").append(" = ").append(Integer.parseInt(codigoFilial.trim()));
			
			// The query text is kept in SQL so that the catch can show it.
			ResultSet resLote = Conexao.executeQuery(st, SQL = bui.toString());
			if (!resLote.next()) {
				Funcoes.mensagem(this, "O Lote '" + textLote.getText() + "' não foi encontrado.", Funcoes.MENSAGEM_AVISO);
				limpar();
				return false;
			}
			
			bui.setLength(0);
			bui.append(" select a.").append("fil_codigo");
			// com agrupamento de multiguias, as guias filhas apontam para a requisição mãe
			boolean agruparMultiguia = ParametrosGerais
					.isAgruparGuiasInterface()
					|| (!Funcoes.textoVazio(textRequisicao) && DBUtil.requisicaoAgrupaMultiguiasLabExterno(
									Conexao.getStatement(), codigoFilial, textRequisicao.getText()));
			// COALESCE falls back to the requisition's own code when the function yields null.
			// pegaLinhaRequisicao(Registro) matches on this column, so every guia with the same
			// parent reuses one modReq row.
			if (agruparMultiguia)
				bui.append("     ,").append("COALESCE(pegacodigomultiguiamae(a.fil_codigo, a.req_codigo), a.req_codigo) as ").append(CODIGO_REQUISICAO_PAI);
			else
				bui.append("     ,").append("a.req_codigo as ").append(CODIGO_REQUISICAO_PAI);
			bui.append("       ,a.").append("req_codigo");
			bui.append("       ,b.").append("pac_codigo");
			bui.append("       ,a.").append("req_data");
			bui.append("       ,a.").append("req_hora");
			bui.append("       ,a.").append("req_dum");
			bui.append("       ,a.").append("req_obs");
			bui.append("       ,a.").append("req_peso");
			bui.append("       ,a.").append("req_altura");
			bui.append("       ,a.").append("req_anomes");
			bui.append("       ,a.").append("req_idade");
			bui.append("       ,b.").append("pac_codigo");
			bui.append("       ,b.").append("pac_nome");
			bui.append("       ,b.").append("pac_sexo");
			bui.append("       ,b.").append("pac_datanasc");
			bui.append("       ,a.").append("req_totpago");
			bui.append("       ,a.").append("req_total");
			bui.append("       ,a.").append("req_deveguia");
			bui.append("       ,a.").append("med_conselho");
			bui.append("       ,a.").append("med_crm");
			bui.append("       ,a.").append("med_uf");
			bui.append("       ,c.").append("med_nome");
			bui.append("       ,a.").append("req_dclinicos");
			
			// A null urgent flag is read as false.
			bui.append("       ,coalesce(a.").append("req_urgente").append(", false) as ").append("req_urgente");
			
			bui.append("       ,lotefil.").append("lfi_codigo");
			
			bui.append("   from requisicao ").append("a");
			bui.append("   join lotefilialrequisicao ").append("lotereq");
			bui.append(" on ").append("a.fil_codigo").append(" = ").append("lotereq.fil_codigo");
			bui.append(" and ").append("a.req_codigo").append(" = ").append("lotereq.req_codigo");
			bui.append("   join lotefilial ").append("lotefil");
			bui.append(" on ").append("a.fil_codigo").append(" = ").append("lotefil.fil_codigo");
			bui.append(" and ").append("lotereq.lfi_codigo").append(" = ").append("lotefil.lfi_codigo");

			bui.append("   join paciente ").append("b");
			bui.append(" on ").append("a.fil_codigo").append(" = ").append("b.fil_codigo");
			bui.append(" and ").append("a.pac_codigo").append(" = ").append("b.pac_codigo");
			bui.append("   join medico ").append("c");
			bui.append(" on ").append("a.fil_codigo").append(" = ").append("c.fil_codigo");
			bui.append(" and ").append("a.med_conselho").append(" = ").append("c.med_conselho");
			bui.append(" and ").append("a.med_crm").append(" = ").append("c.med_crm");
			bui.append(" and ").append("a.med_uf").append(" = ").append("c.med_uf");
			bui.append("  where ").append("a.fil_codigo").append(" = ").append(Integer.parseInt(codigoFilial.trim()));
			bui.append("    and ").append("lotefil.lfi_codigo").append(" = ").append(Long.parseLong(codigoLote.trim()));
			// Deleted requisitions are left out.
			bui.append("    and ").append("a.req_excluida").append(" = false ");
			bui.append("  order by ").append("a.fil_codigo");
			bui.append("          ,a.").append("req_codigo");
			
			ResultSet resReq = Conexao.executeQuery(st, SQL = bui.toString());
			
			ArrayList<String> requisicoesComMaisDeUmLote = new ArrayList<String>();
			
			Registro reg;
			String codigoRequisicao;
			boolean requisicaoEstaPresenteEmMaisDeUmLote;
			while (resReq.next()) {
				reg = new Registro(resReq);
				// req_data is replaced by its dd/MM/yyyy text before the row is built.
				reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy", resReq.getDate("req_data")));
				// codRecipiente is null on this path, so loading marks no exam.
				adicionarRequisicao(reg, codRecipiente);
				
				codigoRequisicao = resReq.getString("req_codigo");
				
				// Each requisition also triggers a count of its lots through RequisicaoService; a
				// count above 1 puts it on the warning list.
				requisicaoEstaPresenteEmMaisDeUmLote = requisicaoService.getNumeroDeLotesParaARequisicao(codigoFilial,
						codigoRequisicao) > 1;
				
				if (requisicaoEstaPresenteEmMaisDeUmLote)
					requisicoesComMaisDeUmLote.add(codigoRequisicao);
			}
			
			if (!requisicoesComMaisDeUmLote.isEmpty()) {
				StringBuilder mensagem = new StringBuilder();
				mensagem.append("As seguinte requisições possuem mais de um lote: \n");
				for (String requisicao : requisicoesComMaisDeUmLote) {
					mensagem.append(requisicao).append(", ");
				}
				
				// Removes only the last comma, so "12, 15, " becomes "12, 15 ".
				mensagem.delete(mensagem.length() - 2, mensagem.length() - 1);
				
				Funcoes.mensagem(getParent(), mensagem.toString(), Funcoes.MENSAGEM_AVISO);
			}
			
			// Locks the lot field and search button so the tube field takes over;
			// habilitarDesabilitarBotoes repeats this from salvandoLote afterwards.
			textLote.setEnabled(false);
			buttonBuscaLote.setEnabled(false);
			ScreenUtil.requisitarFoco(textRequisicao);
			
			return true;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			return false;
		}
	}

	/**
	 * Lot number for the SQL: DescritorCodigoLote's code from index 3 onward, with leading zeros
	 * removed.
	 */
	public String pegaCodigoLote() {
		DescritorCodigoLote codigoLote = new DescritorCodigoLote(Variaveis.filialPadrao, textLote.getText(), null);
		return StringUtil.removeZerosEsquerda(codigoLote.getCodigoLote().substring(3,
				codigoLote.getCodigoLote().length()));
	}
	
	/**
	 * Filial for the SQL: the first two characters of textLote without leading zeros, so "01..."
	 * gives "1"; text shorter than two characters throws.
	 */
	public String pegaCodigoFilial() {
		return StringUtil.removeZerosEsquerda(textLote.getText().substring(0, 2));
	}
	
	private void adicionarRequisicao(Registro reg, String codRecipiente) {
		adicionarRequisicao(reg, null, codRecipiente);
	}
	

	/**
	 * When grouping applies, it resolves the scanned requisition to the first code returned by
	 * RecepcaoUtil.verificaMultiGuias. It then finds that requisition's modReq row by code and
	 * re-runs the exam query for the row with the tube's recipient. A SQLException from
	 * verificaMultiGuias is printed, and the scanned code is used alone.
	 */
	private void adicionarRequisicao(String requisicao, String filial, String codRecipiente) {
		Integer[] guias = new Integer[] {Integer.parseInt(requisicao)};
		
		boolean agruparRequisicao = possuiAgrupamentoMultiguia(requisicao, filial);
		
		if (agruparRequisicao) {
			try {
				guias = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			requisicao = String.valueOf(guias[0]);
		}
		
		int linha = pegaLinhaRequisicao(requisicao);
		
		Registro reg = objectToReg(linha);
		
		adicionarRequisicao(reg, filial, codRecipiente);
	}
	
	/**
	 * True when the global grouping parameter is on or the database reports that this requisition
	 * groups multiguias for an external lab; an error is shown and counts as false.
	 */
	private boolean possuiAgrupamentoMultiguia(String requisicao, String filial) {
		boolean multiguia = false;
		try {
			multiguia = ParametrosGerais
					.isAgruparGuiasInterface()
					|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		
		return multiguia;
	}
	
	/**
	 * Queries the exams of the requisition, and of each grouped guia, and splits them: exams in
	 * situation 'N' whose lot equals the row's lfi_codigo go to the to-receive list, and all
	 * others go to the other list. Exams are keyed by exam code plus material code. The lists are
	 * stored on reg; then either a new modReq row is added or, for an existing row with a read
	 * tube, the marks are pushed into modExa.
	 */
	private void adicionarRequisicao(Registro reg, String filial,
			String codRecipiente) {
		if (Funcoes.textoVazio(filial))
			filial = reg.getString("fil_codigo");
		
		// Without a Statement nothing is queried or changed.
		Statement st = Conexao.getStatement();
		if (st == null)
			return;
		
		try {
			Integer[] requisicoes = null;
			
			String requisicao = reg.getString("req_codigo");
			boolean agruparMultiguias = possuiAgrupamentoMultiguia(requisicao, filial);
			
			if (agruparMultiguias) {
				requisicoes = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
			} else {
				requisicoes = new Integer[1];
				requisicoes[0] = Integer.parseInt(requisicao);
			}
			
			StringBuilder bui;
			
			ArrayList<Registro> exames = new ArrayList<Registro>();
			
			ArrayList<String> examesInserido = new ArrayList<String>();
			ArrayList<Registro> examesNaoExp = new ArrayList<Registro>();
			
			// Snapshot of the exams currently shown, used below to keep their marks;
			// buscarRequisicaoAoPerdeFoco loads the scanned row into modExa first for this reason.
			List<Registro> examesAnteriores = modExa.getRegistros();
			
			for (Integer req : requisicoes) {
				
				bui = new StringBuilder("select h.lfi_codigo \n");
				bui.append(
						"  ,a.exr_descricaomaterial, a.exr_datamaterial, a.exr_volumediurese, cast(a.exr_tempodiurese as varchar) as ")
						.append("ext_tempodiurese");
				// exr_exportado is true when an arrival time is already recorded.
				bui.append(" ,a.exr_situacao, (a.").append("exr_datatransportechegada").append(" is not null) as ")
						.append(EXA_EXPORTADO);
				bui.append(" ,b.exa_codigo, b.exa_descricao, a.exr_urgente, a.exr_situacao");
				bui.append(" ,c.mco_codigo, c.mco_abreviatura, c.mco_solicitarmat, c.mco_descricao");
				
				bui.append(" ,e.req_codigo ");
				// chaveexameagrupado starts as the requisition code and later collects "-" plus
				// each guia merged into it.
				bui.append(" ,e.req_codigo as chaveexameagrupado ");

				// marca os exames do recipiente lido no tubo
				if (!Funcoes.textoVazio(codRecipiente)) {
					// With a recipient, etiquetaDigitada is true when the exam's collected
					// rec_codigo values include it, or, failing that, when its rec_kodigo values
					// include it.
					bui.append(" ,array_agg(distinct f.rec_codigo)::varchar[] as rec_codigo ");
					
					bui.append(" ,case when array_agg(distinct f.rec_codigo) @> ARRAY[")
							.append(Integer.parseInt(codRecipiente))
							.append("] = false then array_agg(distinct f.rec_kodigo) @> ARRAY[")
							.append(Integer.parseInt(codRecipiente)).append("]");
					bui.append(" \t\telse array_agg(distinct f.rec_codigo) @> ARRAY[")
							.append(Integer.parseInt(codRecipiente)).append("] end as etiquetaDigitada ");
				}

				// The query starts from the lot-exam link table but filters only by filial and
				// requisition, not by lot; the lot comparison happens in Java further down.
				bui.append(" from lotefilialexamerequisicao h ");
				bui.append("left join examerequisicao a on h.fil_codigo =  a.fil_codigo and ")
						.append("h.exa_codigo = a.exa_codigo and h.mco_codigo = a.mco_codigo and h.req_codigo = a.req_codigo ");
				bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
				bui.append("left join materialcoleta c");
				bui.append("   on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
				bui.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
				// Recipient links of type 'C' are joined only when a recipient is given, matching
				// the aggregate columns added above.
				if (!Funcoes.textoVazio(codRecipiente)) {
				    bui.append("left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and ")
						.append("a.req_codigo = f.req_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = '").append("C").append("' ");
				 }
				bui.append(" where ");
				bui.append("  a.fil_codigo = ").append(Integer.parseInt(filial));
				bui.append("  and a.req_codigo = ").append(req.toString());
				bui.append("  and a.exr_excluido = false ");
				bui.append(" group by a.exr_codigoapoiado ");
				bui.append(" ,h.lfi_codigo");
				bui.append(" ,exr_exportado");
				bui.append(" ,a.exr_descricaomaterial ");
				bui.append(" ,a.exr_datamaterial ");
				bui.append(" ,a.exr_volumediurese ");
				bui.append(" ,a.exr_situacao ");
				bui.append(" ,b.exa_codigo ");
				bui.append(" ,b.exa_descricao ");
				bui.append(" ,a.exr_urgente ");
				bui.append(" ,a.exr_situacao ");
				bui.append(" ,c.mco_codigo ");
				bui.append(" ,c.mco_abreviatura ");
				bui.append(" ,c.mco_solicitarmat ");
				bui.append(" ,c.mco_descricao ");
				bui.append(" ,a.exr_datamaterial ");
				bui.append(" ,a.exr_tempodiurese ");
				bui.append(" ,a.exr_dataloteexterno ");
				bui.append(" ,a.exr_datatransportesaida ");
				bui.append(" ,e.req_codigo ");
				bui.append(" ,a.exr_urgente ");
				bui.append(" ,d.emc_materialcongelado ");
				
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				
				while (res.next()) {
					Registro exa = new Registro(res);
					// req_codigo becomes an int array so grouped guias can be concatenated into it
					// and atualizaExameRequisicao can build its IN list.
					exa.setValor("req_codigo", new int[]{exa.getInt("req_codigo")});
					
					// A null situation becomes "" so the equals("N") test below cannot throw.
					if (exa.getValor("exr_situacao") == null)
						exa.setValor("exr_situacao", "");
					
					// Normalizes the SQL flag to a Boolean; without a recipient every exam starts
					// unmarked.
					if (!Funcoes.textoVazio(codRecipiente))
						exa.substituirValor("etiquetadigitada",
								exa.getBoolean("etiquetadigitada") ? Boolean.TRUE : Boolean.FALSE);
					else
						exa.setValor("etiquetadigitada", Boolean.FALSE);
					
					String exameMatAtual = exa.getString("exa_codigo").concat(exa.getString("mco_codigo"));
					
					// mantém marcados os exames que já estavam marcados na tabela
					for (Registro regAnterior : examesAnteriores) {
						String exameMatAnterior = regAnterior.getString("exa_codigo")
								.concat(regAnterior.getString("mco_codigo"));
						
						int[] reqsExame = (int[]) exa.getValor("req_codigo");
						int[] reqsAnterior = (int[]) regAnterior.getValor("req_codigo");
						
						for (int reqAux : reqsExame) {
							boolean isLocalizado = false;
							
							for (int reqAuxAnt : reqsAnterior) {
								if (reqAux == reqAuxAnt) {
									isLocalizado = true;
									break;
								}
							}
							
							if (isLocalizado && exameMatAtual.trim().equals(exameMatAnterior.trim())
									&& regAnterior.getBoolean("etiquetadigitada")) {
								exa.substituirValor("etiquetadigitada", Boolean.TRUE);
							}
						}
					}
					// The first row for an exam-and-material pair decides its list; later rows
					// with the same pair are skipped unless grouping is on.
					if (!examesInserido.contains(exa.getString("exa_codigo").concat(exa.getString("mco_codigo")))) {
						// Both lfi_codigo values are compared as strings, so the exam's lot must
						// equal the lot of the requisition row.
						if (exa.getString("exr_situacao").equals("N") && exa.getString("lfi_codigo").equals(reg.getString("lfi_codigo"))) {
							exames.add(exa);
							temExameAReceber = true;
						} else
							examesNaoExp.add(exa);
						
						examesInserido.add(exa.getString("exa_codigo").concat(exa.getString("mco_codigo")));
					} else if (agruparMultiguias) {
						
						// Merges the duplicate into the to-receive entry with the same pair,
						// compared case-insensitively: requisition codes {100} plus guia 101 give
						// {100, 101} and the key "100-101". A duplicate of an entry in the other
						// list is dropped.
						for (int i = 0; i < exames.size(); i++) {
							Registro registroExame = exames.get(i);
							String key = registroExame.getString("exa_codigo").concat(registroExame.getString("mco_codigo"));
							if (key.equalsIgnoreCase(exameMatAtual)) {
								int[] req_codigo = (int[]) registroExame.getValor("req_codigo");
								registroExame.setValor("req_codigo",	ArraysUtil.concatenar(req_codigo, (int[]) exa.getValor("req_codigo")));
								registroExame.setValor("chaveexameagrupado", registroExame.getString("chaveexameagrupado") + "-" + req); 
							}
						}
					}
				}
			}
			
			// These values reach modReq only through RegToObj, when a new row is added below.
			reg.setValor(LISTA_EXAMES, exames);
			reg.setValor(campos[6], examesNaoExp);
			reg.setValor(COLUNA_CHAVE, getChave(reg));
			
			
			// The row is found by the parent-requisition column, so a grouped guia finds its
			// mother's row.
			int linha = pegaLinhaRequisicao(reg);
			
			if (linha == -1) {
				modReq.addLine(RegToObj(reg));
				atualizarModeloRequisicoes();
				tableReq.setRowSelectionInterval(tableReq.getRowCount() - 1, tableReq.getRowCount() - 1);
				tableReq.scrollRectToVisible(tableReq.getCellRect(modReq.getRowCount() - 1, 0, false));
			}
			else 
			{
				// For an existing row with a read tube, it selects the row and sets modExa's check
				// column at index i from exames[i], which relies on modExa listing the same exams
				// in the same order.
				if (!Funcoes.textoVazio(codRecipiente)) {
					TableUtil.selecionarLinha(tableReq, linha);
					for (int i = 0; i < exames.size(); i++) {
						Registro regAux = exames.get(i);
						modExa.setValueAt(
								regAux.getBoolean("etiquetadigitada") ? Boolean.TRUE : Boolean.FALSE, i, COLUNA_SELECAO);
					}
				}
			}
		} catch (SQLException e) {
			// A SQLException shows an error dialog with empty text; other exceptions, such as a
			// non-numeric filial or recipient, propagate to the caller.
			Funcoes.mensagem(this, "", Funcoes.MENSAGEM_ERRO);
		}
	}
	
	/**
	 * Finds a row by the requisition code in column 1. When the searched text is longer, the row's
	 * code is zero-padded to the requisition digit count first: with 6 digits, searching "000345"
	 * matches a row holding 345. Returns -1 for empty input or no match.
	 */
	public int pegaLinhaRequisicao(String requisicao) {
		if (Funcoes.textoVazio(requisicao))
			return -1;

		for (int i = 0; i < modReq.getRowCount(); i++) {
			Object req = modReq.getValueAt(i, 1);
			if (requisicao.length() > req.toString().length())
				req = Funcoes.preencheZero(req.toString(), ParametrosGerais.getDigitosTuboRequisicao());
			
			if (req.toString().trim().equals(requisicao.trim()))
				return i;
		}

		return -1;
	}

	/**
	 * Reads column 27 as an Integer, so rows added through RegToObj must carry an Integer there;
	 * returns -1 for null or no match.
	 */
	public int pegaLinhaRequisicao(Registro reg) {
		if (reg == null)
			return -1;
		
		for (int i = 0; i < modReq.getRowCount(); i++) {
			int req = (Integer) modReq.getValueAt(i, COLUNA_CODIGO_REQUISICAO_PAI);
			if (req == reg.getInt(CODIGO_REQUISICAO_PAI))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Joins filial and requisition, each zero-padded to its tube digit count: with 2 and 6 digits,
	 * filial 1 and requisition 345 give "01000345".
	 */
	private String getChave(Registro reg) {
		return Funcoes.preencheZero(reg.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()).concat(
				Funcoes.preencheZero(reg.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));
	}
	
	/**
	 * Acts only when the tube field holds digits alone: DescritorCodigoEtiqueta splits the code
	 * into filial, requisition and tube, and an unknown code only warns. In both cases it then
	 * selects the requisition's row, or the last row when none matches, and clears the field;
	 * other text is left untouched.
	 */
	private void buscarRequisicaoAoPerdeFoco() {
		filial = Variaveis.filialPadrao;
		String codigoRequisicao = textRequisicao.getText();
		String codRecipiente = "";
		
		if (codigoRequisicao.matches("\\d+")) {
			DescritorCodigoEtiqueta de = DescritorCodigoEtiqueta.getDescritor(codigoRequisicao);
			if (de != null) {
				filial = de.getFilial();
				codigoRequisicao = de.getRequisicao();
				codRecipiente = de.getTubo();
				
				// Loads the scanned requisition's exams into modExa first, so adicionarRequisicao
				// sees their earlier marks through modExa.getRegistros().
				if (modReq.getRowCount() > 0)
					carregarRegistrosModelo(codigoRequisicao);
				
				adicionarRequisicao(codigoRequisicao, filial, codRecipiente);
			} else {
				Funcoes.mensagem(this, "Tubo não localizado no lote selecionado.", Funcoes.MENSAGEM_AVISO);
			}
			atualizarModeloRequisicoes();
			
			int linha = pegaLinhaRequisicao(codigoRequisicao);
			
			if (linha == -1) {
				linha = tableReq.getRowCount() - 1;
			}
			
			TableUtil.selecionarLinha(tableReq, linha);
			textRequisicao.setText("");
		}
	}
	
	/**
	 * Enables Salvar whenever rows exist, regardless of temExameAReceber, until
	 * habilitarDesabilitarBotoes runs again.
	 */
	private void atualizarModeloRequisicoes() {
		modReq.fireTableDataChanged();
		buttonSalvar.setEnabled(modReq.getRowCount() > 0);
	}
	
	/**
	 * Adds the exam lists of the row for the given requisition, or of the selected row when the
	 * code is empty, to the two exam models; it does not clear them itself.
	 */
	public void carregarRegistrosModelo(String codigoRequisicao) {
		int linha;
		
		if (Funcoes.textoVazio(codigoRequisicao))
			linha = tableReq.getSelectedRow();
		else
			linha = pegaLinhaRequisicao(codigoRequisicao);
		
		if (linha != -1) {
			Registro reg = objectToReg(linha);
			modExa.addRegistros((Collection) reg.getValor(LISTA_EXAMES));
			modOutrosExa.addRegistros((Collection) reg.getValor(campos[6]));
			modExa.fireTableDataChanged();
			modOutrosExa.fireTableDataChanged();
		}
	}
	
	/**
	 * Inverse of objectToReg: copies each campos value from reg, in order, into a row array for
	 * modReq.
	 */
	private Object[] RegToObj(Registro reg) {
		ArrayList<Object> req = new ArrayList<Object>();
		for (String key : campos) {
			req.add(reg.getValor(key));
		}
		return req.toArray();
	}
}
