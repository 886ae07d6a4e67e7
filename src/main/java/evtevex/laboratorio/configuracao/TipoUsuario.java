/*
 * Implements a Swing form for creating, editing and deleting user types and the access ids each
 * type grants, on top of FrmCadPadrao's status-driven toolbar (status 1 idle, 2 new, 3 editing).
 * Loading a type fills listaModulos and a snapshot, listaModulosOriginais, from tipousuarioacesso.
 * The Acessos popup edits listaModulos through DefAcesso, or replaces it with another type's set.
 * On save, salvar writes the tipousuario row and applies the difference between the two sets (or a
 * full replace) to the type. It then applies the same changes to every user of that type in
 * usuarioacesso. Writes to tipousuario and both access tables are also logged as SQL text for each
 * branch from IntegracaoUtil.filiaisParaIntegrar.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TipoUsuario extends FrmCadPadrao implements ThreadFinalizadaListener {
	private JLabel labelCodigo = new JLabel("Código:");
	private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField txtDescricao = new TTextField(100);

	private JLabel labelDescricao = new JLabel("Descrição:");
	
	private JButton buttonAcesso = new JButton("Acessos ▼");
	
	private JPopupMenu menu = new JPopupMenu();
	private JMenuItem menuNovo = new JMenuItem("Novo/Alterar");
	private JMenuItem menuCopia = new JMenuItem("Copiar acessos");

	/**
	 * Access ids currently chosen in the form; DefAcesso and the copy menu change it, and salvar
	 * writes it to the type and then to each of its users.
	 */
	private HashSet<Long> listaModulos = new HashSet<Long>();
	/**
	 * Snapshot of the type's access ids as loaded, used to tell added from removed ids; salvar
	 * later reassigns it to each user's own set during propagation, so it is only valid again
	 * after the next load.
	 */
	private HashSet<Long> listaModulosOriginais = new HashSet<Long>();
	
	private JCheckBox checkInativo = new JCheckBox("Inativo");
	/**
	 * Inactive flag as last read by the focus-lost lookup; confirmaModificacaoInativo compares it
	 * with the checkbox so only an active-to-inactive change asks for confirmation.
	 */
	private boolean tipoUsuarioInativo = false;
	
	private final long mudarAcessos = Long.parseLong("0500500104");
	
	/**
	 * Code of the last successfully saved type, handed back through getRetornoParaPesquisa; stays
	 * unchanged when a save fails.
	 */
	private String retornoParaPesquisa = "";
	/**
	 * True between threadIniciada and threadFinalizada; while set, controlaCampos disables every
	 * field and toolbar button.
	 */
	private boolean isExecutando = false;
	
	/**
	 * Taken from DefAcesso on OK; when true, salvar deletes all access rows and reinserts
	 * listaModulos instead of applying a diff; limparCampos resets it.
	 */
	private boolean isDesmarcarTodos = false;
	
	/**
	 * Created once in the constructor and shared by the add/remove helpers, which bind parameters
	 * and execute them; they stay null if preparation fails.
	 */
	PreparedStatement prstInsereAcessoTipoUsuario = null;
	PreparedStatement prstRemoveAcessoTipoUsuario = null;
	PreparedStatement prstRemoveTodosAcessosTipoUsuario = null;
	PreparedStatement prstInsereAcessoUsuario = null;
	PreparedStatement prstRemoveAcessoUsuario = null;
	PreparedStatement prstRemoveTodosAcessosUsuario = null;
	
	/**
	 * Construtor da classe.
	 */
	public TipoUsuario() {
		// jbInit must run before the statements are prepared; an exception in either skips all
		// remaining preparations and only shows the error, leaving the later statements null.
		try {
			jbInit();

			StringBuilder buf = new StringBuilder();

			buf.append(" insert into tipousuarioacesso ");
			buf.append(" (tpu_codigo, ass_codigo) ");
			buf.append(" values (?, ?) ");
			prstInsereAcessoTipoUsuario = Conexao.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" delete from tipousuarioacesso ");
			buf.append(" where tpu_codigo = ? ");
			buf.append("   and ass_codigo = ? ");
			prstRemoveAcessoTipoUsuario = Conexao.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" delete from tipousuarioacesso ");
			buf.append(" where tpu_codigo = ? ");
			prstRemoveTodosAcessosTipoUsuario = Conexao.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" insert into usuarioacesso ");
			buf.append(" (usr_codigo, ass_codigo) ");
			buf.append(" values (?, ?) ");
			prstInsereAcessoUsuario = Conexao.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" delete from usuarioacesso ");
			buf.append(" where usr_codigo = ? ");
			buf.append("   and ass_codigo = ? ");
			prstRemoveAcessoUsuario = Conexao.getPreparedStatement(buf.toString());

			buf.setLength(0);
			buf.append(" delete from usuarioacesso ");
			buf.append(" where usr_codigo = ? ");
			prstRemoveTodosAcessosUsuario = Conexao.getPreparedStatement(buf.toString());
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TipoUsuario (41)");
		}
		
		// Applied after jbInit so the uppercase setting reaches components that already exist in
		// the form.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	public void jbInit() throws Exception {
		this.setName("TipoUsuario");
		
		menuNovo.setName("menuNovo");
		menu.add(menuNovo);
		menuCopia.setName("menuCopia");
		menu.add(menuCopia);
		
		this.setLabelDescricao("Cadastro de tipos de usuário e permissões de acesso");
		
		this.setLabelFormulario("Cadastro de tipos de usuário");
		
		this.setIcone(ImagemUtils.carregaImagemEvtevex("configuracoes/tipo_usuario.jpg"));
		
        labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
	
		txtCodigo.setText("");
		txtCodigo.setName("txtCodigo");
		txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
		
		txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
		txtDescricao.setName("txtDescricao");
		txtDescricao.setText("");
		
		labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		
		buttonAcesso.setBounds(new Rectangle(362, 49, 110, 25));
		buttonAcesso.setName("buttonAcesso");
		buttonAcesso.setMnemonic('e');
		
		// Hidden until a record is loaded by the focus-lost lookup or a new one is started, and
		// hidden again by limparCampos.
		checkInativo.setBounds(69, 50, 69, 20);
		checkInativo.setName("checkInativo");
		checkInativo.setVisible(false);
		
		// Sets the initial enabled state from the current status before the components are placed
		// on the panel.
		controlaCampos();
		
		painelCentral.add(checkInativo);
		painelCentral.add(labelCodigo, null);
		painelCentral.add(labelDescricao, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(buttonAcesso, null);
		
		painelCentral.setName("painelCentral");
		
		buttonAcesso.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the popup right below the button, using panel coordinates because the
				// popup's invoker is painelCentral.
				menu.show(painelCentral, buttonAcesso.getX(), buttonAcesso.getY() + buttonAcesso.getHeight());
			}
		});
		
		menuNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefAcesso da = null;
				
				boolean apenasAlimentos = false;
				// If the base check throws, apenasAlimentos stays false and the dialog opens
				// anyway; the statement is closed in finally either way.
				Statement st = Conexao.getStatement();
				try {
					apenasAlimentos = DBUtil.temApenasBaseAlimentos(st);
				} catch (Exception e2) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Erro ao buscar a configuração de base de dados", e2.getStackTrace());
				} finally {
					Conexao.fecharStatement(st);
				}
								
				String titulo = "Definindo acessos para " + txtDescricao.getText();
				// DefAcesso needs a Frame or Dialog parent; any ancestor that is not a Frame is
				// cast to Dialog.
				if (getTopLevelAncestor() instanceof Frame) {
					da = new DefAcesso((Frame)getTopLevelAncestor(), titulo, apenasAlimentos);
				} else {
					da = new DefAcesso((Dialog)getTopLevelAncestor(), titulo, apenasAlimentos);
				}
				
				// The dialog receives the current set; only on OK is listaModulos cleared and
				// refilled, so cancelling keeps the previous selection.
				da.setListaAcesso(listaModulos);
				da.setVisible(true);
				if (da.isOK()) {
					isDesmarcarTodos = da.getDesmarcarTodos();
					listaModulos.clear();
					da.getListaAcessosSelecionados(listaModulos);
				}
			}
		});
		
		menuCopia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies another type's accesses into listaModulos only; listaModulosOriginais
				// keeps the current type's snapshot, so salvar saves the copy as a diff against
				// this type.
				Hashtable resultado = Pesquisas.tipoUsuario(getTopLevelAncestor(), false);
				
				String codigo = "";
				if (resultado != null){
					codigo = resultado.get("tpu_codigo").toString();
				}

				// No selection leaves codigo empty, and listaModulos is then left untouched.
				if (!Funcoes.textoVazio(codigo)){
					listaModulos.clear();
					carregaAcessosTipoUsuario(codigo, listaModulos);
				}				
			}
		});
				
		txtCodigo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Runs only when the code field has text; a non-numeric code raises
				// NumberFormatException and is handled the same as a code that is not found.
				if(!Funcoes.textoVazio(txtCodigo)) {
					PreparedStatement st = null;
					
					try {
						StringBuilder buf = new StringBuilder();
						buf.append(" select tpu_codigo ");
						buf.append("       ,tpu_descricao, tpu_inativo ");
						buf.append("   from tipousuario ");
						buf.append("  where tpu_codigo = ? ");
						
						st = Conexao.getPreparedStatement(buf.toString());
						st.setInt(1, Integer.parseInt(txtCodigo.getText().trim()));
						ResultSet rs = st.executeQuery();
						
						// When found, the code is locked, the inactive flag is recorded and both
						// sets are reloaded from the same query so the diff starts empty.
						if(rs.next()) {
							txtDescricao.setText(rs.getString("tpu_descricao"));
							txtCodigo.setEnabled(false);
							checkInativo.setSelected(rs.getBoolean("tpu_inativo"));
							
							tipoUsuarioInativo = checkInativo.isSelected();
							
							checkInativo.setVisible(true);
							
							listaModulos.clear();
							listaModulosOriginais.clear();
							carregaAcessosTipoUsuario(txtCodigo.getText().trim(), listaModulos, listaModulosOriginais);
						} else {
							Funcoes.mensagem(TipoUsuario.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
						
						// Checked after both branches, so it also reports a checkbox left selected
						// from earlier.
						if (checkInativo.isSelected()) {
							Funcoes.mensagem(TipoUsuario.this, "Tipo de usuário inativo", Funcoes.MENSAGEM_INFORMACAO);
						}
					} catch (NumberFormatException nfe) {
						Funcoes.mensagem(TipoUsuario.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
						setStatus(1);
						controlaCampos();
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(TipoUsuario.this, sqlex.getMessage(), sqlex.getStackTrace(), "TipoUsuario");
					} finally {
						// Closes the statement on every path, including SQL errors.
						Conexao.fecharStatement(st);
					}						
				}
			}
		});
	}

	public void defineAcessos() {
		// The insert, edit and delete permission ids follow the base id from getModuloAcesso.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0500500101"));
		setModuloEdita(Long.parseLong("0500500102"));
		setModuloApaga(Long.parseLong("0500500103"));
		// The Acessos button is shown only when the user holds the mudarAcessos permission and the
		// access-control type is "T".
		buttonAcesso.setVisible(Acesso.getAcesso(mudarAcessos) && ParametrosGerais.getTipoControleAcesso().equals("T"));
	}

	/**
	 * Returns true only when the search dialog returns a row; it then fills code and description
	 * and reloads both sets together, so nothing counts as changed yet.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.tipoUsuario(getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		
		if (resultado != null) {
			txtCodigo.setText(resultado.get("tpu_codigo").toString());
			txtDescricao.setText(resultado.get("tpu_descricao").toString());
			ScreenUtil.requisitarFoco(txtCodigo);
			
			listaModulos.clear();
			listaModulosOriginais.clear();
			carregaAcessosTipoUsuario(txtCodigo.getText().trim(), listaModulos, listaModulosOriginais);
			
			return retorno;
		}		
		
		return false;
	}

	/**
	 * Discards the form only after the user confirms, then goes back to status 1.
	 */
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Clears first so a cancelled search leaves an empty form; status 3 is entered only when a
	 * type was chosen.
	 */
	public void editar() {
		limparCampos();
		
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	/**
	 * Status is set back to 1 before the delete runs, so the form is idle whether the delete
	 * succeeds or fails.
	 */
	public void excluir() {
		limparCampos();
		boolean pesquisou = pesquisar();
		
		if(pesquisou && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setStatus(1);
			controlaCampos();
	
			try {
				String s;
				Statement statement = Conexao.getStatement();
				if (statement != null) {
					// The delete runs only when DBUtil.checkPK returns true for tpu_codigo against
					// the usuario table.
					if (DBUtil.checkPK(this, statement, "tpu_codigo", txtCodigo.getText(), 1, new String[] {"usuario"})) {
						
						String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(statement);
						
						// Access rows are deleted before the type row, and each statement is
						// logged for every integration branch right after it runs.
						s = "delete from tipousuarioacesso where tpu_codigo=" + txtCodigo.getText();
						Conexao.execute(Variaveis.filialPadrao, statement, s, true);
						for (String filial: filiaisIntegracao) {
							IntegracaoUtil.insereComandoLog(statement, Variaveis.filialPadrao, filial, s);
						}
						
						s = "delete from tipousuario where tpu_codigo=" + txtCodigo.getText();
						Conexao.execute(Variaveis.filialPadrao, statement, s, true);
						for (String filial: filiaisIntegracao) {
							IntegracaoUtil.insereComandoLog(statement, Variaveis.filialPadrao, filial, s);
						}
						
						// arquivaSQL is reached only after both deletes succeed; a SQLException
						// calls anulaSQL instead.
						Conexao.arquivaSQL();
					}
				}
			} catch (SQLException sqlex) {
				try {
					Conexao.anulaSQL();
					Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados", Funcoes.MENSAGEM_ERRO);
				} catch (Exception ex) {
					Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			} catch (Exception ex) {
				Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
			}
		}
		
		// Runs whether or not anything was deleted, so the form always ends empty.
		limparCampos();
	}

	public void fechar() {
		// When idle the form closes at once; in any other status it closes only when the prompt is
		// answered YES.
		if (getStatus() == 1 
				|| Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	public void novo() {
		limparCampos();
		checkInativo.setVisible(true);
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
		// Both sets start empty, so every access chosen for a new type counts as added when salvar
		// diffs them.
		listaModulos.clear();
		listaModulosOriginais.clear();
	}

	public void salvar() {
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				SplashMensagem splash = null;
				try {
					StringBuilder buf = new StringBuilder();
					
					Integer codigo;
					if (getStatus() == 2) {
						// A new type takes its code from the tipousuario sequence; otherwise the
						// code field is used, which validaCampos has checked as numeric for status
						// 3.
						codigo = Integer.parseInt(DBUtil.getSequencia(statement, "tipousuario", false));
					} else {
						codigo = Integer.parseInt(txtCodigo.getText().trim());
					}
					
					// Fetched once and reused for every log call in this save, including the
					// per-user propagation.
					String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(statement);
					
					// May inactivate the type's users before the type row is written; declining
					// returns here, so finally still closes the statement but the form keeps its
					// contents and status.
					if(!confirmaModificacaoInativo(codigo)) {
						return;
					}
					
					if (getStatus() == 2) {
						// In status 2 the insert is built only when txtCodigo is empty; the
						// inactive flag is appended as a literal true or false.
						if (Funcoes.textoVazio(txtCodigo.getText())) {
							buf.setLength(0);
							buf.append(" insert into tipousuario ");
							buf.append(" (tpu_codigo, tpu_descricao, tpu_inativo) ");
							buf.append(" values (")
								.append(codigo)
								.append(", '").append(txtDescricao.getTextDB())
								.append("', " + checkInativo.isSelected()).append(") ");
						}
					} else if (getStatus() == 3) {
						buf.setLength(0);
						buf.append(" update tipousuario ");
						buf.append(" set tpu_descricao = '").append(txtDescricao.getTextDB()).append("' ");
						buf.append("	" + ", tpu_inativo = " + checkInativo.isSelected());
						buf.append(" where tpu_codigo = ").append(codigo);						
					}
					// The same SQL text is executed locally and then logged once per integration
					// branch.
					Conexao.execute(Variaveis.filialPadrao, statement, buf.toString(), true);
					for (String filial: filiaisIntegracao) {
						IntegracaoUtil.insereComandoLog(statement, Variaveis.filialPadrao, filial, buf.toString());
					}
					
					// Becomes true when the diff inserts or deletes any type access; together with
					// isDesmarcarTodos it decides whether users are updated.
					boolean haAcessosModificados = false;

					// Full replace: delete every row of the type, then insert each id in
					// listaModulos.
					if (isDesmarcarTodos) {
						removeTodosAcessosTipoUsuario(statement, filiaisIntegracao, codigo);
						for (Long acesso : listaModulos) {
							adicionaAcessoTipoUsuario(statement, filiaisIntegracao, codigo, acesso);
						}
					} else {
						// Diff path: for example, originals {1,2,3} and current {2,4} insert 4,
						// then delete 1 and 3, leaving 2 untouched.
						for (Long acesso : listaModulos) {
							if (!listaModulosOriginais.contains(acesso)) {
								adicionaAcessoTipoUsuario(statement, filiaisIntegracao, codigo, acesso);
								haAcessosModificados = true;
							}
						}
						
						if (!isDesmarcarTodos) {
							for (Long acesso : listaModulosOriginais) {
								if (!listaModulos.contains(acesso)) {
									removeAcessoTipoUsuario(statement, filiaisIntegracao, codigo, acesso);
									haAcessosModificados = true;
								}
							}
						}
					}
					
					// The type-level changes are archived before propagation starts; each user's
					// changes are archived separately inside the loop below.
					Conexao.arquivaSQL();

					// Replica as alterações de acesso para os usuários deste tipo
					if (haAcessosModificados || isDesmarcarTodos) {
						splash = SplashMensagem.getInstancia(this);
						splash.mostrar("Aguarde.");
						
						buf.setLength(0);
						buf.append(" select usr_codigo from usuario where tpu_codigo = ").append(codigo);
						
						// A second Statement keeps this result set open while the helpers and
						// carregaAcessosUsuario run queries on statement, since a new query on the
						// same Statement would close it.
						Statement st = Conexao.getStatement();
						ResultSet rs = Conexao.executeQuery(st, buf.toString());
						
						// The first pass only counts rows for the progress text; beforeFirst then
						// rewinds, which requires a scrollable result set from
						// Conexao.getStatement.
						int qtde = 0;
						while (rs.next()) {
							qtde++;
						}
						
						int contador = 0;
						rs.beforeFirst();
						while (rs.next()) {
							// With five users the second pass shows, for example, "Aguarde.
							// Atualizando usuário 2 de 5.".
							splash.setText("Aguarde. Atualizando usuário " + (++contador) + " de " + qtde + ".");
							String codigoUsuario = rs.getString("usr_codigo");
							
							// The diff for each user is against that user's own rows, not the type
							// snapshot: a user with {2,9} and listaModulos {2,4} gets 4 inserted
							// and 9 deleted.
							listaModulosOriginais = carregaAcessosUsuario(statement, codigoUsuario);

							if (isDesmarcarTodos) {
								removeTodosAcessosUsuario(statement, filiaisIntegracao, codigoUsuario);
								for (Long acesso : listaModulos) {
									adicionaAcessoUsuario(statement, filiaisIntegracao, codigoUsuario, acesso);
								}
							} else {
								for (Long acesso : listaModulos) {
									if (!listaModulosOriginais.contains(acesso)) {
										adicionaAcessoUsuario(statement, filiaisIntegracao, codigoUsuario, acesso);
										haAcessosModificados = true;
									}
								}
								
								if (!isDesmarcarTodos) {
									for (Long acesso : listaModulosOriginais) {
										if (!listaModulos.contains(acesso)) {
											removeAcessoUsuario(statement, filiaisIntegracao, codigoUsuario, acesso);
											haAcessosModificados = true;
										}
									}
								}
							}
							
							// Each user's changes are archived as soon as that user is done,
							// before the next user is processed.
							Conexao.arquivaSQL();
						}
						
						rs.close();
						Conexao.fecharStatement(st);
					}
					if (splash != null) {
						splash.setText("Aguarde, finalizando processo.");
					}
					
					// Set only when no exception occurred, so a failed save leaves the previous
					// return value.
					retornoParaPesquisa = codigo.toString();
				} catch (Exception e) {
					// Any failure calls anulaSQL; an error during that call is ignored so the
					// original message is still shown.
					try { Conexao.anulaSQL(); } catch (Exception e1) {}
					ErrorLogger.mostraMensagem(this, "Não foi possível inserir/atualizar acessos.\n" + e.getMessage(), e.getStackTrace());
				} finally {
					Conexao.fecharStatement(statement);
					if (splash != null) {
						splash.apagar();
					}
				}
				// Reached after both success and failure, so the form always returns to idle after
				// an attempted save.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}
	
	/**
	 * Marks every user of the type as inactive and stamps the current date, formatted month first,
	 * then day, then a four-digit year. It uses its own statement, and this update is not logged
	 * for integration branches.
	 */
	private void inativarUsuarios(Integer codigo) throws SQLException {
		Statement statementUser = Conexao.getStatement();
		StringBuilder userBuilder = new StringBuilder();
		
		Date date = new Date();
		SimpleDateFormat DateFor = new SimpleDateFormat("MM-dd-yyyy");
		String stringDate= DateFor.format(date);
		
		userBuilder.append(" update usuario set ");
		userBuilder.append(" usr_inativo = true, ");
		userBuilder.append(" usr_datainativo = '" + stringDate + "'");
		userBuilder.append(" where tpu_codigo = " + codigo);
		
		Conexao.execute(Variaveis.filialPadrao, statementUser, userBuilder.toString(), true);
		Conexao.fecharStatement(statementUser);
	}
	
	/**
	 * Returns false only when the type goes from active to inactive and the user declines. On YES
	 * the users are inactivated at once; a SQLException there is only printed and the save still
	 * continues.
	 */
	private boolean confirmaModificacaoInativo(Integer codigo) {
		if (!tipoUsuarioInativo && checkInativo.isSelected()) {
			boolean isInativo = Funcoes.mensagem(this, 
				"Todos os usuários que possuem essas permissões de acesso serão inativados. \nTem certeza que deseja inativar o Tipo de Usuário? ", 
				Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
			
			if(!isInativo) {
				return false;
			} else {
				try {
					inativarUsuarios(codigo);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Executes the prepared insert, then builds the same insert as literal SQL for each branch
	 * log; if the execute throws, nothing is logged.
	 */
	private void adicionaAcessoTipoUsuario(Statement st, String[] filiaisIntegracao, Integer codigo, Long acesso) throws SQLException {
		prstInsereAcessoTipoUsuario.setInt(1, codigo);
		prstInsereAcessoTipoUsuario.setLong(2, acesso);
		prstInsereAcessoTipoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into tipousuarioacesso ");
		buf.append(" (tpu_codigo, ass_codigo) ");
		buf.append(" values (").append(codigo).append(",").append(acesso).append(") ");
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Deletes one type access with the prepared statement and logs an equivalent literal delete
	 * for each integration branch.
	 */
	private void removeAcessoTipoUsuario(Statement st, String[] filiaisIntegracao, Integer codigo, Long acesso) throws SQLException {
		prstRemoveAcessoTipoUsuario.setInt(1, codigo);
		prstRemoveAcessoTipoUsuario.setLong(2, acesso);
		prstRemoveAcessoTipoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from tipousuarioacesso ");
		buf.append(" where tpu_codigo = ").append(codigo);
		buf.append("   and ass_codigo = ").append(acesso);
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Clears all access rows of the type, used only on the full-replace path, and logs the same
	 * delete for each branch.
	 */
	private void removeTodosAcessosTipoUsuario(Statement st, String[] filiaisIntegracao, Integer codigo) throws SQLException {
		prstRemoveTodosAcessosTipoUsuario.setInt(1, codigo);
		prstRemoveTodosAcessosTipoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from tipousuarioacesso ");
		buf.append(" where tpu_codigo = ").append(codigo);
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Same pattern as adicionaAcessoTipoUsuario, but usr_codigo is bound as a string and quoted in
	 * the logged SQL.
	 */
	private void adicionaAcessoUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario, Long acesso) throws SQLException {
		prstInsereAcessoUsuario.setString(1, codigoUsuario);
		prstInsereAcessoUsuario.setLong(2, acesso);
		prstInsereAcessoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into usuarioacesso ");
		buf.append(" (usr_codigo, ass_codigo) ");
		buf.append(" values ('").append(codigoUsuario).append("',").append(acesso).append(") ");
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Deletes one user access and logs the equivalent quoted-string delete for each integration
	 * branch.
	 */
	private void removeAcessoUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario, Long acesso) throws SQLException {
		prstRemoveAcessoUsuario.setString(1, codigoUsuario);
		prstRemoveAcessoUsuario.setLong(2, acesso);
		prstRemoveAcessoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioacesso ");
		buf.append(" where usr_codigo = '").append(codigoUsuario).append("'");
		buf.append("   and ass_codigo = ").append(acesso);
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Deletes every access of one user before the full reinsert and logs the same delete for each
	 * branch.
	 */
	private void removeTodosAcessosUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario) throws SQLException {
		prstRemoveTodosAcessosUsuario.setString(1, codigoUsuario);
		prstRemoveTodosAcessosUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioacesso ");
		buf.append(" where usr_codigo = '").append(codigoUsuario).append("'");
		for (String filial: filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}
	
	/**
	 * Returns a new set on each call, so the caller can replace listaModulosOriginais without
	 * clearing it; the query runs on the given statement.
	 */
	private HashSet<Long> carregaAcessosUsuario(Statement st, String codigoUsuario) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select ass_codigo as acesso ");
		buf.append("   from usuarioacesso ");
		buf.append("  where usr_codigo = '").append(codigoUsuario).append("' ");
		
		HashSet<Long> acessos = new HashSet<Long>();
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		while (rs.next()) {
			acessos.add(rs.getLong("acesso"));
		}
		
		return acessos;
	}
	
	/**
	 * Adds each row's id to every set passed, so a call with (codigo, listaModulos,
	 * listaModulosOriginais) fills both identically. It never clears them, so callers clear first.
	 * The code is concatenated unquoted, and on a SQL error the sets keep the rows read so far.
	 */
	public void carregaAcessosTipoUsuario(String codigoTipoUsuario, HashSet<Long>... listaAcesso) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select ass_codigo as acesso ");
		buf.append("   from tipousuarioacesso ");
		buf.append("  where tpu_codigo = ").append(codigoTipoUsuario);
		
		Statement st = Conexao.getStatement();
		
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				for (HashSet<Long> lista : listaAcesso) {
					lista.add(rs.getLong("acesso"));
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os acessos do tipo de usuário.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	private void controlaCampos() {
		// The code field is editable only in status 3, and description and Acessos only in status
		// 2 or 3; all are disabled while a thread runs.
		txtCodigo.setEnabled(!isExecutando && getStatus() == 3);
		txtDescricao.setEnabled(!isExecutando && (getStatus() == 3 || getStatus() == 2));
		buttonAcesso.setEnabled(!isExecutando && (getStatus() == 3 || getStatus() == 2));
		
		if (isExecutando) {
			botaoNovo.setEnabled(false);
			botaoEditar.setEnabled(false);
			botaoSalvar.setEnabled(false);
			botaoCancelar.setEnabled(false);
			botaoExcluir.setEnabled(false);
			botaoFechar.setEnabled(false);
		} else {
			// With no thread running, the toolbar state is left to habilitaBotoes from the base
			// form.
			habilitaBotoes();
		}
	}
	
	/**
	 * Resets only the visible fields and isDesmarcarTodos; the access sets and tipoUsuarioInativo
	 * are cleared or reloaded by the methods that start a new or loaded record.
	 */
	private void limparCampos() {
		txtCodigo.setText("");
		txtDescricao.setText("");
		checkInativo.setSelected(false);
		checkInativo.setVisible(false);
		isDesmarcarTodos = false;
	}
	
	public boolean validaCampos() {
		// The code is checked only in status 3, since a new type gets its code from the sequence;
		// the description is required in every status.
		if(getStatus() == 3){
			if(txtCodigo.getText().trim().length() == 0){
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
			
			if(txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())){
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			}			
		}

		if(txtDescricao.getText().trim().length() == 0){
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		
		return true;
	}

	public static long getModuloAcesso() {
		// Static so the permission id can be read without an instance; parsing drops the leading
		// zero, giving 500500100.
		return Long.parseLong("0500500100");
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Names the column whose value getRetornoParaPesquisa carries.
		return "tpu_codigo";
	}

	@Override
	public void threadIniciada(EventObject e) {
		isExecutando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isExecutando = false;
		controlaCampos();
	}

}
