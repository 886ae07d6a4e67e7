/*
 * Swing screen that lists the stations stored in the estacoes table, merged every five seconds
 * with the set the server reports as connected, and lets the user edit, shut down or restore the
 * configuration backup of selected stations. A Swing timer drives carregarEstacoes, which asks the
 * server over SocketEstacao for connected stations, reads all rows from the database, builds one
 * Registro per station and replaces the contents of the inner Modelo. The table shows only
 * Modelo's filtered list. Selection changes enable the buttons according to access flags read at
 * construction, and actionPerformed routes each button to the edit dialog, the shutdown messages
 * or the local backup restore. The class is also its own cell renderer, so column indexes in the
 * renderer, the model and the width settings must stay aligned.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.servidor.Mensagem;
import evtevex.servidor.SocketEstacao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.HashList;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class Estacoes extends FrmPadrao implements ActionListener, ListSelectionListener, TableCellRenderer {
	/**
	 * Registro keys for the values that come from the server reply rather than the database, plus
	 * the update for one station. In MessageFormat a pair of single quotes prints one quote, so
	 * ''{1}'' yields the description wrapped in SQL quotes. {0} is the station code in the where
	 * clause, and each {n} takes element n of the array from the edit dialog's getDados.
	 */
	private final static String IP = "numeroIP", USR = "loginUsuario", CON = "conectado", VERSAO_EVTEVEX = "versaojalis", VERSAO_JAVA = "versaojava",
			SQL_UPDATE = "update estacoes set est_descricao = ''{1}'', " +
					"est_web = {2}, est_expfiliais = {3}, est_integrar = {4}, est_pathintegracao = ''{5}'', est_tempointegrar = {6}, " +
					"fil_codigo = {7}, est_xmlhospital = ''{8}'', est_integracaohospital = {9} , est_sms = {10}, est_exportaemail = {11}, " +
					"est_tamanhomensagemweb = {12}, est_tamanhointegracao = {13}, est_aplicativo = {14} where est_codigo = {0}";

	/**
	 * Single label reused by the renderer for every cell; each call resets it because it keeps
	 * whatever the previous cell set.
	 */
	private final JLabel label = new JLabel();
	private JLabel labelDetalhe = new JLabel("");
	private JCheckBox checkConectados = ComponenteFactory.novoJCheckBox("Exibir somente as estações conectadas", '\0', this);
	private JButton buttonRestaurar = ComponenteFactory.novoJButton("Restaurar backup", 'b', this, null, null, false),
			buttonDesligar = ComponenteFactory.novoJButton("Desligar", 'D', this, null, null, false),
			buttonAlterar = ComponenteFactory.novoJButton("Alterar", 'A', this, null, null, false),
			buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

	/**
	 * View column positions used by the renderer and by ajustarColunas. They must match the order
	 * of the pairs passed to Modelo below, and they stay valid only because column reordering is
	 * disabled in the constructor.
	 */
	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_DESCRICAO = 1;
	private static final int COLUNA_EXPORTA_WEB = 2;
	private static final int COLUNA_EXPORTA_FILIAL = 3;
	private static final int COLUNA_INTEGRAR = 4;
	private static final int COLUNA_INTEGRAR_HOSPITAL = 5;
	private static final int COLUNA_EXPORTA_EMAIL = 6;
	private static final int COLUNA_IP = 7;
	private static final int COLUNA_USUARIO = 8;
	private static final int COLUNA_VERSAO_EVTEVEX = 9;
	private static final int COLUNA_VERSAO_JAVA = 10;
	private static final int COLUNA_CONECTADO = 11;

	
	/**
	 * Arguments alternate column title and Registro key, giving twelve columns in the order of the
	 * COLUNA_ constants. The last five keys are filled from the server reply, the rest from the
	 * database.
	 */
	private Modelo modelo = new Modelo(
			"Código", "est_codigo",
			"Descrição", "est_descricao",
			"Web", "est_web",
			"Filial", "est_expfiliais",
			"Integrar", "est_integrar",
			"Hosp.", "est_integracaohospital",
			"Email", "est_exportaemail",
			"IP", "numeroIP",
			"Usuário", "loginUsuario",
			"Evtevex ", "versaojalis",
			"Java", "versaojava",
			"Con", "conectado");
	
	private JTable tabela = new JTable(modelo);
	/**
	 * Permission flags read once when the screen is built; valueChanged combines them with the
	 * selection to enable each button.
	 */
	private boolean acessoRestaurar = Acesso.getAcesso(500400003L);
	private boolean acessoDesligar = Acesso.getAcesso(500400002L);
	private boolean acessoAlterar = Acesso.getAcesso(500400001L);
	/**
	 * Fires actionPerformed every 5000 ms with the timer as source; the constructor sets a 10 ms
	 * first delay, so that first tick performs the initial load.
	 */
	private Timer timer = new Timer(5000, this);
	private final ImageIcon imgOn = ImagemUtils.carregaImagemEvtevex("online.gif");
	/**
	 * Flipped by every sorter change event; while it is true, carregarEstacoes returns at once
	 * without reloading.
	 */
	private boolean ordenandoTabela = false;
	
	public Estacoes() {
		setName("Estacoes");
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, 
				"Estações", 
				"Estações cadastradas/logadas no sistema",
				"configuracoes/config_estacoes.jpg");

		JPanel panel = new JPanel(new BorderLayout()),
				panelDetalhe;
		add(panel, BorderLayout.CENTER);
		panel.setBorder(ScreenUtil.criarBordaVazia());

		tabela.setName("tabela");
		tabela.setDefaultRenderer(String.class, this);
		tabela.setDefaultRenderer(Boolean.class, this);
		tabela.getSelectionModel().addListSelectionListener(this);
		// Keeps view columns equal to model columns, which the renderer relies on when it compares
		// its column argument with the COLUNA_ constants.
		tabela.getTableHeader().setReorderingAllowed(false);

		// Every column uses the same comparator. When both values are numeric text they compare as
		// integers, so "10" sorts after "9"; otherwise they compare as strings. If either value is
		// null it returns -1.
		RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(modelo) {
			@Override
			public Comparator<?> getComparator(int column) {
				return new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						if (o1 != null && o2 != null)
							if (Funcoes.isNumeric(o1.toString()) && Funcoes.isNumeric(o2.toString()))
								return new Integer(o1.toString()).compareTo(new Integer(o2.toString()));
							else
								return o1.toString().compareTo(o2.toString());
						return -1;
					}
				};
			}
		};
		tabela.setRowSorter(sorter);
		tabela.getRowSorter().addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e) {
				ordenandoTabela = !ordenandoTabela;
			}
		});
		// A double click opens the edit dialog for the selected row, the same action as
		// buttonAlterar.
		tabela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					alterarEstacaoSelecionada();
			}
		});

		panelDetalhe = new JPanel(new BorderLayout());
		panelDetalhe.setName("panelDetalhe");
		panelDetalhe.setBackground(ConstantesGerais.COR_FUNDO_CREME);
		panelDetalhe.setPreferredSize(new Dimension(20, 20));
		panelDetalhe.setMaximumSize(new Dimension(20, 20));
		panelDetalhe.add(labelDetalhe, BorderLayout.CENTER);

		panel.add(new JScrollPane(ajustarColunas(tabela)), BorderLayout.CENTER);
		// Each call evaluates the receiver before the assignment, so the new panel goes into the
		// SOUTH of the previous one and later adds target the new panel. This nests the detail
		// bar, then the checkbox row with the right-aligned buttons, below the table.
		panel.add(panel = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		panel.add(panelDetalhe, BorderLayout.CENTER);
		panel.add(panel = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		panel.add(checkConectados, BorderLayout.WEST);
		panel.add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);

		buttonRestaurar.setName("buttonRestaurar");
		panel.add(buttonRestaurar);
		buttonDesligar.setName("buttonDesligar");
		panel.add(buttonDesligar);
		buttonAlterar.setName("buttonAlterar");
		panel.add(buttonAlterar);
		buttonFechar.setName("buttonFechar");
		panel.add(buttonFechar);

		checkConectados.setName("checkConectados");
		// Setting the box programmatically fires no ActionEvent. The connected-only filter
		// therefore takes effect on the first load, where carregarEstacoes calls filtrarConectados
		// with the box state.
		checkConectados.setSelected(true);

		labelDetalhe.setName("labelDetalhe");
		labelDetalhe.setFont(new Font(labelDetalhe.getFont().getName(), Font.PLAIN, labelDetalhe.getFont().getSize()));

		label.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		timer.setInitialDelay(10);
		timer.start();
	}

	/**
	 * Static access code for this module, readable without an instance.
	 */
	public static long getModuloAcesso() {
		return 500400000L;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == timer) 
			carregarEstacoes();
		else if (o == buttonFechar) 
			setVisible(false);
		else if (o == buttonDesligar) {
			int[] linhas = tabela.getSelectedRows();
			String msn = "Deseja desligar "+(linhas.length==1 ? "a estação selecionada?" : "as estações selecionadas?");
			// Asks for confirmation with text that depends on the selection count, and proceeds
			// only when the dialog returns 0.
			if (Funcoes.mensagem(this, msn, 4)==0){
				desligarEstacoesSelecionadas(linhas);
				atualizarDetalhe();
			}
		} 
		else if (o == buttonAlterar) 
			alterarEstacaoSelecionada();
		else if (o == checkConectados) {
			// Rebuilds the visible list from rows already loaded, without querying the server or
			// the database.
			modelo.filtrarConectados(checkConectados.isSelected());
			atualizarDetalhe();
		} else if (o == buttonRestaurar)
			restaurarConfiguracoesBackup();
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int[] linhas = tabela.getSelectedRows();
		buttonAlterar.setEnabled(acessoAlterar && linhas.length == 1);
		buttonDesligar.setEnabled(acessoDesligar && contemEstacaoConectada(linhas));
		buttonRestaurar.setEnabled(acessoRestaurar && linhas.length > 0);
	}

	private boolean contemEstacaoConectada(int[] linhas) {
		for (int linha : linhas) {
			// Selected rows are view indexes and must go through the row sorter before reaching
			// the model, or a sorted table would read the wrong Registro.
			Registro reg = modelo.getRegistro(tabela.getRowSorter().convertRowIndexToModel(linha));
			if (reg.getBoolean(CON))
				return true;
		}
		return false;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		label.setFont(table.getFont());
		label.setIcon(null);
		label.setHorizontalAlignment(column==1 ? JLabel.LEFT : JLabel.CENTER);
		label.setText("");
		// Opaque only when selected, so unselected cells show the table background behind the
		// label.
		label.setOpaque(isSelected);		
		if (isSelected)
			label.setBackground(table.getSelectionBackground());

		if (column==COLUNA_EXPORTA_WEB || column==COLUNA_EXPORTA_FILIAL || column==COLUNA_INTEGRAR || column==COLUNA_INTEGRAR_HOSPITAL || column == COLUNA_CONECTADO || column == COLUNA_EXPORTA_EMAIL) {
			// A null value counts as false, which shows Não, or no icon in the connected column.
			boolean bol = value != null ? ((Boolean)value).booleanValue() : false;
			if (column==COLUNA_EXPORTA_WEB || column==COLUNA_EXPORTA_FILIAL || column==COLUNA_INTEGRAR || column == COLUNA_INTEGRAR_HOSPITAL || column == COLUNA_EXPORTA_EMAIL)
				label.setText(bol ? "Sim" : "Não");
			else if (bol) 
				label.setIcon(imgOn);
		} else 
			label.setText(value == null ? "" : value.toString());

		return label;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) 
			timer.stop();
	}

	private void carregarEstacoes() {
		if (ordenandoTabela)
			return;
		
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				ResultSet res;
				// Copied before the reload so the keys can be trimmed to one and reapplied once
				// the model is refilled.
				List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(tabela.getRowSorter().getSortKeys());
				Map<String, List<String>> conectadas = new HashMap<String, List<String>>();
				// Asks the server for the connected stations. Each item of the reply is a station
				// code mapped to a list whose entries 0 to 3 are user login, address, program
				// version and Java version, the last two optional. A reply with another id or
				// action leaves the map empty, so every station shows as disconnected.
				SocketEstacao socket = new SocketEstacao(Variaveis.ipBanco, 5000L);
				Mensagem msn = new Mensagem("servidor", "estacoes");
				socket.escreverMensagem(msn);
				msn = socket.lerMensagem();
				if (msn != null && msn.mesmoID("servidor") && msn.mesmaAcao("estacoes")) 
					for (String est : msn.getItens()) 
						conectadas.put(est, msn.getList(est));

				// Codes of the selected stations are saved before the model is cleared, so
				// setEstacoesSelecionadas can select the same stations again by code.
				List<String> sels = getEstacoesSelecionadas();
				ArrayList<Registro> temp = new ArrayList<Registro>();
				res = Conexao.executeQuery(st, "select est_codigo, est_descricao, est_web, est_expfiliais, est_integrar, est_pathintegracao, est_backup, est_tempointegrar, fil_codigo, est_xmlhospital, est_integracaohospital , est_sms, est_exportaemail, est_aplicativo, est_tamanhomensagemweb, est_tamanhointegracao, est_tamanhointegracao from estacoes order by est_codigo");
				while (res.next()) {
					Registro reg = new Registro();
					reg.setValor("est_codigo", res.getString("est_codigo"));
					reg.setValor("est_descricao", res.getString("est_descricao"));
					
					// Flags are stored as Boolean objects, which the renderer casts directly.
					reg.setValor("est_web", res.getBoolean("est_web") ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_integrar", res.getBoolean("est_integrar") ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_expfiliais", res.getBoolean("est_expfiliais") ? Boolean.TRUE : Boolean.FALSE);
					// Null backup, path, interval, branch and size columns get fixed defaults in
					// their place; fil_codigo falls back to "-1".
					reg.setValor("est_backup", !DBUtil.campoNull(res.getString("est_backup")) ? res.getString("est_backup") : "");
					reg.setValor("est_pathintegracao", !DBUtil.campoNull(res.getString("est_pathintegracao")) ? res.getString("est_pathintegracao") : "1800000");
					reg.setValor("est_tempointegrar", !DBUtil.campoNull(res.getString("est_tempointegrar")) ? res.getString("est_tempointegrar") : "50000");
					reg.setValor("fil_codigo", !DBUtil.campoNull(res.getString("fil_codigo")) ? res.getString("fil_codigo") : "-1");
					reg.setValor("est_xmlhospital", res.getString("est_xmlhospital"));
					reg.setValor("est_integracaohospital", res.getBoolean("est_integracaohospital") ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_sms", res.getBoolean("est_sms") ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_exportaemail", res.getBoolean("est_exportaemail") ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor("est_aplicativo", res.getBoolean("est_aplicativo") ? Boolean.TRUE : Boolean.FALSE);
					// This default is an Integer taken from Variaveis, while a value read from the
					// database is kept as a String.
					reg.setValor("est_tamanhomensagemweb", !DBUtil.campoNull(res.getString("est_tamanhomensagemweb")) && !Funcoes.textoVazio(res.getString("est_tamanhomensagemweb")) ? res.getString("est_tamanhomensagemweb") : Integer.valueOf(Variaveis.tamanhoMensagemWeb));
					reg.setValor("est_tamanhointegracao", !DBUtil.campoNull(res.getString("est_tamanhointegracao")) ? res.getString("est_tamanhointegracao") : "512");

					
					// Matched by station code as text. A station absent from the reply gets
					// conectado false and empty user, address and versions.
					List<String> list = conectadas.get(reg.getString("est_codigo"));
					
					reg.setValor("conectado", list != null ? Boolean.TRUE : Boolean.FALSE);
					reg.setValor(USR, list != null ? list.get(0) : "");
					reg.setValor(IP, list != null ? formatarIP(list.get(1)) : "");
					reg.setValor(VERSAO_EVTEVEX, list != null && list.size() > 2 && list.get(2) != null ? list.get(2) : "");
					reg.setValor(VERSAO_JAVA, list != null && list.size() > 3 && list.get(3) != null ? list.get(3) : "");
					
					temp.add(reg);
				}
				// Clear, fill and refilter in this order. addRegistros puts every row into the
				// filtered list, and filtrarConectados then trims it to the checkbox state before
				// the selection is restored.
				modelo.limpar(false);
				modelo.addRegistros(temp);
				modelo.filtrarConectados(checkConectados.isSelected());
				setEstacoesSelecionadas(sels);

				// mantém apenas uma chave de ordenação
				while (sortKeys != null && sortKeys.size() > 1) {
					// When the list does not support remove, it is cleared and refilled with only
					// its last key instead.
					try {
						sortKeys.remove(1);
					} catch (UnsupportedOperationException u) {
						if (sortKeys.size() > 0) {
							RowSorter.SortKey chave = sortKeys.get(sortKeys.size()-1);
							sortKeys.clear();
							if (chave != null)
								sortKeys.add(chave);
						}
					} catch (Exception e) { }
				}
				if (sortKeys != null && sortKeys.size() > 0 && sortKeys.size() == 1)
					tabela.getRowSorter().setSortKeys(sortKeys);
				atualizarDetalhe();
			} catch (Exception e) {
				// Any failure stops the timer, and nothing in this class starts it again; the
				// error is then shown to the user.
				timer.stop();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	private void atualizarDetalhe(){
		// Decodes the station parameters to get the number of simultaneous stations shown in the
		// third total.
		evtevex.servidor.Estacoes est = evtevex.servidor.Estacoes.decodificar(ParametrosGerais.getEstacoes());
		StringBuilder buf = new StringBuilder("<html><font size=2>");
		// The first total counts the rows currently shown, the second counts all loaded rows.
		buf.append("Total de estações selecionadas: <b>").append(modelo.getTotalLinhasFiltradas()).append("</b>");
		buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		buf.append("Total de estações cadastradas: <b>").append(modelo.getTotalLinhas()).append("</b>");
		buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		buf.append("Total de estações simult&acirc;neas: <b>").append(est.getQuantidadeEstacoes()).append("</b>");
		buf.append("</font></html>");
		labelDetalhe.setText(buf.toString());
	}
	
	private String formatarIP(String ip) {
		int i;
		for (i=0; i < ip.length() && !Character.isDigit(ip.charAt(i)); i++) ;
		String resto = i == ip.length() ? "" : ip.substring(i);
		return resto.trim().substring(0, resto.indexOf(":")==-1 ? resto.length() : resto.indexOf(":"));
	}

	private List<String> getEstacoesSelecionadas() {
		HashList<String> estacoes = new HashList<String>();
		for (int linha : tabela.getSelectedRows()) {
			Registro reg = modelo.getRegistro(tabela.getRowSorter().convertRowIndexToModel(linha));
			estacoes.add(reg.getString("est_codigo"));
		}
		return estacoes;
	}

	private void setEstacoesSelecionadas(List<String> estacoes) {
		// tabela.getRowCount equals the filtered model size, so i walks model rows and is
		// converted to a view index before being selected.
		for (int i = 0; i < tabela.getRowCount(); i++) {
			Registro reg = modelo.getRegistro(i);
			if (reg != null && estacoes.contains(reg.getString("est_codigo")))
				tabela.getSelectionModel().addSelectionInterval(tabela.getRowSorter().convertRowIndexToView(i), tabela.getRowSorter().convertRowIndexToView(i));
		}
	}

	private void alterarEstacaoSelecionada() {
		Statement st = Conexao.getStatement();
		// Uses the first selected row, converted from a view index to a model index.
		Registro reg = modelo.getRegistro(tabela.getRowSorter().convertRowIndexToModel(tabela.getSelectedRow()));
		DialogoAlteraEstacao dae;
		// Nothing happens unless a statement, a row and a dialog instance are all available. The
		// dialog is shown with setVisible(true) and its answer is read from salvar afterwards.
		if (st != null && reg != null && (dae = DialogoAlteraEstacao.novaInstancia(getTopLevelAncestor(), reg)) != null) {
			dae.setVisible(true);
			if (dae.salvar()) {
				try {
					boolean alterarEstacoes = false;
					StringBuilder buf = new StringBuilder();
					buf.append(" update estacoes set ");
					// Each role the dialog marks is first cleared on every station, because this
					// statement has no where clause. Commas are added only after the first part,
					// and nothing runs when no role is marked.
					if (dae.isExportarParaFiliais()) {
						buf.append(" est_expfiliais = false ");
						alterarEstacoes = true;
					}
					if (dae.isExportarParaWeb()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_web = false ");
						alterarEstacoes = true;
					}
					if (dae.isExportarIntegracao()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_integrar = false ");
						alterarEstacoes = true;
					}
					if (dae.isServidorIntegracaoHospital()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_xmlhospital = null ");
						alterarEstacoes = true;
					}
					if (dae.isExportarSms()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_sms = false ");
						alterarEstacoes = true;
					}
					if (dae.isExportarEmail()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_exportaemail = false ");
						alterarEstacoes = true;
					}
					if (dae.isExportarAplicativo()) {
						buf.append(alterarEstacoes ? "," : "").append(" est_aplicativo = false ");
						alterarEstacoes = true;
					}
					if (alterarEstacoes)
						Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
					// Then the selected station's own values are written. Description, integration
					// path and hospital XML (indexes 1, 5 and 8) have their quotes doubled first
					// because they sit inside quotes in SQL_UPDATE.
					Conexao.executeUpdate(Variaveis.filialPadrao, st, MessageFormat.format(SQL_UPDATE, escaparAspas(dae.getDados(), 1, 5, 8)), true);
					// Reached only when both updates succeeded; on failure the catch calls
					// anulaSQL instead and ignores that call's own exception.
					Conexao.arquivaSQL();
					carregarEstacoes();
				} catch (Exception ex) {
					try { Conexao.anulaSQL(); } catch (Exception ex1) { }
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				}
			}
		}
	}

	/**
	 * Works on a shallow copy so the caller's array stays unchanged, and touches only String
	 * entries at in-range indexes. For example, D'Ávila becomes D''Ávila, which the SQL reads back
	 * as D'Ávila.
	 */
	private static Object[] escaparAspas(Object[] dados, int... indices) {
		Object[] copia = dados.clone();
		for (int i : indices)
			if (i < copia.length && copia[i] instanceof String)
				copia[i] = ((String) copia[i]).replace("'", "''");
		return copia;
	}

	private void desligarEstacoesSelecionadas(int[] linhas) {
		try {
			// One connection carries all requests and the same message is reused, with its
			// codigoestacao overwritten per station. Each reply is read before the next write so
			// requests and replies stay paired, and stations not connected are skipped.
			SocketEstacao socket = new SocketEstacao(Variaveis.ipBanco, 5000L);
			Mensagem m = new Mensagem("conexao", "fechar");
			for (int linha : linhas) {
				Registro reg = modelo.getRegistro(tabela.getRowSorter().convertRowIndexToModel(linha));
				if (reg.getBoolean("conectado")) {
					m.setString("codigoestacao", reg.getString("est_codigo"));
					m.setString("origem", "administrador");
					socket.escreverMensagem(m);
					socket.lerMensagem();
				}
			}
			// Reloads so the table shows the stations' state after the requests.
			carregarEstacoes();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	private void restaurarConfiguracoesBackup(){
		// Restores from the first selected row only.
		Registro reg = modelo.getRegistro(tabela.getRowSorter().convertRowIndexToModel(tabela.getSelectedRow()));
		if (reg!= null){
			String xml = reg.getString("est_backup");
			if (Funcoes.textoVazio(xml)){
				Funcoes.mensagem(this, "A estação não possui backup de configurações", 1);
				return;
			}
			if (Funcoes.mensagem(this, "A configuração será restaurada para a máquina atual.\nConfirma a restauração das configurações?", 4)==0){
				// As the confirmation text says, the backup goes to the machine running this
				// screen, and a restart is needed for it to take effect.
				ParametrosLocais.setXML(xml);
				Funcoes.mensagem(this, "Configurações restauradas com sucesso!\nReinicie a estação para que as configurações entrem em vigor", 2);
			}
		}
	}
	
	private JTable ajustarColunas(JTable table) {
		// Equal minimum and maximum widths pin a column to that size. Descrição and Usuário get
		// only a zero minimum, so they take the remaining width.
		TableColumnModel  cols = table.getColumnModel();
		cols.getColumn(COLUNA_CODIGO).setMaxWidth(45);
		cols.getColumn(COLUNA_CODIGO).setMinWidth(45);

		cols.getColumn(COLUNA_DESCRICAO).setMinWidth(0);

		cols.getColumn(COLUNA_EXPORTA_WEB).setMaxWidth(35);
		cols.getColumn(COLUNA_EXPORTA_WEB).setMinWidth(35);
		
		cols.getColumn(COLUNA_EXPORTA_EMAIL).setMinWidth(35);
		cols.getColumn(COLUNA_EXPORTA_EMAIL).setMaxWidth(35);

		cols.getColumn(COLUNA_EXPORTA_FILIAL).setMaxWidth(35);
		cols.getColumn(COLUNA_EXPORTA_FILIAL).setMinWidth(35);
		
		cols.getColumn(COLUNA_INTEGRAR).setMaxWidth(50);
		cols.getColumn(COLUNA_INTEGRAR).setMinWidth(50);

		cols.getColumn(COLUNA_INTEGRAR_HOSPITAL).setMaxWidth(35);
		cols.getColumn(COLUNA_INTEGRAR_HOSPITAL).setMinWidth(35);

		cols.getColumn(COLUNA_IP).setMinWidth(115);
		cols.getColumn(COLUNA_IP).setMaxWidth(115);

		cols.getColumn(COLUNA_USUARIO).setMinWidth(0);
		
		cols.getColumn(COLUNA_CONECTADO).setMaxWidth(25);
		cols.getColumn(COLUNA_CONECTADO).setMinWidth(25);

		cols.getColumn(COLUNA_VERSAO_EVTEVEX).setMaxWidth(65);
		cols.getColumn(COLUNA_VERSAO_EVTEVEX).setMinWidth(65);

		cols.getColumn(COLUNA_VERSAO_JAVA).setMaxWidth(65);
		cols.getColumn(COLUNA_VERSAO_JAVA).setMinWidth(65);
		return table;
	}
	
	/**
	 * Keeps every row in the inherited regs and the rows on display in filtrados. Row count and
	 * getRegistro both read filtrados, so every model index passed here is a position in the
	 * filtered list.
	 */
	private class Modelo extends ModeloResultSet {
		private ArrayList<Registro> filtrados = new ArrayList<Registro>();
		
		public Modelo(String... colunas) {
			super(colunas);
		}
		@Override
		public void limpar(boolean atualizar) {
			filtrados.clear();
			super.limpar(atualizar);
		}
		@Override
		public void addRegistro(Registro reg) {
			// Adds go into both lists, so every row is visible until filtrarConectados runs.
			filtrados.add(reg);
			super.addRegistro(reg);
		}
		@Override
		public void addRegistros(Collection<Registro> regs) {
			filtrados.addAll(regs);
			super.addRegistros(regs);
		}
		@Override
		public Registro getRegistro(int indice) {
			// Out-of-range indexes, including -1, return null instead of throwing.
			if (indice >= 0 && indice < filtrados.size()) 
				return filtrados.get(indice);
			return null;
		}
		@Override
		public List<Registro> getRegistros(int[] indices) {
			ArrayList<Registro> regs = new ArrayList<Registro>();
			Registro reg;
			for (int i : indices)
				if ((reg = getRegistro(i)) != null)
					regs.add(reg);
			return regs;
		}
		@Override
		public int getRowCount() {
			return filtrados.size();
		}
		public void filtrarConectados(boolean filtrar) {
			// Rebuilds filtrados from regs, keeping only connected rows when filtrar is true, then
			// notifies the table that all its data changed.
			filtrados.clear();
			if (!filtrar)
				filtrados.addAll(regs);
			else
				for (Registro reg : regs) 
					if (reg.getBoolean(CON)) 
						filtrados.add(reg);
			fireTableDataChanged();
		}
		public int getTotalLinhasFiltradas() {
			return filtrados.size();
		}
		public int getTotalLinhas() {
			return regs.size();
		}
	}
}
