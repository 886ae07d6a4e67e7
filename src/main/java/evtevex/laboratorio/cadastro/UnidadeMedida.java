/*
 * Swing form for maintaining the unidademedida rows of the current branch (Variaveis.filialPadrao)
 * and the conversaounidade rows of each unit. The inherited status drives it: novo sets 2, editar
 * sets 3, and cancelar, excluir and salvar return it to 1, while controlaCampos enables input only
 * in 2 or 3. When the code field loses focus, an existing unit and its conversions load into the
 * conversao list, which the conversion dialog can then replace. salvar writes the unit, replaces
 * all of its conversions and ends with Conexao.arquivaSQL, or with Conexao.anulaSQL if any step
 * throws.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class UnidadeMedida extends FrmCadPadrao {

	private JLabel labelCodigo = new JLabel();
	private TTextField txtCodigo = new TTextField(8);
	private TTextField txtDescricao = new TTextField(80);
	private JLabel labelDescricao = new JLabel();
	private JButton bConversao = new JButton("Tabela de conversão");
	/**
	 * DadosConversao rows for the unit in txtCodigo. The code field's focus handler fills it, the
	 * conversion dialog replaces it on OK, limparCampos empties it and salvar writes it.
	 */
	private ArrayList conversao = new ArrayList();
	/**
	 * Code of the last unit saved, handed to callers through getRetornoParaPesquisa. It stays
	 * empty until salvar has run all of its writes.
	 */
	private String retornoParaPesquisa = "";

	public UnidadeMedida() {
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace(),"UnidadeMedida");
		}
		// Runs after jbInit, whether or not jbInit threw, so it sees the fields that jbInit added
		// to the form.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	public void jbInit() throws Exception {
		setName("UnidadeMedida");
		this.txtCodigo.setName("txtCodigo");
		this.txtDescricao.setName("txtDescricao");
		this.setLabelDescricao("Cadastro de unidades de medida para " +
				"materiais em estoque");
		this.setLabelFormulario("Cadastro de unidades de medida");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_unidade_medida.jpg"));

		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));

		txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		bConversao.setMnemonic('T');
		bConversao.setBounds(new Rectangle(292, 49, 180, 25));
		this.controlaCampos();
		this.painelCentral.add(labelCodigo, null);
		this.painelCentral.add(labelDescricao, null);
		this.painelCentral.add(txtCodigo, null);
		this.painelCentral.add(txtDescricao, null);
		this.painelCentral.add(this.bConversao, null);

    // When the code field loses focus with a non-blank value, the unit is looked up
    // case-insensitively within the current branch.
    this.txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodigo.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					ResultSet rs,rconversao;
					StringBuffer buf;
					SQLException sqlex;
					try {
						if (st != null) {
							buf = new StringBuffer("select unm_codigo, unm_descricao from " +
									"unidademedida where fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and upper(unm_codigo)=upper(").append(
									txtCodigo.getTextDBEscape()).append(")");
							rs = Conexao.executeQuery(st,buf.toString());
							// Found: status 2 becomes 3, so typing an existing code after novo
							// turns the later save into an UPDATE instead of an insert.
							if(rs != null && rs.next()) {
								txtDescricao.setText(rs.getString("unm_descricao"));
								if(getStatus() == 2) {
									setStatus(3);
								}

								// Reuses the buffer for the conversion query. The left join keeps
								// conversion rows whose destination unit has no unidademedida row,
								// and those rows get a null description.
								buf.delete(0,buf.length());
								buf.append("select a.unm_coddestino, a.cun_operacao, a.cun_fator, b.unm_descricao from conversaounidade a ");
								buf.append("left join unidademedida b on a.fil_codigo = b.fil_codigo and upper(a.unm_coddestino)=upper(b.unm_codigo) ");
								buf.append("where a.fil_codigo = ");
								buf.append(Variaveis.filialPadrao);
								buf.append(" and upper(a.unm_codigo)=upper(").append(
										txtCodigo.getTextDBEscape()).append(")");

								rconversao = Conexao.executeQuery(st,buf.toString());
								if(rconversao != null) {
									String operacao = new String();
									// Rows are appended without clearing conversao first, and
									// limparCampos clears it before novo, editar and excluir. A
									// stored operation of "M" in any case becomes "Multiplicar",
									// and every other value becomes "Dividir".
									while(rconversao.next()) {
										operacao = rconversao.getString("cun_operacao");
										if(operacao.equalsIgnoreCase("M")) {
											operacao = "Multiplicar";
										} else {
											operacao = "Dividir";
										}
										conversao.add(new DadosConversao(rconversao.getString("unm_coddestino"),
												rconversao.getString("unm_descricao"),operacao,rconversao.getDouble("cun_fator")));
									}
								}
								// Locks the code once a unit is loaded, so the field cannot take
								// focus again and repeat the load.
								txtCodigo.setEnabled(false);
							} else {
								// Not found while editing: the unknown code is refused and the
								// form returns to status 1 with its inputs disabled. Not found in
								// status 2 leaves the new entry as it is.
								if(getStatus() == 3) {
									Funcoes.mensagem(UnidadeMedida.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
									setStatus(1);
									controlaCampos();
								}
							}
						}
						// The statement is closed only on this path. An SQLException skips the
						// close and is shown through ErrorLogger.
						if(st != null)
							st.close();
					} catch (SQLException ex) {
						sqlex = ex;
						ErrorLogger.mostraMensagem(UnidadeMedida.this, sqlex.getMessage(),sqlex.getStackTrace(),"UnidadeMedida");
					}
				}
			}
		});
		bConversao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog receives the current list and the unit code. The form's list is
				// replaced only when the dialog reports OK, so cancelling keeps the earlier edits.
				Conversao c = new Conversao(Laboratorio.getInstancia(),"Tabela de conversões");
				c.setConversao(conversao);
				c.setUnidadePai(txtCodigo.getText());
				c.setVisible(true);
				if(c.isOK()) {
					conversao = c.getConversao();
				}
			}
		});
	}

	@Override
	public void defineAcessos() {
		// The four codes share the prefix 01013002 and differ in the last two digits, 00 to 03,
		// matched to access, insert, edit and delete by the setters they go to.
		super.setModuloAcesso(getModuloAcesso());
		super.setModuloInsere(Long.parseLong("0101300201"));
		super.setModuloEdita(Long.parseLong("0101300202"));
		super.setModuloApaga(Long.parseLong("0101300203"));
	}

	private boolean pesquisar() {
		Hashtable resultado;
		boolean retorno;

		// Opens the unit search. A null result means nothing was chosen, and the code field keeps
		// its current text.
		resultado = Pesquisas.unidadeMedida(this.getTopLevelAncestor(),false);
		retorno = resultado != null;
		if(retorno) {
			txtCodigo.setText(resultado.get("unm_codigo").toString());
		}
		// Focus returns to the code field whether or not a unit was picked.
		txtCodigo.requestFocus();
		return retorno;
	}

	@Override
	public void cancelar() {
		// Continues only when the confirmation dialog returns YES_OPTION.
		if(Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		limparCampos();
		super.setStatus(1);
		controlaCampos();
	}

	@Override
	public void editar() {
		limparCampos();
		// Status 3 and the enabled fields come only after a unit is picked. Its data loads when
		// the code field later loses focus.
		if(pesquisar()) {
			super.setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	@Override
	public void excluir() {
		Statement st;
		SalvaDados salvar;
		limparCampos();
		// The unit to delete is chosen through the search. The form returns to status 1 before the
		// delete, and the fields are cleared at the end whatever the outcome.
		if(pesquisar()) {
			if(Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				super.setStatus(1);
				controlaCampos();
				try {
					st = Conexao.getStatement();
					if (st != null) {
						salvar = new SalvaDados("unidademedida",SalvaDados.DELETE);
						salvar.setAdicionarAspasSimplesString(false);
						// The delete keys are branch and code, the same pair that salvar writes.
						// gravaAutoCopia also receives the branch column and the copy setting from
						// ParametrosGerais.
						salvar.adicionaCampo("fil_codigo", 2,false, true,Variaveis.filialPadrao);
						salvar.adicionaCampo("unm_codigo", 0, false, true,txtCodigo.getTextDBEscape());
						DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeMedida());
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(),ex.getStackTrace(),"UnidadeMedida");
					} catch (Exception exception) {
					}
				}
			}
		}
		limparCampos();
	}

	@Override
	public void fechar() {
		// Closes at once in status 1. In any other status the user must answer YES to the prompt
		// first.
		if(super.getStatus() == 1 ||
				Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			this.setVisible(false);
		}
	}

	@Override
	public void novo() {
		limparCampos();
		super.setStatus(2);
		controlaCampos();
		txtCodigo.grabFocus();
	}

	@Override
	public void salvar() {
		Statement statement;
		SalvaDados salvar;
		if (this.validaCampos()) {
			statement = Conexao.getStatement();
			if(statement != null) {
				try {
					// Status 2, reached through novo or through a code the focus handler did not
					// find, inserts. Any other status that gets here updates.
					salvar = new SalvaDados("unidademedida",super.getStatus() == 2? SalvaDados.INSERT : SalvaDados.UPDATE);
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2,
							false, true,Variaveis.filialPadrao);
					salvar.adicionaCampo("unm_codigo", 0,
							false, true, txtCodigo.getTextDBEscape());
					salvar.adicionaCampo("unm_descricao", 0,
							true, false, txtDescricao.getTextDBEscape());
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeMedida());

					//alterando conversão
					salvar.limpar();
					salvar.setTabela("conversaounidade");
					salvar.setOperacao(SalvaDados.DELETE);
					salvar.adicionaCampo("fil_codigo", 2, false,true,Variaveis.filialPadrao);
					salvar.adicionaCampo("unm_codigo", 0, false,true,StringUtil.textoDBEscape(txtCodigo.getText()));
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeMedida());

					// Called with the unit code between the delete and the inserts of conversion
					// rows, inside the same unit of work that arquivaSQL or anulaSQL closes.
					Util.gravaAlteracaoUnidadeMedida(statement,txtCodigo.getText());

					salvar.setTabela("conversaounidade");
					salvar.setOperacao(SalvaDados.INSERT);

					for(int i = 0;i < conversao.size();i++) {
						DadosConversao c = (DadosConversao)conversao.get(i);
						salvar.limpar();
						salvar.adicionaCampo("fil_codigo", 2, false,true,Variaveis.filialPadrao);
						salvar.adicionaCampo("unm_codigo", 0, false,true,StringUtil.textoDBEscape(txtCodigo.getText()));
						salvar.adicionaCampo("unm_coddestino", 0, false,true,StringUtil.textoDBEscape(c.getCodigo()));
						// Only the first letter is stored, so "Multiplicar" becomes "M" and
						// "Dividir" becomes "D", the reverse of the mapping in the focus handler.
						salvar.adicionaCampo("cun_operacao", 0, true,false,StringUtil.textoDBEscape(c.getOperacao().substring(0,1)));
						// The factor goes through String.valueOf and then Funcoes.limpaDecimal
						// before it is written; a factor of 2.5 enters limpaDecimal as the text
						// "2.5".
						salvar.adicionaCampo("cun_fator", 0, true,false,StringUtil.textoDBEscape(Funcoes.limpaDecimal(String.valueOf(c.getFator()))));
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeMedida());
					}
					retornoParaPesquisa = txtCodigo.getText();
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(),ex.getStackTrace(),"UnidadeMedida");
					} catch (Exception ex1) {
					}
				}
				// Runs after both success and failure, so once a statement was obtained the form
				// always returns to status 1 with cleared fields.
				this.limparCampos();
				super.setStatus(1);
				this.controlaCampos();
			}
		}
	}

	private void controlaCampos() {
		// Inputs are editable only in status 2 or 3, and any other status leaves them disabled.
		txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		bConversao.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	private void limparCampos() {
		txtCodigo.setText("");
		txtDescricao.setText("");
		// Emptying conversao here keeps a later load or save from carrying rows of the previous
		// unit.
		this.conversao.clear();
	}

	@Override
	public boolean validaCampos() {
		ResultSet rs;
		Statement st;
		SQLException sqlex;
		// The duplicate check runs only for new entries and compares codes case-insensitively
		// within the branch. It comes before the blank-field checks, so a blank code is also
		// queried.
		if(super.getStatus() == 2) {
			st = Conexao.getStatement();
			try {
				rs = null;
				try {
					rs = Conexao.executeQuery(st,"select unm_codigo from unidademedida where fil_codigo = " +
						Variaveis.filialPadrao + " and upper(unm_codigo)=upper(" +
						txtCodigo.getTextDBEscape() + ")");
					if(rs != null && !DBUtil.resultIsEmpty(rs)) {
						Funcoes.mensagem(this,"Unidade de medida já cadastrada",Funcoes.MENSAGEM_ERRO);
						txtCodigo.grabFocus();
						return false;
					}
				} finally {
					if(rs != null)
						rs.close();
				}
			}catch(SQLException ex) {
				sqlex = ex;
				Funcoes.mensagem(this,"Situação inesperada.\nMensagem apresentada:" +
						sqlex.getMessage(),Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
		}
		if(txtCodigo.getText().trim().length() == 0) {
			Funcoes.mensagem(this,"Campo código não informado",Funcoes.MENSAGEM_ERRO);
			txtCodigo.grabFocus();
			return false;
		}
		if(txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this,"Campo descrição não informado",Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		return true;
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0101300200");
	}
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "unm_codigo";
	}
}
