package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.Funcoes;

public enum RegimeAtendimento {

    AMBULATORIAL("01", "Ambulatorial"),
    DOMICILIAR("02", "Domiciliar"),
    INTERNACAO("03", "Internação"),
    PRONTO_SOCORRO("04", "Pronto Socorro"),
    TELESSAUDE("05", "Telessaúde");
    /**
     * Armazena o código do enumerador.
     */
    private String codigo;
    /**
     * Armazena a descrição do enumerador.
     */
    private String descricao;

    private RegimeAtendimento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Busca o regime de atendimento a partir de um texto no formato código-descrição. Retorna AMBULATORIAL caso o texto
     * não contenha "-" ou o código não corresponda a nenhum regime.
     */
    public static RegimeAtendimento getRegimeAtendimentoPorCodigoEDescricao(String regimeAtendimento) {
        // Expects the "code-description" text produced by toString. Text without a dash falls back
        // to AMBULATORIAL.
        if (!regimeAtendimento.contains("-")) {
            return AMBULATORIAL;
        }
        // Only the part before the first dash is compared. For example, "03-Internação" gives "03"
        // and INTERNACAO, while "-x" gives an empty code and so AMBULATORIAL.
        String[] codigoDescricao = regimeAtendimento.split("-");
        for (RegimeAtendimento ra : RegimeAtendimento.values()) {
            if (codigoDescricao[0].equals(ra.getCodigo())) {
                return ra;
            }
        }
        return AMBULATORIAL;
    }

    /**
     * Método que busca o Regime de atendimento através do código dado na assinatura do método. Caso o código passado seja
     * nulo ou Vazio O resultado será AMBULATORIAL por padrão. Caso o código passado não corresponda a nenhum código
     * cadastro no enumerador o metodo retornará como default AMBULATORIAL.
     *
     * @param codigo String com o código do enum a ser consultado.
     * @return o regime de atendimento correspondente ao código, ou AMBULATORIAL caso não exista.
     */
    public static RegimeAtendimento getRegimeAtendimentoPorCodigo(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            return AMBULATORIAL;
        }
        for (RegimeAtendimento ra : RegimeAtendimento.values()) {
            // Exact match against the two-digit code, so "3" does not find INTERNACAO.
            if (codigo.contentEquals(ra.getCodigo())) {
                return ra;
            }
        }
        return AMBULATORIAL;
    }


    @Override
    public String toString() {
        // Produces text such as "05-Telessaúde", the format
        // getRegimeAtendimentoPorCodigoEDescricao parses back.
        return codigo + "-" + descricao;
    }
}
