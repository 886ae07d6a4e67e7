/*
 * Swing maintenance form that links a situação and a convênio of the default branch to a list of
 * exam/material pairs. The pairs are stored as one row in agrupasituacao plus one row per pair in
 * exameagrupasituacao. The inherited status decides what can be edited: novo sets 2, editar and
 * the focus-loss lookups set 3, excluir sets 4, and finished or cancelled work returns to 1, with
 * controlaCampos re-applied after each change. Focus-loss listeners fill the description labels
 * and, when a saved grouping already exists for the typed keys, load it into the grid through
 * buscaSituacaoPai or buscaDados. Exams are added to the grid with OK and removed with Delete, and
 * nothing reaches the database until salvar rewrites the header row and inserts every grid line.
 */
package evtevex.laboratorio.cadastro.agrupamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Tela de agrupamento de exames a serem adicionados à requisição por situação
 */
public class AgrupaSituacao extends FrmCadPadrao {
	
	/**
	 * The panel has no layout manager, so every child only appears where setBounds in jbInit or
	 * posicionaComponentes places it.
	 */
	private JPanel panelExame = new JPanel(null);
	private JLabel labelExameFilho = new JLabel("Exame:");
	private JLabel labelSituacao = new JLabel("Situação:");
	private JLabel labelConvenio = new JLabel("Convênio:");
	private TTextField txtCodExameFilho = new TTextField(5);
	private JComboBox comboExameFilho = new JComboBox<>();
	private TTextField txtCodSituacao = new TTextField(5, TTextField.INTEIRO);
	private TTextField txtCodConvenio = new TTextField(5, TTextField.INTEIRO);
	private JLabel labelDescExameFilho = new JLabel();
	private JLabel labelDescSituacao = new JLabel();
	private JLabel labelDescConvenio = new JLabel();
	private JButton buttonBuscaExameFilho = new JButton();
	private JButton buttonBuscaSituacao = new JButton();
	private JButton buttonBuscaConvenio = new JButton();
	private JButton buttonOK = new JButton("OK");
	/**
	 * Its state is saved into asi_ignorarconvenio. Ticking it runs validaQtdeAgrupamentoExame,
	 * which can untick it again.
	 */
	private JCheckBox checkIgnorarConvenio = new JCheckBox("Permitir que todos os convênios utilizem este agrupamento");
	private JTable tableExames = new JTable();
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	/**
	 * The grid is the in-memory list that salvar writes, one exameagrupasituacao row per line:
	 * column 0 holds the exam code text, column 1 a DadosMaterial and column 2 the exam
	 * description.
	 */
	private ModeloGridTable modelo =  
		new ModeloGridTable(new String[]{"Código", "Material", "Exame"});
	/**
	 * These column indexes are shared by the duplicate check in localizaExameFilho and by the
	 * insert loop in salvar, so both must change if the column order changes.
	 */
	private final int COLUNA_CODIGO_EXAME = 0;
	private final int COLUNA_MATERIAL = 1;
	
