/*
 * Creates, edits or views a scheduled appointment and shares it with other users through rows of
 * the usuariocompromisso table. Both constructors store the list and the appointment before
 * calling iniciar, which builds the form and locks it when editar is false. setCompromisso fills
 * the fields from an existing appointment and loads the users already linked to it into the
 * usuarios map. acaoOk reads that map on Salvar to choose between update and insert for each
 * recipient. Recipients live as comma-separated text in textDestinatario, which the two selection
 * dialogs fill and acaoOk splits again.
 */
package evtevex.comum;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

class AgendarCompromisso extends AbstractDialogoOKCancelar {
	private TTextField textData = new TTextField(10, TTextField.DATA);
	private JButton buttonData = ComponenteFactory.novoJButton(this, true);
	private TTextField textHora = new TTextField(5, TTextField.HORA);
	private TTextField textDuracao = new TTextField(2, TTextField.INTEIRO);
	private TTextField textTitulo = new TTextField(100);
	/**
	 * The index of each item is what getLembrete returns. setCompromisso and acaoOk parse the text
	 * before the first space as minutes, so "30 minutos" gives 30 and "Não lembrar" gives no
	 * number.
	 */
	private JComboBox<String> comboLembrete = new JComboBox<>(new String[] {
			"Não lembrar", "5 minutos", "10 minutos", "15 minutos",
			"20 minutos", "30 minutos", "60 minutos" });
	private JTextArea textAssunto = new JTextArea(new TTextAreaDocument(500));
	private TTextField textDestinatario = new TTextField();
	private JLabel labelCriador = new JLabel(Variaveis.login);
	/**
	 * A null value means a new appointment. It selects insert over update, turns on the past-date
	 * check and lets busy recipients block the save.
	 */
	private Compromisso compromisso = null;
	/**
	 * Replaced by the typed date, at midnight, each time acaoOk gets past validation.
	 */
	private Date dataNovoCompromisso = new Date();
	private JButton buttonDestinatario = ComponenteFactory.novoJButton("Para:",
			'P', this);
	private JPopupMenu menuPara = new JPopupMenu();
	private JMenuItem itemUsuario = ComponenteFactory.novoJMenuItem("Usuário",
			'U', this);
	private JMenuItem itemTipoUsuario = ComponenteFactory.novoJMenuItem(
			"Tipo de usuário", 'i', this);
	/**
	 * Set by retornaCodigoPai inside acaoOk before any write. registrarCompromisso inserts it as
	 * the owner's uco_codigo and as each recipient's uco_codigopai.
	 */
	private String codigoCompromissoPai = "";
	private boolean editar = true;
	private List<Compromisso> compromissos;
	/**
	 * Used as a set, with key and value both equal to usr_codigo, holding the users already linked
	 * to the edited appointment. It stays empty for a new one.
	 */
	private HashMap<String, String> usuarios = new HashMap<>();
	
	/**
	 * Returns null when the owner is neither a JDialog nor a JFrame, for example a null owner.
	 */
	public static AgendarCompromisso novaInstancia(Object owner, boolean editar, List<Compromisso> compromissos, Compromisso c, boolean isNovo) {
		if (owner instanceof JDialog) {
			return new AgendarCompromisso(
					(JDialog) owner, "Agendar compromisso", editar, compromissos, c, isNovo);
		} else if (owner instanceof JFrame) {
			return new AgendarCompromisso(
					(JFrame) owner, "Agendar compromisso", editar, compromissos, c, isNovo);
		}
		return null;
	}

	/**
	 * @param owner Componente que invocou esta tela pelo JDialog
	 */
	public AgendarCompromisso(JDialog owner, String titulo, boolean editar, List<Compromisso> compromissos, Compromisso c, boolean isNovo) {
		super(owner, titulo);
		this.compromissos = compromissos;
		this.compromisso = c;
		// iniciar reads compromisso to preselect the reminder, so the field must be assigned
		// first.
		iniciar(owner, editar, isNovo);
	}

