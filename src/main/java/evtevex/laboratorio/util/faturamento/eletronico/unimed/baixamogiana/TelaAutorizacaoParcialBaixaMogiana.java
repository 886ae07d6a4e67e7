/*
 * Modal dialog that shows an operator's reply to a procedure request. Its title says whether the
 * request was partially authorized or denied, and the password is shown only when it was partial.
 * The denial reasons and the full XML appear in read-only, word-wrapped scroll areas. OK disposes
 * the dialog, and Copiar XML puts the XML text on the system clipboard.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TelaAutorizacaoParcialBaixaMogiana extends JDialog {

	/**
	 * Builds the whole dialog but does not show it. The caller must call setVisible, and because
	 * the dialog is modal, that call blocks until OK disposes it.
	 */
	public TelaAutorizacaoParcialBaixaMogiana(Frame owner, String senha, String erros, String xmlCompleto, boolean isParcial) {
		super(owner, "Retorno solicitação dos procedimentos", true);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(8, 8, 8, 8);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;

		// Label topo
		String titulo = isParcial ? "<html><b>Autorizado Parcialmente</b></html>" : "<html><b>Negativa(s):</b><br>";

		JLabel labelTitulo = new JLabel(titulo);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(labelTitulo, gbc);

		// Row 1 is filled only in partial mode. Otherwise the reasons area stays at row 2, leaving
		// row 1 empty with no height.
		if (isParcial) {
			// Label senha
			JLabel labelSenha = new JLabel("Senha: " + senha);
			gbc.gridy = 1;
			add(labelSenha, gbc);
		}

		// Área de erros (com rolagem)
		JTextArea areaErros = new JTextArea(erros, 6, 40);
		areaErros.setEditable(false);
		areaErros.setLineWrap(true);
		areaErros.setWrapStyleWord(true);
		JScrollPane scrollErros = new JScrollPane(areaErros);
		scrollErros.setBorder(BorderFactory.createTitledBorder("Motivos de negativa"));
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		// Both text areas get weighty 0.5, so extra vertical space is split evenly between reasons
		// and XML.
		gbc.weighty = 0.5;
		add(scrollErros, gbc);

		// Área de XML completo (com rolagem)
		JTextArea areaXml = new JTextArea(xmlCompleto, 8, 40);
		areaXml.setEditable(false);
		areaXml.setLineWrap(true);
		areaXml.setWrapStyleWord(true);
		JScrollPane scrollXml = new JScrollPane(areaXml);
		scrollXml.setBorder(BorderFactory.createTitledBorder("XML Completo"));
		gbc.gridy = 3;
		gbc.weighty = 0.5;
		add(scrollXml, gbc);

		// Botões
		JPanel painelBotoes = new JPanel(new GridBagLayout());
		GridBagConstraints gbcBtn = new GridBagConstraints();
		gbcBtn.insets = new Insets(4, 4, 4, 4);
		gbcBtn.gridx = 0;
		gbcBtn.weightx = 1.0;
		gbcBtn.fill = GridBagConstraints.HORIZONTAL;
		// spacer
		painelBotoes.add(new JLabel(), gbcBtn);

		JButton botaoOk = new JButton("OK");
		botaoOk.addActionListener(e -> dispose());
		gbcBtn.gridx = 1;
		gbcBtn.weightx = 0;
		gbcBtn.fill = GridBagConstraints.NONE;
		gbcBtn.anchor = GridBagConstraints.EAST;
		painelBotoes.add(botaoOk, gbcBtn);

		JButton botaoCopiar = new JButton("Copiar XML");
		botaoCopiar.addActionListener(e -> {
			// Copies the xmlCompleto argument itself. The area is not editable, so its text is the
			// same.
			StringSelection selecao = new StringSelection(xmlCompleto);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selecao, selecao);
		});
		gbcBtn.gridx = 2;
		painelBotoes.add(botaoCopiar, gbcBtn);

		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		add(painelBotoes, gbc);

		// Fixed size of 700x500, centered over the owner frame.
		setSize(700, 500);
		setLocationRelativeTo(owner);
	}
}
