/*
 * Provides the create, edit and delete form for the cidades table, scoped to the current
 * filialPadrao, with name, state, IBGE code and an e-mail list field. The e-mail field is placed
 * on the panel only when tipoFilialPadrao is "A". Toolbar actions set a numeric status that
 * controlaCampos reads: novo (2) leaves the code disabled because salvar draws it from the cidades
 * sequence, while editar (3) enables it so the focus-lost lookup can load the record. Saves and
 * deletes go through SalvaDados and DBUtil.gravaAutoCopia, then archive the SQL or void it on
 * error.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Cadastro de Cidades.
 */
public class Cidade extends FrmCadPadrao {

	private JComboBox comboEstado;

	private JLabel labelCodigo;

	private TTextField txtCodigo;

	private TTextField txtDescricao;

	private JLabel labelNome;

	private JLabel labelEstado;

	private JLabel labelIBGE;

	private TTextField textIBGE;

	private JLabel labelEmailLaudoOficial;

	private TTextField txtEmailLaudoOficial;

	/**
	 * Code of the last city written by salvar, including codes generated for inserts; it is
	 * returned by getRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void defineAcessos() {
		// Registers the access module id from getModuloAcesso and separate ids for insert, edit
		// and delete.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0100100001"));
		setModuloEdita(Long.parseLong("0100100002"));
		setModuloApaga(Long.parseLong("0100100003"));
	}

	/**
	 * Construtor.
	 */
	public Cidade() {
		// These four components are created here, before jbInit runs, because jbInit positions
		// them and adds them to the panel.
		labelIBGE = new JLabel("IBGE:");
		textIBGE = new TTextField(7, TTextField.INTEIRO);
		labelEmailLaudoOficial = new JLabel("E-mail SIPOA:");
		txtEmailLaudoOficial = new TTextField(500, TTextField.LISTA_EMAIL);
		retornoParaPesquisa = "";
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Cidade");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	/**
	 * Inicializa os componentes da tela.
	 * 
	 * @throws Exception
	 */
	public void jbInit() throws Exception {
		setName("Cidade");
		comboEstado = new JComboBox<Object>(ConstantesGerais.ESTADOS);
		comboEstado.setName("comboEstado");
		labelCodigo = new JLabel();
		txtCodigo = new TTextField(5, TTextField.INTEIRO);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		labelNome = new JLabel();
		labelEstado = new JLabel();
		setLabelDescricao("Cadastro de cidades");
		setLabelFormulario("Cadastro de cidades");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_cidade.jpg"));
		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("C\u00f3digo:");
		labelCodigo.setBounds(new Rectangle(7, 9, 90, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(92, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(92, 28, 400, 20));
		txtDescricao.setText("");
		labelNome.setBounds(new Rectangle(7, 30, 90, 14));
		labelNome.setText("Nome:");
		labelNome.setLabelFor(txtDescricao);
		labelNome.setDisplayedMnemonic('m');
		labelEstado.setText("Estado:");
		labelEstado.setBounds(new Rectangle(7, 52, 90, 14));
		comboEstado.setBounds(new Rectangle(92, 50, 67, 20));
		comboEstado.setName("comboEstado");
		labelIBGE.setBounds(200, 52, 50, 14);
		textIBGE.setBounds(235, 50, 100, 20);
		textIBGE.setName("textIBGE");
		labelEmailLaudoOficial.setBounds(7, 73, 90, 20);
		txtEmailLaudoOficial.setBounds(92, 73, 400, 20);
		txtEmailLaudoOficial.setName("txtEmailLaudoOficial");
		// Preselects the default state parameter when it is set. Otherwise the combo keeps its
		// first ESTADOS item, which Swing selects by default.
		if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
			comboEstado.setSelectedItem(ParametrosGerais.getUfDefault());
		}
		// Runs before the panel is filled so every field starts enabled or disabled according to
		// the current status.
		controlaCampos();
		painelCentral.add(labelCodigo, null);
		painelCentral.add(labelNome, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(labelEstado, null);
		painelCentral.add(comboEstado, null);
		painelCentral.add(labelIBGE);
		painelCentral.add(textIBGE);
		// For other filial types the e-mail label and field are not shown, but limparCampos still
		// clears the field and salvar still writes it. validaCampos checks it only for type A.
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
			painelCentral.add(labelEmailLaudoOficial);
			painelCentral.add(txtEmailLaudoOficial);
		}
		// Looks up only non-blank numeric codes, filtered by filialPadrao and cid_codigo. A hit
		// fills every field and disables the code so it stays fixed for the UPDATE. A miss shows a
		// message and drops to status 1, which disables all fields so the edit cannot go on.
		txtCodigo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodigo.getText().trim().length() > 0) {
					if (Funcoes.isNumeric(txtCodigo.getText().trim())) {
						Statement st = Conexao.getStatement();
						try {
							if (st != null) {
								StringBuffer buf = new StringBuffer(
										"select cid_nome, cid_uf, cid_codigoibge, cid_emaillaudooficial from cidades where fil_codigo = ");
								buf.append(Variaveis.filialPadrao);
								buf.append(" and cid_codigo = ");
								buf.append(txtCodigo.getText());
								ResultSet rs = Conexao.executeQuery(st, buf.toString());
								if (rs.next()) {
									txtDescricao.setText(rs.getString("cid_nome"));
									String uf = rs.getString("cid_uf");
									// The state is selected by value; a cid_uf value that is not
									// among the ESTADOS items leaves the combo's selection
									// unchanged.
									comboEstado.setSelectedItem(uf);
									textIBGE.setText(rs.getString("cid_codigoibge"));
									txtEmailLaudoOficial.setText(rs.getString("cid_emaillaudooficial"));
									txtCodigo.setEnabled(false);
								} else {
									Funcoes.mensagem(Cidade.this,
											"C\u00f3digo n\u00e3o localizado, edi\u00e7\u00e3o n\u00e3o permitida",
											Funcoes.MENSAGEM_INFORMACAO);
									setStatus(1);
									controlaCampos();
								}
							}
							if (st != null) {
								st.close();
							}
						} catch (SQLException sqlex) {
							ErrorLogger.mostraMensagem(Cidade.this, sqlex.getMessage(), sqlex.getStackTrace(),
									"Cidade");
						}
					}
				}
			}
		});
	}

	/**
	 * Executa a pesquisa.
	 */
	private boolean pesquisar() {
		// Opens the city search dialog owned by the top-level window. A null result returns false
		// and leaves the code field as it was. Focus is requested either way, so leaving the field
		// triggers the lookup listener.
		Hashtable resultado = Pesquisas.cidade(this.getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("cid_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	/**
	 * Cancela a adição, alteração ou seleção.
	 */
	@Override
	public void cancelar() {
		// se está em alguma ação e for cancelar
		if (Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Reached only on a YES answer; any other answer keeps the status and the field
			// contents unchanged.
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Ação do botão editar.
	 */
	@Override
	public void editar() {
		// Clears the fields first, so a cancelled search leaves them empty. Only a selection
		// switches to status 3, which enables the code field; its focus-lost listener then loads
		// the rest of the record.
		limparCampos();
		// pesquisa se teve seleção do usuário
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	/**
	 * Ação do botão excluir.
	 */
	@Override
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				// The status is reset to 1 before the delete runs, so the fields end disabled
				// whether or not it succeeds.
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					if (statement != null) {
						// Deletes by filialPadrao and cid_codigo through gravaAutoCopia, which
						// also receives the getCopiaCidade parameter. Unlike salvar, this path
						// does not call Util.gravaAlteracaoCidade.
						SalvaDados salvar = new SalvaDados("cidades", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true,
								Variaveis.filialPadrao);
						salvar.adicionaCampo("cid_codigo", 2, false, true, txtCodigo
								.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
								ParametrosGerais.getCopiaCidade());
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						// A failure inside anulaSQL is swallowed, so the original exception is
						// still shown below.
						Conexao.anulaSQL();
					} catch (Exception e) {
					}
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(),
							"Cidade");
				}
			}
		}
		// Clears the fields after a cancelled search, a NO answer or a finished delete alike.
		limparCampos();
	}

	/**
	 * Fechar o formulário.
	 */
	@Override
	public void fechar() {
		// Closes directly in status 1. In any other status it asks first and closes only on a YES
		// answer.
		if (getStatus() == 1
				|| Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}

	}

	/**
	 * Ação do botão novo.
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		// Focus goes to the name because controlaCampos keeps the code field disabled in status 2;
		// the code is generated in salvar.
		txtDescricao.grabFocus();
	}

	/**
	 * Salva os dados.
	 */
	@Override
	public void salvar() {
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					String codigo;
					// A new record takes its code from DBUtil.getSequencia on cidades. An edit
					// reuses the code that the lookup loaded into the field.
					if (getStatus() == 2) {
						codigo = DBUtil.getSequencia(statement, "cidades", true);
					} else {
						codigo = txtCodigo.getText();
					}
					SalvaDados salvar = new SalvaDados("cidades",
							getStatus() == 2 ? SalvaDados.INSERT
									: SalvaDados.UPDATE);
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true,
							Variaveis.filialPadrao);
					salvar.adicionaCampo("cid_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("cid_nome", 0, true, false, txtDescricao
							.getTextDBEscape());
					salvar.adicionaCampo("cid_uf", 0, true, false, StringUtil
							.textoDBEscape(comboEstado.getSelectedItem().toString()));
					salvar.adicionaCampo("cid_codigoibge", 2, true, false, textIBGE
							.getText());
					salvar.adicionaCampo("cid_emaillaudooficial", 0, true, false,
							txtEmailLaudoOficial.getTextDBEscape());
					// Integer.parseInt throws for a non-integer code. The catch below handles that
					// like a database error, calling anulaSQL and skipping the rest of the writes.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais
							.getCopiaCidade(), "cidades", Integer.parseInt(codigo));
					// Runs on the same statement after the main write, and is followed by the same
					// arquivaSQL or, on error, anulaSQL.
					Util.gravaAlteracaoCidade(statement, codigo);
					// Set only after all writes succeed, so a failed save keeps the previous
					// return value.
					retornoParaPesquisa = codigo;
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e) {
					}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Cidade");
				}
				// Clears the form and returns it to status 1 whether the save succeeded or failed,
				// so typed data is lost after an error.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Controla os campos.
	 */
	private void controlaCampos() {
		// The code is editable only in status 3, since new codes come from the sequence. The other
		// fields are editable in status 2 or 3 and disabled otherwise.
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboEstado.setEnabled(getStatus() == 3 || getStatus() == 2);
		textIBGE.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtEmailLaudoOficial.setEnabled(getStatus() == 3
				|| getStatus() == 2);
	}

	/**
	 * Limpa os campos.
	 */
	private void limparCampos() {
		txtCodigo.setText("");
		txtDescricao.setText("");
		textIBGE.clear();
		txtEmailLaudoOficial.clear();
	}

	/**
	 * Validar os dados na tela.
	 */
	@Override
	public boolean validaCampos() {
		// In status 3 the code must be non-blank and numeric. For example, " 12" passes the blank
		// check after trimming, but isNumeric then receives the untrimmed text.
		if (getStatus() == 3) {
			if (txtCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(this, "Campo c\u00f3digo n\u00e3o informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			} else if (txtCodigo.getText().trim().length() > 0) {
				if (!Funcoes.isNumeric(txtCodigo.getText())) {
					Funcoes.mensagem(this, "Campo c\u00f3digo com valor incorreto", Funcoes.MENSAGEM_ERRO);
					txtCodigo.selectAll();
					txtCodigo.grabFocus();
					return false;
				}
			}
		}
		// The name check runs in every status. Each failure in this method moves focus to the
		// field and returns false at the first problem found.
		if (txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo nome n\u00e3o informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		// The e-mail is checked only for filial type A and only when it is non-blank. This branch
		// moves focus but shows no message of its own.
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Funcoes.textoVazio(txtEmailLaudoOficial.getText())
				&& !txtEmailLaudoOficial.isConteudoValido()) {
			txtEmailLaudoOficial.selectAll();
			txtEmailLaudoOficial.grabFocus();
			return false;
		}
		return true;
	}

	/**
	 * Retorna o módulo de acesso.
	 * 
	 * @return módulo de acesso
	 */
	public static long getModuloAcesso() {
		// Static, so the module id can be read without creating the form; it is the same value
		// defineAcessos registers.
		return Long.parseLong("0100100000");
	}

	/**
	 * Retorna o conteúdo do campo argumento.
	 * 
	 * @return retornoParaPesquisa
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * Retorna o nome do campo usado para buscar o registro selecionado na pesquisa. Nome do campo argumento para a próxima tela.<br>
	 * Ex: Se na pesquisa o argumento é pro_codigo e neste campo é cadastrado pro_apelido, então deverá retornar este último.
	 * 
	 * @return cid_codigo
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Names cid_codigo as the column that the value from getRetornoParaPesquisa refers to.
		return "cid_codigo";
	}

}
