/*
 * Shows a dialog listing the SoftLab exams stored for the default branch and the given external
 * lab. The user filters them by description, picks one, chooses its collection material and ticks
 * additional collection fields. Each selection change (valueChanged) rebuilds the material combo,
 * the additional-data table and the required-information field from the exam's stored JSON. setXML
 * decodes a previously saved JSON into tipoDeExameSalvo and selects the matching row, restoring
 * its material and ticked fields. getXML serializes the current choice back to JSON. Exams are
 * loaded once during construction, so setXML can only match rows that load produced.
 */
package evtevex.laboratorio.util.parsers.softlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.softlab.dto.CampoDeColetaDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.IdentificacaoSoftLabDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Tela de configuração que permite escolher materiais e dados adicionais para um exame do laboratório SoftLab
 */
@SuppressWarnings("serial")
public class ConfiguradorSoftLab extends AbstractConfigurador implements ListSelectionListener {

	private static final String TITULO = "Configuração para exames do Laboratório SoftLab";
	/**
	 * Keys under which each exam Registro stores its code, description and ExameSoftLab object;
	 * the first two also back the two table columns.
	 */
	private static final String CODIGO_EXAME_SOFTLAB = "codigoExame";
	private static final String DESCRICAO_EXAME_SOFTLAB = "descricaoExame";
	private static final String OBJETO_EXAME_SOFTLAB = "objetoExame";
	/**
	 * Key of the Boolean tick column in the additional-data table, made the only editable column
	 * in iniciar.
	 */
	private static final String SELECIONADO = "selecionado";
	/**
	 * Key holding the CampoDeColetaDTO behind each additional-data row; it is no column and is
	 * only read back by getXML and the restore methods.
	 */
	private static final String OBJ_CAMPODECOLETA = "campoDeColeta";

	private static final Dimension DIMENSAO_TELA = new Dimension(670, 535);
	private static final int[] COLUNAS_DADOS_ADICIONAIS = new int[] {0, 40};

