/*
 * Masked phone field that reformats any text assigned to it. setText keeps only the digits and
 * runs them through a temporary TTextField that carries the caller's mask. If the result ends in
 * whitespace, it inserts a space prefix before the last 8 digits and formats again. Focus changes
 * tint the background.
 */
package evtevex.util;

import evtevex.comum.ConstantesGerais;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

public class TTextFieldTelefone extends TTextField {
	private String mascaraTelefone = "";
	private static final int TELEFONE_OITO_DIGITOS = 8;

	public TTextFieldTelefone(int qtdeCaracteres, String mascaraTelefone) {
		this.mascaraTelefone = mascaraTelefone;
		enableEvents(4L);
		// COMMIT_OR_REVERT drops an edit the formatter rejects when focus leaves and restores the
		// last valid value.
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		adicionaCorFoco(this);
		setDocument(new TTextField.TDocument(qtdeCaracteres, TTextField.TELEFONE));
	}

	public void setText(String t) {
		StringBuilder telefoneSemFormato = new StringBuilder();

		if (t == null) {
			t = "";
		}

		char[] telefoneMascarado = t.toCharArray();
		for (char c : telefoneMascarado) {
			if (Character.isDigit(c)) {
				telefoneSemFormato.append(c);
			}
		}
		if (!Funcoes.textoVazio((telefoneSemFormato.toString()))) {
			t = telefoneSemFormato.toString();
		}

		TTextField textField = new TTextField(20);
		mascaraTelefone(mascaraTelefone, new TTextField[]{textField });
		textField.setText(t);
		String telefoneFormatado = textField.getText();		
		// Without a mask an empty number stays empty, with no last character
		String espacoFinal = telefoneFormatado.isEmpty() ? "" : telefoneFormatado.substring(telefoneFormatado.length() - 1, telefoneFormatado.length());
		
		// For "11987654321" the 11 digits give 11 - 8 = 3, so the prefix goes after the first
		// three digits; fewer than 8 digits get no prefix.
		if(espacoFinal.matches("\\s") && Funcoes.isNumeric(telefoneSemFormato.toString())){
			int tamanho = telefoneSemFormato.toString().length();
			if(tamanho-TELEFONE_OITO_DIGITOS>=0)
				telefoneSemFormato = telefoneSemFormato.insert(tamanho-TELEFONE_OITO_DIGITOS, getEspacoMascara());
			
			textField.setText(telefoneSemFormato.toString());
			telefoneFormatado = textField.getText();
		}	
		super.setText(telefoneFormatado);
	}

	private String getEspacoMascara() {
		// With the mask "(##) ####-####" the trimmed mask holds one space, so the result is two
		// spaces.
		String espacos = " ";
		char[] mascara = this.mascaraTelefone.trim().toCharArray();
		for (char c : mascara) {
			if (Character.isSpaceChar(c)) {
				espacos += c;
			}
		}
		return espacos;
	}

	private void adicionaCorFoco(TTextFieldTelefone t) {
		if (t == null) {
			return;
		}

		t.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				((TTextFieldTelefone) e.getSource())
						.setBackground(ConstantesGerais.COR_FUNDO);
			}

			public void focusLost(FocusEvent e) {
				((TTextFieldTelefone) e.getSource()).setBackground(Color.white);
			}
		});
	}

	/**
	 * The value is reset only when a formatter factory exists; setText("") then formats the empty
	 * string through the mask.
	 */
	public void clear() {
		if (getFormatterFactory() != null) {
			setValue(null);
		}
		setText("");
	}

	/**
	 * Exceptions are swallowed, so an unusable mask leaves the digits unformatted.
	 */
	private static void mascaraTelefone(String mascara, TTextField[] txt) {
		if (!Funcoes.textoVazio(mascara)) {
			for (TTextField t : txt) {
				try {
					DefaultFormatterFactory f = ComponenteUtils
							.criaFormatacao(mascara);
					t.setFormatterFactory(f);
				} catch (Exception e) {
				}
			}
		}
	}
}
