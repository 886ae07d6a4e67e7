/*
 * Builds a modal-style editing dialog for the repeated results of a composite exam and saves the
 * edited values. The constructor stores the request codes, lets the subclass hook fill `lista`
 * with one row panel per result field, then sizes the window, builds the footer and buttons, and
 * lays out one titled group per `lista` key. OK calls the subclass `salvaDados`, then sets the
 * exam's situation to 2 with `atualizaExame`, then calls `Conexao.arquivaSQL`. `fechou_ok` records
 * whether that whole sequence succeeded, and `fechouOK` reports it.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class AbstractEditarRepeticaoComposta extends JDialog implements DisposeListener {
	private final static int MARGEM = 15;
	private final static int ALTURA = 25;

	public final static Color COR_VERMELHA = new Color(200, 0, 0);
	public final static Color COR_ACTIVE = SystemColor.activeCaption;

	JPanel jPanelMain = new JPanel(new BorderLayout());
	JPanel jPanelFoot = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton jButtonOK = new BotaoNavegavel("OK", 'O');
	JButton jButtonCancel = new BotaoNavegavel("Cancelar", 'C');

	protected String fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, user_code;

	protected Exame exame;

	boolean isDesmembrado = false;
	/**
	 * Each entry becomes one titled group of rows in `montaTela` and also drives the dialog height
	 * in `jbInit`; groups appear in `HashMap` iteration order, not insertion order.
	 */
	protected HashMap<String, LinkedList<MembroExamesComposto>> lista = new HashMap<String, LinkedList<MembroExamesComposto>>(); //chave exa_cod+material
	/**
	 * Set only at the end of a fully successful OK path; Cancel and failed saves leave it false.
	 */
	private boolean fechou_ok = false;

	public AbstractEditarRepeticaoComposta(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		super(parent);
		inicializaTela(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
	}

	private void inicializaTela(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		try {
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.exa_codigo = exa_codigo;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.user_code = usr_codigo;

			// This hook runs inside the superclass constructor, so subclass field initializers
			// have not run yet; it must fill `lista` before `jbInit` and `montaTela` read it.
			instanciaExameELista(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

			// Assigned after the hook, so this object replaces any `Exame` the hook stored in the
			// field.
			exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

			jbInit();
			montaTela();
			Laboratorio.getInstancia().addDisposeListener(this);
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Subclasses load the exam data here and fill `lista` with `MembroExamesComposto` rows keyed
	 * by group.
	 */
	public abstract void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception;

	/**
	 * Receives the statement from `Conexao.getStatement`; any exception thrown here aborts the OK
	 * path and keeps the dialog open.
	 */
	public abstract void salvaDados(Statement st) throws Exception;

	/**
	 * rotina padrao para montagem de tela
	 */
	private void jbInit() throws Exception {
		/* redimensiona a tela de acordo com o tamanho da listagem de filhos */
		for (String key : lista.keySet()) {
			List<MembroExamesComposto> listaAux = lista.get(key);
			// Height is the group count times the rows plus 190 pixels; for example 2 groups with
			// 3 rows in the current one give 2*(3*25+190)=530, capped to 500.
			int tamanho = lista.size() * ((listaAux.size() * ALTURA) + 190);
			// Each pass overwrites the size, so only the last key iterated decides it; an empty
			// `lista` leaves the size unset.
			this.setSize(new Dimension(724, tamanho > 500 ? 500 : tamanho));
			this.setPreferredSize(new Dimension(724, tamanho > 500 ? 500 : tamanho));
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		setResizable(false);

		/* Monta tela */
		setTitle("Resultado [" + exa_codigo + "] " + pac_nome);
		jPanelMain.add(jPanelFoot, BorderLayout.SOUTH);

		jPanelFoot.setPreferredSize(new Dimension(120, 35));
		jPanelFoot.add(jButtonOK, null);
		jPanelFoot.add(jButtonCancel, null);

		/* Configura botoes */
		jButtonOK.setMinimumSize(new Dimension(68, 20));
		jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButtonOK_actionPerformed(e);
				}
			});

		jButtonCancel.setMinimumSize(new Dimension(68, 20));
		jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without saving, so `fechouOK` stays false.
					dispose();
				}
			});
	}

	/**
	 * carrega dados dos campos
	 */
	protected void montaTela() {
		// `pack` runs before the scroll area is added, so the window takes the preferred size
		// fixed in `jbInit`.
		pack();

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder("Alterando [Exame Pai: " + exa_codigo + "] "));

		ScrollPane scroll = new ScrollPane();
		scroll.add(panel);
		jPanelMain.add(scroll, BorderLayout.CENTER);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		// With a single non-split group, vertical weight lets that group take the spare height;
		// split groups keep their natural height.
		if(!isDesmembrado) c.weighty = 1;
		c.insets = new Insets(2, 2, 2, 2);
		
		for (String key : lista.keySet()) {
			List<MembroExamesComposto> listaAux = lista.get(key);
			JPanel panelCampos = new JPanel(new GridBagLayout());
			// Split groups are titled with their child exam and material key; otherwise the parent
			// exam code is used.
			panelCampos.setBorder(new TitledBorder(isDesmembrado ? key : exa_codigo));
			JLabel jLabelQuantitativo = new JLabel("Res. Anterior");
			JLabel jLabelRepeticao = new JLabel("Res. Repetido");
			JLabel jLabelMedia = new JLabel("M\u00e9dia");
			JLabel jLabelAtual = new JLabel("Result./Final");
			JLabel jLabelQualitativo = new JLabel("Parametros");

			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.gridheight = 1;
			c2.gridwidth = 1;
			c2.weightx = 0;
			c2.weighty = 0;
			c2.insets = new Insets(2, 2, 2, 2);
			//cria label do quantitativo

			jLabelQuantitativo.setPreferredSize(new Dimension(85, 20));
			panelCampos.add(jLabelQuantitativo, c2);

			c2.gridx++;
//criar label do repeticao
			jLabelRepeticao.setPreferredSize(new Dimension(88, 20));
			panelCampos.add(jLabelRepeticao, c2);

			//criar label do MEDIA
			c2.gridx++;
			jLabelMedia.setPreferredSize(new Dimension(70, 20));
			panelCampos.add(jLabelMedia, c2);

			c2.gridx++;
			jLabelAtual.setPreferredSize(new Dimension(98, 20));
			panelCampos.add(jLabelAtual, c2);

			//criar label do qualitativo
			c2.gridx++;
			jLabelQualitativo.setPreferredSize(new Dimension(85, 20));
			jLabelQualitativo.setPreferredSize(new Dimension(300, 20));
			panelCampos.add(jLabelQualitativo, c2);

			/*Adiciona membros */
			c2.gridwidth = 5;
			c2.gridx = 0;
			c2.weightx = 1;
			for (MembroExamesComposto item : listaAux) {
				c2.gridy++;
				item.setPreferredSize(new Dimension(300, 30));
				panelCampos.add(item, c2);
			}

			panel.add(panelCampos, c);
			// Moves the next group one row down in the outer panel.
			c.gridy++;
		}
	}

	/**
	 * Shows a wait cursor while saving, since `salvaDados`, `atualizaExame` and `arquivaSQL` run
	 * in that order on the calling thread.
	 */
	void jButtonOK_actionPerformed(ActionEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			salvaDados(Conexao.getStatement());
			// SQLException from atualizaExame is reported and rolled back inside it, then rethrown
			// to the catch below.
			atualizaExame();

			Conexao.arquivaSQL();
		} catch(Exception ex) {
			this.setCursor(Cursor.getDefaultCursor());
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			Funcoes.showErro(this, "Erro ao armazenar valores no banco de dados.\n" + ex.getMessage());
			// Leaves the dialog open with the default cursor so the user can retry or cancel.
			return;
		}
		fechou_ok = true;
		this.setCursor(Cursor.getDefaultCursor());
		dispose();
	}

	/**
	 * Marks the exam with situation 2 and a null signature. On `SQLException` it shows its own
	 * error, calls `Conexao.anulaSQL`, and rethrows unchecked, so the OK handler shows a second
	 * message.
	 */
	protected void atualizaExame() {
		try {
			Statement st = Conexao.getStatement();

			BDUtil.setExmSituacaoEAssinatura(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2, null);
		} catch(SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			Funcoes.showErro(this, "Erro ao validar exame. " + e.getMessage());
			try {
				Conexao.anulaSQL();
			} catch(SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * True only after OK saved, updated and called `arquivaSQL` without an exception.
	 */
	public boolean fechouOK() {
		return fechou_ok;
	}

	public void setDesmembrado(boolean isDesmembrado) {
		this.isDesmembrado = isDesmembrado;
	}
}
