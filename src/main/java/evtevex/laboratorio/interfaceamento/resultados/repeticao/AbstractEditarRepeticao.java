/*
 * An abstract dialog for entering a repeated result of an exam. A subclass fills lista with
 * MembroExame rows in instanciaExameELista. The base class then builds a header of four labels and
 * stacks one row per member, growing the dialog by one row height for each member. Each row shows
 * the previous quantitative value, an editable repeat value, and the average of the two. On OK,
 * the subclass's salvaDados writes the data, atualizaExame marks the exam with situation 2, and
 * Conexao.arquivaSQL runs. fechouOK tells the caller whether that whole sequence succeeded.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DocumentoMascara;
import evtevex.util.Funcoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractEditarRepeticao extends JDialog implements DisposeListener{

	/**
	 * This is the vertical offset before the first row. Rows sit at MARGEM + ALTURA * i with i
	 * starting at 1, so the first row is at y 40, below the header labels at y 28.
	 */
	private static final int MARGEM = 15;

	/**
	 * This is the height of one member row. It is used both to lay out the rows and to enlarge the
	 * panel and the dialog per member.
	 */
	private static final int ALTURA = 25;

	public static final Color COR_VERMELHA = new Color(200, 0, 0);

	public static final Color COR_ACTIVE = SystemColor.activeCaption;

	JPanel jPanelMain = new JPanel(new BorderLayout());

	JPanel jPanelFoot = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * The panel has no layout manager, so every header label and member row is placed with
	 * setBounds.
	 */
	JPanel jPanelResultado = new JPanel(null);

	JLabel jLabelRepeticao = new JLabel("Repet/Final");

	JLabel jLabelQuantitativo = new JLabel("Qt. Anterior");

	JLabel jLabelMedia = new JLabel("Média");
	
	JLabel jLabelQualitativo = new JLabel("Qualitativo");
	
	JButton jButtonOK 			= new BotaoNavegavel("OK",'O');
	JButton jButtonCancel 		= new BotaoNavegavel("Cancelar",'C');
	/**
	 * These codes identify the exam being edited. They are passed to Exame, BDUtil and the
	 * subclass hooks.
	 */
	String fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, user_code;
	
	Exame exame;
	
	private boolean isRepeticaoComposta = false;
	
	/**
	 * The subclass must fill this in instanciaExameELista, because montaTela sizes and fills the
	 * panel from it.
	 */
	ArrayList<MembroExame> lista = new ArrayList<MembroExame>();

	/**
	 * This becomes true only after salvaDados, atualizaExame and arquivaSQL have all completed
	 * without an exception.
	 */
	private boolean fechou_ok = false; 
	
	/**
	 * This delegates with isRepeticaoComposta false, and it does not pass parent on to the JDialog
	 * constructor.
	 */
	public AbstractEditarRepeticao(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		inicializaTela(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo, false);
	}
	
	public AbstractEditarRepeticao(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo, boolean isRepeticaoComposta) {
		super(parent);
		inicializaTela(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo, isRepeticaoComposta);
	}
	

	/**
	 * The fields are assigned first because the subclass hook and jbInit read them; for example,
	 * the title uses exa_codigo and pac_nome. instanciaExameELista must run before montaTela,
	 * which lays out lista. Any exception is shown through ErrorLogger, and the dialog stays
	 * partly built.
	 */
	private void inicializaTela(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo, boolean isRepeticaoComposta) {
		try {
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.exa_codigo = exa_codigo;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.isRepeticaoComposta = isRepeticaoComposta;
			this.user_code = usr_codigo;
			
			instanciaExameELista(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
			
			exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
			jbInit();
			montaTela();
			// Registers this dialog as a DisposeListener of the Laboratorio singleton.
			Laboratorio.getInstancia().addDisposeListener(this);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Subclasses load the exam data here and add one MembroExame per item to lista.
	 */
	public abstract void instanciaExameELista(String fil_codigo2, String int_codigo2, String req_codigo2, String exa_codigo2, String mco_codigo2, String rec_codigo2) throws Exception;
			
	/**
	 * This receives a statement from Conexao.getStatement. Throwing aborts the OK handler before
	 * atualizaExame, so the exam situation is left unchanged.
	 */
	public abstract void salvaDados(Statement st) throws Exception;
	
	private void jbInit() throws Exception {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		this.setSize(new Dimension(590,180));
		this.setPreferredSize(new Dimension(590,180));
		this.setResizable(false);
		this.setTitle("Resultado [" + this.exa_codigo + "] " + this.pac_nome); 
		jPanelMain.add(jPanelResultado, BorderLayout.NORTH);
		jPanelMain.add(jPanelFoot, BorderLayout.SOUTH);
		jPanelResultado.setBorder(ComponenteFactory.novoTitledEtchedBorder("Alterar Resultado - " + this.exa_codigo));
		jPanelResultado.setPreferredSize(new Dimension(10,100));
		jPanelResultado.add(jLabelRepeticao, null);
		jPanelResultado.add(jLabelQuantitativo, null);
		jPanelResultado.add(jLabelMedia, null);
		// In composite mode the fourth column shows each member's description instead of a
		// qualitative field, so the heading changes.
		if (this.isRepeticaoComposta){
			this.jLabelQualitativo.setText("Parametros");
		}
		jPanelResultado.add(jLabelQualitativo, null);
		
		jPanelFoot.setPreferredSize(new Dimension(120,35));
		jPanelFoot.add(jButtonOK);
		jPanelFoot.add(jButtonCancel);
		// The label x positions roughly follow the row fields, which sit at row x 9 plus field
		// offsets 2, 87, 172 and 267.
		jLabelRepeticao.setBounds(new Rectangle(9, 28, 80, 15));
		jLabelQuantitativo.setBounds(new Rectangle(96, 28, 80, 15));
		jLabelMedia.setBounds(new Rectangle(181, 28, 80, 15));
		jLabelQualitativo.setBounds(new Rectangle(267, 28, 80, 15));
		jButtonOK.setMinimumSize(new Dimension(68,20));
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setMinimumSize(new Dimension(68,20));
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
	}

	
	protected void montaTela() {
		
		// With 3 members, the panel height becomes 55 + 75 = 130 and the dialog height becomes 180
		// + 25 * 2 = 230. With one member the height stays at 180, and with none it shrinks to
		// 155.
		this.jPanelResultado.setPreferredSize(new Dimension(10, 55 + (ALTURA * this.lista.size())));
		Dimension d = this.getPreferredSize();
		d = new Dimension(d.width, d.height + (ALTURA * (this.lista.size()-1))); 
		this.setSize(d);
		this.setPreferredSize(d);
		int i = 0;
		for (MembroExame item : this.lista) {
			jPanelResultado.add(item, null);
			i++;
			// i is incremented before setBounds, so the first row lands at 15 + 25 = 40 and each
			// later row is 25 lower.
			item.setBounds(9, MARGEM + (ALTURA * i), 520, ALTURA);
		}

	}

	void jButtonOK_actionPerformed(ActionEvent e){
		// The wait cursor is reset on both the failure path and the success path.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try{
			Statement st = Conexao.getStatement();
			
			salvaDados(st);
			
			//Atualiza o exame de acordo com o conteudo inserido p/ repeticao
			atualizaExame();
			
			// Runs only when atualizaExame finished without an SQLException; otherwise it has
			// called anulaSQL and rethrown.
			Conexao.arquivaSQL();
			
		} catch (Exception ex){
			// A failure in salvaDados or atualizaExame ends up here. The dialog stays open with
			// fechou_ok still false, so the user can retry or cancel. An SQLException from
			// atualizaExame arrives wrapped in a RuntimeException.
			this.setCursor(Cursor.getDefaultCursor());
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			Funcoes.showErro(this, "Erro ao armazenar valores no banco de dados.\n"+ex.getMessage());
			return;
		}
		this.fechou_ok = true;
		this.setCursor(Cursor.getDefaultCursor());
		this.dispose();

	}

	/**
	 * Sets the exam situation to 2 with a null signature. On SQLException it shows the error,
	 * calls Conexao.anulaSQL and rethrows the exception as unchecked, which makes the OK handler
	 * skip arquivaSQL. If anulaSQL itself fails, that failure is only logged and the original
	 * exception is still rethrown.
	 */
	protected void atualizaExame() {
		try{
			Statement st = Conexao.getStatement();
			//atualizando o status do exame
			BDUtil.setExmSituacaoEAssinatura(st,this.fil_codigo,this.int_codigo,this.req_codigo,this.exa_codigo,this.mco_codigo,this.rec_codigo, 2, null);
		}catch (SQLException e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			Funcoes.showErro(this, "Erro ao validar exame. " + e.getMessage());
			try{
				Conexao.anulaSQL();
			}catch (SQLException ex){
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true only when OK completed every save step and disposed the dialog.
	 */
	public boolean fechouOK() {
		return fechou_ok;
	}
	
	
	/**
	 * One row of the dialog, tied to one ExameMaterial. It holds a repeat field, the previous
	 * value label, an average field, an optional qualitative field and a description label.
	 */
	class MembroExame extends JPanel {
		CampoDigitacao repet = new CampoDigitacao();
		CampoDigitacao quali = new CampoDigitacao();
		CampoDigitacao media = new CampoDigitacao();
		JLabel quanti = new JLabel();
		JLabel desc = new JLabel();
		ExameMaterial exame;
		
		public MembroExame(ExameMaterial exame, String quantAnterior, String qualitativo, String quantRepeticao, boolean isRepeticaoComposta){
			montaMembro(exame, quantAnterior, qualitativo, quantRepeticao, isRepeticaoComposta);
		}
		
		public MembroExame(ExameMaterial exame, String quantAnterior, String qualitativo, String quantRepeticao){
			montaMembro(exame, quantAnterior, qualitativo, quantRepeticao, false);
		}

		private void montaMembro(ExameMaterial exame, String quantAnterior, String qualitativo, String quantRepeticao, boolean isRepeticaoComposta) {
			String quantMedia = "";
			// The average is computed only when both values are non-empty and numeric; otherwise
			// the average field stays empty.
			if (!Funcoes.textoVazio(quantAnterior) && !Funcoes.textoVazio(quantRepeticao) && 
					Funcoes.isNumeric(quantAnterior) && Funcoes.isNumeric(quantRepeticao)) {
				
				// When a dot comes before a comma, and neither sits at index 0, the dots are read
				// as thousands separators and removed. For example, "1.234,5" becomes "1234,5",
				// and the comma is then turned into a decimal point.
				if (quantAnterior.toString().indexOf(".") > 0 && quantAnterior.toString().indexOf(",") > 0 && quantAnterior.toString().indexOf(".") < quantAnterior.toString().indexOf(","))
					quantAnterior = quantAnterior.replaceAll("\\.", "").trim();
				
				if (quantRepeticao.toString().indexOf(".") > 0 && quantRepeticao.toString().indexOf(",") > 0 && quantRepeticao.toString().indexOf(".") < quantRepeticao.toString().indexOf(","))
					quantRepeticao = quantRepeticao.replaceAll("\\.", "").trim();
				
				BigDecimal b = new BigDecimal(quantAnterior.replaceAll(",", ".").trim());
				b = b.add(new BigDecimal(quantRepeticao.replaceAll(",", ".").trim()));
				// Dividing by 2 always gives a terminating decimal, so BigDecimal.divide cannot
				// throw here. For example, 1234.5 + 1230 = 2464.5, which divided by 2 gives
				// 1232.25 and is rounded HALF_UP to 1232.250 before formatting.
				b = b.divide(new BigDecimal(2));
				quantMedia = Funcoes.formataDecimal("0.000", b.setScale(3, RoundingMode.HALF_UP).doubleValue());
			}
			
			this.exame = exame;
			
			// In composite mode the repeat field gets no numeric mask, so it accepts free text.
			if (!isRepeticaoComposta){
				this.repet.setDocument(new DocumentoMascara(this.repet,"######,###"));
			}
			this.repet.setHorizontalAlignment(CampoDigitacao.CENTER);
			this.repet.setValor(quantRepeticao);
			this.media.setDocument(new DocumentoMascara(this.repet,"######,###"));
			this.media.setHorizontalAlignment(CampoDigitacao.CENTER);
			this.media.setValor(quantMedia);
			this.media.setBorder(BorderFactory.createLineBorder(COR_ACTIVE));
			this.quanti.setText(quantAnterior);
			this.quanti.setForeground(COR_VERMELHA);
			this.quanti.setHorizontalAlignment(JLabel.CENTER);
			this.repet.setBorder(BorderFactory.createLineBorder(COR_ACTIVE));
			this.quali.setText(qualitativo);
			this.quali.setHorizontalAlignment(CampoDigitacao.CENTER);
			this.setPreferredSize(new Dimension(500,25));
			this.setSize(new Dimension(500,25));
			this.setLayout(null);
			this.add(this.repet, null);
			this.add(quanti, null);
			// In composite mode the qualitative field is never added, and the description takes
			// its column at x 267 with a width of 250.
			if (!isRepeticaoComposta){
				this.add(this.quali, null);
			}
			this.add(this.media, null);
			this.add(desc, null);
			
			
			repet.setBounds(2,4,80,21);
			quanti.setBounds(87,4,80,21);
			media.setBounds(172,4,80,21);
			
			if (!isRepeticaoComposta){
				quali.setBounds(267,4,120,21);
				desc.setBounds(400,4,200,21);
			}else {
				desc.setBounds(267,4,250,21);
			}
			
			// Pressing Enter in any of the three fields moves focus to the next component.
			repet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repet.transferFocus();
				}
			});

			quali.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quali.transferFocus();
				}
			});
			media.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					media.transferFocus();
				}
			});

			try {
				Statement st = Conexao.getStatement();
				
				// A composite member with a non-empty campo shows that campo. Otherwise the
				// description is looked up through BDUtil by branch and exam string. On
				// SQLException the raw exam string is shown instead.
				if (isRepeticaoComposta && exame != null && !Funcoes.textoVazio(exame.getCampoExame())){
					desc.setText(exame.getCampoExame());
				}else {
					desc.setText(BDUtil.getExmDescricao(fil_codigo, exame.getString()));
				}
				Conexao.fecharStatement(st);
			
			} catch (SQLException ex) {
				desc.setText(exame.getString());
			}
		}
		
		public String getExame() {
			return this.exame.getNomeExame();
		}

		public String getMaterial() {
			// The material code is returned as a String through String.valueOf.
			return String.valueOf(this.exame.getCodigoMaterial());
		}
		
		/**
		 * This returns the text of the editable repeat field.
		 */
		public String getQuanti() {
			return this.repet.getText();
		}
		
		/**
		 * This returns the previous quantitative value shown in the red label.
		 */
		public String getRepet() {
			return this.quanti.getText();
		}
		
		public String getQuali() {
			return this.quali.getText();
		}
		
		public String getCampoExame(){
			return this.exame.getCampoExame();
		}
	}
}
