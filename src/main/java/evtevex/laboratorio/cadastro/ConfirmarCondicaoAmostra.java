/*
 * Shows, in a modal dialog, the child exams split from one parent exam for an external lab, and
 * lets the user record a sample condition for each before saving. On construction, buscaExaDesm
 * loads the child records into listExames and copies them into the table. Double-clicking a row,
 * or pressing space on it, loads that row into the edit fields. OK writes the fields back into the
 * row, and Salvar copies each row's condition into the matching listExames record. Callers then
 * read isOK and getExames, which turns listExames into InterfaceDesmembrar objects.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ExameMatColetaLabExtDesm;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfirmarCondicaoAmostra extends JDialog {
	
	private GridBagLayout grid=new GridBagLayout();
	private GridBagConstraints constraints=new GridBagConstraints();
	private JPanel panelBotoes=new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCentro=new JPanel(grid);
	private JButton buttonSalvar = new JButton("Salvar");	
	private JLabel labelDesmExame=new JLabel("Exame"); 
	private TTextField txtCodExameDesm=new TTextField(5);
	private JButton buttonBuscaExameDesm=new JButton();
	private TTextField txtDescExameDesm=new TTextField();
	private JLabel labelMatExameDesm=new JLabel("Material");
	private TTextField txtMatExameDesm=new TTextField();
	private JButton buttonOKExameDesm=new JButton("OK");
	private JTable tableExameDesm=new JTable();
	private JScrollPane scrollExameDesm=new JScrollPane(tableExameDesm);
	private ModeloGridTable modeloDesmembrar= new ModeloGridTable(new String[]{"C\u00f3digo", "Material", "Exame", "Alternativo"});
	private JLabel labelCondicaoAmostra = new JLabel("Condi\u00e7\u00e3o da amostra");
	private TTextField txtCondicaoAmostra = new TTextField(80);

	/**
	 * Set to true only by the Salvar handler, so it stays false if the dialog is disposed any
	 * other way.
	 */
	private boolean isOK = false;
	/**
	 * Set by the OK button once a row has been edited; when false, atualizaDados leaves the
	 * conditions in listExames as loaded.
	 */
	private boolean isAlterouRegistro = false;
	private final int COLUNA_CODIGO=0;
	private final int COLUNA_DESCRICAO=1;
	private final int COLUNA_MATERIAL=2;
	private final int COLUNA_CONDICAO_AMOSTRA = 3;
	/**
	 * Index of the table row loaded into the edit fields, or -1 when none is loaded;
	 * alteraLinhaDesmembrar sets it and limpaCampos resets it.
	 */
	private int linhaAlterada=-1;
	private boolean ocultarAlternativo=false;
	private boolean isLabExterno = false;
	private String codigoLabExterno;
	private String examePai, matExaPai, reqCodigo;
	/**
	 * Filled once by buscaExaDesm; the table rows are added in the same order, but saving matches
	 * rows back to records by exam code, not by position.
	 */
	private ArrayList<ExameMatColetaLabExtDesm> listExames = new ArrayList<>();
	
	public ConfirmarCondicaoAmostra(Dialog owner, String examePai, String matExamePai, String codigoLabExterno, String reqCodigo) {
		super(owner);
		this.examePai = examePai;
		this.matExaPai = matExamePai;
		this.codigoLabExterno = codigoLabExterno;
		this.reqCodigo = reqCodigo;
		// The fields must be assigned before montaTela, because montaTela calls buscaExaDesm,
		// which queries with examePai, matExaPai and codigoLabExterno.
		montaTela(owner, examePai);
	}
	
	public void montaTela(Dialog owner, String exame) {				
		// With DO_NOTHING_ON_CLOSE, the window close button is ignored, so the shown way to leave
		// the dialog is Salvar.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);			
		getContentPane().setLayout(new BorderLayout());
		setSize(930, 355);
		setLocationRelativeTo(owner);
		setTitle("Informar condi\u00e7\u00e3o da amostra do desmembrado "+exame);
		setResizable(false);		
		setModal(true);		
		// Code, description and material are only filled from the selected row, so they stay
		// disabled and only the condition field accepts input.
		desabilitarCampos();		
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		getContentPane().add(panelCentro,BorderLayout.CENTER);
		panelBotoes.add(buttonSalvar);
		// This model replaces the one from the field initializer; its column order (code, exam
		// description, material description, condition) matches indexes 0 to 3 used by every
		// handler.
		modeloDesmembrar=new ModeloGridTable(new String[]{"C\u00f3digo", "Exame", "Material", "Condi\u00e7\u00e3o da Amostra"});
		tableExameDesm.setModel(modeloDesmembrar);
		modeloDesmembrar.setColumnSize(new int[]{60, 600, 99, 170}, tableExameDesm);
		buttonOKExameDesm.setMargin(new Insets(2, 2, 2, 2));
		// Row 0 holds labels at columns 0, 3 and 4, and row 1 holds the fields below them. Column
		// 2 takes the description field with weightx 1, so it absorbs the spare width. Row 2 holds
		// the table spanning all columns and growing both ways.
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.fill=GridBagConstraints.NONE;
		constraints.anchor=GridBagConstraints.WEST;		
		panelCentro.add(labelDesmExame, constraints);
		constraints.gridx=3;
		panelCentro.add(labelMatExameDesm, constraints);
		constraints.gridx=4;
		panelCentro.add(labelCondicaoAmostra, constraints);
		constraints.gridx=0;
		constraints.gridy=1;
		txtCodExameDesm.setPreferredSize(new Dimension(60, 20));
		txtCodExameDesm.setMinimumSize(new Dimension(60, 20));
		panelCentro.add(txtCodExameDesm, constraints);
		constraints.gridx=3;
		txtMatExameDesm.setPreferredSize(new Dimension(120, 20));
		txtMatExameDesm.setMinimumSize(new Dimension(120, 20));
		panelCentro.add(txtMatExameDesm, constraints);
		constraints.gridx=4;
		txtCondicaoAmostra.setPreferredSize(new Dimension(125, 20));
		txtCondicaoAmostra.setMinimumSize(new Dimension(125, 20));
		panelCentro.add(txtCondicaoAmostra, constraints);
		constraints.gridx=5;
		buttonOKExameDesm.setPreferredSize(new Dimension(40, 20));
		buttonOKExameDesm.setMinimumSize(new Dimension(40, 20));
		panelCentro.add(buttonOKExameDesm, constraints);
		constraints.gridx=2;
		constraints.gridy=1;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.weightx=1;
		txtDescExameDesm.setPreferredSize(new Dimension(100, 20));
		txtDescExameDesm.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(txtDescExameDesm, constraints);
		constraints.gridx=0;
		constraints.gridy=2;		
		constraints.fill= GridBagConstraints.BOTH;
		constraints.weighty=1;
		constraints.gridwidth=7;
		panelCentro.add(scrollExameDesm, constraints);
		buttonBuscaExameDesm.setFocusable(false);
		txtDescExameDesm.setFocusable(false);		
		txtDescExameDesm.setEditable(false);		
		//arruma acelerador teclado
		buttonSalvar.setMnemonic('S');
		labelDesmExame.setDisplayedMnemonic('x');
		labelDesmExame.setLabelFor(txtCodExameDesm);				
		Funcoes.imagemPesquisa(buttonBuscaExameDesm);
		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(panelBotoes);
		txtCodExameDesm.setUpperCase(true);
		// Runs after the new model is attached, so the loaded rows land in the model the table
		// actually shows.
		buscaExaDesm();

		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// isOK is set before atualizaDados runs. dispose then ends the modal wait, so the
				// caller resumes and can read isOK and getExames.
				isOK = true;
				atualizaDados();
				dispose();
			}
		});

		buttonOKExameDesm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Does nothing when no row is loaded. When the condition is empty,
				// isCondicaoInformada warns and the row and fields are left unchanged.
				if (linhaAlterada>-1) {
					if (isCondicaoInformada()) {
						modeloDesmembrar.setValueAt(txtCodExameDesm.getText(), linhaAlterada, 0);
						modeloDesmembrar.setValueAt(txtDescExameDesm.getText(), linhaAlterada, 1);
						modeloDesmembrar.setValueAt(txtMatExameDesm.getText(), linhaAlterada, 2);
						modeloDesmembrar.setValueAt(txtCondicaoAmostra.getText(), linhaAlterada, 3);
						// Clearing the fields resets linhaAlterada to -1, so a second OK click
						// does nothing until another row is picked.
						isAlterouRegistro = true;
						limpaCampos();
					}
				}
			}
		});
		
		tableExameDesm.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_SPACE && tableExameDesm.getSelectedRow()>-1) {
					alteraLinhaDesmembrar(tableExameDesm.getSelectedRow());	
				}
			}		
		});
		
		tableExameDesm.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2 && tableExameDesm.getSelectedRow()>-1) {
					alteraLinhaDesmembrar(tableExameDesm.getSelectedRow());
				}
			}
		});
	}
		
	private void desabilitarCampos() {				
		txtCodExameDesm.setEnabled(false);
		txtDescExameDesm.setEnabled(false);
		txtMatExameDesm.setEnabled(false);
	}
	
	private void limpaCampos() {
		txtCodExameDesm.clear();
		txtDescExameDesm.clear();
		txtMatExameDesm.clear();
		txtCondicaoAmostra.clear();
		linhaAlterada=-1;
	}
	
	private void atualizaDados() {
		if (isAlterouRegistro) {
			// Each row passes its code (column 0) and condition (column 3) to atualizaDadosExa,
			// which updates the matching record in listExames.
			for (int i=0;i<modeloDesmembrar.getRowCount();i++)
				atualizaDadosExa(modeloDesmembrar.getValueAt(i, 0).toString(), modeloDesmembrar.getValueAt(i, 3).toString());
		}
	}

	private void atualizaDadosExa(String codExa, String condicao) {
		for (ExameMatColetaLabExtDesm exa : listExames) {
			// Codes are compared ignoring case, and the loop stops at the first match. If two
			// records share a code, the later one never receives a condition.
			if (exa.getCodExaFilho().equalsIgnoreCase(codExa)) {
				exa.setCondicaoAmostra(condicao);
				break;
			}
		}
	}

	public boolean contemExamesFilho() {
		// True when the query returned at least one child exam; it is false after a failed query,
		// since the list is then left empty.
		return listExames.size() > 0;
	}
	
	private boolean isCondicaoInformada() {
		// Blank input triggers the warning, and focus is moved back to the code field.
		if (Funcoes.textoVazio(txtCondicaoAmostra)) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "A condi\u00e7\u00e3o da amostra deve ser informada", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodExameDesm);
			return false;
		}
		return true;
	}

	/**
	 * Builds a new list on each call. The child's material code goes through Integer.parseInt, so
	 * a non-numeric code throws NumberFormatException. Every entry gets examePai as parent, an
	 * empty third argument and reqCodigo via setCodRec.
	 */
	public ArrayList getExames() {
		ArrayList exames = new ArrayList();
		for (ExameMatColetaLabExtDesm exaFilho : listExames) {
			DadosMaterial mat = new DadosMaterial(Integer.parseInt(exaFilho.getMatExaFilho()), exaFilho.getDescMatExaFilho(), false, false);
			InterfaceDesmembrar interfaceDesmembrar = new InterfaceDesmembrar(exaFilho.getCodExaFilho(), exaFilho.getDescExaFilho(), "", examePai, exaFilho.getCondicaoAmostra(), mat);
			interfaceDesmembrar.setCodRec(reqCodigo);
			exames.add(interfaceDesmembrar);
		}
		return exames;
	}
	
	private void buscaExaDesm() {
		try {
			ExameMatColetaLabExternoService service = new ExameMatColetaLabExternoService();
			// The service result is appended only after it returns, so an SQLException leaves the
			// list and the table empty. The dialog is still built after the error message is
			// shown.
			listExames.addAll(service.buscaExamesDesm(Variaveis.filialPadrao, examePai, matExaPai, codigoLabExterno));
			for (ExameMatColetaLabExtDesm exaFilho : listExames) {
				modeloDesmembrar.addLine(new Object[] {exaFilho.getCodExaFilho(), exaFilho.getDescExaFilho(), exaFilho.getDescMatExaFilho(), exaFilho.getCondicaoAmostra()});
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar exames desmembrados.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Picking another row before pressing OK overwrites the fields and linhaAlterada, so a
	 * condition typed for the previous row is lost.
	 */
	private void alteraLinhaDesmembrar(int linha) {
		linhaAlterada=linha;
		txtCodExameDesm.setText(modeloDesmembrar.getValueAt(linha, 0).toString());
		txtDescExameDesm.setText(modeloDesmembrar.getValueAt(linha, 1).toString());
		txtMatExameDesm.setText(modeloDesmembrar.getValueAt(linha, 2).toString());
		txtCondicaoAmostra.setText(modeloDesmembrar.getValueAt(linha, 3).toString());
	}

	public boolean isOK() {
		return isOK;
	}
}
