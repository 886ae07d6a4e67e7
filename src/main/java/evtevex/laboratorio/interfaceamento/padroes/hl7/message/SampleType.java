/*
 * Sample kinds keyed by a lowercase text id, looked up with getValueById.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

public enum SampleType {

    SERUM("serum"),
    PLAMA("plasma"),
    URINE("urine");

    private String id;

    private SampleType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive match: "urine" gives URINE, while "Urine" or null gives null.
     */
    public static SampleType getValueById(String id){
        for(SampleType messageType : SampleType.values()){
            if(messageType.getId().equals(id)){
                return messageType;
            }
        }
        return null;
    }

}
