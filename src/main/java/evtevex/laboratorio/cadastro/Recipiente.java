/*
 * Swing registration form for laboratory recipients, holding code, description, type, capacity,
 * measurement unit, minimum volume and a grid of materials with quantities. The superclass status
 * drives everything: 1 leaves the form idle, 2 makes a new record and 3 edits an existing one, and
 * controlaCampos enables fields to match. Data is loaded when txtCodigo loses focus, unit and
 * material descriptions are filled when their code fields lose focus, and bOKMat adds or
 * overwrites grid rows using linhaAlterada. salvar writes the recipient, then deletes and
 * reinserts its recipmaterial rows, ending with Conexao.arquivaSQL on success or Conexao.anulaSQL
 * on an exception.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class Recipiente
		extends FrmCadPadrao {
	/**
	 * Index 0 is "Triagem" and index 1 is "Coleta"; salvar stores the first letter of the selected
	 * text, and loading maps "T" to index 0 and any other value to index 1.
	 */
	private JComboBox comboTipo;
	private JLabel labelCodigo;
	private TTextField txtCodigo;
	private TTextField txtDescricao;
	private JLabel labelDescricao;
	private JLabel labelTipo;
	private TTextField txtCodUnidade;
	private TTextField txtDescUnidade;
	private TTextField txtCapacidade;
	private JLabel labelUnidade;
	private JLabel labelCapacidade;
	private JButton bBuscaUnidade;
	/**
	 * Built at field initialisation rather than in jbInit, with a decimal mask of 3 places.
	 */
	private TTextField textVolumeMinimo = new TTextField(8, TTextField.DECIMAL, 3);
	private JPanel panelMat;
	private JLabel labelMaterial;
	private JLabel labelQtde;
	private TTextField txtCodMat;
	private TTextField txtDescMat;
	private TTextField txtQtdeMat;
	private JButton bBuscaMat;
	private JButton bOKMat;
	private JTable tableMat;
	private JScrollPane scrollPane;

	/**
	 * Three columns: material code, description and formatted quantity. Column 0 is the key for
	 * the duplicate check in bOKMat, and salvar persists only columns 0 and 2.
	 */
	private ModeloGridTable modeloMat;
	/**
	 * -1 means the OK button appends a new row; any other value is the grid row loaded by
	 * alteraLinha, which the next accepted OK overwrites before resetting this to -1.
	 */
	private int linhaAlterada = -1;
	/**
	 * Code of the last recipient written by salvar, exposed through getRetornoParaPesquisa; it
	 * stays empty until a save reaches that point.
	 */
	private String retornoParaPesquisa = "";

	@Override
	public void defineAcessos() {
		super.setModuloAcesso(getModuloAcesso());
		super.setModuloInsere(Long.parseLong("0101900601"));
		super.setModuloEdita(Long.parseLong("0101900602"));
		super.setModuloApaga(Long.parseLong("0101900603"));
	}

	/**
	 * A jbInit failure is only reported, and construction goes on. Upper-casing is then applied to
	 * the whole form by the general parameter, and txtCodUnidade is excluded afterwards so unit
	 * codes keep their case; the unit lookup compares with upper() on both sides anyway.
	 */
	public Recipiente() {
		try {
			jbInit();
		} catch (Exception ex) {
			evtevex.util.logger.ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Recipiente");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		txtCodUnidade.setUpperCase(false);
	}

	/**
	 * Builds all components with absolute bounds, runs controlaCampos once so the initial status
	 * decides which fields start enabled, and then attaches the listeners that carry the form's
	 * lookups and grid editing.
	 */
	public void jbInit()
			throws Exception {
		this.setName("Recipiente");
		comboTipo = new JComboBox(new String[] { "Triagem", "Coleta" });
		comboTipo.setName("comboTipo");
		labelCodigo = new JLabel();
		txtCodigo = new TTextField(5, TTextField.INTEIRO);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		labelDescricao = new JLabel();
		labelTipo = new JLabel();
		labelUnidade = new JLabel();
		labelCapacidade = new JLabel();
		txtCodUnidade = new TTextField(8);
		txtCodUnidade.setName("txtCodUnidade");
		txtDescUnidade = new TTextField();
		txtDescUnidade.setName("txtDescUnidade");
		bBuscaUnidade = new JButton("");
		bBuscaUnidade.setName("bBuscaUnidade");
		Funcoes.imagemPesquisa(bBuscaUnidade);
		txtCapacidade = new TTextField(10, TTextField.DECIMAL, 4);
		txtCapacidade.setName("txtCapacidade");
		panelMat = new JPanel();
		labelMaterial = new JLabel("Material");
		labelQtde = new JLabel("Qtde");
		txtCodMat = new TTextField(5, TTextField.INTEIRO);
		txtCodMat.setName("txtCodMat");
		txtDescMat = new TTextField();
		txtDescMat.setName("txtDescMat");
		txtQtdeMat = new TTextField(10, TTextField.DECIMAL, 3);
		txtQtdeMat.setName("txtQtdeMat");
		bBuscaMat = new JButton("");
		bBuscaMat.setName("bBuscaMat");
		Funcoes.imagemPesquisa(bBuscaMat);
		bOKMat = new JButton("OK");
		bOKMat.setName("bOKMat");
		tableMat = new JTable();
		tableMat.setName("tableMat");
		scrollPane = new JScrollPane(tableMat);

		modeloMat = new ModeloGridTable(new String[] { "Código", "Material", "Qtde" });
		tableMat.setModel(modeloMat);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		modeloMat.setColumnSize(new int[] { 70, 0, 70 }, tableMat);

		bOKMat.setMargin(new java.awt.Insets(2, 2, 2, 2));
		txtDescMat.setEditable(false);
		txtDescMat.setName("txtDescMat");
		txtDescMat.setFocusable(false);
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setLabelFor(txtCodMat);

		setLabelDescricao("Cadastro de recipientes de coleta/triagem de exames");
		setLabelFormulario("Cadastro de recipientes");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_recipiente.jpg"));

		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(83, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(83, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		labelTipo.setText("Tipo:");
		labelTipo.setBounds(new Rectangle(7, 72, 50, 14));
		comboTipo.setBounds(new Rectangle(83, 70, 100, 20));
		// The form opens with "Coleta" selected; limparCampos never resets this, so the combo
		// keeps whatever was last chosen.
		comboTipo.setSelectedIndex(1);
		JLabel labelVolume = new JLabel("Volume mínimo:");
		labelVolume.setBounds(new Rectangle(273, 70, 110, 20));
		textVolumeMinimo.setBounds(new Rectangle(383, 70, 100, 20));
		textVolumeMinimo.setName("textVolumeMinimo");

		labelUnidade.setText("Unidade:");
		labelCapacidade.setText("Capacidade:");
		txtCodUnidade.clear();
		txtDescUnidade.clear();
		txtCapacidade.clear();
		labelUnidade.setBounds(new Rectangle(160, 51, 63, 14));
		txtCodUnidade.setBounds(new Rectangle(220, 49, 69, 20));
		bBuscaUnidade.setBounds(new Rectangle(290, 49, 20, 20));
		bBuscaUnidade.setFocusable(false);
		txtDescUnidade.setBounds(new Rectangle(311, 49, 172, 20));
		labelCapacidade.setBounds(new Rectangle(7, 51, 80, 14));
		txtCapacidade.setBounds(new Rectangle(83, 49, 69, 20));
		txtDescUnidade.setEditable(false);
		txtDescUnidade.setFocusable(false);
		panelMat.setBounds(new Rectangle(7, 100, 476, 300));
		panelMat.setBorder(new TitledBorder("Materiais a serem considerados na utilização do recipiente"));
		panelMat.setLayout(null);
		labelMaterial.setBounds(new Rectangle(7, 15, 69, 14));
		txtCodMat.setBounds(new Rectangle(7, 30, 69, 20));
		bBuscaMat.setBounds(new Rectangle(77, 30, 20, 20));
		bBuscaMat.setFocusable(false);
		txtDescMat.setBounds(new Rectangle(99, 30, 253, 20));
		txtQtdeMat.setBounds(new Rectangle(353, 30, 69, 20));
		labelQtde.setBounds(new Rectangle(353, 15, 69, 14));
		bOKMat.setBounds(new Rectangle(424, 30, 40, 20));
		scrollPane.setBounds(new Rectangle(7, 52, 458, 235));
		panelMat.add(labelMaterial);
		panelMat.add(labelQtde);
		panelMat.add(txtCodMat);
		panelMat.add(txtDescMat);
		panelMat.add(txtQtdeMat);
		panelMat.add(bBuscaMat);
		panelMat.add(scrollPane);
		panelMat.add(bOKMat);
		controlaCampos();
		painelCentral.add(labelCodigo, null);
		painelCentral.add(labelDescricao, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(labelTipo, null);
		painelCentral.add(comboTipo, null);
		painelCentral.add(labelUnidade, null);
		painelCentral.add(labelCapacidade, null);
		painelCentral.add(txtCodUnidade, null);
		painelCentral.add(txtDescUnidade, null);
		painelCentral.add(bBuscaUnidade, null);
		painelCentral.add(txtCapacidade, null);
		painelCentral.add(labelVolume);
		painelCentral.add(textVolumeMinimo);
		painelCentral.add(panelMat, null);
		// Loads a recipient once txtCodigo loses focus, which is how editar's search result
		// actually reaches the screen.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Statement st;
				ResultSet rs;
				// Only non-empty numeric text is looked up, because the code is appended to the
				// query unquoted.
				if ((txtCodigo.getText().trim().length() > 0) && (Funcoes.isNumeric(txtCodigo.getText().trim()))) {
					st = Conexao.getStatement();
					try {
						if (st != null) {
							StringBuffer buf = new StringBuffer("select a.rec_descricao, a.rec_tipo, a.rec_capacidade, a.unm_codigo, b.unm_descricao, a.rec_volumeminimo from recipientes a ");
							buf.append("left join unidademedida b on a.fil_codigo = b.fil_codigo and upper(a.unm_codigo)=upper(b.unm_codigo) ");
							buf.append(" where a.fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and a.rec_codigo = ");
							buf.append(txtCodigo.getText());
							rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next()) {
								// A hit switches to status 3 and fills every field. Capacity and
								// minimum volume are shown with four decimals regardless of the
								// fields' own masks.
								setStatus(3);
								txtDescricao.setText(rs.getString("rec_descricao"));
								txtCapacidade.setText(Funcoes.formataDecimal("0.0000", rs.getDouble("rec_capacidade")));
								txtCodUnidade.setText(rs.getString("unm_codigo"));
								txtDescUnidade.setText(rs.getString("unm_descricao"));
								textVolumeMinimo.setText(Funcoes.formataDecimal("0.0000", rs.getDouble("rec_volumeminimo")));

								String uf = rs.getString("rec_tipo");
								if (uf.equals("T")) {
									comboTipo.setSelectedIndex(0);
								} else {
									comboTipo.setSelectedIndex(1);
								}

								// The first ResultSet has been fully read at this point, so the
								// same Statement and buffer are reused for the materials query,
								// ordered by mat_codigo.
								buf.delete(0, buf.length());
								buf.append("select a.mat_codigo, a.rma_qtde, b.mat_descricao from recipmaterial a ");
								buf.append("left join material b on a.fil_codigo=b.fil_codigo and a.mat_codigo=b.mat_codigo ");
								buf.append("where a.fil_codigo = ");
								buf.append(Variaveis.filialPadrao);
								buf.append(" and a.rec_codigo=");
								buf.append(txtCodigo.getText());
								buf.append(" order by a.mat_codigo");
								ResultSet rsMaterial = Conexao.executeQuery(st, buf.toString());
								if (rsMaterial != null) {
									while (rsMaterial.next()) {
										// Rows are appended without clearing the grid first;
										// editar empties it beforehand through limparCampos.
										// Quantities use txtQtdeMat's mask, so loaded rows look
										// like rows added with OK.
										modeloMat.addLine(new String[] { rsMaterial.getString("mat_codigo"), rsMaterial.getString("mat_descricao"), Funcoes.formataDecimal(txtQtdeMat.getMaskDecimal(), rsMaterial.getDouble("rma_qtde")) });
									}
								}

								// Disabling the code field keeps the key from changing while the
								// loaded record is being edited.
								txtCodigo.setEnabled(false);
							} else {
								// An unknown code drops the form back to status 1, and
								// controlaCampos then disables the editing fields.
								Funcoes.mensagem(Recipiente.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								setStatus(1);
								controlaCampos();
							}
						}
						if (st != null) {
							st.close();
						}
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(Recipiente.this, sqlex.getMessage(), sqlex.getStackTrace(), "Recipiente");
					}
				}
			}
		});
		bBuscaUnidade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaUnidade();
			}
		});
		// Case-insensitive unit lookup. A match replaces the typed text with the stored code, so
		// "ml" would become the stored spelling. A miss writes the "Não cadastrado" marker, which
		// validaCampos rejects.
		txtCodUnidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodUnidade.getText())) {
					ResultSet rs;
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							rs = Conexao.executeQuery(st, "select unm_codigo, unm_descricao from unidademedida where fil_codigo  = " + Variaveis.filialPadrao + " and upper(unm_codigo)=upper(" + txtCodUnidade.getTextDBEscape() + ") ");
							if (rs.next()) {
								txtCodUnidade.setText(rs.getString("unm_codigo"));
								txtDescUnidade.setText(rs.getString("unm_descricao"));
							} else {
								txtDescUnidade.setText("Não cadastrado");
							}
						} catch (SQLException sqlex) {
							// A query error resets the form to status 1, which leaves the unit and
							// the other editing fields disabled.
							Funcoes.mensagem(Recipiente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});
		// Material description comes from MaterialService.getAtivoVO for the current branch; a
		// null result writes the "Não cadastrado" marker that bOKMat refuses.
		txtCodMat.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodMat.getText())) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							MaterialVO matVO = (MaterialVO) new MaterialService().getAtivoVO(Variaveis.filialPadrao, txtCodMat.getText());
							if (matVO != null) {
								txtDescMat.setText(matVO.getDescricao());
							} else {
								txtDescMat.setText("Não cadastrado");
							}
						} catch (Exception ex) {
							ErrorLogger.mostraMensagem(Recipiente.this, "Não foi possível buscar material.\n" + ex.getMessage(), ex.getStackTrace());
						}
					}
				}
			}
		});
		bOKMat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A line is accepted only with a code, a found material, and a quantity that
				// parses to more than zero after Funcoes.limpaDecimal. If any test fails, the
				// inputs are kept and only focus returns to the code field.
				if ((!Funcoes.textoVazio(txtCodMat.getText())) && (!txtDescMat.getText().equals("Não cadastrado")) && (!Funcoes.textoVazio(txtQtdeMat.getText())) && ((Float.parseFloat(Funcoes.limpaDecimal(txtQtdeMat.getText())) > 0.0F))) {
					int localizado = modeloMat.localizar(0, txtCodMat.getText());
					// localizar gives the row index of the code in column 0, or a negative value.
					// Example with rows 0:"10" and 1:"20": editing row 1 and keeping "20" gives 1
					// == linhaAlterada, so the row is overwritten. Typing "10" gives 0, so nothing
					// is written and linhaAlterada stays 1.
					if ((localizado < 0) || ((localizado > -1) && (localizado == linhaAlterada))) {
						if (linhaAlterada > -1) {
							modeloMat.setValueAt(txtCodMat.getText(), linhaAlterada, 0);
							modeloMat.setValueAt(txtDescMat.getText(), linhaAlterada, 1);
							modeloMat.setValueAt(Funcoes.formataDecimal(txtQtdeMat.getMaskDecimal(), Double.parseDouble(txtQtdeMat.getText())), linhaAlterada, 2);
							linhaAlterada = -1;
						} else {
							modeloMat.addLine(new String[] { txtCodMat.getText(), txtDescMat.getText(), Funcoes.formataDecimal(txtQtdeMat.getMaskDecimal(), Double.parseDouble(txtQtdeMat.getText())) });
						}
					}
					// The inputs are cleared even when a duplicate code caused nothing to be
					// written.
					txtCodMat.clear();
					txtDescMat.clear();
					txtQtdeMat.clear();

				}
				txtCodMat.grabFocus();
			}
		});
		tableMat.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row when the dialog returns YES_OPTION. Space loads
				// the row for editing, as a double click does.
				if ((tableMat.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_DELETE)) {
					if (Funcoes.mensagem(Recipiente.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						modeloMat.removeLine(tableMat.getSelectedRow());
					}
				} else if ((tableMat.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_SPACE)) {
					alteraLinha(tableMat.getSelectedRow());
				}
			}
		});
		tableMat.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Double click loads the row into the entry fields, the same as Space.
				if ((e.getClickCount() == 2) && (tableMat.getSelectedRow() > -1)) {
					alteraLinha(tableMat.getSelectedRow());
				}
			}
		});
		bBuscaMat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaMat();
			}
		});
	}

	/**
	 * Copies the row into the entry fields and remembers its index. The row stays in the grid
	 * until the next accepted OK replaces it in place.
	 */
	private void alteraLinha(int linha) {
		linhaAlterada = linha;
		txtCodMat.setText(modeloMat.getValueAt(linha, 0).toString());
		txtDescMat.setText(modeloMat.getValueAt(linha, 1).toString());
		txtQtdeMat.setText(modeloMat.getValueAt(linha, 2).toString());
		txtCodMat.grabFocus();
	}

	@Override
	public void pressioneiF2() {
		if (txtCodUnidade.hasFocus()) {
			buscaUnidade();
		} else if (txtCodMat.hasFocus()) {
			buscaMat();
		}
	}

	/**
	 * Returns true only when a recipient was chosen, and then puts its code in txtCodigo. Focus
	 * goes back to txtCodigo either way, so leaving it later triggers the load listener.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.recipiente(getTopLevelAncestor(), "", false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("rec_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	@Override
	public void excluir() {
		limparCampos();
		if ((pesquisar()) && (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			setStatus(1);
			controlaCampos();
			try {
				Statement statement = Conexao.getStatement();
				if (statement != null) {
					SalvaDados salvar = new SalvaDados("recipientes", SalvaDados.DELETE);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("rec_codigo", 2, false, true, txtCodigo.getText());
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaRecipiente());
					Conexao.arquivaSQL();
				}
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
					evtevex.util.logger.ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Recipiente");
				} catch (Exception exx) {
				}
			}
		}
		limparCampos();
	}

	@Override
	public void fechar() {
		if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			super.setVisible(false);
		}
	}

	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
	}

	@Override
	public void salvar() {
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					String codigo = txtCodigo.getText();
					if (this.getStatus() == 2) {
						codigo = DBUtil.getSequencia(statement, "recipientes", true);
					}
					SalvaDados salvar = new SalvaDados("recipientes", this.getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
					// Text values arrive already escaped through getTextDBEscape or textoDBEscape,
					// and automatic quoting is turned off here.
					salvar.setAdicionarAspasSimplesString(false);

					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("rec_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("rec_descricao", 0, true, false, txtDescricao.getTextDBEscape());
					// Non-numeric capacity is stored as "0"; the same rule applies to
					// rec_volumeminimo below.
					salvar.adicionaCampo("rec_capacidade", 2, true, false, Funcoes.isNumeric(txtCapacidade.getText()) ? Funcoes.limpaDecimal(txtCapacidade.getText()) : "0");
					salvar.adicionaCampo("unm_codigo", 0, true, false, txtCodUnidade.getTextDBEscape());
					// "Triagem" is stored as "T" and "Coleta" as "C", matching the "T" test used
					// when loading.
					salvar.adicionaCampo("rec_tipo", 0, true, false, StringUtil.textoDBEscape(comboTipo.getSelectedItem().toString().substring(0, 1)));
					salvar.adicionaCampo("rec_volumeminimo", 2, true, false, Funcoes.isNumeric(textVolumeMinimo.getText()) ? Funcoes.limpaDecimal(textVolumeMinimo.getText()) : "0");
					// Integer.parseInt throws on a code that is not an integer, which sends the
					// save to the catch block before any material rows are written.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaRecipiente(), "recipientes", Integer.parseInt(codigo));
					Util.gravaAlteracaoRecipiente(statement, codigo);
					// Substitui os materiais do recipiente: apaga os atuais e insere os da grade
					salvar.limpar();
					salvar.setOperacao(SalvaDados.DELETE);
					salvar.setTabela("recipmaterial");
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("rec_codigo", 2, false, true, codigo);
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaRecipiente());
					salvar.setOperacao(SalvaDados.INSERT);
					// Each grid row becomes one INSERT carrying the code and the quantity cleaned
					// by limpaDecimal; an empty grid leaves the recipient with no materials after
					// the delete above.
					for (int i = 0; i < modeloMat.getRowCount(); i++) {
						salvar.limpar();
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("rec_codigo", 2, false, true, codigo);
						salvar.adicionaCampo("mat_codigo", 2, false, true, modeloMat.getValueAt(i, 0));
						salvar.adicionaCampo("rma_qtde", 2, true, false, Funcoes.limpaDecimal(modeloMat.getValueAt(i, 2).toString()));
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaRecipiente());
					}

					// Set before arquivaSQL, and only on the path with no exception up to this
					// point.
					this.retornoParaPesquisa = codigo;

					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Recipiente");
					} catch (Exception exx) {
					}
				}

				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * The code field is enabled only in status 3; every other editable field and button is enabled
	 * in status 2 or 3. The description fields are not handled here, because jbInit makes them
	 * permanently non-editable.
	 */
	private void controlaCampos() {
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		comboTipo.setEnabled((getStatus() == 3) || (getStatus() == 2));
		txtCodUnidade.setEnabled((getStatus() == 3) || (getStatus() == 2));
		txtCapacidade.setEnabled((getStatus() == 3) || (getStatus() == 2));
		bBuscaUnidade.setEnabled((getStatus() == 3) || (getStatus() == 2));
		bBuscaMat.setEnabled((getStatus() == 3) || (getStatus() == 2));
		bOKMat.setEnabled((getStatus() == 3) || (getStatus() == 2));
		txtCodMat.setEnabled((getStatus() == 3) || (getStatus() == 2));
		txtQtdeMat.setEnabled((getStatus() == 3) || (getStatus() == 2));
		textVolumeMinimo.setEnabled((getStatus() == 3) || (getStatus() == 2));
	}

	/**
	 * Also resets linhaAlterada so the next OK appends. The combo selection and the form status
	 * are left untouched.
	 */
	private void limparCampos() {
		txtCodigo.clear();
		txtDescricao.clear();
		txtCapacidade.clear();
		txtCodUnidade.clear();
		txtDescUnidade.clear();
		txtQtdeMat.clear();
		txtCodMat.clear();
		txtDescMat.clear();
		textVolumeMinimo.clear();
		modeloMat.clear();
		linhaAlterada = -1;
	}

	@Override
	public boolean validaCampos() {
		if (getStatus() == 3) {
			if (txtCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
			if ((txtCodigo.getText().trim().length() > 0) && (!Funcoes.isNumeric(txtCodigo.getText()))) {
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			}
		}
		if (txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo nome não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodUnidade.getText())) {
			Funcoes.mensagem(this, "Unidade não informada", Funcoes.MENSAGEM_ERRO);
			txtCodUnidade.selectAll();
			txtCodUnidade.grabFocus();
			return false;
		} else if ((!Funcoes.textoVazio(txtDescUnidade.getText())) && (txtDescUnidade.getText().equals("Não cadastrado"))) {
			Funcoes.mensagem(this, "Unidade não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodUnidade.selectAll();
			txtCodUnidade.grabFocus();
			return false;
		} else if ((evtevex.comum.ParametrosGerais.getDigitosTuboTubo() < maxValorTubo().length()) && (getStatus() == 2)) {
			Funcoes.mensagem(this, "Verifique a configuração de dígitos do tubo, os valores são incompatíveis com os cadastros", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		return true;
	}

	/**
	 * Returns max(rec_codigo)+1 over the whole table, with no fil_codigo filter, as text. It falls
	 * back to txtCodigo's text when there is no Statement or no recipient yet. The Statement is always
	 * closed in the finally block.
	 */
	public String maxValorTubo() {
		Statement st = Conexao.getStatement();
		String retorno = txtCodigo.getText();
		if (st != null)
			try {
				ResultSet rs;
				try {
					rs = Conexao.executeQuery(st, "select max(rec_codigo) +1 from recipientes");
					if (rs.next() && rs.getString(1) != null) {
						retorno = rs.getString(1);
					}
				} catch (SQLException sqlex) {
					// After this error, retorno keeps txtCodigo's text, which is empty in status
					// 2. Status also drops to 1, so the status-2 digit check in validaCampos then
					// fails its status test.
					Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
					setStatus(1);
					controlaCampos();
				}
			} finally {
				try {
					st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		return retorno;
	}

	/**
	 * Static so that the access code can be read without creating the form.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0101900600");
	}

	private void buscaUnidade() {
		// A selection only sets the code. Returning focus lets the later focus-loss lookup fill
		// the description.
		Hashtable resultado = Pesquisas.unidadeMedida(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodUnidade.setText(resultado.get("unm_codigo").toString());
		}
		txtCodUnidade.requestFocus();
	}

	private void buscaMat() {
		// Same pattern as buscaUnidade: the material description is filled when txtCodMat later
		// loses focus.
		Hashtable resultado = Pesquisas.materialAtivo(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodMat.setText(resultado.get("mat_codigo").toString());
		}
		txtCodMat.requestFocus();
	}

	@Override
	public String getRetornoParaPesquisa() {
		return this.retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "rec_codigo";
	}
}
