/*
 * Maps the one-character sample ID classification codes "0" to "3" read from received frames to
 * constants. getValueById scans every value and returns null for an unknown or null code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

public enum IdClassification
{
    BARCODE_OR_SEQUENTIAL("0"),
    TRAY_AND_CUP_POSITION("1"),
    RACK_AND_NUMBER_POSITION("2"),
    INDEPENDENT_HOLDER("3");
    
    private String id;
    
    private IdClassification(String id)
    {   
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
    
    public static IdClassification getValueById(String id)
    {
        for(IdClassification value : IdClassification.values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        
        return null;
    }
}
