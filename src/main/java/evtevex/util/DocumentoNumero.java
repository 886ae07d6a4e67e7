package evtevex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Classe responsável por validar somente números, sinal negativo, ponto de
 * milhar e vírgula decimal em um JTextField
 */
public class DocumentoNumero extends PlainDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Checks the whole text as it would read after the insert, since offs may be mid-string. A
        // rejected insert is dropped silently.
        StringBuilder bui = new StringBuilder(getText(0, getLength()));
        bui.insert(offs, str);

        if (validar(bui.toString())) {
            super.insertString(offs,str,a);
        }
    }

    /**
     * Valida uma String para ver se é um valor correto de milhar e decimal
     * @param num String a ser verificado se possui formatação correta
     * @return True para um formato correto e False para formato incorreto
     */
    private boolean validar(String num) {

        // Número de dígitos informado após o ponto
        int contador = 0;

        // Controle do primeiro caracter numérico lido
        boolean leuNum = false;

        // Controle sobre o primeiro ponto lido
        boolean leuPonto = false;

        // Controle sobre a primeiro vírgula lida
        boolean leuVirgula = false;

        // Percorrer a string do início até o fim
        for (int i = 0; i < num.length(); i++) {

            // Group sizes are checked only at the next '.' or ',', so "1.23" passes while typing,
            // "1.23,5" fails at the comma and "1.234,5" passes. The first group may be any length,
            // '-' is allowed only at index 0, and "" is valid.
            char ch = num.charAt(i);

            // Verificar se o caractere lido é um número
            if (Character.isDigit(ch)) {
                // Conta os dígitos lidos após o ponto
                if (leuPonto)
                    contador++;
                leuNum = true;
            } else if (ch == '-') {
                if (i > 0)
                    return false;
            } else if (ch == '.') {
                // Não leu o primeiro digito ou já passou o decimal
                if (!leuNum || leuVirgula || (leuPonto && contador != 3))
                    return false;
                leuPonto = true;
                // Restarting the count makes every later group need exactly 3 digits.
                contador = 0;
            } else if (ch == ',') {
                // Não leu o primeiro digito ou já passou o decimal
                if (!leuNum || leuVirgula || (leuPonto && contador != 3))
                    return false;
                leuVirgula = true;
            } else {
                // Não é um ponto, vírgula, sinal ou dígito
                return false;
            }
        }
        return true;
    }
}
