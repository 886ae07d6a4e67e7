/*
 * Shows a patient's or a requisition's earlier lab requisitions in a table on the left and the
 * exams of the selected requisition as tabs in the centre. One of the four public set methods must
 * run first: each clears and refills modeloRequisicoes and selects row 0. That selection fires the
 * table listener, which calls buscaExames to query the exams and build one tab per exam. A tab is
 * either a LabelResultadoPDF for PDF results or a read-only Digitacao. Selecting a PDF tab rebinds
 * the Visualizar button to open that exam's PDF.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.autocopia.AutocopiaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DialogoResultadosAnteriores extends AbstractDialogoOKCancelar {
	private JPanel panelExames = new JPanel(new BorderLayout());

	/**
	 * After the default painting, draws a 5-pixel status bar at the left of each tab, using the
	 * first colour from Tipos.getCorSituacaoExame and a black outline. Example: tab bounds x=10,
	 * y=0, height=30 give a bar at (13, 8) that is 5 wide and 19 high. Any tab that is not a
	 * LabelResultadoPDF is cast to Digitacao; buscaExames only adds these two types.
	 */
	private JTabbedPane tabbedExames = new JTabbedPane() {
		public void paint(Graphics g) {
			super.paint(g);
			for (int i = 0; i < getTabCount(); i++) {
				Rectangle rec = getBoundsAt(i);
				if (tabbedExames.getComponentAt(i) instanceof LabelResultadoPDF) {
					LabelResultadoPDF label = (LabelResultadoPDF) tabbedExames.getComponentAt(i);
					g.setColor(Tipos.getCorSituacaoExame(label.getSituacao())[0]);
					g.fillRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
					g.setColor(Color.black);
					g.drawRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
				} else {
					Digitacao digi = (Digitacao) tabbedExames.getComponentAt(i);
					if (digi != null && rec != null) {
						g.setColor(Tipos.getCorSituacaoExame(digi.getSituacao())[0]);
						g.fillRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
						g.setColor(Color.black);
						g.drawRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
					}
				}
			}
		}
	};

	private JPanel panelDadosRequisicao = new JPanel(new GridBagLayout());

	/**
	 * Value labels for the selected requisition's doctor and age, placed in panelDadosRequisicao
	 * next to their captions.
	 */
	private JLabel labelMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder("")),
			labelIdade = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	/**
	 * Only three columns are titled, but every row is added with five values. The doctor and age
	 * go in positions 3 and 4, which buscaExames reads back through COLUNA_MEDICO and
	 * COLUNA_IDADE.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Filial", "Data", "Requisi\u00e7\u00e3o" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private JTable tabelaRequisicoes = new JTable(modeloRequisicoes);

	private JPanel panelRequisicoes = ComponenteFactory.novoJPanelBorderLayout("Requisi\u00e7\u00f5es", new JScrollPane(tabelaRequisicoes)); //$NON-NLS-1$

	JButton botaoVisualizar = new JButton("Visualizar"); //$NON-NLS-1$

	/**
	 * Overwritten with the branch argument by each public set method.
	 */
	private String filialSelecionada = Variaveis.filialPadrao;

	/**
	 * Supplies the extra branch list that the autocopia variants put into their IN clause.
	 */
	private AutocopiaService autocopia = AutocopiaService.criar();

	static final int
		COLUNA_FILIAL = 0,
		COLUNA_DATA = 1,
		COLUNA_CODIGO = 2,
		COLUNA_MEDICO = 3,
		COLUNA_IDADE = 4;

	public DialogoResultadosAnteriores(Dialog pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	public DialogoResultadosAnteriores(Frame pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	/**
	 * The owner must be a Frame or a Dialog; anything that is not a Frame is cast to Dialog, and
	 * another type throws ClassCastException.
	 */
	public static DialogoResultadosAnteriores novaInstancia(Object owner) {
		if (owner instanceof Frame)
			return new DialogoResultadosAnteriores((Frame) owner, "Resultados anteriores"); //$NON-NLS-1$
		else
			return new DialogoResultadosAnteriores((Dialog) owner, "Resultados anteriores"); //$NON-NLS-1$
	}

	private void iniciar() {
		setSize(new Dimension(720, 550));
		setLocationRelativeTo(getParent());

		modeloRequisicoes.setColumnSize(new int[] { 50, 80, 0 }, tabelaRequisicoes);
		tabelaRequisicoes.setDefaultRenderer(Object.class, new RenderResultadosAnteriores());
		tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// Only OK is offered, plus Visualizar while a PDF tab is selected.
		getBotaoCancelar().setVisible(false);

		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new BorderLayout());
		panelRequisicoes.setPreferredSize(new Dimension(250, 100));
		panelRequisicoes.setMinimumSize(panelRequisicoes.getPreferredSize());
		panelCentro.add(panelRequisicoes, BorderLayout.WEST);

		// The right-hand button area gets an empty panel on the west and Visualizar and OK on the
		// east.
		getPanelBotoesDireita().add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT), BorderLayout.WEST);
		getPanelBotoesDireita().add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { botaoVisualizar, buttonOK }), BorderLayout.EAST);

		panelCentro.add(panelExames, BorderLayout.CENTER);
		botaoVisualizar.setVisible(false);

		// Each selection change reloads the exam tabs. Selections outside the table, such as -1
		// after the model is cleared, are dropped by the guard in buscaExames.
		tabelaRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				buscaExames(tabelaRequisicoes.getSelectedRow());
			}
		});

		// All earlier listeners are removed before one is added for this label, so a click opens
		// only the current tab's PDF. The label's filial, requisition, exam and material are read
		// when the click happens.
		tabbedExames.addChangeListener(evento -> {
			if (tabbedExames.getSelectedComponent() instanceof LabelResultadoPDF) {
				LabelResultadoPDF label = (LabelResultadoPDF) tabbedExames.getSelectedComponent();
				for (ActionListener al : botaoVisualizar.getActionListeners())
					botaoVisualizar.removeActionListener(al);
				botaoVisualizar.addActionListener(e -> visualizarResultadoEmPdf(label.getFilial(), label.getRequisicao(), label.getExame(), label.getMaterial()));

				botaoVisualizar.setVisible(true);
			} else
				botaoVisualizar.setVisible(false);
		});
		
		// One constraints object is reused, so the order of changes matters. The captions go at
		// column 0, rows 0 and 1. labelIdade is added at (1,1) before weightx and fill are set, so
		// only labelMedico at (1,0) stretches horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panelDadosRequisicao.add(new JLabel("M\u00e9dico:"), c); //$NON-NLS-1$
		c.gridy = 1;
		panelDadosRequisicao.add(new JLabel("Idade:"), c); //$NON-NLS-1$
		c.gridx = 1;
		labelIdade.setPreferredSize(new Dimension(100, 20));
		labelIdade.setMinimumSize(labelIdade.getPreferredSize());
		panelDadosRequisicao.add(labelIdade, c);
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelMedico.setPreferredSize(new Dimension(100, 20));
		panelDadosRequisicao.add(labelMedico, c);
	}

	/**
	 * The PDF is built from the database through ResultadosUtil on a statement opened here. The
	 * statement is closed in finally whatever the outcome. A SQLException goes to the error
	 * logger; an IOException only shows a warning, and the viewer is not shown.
	 */
	private void visualizarResultadoEmPdf(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) {
		
		DialogoVisualizarResultadoPdf pdf = DialogoVisualizarResultadoPdf.novaInstancia(this, false);
		
		Statement st = Conexao.getStatement();
		
		try {
			pdf.setPDf(ResultadosUtil.geraResultadoPDfDB(st, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial));
			pdf.setVisible(true);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} catch (IOException e) {
			Funcoes.mensagem(this, "N\u00e3o foi poss\u00edvel visualizar", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Rows outside the table are ignored, for example -1 when nothing is selected.
	 */
	private void buscaExames(int linha) {
		if (linha < 0 || tabelaRequisicoes.getRowCount() <= linha)
			return;

			// The splash is hidden on both the success path and the catch path.
			SplashMensagem splash = SplashMensagem.getInstancia(this);
			splash.mostrar("Pesquisando exames. Aguarde..."); //$NON-NLS-1$
		Statement st = Conexao.getStatement();
		try {
			labelMedico.setText(modeloRequisicoes.getValueAt(linha, COLUNA_MEDICO).toString());
			labelIdade.setText(modeloRequisicoes.getValueAt(linha, COLUNA_IDADE).toString());
			// Returns one row per exam of the requisition not marked exr_excluido. Each row has
			// the PDF flags, the material's abbreviation and description, the result text from the
			// database function pegaResultadoExame, and the situation. A subquery takes one
			// protocol from a non-reversed external lab batch (ler_datahoraestorno null) for the
			// same exam and material. Filial and requisition are appended from the table row as
			// text. Rows are sorted by the examematcoleta page and order, then by exam and
			// material code.
			StringBuilder buf = new StringBuilder("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.exr_resultadoempdf, c.mco_abreviatura,    "); //$NON-NLS-1$
			buf.append(" b.exa_importarpdf, b.exa_descricao, a.mco_codigo, c.mco_descricao, ")
			.append("pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_situacao, ")
			.append("(select distinct lae.lae_protocolo from labexterno lae join loteexternoexamerequisicao lte on ")
			.append("lae.fil_codigo = lte.fil_kodigo and lae.lae_codigo=lte.lae_codigo ")
			.append("where lte.fil_kodigo = a.fil_codigo and lte.req_codigo = a.req_codigo and lte.exa_codigo = a.exa_codigo ")
			.append("and lte.mco_codigo = a.mco_codigo and lte.ler_datahoraestorno is null limit 1) as lae_protocolo ")
			.append("from examerequisicao a ")
			.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ")
			.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ")
			.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			.append("where ") //$NON-NLS-1$
			.append("  a.fil_codigo = ").append(modeloRequisicoes.getValueAt(linha, COLUNA_FILIAL).toString()) //$NON-NLS-1$
			.append(" and a.req_codigo = ").append(modeloRequisicoes.getValueAt(linha, COLUNA_CODIGO).toString()) //$NON-NLS-1$
			.append(" and a.exr_excluido = false ") //$NON-NLS-1$
			.append(" order by ") //$NON-NLS-1$
			.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo "); //$NON-NLS-1$ //$NON-NLS-2$

			ResultSet rs = Conexao.executeQuery(st, buf);
			// Old tabs are removed first, so the pane holds only the exams of the newly selected
			// requisition.
			tabbedExames.removeAll();
			while (rs.next()) {
				Registro reg = new Registro(rs);
				Digitacao dig = new Digitacao();
				// A PDF result becomes a centred label instead of an input form.
				if (rs.getBoolean("exr_resultadoempdf")) { //$NON-NLS-1$
					LabelResultadoPDF lbl = new LabelResultadoPDF("Resultado importado no formato PDF"); //$NON-NLS-1$
					
					// If the exam is not flagged exa_importarpdf and a protocol exists, the label
					// names the supporting lab. Example: exa_importarpdf false and a non-empty
					// lae_protocolo give "...do laboratório de apoio: " followed by the name from
					// getDescricaoLaboratorioApoio.
					if (!rs.getBoolean("exa_importarpdf") && !Funcoes.textoVazio(rs.getString("lae_protocolo"))) //$NON-NLS-1$ //$NON-NLS-2$
						lbl = new LabelResultadoPDF("Resultado importado no formato PDF do laborat\u00f3rio de apoio: ".concat(getDescricaoLaboratorioApoio(rs.getString("lae_protocolo")))); //$NON-NLS-1$
					
					// These keys are what the tab change listener passes to
					// visualizarResultadoEmPdf, and the situation colours the tab's bar.
					lbl.setExame(reg.getString("exa_codigo")); //$NON-NLS-1$
					lbl.setMaterial(reg.getString("mco_codigo")); //$NON-NLS-1$
					lbl.setRequisicao(reg.getString("req_codigo")); //$NON-NLS-1$
					lbl.setFilial(reg.getString("fil_codigo")); //$NON-NLS-1$
					lbl.setSituacao(reg.getString("exr_situacao")); //$NON-NLS-1$
					lbl.setHorizontalAlignment(SwingConstants.CENTER);
					tabbedExames.add(getTituloAba(reg), lbl);
				} else {
					// The form is filled from the stored result text and every save, print and
					// close control is hidden, so it only displays the result. Exam, material and
					// situation are kept for the tab bar's colour.
					dig.carregarCampos(reg.getString("exr_resultado")); //$NON-NLS-1$
					dig.exibirBotaoFechar(false);
					dig.exibirBotaoImprimir(false);
					dig.exibirBotaoSalvar(false);
					dig.exibirBotaoSalvarParcial(false);
					dig.exibirCheckBoxImprimir(false);
					dig.setCodigoExame(reg.getString("exa_codigo")); //$NON-NLS-1$
					dig.setCodigoMaterialColeta(reg.getInt("mco_codigo")); //$NON-NLS-1$
					dig.setSituacao(reg.getString("exr_situacao")); //$NON-NLS-1$
					tabbedExames.add(dig, getTituloAba(reg));
				}
			}

			// panelExames is emptied now, and refilling it is queued on the event thread with
			// invokeLater. Until that runs, the centre area is blank.
			splash.apagar();
			panelExames.removeAll();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					panelExames.add(panelDadosRequisicao, BorderLayout.NORTH);
					panelExames.add(tabbedExames, BorderLayout.CENTER);
					panelExames.revalidate();
					panelExames.repaint();
				}
			});

		} catch (Exception e) {
			splash.apagar();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoResultadosAnteriores: 155"); //$NON-NLS-1$
		}finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Maps a protocol code to the supporting lab's display name. DB and DBV2 map to the same name,
	 * as do Solucao and SolucaoV2. Unlisted constants give an empty string, so the label ends with
	 * the prefix alone. If getProtocolo returns null, the switch throws NullPointerException,
	 * which buscaExames catches.
	 */
	private String getDescricaoLaboratorioApoio(String codigoProtocolo) {
		switch (Protocolo.getProtocolo(codigoProtocolo)) {
			case Alvaro: 			return "Alvaro"; //$NON-NLS-1$
			case Balague: 			return "Balague"; //$NON-NLS-1$
			case DB: 				return "Diagn\u00f3stico Brasil"; //$NON-NLS-1$
			case DBV2: 				return "Diagn\u00f3stico Brasil"; //$NON-NLS-1$
			case Maricondi: 		return "Maricondi"; //$NON-NLS-1$
			case HPardini: 			return "Hermes Pardini"; //$NON-NLS-1$
			case EvtevexWS: 			return "Evtevex WS"; //$NON-NLS-1$
			case MercolabWS: 		return "Mercolab WS"; //$NON-NLS-1$
			case Reacao: 			return "Rea\u00e7\u00e3o"; //$NON-NLS-1$
			case Rede: 				return "Rede"; //$NON-NLS-1$
			case SaoCamilo: 		return "S\u00e3o Camilo"; //$NON-NLS-1$
			case SaoMarcos: 		return "S\u00e3o Marcos"; //$NON-NLS-1$
			case SergioFranco: 		return "S\u00e9rgio Franco"; //$NON-NLS-1$
			case Solucao: 			return "Solu\u00e7\u00e3o"; //$NON-NLS-1$
			case SolucaoV2: 		return "Solu\u00e7\u00e3o"; //$NON-NLS-1$
			case Syslab: 			return "Syslab"; //$NON-NLS-1$
			case Unilab: 			return "Unilab"; //$NON-NLS-1$
			case Evtevex: 			return "Evtevex"; //$NON-NLS-1$
			case Cerba: 			return "Cerba"; //$NON-NLS-1$
			case Criesp:            return "Criesp"; //$NON-NLS-1$
			case Concent:			return "Concent"; //$NON-NLS-1$
			case Shift:				return "Shift"; //$NON-NLS-1$
			default: 				return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Single-requisition mode: the requisition table is hidden and the query is bound to branch
	 * and requisition code. Non-numeric arguments make Long.parseLong throw; that is caught and
	 * reported, and the method returns false. With a result, row 0 is selected, which loads the
	 * exams. Example: filial "1", requisicao "2500" and a null name give the title "Resultados -
	 * 1.2500".
	 */
	public boolean setRequisicao(Window owner, String filial, String nomePaciente, String requisicao) {
		panelRequisicoes.setVisible(false);
		modeloRequisicoes.clear();
		// The Statement is used only for its connection to prepare the query. In finally the
		// prepared statement is closed before the statement.
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		filialSelecionada = filial;
		try {
			StringBuilder where = new StringBuilder();
			where.append(" where a.fil_codigo = ?"); //$NON-NLS-1$
			where.append(" and a.req_codigo = ?"); //$NON-NLS-1$
			String sql = getSql(where.toString());

			ps = st.getConnection().prepareStatement(sql);
			ps.setLong(1, Long.parseLong(filial.trim()));
			ps.setLong(2, Long.parseLong(requisicao.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// The age text is req_idade, a space, then the unit Tipos.tipoIdade derives from
				// req_anomes.
				String idade = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				modeloRequisicoes.addLine(new String[] { rs.getString("fil_codigo"), Funcoes.formataData(rs.getDate("req_data")), rs.getString("req_codigo"), rs.getString("med_nome"), idade }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			if (modeloRequisicoes.getRowCount() > 0) {
				tabelaRequisicoes.setRowSelectionInterval(0, 0);
				setTitle("Resultados - " + filial + "." + requisicao + (nomePaciente == null ? "" : " - " + nomePaciente)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ScreenUtil.requisitarFoco(tabelaRequisicoes);
				return true;
			}

			// No matching row: a warning is shown on owner and the method returns false.
			Funcoes.mensagem(owner, "N\u00e3o h\u00e1 exames para a requisi\u00e7\u00e3o selecionada", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoResultadosAnteriores: 241"); //$NON-NLS-1$
		}finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		return false;
	}

	/**
	 * Base query: each requisition with its doctor, matched on branch, council, CRM and state. The
	 * argument is appended as is, so it must begin with " where" and may end with an order by.
	 */
	private String getSql(String where) {
		StringBuilder buf = new StringBuilder("select a.req_codigo, a.req_data, a.req_idade, a.req_anomes, b.med_nome, a.fil_codigo "); //$NON-NLS-1$
		buf.append("from requisicao a ") //$NON-NLS-1$
		.append("left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ") //$NON-NLS-1$
		.append(where);
		return buf.toString();
	}

	/**
	 * Lists the patient's requisitions in one branch, leaving out deleted ones and
	 * requisicaoAtual, newest first by date then time. Returns true and loads the newest listed
	 * requisition when at least one row remains.
	 */
	public boolean setPaciente(Window owner, String filial, String paciente, String nomePaciente, String requisicaoAtual) {
		modeloRequisicoes.clear();
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		filialSelecionada = filial;
		try {
			StringBuilder where = new StringBuilder();
			where.append(" where a.fil_codigo = ?"); //$NON-NLS-1$
			where.append(" and a.pac_codigo = ?"); //$NON-NLS-1$
			where.append(" and a.req_excluida = false "); //$NON-NLS-1$
			where.append(" order by req_data desc, req_hora desc "); //$NON-NLS-1$
			String sql = getSql(where.toString());

			ps = st.getConnection().prepareStatement(sql);
			ps.setLong(1, Long.parseLong(filial.trim()));
			ps.setLong(2, Long.parseLong(paciente.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				int requisicao = rs.getInt("req_codigo"); //$NON-NLS-1$
				if (saoDiferentes(requisicaoAtual, requisicao)) {
					String idade = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					modeloRequisicoes.addLine(new String[] { rs.getString("fil_codigo"), Funcoes.formataData(rs.getDate("req_data")), rs.getString("req_codigo"), rs.getString("med_nome"), idade }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
			}
			if (modeloRequisicoes.getRowCount() > 0) {
				tabelaRequisicoes.setRowSelectionInterval(0, 0);
				setTitle("Resultados anteriores - " + (nomePaciente == null ? "" : nomePaciente)); //$NON-NLS-1$ //$NON-NLS-2$
				ScreenUtil.requisitarFoco(tabelaRequisicoes);
				return true;
			}

			Funcoes.mensagem(owner, "N\u00e3o h\u00e1 exames anteriores para o paciente", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoResultadosAnteriores: 85"); //$NON-NLS-1$
		}finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		return false;
	}

	/**
	 * True when requisicaoAtual is not numeric, so nothing is skipped, or when it names another
	 * code. Example: "120" against 120 gives false, and that row is left out.
	 */
	private boolean saoDiferentes(String requisicaoAtual, int requisicao) {
		return !Funcoes.isNumeric(requisicaoAtual) || Integer.parseInt(requisicaoAtual) != requisicao;
	}

	/**
	 * Builds a small three-line HTML tab title: the exam code with the material abbreviation in
	 * red, then the material description, then the situation text. The description is
	 * exr_descricaomaterial unless blank, otherwise mco_descricao. The last two lines are cut to
	 * 14 characters, so "Hemograma completo" becomes "Hemograma comp". A null record gives an
	 * empty title.
	 */
	private String getTituloAba(Registro reg) {
		StringBuilder texto = new StringBuilder();
		if (reg != null) {
			texto.append("<html><font size=2>") //$NON-NLS-1$
			.append(reg.getValor("exa_codigo")) //$NON-NLS-1$
			.append(" (<font color=#FF0000>") //$NON-NLS-1$
			.append(reg.getValor("mco_abreviatura")) //$NON-NLS-1$
			.append("</font>)<br>"); //$NON-NLS-1$
			String tmp = reg.getString("exr_descricaomaterial").trim().length() == 0 ? reg.getString("mco_descricao") : reg.getString("exr_descricaomaterial"); //$NON-NLS-1$ //$NON-NLS-2$
			texto.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);
			texto.append("<br>"); //$NON-NLS-1$
			tmp = Tipos.tipoSituacaoExame(reg.getString("exr_situacao")); //$NON-NLS-1$
			texto.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);
			texto.append("</font></html>"); //$NON-NLS-1$
		}
		return texto.toString();
	}

	/**
	 * Like setPaciente, but the branch must be in the autocopia service's list with the default
	 * branch appended. The branches are written into an IN clause, so the patient code is the only
	 * bound parameter and sits at index 1.
	 */
	public boolean setPacienteAutocopia(Window owner, String filial, String paciente, String nomePaciente, String requisicaoAtual) {
		modeloRequisicoes.clear();
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		filialSelecionada = filial;
		try {
			StringBuilder where = new StringBuilder();
			List<Integer> filiais = autocopia.getFiliaisPaciente();
			filiais.add(Integer.valueOf(Variaveis.filialPadrao));
			where.append(" where a.fil_codigo in (").append(getCondicaoIn(filiais)).append(")"); //$NON-NLS-1$
			where.append(" and a.pac_codigo = ?"); //$NON-NLS-1$
			where.append(" and a.req_excluida = false "); //$NON-NLS-1$
			where.append(" order by req_data desc, req_hora desc "); //$NON-NLS-1$
			String sql = getSql(where.toString());

			ps = st.getConnection().prepareStatement(sql);
			ps.setLong(1, Long.parseLong(paciente.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				int requisicao = rs.getInt("req_codigo"); //$NON-NLS-1$
				if (saoDiferentes(requisicaoAtual, requisicao)) {
					String idade = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					modeloRequisicoes.addLine(new String[] { rs.getString("fil_codigo"), Funcoes.formataData(rs.getDate("req_data")), rs.getString("req_codigo"), rs.getString("med_nome"), idade }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
			}
			if (modeloRequisicoes.getRowCount() > 0) {
				tabelaRequisicoes.setRowSelectionInterval(0, 0);
				setTitle("Resultados anteriores - " + (nomePaciente == null ? "" : nomePaciente)); //$NON-NLS-1$ //$NON-NLS-2$
				ScreenUtil.requisitarFoco(tabelaRequisicoes);
				return true;
			}

			Funcoes.mensagem(owner, "N\u00e3o h\u00e1 exames anteriores para o paciente", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoResultadosAnteriores: 85"); //$NON-NLS-1$
		}finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		return false;
	}

	/**
	 * Joins the branches with commas, for example [3, 7, 1] gives "3,7,1". Removing the trailing
	 * comma needs at least one element; both callers append the default branch first.
	 */
	private Object getCondicaoIn(List<Integer> filiais) {
		StringBuilder condicao = new StringBuilder();
		for (Integer filial : filiais) {
			condicao.append(filial).append(","); //$NON-NLS-1$
		}
		condicao.deleteCharAt(condicao.length() - 1);
		return condicao.toString();
	}

	/**
	 * Like setRequisicao, but the requisition code is searched in the autocopia branches plus the
	 * default branch. The filial argument only feeds the title and filialSelecionada. The same
	 * code found in several branches yields several rows, and the first one is selected.
	 */
	public boolean setRequisicaoAutocopia(Window owner, String filial, String nomePaciente, String requisicao) {
		panelRequisicoes.setVisible(false);
		modeloRequisicoes.clear();
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		filialSelecionada = filial;
		try {
			StringBuilder where = new StringBuilder();
			List<Integer> filiais = autocopia.getFiliaisPaciente();
			filiais.add(Integer.valueOf(Variaveis.filialPadrao));
			where.append(" where a.fil_codigo in ( ").append(getCondicaoIn(filiais)).append(")"); //$NON-NLS-1$
			where.append(" and a.req_codigo = ?"); //$NON-NLS-1$
			String sql = getSql(where.toString());

			ps = st.getConnection().prepareStatement(sql);
			ps.setLong(1, Long.parseLong(requisicao.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String idade = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				modeloRequisicoes.addLine(new String[] { rs.getString("fil_codigo"), Funcoes.formataData(rs.getDate("req_data")), rs.getString("req_codigo"), rs.getString("med_nome"), idade }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			if (modeloRequisicoes.getRowCount() > 0) {
				tabelaRequisicoes.setRowSelectionInterval(0, 0);
				setTitle("Resultados - " + filial + "." + requisicao + (nomePaciente == null ? "" : " - " + nomePaciente)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ScreenUtil.requisitarFoco(tabelaRequisicoes);
				return true;
			}

			Funcoes.mensagem(owner, "N\u00e3o h\u00e1 exames para a requisi\u00e7\u00e3o selecionada", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoResultadosAnteriores: 241"); //$NON-NLS-1$
		}finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		return false;
	}

	/**
	 * Closes the prepared statement if it exists, ignoring any SQLException from closing.
	 */
	private void fecharPreparedStatement(PreparedStatement ps) {
		if (ps == null)
			return;
		try {
			ps.close();
		} catch (SQLException e) {
			// nada a fazer
		}
	}
}
