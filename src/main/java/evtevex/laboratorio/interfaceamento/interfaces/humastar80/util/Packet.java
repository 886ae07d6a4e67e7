package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util;

/**
 * Classe que representa um pacote para interfaceamento do 
 * Humastar 80.
 *
 */
public class Packet {

    /**
     * Caractere que representa o tipo do pacote.
     */
    private char headChar;
    /**
     * Dado desse pacote. 
     */
    private String data;

    /**
     * Construtor da classe.
     * @param headChar
     * @param data 
     */
    public Packet(char headChar, String data) {
        // No validation is done: headChar and data are stored as given, and data may be null.
        this.headChar = headChar;
        this.data = data;
    }

    /**
     * Retorna o caractere que representa o tipo do pacote.
     * @return Tipo do pacote.
     */
    public char getHeadChar() {
        return headChar;
    }

    /**
     * Retorna o dado contido no pacote.
     * @return Dados do pacote.
     */
    public String getData() {
        return data;
    }
}
