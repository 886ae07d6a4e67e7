/*
 * Shows a modal dialog that lists the rows of the logids table marked as failed and not yet
 * exported, and lets the user read, search, print and flag them. The constructor builds the layout
 * through montaTela, fills modeloLogs through carregaDados, prepares the update statement and then
 * shows the dialog. Each table row carries its source Registro in a fifth slot that has no header.
 * The selection listener, the search and the message pane all read that Registro, while printing
 * and flagging read the visible columns. Every button routes through actionPerformed to one
 * private action method.
 */
package evtevex.laboratorio.exportacao.ids;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class JanelaErrosIntegracaoIds extends JDialog implements ActionListener {
	
	/**
	 * Indexes into each modeloLogs row. Only the first four have headers; COLUNA_OBJETO reads the
	 * full Registro that carregaDados appends after them.
	 */
	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_LOG = 1;
	private final int COLUNA_REQUISICAO = 2;
	private final int COLUNA_XML = 3;
	private final int COLUNA_OBJETO = 4;

	private JLabel labelLocalizar = new JLabel("Localizar XML contendo:");
	private TTextField textLocalizar = new TTextField();
	private JPanel panelLogs = new JPanel(new GridBagLayout());
	private JPanel panelExcecao = new JPanel(new BorderLayout());
	private JPanel panelPilhaExcecao = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new BorderLayout());

	private JButton buttonMarcarComoExportado = new JButton("Marcar como exportado");
	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonLocalizar = new JButton("Localizar");
	private JButton buttonImprimir = new JButton("Imprimir");
	
	private ModeloGridTable modeloLogs = new ModeloGridTable(new String [] {"Filial", "Log", "Requisição", "XML/Mensagem"});
	private JTable tableLogs = new JTable(modeloLogs);
	private JScrollPane scrollLogs = new JScrollPane(tableLogs);
	private JTextPane textPaneExcecao = new JTextPane();
	private JScrollPane scrollExcecao = new JScrollPane(textPaneExcecao);
	private JTextPane textPanePilhaExcecao = new JTextPane();
	private JScrollPane scrollPilhaExcecao = new JScrollPane(textPanePilhaExcecao);
	/**
	 * Prepared once in the constructor and reused on every click. Parameter 1 is the filial code
	 * and parameter 2 is the log code, matching the order of the where clause.
	 */
	private PreparedStatement prstMarcarExportado = null;
	private DadosErrosIntegracaoIds errosIntegracao = null;
	/**
	 * Gates the mark button together with a selection. The listener in montaPanelLogs rechecks it
	 * on every selection change, so the button can never be enabled without it.
	 */
	private boolean podeMarcarExportado = false;
	private JPopupMenu menuImprimir = new JPopupMenu();
	/**
	 * Field names of the report data model. The constructor appends Constantes.CAMPOS_FILIAL, so
	 * the model always has these four columns followed by the filial columns.
	 */
	private String[] camposRelatorio = new String [] {"codigoLog", "erroLog", "operacaoLog", "usuarioLogado"};


	public JanelaErrosIntegracaoIds(Frame pai, DadosErrosIntegracaoIds errosIntegracao, boolean podeMarcarExportado) {
		super(pai);
		this.errosIntegracao = errosIntegracao;
		this.podeMarcarExportado = podeMarcarExportado;
		// Must run before any printing, because imprimirRelatorio sizes each report row from the
		// extended array.
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, Constantes.CAMPOS_FILIAL);
		setTitle("Mensagens da Integração IDS Saúde");
		setModal(true);
		montaTela();
		// Data is loaded before the statement is prepared, but both happen before setVisible. The
		// dialog is modal, so setVisible(true) blocks until it is hidden, and anything placed
		// after it would run only once the window closes.
		carregaDados();

		StringBuilder buf = new StringBuilder();
		buf.append(" update logids ");
		buf.append("    set ids_exportado = true ");
		buf.append("  where fil_codigo = ? ");
		buf.append("    and ids_codigo = ? ");
		
		prstMarcarExportado = Conexao.getPreparedStatement(buf.toString());
		setVisible(true);
	}

	/**
	 * Clears the model and reloads it, so calling it again replaces the rows instead of appending
	 * to them. The SQL keeps only failed, unexported entries. Each row stores fil_codigo,
	 * ids_codigo, req_codigo and ids_mensagem, followed by the Registro itself. If loading fails
	 * partway, the rows read so far stay and an error dialog is shown.
	 */
	private void carregaDados() {
		modeloLogs.clear();
		
		StringBuilder buf = new StringBuilder();
		buf.append("select * from logids");
		buf.append(" where ");
		buf.append(" not ids_exportado and ids_falha ");
		buf.append(" order by ids_datahora, fil_codigo, req_codigo desc");
		
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				Registro reg = new Registro(rs);
				modeloLogs.addLine(new Object [] {
					reg.getValor("fil_codigo"),
					reg.getValor("ids_codigo"),
					reg.getValor("req_codigo"),
					reg.getValor("ids_mensagem"),
					reg
				});
			}
			// Re-sorts by the log column after loading, which can override the SQL ordering. It is
			// skipped when nothing was loaded.
			if (modeloLogs.getRowCount() > 0) {
				modeloLogs.ordenarColunaSemTrocarSentido(1);
			}
			rs.close();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Nâo foi possível carregar os logs.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	/**
	 * Lays out a three-column grid. The table spans all three columns on row 0 and takes all extra
	 * space. Row 1 holds the label, the stretching search field and the fixed-width search button.
	 */
	private void montaPanelLogs() {
		panelLogs.setBorder(new TitledBorder("Logs"));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 3;
		panelLogs.add(scrollLogs, c);
		
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// The mnemonic on the label moves focus to textLocalizar, through setLabelFor.
		labelLocalizar.setDisplayedMnemonic('o');
		labelLocalizar.setLabelFor(textLocalizar);
		panelLogs.add(labelLocalizar, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textLocalizar.setPreferredSize(new Dimension(20, 20));
		textLocalizar.setMinimumSize(new Dimension(20, 20));
		panelLogs.add(textLocalizar, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		buttonLocalizar.setMnemonic('L');
		buttonLocalizar.setPreferredSize(new Dimension(100, 20));
		buttonLocalizar.setMinimumSize(new Dimension(100, 20));
		buttonLocalizar.setMargin(new Insets(1, 1, 1, 1));
		buttonLocalizar.addActionListener(this);
		panelLogs.add(buttonLocalizar, c);

		// Sets widths for the four visible columns only; the Registro slot has no column.
		modeloLogs.setColumnSize(new int [] {40, 70, 70, 0}, tableLogs);
		tableLogs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow is -1 when nothing is selected. This also happens after
				// marcarComoExportado removes the selected row, which keeps the button disabled.
				int row = tableLogs.getSelectedRow();
				buttonMarcarComoExportado.setEnabled(podeMarcarExportado && row > -1);
				if (row > -1) {
					// The row-count guard avoids reading from a model that has just been emptied
					// while a selection event is still being delivered.
					Object obj = (modeloLogs != null && modeloLogs.getRowCount() > 0) ? modeloLogs.getValueAt(row, COLUNA_OBJETO) : null;
					if (obj != null) {
						Registro reg = (Registro)obj;
						textPaneExcecao.setText(reg.getString("ids_mensagem"));
						// The scroll to the top is deferred to a later event. Running it right
						// after setText, before the pane lays out the new text, would not reliably
						// leave the pane showing the first line of a long message.
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								textPaneExcecao.scrollRectToVisible(new Rectangle(0, 0));
								textPanePilhaExcecao.scrollRectToVisible(new Rectangle(0, 0));
							}
						});
					}
				}
			}
		});
	}
	private void montaPanelExcecao() {
		panelExcecao.setBorder(new TitledBorder("Exceção"));
		panelExcecao.add(scrollExcecao);
		textPaneExcecao.setEditable(false);
	}
	private void montaPanelPilhaExcecao() {
		panelPilhaExcecao.setBorder(new TitledBorder("Pilha de exceção"));
		panelPilhaExcecao.add(scrollPilhaExcecao);
		textPanePilhaExcecao.setEditable(false);
	}
	/**
	 * Adds the three panels to the content pane first and fills them afterwards. GridBag placement
	 * does not depend on the panels' contents, so this order is fine. The logs and exception
	 * panels split the vertical space 0.4 to 0.4, and the button row gets none.
	 */
	private void montaTela() {
		JPanel panelCentral = (JPanel)getContentPane();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0.4;
		panelCentral.add(panelLogs, c);
		c.gridy++;
		c.weighty = 0.4;
		panelCentral.add(panelExcecao, c);
		c.gridy++;
		c.weighty = 0;
		panelCentral.add(panelBotoes, c);
		
		montaPanelLogs();
		montaPanelExcecao();
		montaPanelPilhaExcecao();
		montaPanelBotoes();
		Funcoes.montaEnter(panelLogs);
		// The window has a fixed 700 by 500 size and cannot be resized, so the weights only divide
		// this area.
		setSize(700, 500);
		setResizable(false);
		ScreenUtil.centralizar(this);
	}
	private void montaPanelBotoes() {
		JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		panelBotoes.add(panelEsquerda, BorderLayout.WEST);
		panelBotoes.add(panelDireita, BorderLayout.EAST);
		
		panelEsquerda.add(buttonMarcarComoExportado);
		panelEsquerda.add(buttonImprimir);
		panelDireita.add(buttonFechar);

		buttonMarcarComoExportado.setMnemonic('E');
		buttonMarcarComoExportado.addActionListener(this);
		// Starts disabled; only the table selection listener enables it.
		buttonMarcarComoExportado.setEnabled(false);

		buttonFechar.setMnemonic('F');
		buttonFechar.addActionListener(this);

		buttonImprimir.addActionListener(this);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			// Hiding the dialog ends the modal setVisible call in the constructor, which lets the
			// caller continue.
			setVisible(false);
		} else if (e.getSource() == buttonMarcarComoExportado) {
			marcarComoExportado();
		} else if (e.getSource() == buttonLocalizar) {
			localizar();
		} else if (e.getSource() == buttonImprimir) {
			imprimirRelatorio();
		}
	}
	/**
	 * The string holds the report layout that Gerador renders: a header band with title, filial,
	 * date and page, and a detail band with codigoLog and erroLog. Its field names must match
	 * camposRelatorio.
	 */
	private void imprimirRelatorio() {
		String modeloRelatorio = "<relatorio><alturaPagina>21.0</alturaPagina><larguraPagina>29.7</larguraPagina><margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>1.5</superior><inferior>1.5</inferior></margens><forcarRetrato>Nao</forcarRetrato><linhasGuias></linhasGuias><bandas><banda><tipoBanda>0</tipoBanda><nome>Banda1</nome><altura>38.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><quebrarPagina>false</quebrarPagina><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo1</nome><retangulo><x>1</x><y>1</y><largura>114.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Listagem de erros na integração</texto></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco1</nome><retangulo><x>1</x><y>13</y><largura>295.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoFilial</nomeCampo><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>626</x><y>1</y><largura>128.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>684</x><y>13</y><largura>70.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>\"Página: \" + paginaCorrente + \"/\" + quantidadePaginas</expressao><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>23</y><largura>753.0</largura><altura>4.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>35</x><y>26</y><largura>40.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Erro</texto></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>1</x><y>26</y><largura>30.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Código</texto></itemBanda></itens></banda><banda><tipoBanda>2</tipoBanda><nome>Banda2</nome><altura>9.0</altura><colunas>0</colunas><entreColunas>0</entreColunas><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><quebrarPagina>false</quebrarPagina><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>1</y><largura>30.0</largura><altura>7.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoLog</nomeCampo><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco3</nome><retangulo><x>36</x><y>0</y><largura>717.0</largura><altura>7.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>erroLog</nomeCampo><mascara></mascara></itemBanda></itens></banda></bandas></relatorio>";
		ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
		if (modeloLogs != null) {
			for (int i = 0; i < modeloLogs.getRowCount(); i++) {
				// Reads the message column; the cast assumes ids_mensagem is returned as a String.
				String erro = (String)modeloLogs.getValueAt(i, COLUNA_XML);
				Object[] o = new Object[camposRelatorio.length];
				// Fills each report column by name, ignoring case. Any name without a branch, such
				// as operacaoLog and the appended filial names, starts as an empty string. For
				// example, with login "ana", log 15 and message "x", the row becomes 15, "x", "",
				// "ana", followed by empty filial fields.
				for (int col = 0; col < camposRelatorio.length; col++) {
					if (camposRelatorio[col].equalsIgnoreCase("usuarioLogado")) {
						o[col] = Variaveis.login;
					} else if (camposRelatorio[col].equalsIgnoreCase("erroLog")) {
						o[col] = erro;
					} else if (camposRelatorio[col].equalsIgnoreCase("codigoLog")) {
						o[col] = (Integer)modeloLogs.getValueAt(i, COLUNA_LOG);
					} else {
						o[col] = "";
					}
				}
				// The line is added before the filial data is looked up, so preencheDadosFilial
				// works on a model that already contains this row.
				modelo.addLine(o);
				//Preenche dados da filial
				HashMap<Integer, Registro> filiais = new HashMap<>();
				FilialBean f = null;
				Statement st = Conexao.getStatement();
				try {
					Registro regFilial = null;
					if (!filiais.containsKey(modeloLogs.getValueAt(i, COLUNA_FILIAL))) {
						// Looks up the filial by its code as text. The map key is the same value
						// cast to Integer, so the cast assumes fil_codigo arrives as an Integer.
						regFilial = RelatorioUtil.pegaDadosFilial(st, modeloLogs.getValueAt(i, COLUNA_FILIAL).toString());
						filiais.put((Integer)modeloLogs.getValueAt(i, COLUNA_FILIAL), regFilial);					
					} else {
						regFilial = filiais.get(Integer.valueOf(modeloLogs.getValueAt(i, COLUNA_FILIAL).toString()));
					}
					RelatorioUtil.preencheDadosFilial(regFilial, modelo);
				} catch (Exception e) {
					
				} finally {
					// Each row opens its own Statement, which is closed here whether or not the
					// lookup threw.
					Conexao.fecharStatement(st);
				}
			}
			// An empty grid produces a warning instead of calling the generator.
			if (modelo.getRowCount() > 0) {
				//Imprime relatório
				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(.5f);
				gerador.executar(modeloRelatorio, modelo, true);
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
			}
		}
	}
	/**
	 * Flags only the selected row, using its filial and log codes. A row with either code null is
	 * skipped without touching the database, although the button is still disabled at the end.
	 */
	private void marcarComoExportado() {
		int row = tableLogs.getSelectedRow();
		if (row > -1) {
			Integer filial = (Integer)modeloLogs.getValueAt(row, COLUNA_FILIAL);
			Integer log = (Integer)modeloLogs.getValueAt(row, COLUNA_LOG);
			if (log != null && filial != null) {
				try {
					prstMarcarExportado.setInt(1, filial);
					prstMarcarExportado.setInt(2, log);
					int qtde = prstMarcarExportado.executeUpdate();
					// When no row matches, an exception is thrown so the failure takes the same
					// path as an SQL error: Conexao.anulaSQL is called and the message is shown.
					// The row then stays in the table.
					if (qtde == 0) {
						throw new Exception("O log não foi atualizado. Filial = " + filial + ", log = " + log);
					}
					// Reached only when at least one row was updated, so the qtde check that
					// follows always passes at this point.
					Conexao.arquivaSQL();
					if (qtde > 0) {
						// Removing the row changes the selection, and the listener then refreshes
						// the button and the message pane.
						modeloLogs.removeLine(row);
					}
				} catch (Exception e) {
					// Errors from anulaSQL are ignored, so the dialog reports the original failure
					// rather than the one raised while handling it.
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {
					}
					ErrorLogger.mostraMensagem(this, "Não foi possível marcar o log como exportado.\n" + e.getMessage(), e.getStackTrace());
				}
			}
		}
		buttonMarcarComoExportado.setEnabled(false);
	}
	/**
	 * Finds the next row after the current selection whose ids_mensagem contains the typed text,
	 * using a case-sensitive match. With no selection the search starts at row 0. With row 3
	 * selected it checks rows 4 to the end. It does not wrap around, and if nothing matches the
	 * selection stays as it was.
	 */
	private void localizar() {
		if (Funcoes.textoVazio(textLocalizar)) {
			return;
		}
		String textoLocalizar = textLocalizar.getText();
		int row = tableLogs.getSelectedRow() + 1;
		for (int i = row; i < modeloLogs.getRowCount(); i++) {
			Registro excecao = (Registro)modeloLogs.getValueAt(i, COLUNA_OBJETO);
			if (excecao != null) {
				String xml = excecao.getString("ids_mensagem");
				if (!Funcoes.textoVazio(xml) && xml.contains(textoLocalizar)) {
					// Changing the selection fires the list listener, which loads the match into
					// the message pane.
					tableLogs.getSelectionModel().setSelectionInterval(i, i);
					tableLogs.scrollRectToVisible(tableLogs.getCellRect(i, 0, false));
					break;
				}
			}
		}
	}
	/**
	 * Renders a cell as a wrapping text area and grows the row so the whole wrapped text fits.
	 */
	class LogRenderer extends JTextArea implements TableCellRenderer {

		public LogRenderer() {
			setLineWrap(true);
			setWrapStyleWord(true);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			setText(value == null ? "" : value.toString());
			// Setting the width to the column width first makes getPreferredSize return the height
			// of the wrapped text for that width.
			setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
			// Row height is changed only when it differs. setRowHeight makes the table lay out and
			// repaint again, so an unconditional call would keep triggering more rendering.
			if (table.getRowHeight(row) != getPreferredSize().height) {
				table.setRowHeight(row, getPreferredSize().height);
			}
			setBackground(table.getBackground());
			setForeground(table.getForeground());
			// Selected cells use the look and feel's table selection colors; all other cells copy
			// the table's own colors.
			if (isSelected) {
				setBackground((Color)UIManager.get("Table.selectionBackground"));
				setForeground((Color)UIManager.get("Table.selectionForeground"));
			}
			return this;
		}
	}
}