	private ModeloResultSet modeloExames = new ModeloResultSet("Código", CODIGO_EXAME_SOFTLAB, "Descrição", DESCRICAO_EXAME_SOFTLAB);
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, this, new int[] {80, 0});
	private JTextField textLocalizar = new JTextField();

	private ModeloResultSet modeloDadosAdicionais = new ModeloResultSet("Dado Adicional", "dadoAdicional", "Sel", SELECIONADO);
	private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modeloDadosAdicionais, null, COLUNAS_DADOS_ADICIONAIS);
	private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);

	private JComboBox<IdentificacaoSoftLabDTO> comboMaterial = new JComboBox<>();
	private JTextField textObrigatorio = new JTextField();

	private transient ExamesSoftLabDAO dao = new ExamesSoftLabDAO();

	/**
	 * Exam type decoded from the JSON given to setXML, null until then; while a row equal to it is
	 * shown, atualizarMateriais and atualizarDadosAdicionais restore its first material and its
	 * ticked fields.
	 */
	private transient TipoDeExameDTO tipoDeExameSalvo;

	/**
	 * Picks the constructor by the parent's runtime type; a parent that is neither a Frame nor a
	 * Dialog, null included, yields null, so callers must check the result.
	 */
	public static ConfiguradorSoftLab novaInstancia(Object pai, String codigoLabExterno) {
		if (pai instanceof Frame) {
			return new ConfiguradorSoftLab((Frame) pai, codigoLabExterno);
		}
		if (pai instanceof Dialog) {
			return new ConfiguradorSoftLab((Dialog) pai, codigoLabExterno);
		}
		return null;
	}

	private ConfiguradorSoftLab(Dialog pai, String codigoLabExterno) {
		super(pai, TITULO, codigoLabExterno);
		iniciar();
	}

	private ConfiguradorSoftLab(Frame pai, String codigoLabExterno) {
		super(pai, TITULO, codigoLabExterno);
		iniciar();
	}

	/**
	 * Builds the layout top to bottom: exam list with filter and material combo in NORTH,
	 * additional-data table in CENTER, required-information field in SOUTH. Exams are loaded
	 * before pack, and setSize then replaces the packed size with 670x535.
	 */
	private void iniciar() {
		getPanelCentral().setLayout(new BorderLayout());

		JPanel panelSuperior = construirPanelSuperior();
		getPanelCentral().add(panelSuperior, BorderLayout.NORTH);

		// Column 1 is the tick column; it alone is editable and is pinned to 30 pixels.
		modeloDadosAdicionais.setColunaEditavel(SELECIONADO);
		TableColumn col = tableDadosAdicionais.getColumnModel().getColumn(1);
		col.setMinWidth(30);
		col.setMaxWidth(30);
		getPanelCentral()
				.add(ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null, null), BorderLayout.CENTER);

		JPanel panelObrigatorio = construirPanelObrigatorio();
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Informações", panelObrigatorio, null, null, null, null), BorderLayout.SOUTH);

		configurarTabelas();
		definirAcaoTeclas();
		carregarExames();
		pack();
		setSize(DIMENSAO_TELA);
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}

	private JPanel construirPanelSuperior() {
		JScrollPane scrollExames = new JScrollPane(tableExames);
		scrollExames.setPreferredSize(new Dimension(650, 200));

		JPanel panelSuperior = new JPanel(new BorderLayout());
		panelSuperior.add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExames, construirPanelLocalizar(), null, null), BorderLayout.NORTH);

		JPanel panelMaterial = ComponenteFactory.novoJPanelBorderLayout(comboMaterial, null, null, null,
				ComponenteFactory.novoJLabel("Material:", ' ', new Dimension(70, 22), comboMaterial));
		panelMaterial.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		panelSuperior.add(panelMaterial, BorderLayout.CENTER);

		return panelSuperior;
	}

	private JPanel construirPanelObrigatorio() {
		textObrigatorio.setEditable(false);
		JPanel panelObrigatorio = ComponenteFactory.novoJPanelBorderLayout(textObrigatorio, null, null, null,
				ComponenteFactory.novoJLabel("Obrigatório:", ' ', new Dimension(70, 22), textObrigatorio));
		panelObrigatorio.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));

		return panelObrigatorio;
	}

	private JPanel construirPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10, 22));
		// On every edit of the search text, the exam rows are filtered by description and the
		// first remaining row is selected; when nothing matches, no selection is made here.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), () -> {
			modeloExames.filtrar(DESCRICAO_EXAME_SOFTLAB, textLocalizar.getText());
			if (modeloExames.getRowCount() > 0) {
				tableExames.setRowSelectionInterval(0, 0);
			}
		});

		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null,
				ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}

	/**
	 * Adds one row per exam and keeps the ExameSoftLab itself under OBJETO_EXAME_SOFTLAB, so
	 * valueChanged, getXML and setXML can reach its JSON; after a failed query the list is empty
	 * and the table stays blank.
	 */
	private void carregarExames() {
		List<ExameSoftLab> examesSoftLab = pesquisarExamesSoftLab();
		if (!examesSoftLab.isEmpty()) {
			for (ExameSoftLab es : examesSoftLab) {
				Registro reg = new Registro();
				reg.setValor(CODIGO_EXAME_SOFTLAB, es.getCodigo());
				reg.setValor(DESCRICAO_EXAME_SOFTLAB, es.getDescricao());
				reg.setValor(OBJETO_EXAME_SOFTLAB, es);
				modeloExames.addRegistro(reg);
			}
		}
	}

	private List<ExameSoftLab> pesquisarExamesSoftLab() {
		Statement st = Conexao.getStatement();
		List<ExameSoftLab> examesSoftLab = new ArrayList<>();
		try {
			// The lab code arrives as a string from the base class; a non-numeric value makes
			// Integer.valueOf throw, which is caught like any database error, shown to the user,
			// and leaves the empty list as the result.
			examesSoftLab = dao.pesquisarTodosPorFilialELabExterno(st, Variaveis.filialPadrao, Integer.valueOf(getCodigoLabExterno()));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Falha ao carregar examessoftlab do banco de dados - " + e.getMessage(), e.getStackTrace());
		}
		return examesSoftLab;
	}

	private void configurarTabelas() {
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		// Centers the code column of the exam table.
		renderer.setAlinhamentoColuna(0, JLabel.CENTER);
		renderer.setAlinhamentoColuna(2, JLabel.CENTER);
		tableExames.setDefaultRenderer(Object.class, renderer);
	}

	/**
	 * Up and Down on the content pane move the exam selection only while the table itself lacks
	 * focus, so the user can browse while typing in the filter field; when the table has focus,
	 * its own key handling acts instead.
	 */
	private void definirAcaoTeclas() {
		// seta pra cima
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExames.hasFocus()) {
					int row = tableExames.getSelectedRow();
					// Stops at the first row; with no selection, getSelectedRow is -1 and nothing
					// happens.
					if (row > 0) {
						tableExames.setRowSelectionInterval(row - 1, row - 1);
						tableExames.scrollRectToVisible(tableExames.getCellRect(row - 1, 0, false));
					}
				}
			}
		});
		// seta pra baixo
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExames.hasFocus()) {
					int row = tableExames.getSelectedRow();
					// With no selection, row is -1, so in a 5-row table -1 < 4 and Down selects
					// row 0; at row 4 it does nothing, and with 0 rows -1 < -1 fails.
					if (row < tableExames.getRowCount() - 1) {
						tableExames.setRowSelectionInterval(row + 1, row + 1);
						tableExames.scrollRectToVisible(tableExames.getCellRect(row + 1, 0, false));
					}
				}
			}
		});
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Decodes the selected exam's JSON through getTipoExame and refreshes the three lower
		// panes from it, in that order.
		Registro reg = modeloExames.getRegistro(tableExames.getSelectedRow());

		if (reg != null) {
			ExameSoftLab es = (ExameSoftLab) reg.getValor(OBJETO_EXAME_SOFTLAB);
			TipoDeExameDTO selecionado = es.getTipoExame();
			atualizarMateriais(selecionado);
			atualizarDadosAdicionais(selecionado);
			atualizarInformacaoes(selecionado);
		}
	}

	/**
	 * Refills the combo with the exam's collection options; when the exam equals the saved one,
	 * the saved type's first option is selected, matching getXML, which stores exactly one
	 * material.
	 */
	private void atualizarMateriais(TipoDeExameDTO tipoDeExame) {
		comboMaterial.removeAllItems();
		if (!tipoDeExame.getOpcoesDeColeta().isEmpty()) {
			tipoDeExame.getOpcoesDeColeta().forEach(opcaoColeta -> comboMaterial.addItem((opcaoColeta)));
		}
		if (tipoDeExame.equals(tipoDeExameSalvo)) {
			comboMaterial.setSelectedItem(tipoDeExameSalvo.getOpcoesDeColeta().get(0));
		}
	}

	/**
	 * Rebuilds the table with every field unticked, then, if the exam equals the saved one, ticks
	 * each field found in the saved list, so switching away and back shows the saved ticks, not
	 * edits made in between.
	 */
	private void atualizarDadosAdicionais(TipoDeExameDTO tipoDeExame) {
		modeloDadosAdicionais.limpar();

		if (!tipoDeExame.getCamposDeColeta().isEmpty()) {
			for (CampoDeColetaDTO campoDeColeta : tipoDeExame.getCamposDeColeta()) {
				Registro r = new Registro();
				r.setValor("dadoAdicional", campoDeColeta.getDescricao());
				r.setValor(SELECIONADO, Boolean.FALSE);
				r.setValor(OBJ_CAMPODECOLETA, campoDeColeta);
				modeloDadosAdicionais.addRegistro(r);
			}
		}

		if (tipoDeExame.equals(tipoDeExameSalvo)) {
			for (int i = 0; i < modeloDadosAdicionais.getRowCount(); i++) {
				Registro reg = modeloDadosAdicionais.getRegistro(i);
				CampoDeColetaDTO campoSelecionado = (CampoDeColetaDTO) reg.getValor(OBJ_CAMPODECOLETA);
				if (tipoDeExameSalvo.getCamposDeColeta().contains(campoSelecionado)) {
					reg.setValor(SELECIONADO, Boolean.TRUE);
				}
			}
		}
	}

	/**
	 * Joins the two flags with " / ": fasting alone gives "Exige Jejum", both give "Exige Jejum /
	 * Permite complemento", neither leaves the field empty.
	 */
	private void atualizarInformacaoes(TipoDeExameDTO tipoDeExame) {
		textObrigatorio.setText("");
		StringBuilder mensagem = new StringBuilder();
		if (tipoDeExame.isExigeJejum()) {
			mensagem.append("Exige Jejum");
		}
		if (tipoDeExame.isPermiteComplemento()) {
			if (mensagem.length() > 0) {
				mensagem.append(" / ");
			}
			mensagem.append("Permite complemento");
		}
		textObrigatorio.setText(mensagem.toString());
	}

	@Override
	public String getXML() {
		TipoDeExameDTO tipoDeExame = new TipoDeExameDTO();
		Registro registro = modeloExames.getRegistro(tableExames.getSelectedRow());
		if (registro != null) {
			ExameSoftLab es = (ExameSoftLab) registro.getValor(OBJETO_EXAME_SOFTLAB);
			tipoDeExame = TipoDeExameDTO.fromJson(es.getJson());
			tipoDeExame.setAjuda("");

			List<IdentificacaoSoftLabDTO> opcoesDeColeta = new ArrayList<>();
			// Only the combo's current item is kept; an empty combo gives null here.
			opcoesDeColeta.add((IdentificacaoSoftLabDTO)comboMaterial.getSelectedItem());
			tipoDeExame.setOpcoesDeColeta(opcoesDeColeta);

			List<CampoDeColetaDTO> camposDeColeta = new ArrayList<CampoDeColetaDTO>();
			for (int i = 0; i < modeloDadosAdicionais.getRowCount(); i++) {
				Registro reg = modeloDadosAdicionais.getRegistro(i);
				if (reg.getBoolean(SELECIONADO)) {
					camposDeColeta.add((CampoDeColetaDTO)reg.getValor(OBJ_CAMPODECOLETA));
				}
			}
			tipoDeExame.setCamposDeColeta(camposDeColeta);
		}
		return tipoDeExame.toJson();
	}

	@Override
	public void setXML(String json) {
		// Keeps the decoded type so later selections can restore it; only when it has a non-blank
		// code are the exam rows searched for an equal type.
		tipoDeExameSalvo = TipoDeExameDTO.fromJson(json);
		if (tipoDeExameSalvo != null && !Funcoes.textoVazio(tipoDeExameSalvo.getCodigo())) {
			IdentificacaoSoftLabDTO opcaoDeColeta = new IdentificacaoSoftLabDTO(tipoDeExameSalvo.getOpcoesDeColeta().get(0));
			List<CampoDeColetaDTO> camposDeColeta = new ArrayList<>();
			if (!tipoDeExameSalvo.getCamposDeColeta().isEmpty()) {
				tipoDeExameSalvo.getCamposDeColeta().forEach(cc -> camposDeColeta.add(new CampoDeColetaDTO(cc)));
			}
			tipoDeExameSalvo.setJsonExameSoftLab(json);

			// Each matching row is selected in turn, and its material and ticks are restored, so
			// with several matches the last one stays selected.
			for (int i = 0; i < modeloExames.getRowCount(); i++) {
				Registro reg = modeloExames.getRegistro(i);
				if (reg != null) {
					ExameSoftLab es = (ExameSoftLab) reg.getValor(OBJETO_EXAME_SOFTLAB);
					TipoDeExameDTO tipoDeExame = TipoDeExameDTO.fromJson(es.getJson());
					if (tipoDeExameSalvo.equals(tipoDeExame)) {
						tableExames.setRowSelectionInterval(i, i);
						tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, true));
						setMateriais(tipoDeExame, opcaoDeColeta);
						setDadosAdicionais(tipoDeExame, camposDeColeta);
					}
				}
			}
		}
	}

	/**
	 * The explicit selection runs after atualizarMateriais, so it overrides the saved-type default
	 * that method may have chosen.
	 */
	public void setMateriais(TipoDeExameDTO tipoDeExame, IdentificacaoSoftLabDTO opcaoDeColeta) {
		atualizarMateriais(tipoDeExame);
		comboMaterial.setSelectedItem(opcaoDeColeta);
	}

	/**
	 * Ticks each row whose field is in the given list, on top of any ticks
	 * atualizarDadosAdicionais restored from the saved type; nothing is unticked here.
	 */
	public void setDadosAdicionais(TipoDeExameDTO tipoDeExameDTO, List<CampoDeColetaDTO> camposDeColeta) {
		atualizarDadosAdicionais(tipoDeExameDTO);

		if (!camposDeColeta.isEmpty()) {
			for (int i = 0; i < modeloDadosAdicionais.getRowCount(); i++) {
				Registro reg = modeloDadosAdicionais.getRegistro(i);
				if (camposDeColeta.contains((CampoDeColetaDTO) reg.getValor(OBJ_CAMPODECOLETA))) {
					reg.setValor(SELECIONADO, Boolean.TRUE);
				}
			}
		}
	}

	/**
	 * Reads the description from a stored exam JSON without opening the dialog.
	 */
	public static String getDescricaoExameSelecionado(String json) {
		TipoDeExameDTO tipoDeExameDTO = TipoDeExameDTO.fromJson(json);
		return tipoDeExameDTO.getDescricao();
	}

	/**
	 * Blank or null JSON returns an empty string instead of being decoded.
	 */
	public static String getCodigoIdentExameLabExterno(String json) {
		if (!Funcoes.textoVazio(json)) {
			TipoDeExameDTO tipoDeExame = TipoDeExameDTO.fromJson(json);
			return tipoDeExame.getCodigo();
		}
		return "";
	}
}
