/*
 * Segment names the parsers accept, with a membership test that does not throw.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

/**
 * Tipos de segmentos de mensagem
 */
public enum MessageSegmentType {
    
    MSH,
    MSA,
    PID,
    OBR,
    OBX,
    QRD,
    QPD,
    QRF,
    ERR,
    QAK,
    DSP,
    DSC,
    ORC,
    PV1,
    RCP, 
    SPM, 
    SAC;

    /**
     * Exact, case-sensitive name match: "msh" or " MSH" gives false, as does null.
     */
    public static boolean contains(String value){
        for(MessageSegmentType item:MessageSegmentType.values()){
            if(item.name().equals(value)){
                return true;
            }
        }
        return false;
    }
}
