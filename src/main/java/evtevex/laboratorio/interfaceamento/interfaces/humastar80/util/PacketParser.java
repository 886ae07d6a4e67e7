package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util;

import evtevex.laboratorio.interfaceamento.util.Checksum;

import java.text.ParseException;

/**
 * Parser de pacotes para o Humastar 80.
 * 
 */
public class PacketParser {

    /**
     * Converte um pacote para string.
     * @param packet
     * @param stringBuilder
     */
    public void packetToString(Packet packet, StringBuilder stringBuilder) {
        // Wire layout is head char, space, data, space, checksum, CR. The checksum covers only
        // head, space and data, not the trailing space or CR.
        StringBuilder partToCheck = new StringBuilder();

        partToCheck.append(packet.getHeadChar());
        partToCheck.append(' ');
        partToCheck.append(packet.getData());

        stringBuilder.append(partToCheck);
        stringBuilder.append(' ');
        stringBuilder.append(Checksum.getHexSum(partToCheck, 4));
        stringBuilder.append('\r');
    }

    /**
     * Converte um pacote para string.
     * @param packet
     * @return 
     */
    public String packetToString(Packet packet) {
        StringBuilder stringBuilder = new StringBuilder();
        packetToString(packet, stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Converte uma String para um pacote.
     * O checksum não é conferido.
     * @param string
     * @return 
     * @throws ParseException
     */
    public Packet stringToPacket(String string) throws ParseException {
        // A string shorter than 9 chars is rejected with IllegalArgumentException, not
        // ParseException.
        if (string == null || string.length() < 9) {
            throw new IllegalArgumentException();
        }
        // The last 6 chars are space, 4 checksum chars and CR. With length 20, data is chars 2..13
        // and the checksum is chars 15..18.
        String partToCheck = string.substring(0, string.length() - 6);
        String checkSum = string.substring(string.length() - 5, string.length() - 1);

        char headChar = string.charAt(0);
        String data = string.substring(2, string.length() - 6);

        return new Packet(headChar, data);
    }
}
