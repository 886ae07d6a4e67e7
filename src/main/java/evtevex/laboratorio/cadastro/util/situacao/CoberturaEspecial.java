/*
 * Fixed list of special-coverage values. Each has a two-digit code and a label, plus VAZIO with an
 * empty code and label. Lookup by code and the display text are both driven by the code.
 */
package evtevex.laboratorio.cadastro.util.situacao;

import evtevex.util.Funcoes;

public enum CoberturaEspecial {

    VAZIO("", ""),
    GESTANTE("01", "Gestante"),
    PRE_OPERATORIO("02", "Pré-operatório"),
    POS_OPERATORIO("03", "Pós-operatório");

    private String codigo;
    private String descricao;

    private CoberturaEspecial(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * Input that Funcoes.textoVazio treats as empty returns null before the loop, so VAZIO, whose
     * code is empty, is never returned here. An unknown code such as 04 also yields null.
     */
    public static CoberturaEspecial getCoberturaEspecialPorCodigo(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            return null;
        }

        for (CoberturaEspecial ce : values()) {
            if (codigo.equals(ce.getCodigo())) {
                return ce;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Joins code and label with a hyphen, e.g. 02-Pré-operatório, while VAZIO renders as an
        // empty string.
        if (Funcoes.textoVazio(codigo)) {
            return "";
        }
        return codigo + "-" + descricao;
    }


}
