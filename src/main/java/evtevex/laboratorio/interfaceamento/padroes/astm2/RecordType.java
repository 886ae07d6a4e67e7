/*
 * Maps each record kind to the one-letter code that opens a record line; getValueById scans the
 * constants and returns null for an unknown or null code, which makes the parser return null.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public enum RecordType
{
    MESSAGE_HEADER("H"),
    PATIENT_INFORMATION("P"),
    TEST_ORDER("O"),
    RESULT("R"),
    MESSAGE_TERMINATOR("L"),
    REQUEST_INFORMATION("Q"),
    COMMET("C"),
    MANUFACTURER_INFORMATION("M"),
    SCIENTIFIC("S");
    
    private String id;
    
    private RecordType( String id )
    {
        this.id = id;
    }
    
    public String getId()
    {
        return this.id;
    }
    
    public static RecordType getValueById( String id )
    {
        RecordType[] values = RecordType.values();
        for( RecordType recordType : values )
            if( recordType.getId().equals( id ) )
                return recordType;
        
        return null;
    }
}
