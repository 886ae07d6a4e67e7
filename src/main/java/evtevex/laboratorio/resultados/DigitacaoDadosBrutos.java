/*
 * Lets the user choose a branch and a request, lists that request's exams in a table, and opens
 * EditarDadosBrutos for the selected exam. A branch code can be typed, searched with F2 or its
 * button, or come from the default on novo, and it fills filialVO. A request code, typed or
 * searched, goes to buscaDadosRequisicao, which runs two queries to fill the patient label and the
 * exam table and then sets codigoRequisicao. Those two fields are the shared state: once
 * codigoRequisicao is set, controlaCampos locks the branch and request inputs until novo clears
 * both. A double click, Enter or the Dados brutos button opens the dialog for the selected row.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.resultados.EditarDadosBrutos;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Tela de digitação dos dados brutos dos exames de uma requisição. A digitação e o histórico de
 * cada exame ficam no diálogo EditarDadosBrutos.
 */
public class DigitacaoDadosBrutos extends FrmCadPadrao {

	/**
	 * Column indexes into modeloExames rows. They must match the order of the Object[] built in
	 * buscaDadosRequisicao: the exam code is at 0 and the material code at 4.
	 */
	private static final int COLUNA_EXAME = 0;
	private static final int COLUNA_CODIGO_MATERIAL = 4;

