/*
 * Swing maintenance form for priority rows in the prioridade table of the default branch, each
 * with a description, a printer name and a flag for separating exams when printing. Toolbar
 * actions set a status: 2 in novo, 3 in editar, and back to 1 after cancelar, salvar or excluir,
 * while controlaCampos enables the fields from it. Editing takes a code from the search in
 * pesquisar, and leaving the code field loads the row in a focus listener. salvar and excluir send
 * a SalvaDados command through DBUtil.gravaAutoCopia, then close the write context with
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
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Prioridade extends FrmCadPadrao
{
	javax.swing.JLabel jLabel1;
	TTextField txtCodigo;
	TTextField txtDescricao;
	javax.swing.JLabel jLabel2;
	javax.swing.JLabel jLabel3;
	javax.swing.JComboBox comboImpressora;
	javax.swing.JCheckBox checkSeparar;

	/**
	 * Code of the last saved record, empty until a save gets past gravaAutoCopia without throwing;
	 * callers read it with the column name from getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * A failure inside jbInit is only logged and shown, so the form is still created, possibly
	 * with some components missing; upper-case handling runs afterwards so it covers the built
	 * components.
	 */
	public Prioridade()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Priodidade");
		}

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	/**
	 * Builds and places the components, fills the printer list from the system print services,
	 * applies the enable rules for the current status and installs the listener that loads a
	 * record when the code field loses focus.
	 */
	public void jbInit() throws Exception
	{
		setName("Prioridade");
		jLabel1 = new JLabel();
		txtCodigo = new TTextField(5,TTextField.INTEIRO);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		comboImpressora = new JComboBox();
		comboImpressora.setName("comboImpressora");
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		checkSeparar = new JCheckBox();
		checkSeparar.setName("checkSeparar");

		setLabelDescricao("Cadastro de prioridade de resultados");
		setLabelFormulario("Cadastro de prioridade");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_prioridade.jpg"));

		jLabel1.setDisplayedMnemonic('D');
		jLabel1.setLabelFor(txtCodigo);
		jLabel1.setText("Código:");
		jLabel1.setBounds(new Rectangle(7, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(83, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(83, 28, 297, 20));
		txtDescricao.setText("");
		jLabel2.setBounds(new Rectangle(7, 30, 63, 14));
		jLabel2.setText("Descrição:");
		jLabel2.setLabelFor(txtDescricao);
		jLabel2.setDisplayedMnemonic('R');
		jLabel3.setText("Impressora:");
		jLabel3.setBounds(new Rectangle(7, 51, 77, 14));
		// The combo is editable, so a printer name that is not in the list can be typed, or kept
		// from a loaded record.
		comboImpressora.setEditable(true);
		comboImpressora.setBounds(new Rectangle(83, 49, 297, 20));
		checkSeparar.setText("Separar exames na impressão");
		checkSeparar.setMnemonic('p');
		checkSeparar.setBounds(new Rectangle(80, 69, 228, 20));

		//Lista as impressoras disponíveis no sistema
		comboImpressora.removeAllItems();
		// Only services able to print a Printable are listed, after a fixed first entry; with no
		// such services the combo holds just that entry.
		PrintService[] printService = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
		comboImpressora.addItem("Impressora local");
		for (int i = 0; i < printService.length; i++)
		{
			comboImpressora.addItem(printService[i].getName());
		}

		controlaCampos();

		painelCentral.add( jLabel1, null );
		painelCentral.add( jLabel2, null );
		painelCentral.add( jLabel3, null );
		painelCentral.add( txtDescricao, null );
		painelCentral.add(txtCodigo, null);
		painelCentral.add(comboImpressora, null);
		painelCentral.add(checkSeparar, null);

		//Ao sair do campo código, carrega o registro correspondente
		txtCodigo.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(java.awt.event.FocusEvent e)
			{
				// The lookup runs only for non-empty numeric text: "7" queries pri_codigo = 7 in
				// the default branch, while "" or "7x" do nothing.
				if((txtCodigo.getText().trim().length() > 0) && (Funcoes.isNumeric(txtCodigo.getText().trim())))
				{
					Statement st = Conexao.getStatement();
					try
					{
						if(st != null)
						{
							StringBuffer buf = new StringBuffer("select pri_codigo, pri_descricao, pri_impressora, pri_separar from prioridade ");
							buf.append("where fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and pri_codigo = ");
							buf.append(txtCodigo.getText());

							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
							{
								txtDescricao.setText(rs.getString("pri_descricao"));
								// Because the combo is editable, setSelectedItem shows the stored
								// name even when that printer is not among the listed ones.
								comboImpressora.setSelectedItem(rs.getString("pri_impressora"));
								// JDBC getBoolean returns false for SQL NULL, so a row without a
								// stored flag leaves the box unchecked.
								checkSeparar.setSelected(rs.getBoolean("pri_separar"));

								// Once a row is loaded the code field is locked, so the key cannot
								// change before salvar writes by that code.
								txtCodigo.setEnabled(false);
							}
							else
							{
								Funcoes.mensagem(Prioridade.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								// An unknown code drops back to status 1, and controlaCampos then
								// disables every field, which ends the edit.
								setStatus(1);
								controlaCampos();
							}
						}
						if(st != null)
						{
							st.close();
						}
					}
					catch(SQLException sqlex)
					{
						ErrorLogger.mostraMensagem(Prioridade.this, sqlex.getMessage(), sqlex.getStackTrace(), "Priodidade");
					}
				}
			}
		}
		);
	}

	@Override
	public void defineAcessos()
	{
		// The leading zero is lost in parsing: getModuloAcesso yields 101700100, and insert, edit
		// and delete use that value plus 1, 2 and 3.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101700101"));
		setModuloEdita(Long.parseLong("0101700102"));
		setModuloApaga(Long.parseLong("0101700103"));
	}

	/**
	 * Returns true only when the dialog yields a non-null result, and then copies its pri_codigo
	 * into the code field; focus goes back to the code field in both cases.
	 */
	private boolean pesquisar()
	{
		Hashtable resultado = Pesquisas.prioridade(getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if(retorno)
		{
			txtCodigo.setText(resultado.get("pri_codigo").toString());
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
						SalvaDados salvar = new SalvaDados("prioridade", SalvaDados.DELETE);

						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("pri_codigo", 2, false, true, txtCodigo.getText());

						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrioridade());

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
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Priodidade");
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
		// Nothing is written unless validaCampos passes, and without a statement nothing happens,
		// leaving the form in its current mode.
		if(this.validaCampos() == true)
		{
			Statement statement = Conexao.getStatement();
			// A null selection becomes an empty string; every listed item is a String, as is text
			// typed into the editable combo, so the cast holds for both.
			String impressora = (comboImpressora.getSelectedItem() == null ? "" : (String) comboImpressora.getSelectedItem());

			if(statement != null)
			{
				try
				{
					String codigo = txtCodigo.getText();
					// A new record takes the next value from DBUtil.getSequencia for prioridade;
					// in edit mode the loaded code is kept.
					if(getStatus() == 2)
					{
						codigo = DBUtil.getSequencia(statement, "prioridade", true);
					}

					// The second argument is 0 in status 2 and 2 otherwise, so the same field list
					// serves both the new-record and the edit path.
					SalvaDados salvar = new SalvaDados("prioridade", (getStatus() == 2 ? 0 : 2));
					salvar.setAdicionarAspasSimplesString(false);

					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("pri_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("pri_descricao", 0, true, false, txtDescricao.getTextDBEscape());
					// An empty printer is allowed and is stored as an escaped empty string.
					salvar.adicionaCampo("pri_impressora", 0, true, false, StringUtil.textoDBEscape(impressora));
					// The checkbox state is passed as a Boolean object, not as text.
					salvar.adicionaCampo("pri_separar", 4, true, false, Boolean.valueOf(checkSeparar.isSelected()));

					// Integer.parseInt throws on a non-numeric code and lands in the catch;
					// validaCampos checks the code only in status 3, and in status 2 it comes from
					// the sequence.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrioridade(), "prioridade", Integer.parseInt(codigo));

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
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Priodidade");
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
	 * status, such as 1, disables all four.
	 */
	private void controlaCampos()
	{
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		comboImpressora.setEnabled((getStatus() == 3) || (getStatus() == 2));
		checkSeparar.setEnabled((getStatus() == 3) || (getStatus() == 2));
	}

	/**
	 * The checkbox goes back to checked, so each new record starts with separation on; the printer
	 * combo is not reset and keeps its last selection.
	 */
	private void limparCampos()
	{
		txtCodigo.setText("");
		txtDescricao.setText("");
		checkSeparar.setSelected(true);
	}

	@Override
	public boolean validaCampos()
	{
		// The code is checked only in edit mode because new records get theirs at save. The
		// description is required in both modes, and the printer and the flag are never validated.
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
		return Long.parseLong("0101700100");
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
		return "pri_codigo";
	}
}
