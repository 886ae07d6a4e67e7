/*
 * Fixed list of occupational-health situations. Each has a two-digit code from 01 to 06 and a
 * label, plus VAZIO with an empty code and label. Lookup by code and the display text are both
 * driven by the code.
 */
package evtevex.laboratorio.cadastro.util.situacao;

import evtevex.util.Funcoes;

public enum SaudeOcupacional {

    VAZIO("", ""),
    ADMISSIONAL("01", "Admissional"),
    DEMISSIONAL("02", "Demissional"),
    PERIODICO("03", "Periódico"),
    RETORNO_TRABALHO("04", "Retorno ao trabalho"),
    MUDANCA_FUNCAO("05", "Mudança de função"),
    PROMOCAO_SAUDE("06", "Promoção à saúde");

    private String codigo;
    private String descricao;

    private SaudeOcupacional(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * Text that Funcoes.textoVazio treats as empty returns null before the loop, so VAZIO is never
     * found by code. A known code such as 04 returns RETORNO_TRABALHO, and an unknown one returns
     * null.
     */
    public static SaudeOcupacional getSaudeOcupacionalPorCodigo(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            return null;
        }

        for (SaudeOcupacional so : values()) {
            if (codigo.equals(so.getCodigo())) {
                return so;
            }
        }
        return null;
    }

    /**
     * Renders as code-label, e.g. 05-Mudança de função, and VAZIO renders as an empty string.
     */
    @Override
    public String toString() {
        if (Funcoes.textoVazio(codigo)) {
            return "";
        }
        return codigo + "-" + descricao;
    }


}
