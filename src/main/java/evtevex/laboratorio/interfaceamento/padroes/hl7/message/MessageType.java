/*
 * Maps each HL7 message type to its text form, with components joined by '^', and finds a constant
 * from that text.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

/**
 * Tipos de mensagens
 */
public enum MessageType {

    ORU_R01("ORU^R01"),
    ACK_R01("ACK^R01"),
    QRY_Q02("QRY^Q02"),
    QCK_Q02("QCK^Q02"),
    DSR_Q03("DSR^Q03"),
    ACK_Q03("ACK^Q03"),
    ORM_O01("ORM^O01"),
    ORR_O02("ORR^O02"),
    QBP_011("QBP^Q11^QBP_Q11"),
    OUL_R22("OUL^R22^OUL_R22"),
    QBP_WOS_Q11("QBP^WOS^QBP_Q11"),
    ACK_A08("ACK^A08^ACK"),
    OUL_R23("OUL^R23^OUL_R23");

    private String id;

    private MessageType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Linear scan with exact string equality: "ORU^R01" gives ORU_R01, while "ORU^R01^ORU_R01" or
     * null gives null, so callers must handle a null result.
     */
    public static MessageType getValueById(String id){
        for(MessageType messageType : MessageType.values()){
            if(messageType.getId().equals(id)){
                return messageType;
            }
        }
        return null;
    }

}
