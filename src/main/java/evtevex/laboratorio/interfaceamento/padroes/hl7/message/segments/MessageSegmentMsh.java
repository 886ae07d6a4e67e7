/*
 * Holds the HL7 message header and converts it to and from an array of field values. getFields
 * lists MSH-2 onward, with the date formatted by the 14-digit mask and the enums turned into their
 * ids. setFields reads a split segment where position 0 is the segment name and position n is
 * MSH-(n+1), and converts the date, message type and application ack type back. The message
 * classes set the type in their constructors and the control id through setId, while setBs300 only
 * shortens what getFields returns.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.util.Funcoes;

import java.util.Arrays;
import java.util.Date;

/**
 * Segmento MSH - <br/>
 * Classe para representar o segmento <b>MSH</b> (cabeçalho) de uma mensagem HL7.<br/>
 * O MSH-1 é o próprio separador de campos, por isso os campos começam no MSH-2.
 */
public class MessageSegmentMsh implements MessageSegment {

    /**
     * Second-precision timestamp with no separators and no time zone; setFields and getFields both
     * depend on its length of 14 characters.
     */
    private static final String MASCARA_DATA_HORA = "yyyyMMddHHmmss";

    // Atributos
    private EncodingCharacters encodingCharacters = new EncodingCharacters('^', '~', '\\', '&');
    private String sendingApplication;
    private String sendingFacility;
    private String receivingApplication;
    private String receivingFacility;
    /**
     * Held as a Date: received text shorter than 14 characters becomes null, and anything after
     * the 14th character, such as a zone offset, is dropped.
     */
    private Date dateTime;
    private String security;
    /**
     * Written out as the type id and read back through getMessageTypeDoCampo, so only types that
     * MessageType knows survive parsing.
     */
    private MessageType messageType;
    private String messageControlId;
    private String processingId;
    private String versionId;
    private String sequenceNumber;
    private String continuationPointer;
    private String acceptAckType;
    /**
     * Held as an enum, so a received MSH-16 value other than 0, 1 or 2 becomes null.
     */
    private ApplicationAckType applicationAckType;
    private String countryCode;
    private String characterSet;
    /**
     * O BS-300 recebe o cabeçalho só até o MSH-12 (versão).
     */
    private boolean bs300 = false;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.MSH;
    }

    public EncodingCharacters getEncodingCharacters() {
        return encodingCharacters;
    }

    public void setEncodingCharacters(EncodingCharacters encodingCharacters) {
        this.encodingCharacters = encodingCharacters;
    }

    public String getSendingApplication() {
        return sendingApplication;
    }

    public void setSendingApplication(String sendingApplication) {
        this.sendingApplication = sendingApplication;
    }

    public String getSendingFacility() {
        return sendingFacility;
    }

    public void setSendingFacility(String sendingFacility) {
        this.sendingFacility = sendingFacility;
    }

    public String getReceivingApplication() {
        return receivingApplication;
    }

    public void setReceivingApplication(String receivingApplication) {
        this.receivingApplication = receivingApplication;
    }

    public String getReceivingFacility() {
        return receivingFacility;
    }

    public void setReceivingFacility(String receivingFacility) {
        this.receivingFacility = receivingFacility;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessageControlId() {
        return messageControlId;
    }

    public void setMessageControlId(String messageControlId) {
        this.messageControlId = messageControlId;
    }

    public String getProcessingId() {
        return processingId;
    }

    public void setProcessingId(String processingId) {
        this.processingId = processingId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getContinuationPointer() {
        return continuationPointer;
    }

    public void setContinuationPointer(String continuationPointer) {
        this.continuationPointer = continuationPointer;
    }

    public String getAcceptAckType() {
        return acceptAckType;
    }

    public void setAcceptAckType(String acceptAckType) {
        this.acceptAckType = acceptAckType;
    }

    public ApplicationAckType getApplicationAckType() {
        return applicationAckType;
    }

    public void setApplicationAckType(ApplicationAckType applicationAckType) {
        this.applicationAckType = applicationAckType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    /**
     * Changes only the output of getFields; setFields reads every field that is present either
     * way.
     */
    public void setBs300(boolean bs300) {
        this.bs300 = bs300;
    }

    /**
     * Obtém os valores dos campos do segmento, do MSH-2 ao MSH-18 (ao MSH-12 no BS-300).
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Index i holds MSH-(i+2), so the array has 17 values, MSH-2 through MSH-18, and setFields
        // reads the same field at index i+1 because its input still has the segment name at 0. The
        // first value starts with String.valueOf so the four characters are joined as text instead
        // of being added as numbers; with the default set it is ^~\&.
        String[] fields = {
                getEncodingCharacters() != null
                        ? String.valueOf(getEncodingCharacters().getComponent()) + getEncodingCharacters().getRepetition()
                                + getEncodingCharacters().getEscape() + getEncodingCharacters().getSubcomponent()
                        : null,
                getSendingApplication(),
                getSendingFacility(),
                getReceivingApplication(),
                getReceivingFacility(),
                getDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getDateTime()) : null,
                getSecurity(),
                getMessageType() != null ? getMessageType().getId() : null,
                getMessageControlId(),
                getProcessingId(),
                getVersionId(),
                getSequenceNumber(),
                getContinuationPointer(),
                getAcceptAckType(),
                getApplicationAckType() != null ? getApplicationAckType().getId() : null,
                getCountryCode(),
                getCharacterSet()
        };
        // Copying 11 values keeps indexes 0 to 10, that is MSH-2 through MSH-12 (the version id),
        // and drops the sequence number and everything after it.
        return bs300 ? Arrays.copyOf(fields, 11) : fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos. A posição 0 é "MSH" e a posição 1 já é o
     * MSH-2 (caracteres de codificação), pois o MSH-1 é o separador usado no split.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // Position 1 is MSH-2 because splitting on the field separator consumes MSH-1 itself.
        String codificacao = campo(fields, 1);
        // A missing field or any length other than four keeps the encoding characters already
        // held, which start as the default set.
        if (codificacao != null && codificacao.length() == 4) {
            setEncodingCharacters(new EncodingCharacters(codificacao.charAt(0), codificacao.charAt(1),
                    codificacao.charAt(2), codificacao.charAt(3)));
        }
        setSendingApplication(campo(fields, 2));
        setSendingFacility(campo(fields, 3));
        setReceivingApplication(campo(fields, 4));
        setReceivingFacility(campo(fields, 5));
        // Só converte a data/hora quando vier completa
        String data = campo(fields, 6);
        // A 19-character value ending in a zone offset is cut to its first 14 characters, while a
        // 12-character value without seconds gives null.
        setDateTime(data != null && data.length() >= 14 ? Funcoes.getData(MASCARA_DATA_HORA, data.substring(0, 14)) : null);
        setSecurity(campo(fields, 7));
        // An MSH-9 that matches no known type gives null here, so the parsed header then has no
        // type.
        setMessageType(getMessageTypeDoCampo(campo(fields, 8)));
        setMessageControlId(campo(fields, 9));
        setProcessingId(campo(fields, 10));
        setVersionId(campo(fields, 11));
        setSequenceNumber(campo(fields, 12));
        setContinuationPointer(campo(fields, 13));
        setAcceptAckType(campo(fields, 14));
        // An absent or unknown MSH-16 gives null because getValueById finds no id equal to it.
        setApplicationAckType(ApplicationAckType.getValueById(campo(fields, 15)));
        setCountryCode(campo(fields, 16));
        setCharacterSet(campo(fields, 17));
    }

    /**
     * Tipo da mensagem pelo texto do MSH-9. Quando o texto completo não é conhecido (ex.:
     * "ORU^R01^ORU_R01"), tenta só os dois primeiros componentes.
     */
    private MessageType getMessageTypeDoCampo(String texto) {
        // An absent MSH-9 gives null without any lookup.
        if (texto == null) {
            return null;
        }
        MessageType tipo = MessageType.getValueById(texto);
        String[] componentes = texto.split("\\^");
        // The fallback runs only when the full text matched nothing and has three or more
        // components: ORU^R01^ORU_R01 is retried as ORU^R01. A two-component text that does not
        // match stays null, and components after the second are never looked at.
        if (tipo == null && componentes.length > 2) {
            tipo = MessageType.getValueById(componentes[0] + "^" + componentes[1]);
        }
        return tipo;
    }

    /**
     * Positions past the end give null, so a short segment leaves the remaining attributes null
     * instead of throwing.
     */
    private static String campo(String[] fields, int posicao) {
        return fields.length > posicao ? fields[posicao] : null;
    }

    // Tipo de confirmação da aplicação (MSH-16), usado pelos equipamentos para o tipo de resultado
    public enum ApplicationAckType {

        /**
         * Ids are compared exactly, so a value with surrounding spaces does not match any
         * constant.
         */
        SAMPLE_RESULT("0"),
        CALIBRATION_RESULT("1"),
        QUALITY_CONTROL_RESULT("2");

        private String id;

        ApplicationAckType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Linear search over the three constants; a null id matches none of them and gives null.
         */
        public static ApplicationAckType getValueById(String id) {
            for (ApplicationAckType applicationAckType : values()) {
                if (applicationAckType.getId().equals(id))
                    return applicationAckType;
            }
            return null;
        }
    }
}