	/**
	 * Construtor da classe.
	 */
	public AgrupaSituacao() {
		try {
			// A failure while building the layout is shown through ErrorLogger instead of being
			// thrown, so construction still finishes.
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
				"AgrupaSituacao");
		}
		txtCodExameFilho.setUpperCase(true);
	}
	
	/**
	 * Posiciona os componentes no painel dos exames agrupados
	 */
	private void posicionaComponentes() {
		// The right-hand widgets stretch with the panel width. With a width of 600, the situação
		// and convênio labels get 433 px, the exam label starts at 263 with 289 px and ends at
		// 552, and OK sits at x 555, ending 5 px from the edge.
		labelDescSituacao.setBounds(162, 5, panelExame.getWidth() - 167, 20);
		labelDescConvenio.setBounds(162, 26, panelExame.getWidth() - 167, 20);
		labelDescExameFilho.setBounds(263, 47, panelExame.getWidth() - 311, 20);
		buttonOK.setBounds(panelExame.getWidth() - 45, 47, 40, 20);
	}

	private void jbInit() throws Exception {
		setLabelDescricao("Agrupamento de exames a serem adicionados à requisição por situação");
		setLabelFormulario("Agrupamento Exames/Situação");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/exm_situacao.jpg"));
		
		// Only the height matters under BorderLayout.NORTH, and 70 fits the three 20 px rows
		// placed at y 5, 26 and 47.
		panelExame.setPreferredSize(new Dimension(10, 70));
		labelSituacao.setBounds(2, 7, 69, 14);
		txtCodSituacao.setBounds(71, 5, 69, 20);
		buttonBuscaSituacao.setBounds(141, 5, 20, 20);
		labelDescSituacao.setBounds(162, 5, 150, 20);
		labelConvenio.setBounds(2, 28, 69, 14);
		txtCodConvenio.setBounds(71, 26, 69, 20);
		buttonBuscaConvenio.setBounds(141, 26, 20, 20);
		labelDescConvenio.setBounds(162, 26, 150, 20);
		labelExameFilho.setBounds(2, 49, 69, 14);
		txtCodExameFilho.setBounds(71, 47, 69, 20);
		buttonBuscaExameFilho.setBounds(141, 47, 20, 20);
		comboExameFilho.setBounds(162, 47, 100, 20);
		labelDescExameFilho.setBounds(263, 47, 150, 20);
		buttonOK.setBounds(414, 47, 40, 20);
		
		Funcoes.imagemPesquisa(buttonBuscaExameFilho);
		Funcoes.imagemPesquisa(buttonBuscaSituacao);
		Funcoes.imagemPesquisa(buttonBuscaConvenio);
		ScreenUtil.setBorda(new Component[]{labelDescExameFilho, labelDescSituacao,
			labelDescConvenio}, new TitledBorder(""));

		painelCentral.setLayout(new BorderLayout());
		add(painelCentral, BorderLayout.CENTER);
		painelCentral.add(panelExame, BorderLayout.NORTH);
		painelCentral.add(scrollExames, BorderLayout.CENTER);
		painelCentral.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
			checkIgnorarConvenio), BorderLayout.SOUTH);
		panelExame.add(labelExameFilho);
		panelExame.add(labelSituacao);
		panelExame.add(labelConvenio);
		panelExame.add(txtCodExameFilho);
		panelExame.add(comboExameFilho);
		panelExame.add(txtCodSituacao);
		panelExame.add(txtCodConvenio);
		panelExame.add(labelDescExameFilho);
		panelExame.add(labelDescSituacao);
		panelExame.add(labelDescConvenio);
		panelExame.add(buttonBuscaExameFilho);
		panelExame.add(buttonBuscaSituacao);
		panelExame.add(buttonBuscaConvenio);
		panelExame.add(buttonOK);
		
		tableExames.setModel(modelo);
		// Widths are given for the code, material and description columns in that order.
		modelo.setColumnSize(new int[]{100, 80, 0}, tableExames);
		buttonOK.setMargin(new Insets(2, 2, 2, 2));
		buttonBuscaExameFilho.setFocusable(false);
		buttonBuscaSituacao.setFocusable(false);
		buttonBuscaConvenio.setFocusable(false);
		
		// Applies the initial status to the controls before any listener is attached.
		controlaCampos();
		
		//Eventos
		panelExame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});
		
		buttonBuscaExameFilho.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaExame(txtCodExameFilho);
			}
		});
		
		buttonBuscaSituacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaSituacao();
			}
		});
		
		buttonBuscaConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaConvenio();
			}
		});
		
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An exam is added only when its code is filled and known, a situação and a
				// convênio are filled, and a material is chosen in the combo.
				if (!Funcoes.textoVazio(txtCodExameFilho.getText())
						&& !labelDescExameFilho.getText().equals("Não cadastrado")
						&& !Funcoes.textoVazio(txtCodSituacao.getText())
						&& !Funcoes.textoVazio(txtCodConvenio.getText())
						&& comboExameFilho.getSelectedItem() != null) {
					DadosMaterial material = (DadosMaterial)
						comboExameFilho.getSelectedItem();
					// localizaExameFilho is true when the same code and material pair is not yet
					// in the grid, so a repeated pair is skipped without a message.
					boolean localizaExame = localizaExameFilho(txtCodExameFilho.getText(),
						material);
					if (localizaExame) {
						modelo.addLine(new Object[]{
							txtCodExameFilho.getText(), comboExameFilho.getSelectedItem(),
							labelDescExameFilho.getText()
						});
					}
					// The exam entry fields are cleared whether or not the line was added, ready
					// for the next exam.
					txtCodExameFilho.clear();
					comboExameFilho.removeAllItems();
					labelDescExameFilho.setText("");
				}
				txtCodExameFilho.requestFocus();
			}
		});
	
		tableExames.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected line from the grid only after confirmation; the
				// database changes only on the next save.
				if ((tableExames.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_DELETE)
						&& (Funcoes.mensagem(AgrupaSituacao.this, "Deseja excluir o registro selecionado?",
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
					modelo.removeLine(tableExames.getSelectedRow());
				}
			}
		});
		
		txtCodExameFilho.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
						// Leaving the exam code fills the material combo for the default branch,
						// which the OK button then requires a selection from.
						ExameUtil.carregarMateriaisColeta(txtCodExameFilho.getText(), Variaveis.filialPadrao,
							comboExameFilho);
					}
				} catch (SQLException ex) {
					ErrorLogger.mostraMensagem(AgrupaSituacao.this, ex.getMessage(), ex.getStackTrace(),
						"AgrupaSituacao");
				}
			}
		});
		
		txtCodSituacao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodSituacao.getText())) {
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(Variaveis.filialPadrao);
						buf.append(" and sit_codigo = ");
						buf.append(codigoNumerico(txtCodSituacao.getText()));
						buf.append(" and sit_inativo = false ");
						// buscaSituacaoPai returns true whenever a grouping for all convênios
						// exists, even if the user declines to edit it. In that case the
						// description lookup is skipped because that method has already filled or
						// cleared the fields.
						if (!buscaSituacaoPai()) {
							String descricao = DBUtil.getDescricao("select sit_descricao from situacao", 
								buf.toString(), "sit_descricao");
							labelDescSituacao.setText(descricao);
						}
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaSituacao.this, ex.getMessage(), ex.getStackTrace(),
							"AgrupaSituacao");
					}
				}
			};
		});
		
		txtCodConvenio.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodConvenio.getText())) {
					try {
						StringBuilder buf = new StringBuilder(
							"fil_codigo = ");
						buf.append(Variaveis.filialPadrao);
						buf.append(" and con_codigo = ");
						buf.append(codigoNumerico(txtCodConvenio.getText()));
						String descricao = DBUtil.getDescricao("select con_fantasia from convenios", 
							buf.toString(), "con_fantasia");
						labelDescConvenio.setText(descricao);
						// When a grouping already exists for this situação and convênio, the form
						// switches to edit mode 3, which locks both key fields.
						if (buscaDados()) {
							setStatus(3);
							controlaCampos();
						}
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaSituacao.this, ex.getMessage(), ex.getStackTrace(),
							"AgrupaSituacao");
					}
				}
			};
		});
		
		comboExameFilho.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Leaving the material combo looks up the exam description, which the OK button
				// checks against "Não cadastrado".
				if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
					StringBuilder buf = new StringBuilder("fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and exa_codigo = '");
					// Aspas simples duplicadas para não quebrar o literal SQL
					buf.append(txtCodExameFilho.getText().replace("'", "''"));
					buf.append("'");
					try {
						String descricao = DBUtil.getDescricao("select exa_descricao from exames", 
							buf.toString(), "exa_descricao");
						labelDescExameFilho.setText(descricao);
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaSituacao.this, ex.getMessage(), ex.getStackTrace(),
							"AgrupaSituacao");
					}
				}
			};
		});
		
		checkIgnorarConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (checkIgnorarConvenio.isSelected()) {
					// Only ticking is checked; unticking never queries.
					validaQtdeAgrupamentoExame(txtCodSituacao.getText());
				}
			}
		});
	}
	
	/**
	 * Verifica a quantidades de agrupamentos para os exames da situação e a situação em si.
	 * Verifica para determinar se o agrupamento da situação vai permitir que todos os convênios
	 * consigam utilizar estes exames.
	 */
	private void validaQtdeAgrupamentoExame(String codigoExame) {
		// qtde ends up as the number of distinct convênios that already have a per-convênio
		// grouping for this situação.
		int qtde = 0;
		int ultimoConvenio = -1;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select a.con_codigo, count(a.sit_codigo) ");
		buf.append("from exameagrupasituacao a ");
		// With the left join, an exam row with no matching agrupasituacao row gives NULL in the
		// NOT condition, so the WHERE drops it and only rows whose header has the flag false are
		// counted.
		buf.append("left join agrupasituacao c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
		buf.append("and a.sit_codigo = c.sit_codigo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.sit_codigo = ");
		
		try {
			buf.append(codigoNumerico(txtCodSituacao.getText()));
			buf.append(" and not c.asi_ignorarconvenio ");
			buf.append("group by a.con_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The first row sets ultimoConvenio and counts 1, and each later row counts 1 more
			// when its con_codigo differs from that first one. Rows grouped for convênios 5, 7 and
			// 9 give qtde 3.
			while (rs.next()) {
				if (ultimoConvenio == -1) {
					ultimoConvenio = rs.getInt("con_codigo");
					qtde += 1;
				}
				if (ultimoConvenio != rs.getInt("con_codigo")) {
					qtde += 1;
				}
			}
			// When editing (status 3), the one allowed grouping is the one being edited, so any
			// count other than 1 blocks. When creating (status 2), any existing grouping blocks. A
			// blocked case warns and unticks the checkbox.
			if ((qtde != 1 && getStatus() == 3)
					|| (qtde > 0 && getStatus() == 2)) {
				Funcoes.mensagem(this,
					"Nâo é possível utilizar o agrupamento para todos os convênios,\n"
						+ " pois há configurações de agrupamento para a situação.",
					Funcoes.MENSAGEM_AVISO);
				checkIgnorarConvenio.setSelected(false);
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric situação code rejected by codigoNumerico, is
			// only shown as a message and leaves the checkbox as it is.
			Funcoes.mensagem(this,
				"Situação inesperada.\nMensagem apresentada:" + e.toString(),
				Funcoes.MENSAGEM_ERRO);
		}
	}
	
	/**
	 * Verifica se a situação informada ao digitar o código já está agrupada para todos os convênios.
	 * Se estiver, pode editar o agrupamento existente.
	 * @return false caso não haja o agrupamento geral
	 */
	private boolean buscaSituacaoPai() {
		boolean retorno = false;
		if (Funcoes.textoVazio(txtCodSituacao.getText())) {
			return retorno;
		}
		// The grid is emptied before the query, so it stays empty when no general grouping is
		// found.
		modelo.clear();
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select a.con_codigo, a.exa_codigo, a.mco_codigo, ");
		buf.append("b.exa_descricao, c.asi_ignorarconvenio ");
		buf.append("from exameagrupasituacao a ");
		buf.append("left join agrupasituacao c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
		buf.append("and a.sit_codigo = c.sit_codigo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.sit_codigo = ");
		try {
			buf.append(codigoNumerico(txtCodSituacao.getText()));
			// Only exam rows whose header is flagged for all convênios are selected, so a match
			// means a general grouping exists.
			buf.append(" and c.asi_ignorarconvenio ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// rs.next() moves onto the first row. The do-while below reads that row before
			// advancing, so it is not skipped.
			retorno = rs.next();
			if (retorno) {
				if (Funcoes.mensagem(this, "A situação já possui agrupamento que permite a "
						+ "utilização para todos os convênios, deseja edita-lo?",
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					setStatus(3);
					controlaCampos();
					// The checkbox and convênio come from the first row; all rows share the same
					// situação and flag filter.
					checkIgnorarConvenio.setSelected(rs.getBoolean("asi_ignorarconvenio"));
					txtCodConvenio.setText(rs.getString("con_codigo"));
					if (!Funcoes.textoVazio(txtCodSituacao)) {
						// The builder is emptied and reused for the WHERE text of each description
						// lookup.
						buf.delete(0, buf.length());
						buf.append("fil_codigo = ");
						buf.append(Variaveis.filialPadrao);
						buf.append(" and con_codigo = ");
						buf.append(rs.getString("con_codigo"));
						String descricao = DBUtil.getDescricao("select con_fantasia from convenios",
							buf.toString(), "con_fantasia");
						labelDescConvenio.setText(descricao);
						buf.delete(0, buf.length());
						buf.append("fil_codigo = ");
						buf.append(Variaveis.filialPadrao);
						buf.append(" and sit_codigo = ");
						buf.append(codigoNumerico(txtCodSituacao.getText()));
						buf.append(" and sit_inativo = false ");
						descricao = DBUtil.getDescricao("select sit_descricao from situacao", 
							buf.toString(), "sit_descricao");
						labelDescSituacao.setText(descricao);
					}
					do {
						DadosMaterial material = ExameUtil.getDadosMaterial(
							Variaveis.filialPadrao, rs.getInt("mco_codigo"));
						modelo.addLine(new Object[]{rs.getString("exa_codigo"), material,
							rs.getString("exa_descricao")});
					} while (rs.next());
					txtCodExameFilho.requestFocus();
				} else {
					// Declining clears the whole form and sends the user back to choose another
					// situação.
					limparCampos();
					txtCodSituacao.requestFocus();
				}
			} else {
				// Without a general grouping, input continues at the convênio field, whose
				// focus-loss listener checks for a per-convênio grouping.
				txtCodConvenio.requestFocus();
			}
			rs.close();
		} catch (Exception ex) {
			Funcoes.mensagem(this,
					"Situação inesperada.\nMensagem apresentada:" + ex.toString(),
					Funcoes.MENSAGEM_ERRO);
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
				"AgrupaSituacao");
		}
		// The statement is closed after the catch, so it is released on success and on failure.
		Conexao.fecharStatement(st);
		return retorno;
	}
	
	/**
	 * Filtra os exames agrupados para a situação e convênio informados 
	 * @return false caso não haja dados
	 */
	private boolean buscaDados() {
		boolean retorno = false;
		// Both keys are needed; with either empty, nothing is queried and the grid keeps its
		// contents.
		if (Funcoes.textoVazio(txtCodSituacao.getText()) || Funcoes.textoVazio(txtCodConvenio.getText())) {
			return retorno;
		}
		modelo.clear();
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, ");
		buf.append("b.exa_descricao, c.asi_ignorarconvenio ");
		buf.append("from exameagrupasituacao a ");
		buf.append("left join agrupasituacao c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
		buf.append("and a.sit_codigo = c.sit_codigo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.sit_codigo = ");
		try {
			buf.append(codigoNumerico(txtCodSituacao.getText()));
			buf.append(" and a.con_codigo = ");
			buf.append(codigoNumerico(txtCodConvenio.getText()));
			// Rows come back sorted by exam code, then material code, which is the order they
			// appear in the grid.
			buf.append(" order by a.exa_codigo, a.mco_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			retorno = rs.next();
			if (retorno) {
				// The flag is read once from the first row, since all rows join the same
				// agrupasituacao header.
				checkIgnorarConvenio.setSelected(rs.getBoolean("asi_ignorarconvenio"));
				do {
					DadosMaterial material = ExameUtil.getDadosMaterial(
						Variaveis.filialPadrao, rs.getInt("mco_codigo"));
					modelo.addLine(new Object[]{rs.getString("exa_codigo"), material,
						rs.getString("exa_descricao")});
				} while (rs.next());
			}
			rs.close();
			txtCodExameFilho.requestFocus();
		} catch (Exception ex) {
			// Errors here, including an invalid code, are logged and the method returns false
			// unless rows had already been read.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
				"AgrupaSituacao");
		}
		Conexao.fecharStatement(st);
		return retorno;
	}
	
	/**
	 * Localiza o exame com o material informado entre os exames já agrupados
	 * @param exame código do exame a pesquisar 
	 * @param material material do exame
	 * @return true caso o exame não tenha sido localizado
	 */
	private boolean localizaExameFilho(String exame, DadosMaterial material) {
		// ExameUtil.localizaExame searches the grid by code and material columns and gives a
		// negative result when the pair is absent, so the method returns true for a new pair.
		int retorno = ExameUtil.localizaExame(exame, material, modelo, COLUNA_CODIGO_EXAME,
			COLUNA_MATERIAL);
		return (retorno < 0);
	}
	
	/**
	 * Converte o código digitado para o valor numérico usado na consulta
	 * @param texto código digitado
	 * @return o código numérico em texto
	 */
	private static String codigoNumerico(String texto) throws SQLException {
		try {
			// Normalises the text so only digits reach the SQL: " 0012 " gives "12". Text that
			// does not parse, including an empty string, becomes an SQLException handled by the
			// caller's catch block.
			return String.valueOf(Long.parseLong(texto.trim()));
		} catch (NumberFormatException ex) {
			throw new SQLException("Código inválido: " + texto);
		}
	}
	
	/**
	 * Método invocado ao pressionar F2
	 */
	@Override
	public void pressioneiF2() {
		// F2 opens the search that belongs to whichever of the three code fields has focus;
		// elsewhere it does nothing.
		if (txtCodExameFilho.hasFocus()) {
			buscaExame(txtCodExameFilho);
		} else if (txtCodSituacao.hasFocus()) {
			buscaSituacao();
		} else if (txtCodConvenio.hasFocus()) {
			buscaConvenio();
		}
	}
	
	/**
	 * Pesquisa um exame e preenche o código no campo informado
	 * @param campo o text field a receber o código
	 */
	private void buscaExame(TTextField campo) {
		// A null result means the search closed without a choice and the field keeps its text.
		// Focus returns to the field either way, so leaving it later triggers its focus-loss
		// lookup.
		Hashtable resultado = Pesquisas.exame(this.getTopLevelAncestor(), true, false);
		if (resultado != null) {
			campo.setText(resultado.get("exa_codigo").toString());
		}
		campo.requestFocus();
	}
	
	/**
	 * Pesquisa uma situação e preenche o seu código
	 */
	private void buscaSituacao() {
		Hashtable situacao = Pesquisas.situacao(this.getTopLevelAncestor(), true, false);
		if (situacao != null) {
			txtCodSituacao.setText(situacao.get("sit_codigo").toString());
		}
		txtCodSituacao.grabFocus();
	}
	
	/**
	 * Pesquisa um convênio e preenche o seu código
	 */
	private void buscaConvenio() {
		Hashtable convenio = Pesquisas.convenio(this.getTopLevelAncestor(), true, false);
		if (convenio != null) {
			txtCodConvenio.setText(convenio.get("con_codigo").toString());
		}
		txtCodConvenio.grabFocus();
	}
	
	/**
	 * Método invocado ao clicar em novo
	 */
	@Override
	public void novo() {
		// Fields are cleared before status 2 so the key fields open empty and editable.
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodSituacao.requestFocus();
	}

	/**
	 * Método invocado ao clicar em salvar
	 */
	@Override
	public void salvar() {
		// Nothing is written unless every check in validaCampos passes.
		if (validaCampos()) {
			Statement st = Conexao.getStatement();
			try {
				// The header key is first written with DELETE and then inserted again below, so
				// saving an existing grouping replaces its header row.
				SalvaDados salvar = new SalvaDados("agrupasituacao",
						SalvaDados.DELETE);
				salvar.adicionaCampo("fil_codigo", 2, false, 
					true, Variaveis.filialPadrao);
				salvar.adicionaCampo("sit_codigo", 2, false, 
					true, txtCodSituacao.getText());
				salvar.adicionaCampo("con_codigo", 2, false, 
					true, txtCodConvenio.getText());
				DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaSituacao());
				
				// The same key was just written with DELETE, which is also what excluir uses
				// on this table. Only after that is the row written again with INSERT,
				// carrying the current flag.
				salvar.setOperacao(SalvaDados.INSERT);
				salvar.limpar();
				salvar.adicionaCampo("fil_codigo", 2, false, 
					true, Variaveis.filialPadrao);
				salvar.adicionaCampo("sit_codigo", 2, false, 
					true, txtCodSituacao.getText());
				salvar.adicionaCampo("con_codigo", 2, false, 
					true, txtCodConvenio.getText());
				salvar.adicionaCampo("asi_ignorarconvenio", 4, false, 
					true, Boolean.valueOf(checkIgnorarConvenio.isSelected()));
				DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaSituacao());
				
				// Every grid line becomes one exameagrupasituacao insert with the same branch,
				// situação and convênio as the header, plus its exam code and material code.
				salvar.setOperacao(SalvaDados.INSERT);
				salvar.setTabela("exameagrupasituacao");
				for (int i = 0; i < tableExames.getRowCount(); i++) {
					salvar.limpar();
					salvar.adicionaCampo("fil_codigo", 2, false,
						true, Variaveis.filialPadrao);
					salvar.adicionaCampo("sit_codigo", 2, false,
						true, txtCodSituacao.getText());
					salvar.adicionaCampo("con_codigo", 2, false,
						true, txtCodConvenio.getText());
					salvar.adicionaCampo("exa_codigo", 0, false,
						true, modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString());
					salvar.adicionaCampo("mco_codigo", 2, false,
						true, Integer.valueOf(((DadosMaterial)modelo.getValueAt(i, COLUNA_MATERIAL)).getCodigo()));
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaSituacao());
				}
				// arquivaSQL is reached only after every write above succeeded; any exception
				// jumps to the catch, which calls anulaSQL instead.
				Conexao.arquivaSQL();
				// The form is cleared and returns to status 1 only after the save worked. On
				// failure the entered data stays in the form.
				limparCampos();
				setStatus(1);
				controlaCampos();
			} catch (Exception ex) {
				try {
					// An SQLException from anulaSQL is ignored so that the original error is the
					// one shown.
					Conexao.anulaSQL();
				} catch (SQLException e) {
					//Dados não inseridos estou anulando um INSERT
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
					"AgrupaSituacao");
			}
			// The statement is closed after both the success and failure paths.
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Método invocado ao clicar em cancelar
	 */
	@Override
	public void cancelar() {
		// Only a confirmed cancel discards the entered data and returns to status 1; otherwise the
		// form stays as it is.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.",
				Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Método invocado ao clicar em excluir
	 */
	@Override
	public void excluir() {
		// The search fills the key fields; the delete uses them, so the fields are cleared first.
		limparCampos();
		//Testa se deve identificar o código do registro
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				Statement st = Conexao.getStatement();
				try {
					// Status 4 is set while deleting so controlaCampos disables all editing
					// controls.
					setStatus(4);
					controlaCampos();
					SalvaDados salvar = new SalvaDados("agrupasituacao",
							SalvaDados.DELETE);
					salvar.adicionaCampo("fil_codigo", 2,
						false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("sit_codigo", 2,
						false, true, txtCodSituacao.getText());
					salvar.adicionaCampo("con_codigo", 2,
						false, true, txtCodConvenio.getText());
					// Only the agrupasituacao row for this key is written with DELETE here.
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaSituacao());
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e) {
					}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
						"AgrupaSituacao");
				}
				Conexao.fecharStatement(st);
				// The form is reset to status 1 whether the delete succeeded or failed.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Método invocado ao clicar em editar
	 */
	@Override
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			// Editing needs both a chosen record and at least one exam row for it; with no rows a
			// warning is shown and the form returns to status 1.
			if (buscaDados()) {
				setStatus(3);
				controlaCampos();
			} else {
				Funcoes.mensagem(this, "Agrupamento não localizado", Funcoes.MENSAGEM_AVISO);
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Método invocado ao clicar em fechar
	 */
	@Override
	public void fechar() {
		// In status 1 the form hides at once; in any other status it hides only after the user
		// answers yes.
		if ((getStatus() == 1)
				|| (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			this.setVisible(false);
		}
	}

	/**
	 * Valida os campos do formulário
	 * @return true se todos os campos estiverem preenchidos
	 */
	@Override
	public boolean validaCampos() {
		// Checks run in order and stop at the first failure, which shows its message and moves
		// focus to the field at fault.
		if (Funcoes.textoVazio(txtCodSituacao.getText())) {
			Funcoes.mensagem(this, "Situação não informada", Funcoes.MENSAGEM_ERRO);
			txtCodSituacao.grabFocus();
			return false;
		} else if ((!Funcoes.textoVazio(txtCodSituacao.getText()))
				&& (labelDescSituacao.getText().equals("Não cadastrado"))) {
			Funcoes.mensagem(this, "Situação não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodSituacao.grabFocus();
			return false;
		} else if (Funcoes.textoVazio(txtCodConvenio.getText())) {
			Funcoes.mensagem(this, "Convênio não informado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.grabFocus();
			return false;
		} else if ((!Funcoes.textoVazio(txtCodConvenio.getText()))
				&& (labelDescConvenio.getText().equals("Não cadastrado"))) {
			Funcoes.mensagem(this, "Convênio não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.grabFocus();
			return false;
		} else if (modelo.getRowCount() == 0) {
			Funcoes.mensagem(this, "Nenhum exame foi agrupado", Funcoes.MENSAGEM_ERRO);
			txtCodExameFilho.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Limpa os campos do formulário
	 */
	private void limparCampos() {
		txtCodExameFilho.clear();
		txtCodSituacao.clear();
		txtCodConvenio.clear();
		checkIgnorarConvenio.setSelected(false);
		labelDescExameFilho.setText("");
		labelDescSituacao.setText("");
		labelDescConvenio.setText("");
		// Clearing the combo and grid as well ensures no material or exam line from the previous
		// record survives.
		comboExameFilho.removeAllItems();
		modelo.clear();
	}

	/**
	 * Ativa/Desativa os controles do formulário
	 */
	private void controlaCampos() {
		// Exam entry, the checkbox and OK are available in statuses 2 and 3, while the situação
		// and convênio keys are editable only in status 2, so an existing grouping's key cannot be
		// changed while editing.
		txtCodExameFilho.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		txtCodSituacao.setEnabled(getStatus() == 2);
		txtCodConvenio.setEnabled(getStatus() == 2);
		comboExameFilho.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		buttonBuscaSituacao.setEnabled(getStatus() == 2);
		buttonBuscaConvenio.setEnabled(getStatus() == 2);
		buttonBuscaExameFilho.setEnabled(getStatus() == 2 
				|| getStatus() == 3);
		buttonOK.setEnabled(getStatus() == 2 
				|| getStatus() == 3);
		checkIgnorarConvenio.setEnabled(getStatus() == 2
				|| getStatus() == 3);
	}

	public static long getModuloAcesso() {
		// Parsing drops the leading zero, so the value is 101901230.
		return Long.parseLong("0101901230");
	}

	/**
	 * Define os acessos do formulário
	 */
	@Override
	public void defineAcessos() {
		// The insert, edit and delete codes are parsed the same way and lose their leading zero
		// too.
		setModuloAcesso(AgrupaSituacao.getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901231"));
		setModuloEdita(Long.parseLong("0101901232"));
		setModuloApaga(Long.parseLong("0101901233"));
	}
	
	/**
	 * Realiza a pesquisa dos dados para editar ou excluir
	 * @return true caso contenha dados no resultado da pesquisa
	 */
	private boolean pesquisar() {
		// Asks the search dialog for an existing grouping and copies its codes and descriptions
		// into the form; a null result leaves the fields unchanged.
		Hashtable resultado = Pesquisas.agrupaSituacao(getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if (retorno) {
			txtCodSituacao.setText(resultado.get("sit_codigo").toString());
			labelDescSituacao.setText(resultado.get("sit_descricao").toString());
			txtCodConvenio.setText(resultado.get("con_codigo").toString());
			labelDescConvenio.setText(resultado.get("con_fantasia").toString());
		}
		// Focus moves to the convênio field even when the search is cancelled.
		txtCodConvenio.requestFocus();
		return retorno;
	}
	
	/**
	 * Inabilitado
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}
	
	/**
	 * Inabilitado
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}
