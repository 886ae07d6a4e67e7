/*
 * A modal dialog lists the exam/material pairs of the default branch and lets the user tick the
 * ones to send to an external lab. Each constructor builds the screen, runs one query, fills the
 * grid with unticked rows, and sorts by exam code. The query joins the pairs already configured
 * for that lab, with values read from their stored XML, to the pairs not yet configured. Exportar
 * or Cancelar only hides the dialog and records the outcome in isOk. The caller then reads isOk,
 * getSelecionados, getExamesConfigurados and enviarConfigurados from the hidden dialog.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class SelecionarParaIntegrar extends JDialog implements ActionListener {

	/**
	 * Slot indexes into each row array. The first five match the headers of modeloExames and are
	 * shown in the grid.
	 */
	private static final int COLUNA_SELECAO = 0;
	private static final int COLUNA_EXAME = COLUNA_SELECAO + 1;
	private static final int COLUNA_MATERIAL = COLUNA_EXAME + 1;
	private static final int COLUNA_DESCRICAO = COLUNA_MATERIAL + 1;
	private static final int COLUNA_RELACIONADO = COLUNA_DESCRICAO + 1;
	private static final int COLUNA_BLOQUEADO = COLUNA_RELACIONADO + 1;

	/**
	 * These slots are kept in each row but have no header. They carry the material code, the
	 * material description and the values taken from the lab XML, which getSelecionados and
	 * getExamesConfigurados read back.
	 */
	private static final int COLUNA_CODIGO_MATERIAL = COLUNA_BLOQUEADO + 1;
	private static final int COLUNA_DESCRICAO_MATERIAL = COLUNA_CODIGO_MATERIAL + 1;
	private static final int COLUNA_CODEXM = COLUNA_DESCRICAO_MATERIAL + 1;
	private static final int COLUNA_DESCMAT = COLUNA_CODEXM + 1;
	private static final int COLUNA_DESCEXM = COLUNA_DESCMAT + 1;
	private static final int COLUNA_CODMAT = COLUNA_DESCEXM + 1;

	/**
	 * Length of each row array, 12, one past the last slot index.
	 */
	private static final int TAMANHO = COLUNA_CODMAT + 1;

	private JPanel panelPrincipal = new JPanel( new BorderLayout() );

	private JLabel labelLocalizar = new JLabel( "Localizar:" );

	private JButton buttonOpcoes = new JButton( "Opções" );
	private JButton buttonExportar = ComponenteFactory.novoJButton( "Exportar", 'E', this );

	private JButton buttonCancelar = ComponenteFactory.novoJButton( "Cancelar", 'C', this );

	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemSelecionarTodos = ComponenteFactory.novoJMenuItem( "Selecionar todos", this );
	private JMenuItem itemDesmarcarTodos = ComponenteFactory.novoJMenuItem( "Desmarcar todos", this );

	private TTextField textLocalizar = new TTextField( 100 );

	private JCheckBox checkEnviarConfigurados = new JCheckBox( "Enviar exames já configurados" );

	/**
	 * Becomes true only when fechar is called from Exportar after temExameSelecionado found a
	 * ticked row; Cancelar sets it false.
	 */
	private boolean isOk = false;

	/**
	 * Used twice in carregaExames: appended as text to the first SELECT and bound as the parameter
	 * of the second.
	 */
	private String codigoLabExterno = null;

	/**
	 * Column 0 reports Boolean so the grid shows a checkbox, and it is the only editable cell.
	 * Every other value is display-only.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable( new String[] { "Sel.", "Exame", "Mat.", "Descrição", "Relacionado" } ) {

		public Class<?> getColumnClass( int columnIndex ) {
			if ( columnIndex == 0 ) {
				return Boolean.class;
			}
			return Object.class;
		}

		public boolean isCellEditable( int rowIndex, int columnIndex ) {
			return columnIndex == 0;
		}
	};
	private JTable tableExames = new JTable( modeloExames );

	/**
	 * Picks the constructor by the parent's type. Any parent that is not a Dialog is cast to
	 * Frame, so the caller must pass a Dialog or a Frame; any other Window makes the cast throw.
	 */
	public static SelecionarParaIntegrar novaInstancia( String codigoLabExterno, Window pai ) {

		if ( pai instanceof Dialog ) {
			return new SelecionarParaIntegrar( (Dialog) pai, codigoLabExterno );
		} else {
			return new SelecionarParaIntegrar( (Frame) pai, codigoLabExterno );
		}

	}

	/**
	 * The order matters: montaTela must create the grid before carregaExames adds rows, and
	 * sorting on column 1 (exam code) runs only after all rows are loaded.
	 */
	private SelecionarParaIntegrar( Frame pai, String codigoLabExterno ) {

		super( pai, "Selecione os exames para integrar" );
		this.codigoLabExterno = codigoLabExterno;
		montaTela();
		carregaExames();
		modeloExames.ordenarColuna( 1 );

	}

	private SelecionarParaIntegrar( Dialog pai, String codigoLabExterno ) {

		super( pai, "Selecione os exames para integrar" );
		this.codigoLabExterno = codigoLabExterno;
		montaTela();
		carregaExames();
		modeloExames.ordenarColuna( 1 );

	}

	/**
	 * Builds one UNION query. The first branch returns the pairs configured for this lab, with
	 * four values pulled from ele_xmllabexterno by the database function pegarvalortag. The second
	 * branch returns plain examematcoleta pairs with constant blanks. The result is ordered by
	 * exam code, then material code.
	 */
	private void carregaExames() {

		try {
			StringBuilder buf = new StringBuilder();
			buf.append( " select a.lae_codigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, h.exa_descricao, " );
			buf.append( "  a.ele_bloqueado, a.ele_padrao, a.ele_xmllabexterno, i.mco_abreviatura, i.mco_descricao, " );
			buf.append( "pegarvalortag(a.ele_xmllabexterno, 'codigo-exame') as codexm, " );
			buf.append( "pegarvalortag(a.ele_xmllabexterno, 'codigo-material') as codmat, " );
			buf.append( "pegarvalortag(a.ele_xmllabexterno, 'material-selecionado') as descmat, " );
			buf.append( "pegarvalortag(a.ele_xmllabexterno, 'descricao-exame') as descexm" );
			buf.append( " from examematcoletalabexterno a " );
			buf.append( " left join exames h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo " );
			buf.append( " left join materialcoleta i on a.fil_codigo = i.fil_codigo and a.mco_codigo = i.mco_codigo " );
			buf.append( " where a.fil_codigo = " ).append( Variaveis.filialPadrao );
			buf.append( " and a.lae_codigo = " ).append( codigoLabExterno );
			// UNION merges only rows whose selected columns are all equal. A configured pair
			// differs from its plain examematcoleta row in the constant columns, so the second
			// branch leaves out pairs already configured for this external lab.
			buf.append( " union " );
			buf.append( " select a.lae_codigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, h.exa_descricao, " );
			buf.append( "  false, false, '', i.mco_abreviatura, i.mco_descricao, '', '', '', '' " );
			buf.append( " from examematcoleta a " );
			buf.append( " left join exames h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo " );
			buf.append( " left join materialcoleta i on a.fil_codigo = i.fil_codigo and a.mco_codigo = i.mco_codigo " );
			buf.append( " where a.fil_codigo = " ).append( Variaveis.filialPadrao );
			buf.append( " and not exists ( select 1 from examematcoletalabexterno b " );
			buf.append( " where b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo and b.mco_codigo = a.mco_codigo " );
			buf.append( " and b.lae_codigo = cast( ? as integer ) ) " );
			buf.append( " order by exa_codigo, mco_codigo " );
			ResultSet rsExames = Conexao.executeQuery( Conexao.getPreparedStatement( buf.toString(), codigoLabExterno ) );

			// When the query returns no ResultSet, nothing is added and the grid stays empty
			// without a message.
			if ( rsExames != null ) {
				Object[] exame;
				while ( rsExames.next() ) {
					String descricaoExameLabExterno = "";
					// Only configured rows have XML. Unconfigured rows keep an empty Relacionado
					// value, and getExamesConfigurados uses that empty value to leave them out.
					if ( !Funcoes.textoVazio( rsExames.getString( "ele_xmllabexterno" ) ) ) {
						descricaoExameLabExterno = validaCampoDescricaoLabExterno( rsExames.getString( "ele_xmllabexterno" ) );
					}
					// Every row starts unticked, whatever its configuration. The constant false of
					// the second branch is read back as a boolean through getBoolean.
					exame = adicionaObjeto( Boolean.FALSE, rsExames.getString( "exa_codigo" ), rsExames.getString( "mco_abreviatura" ), rsExames
							.getString( "exa_descricao" ), descricaoExameLabExterno, rsExames.getBoolean( "ele_bloqueado" ), rsExames
							.getBoolean( "ele_padrao" ), rsExames.getString( "mco_codigo" ), rsExames.getString( "mco_descricao" ), rsExames
							.getString( "codexm" ), rsExames.getString( "descmat" ), rsExames.getString( "descexm" ), rsExames.getString( "codmat" ) );
					modeloExames.addLine( exame );
				}
			}

		} catch( SQLException e ) {
			// On an SQL error the message and stack trace are shown, and the dialog still opens
			// with any rows added before the failure.
			ErrorLogger.mostraMensagem( this, e.getMessage(), e.getStackTrace() );
		}
	}

	/**
	 * Reads the tag descricaoExame first. If that is empty, it takes the first non-empty of
	 * descricao-exame, ds_exame, nome, descricao and codigoExame, in that order. For example, if
	 * descricaoExame is empty, descricao-exame is empty and ds_exame holds a value, that value is
	 * returned. If every tag is empty, the method returns what descricaoExame gave.
	 */
	private String validaCampoDescricaoLabExterno( String xml ) {
		String descricaoExameLabExterno = "";

		descricaoExameLabExterno = StringUtil.getValor( xml, "descricaoExame" );
		if ( validaNome( xml, descricaoExameLabExterno, "descricao-exame" ) ) {
			descricaoExameLabExterno = StringUtil.getValor( xml, "descricao-exame" );
		} else if ( validaNome( xml, descricaoExameLabExterno, "ds_exame" ) ) {
			descricaoExameLabExterno = StringUtil.getValor( xml, "ds_exame" );
		} else if ( validaNome( xml, descricaoExameLabExterno, "nome" ) ) {
			descricaoExameLabExterno = StringUtil.getValor( xml, "nome" );
		} else if ( validaNome( xml, descricaoExameLabExterno, "descricao" ) ) {
			descricaoExameLabExterno = StringUtil.getValor( xml, "descricao" );
		} else if ( validaNome( xml, descricaoExameLabExterno, "codigoExame" ) ) {
			descricaoExameLabExterno = StringUtil.getValor( xml, "codigoExame" );
		}

		return descricaoExameLabExterno;
	}

	/**
	 * True only when no description has been found yet and the given tag yields non-empty text, so
	 * each fallback is tried only while the result is still blank.
	 */
	private boolean validaNome( String xml, String descricaoExameLabExterno, String tag ) {
		return Funcoes.textoVazio( descricaoExameLabExterno ) && !Funcoes.textoVazio( StringUtil.getValor( xml, tag ) );
	}

	/**
	 * Places each value in its slot by the column constants. The order of the parameters does not
	 * match the order of the slots, so a new value needs both a constant and an assignment here.
	 */
	private Object[] adicionaObjeto( Boolean selecionado, String codExame, String abrMaterial, String descExame, String descExameRelacionado,
			Boolean bloqueado, Boolean padrao, String codMaterial, String descricaoMaterial, String codexm, String descmat, String descexm, String codmat )
			throws SQLException {
		Object[] exame = new Object[TAMANHO];
		exame[COLUNA_SELECAO] = selecionado;
		exame[COLUNA_EXAME] = codExame;
		exame[COLUNA_MATERIAL] = abrMaterial;
		exame[COLUNA_DESCRICAO] = descExame;
		exame[COLUNA_RELACIONADO] = descExameRelacionado;
		exame[COLUNA_BLOQUEADO] = bloqueado;
		exame[COLUNA_CODIGO_MATERIAL] = codMaterial;
		exame[COLUNA_DESCRICAO_MATERIAL] = descricaoMaterial;
		exame[COLUNA_CODEXM] = codexm;
		exame[COLUNA_DESCMAT] = descmat;
		exame[COLUNA_DESCEXM] = descexm;
		exame[COLUNA_CODMAT] = codmat;
		return exame;
	}

	/**
	 * The dialog is modal, so showing it blocks the caller until fechar hides it. With
	 * DO_NOTHING_ON_CLOSE the title-bar close button does nothing unless a window listener handles
	 * it; the shown code closes the dialog only through fechar.
	 */
	private void montaTela() {

		setSize( 900, 450 );
		setResizable( false );
		setModal( true );

		getContentPane().add( panelPrincipal );

		setLocationRelativeTo( getParent() );
		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );

		panelPrincipal.setBorder( ScreenUtil.criarBordaVazia() );

		modeloExames.setColumnSize( new int[] { 25, 60, 40, 0, 0 },
				tableExames );
		tableExames.repaint();

		menuOpcoes.add( itemSelecionarTodos );
		menuOpcoes.add( itemDesmarcarTodos );

		JPanel panelLista = new JPanel( new GridBagLayout() );

		panelPrincipal.add( panelLista, BorderLayout.CENTER );

		JPanel panelBotoes = new JPanel( new BorderLayout() );
		panelPrincipal.add( panelBotoes, BorderLayout.SOUTH );

		montaPanelExames( panelLista );

		buttonOpcoes.setMnemonic( 'O' );

		// The left side holds the Opções button and the checkbox read by enviarConfigurados. The
		// right side holds Exportar and Cancelar.
		panelBotoes.add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.LEFT, buttonOpcoes,
				checkEnviarConfigurados ),
				BorderLayout.WEST );
		panelBotoes.add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.RIGHT, buttonExportar, buttonCancelar ),
				BorderLayout.EAST );

		Funcoes.montaEnter( (JComponent) getContentPane() );
		montaListeners();
		ScreenUtil.centralizar( this );
	}

	/**
	 * buttonExportar, buttonCancelar and both menu items were given this when ComponenteFactory
	 * created them. buttonOpcoes is a plain JButton, so its listener is added here. The table
	 * header's mouse events go to the model itself.
	 */
	private void montaListeners() {
		tableExames.getTableHeader().addMouseListener( modeloExames );
		ScreenUtil.requisitarFoco( textLocalizar );
		buttonOpcoes.addActionListener( this );
		textLocalizar.addKeyListener( new KeyAdapter() {
			// Searches the full field text on every key release, in the column the model is
			// currently sorted by. When that column is 1 (exam code) it uses localizarParcial; for
			// any other column it uses localizarContendo.
			public void keyReleased( KeyEvent e ) {
				int colunaOrdenacao = modeloExames.getColunaOrdenacao();

				int row = -1;

				if ( colunaOrdenacao == 1 ) {
					row = modeloExames.localizarParcial( modeloExames.getColunaOrdenacao(), textLocalizar.getText() );
				} else {
					row = modeloExames.localizarContendo( modeloExames.getColunaOrdenacao(), textLocalizar.getText() );
				}
				// On a match, that row is selected and scrolled into view. With no match the
				// selection is cleared, so a stale highlight never marks a row that does not
				// match.
				if ( row >= 0 ) {
					tableExames.getSelectionModel().setSelectionInterval( row, row );
					Rectangle rect = tableExames.getCellRect( row, COLUNA_SELECAO, true );
					tableExames.scrollRectToVisible( rect );
				} else {
					tableExames.getSelectionModel().clearSelection();
				}
			}
		} );
	}

	/**
	 * @return the isOk
	 */
	public boolean isOk() {
		return isOk;
	}

	/**
	 * Returns the ticked rows whose exam code is non-empty and whose material code is numeric,
	 * with the material code converted to int. Ticked rows that fail either check are skipped
	 * without notice.
	 */
	public List<ExameSelecionado> getSelecionados() {
		List<ExameSelecionado> exames = new ArrayList<ExameSelecionado>();
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			Object o = modeloExames.getValueAt( i, COLUNA_SELECAO );
			if ( o instanceof Boolean ) {
				if ( (Boolean) o ) {
					String exame = modeloExames.getValueAt( i, COLUNA_EXAME ).toString();
					String mat = modeloExames.getValueAt( i, COLUNA_CODIGO_MATERIAL ).toString();
					if ( !Funcoes.textoVazio( exame ) && Funcoes.isNumeric( mat ) ) {
						exames.add( new ExameSelecionado( exame, Integer.parseInt( mat ) ) );
					}
				}
			}
		}
		return exames;
	}

	/**
	 * Reads every row whose Relacionado value is non-empty, that is, every configured pair,
	 * whether or not it is ticked. The lab-side code joins exam and material with a pipe, so exam
	 * "100" with material "7" gives "100|7".
	 */
	public List<ExameConfiguradoJSON> getExamesConfigurados() {
		List<ExameConfiguradoJSON> exames = new ArrayList<ExameConfiguradoJSON>();
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			Object o = modeloExames.getValueAt( i, COLUNA_RELACIONADO );
			if ( o instanceof String ) {
				if ( !Funcoes.textoVazio( (String) o ) ) {
					String exame = modeloExames.getValueAt( i, COLUNA_EXAME ).toString();
					String mat = modeloExames.getValueAt( i, COLUNA_CODIGO_MATERIAL ).toString();
					if ( !Funcoes.textoVazio( exame ) && Funcoes.isNumeric( mat ) ) {
						ExameConfiguradoJSON configurado = new ExameConfiguradoJSON();
						configurado.setCodExmLab( exame + "|" + mat );
						configurado.setDescExmLab( modeloExames.getValueAt( i, COLUNA_DESCRICAO ).toString() );
						configurado.setDescMatLab( modeloExames.getValueAt( i, COLUNA_DESCRICAO_MATERIAL ).toString() );
						// The XML-derived slots go through pegaValorColunaModelo because a SQL
						// NULL read with getString leaves null in the row.
						configurado.setCodExm( pegaValorColunaModelo( i, COLUNA_CODEXM ) );
						configurado.setCodMat( pegaValorColunaModelo( i, COLUNA_CODMAT ) );
						configurado.setDescExm( pegaValorColunaModelo( i, COLUNA_DESCEXM ) );
						configurado.setDescMat( pegaValorColunaModelo( i, COLUNA_DESCMAT ) );
						exames.add( configurado );
					}
				}
			}
		}
		return exames;
	}

	/**
	 * Returns "" for a null cell, so callers get text without a null check.
	 */
	private String pegaValorColunaModelo( int linha, int coluna ) {
		Object o = modeloExames.getValueAt( linha, coluna );
		if ( o == null ) {
			return "";
		}
		return o.toString();
	}

	/**
	 * The table's scroll pane takes all extra height (weighty 1). The search panel below it keeps
	 * its own height and only stretches across.
	 */
	private void montaPanelExames( JPanel panelLista ) {
		panelLista.setBorder( new TitledBorder( "Exames" ) );
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 0, 1, 0, 0 );

		JScrollPane scrollExames = new JScrollPane( tableExames );
		panelLista.add( scrollExames, c );

		c.gridy++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 0.0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel panelPesquisar = new JPanel( new GridBagLayout() );
		panelPesquisar.setBorder( new TitledBorder( "" ) );
		panelLista.add( panelPesquisar, c );

		montaPanelLocalizar( panelPesquisar );

	}

	/**
	 * The label's mnemonic L moves focus to the search field, which takes all spare width next to
	 * it.
	 */
	private void montaPanelLocalizar( JPanel panelPesquisar ) {

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets( 1, 1, 0, 1 );

		labelLocalizar.setDisplayedMnemonic( 'L' );
		labelLocalizar.setLabelFor( textLocalizar );

		panelPesquisar.add( labelLocalizar, c );

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1D;

		textLocalizar.setMinimumSize( new Dimension( 20, 20 ) );

		panelPesquisar.add( textLocalizar, c );

	}

	private void limparCampos() {
		textLocalizar.setText( "" );
	}

	/*
	 * (não-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent e ) {

		// Dispatches by source component. A source not listed here is ignored.
		if ( e.getSource() == itemDesmarcarTodos ) {
			desmarcarTodos();
		} else if ( e.getSource() == itemSelecionarTodos ) {
			marcarTodos();
		} else if ( e.getSource() == buttonOpcoes ) {

			// Places the popup above the button. Its y is the button's y minus the menu height
			// minus 1: for a button at y 5 and a menu 40 pixels tall, y is -36 relative to the
			// button's parent.
			Dimension dim = menuOpcoes.getPreferredSize();
			menuOpcoes.show( buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() - dim.height - 1 );

		} else if ( e.getSource() == buttonExportar ) {

			// With nothing ticked, only a warning is shown and the dialog stays open, so isOk can
			// only become true when at least one row is ticked.
			if ( !temExameSelecionado() ) {
				Funcoes.mensagem( this, "Nenhum exame foi selecionado para ser exportado", JOptionPane.WARNING_MESSAGE );
			} else {
				fechar( true );
			}

		} else if ( e.getSource() == buttonCancelar ) {
			fechar( false );
		}
	}

	/**
	 * Stops at the first ticked row. A non-Boolean cell counts as unticked, and an empty grid
	 * gives false.
	 */
	private boolean temExameSelecionado() {
		boolean retorno = false;
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			Object o = modeloExames.getValueAt( i, COLUNA_SELECAO );
			retorno = o instanceof Boolean ? (Boolean) o : false;
			if ( retorno ) {
				break;
			}
		}
		return retorno;
	}

	/**
	 * Meant to be read after the dialog closes, together with isOk.
	 */
	public boolean enviarConfigurados() {
		return checkEnviarConfigurados.isSelected();
	}

	/**
	 * Hides the dialog instead of disposing it, so the grid and the checkbox can still be read
	 * through the getters once the modal call returns.
	 */
	private void fechar( boolean ok ) {
		isOk = ok;
		setVisible( false );
	}

	private void desmarcarTodos() {
		mudarSelecionados( false );
	}

	private void marcarTodos() {
		mudarSelecionados( true );
	}

	/**
	 * Sets the checkbox on every row of the model, not just the rows in view.
	 */
	private void mudarSelecionados( boolean novaSelecao ) {
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			modeloExames.setValueAt( novaSelecao ? Boolean.TRUE : Boolean.FALSE, i, COLUNA_SELECAO );
		}

	}

	/**
	 * Collects the exam codes of the ticked rows. Because the result is a set, an exam ticked with
	 * two materials appears once. Each cell in column 0 is cast straight to Boolean.
	 */
	public HashSet<String> getListaCodigosExamesSelecionados() {
		HashSet<String> listaRetorno = new HashSet<String>();
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			if ( ( (Boolean) modeloExames.getValueAt( i, COLUNA_SELECAO ) ) ) {
				listaRetorno.add( modeloExames.getValueAt( i, COLUNA_EXAME ).toString() );
			}
		}

		return listaRetorno;
	}

	private HashSet<ExameMatColetaVO> getListaExamesMateriaisSelecionados() {
		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo( Integer.parseInt( Variaveis.filialPadrao ) );

		HashSet<ExameMatColetaVO> listaRetorno = new HashSet<ExameMatColetaVO>();
		for ( int i = 0; i < modeloExames.getRowCount(); i++ ) {
			if ( ( (Boolean) modeloExames.getValueAt( i, COLUNA_SELECAO ) ) ) {
				listaRetorno.add( getExameMatColetaVO( i ) );
			}
		}

		return listaRetorno;
	}

	/**
	 * Variaveis.filialPadrao must hold a decimal integer, or parseInt throws
	 * NumberFormatException. The same FilialVO instance is shared by the exam, the material and
	 * the pair.
	 */
	private ExameMatColetaVO getExameMatColetaVO( int i ) {
		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo( Integer.parseInt( Variaveis.filialPadrao ) );

		ExameVO exameVO = new ExameVO();
		exameVO.setFilial( filialVO );
		exameVO.setCodigo( modeloExames.getValueAt( i, COLUNA_EXAME ).toString() );

		MaterialColetaVO materialVO = new MaterialColetaVO();
		materialVO.setFilial( filialVO );

		ExameMatColetaVO exameMaterialVO = new ExameMatColetaVO();
		exameMaterialVO.setFilial( filialVO );
		exameMaterialVO.setExame( exameVO );
		exameMaterialVO.setMaterial( materialVO );
		return exameMaterialVO;
	}

}
