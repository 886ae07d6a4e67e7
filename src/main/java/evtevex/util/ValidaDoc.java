package evtevex.util;

/**
 * Confere os dígitos verificadores de documentos. Os tipos seguem os de TTextField: 7 CNPJ e
 * 8 CPF; 3 é o cartão nacional de saúde (CNS). Pontuação é ignorada.
 */
public class ValidaDoc {

    public static final int CNS = 3;
    public static final int CNPJ = 7;
    public static final int CPF = 8;

    public static boolean checkDoc(String documento, int tipo) {
        String numero = documento == null ? "" : documento.replaceAll("[^0-9]", "");
        switch (tipo) {
            case CPF:
                return numero.length() == 11 && !numero.matches("(\\d)\\1{10}")
                    && digito(numero, 9, 10) == numero.charAt(9) - '0' && digito(numero, 10, 11) == numero.charAt(10) - '0';
            case CNPJ:
                return numero.length() == 14 && !numero.matches("(\\d)\\1{13}")
                    && digitoCnpj(numero, 12) == numero.charAt(12) - '0' && digitoCnpj(numero, 13) == numero.charAt(13) - '0';
            case CNS:
                return checkCns(numero);
            default:
                return false;
        }
    }

    /** Dígito do CPF sobre os primeiros n dígitos, com pesos de pesoInicial até 2. */
    private static int digito(String numero, int n, int pesoInicial) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            soma += (numero.charAt(i) - '0') * (pesoInicial - i);
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    /** Dígito do CNPJ sobre os primeiros n dígitos, com pesos 2 a 9 da direita para a esquerda. */
    private static int digitoCnpj(String numero, int n) {
        int soma = 0;
        int peso = 2;
        for (int i = n - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    /** CNS: 15 dígitos começando por 1, 2, 7, 8 ou 9 e soma dos dígitos com pesos 15 a 1 múltipla de 11. */
    private static boolean checkCns(String numero) {
        if (numero.length() != 15 || "12789".indexOf(numero.charAt(0)) < 0) {
            return false;
        }
        int soma = 0;
        for (int i = 0; i < 15; i++) {
            soma += (numero.charAt(i) - '0') * (15 - i);
        }
        return soma % 11 == 0;
    }
}
