package evtevex.laboratorio.digitacao.evento;

import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Recolours the field's font after every document change, by how the typed value compares with the
 * reference values.
 */
public class MudaCorReferenciaListener implements DocumentListener {
	
	private Campo dono;
	private JTextField textField;
	private ValoresReferencia valoresReferencia;
	private final Color corDaFonte;
	
	public MudaCorReferenciaListener(Campo dono, JTextField textField, ValoresReferencia valoresReferencia) {
		this.dono = dono;
		this.textField = textField;
		this.valoresReferencia = valoresReferencia;
		// The owner's configured colour, kept before the reference colours are stored on it.
		this.corDaFonte = dono.getCorDaFonte();
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		// All three callbacks run the same check, so a style-only change recolours too. Text
		// without any digit falls back to the configured font colour, on the owner too.
		if (contemNumero(textField.getText())) {
			int valor = valoresReferencia.verificaValor(adicionarZeroAposVirgula(textField.getText()));
			textField.setForeground(getCorFonteValorReferencia(valor));
		} else {
			textField.setForeground(getCorFonteValorReferencia(ValoresReferencia.INVALIDO));
		}
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		if (contemNumero(textField.getText())) {
			int valor = valoresReferencia.verificaValor(adicionarZeroAposVirgula(textField.getText()));
			textField.setForeground(getCorFonteValorReferencia(valor));
		} else {
			textField.setForeground(getCorFonteValorReferencia(ValoresReferencia.INVALIDO));
		}
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		if (contemNumero(textField.getText())) {
			int valor = valoresReferencia.verificaValor(adicionarZeroAposVirgula(textField.getText()));
			textField.setForeground(getCorFonteValorReferencia(valor));
		} else {
			textField.setForeground(getCorFonteValorReferencia(ValoresReferencia.INVALIDO));
		}
	}
	
	/**
	 * True as soon as any digit appears, so "1a" counts; null or empty gives false.
	 */
	private Boolean contemNumero(String s) {
		boolean contemNumero = false;
		if ((s != null) && (!s.isEmpty())) {
			for (char c : s.toCharArray()) {
				if (contemNumero = Character.isDigit(c)) {
					break;
				}
			}
		}
		return contemNumero;
	}
	
	/**
	 * Codes: 0 Normal, 1 or 3 Limitrofe, 2 or 4 Absurdo; any other gives the configured colour.
	 * The chosen colour is also stored on dono. Non-numeric colour entries throw
	 * NumberFormatException.
	 */
	private Color getCorFonteValorReferencia(int vlr) {
		int rgb = corDaFonte.getRGB();
		if (vlr > -1 && dono.getColorirReferencia() && !Funcoes.textoVazio(dono.getCoresValorReferencia())) {
			if (vlr == 1 || vlr == 3) {
				rgb = Integer.valueOf(StringUtil.getValor(dono.getCoresValorReferencia(), "Limitrofe").trim());
			}
			if (vlr == 2 || vlr == 4) {
				rgb = Integer.valueOf(StringUtil.getValor(dono.getCoresValorReferencia(), "Absurdo").trim());
			}
			if (vlr == 0) {
				rgb = Integer.valueOf(StringUtil.getValor(dono.getCoresValorReferencia(), "Normal").trim());
			}
			dono.setCorDaFonte(new Color(rgb));
		}
		return new Color(rgb);
	}
	
	/**
	 * Drops spaces and completes a trailing comma, e.g. "12 ," becomes "12,0". Callers pass only
	 * text with a digit, so it is never empty here.
	 */
	private String adicionarZeroAposVirgula(String valorDigitado) {
		String texto = valorDigitado.replace(" ", "");
		if (texto.charAt(texto.length() - 1) == ',') {
			texto = texto.concat("0");
		}
		return texto;
	}
	
}
