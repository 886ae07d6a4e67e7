package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.Funcoes;

public enum ViaAcessoEnum {

    /**
     * Codes are the single digits "1" to "3", so "01" finds nothing.
     */
    VIA_ACESSO_UNICA("1", "Única"), VIA_ACESSO_MESMA_VIA("2", "Mesma vía"), VIA_ACESSO_DIFERENTES_VIAS("3", "Diferentes vías");
    /**
     * Armazena o código da via de acesso.
     */
    public String codigo;
    /**
     * Armazena o valor do enumerado.
     */
    public String descricao;

    private ViaAcessoEnum(String codigo, String descricao) {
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
     *
     * @param codigo Códito para ser pesquisar no enumerador da via de acesso.
     * @return Valor presente no enumerado caso exista, null caso códito passado não bata com o de algum item dentro do
     * enumerador.
     */
    public static ViaAcessoEnum getViaAcessoEnum(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            return null;
        }
        for (ViaAcessoEnum aux : ViaAcessoEnum.values()) {
            // Case-sensitive exact match. Empty text and unknown codes give null.
            if (codigo.equals(aux.getCodigo())) {
                return aux;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Shows the description, such as "Única", not the code.
        return String.valueOf(descricao);
    }
}
