/*
 * Lists the payment types, each with a sequential index from 0 to 14, a one-letter code, and a
 * display description. The descriptions are looked up from Tipos when the enum is first loaded.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Tipos;

/**
 * Tipos de pagamento, cada um com seu índice, sua sigla e sua descrição.
 */
public enum TipoPagamento {

    DINHEIRO(0, "D", Tipos.tipoPagamento("D")),
    CHEQUE(1, "H", Tipos.tipoPagamento("H")),
    PREDATADO(2, "P", Tipos.tipoPagamento("P")),
    CAUCAO(3, "A", Tipos.tipoPagamento("A")),
    PROMISSORIA(4, "S", Tipos.tipoPagamento("S")),
    CARTAO_DEBITO(5, "I", Tipos.tipoPagamento("I")),
    CARTAO_CREDITO(6, "O", Tipos.tipoPagamento("O")),
    DEPOSITO(7, "E", Tipos.tipoPagamento("E")),
    REPASSE(8, "R", Tipos.tipoPagamento("R")),
    TIPO_PGTO_DEBITO_AUTOMATICO(9, "U", Tipos.tipoPagamento("U")),
    TIPO_PGTO_ONLINE(10, "N", Tipos.tipoPagamento("N")),
    TIPO_PGTO_DESCONTO_FOLHA(11, "F", Tipos.tipoPagamento("F")),
    BOLETO(12, "B", Tipos.tipoPagamento("B")),
    TRANSFERENCIA_BANCARIA(13, "W", Tipos.tipoPagamento("W")),
    PIX(14, "Y", Tipos.tipoPagamento("Y"));

    /**
     * codigo is the position index and tipo is the letter passed to Tipos.tipoPagamento. Both are
     * public and set once in the constructor.
     */
    public int codigo = -1;

    public String tipo = null;

    public String descricao = null;

    private TipoPagamento(int codigo, String tipo, String descricao) {
        this.codigo = codigo;
        this.tipo = tipo;
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
