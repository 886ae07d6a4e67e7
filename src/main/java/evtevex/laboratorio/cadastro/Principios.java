/*
 * Swing maintenance form for active-ingredient rows in the principios table, always scoped to the
 * branch in Variaveis.filialPadrao. The toolbar actions drive a status value: novo sets 2, editar
 * sets 3, and cancelar, salvar and excluir return it to 1, while controlaCampos maps that status
 * to which fields are enabled. In edit mode the code comes from the search dialog in pesquisar,
 * and leaving the code field loads the row in a focus listener. salvar and excluir build a
 * SalvaDados command and write it through DBUtil.gravaAutoCopia, then close the write context with
 * Conexao.arquivaSQL, or call Conexao.anulaSQL if any step throws.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;

public class Principios extends FrmCadPadrao
{
	private javax.swing.JLabel labelCodigo;
	private TTextField txtCodigo;
	private TTextField txtDescricao;
	private javax.swing.JLabel labelDescricao;
	private javax.swing.JLabel labelMensagem;
	private javax.swing.JTextArea txtMensagem;
	private javax.swing.JScrollPane scrollMensagem;

	/**
	 * Code of the last saved record, empty until a save gets past gravaAutoCopia without throwing;
	 * callers read it with the column name from getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * A failure inside jbInit is only logged and shown, so the form is still created, possibly
	 * with some components missing; upper-case handling runs afterwards so it covers the
	 * components jbInit built.
	 */
	public Principios()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Principios");
		}

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	/**
	 * Creates the components, places them with absolute bounds on painelCentral, applies the
	 * enable rules for the current status and installs the listener that loads a record when the
	 * code field loses focus.
	 */
	public void jbInit() throws Exception
	{
		setName("Principios");
		labelCodigo = new JLabel();
		txtCodigo = new TTextField(5,TTextField.INTEIRO);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(150);
		txtDescricao.setName("txtDescricao");
		labelDescricao = new JLabel();
		labelMensagem = new JLabel("Mensagem:");
		txtMensagem = new JTextArea(new TTextAreaDocument(2000));
		txtMensagem.setName("txtMensagem");
		scrollMensagem = new JScrollPane(txtMensagem);

		ScreenUtil.montaSaidaTextArea(txtMensagem);

		setLabelDescricao("Cadastro de princípios ativos para medicamentos");
		setLabelFormulario("Cadastro de princípios");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_principio.jpg"));

		// Through setLabelFor, mnemonic D on this label moves focus to txtCodigo, and R on the
		// description label does the same for txtDescricao.
		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(80, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(80, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		labelMensagem.setBounds(new Rectangle(7, 51, 80, 14));
		scrollMensagem.setBounds(new Rectangle(80, 49, 400, 60));
		txtMensagem.setWrapStyleWord(true);
		txtMensagem.setLineWrap(true);

		controlaCampos();

		painelCentral.add( labelCodigo, null );
		painelCentral.add( labelDescricao, null );
		painelCentral.add( txtCodigo, null );
		painelCentral.add( txtDescricao, null );
		painelCentral.add(labelMensagem);
		painelCentral.add(scrollMensagem);

		//Ao sair do campo código, carrega o registro correspondente
		txtCodigo.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(java.awt.event.FocusEvent e)
			{
				// The lookup runs only for non-empty numeric text: "12" queries prc_codigo = 12 in
				// the default branch, while "" or "12a" do nothing.
				if((txtCodigo.getText().trim().length() > 0) && (Funcoes.isNumeric(txtCodigo.getText().trim())))
				{
					Statement st = Conexao.getStatement();
					try
					{
						if(st != null)
						{
							StringBuffer buf = new StringBuffer("select prc_codigo, prc_descricao, prc_mensagem ");
							buf.append(" from principios where fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and prc_codigo = ");
							buf.append(txtCodigo.getText());

							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
							{
								txtDescricao.setText(rs.getString("prc_descricao"));
								txtMensagem.setText(rs.getString("prc_mensagem"));
								ScreenUtil.posicionaTextoTopo(txtMensagem);

								// Once a row is loaded the code field is locked, so the key cannot
								// change before salvar writes by that code.
								txtCodigo.setEnabled(false);
							}
							else
							{
								Funcoes.mensagem(Principios.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								// An unknown code drops back to status 1, and controlaCampos then
								// disables every field, which ends the edit.
								setStatus(1);
								controlaCampos();
							}
						}
						// The statement is closed whether or not a row was found.
						if(st != null)
						{
							st.close();
						}
					}
					catch(SQLException sqlex)
					{
						ErrorLogger.mostraMensagem(Principios.this, sqlex.getMessage(), sqlex.getStackTrace(), "Principios");
					}
				}
			}
		}
		);
	}

	@Override
	public void defineAcessos()
	{
		// Access codes are parsed from strings, so the leading zero is dropped: getModuloAcesso
		// yields 101900110, and insert, edit and delete use that value plus 1, 2 and 3.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101900111"));
		setModuloEdita(Long.parseLong("0101900112"));
		setModuloApaga(Long.parseLong("0101900113"));
	}

	/**
	 * Returns true only when the dialog yields a non-null result, and then copies its prc_codigo
	 * into the code field; after a cancelled search the field stays as the caller left it. Focus
	 * goes back to the code field in both cases.
	 */
	private boolean pesquisar()
	{
		Hashtable resultado = Pesquisas.principios(getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if(retorno)
		{
			txtCodigo.setText(resultado.get("prc_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	@Override
	public void cancelar()
	{
		if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void editar()
	{
		// Clearing first means a cancelled search leaves no stale data; the record itself is
		// loaded later, when the enabled code field loses focus.
		limparCampos();

		if(pesquisar() == true)
		{
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	@Override
	public void excluir()
	{
		// The code chosen in pesquisar stays in txtCodigo until the final limparCampos, which runs
		// on every path, including a cancelled search or a declined confirmation.
		limparCampos();

		if(pesquisar() == true)
		{
			if(Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
			{
				// Status returns to 1 before the delete, so the form ends idle whether the delete
				// succeeds or fails.
				setStatus(1);
				controlaCampos();

				try
				{
					Statement statement = Conexao.getStatement();
					if(statement != null)
					{
						// DELETE is used only for deletes, and the key is branch plus code.
						SalvaDados salvar = new SalvaDados("principios", SalvaDados.DELETE);

						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("prc_codigo", 2, false, true, txtCodigo.getText());

						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrincipioAtivo());

						//Fecha o contexto de salvar informações na base de dados para que retorne ao contexto geral
						Conexao.arquivaSQL();
					}
				}
				catch(Exception ex)
				{
					try
					{
						// Any exception in the delete discards the write context before the error
						// is shown; exceptions raised while doing so are ignored.
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Principios");
					}
					catch(Exception e){}
				}
			}
		}
		limparCampos();
	}

	@Override
	public void fechar()
	{
		// Closing from status 1 needs no confirmation; in status 2 or 3 the form hides only when
		// the user answers yes.
		if(getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			setVisible(false);
		}
	}

	@Override
	public void novo()
	{
		// In new mode the code field stays disabled because salvar takes the code from the table
		// sequence; focus starts on the description.
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
	}

	@Override
	public void salvar()
	{
		// Nothing is written unless validaCampos passes, and without a statement nothing happens
		// at all, leaving the form in its current mode.
		if(this.validaCampos() == true)
		{
			Statement statement = Conexao.getStatement();
			if(statement != null)
			{
				try
				{
					String codigo = txtCodigo.getText();
					// A new record takes the next value from DBUtil.getSequencia for principios;
					// in edit mode the code loaded into txtCodigo is kept.
					if(getStatus() == 2)
					{
						codigo = DBUtil.getSequencia(statement, "principios", true);
					}

					// The second argument is 0 in status 2 and 2 otherwise, so the same field list
					// serves both the new-record and the edit path.
					SalvaDados salvar = new SalvaDados("principios", (getStatus() == 2 ? 0 : 2));
					salvar.setAdicionarAspasSimplesString(false);

					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("prc_codigo", 2, false, true, codigo);
					// Description and message are escaped before they are added, by
					// getTextDBEscape and StringUtil.textoDBEscape.
					salvar.adicionaCampo("prc_descricao", 0, true, false, txtDescricao.getTextDBEscape());
					salvar.adicionaCampo("prc_mensagem", 0, true, false, StringUtil.textoDBEscape(txtMensagem.getText()));

					// Integer.parseInt throws on a non-numeric code and lands in the catch;
					// validaCampos checks the code only in status 3, and in status 2 it comes from
					// the sequence.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrincipioAtivo(), "principios", Integer.parseInt(codigo));

					//Coloca a variável com o último código adicionado na base para caso precise retorna-la para alguma operação
					retornoParaPesquisa = codigo;

					//Fecha o contexto de salvar informações na base de dados para que retorne ao contexto geral
					Conexao.arquivaSQL();
				}
				catch(Exception ex)
				{
					try
					{
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Principios");
					}
					catch(Exception e){}
				}

				//Limpa os campos do formulário
				limparCampos();
				// Status 1 is restored after success and after failure alike, and the fields were
				// just cleared in both cases.
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Status 3 enables the code plus the data fields, status 2 only the data fields, and any other
	 * status, such as 1, disables all three.
	 */
	private void controlaCampos()
	{
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		txtMensagem.setEnabled((getStatus() == 3) || (getStatus() == 2));
	}

	private void limparCampos()
	{
		txtCodigo.setText("");
		txtDescricao.setText("");
		txtMensagem.setText("");
	}

	@Override
	public boolean validaCampos()
	{
		// The code is checked only in edit mode because new records get theirs at save; an empty
		// code in status 3 fails with focus on that field. The description is required in both
		// modes, and the message is optional.
		if(getStatus() == 3)
		{
			if(txtCodigo.getText().trim().length() == 0)
			{
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
			if(txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText()))
			{
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			}
		}
		if(txtDescricao.getText().trim().length() == 0)
		{
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}

		return true;
	}

	/**
	 * Static so the access code can be read without creating the form; defineAcessos also uses it.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0101900110");
	}

	@Override
	public String getRetornoParaPesquisa()
	{
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa()
	{
		// Column name that pairs with the value from getRetornoParaPesquisa.
		return "prc_codigo";
	}
}
