/*
 * Maps each message type to the one-letter code that follows the message number in a frame, used
 * both to build sent messages and to parse received ones.
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

/**
 * Tipos possíveis das mensagens chave da interface Opera.
 *
 */
public enum Tipos {

    INITIALIZATION("I"),
    TOKEN_TRANSFER("S"),
    WORK_ORDER("Y"),
    WORK_ORDER_VALIDATION("E"),
    RESULT("R"),
    RESULT_VALIDATION("Z");

    private String id;

    Tipos(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Linear scan of values(); an unknown, empty or null code matches nothing and yields null.
     */
    public static Tipos getTipoById(String id) {

        for (Tipos tipo: Tipos.values()) {
            if ( tipo.id.equals(id) ) {
                return tipo;
            }
        }

        return null;
    }
}