	private TTextField textFilial = new TTextField(8, TTextField.INTEIRO);
	private TTextField textRequisicao = new TTextField(12, TTextField.INTEIRO);
	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelVlrFilial = new JLabel();
	private JLabel labelVlrPaciente = new JLabel();
	private JButton buttonBuscaFilial = new JButton("");
	private JButton buttonBuscaRequisicao = new JButton("");
	private JButton buttonDadosBrutos = ComponenteFactory.novoJButton("Dados brutos", 'D', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			abrirDadosBrutos();
		}
	});
	/**
	 * The fifth column carries the material code that abrirDadosBrutos passes to the dialog;
	 * setColumnSize gives it width 0.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Exame", "Descrição", "Material", "Situação", "Cód. Mat." });
	private JTable tabelaExames = new JTable(modeloExames);
	/**
	 * Null until a branch lookup succeeds. While it is null the request field and its button stay
	 * disabled, and pesquisaRequisicao returns early.
	 */
	private FilialVO filialVO = null;
	/**
	 * The trimmed request code, set only after both queries run without error. While it is
	 * non-null, focus loss does not reload the request and the branch and request inputs stay
	 * disabled.
	 */
	private String codigoRequisicao = null;

	public DigitacaoDadosBrutos() {
		montaTela();
	}

	/**
	 * Monta layout da tela
	 */
	private void montaTela() {
		setLabelFormulario("Dados Brutos");
		setLabelDescricao("Digitação dos dados brutos dos exames");
		setIcone(ImagemUtils.carregaImagemEvtevex("resultados/dados_brutos.jpg"));

		// Grid rows: 0 holds the branch, 1 the request, and 2 the exam table spanning all four
		// columns.
		painelCentral.setLayout(new GridBagLayout());
		ScreenUtil.setBorda(new JComponent[] { labelVlrFilial, labelVlrPaciente }, new TitledBorder(""));

		Dimension dimensaoCodigos = new Dimension(105, 20);
		Dimension dimensaoLabels = new Dimension(20, 20);
		Dimension dimensaoBotoesBusca = new Dimension(20, 20);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 0, 1);
		c.gridx = 0;
		c.gridy = 0;

		labelFilial.setLabelFor(textFilial);
		labelFilial.setDisplayedMnemonic('l');
		painelCentral.add(labelFilial, c);
		c.gridx++;
		textFilial.setPreferredSize(dimensaoCodigos);
		textFilial.setMinimumSize(dimensaoCodigos);
		painelCentral.add(textFilial, c);
		c.gridx++;
		buttonBuscaFilial.setPreferredSize(dimensaoBotoesBusca);
		buttonBuscaFilial.setMinimumSize(dimensaoBotoesBusca);
		buttonBuscaFilial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaFilial);
		painelCentral.add(buttonBuscaFilial, c);
		c.gridx++;
		// Only the value label takes extra width; weightx is reset to 0 at the start of the next
		// row.
		c.weightx = 1;
		labelVlrFilial.setPreferredSize(dimensaoLabels);
		labelVlrFilial.setMinimumSize(dimensaoLabels);
		painelCentral.add(labelVlrFilial, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		labelRequisicao.setLabelFor(textRequisicao);
		labelRequisicao.setDisplayedMnemonic('R');
		painelCentral.add(labelRequisicao, c);
		c.gridx++;
		textRequisicao.setPreferredSize(dimensaoCodigos);
		textRequisicao.setMinimumSize(dimensaoCodigos);
		painelCentral.add(textRequisicao, c);
		c.gridx++;
		buttonBuscaRequisicao.setPreferredSize(dimensaoBotoesBusca);
		buttonBuscaRequisicao.setMinimumSize(dimensaoBotoesBusca);
		buttonBuscaRequisicao.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		painelCentral.add(buttonBuscaRequisicao, c);
		c.gridx++;
		c.weightx = 1;
		labelVlrPaciente.setPreferredSize(dimensaoLabels);
		labelVlrPaciente.setMinimumSize(dimensaoLabels);
		painelCentral.add(labelVlrPaciente, c);

		c.gridy++;
		c.gridx = 0;
		// The table spans the four columns above it and gets all the vertical weight, so it fills
		// the remaining space.
		c.gridwidth = 4;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 1, 0, 1);
		tabelaExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modeloExames.setColumnSize(new int[] { 80, 250, 150, 100, 0 }, tabelaExames);
		painelCentral.add(new JScrollPane(tabelaExames), c);

		// Replaces the inherited buttons with just three; botaoNovo and botaoFechar come from
		// FrmCadPadrao.
		painelBotoes.removeAll();
		painelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
		painelBotoes.add(buttonDadosBrutos);
		painelBotoes.add(botaoNovo);
		painelBotoes.add(botaoFechar);

		// Leaving the branch field looks up whatever was typed, so typing a code and tabbing away
		// fills filialVO.
		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaDadosFilial(textFilial.getText());
			}
		});
		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFilial();
				}
			}
		});
		textRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs only when a branch is loaded and no request is loaded yet, so leaving the
				// field after a lookup does not reload it. The lookup is also skipped when
				// Funcoes.processarFuncaoNumeroTubo returns false for the two fields.
				if (filialVO != null && codigoRequisicao == null && Funcoes.processarFuncaoNumeroTubo(textFilial, textRequisicao)) {
					buscaDadosRequisicao(filialVO.getCodigo().toString(), textRequisicao.getText());
				}
			}
		});
		textRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaRequisicao();
				}
			}
		});
		buttonBuscaFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisaFilial();
			}
		});
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisaRequisicao();
			}
		});
		tabelaExames.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					abrirDadosBrutos();
				}
			}
		});
		tabelaExames.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Consumes Enter so the table does not also act on the key.
					e.consume();
					abrirDadosBrutos();
				}
			}
		});

		// Ends in novo, so the screen opens in its reset state with the default branch loaded.
		novo();
	}

	private void pesquisaFilial() {
		// The assignment is unconditional, so cancelling the search also clears a previously
		// loaded branch; controlaCampos then disables the request inputs.
		filialVO = (FilialVO) new FilialService().pesquisaVO(Laboratorio.getInstancia(), new FilialVO(), "Buscando filiais", true);
		if (filialVO != null) {
			textFilial.setText(filialVO.getCodigo().toString());
			labelVlrFilial.setText(filialVO.getDescricao());
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		controlaCampos();
	}

	private void pesquisaRequisicao() {
		if (filialVO == null) {
			return;
		}
		// Searches requests of the current branch; the chosen row's code is read from the
		// "req_codigo" key and then loaded.
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), filialVO.getCodigo().toString(), false, false, false);
		if (resultado != null) {
			textRequisicao.setText(resultado.get("req_codigo").toString());
			buscaDadosRequisicao(filialVO.getCodigo().toString(), textRequisicao.getText());
		}
	}

	/**
	 * A blank code leaves filialVO unchanged. An unknown code sets filialVO to null and shows "Não
	 * cadastrado". An error also nulls it.
	 */
	private void buscaDadosFilial(String codigoFilial) {
		try {
			if (!Funcoes.textoVazio(codigoFilial)) {
				filialVO = (FilialVO) new FilialService().getVO(codigoFilial.trim());
				if (filialVO != null) {
					textFilial.setText(filialVO.getCodigo().toString());
					labelVlrFilial.setText(filialVO.getDescricao());
				} else {
					labelVlrFilial.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados da filial.\n" + e.getMessage(), e.getStackTrace());
			filialVO = null;
		}
		controlaCampos();
	}

	/**
	 * Busca o paciente e os exames da requisição informada.
	 */
	private void buscaDadosRequisicao(String codigoFilial, String requisicao) {
		// Clears before validating, so a blank or invalid request leaves an empty patient label
		// and table.
		labelVlrPaciente.setText("");
		modeloExames.clear();
		// Both codes must be all digits after trimming: " 123 " passes, "12a" returns here. This
		// keeps Long.parseLong from failing on format. A value too large for long still throws and
		// is reported by the catch.
		if (Funcoes.textoVazio(requisicao) || !requisicao.trim().matches("\\d+") || !codigoFilial.trim().matches("\\d+")) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" select pac.pac_nome ");
		buf.append("   from requisicao req ");
		buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		// Requests marked as excluded are treated as not found.
		buf.append("  where req.fil_codigo = ? and req.req_codigo = ? and not req.req_excluida ");
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		try {
			ps.setLong(1, Long.parseLong(codigoFilial.trim()));
			ps.setLong(2, Long.parseLong(requisicao.trim()));
			ResultSet rs = Conexao.executeQuery(ps);
			// With no row, codigoRequisicao stays null, so the inputs remain editable; the finally
			// block still runs.
			if (!rs.next()) {
				labelVlrPaciente.setText("Requisição não encontrada");
				return;
			}
			labelVlrPaciente.setText(rs.getString("pac_nome"));
			rs.close();
			ps.close();

			// Reuses the builder for the exam query.
			buf.setLength(0);
			buf.append(" select exr.exa_codigo, exa.exa_descricao, exr.mco_codigo, exr.exr_situacao ");
			// Uses the exam row's own material description when it is non-empty after trimming,
			// otherwise the collection-material description. For example, "  " trims to '', NULLIF
			// turns that into null, and mco_descricao is used.
			buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_descricaomaterial), ''), mco.mco_descricao) as descricaomaterial ");
			buf.append("   from examerequisicao exr ");
			// Left joins keep exam rows that have no matching exam or material record; those rows
			// show null descriptions.
			buf.append("   left join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
			buf.append("   left join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
			buf.append("  where exr.fil_codigo = ? and exr.req_codigo = ? and not exr.exr_excluido ");
			buf.append("  order by exr.exa_codigo, exr.mco_codigo ");
			ps = Conexao.getPreparedStatement(buf.toString());
			ps.setLong(1, Long.parseLong(codigoFilial.trim()));
			ps.setLong(2, Long.parseLong(requisicao.trim()));
			rs = Conexao.executeQuery(ps);
			while (rs.next()) {
				modeloExames.addLine(new Object[] { rs.getString("exa_codigo"), rs.getString("exa_descricao"), rs.getString("descricaomaterial"),
						Tipos.tipoSituacaoExame(rs.getString("exr_situacao")), rs.getString("mco_codigo") });
			}
			// Set even when no exams are found. The inputs are then locked and the Dados brutos
			// button is disabled, since the row count is 0.
			codigoRequisicao = requisicao.trim();
			if (modeloExames.getRowCount() > 0) {
				// Preselects the first row so that Enter or the button works at once.
				tabelaExames.setRowSelectionInterval(0, 0);
				ScreenUtil.requisitarFoco(tabelaExames);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Erro ao buscar os dados da requisição.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			// Runs on every path, including the not-found return: it closes the current statement
			// and refreshes which fields are enabled.
			Conexao.fecharStatement(ps);
			controlaCampos();
		}
	}

	/**
	 * Abre a digitação e o histórico dos dados brutos do exame selecionado.
	 */
	private void abrirDadosBrutos() {
		int linha = tabelaExames.getSelectedRow();
		// Does nothing unless a request is loaded and a valid row is selected.
		if (codigoRequisicao == null || linha < 0 || linha >= modeloExames.getRowCount()) {
			return;
		}
		String exame = (String) modeloExames.getValueAt(linha, COLUNA_EXAME);
		String material = (String) modeloExames.getValueAt(linha, COLUNA_CODIGO_MATERIAL);
		// When novaInstancia returns null nothing opens, but focus still returns to the table.
		EditarDadosBrutos dialogo = EditarDadosBrutos.novaInstancia(Laboratorio.getInstancia());
		if (dialogo != null) {
			dialogo.setRequisicao(filialVO.getCodigo().toString(), codigoRequisicao, exame, material);
			dialogo.setVisible(true);
		}
		ScreenUtil.requisitarFoco(tabelaExames);
	}

	private void controlaCampos() {
		boolean semRequisicao = codigoRequisicao == null;
		// When the integration type equals "N", the branch inputs are never enabled and the branch
		// comes only from Variaveis.filialPadrao.
		boolean integrado = !ParametrosGerais.getTipoIntegracao().equals("N");
		textFilial.setEnabled(semRequisicao && integrado);
		buttonBuscaFilial.setEnabled(semRequisicao && integrado);
		// Request input needs a loaded branch and no loaded request.
		textRequisicao.setEnabled(semRequisicao && filialVO != null);
		buttonBuscaRequisicao.setEnabled(semRequisicao && filialVO != null);
		buttonDadosBrutos.setEnabled(modeloExames.getRowCount() > 0);
		botaoNovo.setEnabled(true);
		botaoFechar.setEnabled(true);
	}

	@Override
	public void novo() {
		setStatus(2);
		textFilial.clear();
		textRequisicao.clear();
		labelVlrFilial.setText("");
		labelVlrPaciente.setText("");
		modeloExames.clear();
		filialVO = null;
		codigoRequisicao = null;
		// Loads the default branch; if it is blank, filialVO stays null and the request inputs
		// stay disabled.
		buscaDadosFilial(Variaveis.filialPadrao);
		// Focus follows controlaCampos: with type "N" the branch field is disabled, so the request
		// field gets focus.
		if (ParametrosGerais.getTipoIntegracao().equals("N")) {
			ScreenUtil.requisitarFoco(textRequisicao);
		} else {
			ScreenUtil.requisitarFoco(textFilial);
		}
	}

	/**
	 * Empty: this screen's button panel exposes only Dados brutos, Novo and Fechar.
	 */
	@Override
	@Deprecated
	public void salvar() {
	}

	@Override
	@Deprecated
	public void cancelar() {
	}

	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	@Deprecated
	public void editar() {
	}

	@Override
	public void fechar() {
		// Only hides the screen; its state stays as it was.
		setVisible(false);
	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		// Always false; no field validation happens on this screen.
		return false;
	}

	@Override
	@Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	@Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	public static long getModuloAcesso() {
		// Parsed from the string on each call; the leading zero is dropped, giving 400300300.
		return Long.parseLong("0400300300");
	}
}