	/**
	 * @param owner Componente que invocou esta tela pelo JFrame
	 */
	public AgendarCompromisso(JFrame owner, String titulo, boolean editar, List<Compromisso> compromissos, Compromisso c, boolean isNovo) {
		super(owner, titulo);
		this.compromissos = compromissos;
		this.compromisso = c;
		iniciar(owner, editar, isNovo);
	}
	
	private void iniciar(Component owner, boolean editar, boolean isNovo) {
		setName("AgendarCompromisso");
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		menuPara.add(itemUsuario);
		itemUsuario.setName("itemUsuario");
		menuPara.add(itemTipoUsuario);
		itemTipoUsuario.setName("itemTipoUsuario");
		this.setSize(new Dimension(300, 450));
		this.setLocationRelativeTo(owner);

		textData.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textData.setName("textData");
		comboLembrete.setName("comboLembrete");
		// New appointments default to index 1 (5 minutes). Otherwise getLembrete maps the stored
		// minutes, so a stored 20 selects index 4.
		if (isNovo || compromisso == null) {
			comboLembrete.setSelectedIndex(1);
		} else {
			comboLembrete.setSelectedIndex(getLembrete(compromisso));
		}
		// F2 opens the same date picker as buttonData.
		textData.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textData, buttonData, getPanelCentral(), true);
				}
			}
		});

		// Column 0 holds the labels in rows 0 to 5, column 1 the inputs, and column 2 only the
		// date button in row 0.
		JPanel panelCentro = this.getPanelCentral();
		panelCentro.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panelCentro.add(new JLabel("Data:"), c);
		c.gridy++;
		panelCentro.add(new JLabel("Hora:"), c);
		c.gridy++;
		panelCentro.add(new JLabel("Título:"), c);
		c.gridy++;
		panelCentro.add(new JLabel("Duração:"), c);
		c.gridy++;
		panelCentro.add(new JLabel("Lembrete:"), c);
		c.gridy++;
		buttonDestinatario.setPreferredSize(new Dimension(60, 20));
		buttonDestinatario.setName("buttonDestinatario");
		panelCentro.add(buttonDestinatario, c);
		c.gridy = 0;
		c.gridx = 1;
		textData.setMinimumSize(new Dimension(120, 20));
		textData.setPreferredSize(new Dimension(120, 20));
		panelCentro.add(textData, c);
		c.gridy = 0;
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		buttonData.setMinimumSize(new Dimension(20, 20));
		buttonData.setPreferredSize(new Dimension(20, 20));
		buttonData.setName("buttonData");
		panelCentro.add(buttonData, c);
		c.gridx = 1;
		c.gridy++;
		textHora.setMinimumSize(new Dimension(60, 20));
		textHora.setPreferredSize(new Dimension(60, 20));
		textHora.setName("textHora");
		panelCentro.add(textHora, c);
		c.gridy++;
		// From the title row down, inputs fill horizontally across columns 1 and 2 and take the
		// spare width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 2;
		textTitulo.setPreferredSize(new Dimension(80, 20));
		textTitulo.setName("textTitulo");
		panelCentro.add(textTitulo, c);
		c.gridy++;
		textDuracao.setPreferredSize(new Dimension(50, 20));
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.setPreferredSize(new Dimension(20, 20));
		p.add(textDuracao);
		textDuracao.setName("textDuracao");
		p.add(new JLabel("minutos"));

		panelCentro.add(p, c);
		c.gridy++;
		c.gridwidth = 2;
		comboLembrete.setPreferredSize(new Dimension(80, 20));
		comboLembrete.setName("comboLembrete");
		panelCentro.add(comboLembrete, c);
		c.gridy++;
		c.gridwidth = 2;
		textDestinatario.setPreferredSize(new Dimension(80, 20));
		textDestinatario.setName("textDestinatario");
		panelCentro.add(textDestinatario, c);
		// gridy is raised twice, so the subject area goes to row 7 and row 6 stays empty.
		// GridBagLayout gives an empty row no height. The area spans all three columns and takes
		// the spare height.
		c.gridy++;
		c.gridx = 0;
		c.gridy++;
		c.weighty = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		panelCentro.add(new JScrollPane(textAssunto), c);

		getPanelBotoesEsquerda().add(labelCriador);

		ScreenUtil.requisitarFoco(textData);

		// When editar is false the dialog is read-only: text fields stop accepting input, and the
		// buttons, the combo and Salvar are disabled.
		textData.setEditable(editar);
		textData.setName("textData");
		textAssunto.setEditable(editar);
		textAssunto.setName("textAssunto");
		textDestinatario.setEditable(editar);
		textDestinatario.setName("textDestinatario");
		textDuracao.setEditable(editar);
		textDuracao.setName("textDuracao");
		textHora.setEditable(editar);
		textHora.setName("textHora");
		textTitulo.setEditable(editar);
		textTitulo.setName("textTitulo");
		buttonDestinatario.setEnabled(editar);
		buttonDestinatario.setName("buttonDestinatario");
		buttonData.setEnabled(editar);
		buttonData.setName("buttonData");
		comboLembrete.setEnabled(editar);
		comboLembrete.setName("comboLembrete");
		buttonOK.setEnabled(editar);
		buttonOK.setName("buttonOK");
	}
	
	/**
	 * Maps stored minutes to a combo index, for example 15 to 3. Any value outside 0, 5, 10, 15,
	 * 20, 30 and 60 falls back to 0, "Não lembrar".
	 */
	private int getLembrete(Compromisso compromisso) {
		int comp = compromisso.getTempoLembrete();
		switch (comp){
		case 0:
			return 0;
		case 5:
			return 1;
		case 10:
			return 2;
		case 15:
			return 3;
		case 20:
			return 4;
		case 30:
			return 5;
		case 60:
			return 6;
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the date of the last validated save, or the dialog's creation time if Salvar never
	 * got past validation.
	 */
	public Date getDataNovoCompromisso() {
		return dataNovoCompromisso;
	}
	
	/**
	 * A null argument leaves the dialog and the current compromisso unchanged.
	 */
	public void setCompromisso(Compromisso compromisso) {
		if (compromisso == null) {
			return;
		}
		this.compromisso = compromisso;
		this.textData.setText(Funcoes.formataData(compromisso.getDataHora()));
		this.textHora.setText(Funcoes.formataData("HH:mm", compromisso.getDataHora()));
		this.textDuracao.setText(String.valueOf(compromisso.getDuracao()));
		this.textTitulo.setText(compromisso.getTitulo());
		this.textAssunto.setText(compromisso.getAssunto());
		// Tries each item's first word against getTempoLembrete, for example "30" from "30
		// minutos" matches 30. If nothing matches, the selection made in iniciar stays.
		for (int i = 0; i < comboLembrete.getItemCount(); i++) {
			String temp = comboLembrete.getItemAt(i).toString().substring(0, comboLembrete.getItemAt(i).toString().indexOf(" "));
			if (Funcoes.isNumeric(temp) && Integer.parseInt(temp) == compromisso.getTempoLembrete()) {
				this.comboLembrete.setSelectedIndex(i);
				break;
			}
		}
		// Collects the users of the appointment's family: rows sharing its parent, the row itself,
		// and rows whose parent is this row.
		StringBuilder buf = new StringBuilder();
		buf.append("select usr_codigo, uco_codigo from usuariocompromisso");
		buf.append(" where uco_codigopai = '").append(compromisso.getCodigoPai()).append("'");
		buf.append(" or uco_codigo = '").append(compromisso.getCodigo()).append("'");
		buf.append(" or uco_codigopai = '").append(compromisso.getCodigo()).append("'");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			String usuario = "";
			while (rs.next()) {
				usuarios.put(rs.getString("usr_codigo"), rs.getString("usr_codigo"));
			}
			// With no parent (codigoPai of zero or less) the creator is the appointment's own
			// user. Otherwise it is the user of the parent row, which may be null if that row is
			// not found.
			String usuarioCriador = (Funcoes.textoVazio(String.valueOf(compromisso.getCodigoPai())) ||
					compromisso.getCodigoPai() <= 0) ? compromisso.getUsuario() : buscarCriador(compromisso.getCodigoPai());
			// keySet().toString() gives "[ana, bruno]". Stripping the brackets leaves "ana,
			// bruno", the same comma format that acaoOk splits. HashMap does not fix the order.
			textDestinatario.setText(usuarios.keySet().toString().replace("[", "").replace("]", ""));
			labelCriador.setText(usuarioCriador);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		ScreenUtil.posicionaTextoTopo(textAssunto);
	}

	/**
	 * Looks up the user of the row whose uco_codigo equals codigoPai. It returns null when there
	 * is no such row, or after showing the SQL error.
	 */
	private String buscarCriador(int codigoPai) {
		StringBuilder buf = new StringBuilder();
		buf.append("select usr_codigo from usuariocompromisso");
		buf.append(" where uco_codigo = '").append(codigoPai).append("'");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (!rs.next())
				return null;
			return rs.getString("usr_codigo");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return null;
	}
	
	/**
	 * Returns false when validation fails, when new busy recipients block the save, or on an SQL
	 * error. Otherwise it returns the result of the last registrarCompromisso call made.
	 */
	@Override
	public boolean acaoOk() {
		boolean compromissoRegistrado = false;
		if (!validaCampos()) {
			return false;
		}
		// Converts the typed date and time to the month-first text used in SQL. For example
		// "25/12/2030" and "14:30" become "12/25/2030 14:30".
		String data = Funcoes.formataData("MM/dd/yyyy HH:mm",
				Funcoes.stringToDate("dd/MM/yyyy HH:mm", textData.getText() + " " + textHora.getText()));
		dataNovoCompromisso = Funcoes.stringToDate("dd/MM/yyyy", textData.getText());
		String lembrete = "0";
		// Stays "0" for "Non lembrar" because its first word is not numeric; "10 minutos" yields
		// "10".
		if (Funcoes.isNumeric(comboLembrete.getSelectedItem().toString().substring(0, comboLembrete.getSelectedItem().toString().indexOf(" ")))) {
			lembrete = comboLembrete.getSelectedItem().toString().substring(0, comboLembrete.getSelectedItem().toString().indexOf(" "));
		}
		// This split keeps the spaces around names; procuraUsuario trims each one when matching.
		String[] destinos = textDestinatario.getText().split(",");
		ArrayList<String> usuarioNaoLocalizado = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select usr_codigo from usuario order by usr_codigo");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			ArrayList<String> usuariosBanco = new ArrayList<>();
			String usuario = "";
			while (rs.next()) {
				usuariosBanco.add(rs.getString("usr_codigo"));
			}
			// Must run before any registrarCompromisso call, because every insert and recipient
			// update writes codigoCompromissoPai.
			this.codigoCompromissoPai = retornaCodigoPai(st);
			ArrayList<String> usuariosCompromisso = new ArrayList<>();
			ArrayList<String> usuariosSelecionados = new ArrayList<>(Arrays.asList(textDestinatario.getText().replaceAll(" ", "").split(",")));
			// usuariosOcupados holds the selected users that permiteAgendar found with four or
			// more same-hour appointments on that day.
			ArrayList<String> usuariosOcupados = permiteAgendar(usuariosSelecionados, data, usuariosCompromisso);
			String listaUsuario = Arrays.asList(textDestinatario.getText().replaceAll(" ", "").split(",")).toString();
			listaUsuario = listaUsuario.replace("[", "").replace("]", "");
			// Only new appointments are blocked, and nothing is written in that case. The warning
			// lists every typed recipient. Edits go through even if a recipient is busy.
			if (compromisso == null && !usuariosOcupados.isEmpty()) {
				String mensagemAlerta = "O compromisso não será marcado para os seguintes usuários: " + listaUsuario + ".";
				Funcoes.mensagem(textAssunto.getTopLevelAncestor(), mensagemAlerta, Funcoes.MENSAGEM_AVISO);
				return compromissoRegistrado;
			} else {
				// The logged-in user's row is written first. For a new appointment its uco_codigo
				// is set to the reserved sequence value, which the recipients' rows then point to.
				compromissoRegistrado = registrarCompromisso(Variaveis.login, lembrete, data, false);
				// Names not found in usuario, compared without case, collect in
				// usuarioNaoLocalizado. The logged-in user is skipped because it was written
				// above. Already linked users are updated and newly added ones are inserted.
				for (String s : destinos) {
					usuario = procuraUsuario(usuariosBanco, s);
					if (Funcoes.textoVazio(usuario)) {
						usuarioNaoLocalizado.add(s);
					} else if (!usuario.equals(Variaveis.login)) {
						if (usuarios.containsKey(usuario)) {
							compromissoRegistrado = registrarCompromisso(usuario, lembrete, data, false);
						} else {
							compromissoRegistrado = registrarCompromisso(usuario, lembrete, data, true);
						}
					}
				}
				// Deletes the rows of linked users who are no longer in the field, leaving the
				// logged-in user's row.
				for (int i = 0; i < usuariosSelecionados.size(); i++) {
					for (String u : usuarios.keySet()) {
						if (!usuariosSelecionados.contains(u) && !u.equals(Variaveis.login)) {
							removerUsuarioCompromisso(u, lembrete, data);
						}
					}
				}
				return compromissoRegistrado;
			}
		} catch (SQLException e) {
			Conexao.fecharStatement(st);
			return false;
		}
	}

	/**
	 * For each user, counts that day's rows of that user whose hour equals the hour of the first
	 * row counted. Rows come ordered by time, so the earliest one sets the hour. Four or more
	 * blocks the user. For example, rows at 09:00, 09:15, 09:30 and 09:45 count 4 and block, while
	 * rows at 09:00 and 10:00 count 1. The counters reset for each user.
	 */
	private ArrayList<String> permiteAgendar(ArrayList<String> usuarios, String data, ArrayList<String> usuariosCompromisso) {
		ArrayList<String> usuariosBloqueados = new ArrayList<>();
		ArrayList<Compromisso> usuariosCompromissados = buscaCompromissos(data);
		int contador = 0;
		int horaAnterior = 0;
		for (String usuario : usuarios) {
			for (Compromisso compromisso : usuariosCompromissados) {
				if (compromisso.getUsuario().equals(usuario) && (horaAnterior == 0 || Funcoes.retornaHora(compromisso.getDataHora()) == horaAnterior)) {
					contador++;
					horaAnterior = Funcoes.retornaHora(compromisso.getDataHora());
					if (!usuariosCompromisso.contains(compromisso.getUsuario())) {
						usuariosCompromisso.add(compromisso.getUsuario());
					}
				}
			}
			if (contador >= 4) {
				usuariosBloqueados.add(usuario);
			}
			contador = 0;
			horaAnterior = 0;
		}
		return usuariosBloqueados;
	}

	/**
	 * Loads every row whose date part equals the given day text, ordered by time. After showing an
	 * error, it returns whatever rows were read so far. The statement is closed in every case.
	 */
	private ArrayList<Compromisso> buscaCompromissos(String data) {
		ArrayList<Compromisso> usuariosCompromissados = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select uco_codigo, uco_datahora, uco_duracao, uco_titulo, uco_tempolembrete, uco_lembrado, uco_encerramento, uco_assunto, usr_codigo, uco_codigopai from usuariocompromisso ");
		buf.append(" where cast(uco_datahora as date) = '").append(data).append("' ");
		buf.append(" order by uco_datahora ");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			usuariosCompromissados.clear();
			while (rs.next()) {
				Compromisso compromisso = new Compromisso();
				compromisso.setCodigo(rs.getInt("uco_codigo"));
				compromisso.setDataHora(rs.getTimestamp("uco_datahora"));
				compromisso.setDuracao(rs.getInt("uco_duracao"));
				compromisso.setTitulo(rs.getString("uco_titulo"));
				compromisso.setAssunto(rs.getString("uco_assunto"));
				compromisso.setTempoLembrete(rs.getInt("uco_tempolembrete"));
				compromisso.setLembrado(rs.getBoolean("uco_lembrado"));
				compromisso.setUsuario(rs.getString("usr_codigo"));
				compromisso.setCodigoPai(rs.getInt("uco_codigopai"));
				// The end time is set only when the column is not null.
				if (rs.getTimestamp("uco_encerramento") != null) {
					compromisso.setEncerramento(rs.getTimestamp("uco_encerramento"));
				}
				usuariosCompromissados.add(compromisso);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PanelUsuario: 652");
			return usuariosCompromissados;
		} finally {
			Conexao.fecharStatement(st);
		}
		return usuariosCompromissados;
	}

	/**
	 * Returns the database spelling of the first user equal to the trimmed input, ignoring case,
	 * or "" when there is none. For example " ANA " finds "ana".
	 */
	private String procuraUsuario(ArrayList<String> usuarios, String usuario) {
		String retorno = "";
		for (String s : usuarios) {
			if (s.equalsIgnoreCase(usuario.trim())) {
				retorno = s;
				break;
			}
		}
		return retorno;
	}
	
	/**
	 * Inserts when the appointment is new or the recipient was just added; otherwise it updates.
	 * The update's where clause matches the appointment's own row and all rows whose parent is
	 * that row, so one call rewrites the whole family. Duration is inserted unquoted; validaCampos
	 * has already checked that it is numeric.
	 */
	private boolean registrarCompromisso(String usuario, String lembrete, String data, boolean adicionadoNovoDestinatario) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		if (compromisso == null || adicionadoNovoDestinatario) {
			buf.append("insert into usuariocompromisso(usr_codigo, uco_datahora, ");
			buf.append("uco_duracao, uco_titulo, uco_assunto, uco_tempolembrete, uco_lembrado");
			// The same codigoCompromissoPai value goes into uco_codigo for the owner and into
			// uco_codigopai for recipients. This is what links the rows of one appointment.
			if (!usuario.equals(Variaveis.login)) {
				buf.append(", uco_codigopai");
			} else {
				buf.append(", uco_codigo");
			}
			buf.append(") values (");
			buf.append("'").append(StringUtil.textoDB(usuario)).append("', ");
			buf.append("'").append(data).append("', ");
			buf.append(textDuracao.getText()).append(", ");
			buf.append("'").append(StringUtil.textoDB(textTitulo.getText())).append("', ");
			buf.append("'").append(StringUtil.textoDB(textAssunto.getText())).append("', ");
			buf.append(lembrete).append(", ");
			buf.append("false").append(",");
			buf.append(this.codigoCompromissoPai).append(")");
		} else {
			buf.append("update usuariocompromisso set ");
			buf.append("uco_datahora = '").append(data).append("', ");
			buf.append("uco_duracao = ").append(textDuracao.getText()).append(", ");
			buf.append("uco_titulo = '").append(StringUtil.textoDB(textTitulo.getText())).append("', ");
			buf.append("uco_assunto = '").append(StringUtil.textoDB(textAssunto.getText())).append("', ");
			buf.append("uco_tempolembrete = '").append(lembrete).append("', ");
			buf.append("uco_lembrado = ");
			buf.append("false");
			if (!usuario.equals(Variaveis.login)) {
				buf.append(", uco_codigopai = ").append(this.codigoCompromissoPai);
			}
			buf.append(" where uco_codigo = ").append(compromisso.getCodigo());
			buf.append(" or uco_codigopai = ").append(compromisso.getCodigo());
		}
		// On failure anulaSQL is tried, and any error it throws is ignored. The error is then
		// shown and false is returned. The statement is closed either way.
		try {
			Conexao.execute(Variaveis.filialPadrao, st, buf);
			Conexao.arquivaSQL();
			return true;
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelUsuario: 956");
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Does nothing for new appointments. Otherwise it deletes this user's rows within the family,
	 * meaning the appointment's own row or rows whose parent is it, then schedules a revalidate
	 * and repaint on the event thread.
	 */
	private void removerUsuarioCompromisso(String usuario, String lembrete, String data) {
		if (compromisso == null)
			return;
		StringBuilder buf = new StringBuilder();
		buf.append("delete from usuariocompromisso ");
		buf.append(" where usr_codigo = '").append(StringUtil.textoDB(usuario)).append("'");
		buf.append(" and (uco_codigo = ").append(compromisso.getCodigo());
		buf.append(" or uco_codigopai = ").append(compromisso.getCodigo()).append(")");
		Statement st = Conexao.getStatement();
		try {
			Conexao.execute(Variaveis.filialPadrao, st, buf);
			Conexao.arquivaSQL();
			SwingUtilities.invokeLater(() -> {
				revalidate();
				repaint();
			});
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PanelUsuario: 956");
			return;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * For a new appointment it reserves the next uco_codigo from the sequence, so the owner's row
	 * can take that key explicitly and recipients can reference it in the same save. For an
	 * existing one it reuses the appointment's code. It returns "-1" when the query yields no row
	 * or fails.
	 */
	private String retornaCodigoPai(Statement st) {
		String codigo = "-1";
		ResultSet rs;
		try {
			if (compromisso == null) {
				rs = Conexao.executeQuery(st, "select nextval('usuariocompromisso_uco_codigo_seq')");
				if (rs != null) {
					if (rs.next()) {
						codigo = rs.getString(1);
					}
				}
			} else {
				codigo = String.valueOf(compromisso.getCodigo());
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return codigo;
	}
	
	/**
	 * Checks run in order and stop at the first failure, showing a message and focusing the field.
	 * A time before now is rejected only for new appointments. Choosing "Não lembrar" asks for
	 * confirmation, and answering No cancels the save.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(textData.getText())) {
			Funcoes.mensagem(this, "Data não informada", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textData);
			return false;
		}
		if (!Funcoes.verificaData(textData.getText())) {
			Funcoes.mensagem(this, "Data inválida", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textData);
			return false;
		}
		if (Funcoes.textoVazio(textHora.getText())) {
			Funcoes.mensagem(this, "Hora não informada", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textHora);
			return false;
		}
		if (!Funcoes.verificaHora(textHora.getText())) {
			Funcoes.mensagem(this, "Hora inválida", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textHora);
			return false;
		}
		if (Funcoes.stringToDate("dd/MM/yyyy HH:mm", textData.getText() + " " + textHora.getText()).compareTo(new Date()) < 0) {
			if (compromisso == null) {
				Funcoes.mensagem(this, "Não é possível agendar um compromisso para uma data/hora anterior a data/hora atual", Funcoes.MENSAGEM_ERRO);
				ScreenUtil.requisitarFoco(textData);
				return false;
			}
		}
		if (Funcoes.textoVazio(textDuracao.getText())) {
			Funcoes.mensagem(this, "Duração do compromisso não informada", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDuracao);
			return false;
		}
		if (!Funcoes.isNumeric(textDuracao.getText())) {
			Funcoes.mensagem(this, "Duração inválida", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDuracao);
			return false;
		}
		if (Funcoes.textoVazio(textTitulo.getText())) {
			Funcoes.mensagem(this, "Título não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textTitulo);
			return false;
		}
		if (this.comboLembrete.getSelectedIndex() == 0) {
			if (Funcoes.mensagem(this, "O compromisso não será lembrado, deseja continuar assim mesmo?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The Para button, the date button and the two menu items are handled here; any other source,
	 * such as the dialog's own buttons, goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonDestinatario) {
			menuPara.show(buttonDestinatario, buttonDestinatario.getX(), 0+buttonDestinatario.getHeight());
		} else if (e.getSource() == buttonData) {
			Funcoes.mostraData(textData, buttonData, getPanelCentral(), true);
		} else if (e.getSource() == itemUsuario) {
			selecionarUsuario();
		} else if (e.getSource() == itemTipoUsuario) {
			selecionarTipoUsuario();
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Adds the active users of the chosen types to the recipients. A code is skipped if it already
	 * appears anywhere in the field's text, a substring test, so a code contained in another
	 * listed code is also skipped. For example, field "ana" with results "ana" and "bruno" becomes
	 * "ana, bruno".
	 */
	private void selecionarTipoUsuario() {
		DialogoFiltro fil = new DialogoFiltro(this, "Selecionar tipo", true);
		fil.setDados("tipousuario",
				new String[] { "tpu_codigo", "tpu_descricao" },
				new String[] { "Código", "Descrição" },
				new int[] { 70, 0 },
				"");
		fil.setVisible(true);
		String[] selecao = fil.getSelecionados(0);
		if (selecao != null && selecao.length > 0) {
			Statement st = Conexao.getStatement();
			try {
				StringBuilder buf = new StringBuilder();
				buf.append("select usr_codigo from usuario where tpu_codigo in (");
				for (int i = 0; i < selecao.length; i++) {
					buf.append(selecao[i]);
					if (i < selecao.length - 1) {
						buf.append(", ");
					}
				}
				buf.append(") and (usr_inativo is null or usr_inativo = false) ");
				ResultSet rs = Conexao.executeQuery(st, buf);
				// The buffer is reused: it is cleared and then seeded with the current recipients.
				buf.delete(0, buf.length());
				buf.append(textDestinatario.getText().trim());
				while (rs.next()) {
					if (!Funcoes.textoVazio(buf.toString()) && 
							!textDestinatario.getText().trim().contains(rs.getString("usr_codigo"))) {
						buf.append(", ");
					}
					if (!textDestinatario.getText().trim().contains(rs.getString("usr_codigo"))) {
						buf.append(rs.getString("usr_codigo"));
					}
				}
				textDestinatario.setText(buf.toString());
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "NovaMensagem (186)");
				return;
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Preselects the current recipients in column 0 of the filter, with spaces removed. It then
	 * replaces the field with the returned codes joined by ", ", which is empty if nothing is
	 * returned.
	 */
	private void selecionarUsuario() {
		DialogoFiltro fil = new DialogoFiltro(this, "Selecionar usuário", true);
		Map<Integer, String[]> map = new HashMap<>();
		String destinatarios = textDestinatario.getText().trim();
		if (!Funcoes.textoVazio(destinatarios)) {
			map.put(new Integer(0), destinatarios.replaceAll(" ", "").split(","));
		}
		fil.setDados(map, " usuario a left join tipousuario b on a.tpu_codigo = b.tpu_codigo ",
				new String[] { "usr_codigo", "usr_nome", "tpu_descricao" },
				new String[] { "Usuário", "Nome", "Tipo" }, new int[] { 90, 0, 120 },
				" (a.usr_inativo = false or a.usr_inativo is null)");
		fil.setVisible(true);
		String[] selecao = fil.getSelecionados(0);
		StringBuilder buf = new StringBuilder();
		for (String s : selecao) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(s);
		}
		textDestinatario.setText(buf.toString());
	}
}
