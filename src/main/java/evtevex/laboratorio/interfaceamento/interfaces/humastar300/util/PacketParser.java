package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util;

import evtevex.laboratorio.interfaceamento.util.Checksum;

import java.text.ParseException;

/**
 * Converte pacotes para string no formato do protocolo Humastar300, e vice-versa.
 */
public class PacketParser {

    /** 
     * Preenche a string de saída com a representação de string do pacote, 
     * @param packet pacote
     * @param dataOutput string de saída
     */
    public void packetToString(Packet packet, StringBuilder dataOutput) {
        // The checksum covers the head character, the space after it and the data, but not the
        // space before the checksum or the final carriage return.
        StringBuilder partToCheck = new StringBuilder();

        partToCheck.append(packet.getHeadChar());
        partToCheck.append(' ');
        partToCheck.append(packet.getData());

        dataOutput.append(partToCheck);
        dataOutput.append(' ');
        // Frame layout: head, space, data, space, four uppercase hex checksum digits, '\r'.
        dataOutput.append(Checksum.getHexSum(partToCheck, 4).toUpperCase());
        dataOutput.append('\r');
    }
    
    /** 
     * Converte um pacote para sua representação em uma string, no formato do protocolo Humastar300
     * @param packet pacote
     */
    public String packetToString(Packet packet) {
        StringBuilder builder = new StringBuilder();
        packetToString(packet, builder);
        return builder.toString();
    }
    
    /**
     * Converte uma string em um pacote, no formato do protocolo Humastar300
     * @param packet string com a representação do pacote
     * @return o pacote
     */
    public Packet stringToPacket(String packet) throws ParseException {
        // The shortest frame is 9 characters: head, space, one data character, space, four
        // checksum digits and '\r'.
        if (packet == null || packet.length() < 9) { //Verificar
            throw new IllegalArgumentException();
        }
        
        String checksum = packet.substring(0, packet.length() - 6);
        String part = packet.substring(packet.length() - 5, packet.length() - 1);
        
        if (!part.equalsIgnoreCase(Checksum.getHexSum(new StringBuilder(checksum), 4))) {
            throw new ParseException("Checksum inválido", packet.length() - 5);
        }
        
        char headChar = packet.charAt(0);
        // Data lies between the two-character prefix and the six trailing characters (space, four
        // hex digits, '\r'); for example, "A DATA 1F2B\r" gives head 'A' and data "DATA".
        String data = packet.substring(2, packet.length() - 6);
        
        return new Packet(headChar, data);
    }
}
