/*
 * A modal dialog edits the observation text of one exam in a requisition and can also show a
 * read-only recoleta reason in its own tab. The caller fills it through setExame, setObs,
 * setMotivoRecoleta and setMotivoRecoletaCombo, then shows it. Salvar writes the observation back
 * to examerequisicao with the requisition, exam and material that setExame stored, so setExame
 * must run before saving. After the dialog hides, isOK tells whether the update went through, and
 * getObs returns the text.
 */
package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

class Observacao extends JDialog {
	private JTextArea textObs = new JTextArea();
	private JScrollPane scrollObs = new JScrollPane(textObs);
	private JTextArea textRecoleta = new JTextArea();
	private JScrollPane scrollRecoleta = new JScrollPane(textRecoleta);
	private JLabel labelRecoletaMotivo = new JLabel();
	private JPanel painel = new JPanel();
	private JLabel motivo = new JLabel("Motivo:");
	private JLabel justificativa = new JLabel("Justificativa:");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonFechar = new JButton("Fechar");

	/**
	 * These keys start empty and are set only by setExame; Salvar appends them straight into the
	 * WHERE clause of its update.
	 */
	private String requisicao = "";
	private String exame = "";
	private String material = "";
	/**
	 * Becomes true only after the update and arquivaSQL both return without an SQLException;
	 * closing with Fechar leaves it as it was.
	 */
	private boolean isOK = false;
	private String codigoFilial;
	/**
	 * Only changes the window title chosen in setExame; the tab layout does not read it.
	 */
	private boolean naoVisualizarMotivoRecoleta = false;

	private JTabbedPane tabbed = new JTabbedPane();

	/**
	 * Construtor.
	 * 
	 * @param owner
	 * @param filial
	 */
	public Observacao(Dialog owner, String filial, boolean naoVisualizarMotivoRecoleta, String motivoRecoletaCombo) {
		super(owner);
		// The width follows the owner and the height is fixed at 250, so owner must not be null.
		this.setSize(new Dimension(owner.getWidth(), 250));
		this.setModal(true);
		this.setLocationRelativeTo(this.getParent());
		this.setResizable(false);
		codigoFilial = filial;
		this.naoVisualizarMotivoRecoleta = naoVisualizarMotivoRecoleta;

		this.setLayout(new BorderLayout());
		this.add(tabbed, BorderLayout.WEST);
		this.add(panelBotoes, BorderLayout.SOUTH);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonFechar);

		scrollObs.setPreferredSize(new Dimension(owner.getWidth() - 10, 22));

		tabbed.add(scrollObs, "Observações");

		painel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0;
		c.gridy = 0;
		motivo.setPreferredSize(new Dimension(45, 22));
		painel.add(motivo, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the fixed-width "Motivo:" label, with the reason label filling horizontally
		// in the next column.
		painel.add(labelRecoletaMotivo, c);
		c.gridy++;
		c.gridwidth = 2;
		justificativa.setPreferredSize(new Dimension(330, 22));
		painel.add(justificativa, c);
		c.gridwidth = 3;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		scrollRecoleta.setPreferredSize(new Dimension(owner.getWidth() - 10, 22));
		// A Swing component has a single parent, so adding scrollRecoleta directly to the tab
		// below takes it back out of painel.
		painel.add(scrollRecoleta, c);

		// The Recoleta tab is added only when the access check for this code returns false.
		if (!Acesso.getAcesso(Long.parseLong("0000200010"))) {
			if (motivoRecoletaCombo != null || !Funcoes.textoVazio(motivoRecoletaCombo)) {
				tabbed.add(painel, "Recoleta");
			} else {
				tabbed.add(scrollRecoleta, "Recoleta");
			}
		}
		buttonSalvar.setMnemonic('S');
		buttonFechar.setMnemonic('F');
		textObs.setWrapStyleWord(true);
		textObs.setLineWrap(true);
		textRecoleta.setWrapStyleWord(true);
		textRecoleta.setLineWrap(true);
		// The recoleta text is read-only and shows only what setMotivoRecoleta passes in.
		textRecoleta.setEditable(false);
		UIManager.put("ComboBox.disabledBackground", 3);
		UIManager.put("ComboBox.disabledForeground", Color.black);

		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides the dialog without saving, so a modal setVisible(true) in the caller
				// returns.
				setVisible(false);
			}
		});

		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Statement st = Conexao.getStatement();
					// Only exr_obs changes. The text goes through trataCaracteresEspeciais and
					// then textoDB, and the exam code is quoted, while filial, requisicao and
					// material are appended unquoted as numbers.
					StringBuffer buf = new StringBuffer("update examerequisicao set ");
					buf.append("exr_obs = '").append(StringUtil.textoDB(StringUtil.trataCaracteresEspeciais(textObs.getText())))
							.append("' ");
					buf.append("where fil_codigo = ").append(codigoFilial);
					buf.append(" and req_codigo = ").append(requisicao);
					buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
					buf.append(" and mco_codigo = ").append(material);
					Conexao.execute(codigoFilial, st, buf.toString());
					Conexao.arquivaSQL();
					isOK = true;
				} catch (SQLException ex) {
					try {
						// If undoing the statement also fails, that second exception is dropped so
						// the original error message is still shown.
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(Observacao.this, ex.getMessage(), ex.getStackTrace(), "InfoRequisicao");
				}
				// The dialog hides after both success and failure; the caller tells them apart
				// through isOK.
				setVisible(false);
			}
		});

		// Without this access code the Salvar button is hidden, and the dialog can only be read
		// and closed.
		buttonSalvar.setVisible(Acesso.getAcesso(Long.parseLong("0000200001")));
	}

	/**
	 * Stores the keys that Salvar uses and sets the title to the exam code in brackets followed by
	 * its description.
	 */
	public void setExame(String requisicao, String exame, String descricao, String material) {
		this.requisicao = requisicao;
		this.exame = exame;
		this.material = material;
		if (naoVisualizarMotivoRecoleta) {
			this.setTitle("Observação: [" + exame + "] " + descricao);
		} else {
			this.setTitle("Observação/Recoleta: [" + exame + "] " + descricao);
		}
	}

	public void setObs(String obs) {
		textObs.setText(obs);
	}

	public void setMotivoRecoleta(String motivo) {
		textRecoleta.setText(motivo);
	}

	/**
	 * Fills the label beside "Motivo:" in row 0 of the Recoleta panel.
	 */
	public void setMotivoRecoletaCombo(String motivoRecoletaCombo) {
		labelRecoletaMotivo.setText(motivoRecoletaCombo);
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Returns the current text, whether or not it was saved.
	 */
	public String getObs() {
		return textObs.getText();
	}
}
