/*
 * Shows a dialog where users are typed by code or picked from a search, checked against the
 * usuario table, and collected in a two-column grid of code and name. The grid shows only entries
 * for the current type, which is held in a static field set by novaInstancia. listaUsuarios also
 * keeps entries of other types, so it is the data handed back to the caller. Salvar copies grid
 * rows into listaUsuarios, and the Delete key removes a row and its entry. setListaUsuarios
 * preloads both the list and the grid, and getListaUsuarios returns the same list object that the
 * dialog keeps changing.
 */
package evtevex.laboratorio.cadastro.util;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class AvisarReposicaoEstoque extends AbstractDialogoOKCancelar {

	/**
	 * Index of the user-code column, shared by the grid model and the table reads.
	 */
	private static final Integer COLUNA_CODIGO = 0;
	private String titulo;

	// Inicio dos componentes operacionais
	private JLabel labelUsuario = new JLabel("Usuário");
	private TTextField textCodUsuario = ComponenteFactory.novoTTextField(20, 3);
	private JLabel labelDescUsuario = ComponenteFactory.novoJLabel("", new Dimension(235, 20), new TitledBorder(""));
	private JButton buttonBuscaUsuario = new JButton();
	private JButton buttonOkUsuario = new JButton("OK");
	private JPanel panelUsuario = new JPanel();
	private JPanel panelTabela = new JPanel();
	private ModeloGridTable modeloUsuarios = new ModeloGridTable(new String[]{"Código", "Usuário"});
	private JTable tabelaUsuarios = new JTable(modeloUsuarios);
	/**
	 * Holds entries of every type; only those whose type equals the static tipo appear in the
	 * grid.
	 */
	private List<MaterialUsuarioVO> listaUsuarios = new ArrayList<MaterialUsuarioVO>();
	
	/**
	 * Static, so every open instance shares it and the most recent novaInstancia call decides
	 * which type all of them read.
	 */
	private static String tipo;

	public AvisarReposicaoEstoque(Dialog pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	public AvisarReposicaoEstoque(Frame pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	/**
	 * Sets the shared type before construction; returns null when the owner is neither a Dialog
	 * nor a Frame.
	 */
	public static AvisarReposicaoEstoque novaInstancia(Window owner, String titulo, String tipoMaterial) {
		tipo = tipoMaterial;
		if (owner instanceof Dialog) {
			return new AvisarReposicaoEstoque((JDialog) owner, titulo);
		} else if (owner instanceof Frame) {
			return new AvisarReposicaoEstoque((JFrame) owner, titulo);
		} else {
			return null;
		}
	}

	private void iniciar() {
		setSize(new Dimension(400, 200));
		buttonOK.setText("Salvar");
		buttonOK.setMnemonic('S');
		buttonCancelar.setText("Fechar");
		setLayout(new BorderLayout());
		ScreenUtil.centralizar(this);

		buttonBuscaUsuario.setBounds(new Rectangle(167, 49, 20, 20));
		buttonBuscaUsuario.setFocusable(false);
		buttonBuscaUsuario.setText("");
		Funcoes.imagemPesquisa(buttonBuscaUsuario);

		panelTabela.setLayout(new BorderLayout());
		panelTabela.add(new JScrollPane(tabelaUsuarios), BorderLayout.CENTER);
		modeloUsuarios.setColumnSize(new int[]{80, 0}, tabelaUsuarios);

		add(getPanelBotoesDireita(), BorderLayout.SOUTH);

		setPreferredSize(new Dimension(400, 300));
		setMinimumSize(new Dimension(400, 300));
		
		// Row 0 holds the caption; row 1 places code field, search button, name label and the add
		// button in columns 0 to 3.
		panelUsuario.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		panelUsuario.add(labelUsuario, gbc);
		gbc.gridy++;
		textCodUsuario.setPreferredSize(new Dimension(69, 20));
		textCodUsuario.setMinimumSize(new Dimension(60, 20));
		gbc.insets = new Insets(0, 0, 0, 1);
		panelUsuario.add(textCodUsuario, gbc);
		gbc.gridx++;
		buttonBuscaUsuario.setPreferredSize(new Dimension(20, 20));
		buttonBuscaUsuario.setMinimumSize(new Dimension(30, 20));
		panelUsuario.add(buttonBuscaUsuario, gbc);
		gbc.gridx++;
		gbc.insets = new Insets(0, 0, 1, 1);
		panelUsuario.add(labelDescUsuario, gbc);
		gbc.gridx++;
		buttonOkUsuario.setPreferredSize(new Dimension(50, 20));
		buttonOkUsuario.setMinimumSize(new Dimension(50, 20));
		panelUsuario.add(buttonOkUsuario, gbc);
		
		add(panelUsuario, BorderLayout.NORTH);
		add(panelTabela, BorderLayout.CENTER);
		
		montaListener();
		ScreenUtil.requisitarFoco(textCodUsuario);
	}

	private void montaListener() {
		buttonBuscaUsuario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AvisarReposicaoEstoque.this.buscaUsuario();
			}
		});
		tabelaUsuarios.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete with a selected row asks for confirmation before touching the grid or the
				// list.
				if (e.getKeyCode() == e.VK_DELETE) {
					int row = ((JTable) e.getSource()).getSelectedRow();
					if (row >= 0) {
						int resp = Funcoes.mensagem(Laboratorio.getInstancia(),"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
						// Only YES_OPTION removes the row.
						if (resp == JOptionPane.YES_OPTION) {
							// The code is read before removeLine because the row index no longer
							// points at this line afterwards.
							String codigoUsuario = (String) modeloUsuarios.getValueAt(row, COLUNA_CODIGO);
							modeloUsuarios.removeLine(row);
							MaterialUsuarioVO matUsuario = null;
							// Takes the first entry with this code and the current type; if none
							// matches, matUsuario stays null and ArrayList.remove(null) leaves the
							// list unchanged.
							for (Iterator<MaterialUsuarioVO> iterator = listaUsuarios.iterator(); iterator.hasNext();) {
								MaterialUsuarioVO materialUsuarioVO = iterator.next();
								if (materialUsuarioVO.getCodigoUsuario().equals(codigoUsuario) && materialUsuarioVO.getTipoMaterialUsuario().equals(tipo)) {
									matUsuario = materialUsuarioVO;
									break;
								}
							}
							listaUsuarios.remove(matUsuario);
						}
					}
				}
			}
		});
		buttonBuscaUsuario.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==e.VK_F2) {
					AvisarReposicaoEstoque.this.pressioneiF2();
				}
			}
		});
		textCodUsuario.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==e.VK_F2) {
					AvisarReposicaoEstoque.this.pressioneiF2();
				}
			}
		});
		textCodUsuario.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Blank input skips the lookup. The match ignores case and writes back the stored
				// code, so typing "abc" shows "ABC" if that is how it is stored. An unknown code
				// sets the "Não cadastrado" marker that adicionarUsuario refuses.
				if(AvisarReposicaoEstoque.this.textCodUsuario.getText().trim().length()>0) {
					Statement st = Conexao.getStatement();
					// With no statement available nothing changes, and the name label keeps its
					// previous text.
					if(st!=null) {
						try {
							ResultSet rs = Conexao.executeQuery(st,"select usr_codigo, usr_nome from usuario where  upper(usr_codigo)=upper("+AvisarReposicaoEstoque.this.textCodUsuario.getTextDBEscape()+") ");
							if(rs.next()) {
								AvisarReposicaoEstoque.this.labelDescUsuario.setText(rs.getString("usr_nome"));
								AvisarReposicaoEstoque.this.textCodUsuario.setText(rs.getString("usr_codigo"));
							} else {
								AvisarReposicaoEstoque.this.labelDescUsuario.setText("Não cadastrado");
							}
						} catch (SQLException sqlex) {
							// The message carries no detail from the exception.
							Funcoes.mensagem(AvisarReposicaoEstoque.this,"Situação inesperada.\n"+"Mensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
						}
					}
				}
			}
		});
		buttonOkUsuario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarUsuario();
			}
		});
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For each grid row, appends an entry with the current type unless listaUsuarios
				// already has one with the same code and type, so saving twice adds no duplicates.
				for (int i = 0; i < tabelaUsuarios.getRowCount(); i++) {
					String usuario = (String) tabelaUsuarios.getValueAt(i, COLUNA_CODIGO);
					// Becomes false only when an existing entry matches both code and type.
					boolean adicionar = true;
					for (Iterator<MaterialUsuarioVO> iterator = listaUsuarios.iterator(); iterator.hasNext();) {
						MaterialUsuarioVO materialUsuarioVO = iterator.next();
						if (usuario.equals(materialUsuarioVO.getCodigoUsuario()) && tipo.equals(materialUsuarioVO.getTipoMaterialUsuario())) {
							adicionar = usuario.equals(materialUsuarioVO.getCodigoUsuario()) && tipo.equals(materialUsuarioVO.getTipoMaterialUsuario()) ? false : true;
							break;
						}
					}
					if (adicionar) {
						MaterialUsuarioVO materialUsuario = new MaterialUsuarioVO();
						materialUsuario.setCodigoUsuario(usuario);
						materialUsuario.setTipoMaterialUsuario(tipo);
						listaUsuarios.add(materialUsuario);
					}
				}
			}
		});
	}

	/**
	 * A null result means nothing was chosen and the field is left as is. Focus goes back to the
	 * code field in either case.
	 */
	private void buscaUsuario() {
		Hashtable resultado = Pesquisas.usuario(this, true);
		if (resultado!=null) {
			textCodUsuario.setText(resultado.get("usr_codigo").toString());
		}
		textCodUsuario.requestFocus();
	}

	private void adicionarUsuario() {
		// Adds only when the code field has text and the lookup did not mark the code as unknown.
		if(!Funcoes.textoVazio(textCodUsuario)&&!labelDescUsuario.getText().equals("Não cadastrado")) {
			// Duplicate check compares the exact field text with the code column, so it depends on
			// the lookup having normalised the case first.
			if (modeloUsuarios.getRowCount()!= 0) {
				boolean encontrado = false;
				for (int i = 0; i < modeloUsuarios.getRowCount(); i++) {
					if (modeloUsuarios.getValueAt(i, COLUNA_CODIGO).equals(textCodUsuario.getText())) {
						encontrado = true;
						break;
					}
				}
				if (!encontrado) {
					modeloUsuarios.addLine(new Object[]{textCodUsuario.getText(), labelDescUsuario.getText()});
				}
			} else {
				modeloUsuarios.addLine(new Object[]{textCodUsuario.getText(), labelDescUsuario.getText()});				
			}
		}
		// Field and name are cleared even when nothing was added, for example for an unknown or
		// duplicate code.
		textCodUsuario.clear();
		labelDescUsuario.setText("");
		ScreenUtil.requisitarFoco(textCodUsuario);
	}

	public void pressioneiF2() {
		// Acts only while the code field has focus.
		if (textCodUsuario.hasFocus()) {
			buscaUsuario();
		}
	}

	/**
	 * Returns the live list, not a copy, so the caller sees later Salvar and Delete changes.
	 */
	public List<MaterialUsuarioVO> getListaUsuarios() {
		return listaUsuarios;
	}

	/**
	 * The parameter tipo shadows the static field and is the only type used for filtering here.
	 */
	public void setListaUsuarios(List<MaterialUsuarioVO> listaUsuarios, String tipo) {
		for (MaterialUsuarioVO materialUsuarioVO : listaUsuarios) {
			// Every entry is kept whatever its type, so calling this twice duplicates the list.
			this.listaUsuarios.add(materialUsuarioVO);
			// Runs one database query per entry of the requested type; entries whose user is not
			// found stay in the list but get no grid row.
			if (materialUsuarioVO.getTipoMaterialUsuario().equals(tipo)) {
				try {
					StringBuilder buf = new StringBuilder();
					buf.append("select u.usr_codigo, u.usr_nome from usuario u ");
					buf.append("where upper(u.usr_codigo)=upper(");
					buf.append(StringUtil.textoDBEscape(materialUsuarioVO.getCodigoUsuario().toUpperCase()));
					buf.append(") ");
					ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if(rs.next()) {
						modeloUsuarios.addLine(new Object[]{rs.getString("usr_codigo"), rs.getString("usr_nome")});
					}
				} catch (SQLException e) {
					Funcoes.mensagem(this, "Situação inesperada.\n"+"Mensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
				}
			}
		}
	}

}
