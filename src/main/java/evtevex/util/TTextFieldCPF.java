/*
 * Masked text field for CPF or CNPJ numbers. setText keeps only the digits and formats them
 * through a temporary TTextField that carries the mask. When that result ends in whitespace, it
 * inserts a space prefix before the last 11 or 14 digits and formats again. The mask and tipo
 * chosen at construction steer this, and a focus listener tints the background while the field has
 * focus.
 */
package evtevex.util;

import evtevex.comum.ConstantesGerais;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

public class TTextFieldCPF extends TTextField {

	private static final String MASCARA_CNPJ = "##.###.###/####-##";
	private static final int QTDE_CARACTERES_CPF = 11;
	private static final String MASCARA_CPF = "###.###.###-##";
	private static final int QTDE_CARACTERES_CNPJ = 14;
	private String mascaraCPF = "";
	private int tipo;

	public TTextFieldCPF(int qtdeCaracteres) {
		this.mascaraCPF = MASCARA_CPF;
		// Mask 4 is AWTEvent.FOCUS_EVENT_MASK, so focus events are delivered to this component
		// even with no listener registered.
		enableEvents(4L);
		setFocusLostBehavior(JFormattedTextField.COMMIT);
		adicionaCorFoco(this);
		setDocument(new TTextField.TDocument(qtdeCaracteres, TTextField.CPF));
	}
	
	/**
	 * Only TTextField.CPF or TTextField.CNPJ configure the field; any other tipo leaves no
	 * document, no focus tint and an empty mask, so setText then applies no mask.
	 */
	public TTextFieldCPF(int qtdeCaracteres, int tipo){
		if(tipo==TTextField.CPF)
			configParaCPF(qtdeCaracteres,tipo);
		else if(tipo==TTextField.CNPJ)
			configParaCNPJ(qtdeCaracteres, tipo);
	}

	public void configParaCPF(int qtdeCaracteres,int tipo) {
		mascaraCPF = MASCARA_CPF;
		config(qtdeCaracteres,tipo);
	}

	private void config(int qtdeCaracteres, int tipo) {
		enableEvents(4L);
		setDocument(new TTextField.TDocument(qtdeCaracteres, tipo));
		setFocusLostBehavior(JFormattedTextField.COMMIT);
		adicionaCorFoco(this);
		this.tipo = tipo;
	}

	public void configParaCNPJ(int qtdeCaracteres,int tipo) {
		mascaraCPF = MASCARA_CNPJ;
		config(qtdeCaracteres,tipo);
	}

	public void setText(String t) {
		StringBuilder cpfSemFormato = new StringBuilder();

		if (t == null) {
			t = "";
		}

		char[] cpf = t.toCharArray();
		for (char c : cpf) {
			if (Character.isDigit(c)) {
				cpfSemFormato.append(c);
			}
		}
		// If no digit was found, the original text, such as "", goes to the formatter as it is.
		if (!Funcoes.textoVazio((cpfSemFormato.toString()))) {
			t = cpfSemFormato.toString();
		}

		TTextField textField = new TTextField(20);
		mascaraCPF(mascaraCPF, new TTextField[]{textField});
		textField.setText(t);
		String cpfFormatado = textField.getText();		
		String espacoFinal = cpfFormatado.substring(cpfFormatado.length() - 1, cpfFormatado.length());
		
		// Trailing whitespace means the mask was not filled. For 12 digits on a CPF field the
		// prefix goes at index 12 - 11 = 1, so the last 11 digits line up with the mask.
		if(espacoFinal.matches("\\s") && Funcoes.isNumeric(cpfSemFormato.toString())){
			int tamanho = cpfSemFormato.toString().length();
			if(tipo==TTextField.CPF){
				if(tamanho-QTDE_CARACTERES_CPF>=0)
					cpfSemFormato = cpfSemFormato.insert(tamanho-QTDE_CARACTERES_CPF, getEspacoMascara());
			}
			if(tipo==TTextField.CNPJ){
				if(tamanho-QTDE_CARACTERES_CNPJ>=0)
					cpfSemFormato = cpfSemFormato.insert(tamanho-QTDE_CARACTERES_CNPJ, getEspacoMascara());
			}
			
			
			textField.setText(cpfSemFormato.toString());
			cpfFormatado = textField.getText();
		}	
		super.setText(cpfFormatado);
	}

	private String getEspacoMascara() {
		// Always one space, plus each space char inside the trimmed mask; neither fixed mask has
		// any, so the result is " ".
		String espacos = " ";
		char[] mascara = this.mascaraCPF.trim().toCharArray();
		for (char c : mascara) {
			if (Character.isSpaceChar(c)) {
				espacos += c;
			}
		}
		return espacos;
	}

	private void adicionaCorFoco(TTextFieldCPF t) {
		if (t == null) {
			return;
		}

		t.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				((TTextFieldCPF) e.getSource())
						.setBackground(ConstantesGerais.COR_FUNDO);
			}

			public void focusLost(FocusEvent e) {
				((TTextFieldCPF) e.getSource()).setBackground(Color.white);
			}
		});
	}

	public void clear() {
		if (getFormatterFactory() != null) {
			setValue(null);
		}
		setText("");
	}

	/**
	 * An empty mask sets nothing, and any exception from building or setting the formatter is
	 * swallowed, leaving the temporary field unformatted.
	 */
	private static void mascaraCPF(String mascara, TTextField[] txt) {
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
	
	
	public void focusLost(FocusEvent e) {
		setText(getText());
	}
}
