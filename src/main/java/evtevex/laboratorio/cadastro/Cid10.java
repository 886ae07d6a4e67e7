/*
 * Provides the create, edit and delete form for the cid10 table on top of FrmCadPadrao. The
 * toolbar actions (novo, editar, excluir, salvar, cancelar, fechar) set a numeric status, and
 * controlaCampos reads it to enable or disable the two text fields. Editing and deleting both
 * start with the cid10 search dialog through pesquisar, which fills the code field. Leaving a
 * non-empty code field loads the description and locks the code. Saving builds an INSERT in status
 * 2 and an UPDATE otherwise, then archives the SQL, or voids it on error, and resets the form to
 * status 1.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Tela de cadastro de cid10.
 */
public class Cid10 extends FrmCadPadrao {

	private JLabel labelCodigo;

	private TTextField txtCodigo;

	private TTextField txtDescricao;

	private JLabel labelDescricao;

	/**
	 * Code of the last save; it is set only after Conexao.execute returns without throwing. It
	 * starts empty, so getRetornoParaPesquisa returns an empty string until a save succeeds.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * Construtor.
	 */
	public Cid10() {
		// Errors raised while building the layout are reported through ErrorLogger instead of
		// being thrown out of the constructor.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Cid10");
		}
		// The global uppercase parameter is applied to the whole form first, and the code field is
		// then forced to uppercase whatever that parameter says; reversing these two lines would
		// let the parameter override the code field.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		txtCodigo.setUpperCase(true);
	}

	/**
	 * Inicializa os componentes da tela.
	 * 
	 * @throws Exception
	 */
	public void jbInit() throws Exception {
		setName("Cid10");
		labelCodigo = new JLabel();
		txtCodigo = new TTextField(5);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(200);
		txtDescricao.setName("txtDescricao");
		labelDescricao = new JLabel();
		setLabelDescricao("Cadastro dos c\u00f3digos de doen\u00e7a internacional");
		setLabelFormulario("Cadastro de CID-10");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_cid10.jpg"));
		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("C\u00f3digo:");
		labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
		labelDescricao.setText("Descri\u00e7\u00e3o:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		// Runs before the panel is filled so the fields start enabled or disabled according to the
		// current status.
		controlaCampos();
		painelCentral.add(labelCodigo);
		painelCentral.add(labelDescricao);
		painelCentral.add(txtCodigo);
		painelCentral.add(txtDescricao);
		// When the code field loses focus with text in it, the matching cid10 row is queried. On a
		// hit the description is filled and the code field is disabled, so the key of the record
		// being edited can no longer change. A miss leaves both fields as they are.
		txtCodigo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodigo.getText())) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							ResultSet rs = Conexao
									.executeQuery(st,
											"select c10_codigo, c10_descricao from cid10 where c10_codigo= "
													+ txtCodigo.getTextDBEscape());
							if (rs.next()) {
								txtDescricao.setText(rs.getString("c10_descricao"));
								txtCodigo.setEnabled(false);
							}
						}
						// The finally block also passes the statement to Conexao.fecharStatement,
						// and it does so on every path, including when the query throws.
						if (st != null) {
							st.close();
						}
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(Cid10.this, sqlex.getMessage(), sqlex.getStackTrace(),
								"Cid10 (82)");
					} finally {
						Conexao.fecharStatement(st);
					}
				}
			}
		});
	}

	/**
	 * Definir os acessos.
	 */
	@Override
	public void defineAcessos() {
		// Registers the access module id from getModuloAcesso and separate ids for insert, edit
		// and delete through the base form's setters.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901501"));
		setModuloEdita(Long.parseLong("0101901502"));
		setModuloApaga(Long.parseLong("0101901503"));
	}

	/**
	 * Executa a pesquisa.
	 */
	private boolean pesquisar() {
		// Opens the cid10 search dialog owned by the top-level window. A null result returns false
		// and leaves the code field untouched. Focus is requested either way, so leaving the field
		// later triggers the lookup listener.
		Hashtable resultado = Pesquisas.cid10(this.getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("c10_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	/**
	 * Cancela a adição, alteração ou seleção.
	 */
	@Override
	public void cancelar() {
		// se esta em alguma ação e for cancelar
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
		// switches to status 3, which enables both fields; the focus-lost listener then loads the
		// description.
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
				// The status is reset to 1 before the DELETE runs, so the fields end disabled
				// whether or not the delete succeeds.
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					if (statement != null) {
						// Deletes by c10_codigo alone. arquivaSQL runs only when execute returns
						// normally; on any exception anulaSQL is called before the error is shown.
						SalvaDados salvar = new SalvaDados("cid10", SalvaDados.DELETE);
						salvar.setAdicionarAspasSimplesString(false);
						salvar.adicionaCampo("c10_codigo", 0, false, true, txtCodigo
								.getTextDBEscape());
						Conexao.execute(Variaveis.filialPadrao, statement, salvar.getComando());

						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Cid10 (161)");
					} catch (Exception e) {
					}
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
		// Hides the form only in status 1. In any other status the call does nothing, so an insert
		// or edit in progress must be saved or cancelled first.
		if (getStatus() == 1) {
			setVisible(false);
		}
	}

	/**
	 * Ação do botão novo.
	 */
	@Override
	public void novo() {
		// Status 2 enables both fields, including the code, because salvar takes the cid10 code as
		// typed instead of generating it.
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodigo.grabFocus();
	}

	/**
	 * Salva os dados.
	 */
	@Override
	public void salvar() {
		// Nothing happens when validation fails or no statement is available, and the status and
		// fields stay as they were.
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					String codigo;
					codigo = txtCodigo.getText();
					// Status 2, set by novo, produces an INSERT; any other status produces an
					// UPDATE. Both values are escaped before they are added.
					SalvaDados salvar = new SalvaDados("cid10",
							getStatus() == 2 ? SalvaDados.INSERT
									: SalvaDados.UPDATE);
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("c10_codigo", 0, false, true, StringUtil
							.textoDBEscape(codigo));
					salvar.adicionaCampo("c10_descricao", 0, true, false, txtDescricao
							.getTextDBEscape());
					Conexao.execute(Variaveis.filialPadrao, statement, salvar.getComando());
					// Recorded only after execute succeeds, so a failed save keeps the previous
					// return value.
					retornoParaPesquisa = codigo;
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Cid10");
					} catch (Exception e) {
					}
				}
				// Clears the form and returns it to status 1 whether the save succeeded or failed,
				// so the typed data is lost after an error message.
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
		// Both fields are editable only in status 2 or 3. In any other status, such as 1 after a
		// save or cancel, both are disabled.
		txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	/**
	 * Limpa os campos.
	 */
	private void limparCampos() {
		txtCodigo.setText("");
		txtDescricao.setText("");
	}

	/**
	 * Validar os dados na tela.
	 */
	@Override
	public boolean validaCampos() {
		// The code check applies only in status 2 or 3, but the description check runs in every
		// status. Each failure shows an error, moves focus to the field and returns false at the
		// first problem found.
		if (getStatus() == 3 || getStatus() == 2) {
			if (Funcoes.textoVazio(txtCodigo.getText())) {
				Funcoes.mensagem(this, "Campo c\u00f3digo n\u00e3o informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
		}
		if (Funcoes.textoVazio(txtDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descri\u00e7\u00e3o n\u00e3o informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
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
		return Long.parseLong("0101901500");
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
	 * @return c10_codigo
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Names c10_codigo as the column that the value from getRetornoParaPesquisa refers to.
		return "c10_codigo";
	}
}
