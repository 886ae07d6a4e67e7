/*
 * Turns one line of HL7 text into a MessageSegment object and writes segments back to text. Each
 * parse method reads the field separator from the fourth character of the trimmed line, splits the
 * line on it, and accepts it only when the first field names a MessageSegmentType. The generic
 * methods build the object through the shared SegmentFactory, while the vendor variants swap in
 * their own MSH, OBR or OBX classes. Short or unrecognised lines give null, so callers must skip
 * null results.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

import evtevex.laboratorio.interfaceamento.interfaces.hemabioiiivet.MessageSegmentMsh;
import evtevex.util.Funcoes;

public class MessageSegmentParser {

    /**
     * Shared factory for segment objects; each parse method falls back to it for any type that has
     * no vendor-specific class.
     */
    public SegmentFactory factory = new SegmentFactory();

    /**
     * Retorna o objeto segmento do segmento a partir de seu texto.
     *
     * @param text Texto
     * @return Objeto segmento
     */
    public MessageSegment textToMessageSegment(String text) {
        // Fewer than four characters after trimming leaves no room for a three-letter segment name
        // plus separator, and charAt(3) below would throw.
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        // The separator is whatever follows the three-letter name, e.g. '|' in MSH|^~\&|LAB; it is
        // read from the trimmed text, but the split below runs on the original text.
        char fieldSeparator = text.trim().charAt(3);
        // The leading backslash makes the regex match the separator literally, which matters for
        // characters such as '|' or '^'; limit -1 keeps trailing empty fields, so PID|1|| gives
        // [PID, 1, "", ""] and field positions stay aligned.
        String[] fields = text.split("\\" + fieldSeparator, -1);
        // Checked with contains first because valueOf below throws IllegalArgumentException for a
        // name outside the enum; the name match is exact and case-sensitive.
        if(!((!Funcoes.textoVazio(fields[0].trim()) && MessageSegmentType.contains(fields[0].trim())))){
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = factory.createMessageSegment(type);
            // The whole split array is stored, so fields[0] holds the segment name itself.
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }

    /**
     * Same steps as textToMessageSegment, but an MSH line becomes the hemabioiiivet MSH class
     * instead of the factory's one.
     */
    public MessageSegment textToMessageSegmentHemabioIIIVet(String text) {
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        char fieldSeparator = text.trim().charAt(3);
        String[] fields = text.split("\\" + fieldSeparator, -1);
        if (Funcoes.textoVazio(fields[0].trim()) || !MessageSegmentType.contains(fields[0].trim())) {
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = null;
            if (type.equals(MessageSegmentType.MSH)) {
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.hemabioiiivet.MessageSegmentMsh();
            } else {
                messageSegment = factory.createMessageSegment(type);
            }
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }

    /**
     * Same steps and same result as textToMessageSegment.
     */
    public MessageSegment textToMessageSegmentZybioExz6000(String text) {
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        char fieldSeparator = text.trim().charAt(3);
        String[] fields = text.split("\\" + fieldSeparator, -1);
        if(!((!Funcoes.textoVazio(fields[0].trim()) && MessageSegmentType.contains(fields[0].trim())))){
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = factory.createMessageSegment(type);
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }

    /**
     * Escreve o texto do segmento.
     *
     * @param messageSegment Segmento
     * @param fieldSeparator Separador de campo do padrão HL7
     * @param text Destino do texto
     */
    public final void messageSegmentToText(MessageSegment messageSegment, char fieldSeparator, StringBuilder text) {
        // Writes the type name, then a separator before every field and one more at the end; null
        // fields leave an empty slot. For OBX with fields [a, null] and '|', the output is
        // OBX|a||.
        String[] fields = messageSegment.getFields();

        text.append(messageSegment.getType().toString());
        for (int i = 0; i < fields.length; i++) {
            text.append(fieldSeparator);
            if (fields[i] != null) {
                text.append(fields[i]);
            }
        }
        text.append(fieldSeparator);
    }
    
        /**
         * Like textToMessageSegmentHemabioIIIVet: an MSH line becomes the imported
         * MessageSegmentMsh, which is the same hemabioiiivet class.
         */
        public MessageSegment textToMessageSegmentHemabioIII(String text) {
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        char fieldSeparator = text.trim().charAt(3);
        String[] fields = text.split("\\" + fieldSeparator, -1);
        if (Funcoes.textoVazio(fields[0].trim()) || !MessageSegmentType.contains(fields[0].trim())) {
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = null;
            if (type.equals(MessageSegmentType.MSH)) {
                messageSegment = new MessageSegmentMsh();
            } else {
                messageSegment = factory.createMessageSegment(type);
            }
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }
        
        
     /**
      * OBR, OBX and MSH lines become the ca430a classes; every other known type goes to the shared
      * factory.
      */
     public MessageSegment textToMessageSegmentCA430A(String text) {
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        char fieldSeparator = text.trim().charAt(3);
        String[] fields = text.split("\\" + fieldSeparator, -1);
        if (Funcoes.textoVazio(fields[0].trim()) || !MessageSegmentType.contains(fields[0].trim())) {
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = null;
            if (type.equals(MessageSegmentType.OBR)) {
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.ca430a.MessageSegmentObr();
            } else if (type.equals(MessageSegmentType.OBX)){
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.ca430a.MessageSegmentObx();
            }else if (type.equals(MessageSegmentType.MSH)){
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.ca430a.MessageSegmentMsh();
            }else{
                messageSegment = factory.createMessageSegment(type);
            }
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    } 
    
    /**
     * Same split and checks as the other parse methods, with OBR, OBX and MSH mapped to the
     * keyukuf20 classes.
     */
    public MessageSegment textToMessageSegmentKeyuKuF20(String text) {
        if (text == null || text.trim().length() < 4) {
            return null;
        }
        char fieldSeparator = text.trim().charAt(3);
        String[] fields = text.split("\\" + fieldSeparator, -1);
        if (Funcoes.textoVazio(fields[0].trim()) || !MessageSegmentType.contains(fields[0].trim())) {
            return null;
        }
        MessageSegmentType type = MessageSegmentType.valueOf(fields[0].trim());
        if (type != null) {
            MessageSegment messageSegment = null;
            if (type.equals(MessageSegmentType.OBR)) {
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.keyukuf20.MessageSegmentObr();
            } else if (type.equals(MessageSegmentType.OBX)){
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.keyukuf20.MessageSegmentObx();
            }else if (type.equals(MessageSegmentType.MSH)){
                messageSegment = new evtevex.laboratorio.interfaceamento.interfaces.keyukuf20.MessageSegmentMsh();
            }else{
                messageSegment = factory.createMessageSegment(type);
            }
            messageSegment.setFields(fields);
            return messageSegment;
        }
        return null;
    }  
}
