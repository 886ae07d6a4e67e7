/*
 * Immutable pair of a head character and a data string, which PacketParser frames with a space, a
 * four-digit hex checksum and a carriage return.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util;

/**
 * Representa um pacote do procolo Humastar300
 */
public class Packet {
    private char headChar;
    private String data;

    public Packet(char headChar, String data) {
        this.headChar = headChar;
        this.data = data;
    }

    public char getHeadChar() {
        return headChar;
    }
    
    public String getData() {
        return data;
    }
}
