/*
 * Packs a client code and a station count into one 30-character string and unpacks it again.
 * codificar builds a 4-character header holding the code's start position and length, random
 * filler letters, the code digits, and the count digits with their 2-character length, each digit
 * shifted up 26 code points. It then interleaves the two 15-character halves. decodificar undoes
 * the interleave, reads both headers, subtracts 26 and parses the numbers.
 */
package evtevex.servidor;

import java.util.Random;

public class Estacoes {

    private int codigoCliente;
    private int qtdeEstacoes;

    /**
     * Instances come only from decodificar, which fills both fields.
     */
    private Estacoes() {
    }

    public static String codificar(long codigoCliente, int qtdeEstacoes) {
        Random ran = new Random();
        int pos = ran.nextInt(15);
        String strCod = String.valueOf(codigoCliente);
        String strEst = String.valueOf(qtdeEstacoes);
        // Keeps the random start only if the code still fits between the header and index 14;
        // otherwise the code ends exactly at index 14. Example: code 123 with a draw of 2 gives 15
        // - 3 = 12.
        pos = pos >= 4 && pos <= 15 - strCod.length() ? pos : 15 - strCod.length();

        String strPos = (pos < 10 ? "0" : "") + String.valueOf(pos) + (strCod.length() < 10 ? "0" : "") + String.valueOf(strCod.length());
        StringBuilder bui = new StringBuilder();
        int i;

        for (i = 0; i < 4; i++) {
            bui.append((char) (strPos.charAt(i) + 26));
        }

        // The filler count brings the total to 30: 4 header chars, filler, L code digits, 2
        // count-length chars and E count digits.
        for (i = 0; i < 24 - strCod.length() - strEst.length(); i++) {
            bui.append((char) (ran.nextInt(26) + 'A'));
        }

        for (i = 0; i < strCod.length(); i++) {
            bui.insert(i + pos, (char) (strCod.charAt(i) + 26));
        }

        // Example: with pos 12 and a one-digit count, 12 stays below 14, so the count digit lands
        // at 27 and its length pair at 15 and 16.
        pos = pos > 15 - strEst.length() ? 15 - strEst.length() : pos;
        strPos = (strEst.length() < 10 ? "0" : "") + String.valueOf(strEst.length());

        for (i = 0; i < 2; i++) {
            bui.insert(i + 15, (char) (strPos.charAt(i) + 26));
        }

        for (i = 0; i < strEst.length(); i++) {
            bui.insert(i + pos + 15, (char) (strEst.charAt(i) + 26));
        }

        pos = -1;
        String tmp = bui.toString();
        bui.delete(0, bui.length());
        bui.append(tmp.substring(0, 15));

        // Moves the second half onto odd indexes 1, 3, ..., 29, leaving the first half on even
        // indexes.
        for (i = 15; i < tmp.length(); i++) {
            pos += 2;
            bui.insert(pos, tmp.charAt(i));
        }

        return bui.toString();
    }

    public static Estacoes decodificar(String codigo) {
        if (codigo == null || codigo.length() != 30) {
            return null;
        }

        Estacoes estacoes = new Estacoes();
        StringBuilder bui = new StringBuilder();

        int i;
        int len;

        // Even indexes rebuild the first half and odd indexes the second, reversing the interleave
        // of codificar.
        for (i = 0; i < 30; i += 2) {
            bui.append(codigo.charAt(i));
        }

        for (i = 1; i < 30; i += 2) {
            bui.append(codigo.charAt(i));
        }

        codigo = bui.toString();
        bui.delete(0, bui.length());

        int pos = Integer.parseInt(String.valueOf(((char) (codigo.charAt(0) - 26))) + String.valueOf(((char) (codigo.charAt(1) - 26))));
        len = Integer.parseInt(String.valueOf(((char) (codigo.charAt(2) - 26))) + String.valueOf(((char) (codigo.charAt(3) - 26))));

        for (i = 0; i < len; i++) {
            bui.append(((char) (codigo.charAt(i + pos) - 26)));
        }

        estacoes.codigoCliente = Integer.parseInt(bui.toString());
        bui.delete(0, bui.length());

        len = Integer.parseInt(String.valueOf(((char) (codigo.charAt(15) - 26))) + String.valueOf(((char) (codigo.charAt(16) - 26))));

        for (i = 0; i < len; i++) {
            bui.append(((char) (codigo.charAt(i + pos + 15) - 26)));
        }

        estacoes.qtdeEstacoes = Integer.parseInt(bui.toString());

        return estacoes;
    }

    public long getCodigoCliente() {
        return codigoCliente;
    }

    public int getQuantidadeEstacoes() {
        return qtdeEstacoes;
    }

}
